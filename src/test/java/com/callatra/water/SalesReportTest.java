/*
 * Checks NotificationActivity's sales report and holds the helpers the other report tests import.
 * record posts a stock operation straight to the portal with the stored token. await runs the main
 * looper in small steps until a condition holds. figures, entries and texts flatten the rendered
 * screen into strings for the assertions. The sales test posts three sales, reads the figures and
 * table, then narrows them to one account through the spinner.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatra.water.util.ApiRequest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    /**
     * The preference file where the app keeps its token and cached lists, read from the
     * application so that no activity is needed.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
    }

    /** Posts one stock line with the stored token, as InstructorFragment's submit does. */
    static void record(String operation, String code, double quantity, double price, String account) {
        HashMap<String, Object> line = new HashMap<>();
        line.put("InventoryCode", code);
        line.put("Quantity", quantity);
        line.put("Price", price);
        // Total is quantity times price, e.g. 2 × 35 = 70, which the sales table shows and the
        // figures add up.
        line.put("Total", quantity * price);
        HashMap<String, Object> body = new HashMap<>();
        body.put("Stock", Collections.singletonList(line));
        body.put("Account", Collections.singletonMap("AccountName", account));
        body.put("Narration", operation);
        String reply = ApiRequest.request("https://portal.vendor.example/Vendor/StockOperation/" + operation,
                body, "Bearer " + prefs().getString("token", null));
        // Fails with the whole reply as its message when the portal doesn't report success; the
        // match depends on the space after the colon in the reply's JSON.
        assertTrue(reply, reply.contains("\"IsOkay\": true"));
    }

    /** Runs the main looper until done holds (the reports render after a 2 s background wait). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms real sleep plus 100 ms of looper time, about 10 s in all.
        // It returns silently when time runs out, leaving the following assertion to report the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The report's count and figures, space-separated. */
    static String figures(Activity report) {
        String figures = "";
        // The count comes first, then total, highest, lowest and average, each followed by a
        // space, so a leading "3 " means three lines are counted.
        for (int id : new int[]{R.id.balance_amount, R.id.totalText, R.id.highestText, R.id.lowestText, R.id.averageText}) {
            figures += ((TextView) report.findViewById(id)).getText() + " ";
        }
        return figures;
    }

    static String entries(Spinner spinner) {
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Includes the prompt entry at position 0, so the list starts with it.
            entries.add(spinner.getItemAtPosition(i));
        }
        return entries.toString();
    }

    /** All the texts under view, each followed by "|". */
    static String texts(View view) {
        // A TextView ends the recursion; other groups contribute their children's texts in order,
        // and a non-group view without text adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void salesTableShowsFiguresAndNarrowsByAccount() throws Exception {
        Portal.signIn("sales", "sales123");
        // The three sales total 70, 60 and 120.
        record("MakeSale", "W1L", 2, 35, "Kiosk Westlands");
        record("MakeSale", "W500", 3, 20, "Shop Nairobi");
        record("MakeSale", "W5L", 1, 120, "Shop Nairobi");

        NotificationActivity report = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Spinner accounts = report.findViewById(R.id.account_selection_spinner);
        // The prompt entry comes first, then the two accounts that have sales.
        assertEquals("[Select Account, Shop Nairobi, Kiosk Westlands]", entries(accounts));
        await(() -> figures(report).startsWith("3 "));
        // From 70, 60 and 120: sum 250, highest 120, lowest 60, average 250 / 3 = 83.33 to two
        // places.
        assertEquals("3 Total:250.00 Highest:120.00 Lowest:60.00 Average:83.33 ", figures(report));
        String table = texts(report.findViewById(R.id.tableInvoices));
        assertTrue(table, table.contains("Water 1L|Quantity:2.0 Price:35.0 Total:70.0|Kiosk Westlands|"));

        // Position 1 is the first account after the prompt, the one with the 60 and 120 sales:
        // total 180, average 90.
        accounts.setSelection(1);
        await(() -> figures(report).startsWith("2 "));
        assertEquals("2 Total:180.00 Highest:120.00 Lowest:60.00 Average:90.00 ", figures(report));
        assertFalse(texts(report.findViewById(R.id.tableInvoices)).contains("Kiosk"));
    }
}
