/*
 * Collects a username and password, posts them to the portal's login call through ApiRequest, and
 * on success saves the returned token and profile strings into the preferences file that
 * MainActivity and the other screens read, then replaces itself with MainActivity. The call waits
 * on the task's result, so the reply is handled inline in Login rather than in a callback. A reply
 * carrying "ApiException:", or an AuthResult whose IsOkay is false, stops the flow with a dialog
 * and leaves the stored values untouched.
 */
package com.callatra.water;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.callatra.water.model.billseazysupportapi.AuthResult;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Portal login: stores the token and the profile, then opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText username, password;
    private Button loginButton;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Same file name MainActivity and UserProfileViewActivity open; a different name would
        // hide the saved token from them.
        settings = getSharedPreferences("com.callatra.water.PrefsFile", MODE_PRIVATE);

        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
    }

    private void Login() {
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("Username", username.getText().toString());
        postData.put("Password", password.getText().toString());
        try {
            // No authorization is sent because no token exists yet; get() waits for the background
            // task, so response holds the whole reply text, or "" for an empty body.
            String response = new ApiRequest(postData, null).execute("https://portal.vendor.example/Authentication/Login").get();
            if (response != null && response.contains("ApiException:")) {
                new AlertDialogGeneral("Error", response, LoginActivity.this).DisplayOkAlert();
                return;
            }
            // An empty reply parses to null and unreadable JSON throws, so either way reading
            // IsOkay fails and ends in the catch below, which only prints the trace and leaves the
            // user on this screen.
            AuthResult result = new Gson().fromJson(response, AuthResult.class);
            if (!result.IsOkay) {
                new AlertDialogGeneral("Failed", result.Message, LoginActivity.this).DisplayOkAlert();
                return;
            }
            // type is what BlankFragment's tiles read; the rest is what SettingsFragment shows.
            settings.edit().putString("token", result.Result.Token)
                    .putString("type", result.Result.AccountEntity.AccountEntityType.TypeName)
                    .putString("name", result.Result.AccountEntity.EntityName)
                    .putString("phone", result.Result.PhoneNumber)
                    .putString("email", result.Result.EmailAddress)
                    .putString("username", result.Result.Username).commit();
            // commit() writes synchronously, so MainActivity's onCreate already finds the token
            // and shows home instead of sending the user back here; finish() drops this screen
            // from the back stack.
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
