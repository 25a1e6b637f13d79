/*
 * Signs a user in with a phone number through Firebase phone authentication and then opens
 * MainActivity. One button drives two stages. First it takes the full number from the country
 * picker and starts verification. Once onCodeSent has stored the verification ID and relabelled
 * the button "Submit", the same button turns the typed SMS code into a credential. Both that path
 * and automatic verification end in signInWithPhoneAuthCredential, which on success saves the
 * number in shared preferences, marks the user as logged in in the Realtime Database and
 * redirects. onStart skips all of this when a Firebase user is already signed in.
 */
package com.callatra.water;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.InputDialog;
import com.callatra.water.util.NetworkUtil;
import com.callatra.water.util.Permissions;

import java.util.concurrent.TimeUnit;

public class AuthenticationActivity extends AppCompatActivity {
    private EditText phoneText, codeText;
    private Button submitAndNext;
    private FirebaseAuth mAuth;
    /**
     * Set only in onCodeSent. The submit branch pairs it with the typed code, so it stays null
     * until a code has been sent.
     */
    private String mVerificationId;
    private String userType;
    private PhoneAuthProvider.ForceResendingToken resendingToken;
    /**
     * Assigned at the end of onCreate, after the click listener is attached; the listener reads it
     * only when tapped, by which time onCreate has finished.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private SharedPreferences settings;

    private ProgressDialog loadingBar;
    private RelativeLayout relativeLayout;
    /**
     * Stays empty until onCodeSent sets it to "Code sent". From then on it switches the click
     * handler from number entry to code entry, even if the button label is changed.
     */
    private String checker = "";
    private String phoneNumber = "";
    private CountryCodePicker ccp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Permissions permissions = new Permissions(AuthenticationActivity.this);
        // Asks for storage read permission with request code 1; nothing here waits for the answer.
        permissions.askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE,1,AuthenticationActivity.this);
        NetworkUtil networkUtil = new NetworkUtil(this);
        // Being offline only raises a warning dialog. Setup still continues, so the later Firebase
        // calls fail and report back through their own failure callbacks.
        if (!networkUtil.availableNetwork()){
            new AlertDialogGeneral(
                    "Alert!",
                    "You are not connected to the internet.Please connect wifi or data.",
                    AuthenticationActivity.this).DisplayOkAlert();
        }
        // Same preferences file that BlankFragment opens; after a successful sign-in this class
        // writes the "username" key into it.
        settings = getSharedPreferences("com.callatra.water.PrefsFile", MODE_PRIVATE);
        userType = settings.getString("userType", "");
        // The layout must be inflated before the findViewById lookups below, or they would return
        // null.
        setContentView(R.layout.activity_authentication);


        // App Check is installed here with the debug provider, before any auth request is made
        // from this screen.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                DebugAppCheckProviderFactory.getInstance());

        mAuth = FirebaseAuth.getInstance();

        phoneText = findViewById(R.id.phoneText);
        codeText = findViewById(R.id.codeText);
        submitAndNext = findViewById(R.id.continueNextButton);
        relativeLayout = findViewById(R.id.phoneAuth);
        ccp = findViewById(R.id.ccp);
        // Registering the field lets the picker combine the selected country code with the typed
        // digits, and that combination is what getFullNumberWithPlus and getFullNumber return
        // later.
        ccp.registerCarrierNumberEditText(phoneText);

        // One dialog is shared by both stages and by the callbacks, which dismiss it on every
        // outcome.
        loadingBar = new ProgressDialog(this);

        submitAndNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //verifies the entered sms code
                if (submitAndNext.getText().equals("Submit") || checker.equals("Code sent")) {
                    String verificationCode = codeText.getText().toString();
                    // An empty code stops here without building a credential, so the user stays on
                    // the code stage.
                    if (TextUtils.isEmpty(verificationCode)) {
                        Toast.makeText(AuthenticationActivity.this, "Enter the sms code", Toast.LENGTH_SHORT).show();
                        loadingBar.dismiss();
                    } else {
                        loadingBar.setTitle("Code Verification");
                        loadingBar.setMessage("please wait");
                        loadingBar.setCanceledOnTouchOutside(false);
                        loadingBar.show();
                        // Combines the ID saved by onCodeSent with the typed code; the server
                        // checks the pair during sign-in, not here.
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
                        signInWithPhoneAuthCredential(credential);
                    }
                } else {
                    phoneNumber = ccp.getFullNumberWithPlus(); //extracting phone number including country code
                    //checking if user has entered an incorrect phone number
                    if (!phoneNumber.equals("")) {
                        loadingBar.setTitle("Phone Number Verification");
                        loadingBar.setMessage("please wait");
                        loadingBar.setCanceledOnTouchOutside(false);
                        loadingBar.show();
                        PhoneAuthOptions options =
                                PhoneAuthOptions.newBuilder(mAuth)
                                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                                        .setActivity(AuthenticationActivity.this)                 // Activity (for callback binding)
                                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                                        .build();
                        PhoneAuthProvider.verifyPhoneNumber(options);
                    } else {
                        loadingBar.dismiss();
                        Toast.makeText(AuthenticationActivity.this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }


            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // Puts the screen back in the phone-number stage with its "Continue" label and a
                // hidden code field, so the user can retry. checker is not reset here.
                loadingBar.dismiss();
                Toast.makeText(AuthenticationActivity.this, "Failed:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                relativeLayout.setVisibility(View.VISIBLE);
                submitAndNext.setText("Continue");
                codeText.setVisibility(View.GONE);
            }

            @Override
            public void onCodeSent(String backEndVerificationID, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(backEndVerificationID, forceResendingToken);

                // Saved for the submit branch, which needs this ID to build the credential from
                // the typed code.
                mVerificationId = backEndVerificationID;
                resendingToken = forceResendingToken;
                // Hides the phone-entry layout and shows the code field, so only the code stage is
                // visible.
                relativeLayout.setVisibility(View.GONE);
                checker = "Code sent";
                submitAndNext.setText("Submit");
                codeText.setVisibility(View.VISIBLE);
                loadingBar.dismiss();
                Toast.makeText(AuthenticationActivity.this, "Code sent to phone.Check it out", Toast.LENGTH_SHORT).show();
            }
        };
    }

    //set current user after authentication
    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {
        // Passing the activity scopes the listener to it, so the result is not delivered after the
        // activity has stopped.
        mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(AuthenticationActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // commit writes synchronously, so the key is stored before the redirect
                    // finishes this activity. getFullNumber gives the number without the leading
                    // plus, unlike the form used for verification.
                    settings.edit().putString("username", ccp.getFullNumber()).commit();
                    loadingBar.dismiss();

                    checkAlreadyLoggedIn();
                } else {
                    loadingBar.dismiss();
                    // A wrong or expired SMS code surfaces as this exception type; every other
                    // failure falls through to the generic message.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        //incorrect verification code
                        AlertDialogGeneral alert = new AlertDialogGeneral("Failed",
                                "The verification code entered was invalid",
                                AuthenticationActivity.this);
                        alert.displayConfirmDialog(new InputDialog() {
                            @Override
                            public void displayInput(String input) {
                                // Recreating the activity starts with fresh fields and layout, so
                                // the user goes back to the phone-number stage.
                                recreate();
                            }
                        });
                    } else {
                        //authentication failure
                        AlertDialogGeneral alert = new AlertDialogGeneral("Failed",
                                "Sign in Failed:" + task.getException(),
                                AuthenticationActivity.this);
                        alert.displayConfirmDialog(new InputDialog() {
                            @Override
                            public void displayInput(String input) {
                                recreate();
                            }
                        });
                    }
                }
            }
        });
    }

    private void checkAlreadyLoggedIn() {
        // Runs only after a successful sign-in, so getCurrentUser is set. It writes true under
        // Usage/<uid>/user_logged_in and redirects without waiting for the write to finish.
        FirebaseDatabase.getInstance().getReference().child("Usage").child(mAuth.getCurrentUser().getUid()).child("user_logged_in").setValue(true);
        RedirectUserToDashBoard();
    }

    //open the main screen and close this one
    public void RedirectUserToDashBoard() {
        // finish removes this screen, so Back from MainActivity does not return to sign-in.
        Intent mainIntent = new Intent(AuthenticationActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    //skip authentication if a user is already signed in
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and each time the activity becomes visible again, so a
        // signed-in user is sent on at once.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            RedirectUserToDashBoard();
        }
    }
}
