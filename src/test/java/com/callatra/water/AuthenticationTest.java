/*
 * Drives AuthenticationActivity under Robolectric through phone sign-in: a valid number and code
 * sign in, write a usage flag to the database and open MainActivity, while a bad number, an empty
 * code and a wrong code each produce their own message. Every test starts signed out because the
 * @Before method signs out before building the activity; the last test signs in first to show the
 * form being skipped. The Portal helper supplies the expected SMS code and direct sign-in.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    private AuthenticationActivity auth;

    @Before
    public void signOutAndOpen() {
        // Signing out first stops a user left by an earlier test from sending the new activity
        // straight to MainActivity.
        FirebaseAuth.getInstance().signOut();
        auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    private void press() {
        auth.findViewById(R.id.continueNextButton).performClick();
        // Idling the main looper runs the work posted by the click, such as a toast, dialog or
        // activity start, before anything is asserted.
        shadowOf(getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) auth.findViewById(id)).setText(text);
    }

    @Test
    public void phoneSignInMarksUsageAndOpensMain() {
        type(R.id.phoneText, "712345678");
        press();
        // The same button is pressed twice, once with the number and once with the code.
        type(R.id.codeText, Portal.smsCode());
        press();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A one-element array lets the anonymous listener store a value the test reads after
        // idling.
        final Object[] loggedIn = new Object[1];
        FirebaseDatabase.getInstance().getReference("Usage").child(uid).child("user_logged_in")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        loggedIn[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idled so the single-value listener has delivered its snapshot before the assertion.
        shadowOf(getMainLooper()).idle();
        // Compared with a boxed Boolean, so a stored string "true" would fail.
        assertEquals(true, loggedIn[0]);
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void badNumberEmptyCodeAndWrongCodeShowTheirMessages() {
        type(R.id.phoneText, "123");
        press();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed:"));
        type(R.id.phoneText, "712345678");
        press();
        // Pressing again with the code field empty shows the sms-code toast instead of verifying.
        press();
        assertEquals("Enter the sms code", ShadowToast.getTextOfLatestToast());
        String code = Portal.smsCode();
        // Replaces the sixth digit so the code keeps its length but is always wrong, e.g. "123456"
        // becomes "123459" and "123459" becomes "123450".
        type(R.id.codeText, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        press();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The verification code entered was invalid", shadowOf(dialog).getMessage());
        // A rejected code must leave no Firebase user behind.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        // Signing in before building the activity checks the redirect that happens during setup,
        // without touching the form.
        Portal.signInPhone("+254712345678");
        auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }
}
