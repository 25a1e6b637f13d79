/*
 * Robolectric tests that sign in to the portal, open each stock action's screen from
 * MainActivity's menu, fill and submit one line, then read the stock report back to check the
 * movement the portal recorded. open() must run first in every test because it sets main and
 * screen, and every other helper reads them. submit() runs the whole path: add the line, confirm
 * with Yes, expect a Success dialog, then compare the report's movement count before and after.
 * The main looper is idled after clicks so that posted callbacks have run before anything is
 * checked.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callatra.water.model.callatra.ReportExecutionResult;
import com.callatra.water.model.callatra.StockMovement;
import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Each stock action from the screen MainActivity opens for it, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class StockOperationsTest {
    /**
     * Expected stock list, in order, for every action except Feed Cows and Collect Milk, which
     * offer their own items.
     */
    private static final String[] WATER = {"Water 500ml", "Water 1L", "Water 5L"};
    /**
     * Both are set by open(); screen is the view of whatever fragment fills fragment_container at
     * that moment.
     */
    private MainActivity main;
    private View screen;

    /**
     * Applied once around the whole class, so all tests share one Portal resource and any
     * movements that earlier tests recorded.
     */
    @ClassRule
    public static ExternalResource portal = Portal.server();

    /**
     * Robolectric's paused main looper holds posted work until idled, so without this, dialogs or
     * a spinner's selection listener would not have happened yet.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in, opens the action's screen and checks its stock list. */
    private void open(String action, String... stock) {
        Portal.signIn("admin", "admin123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(main).setTitle(action));
        idle();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(Arrays.asList(stock), items(R.id.stock_spinner));
    }

    private List<String> items(int spinner) {
        Adapter adapter = ((Spinner) screen.findViewById(spinner)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    private void choose(int spinner, String item) {
        ((Spinner) screen.findViewById(spinner)).setSelection(items(spinner).indexOf(item));
        // Lets the spinner's selection listener run; in sale(), choosing Water 1L moves the price
        // from 20 to 35.
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * No idle follows: sale() sees price and total update at once after typing, e.g. 3 at price 20
     * gives 60.
     */
    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The stock report's movements of an item, as the portal recorded them. */
    private List<StockMovement> moves(String item) {
        HashMap<String, Object> model = new HashMap<>();
        model.put("AccountNumber", item);
        // The item's name is sent as AccountNumber; the JSON text that comes back is parsed with
        // Gson, and only Result.InventoryMovement is used.
        return new Gson().fromJson(main.RetrieveReportSummary(model), ReportExecutionResult.class).Result.InventoryMovement;
    }

    /**
     * Types the quantity, picks the item, adds the line, submits it with Yes, checks the answer and
     * returns the movement recorded for it.
     */
    private StockMovement submit(String item, String quantity, String operation) {
        // Counted first because the shared portal keeps movements from earlier submits, so only
        // growth by one is checked.
        int before = moves(item).size();
        type(R.id.quantity_editText, quantity);
        choose(R.id.stock_spinner, item);
        screen.findViewById(R.id.add_text).performClick();
        idle();
        // Exactly one line must be listed; repeated calls on one screen pass only because a
        // successful submit empties the list, as addStock's second call shows.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_stock_list)).getAdapter().getItemCount());
        screen.findViewById(R.id.submit_Button).performClick();
        idle();
        // The line is only sent once Yes, the positive button, is pressed.
        assertEquals("Confirmation", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Success", shadowOf(dialog()).getTitle().toString());
        // operation is the name the app reports, e.g. MakeSale for both Make Sale and Credit
        // Delivery, not the menu title.
        assertEquals("1 item(s) recorded for " + operation, shadowOf(dialog()).getMessage().toString());
        List<StockMovement> after = moves(item);
        assertEquals(before + 1, after.size());
        StockMovement move = after.get(after.size() - 1);
        // Delta 0: the recorded quantity must equal the typed one exactly, e.g. 3.0 for "3".
        assertEquals(Double.parseDouble(quantity), move.Quantity, 0);
        assertEquals("admin", move.Username);
        return move;
    }

    /** Narration, quantities in and out, time of day and account of a movement. */
    private static void assertMove(StockMovement move, String narration, double in, double out, String time,
                                   String account) {
        assertEquals(narration, move.TransactionNarration);
        assertEquals(in, move.QuantityIn, 0);
        assertEquals(out, move.QuantityOut, 0);
        assertEquals(time, move.TimeOfTheDay);
        assertEquals(account, move.OtherAccount);
    }

    /**
     * Make Sale and Credit Delivery: price and total come from the item's selling price, for the
     * item selected at the start as for one chosen later; a quantity that is no number is refused.
     */
    private void sale(String action) {
        open(action, WATER);
        type(R.id.account_name_text, "Jane Buyer");
        type(R.id.account_phone_text, "254711000000");
        // A lone dot is not a number, so adding the line is refused with the message below.
        type(R.id.quantity_editText, ".");
        screen.findViewById(R.id.add_text).performClick();
        idle();
        assertEquals("You have  not filled the quantity", shadowOf(dialog()).getMessage().toString());
        type(R.id.quantity_editText, "3");
        // Water 500ml, first in the list, is selected from the start: price 20, total 3 × 20 = 60.
        assertEquals("20", text(R.id.price_text));
        assertEquals("60", text(R.id.total_text));
        choose(R.id.stock_spinner, "Water 1L");
        // After choosing Water 1L, the same quantity is repriced: 3 × 35 = 105.
        assertEquals("35", text(R.id.price_text));
        assertEquals("105", text(R.id.total_text));
        // The overall price already reads 105 before the line is added, and it still does after
        // submitting.
        assertEquals("105", text(R.id.overall_price_text_view));
        StockMovement move = submit("Water 1L", "3", "MakeSale");
        assertEquals("105", text(R.id.overall_price_text_view));
        assertMove(move, action, 0, 3, "Daytime", "Jane Buyer");
        assertEquals(35, move.Price, 0);
        assertEquals(105, move.Total, 0);
        assertEquals("254711000000", move.PhoneNumber);
    }

    @Test
    public void addStock() {
        open("Add Stock", WATER);
        assertMove(submit("Water 5L", "10", "Add"), "Add Stock", 10, 0, "Daytime", "");
        assertMove(submit("Water 1L", "4", "Add"), "Add Stock", 4, 0, "Daytime", "");
    }

    @Test
    public void makeSale() {
        sale("Make Sale");
    }

    @Test
    public void creditDelivery() {
        sale("Credit Delivery");
    }

    @Test
    public void transferStock() {
        open("Transfer Stock", WATER);
        assertEquals(Arrays.asList("Shop Nairobi", "Kiosk Westlands"), items(R.id.accounts_spinner));
        assertEquals(Arrays.asList("admin", "farm", "sales", "vet", "seller"), items(R.id.recipient_spinner));
        choose(R.id.accounts_spinner, "Kiosk Westlands");
        assertMove(submit("Water 500ml", "5", "TransferStock"), "Transfer Stock", 0, 5, "Daytime", "Kiosk Westlands");
    }

    @Test
    public void packageStock() {
        open("Package Stock", WATER);
        assertMove(submit("Water 500ml", "24", "PackageStock"), "Package Stock", 24, 0, "Daytime", "");
    }

    @Test
    public void feedCows() {
        open("Feed Cows", "Dairy Meal", "Hay Bale");
        choose(R.id.morning_spinner, "Morning");
        assertMove(submit("Hay Bale", "2", "FeedCows"), "Feed Cows", 0, 2, "Morning", "");
    }

    @Test
    public void collectMilk() {
        open("Collect Milk", "Raw Milk");
        assertEquals(Arrays.asList("Daisy", "Bella"), items(R.id.accounts_spinner));
        choose(R.id.accounts_spinner, "Bella");
        choose(R.id.morning_spinner, "Evening");
        assertMove(submit("Raw Milk", "12", "ReceiveMilkFromCows"), "Collect Milk", 12, 0, "Evening", "Bella");
    }

    @Test
    public void saleTotalsUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // Germany uses a comma as its decimal separator, but "1.5" must still be read as one and a
        // half and printed with a dot: 1.5 × 35 = 52.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            open("Make Sale", WATER);
            choose(R.id.stock_spinner, "Water 1L");
            type(R.id.quantity_editText, "1.5");
            assertEquals("52.5", text(R.id.total_text));
        } finally {
            // Restored in finally because the default locale is global to the JVM and would leak
            // into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refusedSubmitIsShownAsFailedAndKeepsTheLines() throws Exception {
        // No item is chosen, so the line uses the preselected first item, Water 500ml.
        open("Package Stock", WATER);
        type(R.id.quantity_editText, "2");
        screen.findViewById(R.id.add_text).performClick();
        // While this resource is open, the given reply is what the portal answers;
        // try-with-resources closes it before the checks.
        try (AutoCloseable refusing = Portal.answering("{\"IsOkay\":false,\"Message\":\"Store closed\"}")) {
            screen.findViewById(R.id.submit_Button).performClick();
            idle();
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("Failed", shadowOf(dialog()).getTitle().toString());
        assertEquals("Store closed", shadowOf(dialog()).getMessage().toString());
        // Unlike a successful submit, a refused one leaves the line in the list.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_stock_list)).getAdapter().getItemCount());
    }

    @Test
    public void saleWithoutAccountNameIsRefused() {
        open("Make Sale", WATER);
        // The count for the Select Inventory entry is taken so the last check can show nothing was
        // recorded.
        int before = moves("Select Inventory").size();
        type(R.id.account_phone_text, "254711000000");
        type(R.id.quantity_editText, "1");
        // Submitted without adding a line or an account name; the missing name stops it with a
        // Note dialog instead of the confirmation.
        screen.findViewById(R.id.submit_Button).performClick();
        idle();
        assertEquals("Note", shadowOf(dialog()).getTitle().toString());
        assertEquals("You have  not filled the account name", shadowOf(dialog()).getMessage().toString());
        assertEquals(before, moves("Select Inventory").size());
    }
}
