/*
 * Fills six text views from the preferences file LoginActivity writes, showing "N/A" for any key
 * not yet stored, and labels the session view with the intent's sessionID extra. Values are read
 * once in onCreate, so later changes to the preferences appear only after the screen is reopened.
 */
package com.callatra.water;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the signed-in user's stored profile and the session id it was opened with.
 */
public class UserProfileViewActivity extends AppCompatActivity {
    private TextView name, phone, email, username, type, session;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_view);
        settings = getSharedPreferences("com.callatra.water.PrefsFile", MODE_PRIVATE);

        name = findViewById(R.id.profile_name);
        phone = findViewById(R.id.profile_phone);
        email = findViewById(R.id.profile_email);
        username = findViewById(R.id.profile_username);
        type = findViewById(R.id.profile_type);
        session = findViewById(R.id.profile_session);

        name.setText(settings.getString("name", "N/A"));
        phone.setText(settings.getString("phone", "N/A"));
        email.setText(settings.getString("email", "N/A"));
        username.setText(settings.getString("username", "N/A"));
        type.setText(settings.getString("type", "N/A"));
        // Without a sessionID extra, string concatenation makes this read "Session: null".
        session.setText("Session: " + getIntent().getStringExtra("sessionID"));
    }
}
