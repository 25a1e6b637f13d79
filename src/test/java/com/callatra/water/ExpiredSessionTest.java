/*
 * Checks that when the portal rejects the stored token, the app sends the user to LoginActivity,
 * finishes the current screen and blanks every cached list. staleSession prepares a
 * phone-signed-in user with a token the portal does not know. openStockReport drives
 * MainActivity's menu, and assertSentToLogin holds the shared expectations. Each test leaves a
 * different list out of the cache, so a different fetch is the one that meets the rejected token.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static com.callatra.water.SalesReportTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {
    /**
     * The preference keys the app caches list replies under; assertSentToLogin expects each one to
     * read as an empty string afterwards, not as absent.
     */
    private static final String[] LISTS = {"users", "accountsOperations", "accountsCows", "inventory",
            "inventoryFeeds", "inventoryMilk", "accountsFloat"};

    @ClassRule
    public static ExternalResource portal = Portal.server();

    /** A signed-in user whose stored portal token the portal does not know, with the lists cached but for those named. */
    private static void staleSession(String... uncached) {
        Portal.signInPhone("+254700000001");
        SharedPreferences.Editor editor = prefs().edit().putString("token", "stale");
        for (String key : LISTS) {
            // An empty successful reply, so a cached list needs no portal call; only the keys
            // passed as uncached force a request with the stale token.
            editor.putString(key, "{\"IsOkay\":true,\"Message\":\"\",\"Result\":[]}");
        }
        for (String key : uncached) {
            editor.remove(key);
        }
        editor.commit();
    }

    private static void openStockReport() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(main).setTitle("Stock Report"));
        // Gives the work the menu selection queued 100 ms of main-looper time before the redirect
        // is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSentToLogin(main);
    }

    private static void assertSentToLogin(Activity from) {
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
        for (String key : LISTS) {
            assertEquals(key, "", prefs().getString(key, null));
        }
    }

    @Test
    public void listFetchedThroughMainActivityWithStaleTokenOpensLogin() {
        // Only the inventory list is left uncached, so fetching it is what meets the rejected
        // token.
        staleSession("inventory");
        openStockReport();
    }

    @Test
    public void stockReportWithStaleTokenOpensLogin() {
        staleSession();
        openStockReport();
    }

    @Test
    public void salesReportWithStaleTokenOpensLogin() {
        // The sales report screen needs the accounts list, which is left uncached here.
        staleSession("accountsFloat");
        assertSentToLogin(Robolectric.buildActivity(NotificationActivity.class).setup().get());
    }
}
