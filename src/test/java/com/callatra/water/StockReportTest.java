/*
 * Robolectric test of the Stock Report screen: it records three movements through
 * SalesReportTest's record helper, then opens the screen from MainActivity's menu. It checks the
 * item spinner, the movements list and the per-item balances, first for all items and then
 * narrowed to one. rows() turns a list's adapter into text so that each list is compared in one
 * assertion.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static com.callatra.water.SalesReportTest.entries;
import static com.callatra.water.SalesReportTest.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callatra.water.adapter.StockAdapter;
import com.callatra.water.model.StockModel;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StockReportTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    /** The list's rows as "item quantity", one per line. */
    private static String rows(View root, int id) {
        StringBuilder rows = new StringBuilder();
        // Reads the adapter's list field directly, one row per entry in its current order.
        for (StockModel row : ((StockAdapter) ((RecyclerView) root.findViewById(id)).getAdapter()).list) {
            rows.append(row.selectedStock).append(' ').append(row.quantity).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void stockReportListsMovementsAndLevelsAndNarrowsByItem() {
        Portal.signIn("admin", "admin123");
        // Seeded before the screen opens; the third figures, 20, 3 and 10, reappear as +20.0, -3.0
        // and +10.0 below.
        record("Add", "W500", 20, 20, "");
        record("MakeSale", "W500", 3, 20, "Shop Nairobi");
        record("Add", "W1L", 10, 35, "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(main).setTitle("Stock Report"));
        // idleFor also runs work posted with a delay of up to 100 ms, which a plain idle would
        // leave pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        Spinner items = root.findViewById(R.id.account_selection_spinner);
        assertEquals("[Select Inventory, Water 500ml, Water 1L, Water 5L]", entries(items));
        assertEquals("All", ((TextView) root.findViewById(R.id.balance_amount)).getText().toString());
        assertEquals("Water 500ml +20.0\nWater 500ml -3.0\nWater 1L +10.0\n", rows(root, R.id.transactions_list));
        // Balances net the movements per item: 20 − 3 = 17 for Water 500ml.
        assertEquals("Water 500ml 17\nWater 1L 10\n", rows(root, R.id.balances_list));

        // Index 2 is Water 1L, since entry 0 is Select Inventory.
        items.setSelection(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Water 1L", ((TextView) root.findViewById(R.id.balance_amount)).getText().toString());
        assertEquals("Water 1L +10.0\n", rows(root, R.id.transactions_list));
        assertEquals("Water 1L 10\n", rows(root, R.id.balances_list));
    }
}
