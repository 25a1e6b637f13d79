/*
 * Covers where the app goes on start-up. SplashActivity hands over to MainActivity after its
 * delay. MainActivity sends a signed-out user to WelcomeActivity, a phone-signed-in user without a
 * portal token to LoginActivity, and a fully signed-in user to the home fragment. next reads the
 * class name of the activity an activity started.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensMainActivityAfterFiveSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Real time must pass, half a second past the splash delay, before the looper is idled;
        // with a shorter sleep the hand-over is not yet queued and next throws on a null intent.
        Thread.sleep(5500);
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedOutUserGoesToRoleChoice() {
        FirebaseAuth.getInstance().signOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void userWithoutPortalTokenGoesToLogin() {
        Portal.signInPhone("+254700000002");
        // Removes only the token, so the phone sign-in remains and MainActivity must pick the
        // login screen rather than the role choice.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void signedInUserSeesHome() {
        Portal.signIn("admin", "admin123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper work so the fragment is in the container before it is
        // inspected.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BlankFragment);
    }
}
