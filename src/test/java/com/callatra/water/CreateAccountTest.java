/*
 * Runs the account form end to end: each test signs in through Portal, opens MainActivity, picks
 * an Add Account menu entry, then builds CreateAccountActivity from the intent MainActivity
 * started. Submitting raises a Confirmation dialog whose positive button sends the request; the
 * reply dialog is then checked, and a new account is looked up through
 * MainActivity.retrieveAccounts. The class rule starts the Portal server once for the whole class
 * rather than per test.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.Gson;
import com.callatra.water.model.callatra.Account;
import com.callatra.water.model.callatra.AccountExecutionResult;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    private MainActivity main;

    @ClassRule
    public static ExternalResource portal = Portal.server();

    /** Opens the form from MainActivity's menu and fills its three fields. */
    private CreateAccountActivity form(String action, String diagnosis, String prescription, String comment) {
        // MainActivity redirects away unless a Firebase user and a stored token exist, so sign-in
        // has to come before building it.
        Portal.signIn("admin", "admin123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenuItem item = new RoboMenuItem(main);
        item.setTitle(action);
        // A title matching SCREENS takes the CreateAccountActivity branch, which puts the title in
        // the action extra.
        main.onOptionsItemSelected(item);
        // getNextStartedActivity returns that intent, so the form sees the same action extra a
        // real menu tap would give.
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.dignosis_text)).setText(diagnosis);
        ((EditText) form.findViewById(R.id.prescription_text)).setText(prescription);
        ((EditText) form.findViewById(R.id.comment_text)).setText(comment);
        return form;
    }

    /** Submits, answers Yes to the confirmation, and returns the reply's dialog. */
    private static AlertDialog send(CreateAccountActivity form) {
        // The first click only asks for confirmation; nothing is sent until the positive button is
        // pressed.
        form.findViewById(R.id.submit_Button).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirmation", shadowOf(confirm).getTitle().toString());
        // After idling, the latest dialog is the server's reply rather than the confirmation.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String accountName(String type, String number) {
        // retrieveAccounts returns JSON text; a null reply parses to null and the loop then
        // throws, failing the test.
        for (Account account : new Gson().fromJson(main.retrieveAccounts(type), AccountExecutionResult.class).Result) {
            if (account.AccountNumber.equals(number)) {
                return account.AccountName;
            }
        }
        // null when no account has that number, which then fails the callers' assertEquals.
        return null;
    }

    private static void assertReply(String title, String message, AlertDialog dialog) {
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void userAccountIsAddedAsFloatAndClearsTheCache() {
        // The first field becomes the account name and the third the account number, as the reply
        // message and the lookup below show.
        CreateAccountActivity form = form("Add User Account", "Nina New", "", "254711111111");
        SharedPreferences settings = form.getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
        // Seeded so the test can show that a successful add resets accountsFloat to "".
        settings.edit().putString("accountsFloat", "cached").commit();
        assertReply("Success", "Account 254711111111 added", send(form));
        assertEquals("", settings.getString("accountsFloat", null));
        // A user account is listed under the Float account type.
        assertEquals("Nina New", accountName("Float", "254711111111"));
    }

    @Test
    public void cowAccountIsAddedAsCow() {
        CreateAccountActivity form = form("Add Cow Account", "C100", "Friesian", "Kitale");
        assertReply("Success", "Account C100 added", send(form));
        // For a cow the first field is the number and the name joins all three, e.g. C100,
        // Friesian and Kitale give "C100 type:Friesian from:Kitale".
        assertEquals("C100 type:Friesian from:Kitale", accountName("Cow", "C100"));
    }

    @Test
    public void emptyFieldsAndAnExistingNumberAreRefused() {
        CreateAccountActivity form = form("Add Cow Account", "", "Friesian", "Kitale");
        // An empty first field is refused before any confirmation, so the latest dialog is already
        // the failure.
        form.findViewById(R.id.submit_Button).performClick();
        shadowOf(getMainLooper()).idle();
        assertReply("Failed", "All fields should be filled", ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) form.findViewById(R.id.dignosis_text)).setText("C001");
        // This time the confirmation appears and the server refuses a number that already exists.
        assertReply("Failed", "Account C001 already exists", send(form));
    }
}
