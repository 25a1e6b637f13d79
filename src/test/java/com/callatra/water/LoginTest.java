/*
 * Exercises LoginActivity against the test portal. A good login stores the token and the profile
 * fields and opens MainActivity. A refused login shows the portal's message in a dialog and stores
 * no token. An unreachable portal shows the request error. prefs reads the same preference file
 * the app writes.
 */
package com.callatra.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    private static SharedPreferences prefs(LoginActivity login) {
        return login.getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresTokenAndProfileThenOpensMain() {
        LoginActivity login = Portal.login("sales", "sales123");
        SharedPreferences prefs = prefs(login);
        // Only checks that the token is non-empty, since its value comes from the portal.
        assertTrue(prefs.getString("token", "").length() > 0);
        assertEquals("Sales Manager", prefs.getString("type", null));
        assertEquals("Sally Sales", prefs.getString("name", null));
        assertEquals("254700000003", prefs.getString("phone", null));
        assertEquals("sales@water.example", prefs.getString("email", null));
        assertEquals("sales", prefs.getString("username", null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedLoginShowsServerMessageAndStoresNoToken() {
        LoginActivity login = Portal.login("sales", "wrong");
        assertEquals("Invalid username or password",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A refused login must leave no token key at all and must start no activity.
        assertNull(prefs(login).getString("token", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachablePortalIsShownAsAnError() {
        String portal = System.getProperty("portal.url");
        // Every request made while this is set fails to connect, and the app reports that in the
        // dialog as a message starting with "ApiException:".
        System.setProperty("portal.url", "http://127.0.0.1:9"); // nothing listens there
        try {
            LoginActivity login = Portal.login("sales", "sales123");
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("ApiException:"));
            assertNull(prefs(login).getString("token", null));
        } finally {
            // Restores the URL even when an assertion fails, so later tests in the class still
            // reach the portal started by the class rule.
            System.setProperty("portal.url", portal);
        }
    }
}
