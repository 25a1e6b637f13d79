/*
 * Landing screen where the user picks one of three roles, driver, partner or customer; the choice
 * is written under the "userType" key of a private preferences file before AuthenticationActivity
 * opens. On creation it also asks for fine location permission and sets up Firebase with App Check
 * using the debug provider factory. Two text links open the privacy and terms pages in whatever
 * app handles a view intent.
 */
package com.callatra.water;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory;
import com.callatra.water.util.Permissions;

public class WelcomeActivity extends AppCompatActivity {

    private Button partner, customer,driver;
    private TextView Privacy, Terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Requested with request code 1 through the Permissions helper, with this activity passed
        // as the host.
        new Permissions(this).askForPermission(Manifest.permission.ACCESS_FINE_LOCATION,1,this);

        SharedPreferences settings = getSharedPreferences(
                "com.callatra.water.PrefsFile", MODE_PRIVATE);

        // The default Firebase app is initialized first because FirebaseAppCheck.getInstance()
        // reads it.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                DebugAppCheckProviderFactory.getInstance());

        partner = findViewById(R.id.welcome_partner_btn);
        customer = findViewById(R.id.welcome_customer_btn);
        driver = findViewById(R.id.welcome_driver_btn);
        Privacy = findViewById(R.id.privacy);
        Terms = findViewById(R.id.terms);

        driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the role is on disk before the next screen
                // starts; each button overwrites any earlier choice.
                settings.edit().putString("userType","driver").commit();
                sendUserToAuthenticationActivity();
            }
        });

        partner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        settings.edit().putString("userType","partner").commit();
                        sendUserToAuthenticationActivity();
                    }
        });

        customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    settings.edit().putString("userType","customer").commit();
                    sendUserToAuthenticationActivity();

                }
            });

       Privacy.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Uri webpage = Uri.parse("https://vendor.example/privacy.html");
               // ACTION_VIEW lets the system pick a browser or other handler for the page.
               Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
               startActivity(myIntent);
           }
       });

        Terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://vendor.example/terms-conditions.html");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(myIntent);
            }
        });

    }

    /**
     * This activity is not finished, so going back from authentication returns here to pick again.
     */
    private void sendUserToAuthenticationActivity() {
        Intent authIntent = new Intent(WelcomeActivity.this, AuthenticationActivity.class);
        startActivity(authIntent);
    }


}
