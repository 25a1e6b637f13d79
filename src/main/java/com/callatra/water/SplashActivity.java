/*
 * Shows the splash layout for about five seconds on a background thread, then opens MainActivity
 * and finishes itself so Back does not return here.
 */
package com.callatra.water;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

                Thread thread=new Thread(){
                    public void run(){
                        try{
                            sleep(5000);
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            // Placed in finally, so an interrupted sleep still moves on to the
                            // main screen.
                            sendUserToMainActivity();
                        }

                    }
            };thread.start();
            }

    private void sendUserToMainActivity() {
        Intent mainIntent=new Intent(SplashActivity.this,MainActivity.class);
        startActivity(mainIntent);
        finish();

    }
}
