/*
 * Checks that PackagingReportActivity builds its figures and table from stock posted to the test
 * portal, and that both report screens show the portal's message when it refuses. Helpers come
 * from SalesReportTest. record posts lines with the stored token. await runs the looper until the
 * figures change. figures and texts read the rendered values.
 */
package com.callatra.water;

import static com.callatra.water.SalesReportTest.await;
import static com.callatra.water.SalesReportTest.record;
import static com.callatra.water.SalesReportTest.entries;
import static com.callatra.water.SalesReportTest.figures;
import static com.callatra.water.SalesReportTest.prefs;
import static com.callatra.water.SalesReportTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackagingReportTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    @Test
    public void packagingTableShowsFiguresAndNarrowsByItem() throws Exception {
        Portal.signIn("farm", "farm123");
        // Three lines are posted: 10 and 6 of the 500 ml item and 5 of the 1 L item. The figures
        // count lines and work on quantities, not on money totals.
        record("PackageStock", "W500", 10, 20, "");
        record("PackageStock", "W1L", 5, 35, "");
        record("PackageStock", "W500", 6, 20, "");

        PackagingReportActivity report = Robolectric.buildActivity(PackagingReportActivity.class).setup().get();
        Spinner items = report.findViewById(R.id.account_selection_spinner);
        assertEquals("[Select Inventory, Water 500ml, Water 1L, Water 5L]", entries(items));
        await(() -> figures(report).startsWith("3 "));
        // Quantities 10, 5 and 6 give a total of 21, highest 10, lowest 5 and average 21 / 3 = 7.
        assertEquals("3 Total:21.0 Highest:10.0 Lowest:5.0 Average:7.0 ", figures(report));
        String table = texts(report.findViewById(R.id.tableInvoices));
        // The row holds the item name, the quantity, an empty cell and the posting user, each
        // ended by "|".
        assertTrue(table, table.contains("|Water 1L|5.0||farm|"));

        // Position 1 is the first item after the prompt entry and keeps the two 500 ml lines: 10 +
        // 6 = 16, average 8.
        items.setSelection(1);
        await(() -> figures(report).startsWith("2 "));
        assertEquals("2 Total:16.0 Highest:10.0 Lowest:6.0 Average:8.0 ", figures(report));
        assertFalse(texts(report.findViewById(R.id.tableInvoices)).contains("Water 1L"));
    }

    /** A report the portal refuses shows the portal's message, on the sales report too. */
    @Test
    public void refusedReportShowsTheMessage() throws Exception {
        String none = "{\"IsOkay\":true,\"Message\":\"\",\"Result\":[]}";
        // Caches empty item and account lists, so those replies come from preferences rather than
        // from the refusing server.
        prefs().edit().putString("inventory", none).putString("accountsFloat", none).commit();
        try (AutoCloseable refusing = Portal.answering("{\"IsOkay\":false,\"Message\":\"No report\",\"Result\":null}")) {
            for (Class<? extends Activity> report : Arrays.asList(PackagingReportActivity.class, NotificationActivity.class)) {
                // Clears earlier toasts so await waits for the one this screen raises.
                ShadowToast.reset();
                Robolectric.buildActivity(report).setup();
                await(() -> ShadowToast.getLatestToast() != null);
                assertEquals("No report", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
