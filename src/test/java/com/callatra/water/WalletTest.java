/*
 * Robolectric tests of the Wallet screen opened from MainActivity's menu: balance display,
 * withdraw, transfer and load, each sent through setAmount's dialog form. wallet() signs in,
 * builds the activity and opens the screen. move() presses a wallet button, fills the form's
 * fields in order and confirms, returning the reply dialog. Each test signs in as a different
 * user, and every balance starts at KES 5,000.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @ClassRule
    public static ExternalResource portal = Portal.server();

    /** Robolectric installs no manifest providers; the list's Picasso.get() needs PicassoProvider. */
    private static ActivityController<MainActivity> wallet(String user, String password) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Portal.signIn(user, password);
        // The controller is returned rather than just the activity, so a test can drive the
        // lifecycle later.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        open(app.get());
        return app;
    }

    private static void open(MainActivity main) {
        RoboMenuItem item = new RoboMenuItem(main);
        item.setTitle("Wallet");
        main.onOptionsItemSelected(item);
        shadowOf(getMainLooper()).idle();
    }

    private static View view(MainActivity main, int id) {
        // Looks in the fragment currently in fragment_container, so after open() it finds the
        // wallet's views afresh.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(id);
    }

    /** The text of the first view with this id: the balance, or a field of the newest row. */
    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** Taps a wallet button, fills setAmount's fields, presses OK; returns the reply's dialog. */
    private static AlertDialog move(MainActivity main, int button, String... fields) {
        view(main, button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The form's children are taken by position: for a transfer, field 0 is the amount and
        // field 1 the destination wallet.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.getChildAt(i)).setText(fields[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After OK and idling, the latest dialog is the reply, not the form.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsBalanceAndWithdrawsThenListsTheTransaction() {
        MainActivity main = wallet("admin", "admin123").get();
        // The balance is shown with grouping and no decimals, while the reply prints two decimals
        // without grouping: 4,900 versus 4900.00.
        assertEquals("KES 5,000", text(main, R.id.balance_amount));
        AlertDialog reply = move(main, R.id.withdraw_button, "100");
        assertEquals("Success", shadowOf(reply).getTitle().toString());
        assertEquals("Withdrawal of 100.00 done. New balance 4900.00", shadowOf(reply).getMessage().toString());
        assertEquals("KES 4,900", text(main, R.id.balance_amount));
        assertEquals(1, ((RecyclerView) view(main, R.id.transactions_list)).getAdapter().getItemCount());
        // The single row is the newest one: info holds the description and list_item_time holds
        // the amount, 100.00.
        assertEquals("Wallet withdrawal", text(main, R.id.list_item_info));
        assertEquals("100.00", text(main, R.id.list_item_time));
    }

    @Test
    public void withdrawingMoreThanTheBalanceIsRefused() {
        MainActivity main = wallet("farm", "farm123").get();
        // One cent over the 5,000 balance is enough to be refused.
        AlertDialog reply = move(main, R.id.withdraw_button, "5000.01");
        assertEquals("Failed", shadowOf(reply).getTitle().toString());
        assertEquals("Insufficient balance", shadowOf(reply).getMessage().toString());
        // Reopening fetches the balance again, showing that the refused withdrawal left it
        // unchanged.
        open(main);
        assertEquals("KES 5,000", text(main, R.id.balance_amount));
    }

    @Test
    public void transferMovesMoneyToAnotherWallet() {
        MainActivity main = wallet("sales", "sales123").get();
        AlertDialog reply = move(main, R.id.transfer_cash_button, "300", "WAL254700000004");
        assertEquals("Transfer of 300.00 to WAL254700000004 done. New balance 4700.00",
                shadowOf(reply).getMessage().toString());
        assertEquals("KES 4,700", text(main, R.id.balance_amount));
        // Signing in as vet for a second activity shows the 300 arrived: 5,000 + 300 = 5,300.
        MainActivity vet = wallet("vet", "vet123").get();
        assertEquals("KES 5,300", text(vet, R.id.balance_amount));
        assertEquals("Transfer from WAL254700000003", text(vet, R.id.list_item_info));
    }

    @Test
    public void returningToTheWalletListsEachTransactionOnce() {
        ActivityController<MainActivity> app = wallet("seller", "seller123");
        move(app.get(), R.id.load_wallet_button, "50");
        // The activity's lifecycle runs again, and the single load of 50 must still be one row,
        // not two.
        app.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) view(app.get(), R.id.transactions_list)).getAdapter().getItemCount());
    }
}
