/*
 * Verifies the tile grid on MainActivity's home fragment: which report tiles each user type sees
 * and which activity each tile starts. home logs in through the portal, builds MainActivity and
 * lays the RecyclerView out at a fixed size so its view holders exist. titles then reads each
 * tile's label in adapter order.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    /** Logs the user in and returns the laid-out tile grid of the home page MainActivity shows. */
    private static RecyclerView home(String username, String password) {
        Portal.login(username, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView tiles = ((BlankFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getView().findViewById(R.id.rv_id);
        // RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null and titles would throw.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 900, 1200);
        return tiles;
    }

    private static String titles(RecyclerView tiles) {
        String titles = "";
        // Each label gets a trailing ";", so two tiles read "A;B;" and an empty grid gives "".
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            titles += ((TextView) tile.findViewById(R.id.categories_word)).getText() + ";";
        }
        return titles;
    }

    @Test
    public void tilesFollowTheStoredType() {
        // Phone sign-in happens once; each home call then logs in as a different portal user in
        // the same session, so the stored type changes between calls.
        Portal.signInPhone("+254700000001");
        String reports = "Water Packaging Report;Water Sales Report;";
        assertEquals(reports, titles(home("admin", "admin123")));
        assertEquals(reports, titles(home("farm", "farm123")));
        assertEquals(reports, titles(home("sales", "sales123")));
        // The vet user gets no tiles at all, so titles returns the empty string.
        assertEquals("", titles(home("vet", "vet123")));
    }

    @Test
    public void tilesOpenTheReports() {
        Portal.signInPhone("+254700000001");
        RecyclerView tiles = home("admin", "admin123");
        Class<?>[] screens = {PackagingReportActivity.class, NotificationActivity.class};
        // Only the first two positions are clicked: position 0 must open PackagingReportActivity
        // and position 1 NotificationActivity, each carrying its tile title as the "action" extra.
        for (int i = 0; i < 2; i++) {
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i == 0 ? "Water Packaging Report" : "Water Sales Report", intent.getStringExtra("action"));
        }
    }
}
