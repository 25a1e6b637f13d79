/*
 * Robolectric tests of WelcomeActivity. Each role button stores its role in the app's shared
 * preferences and starts AuthenticationActivity. The screen asks for fine location at start, and
 * the privacy and terms links open as ACTION_VIEW intents.
 */
package com.callatra.water;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Test
    public void eachRoleIsStoredThenPhoneSignInOpens() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int[] buttons = {R.id.welcome_driver_btn, R.id.welcome_partner_btn, R.id.welcome_customer_btn};
        String[] roles = {"driver", "partner", "customer"};
        for (int i = 0; i < buttons.length; i++) {
            welcome.findViewById(buttons[i]).performClick();
            // Each click overwrites userType in PrefsFile, so the value read is the role just
            // pressed.
            assertEquals(roles[i], welcome.getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE)
                    .getString("userType", null));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(AuthenticationActivity.class.getName(),
                    shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void asksForLocationAndOpensPrivacyAndTerms() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The request is made during setup(), before any button is pressed.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions);
        welcome.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://vendor.example/privacy.html", privacy.getDataString());
        welcome.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://vendor.example/terms-conditions.html", terms.getDataString());
    }
}
