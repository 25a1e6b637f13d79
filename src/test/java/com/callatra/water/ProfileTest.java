/*
 * Drives the profile screen MainActivity shows for its "Profile" menu item. The stored profile
 * fields must appear in the fragment's views, the support entries must start view intents, and
 * logout must end both the phone session and the stored portal session. profile signs in the farm
 * user and opens that fragment. view and text look up views in whichever fragment currently fills
 * the container.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    private static MainActivity profile() {
        Portal.signIn("farm", "farm123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenuItem item = new RoboMenuItem(main);
        item.setTitle("Profile");
        // The item carries only a title, which is what MainActivity has to go by when choosing the
        // screen.
        main.onOptionsItemSelected(item);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static View view(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    @Test
    public void showsStoredProfileAndSupportLinks() {
        MainActivity main = profile();
        // The ids don't match what they show: the hours field holds the e-mail, the car field the
        // username and the ratings field the user type.
        assertEquals("Frank Farm", text(main, R.id.profile_name));
        assertEquals("254700000002", text(main, R.id.profile_phone));
        assertEquals("farm@water.example", text(main, R.id.profile_hours));
        assertEquals("farm", text(main, R.id.profile_car));
        assertEquals("Farm Manager", text(main, R.id.profile_ratings));
        view(main, R.id.profile_support_contacts).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Only the host of the chat link is checked, so its path and query may change without
        // failing this test.
        assertEquals("api.whatsapp.com", chat.getData().getHost());
        view(main, R.id.profile_support_website).performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The website entry must open exactly this address, compared as the whole data string.
        assertEquals("https://portal.watersupply.example", site.getDataString());
    }

    @Test
    public void logoutSignsOutAndForgetsTheSession() {
        MainActivity main = profile();
        // The logout handler completes without looper idling, so the checks follow the click
        // directly.
        view(main, R.id.logout_btn).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        SharedPreferences settings = main.getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
        // Each key must be removed, not just blanked, so contains is used rather than getString.
        for (String key : new String[]{"token", "type", "name", "phone", "email", "username"}) {
            assertFalse(key, settings.contains(key));
        }
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
