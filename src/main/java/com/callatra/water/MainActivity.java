/*
 * Routes a launch by two checks in order: no Firebase user goes to WelcomeActivity, no stored
 * portal token goes to LoginActivity, otherwise the home fragment is shown. The menu built from
 * SCREENS drives navigation: most titles swap a fragment into fragment_container, two open
 * CreateAccountActivity with the title as its action, and the stock titles are stored in action
 * before InstructorFragment is shown. Fragments call the public retrieve and wallet methods, which
 * pass through request, then portalRequest to turn "ApiException:" replies into dialogs, then
 * checkSession to send an empty reply back to login. coreApiUrl is set only in showHome, so wallet
 * calls rely on home having been shown first.
 */
package com.callatra.water;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.callatra.water.model.callatra.GeneralResult;
import com.callatra.water.model.ericapi.DashboardResponse;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub: sends a signed-out user to the role choice and a user without a portal token to login,
 * shows the home page otherwise, and serves the fragments' portal and wallet calls.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Each retrieve method appends an endpoint name and, where needed, one query value, e.g.
     * retrieveAccounts("Cow") asks for GetAccounts?accountTypeName=Cow.
     */
    private static final String PORTAL = "https://portal.vendor.example/App/StockOperation/";
    /**
     * The options menu; a stock action's title is the action InstructorFragment reads.
     */
    private static final String[] SCREENS = {"Home", "Make Sale", "Credit Delivery", "Add Stock",
            "Transfer Stock", "Package Stock", "Feed Cows", "Collect Milk", "Stock Report", "Wallet",
            "Profile", "Add User Account", "Add Cow Account", "Categories"};

    /**
     * Public so fragments read them directly: action is set by onOptionsItemSelected,
     * accountNumber by setupDashboard, coreApiUrl and moneyIconUrl by showHome.
     */
    public String userType, action, accountNumber, coreApiUrl, moneyIconUrl;
    public boolean showTransferSection = true;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = getSharedPreferences("com.callatra.water.PrefsFile", MODE_PRIVATE);
        userType = settings.getString("userType", "");

        // Firebase sign-in is checked before the portal token, so a signed-out user always reaches
        // the role choice even while a token is still stored.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
            finish();
        } else if (settings.getString("token", "").equals("")) {
            sendUserToLoginActivity();
        } else {
            showHome();
        }
    }

    private void showHome() {
        // Resolved here rather than in onCreate, so they are set only on paths that reach home;
        // the Home menu entry sets them again.
        coreApiUrl = getString(R.string.core_api_url);
        moneyIconUrl = getString(R.string.money_icon_url);
        showFragment(new BlankFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment held the container, so only one screen fragment is
        // live at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Titles double as dispatch keys in onOptionsItemSelected, so renaming an entry needs the
        // matching change there.
        for (String screen : SCREENS) {
            menu.add(screen);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Titles without their own branch fall to the final else, which covers Make Sale through
        // Collect Milk; a new SCREENS entry without a branch also lands in InstructorFragment.
        String title = item.getTitle().toString();
        if (title.equals("Home")) {
            showHome();
        } else if (title.equals("Stock Report")) {
            showFragment(new SessionsFragment());
        } else if (title.equals("Wallet")) {
            showFragment(new TransactionsFragment());
        } else if (title.equals("Profile")) {
            showFragment(new SettingsFragment());
        } else if (title.equals("Add User Account") || title.equals("Add Cow Account")) {
            Intent intent = new Intent(MainActivity.this, CreateAccountActivity.class);
            // The extra is the title verbatim, "Add User Account" or "Add Cow Account".
            intent.putExtra("action", title);
            startActivity(intent);
        } else if (title.equals("Categories")) {
            startActivity(new Intent(MainActivity.this, CategoryItems.class));
        } else {
            // Stored before the transaction, so the new fragment finds the chosen action already
            // set.
            action = title;
            showFragment(new InstructorFragment());
        }
        return true;
    }

    public String retrieveAccounts(String accountType) {
        // An error reply is shown as a dialog and comes back as null; an empty reply also triggers
        // the login redirect.
        return checkSession(portalRequest(null, PORTAL + "GetAccounts?accountTypeName=" + accountType));
    }

    public String retrieveInventory(String category) {
        return checkSession(portalRequest(null, PORTAL + "GetInventory?category=" + category));
    }

    public String retrieveUsers() {
        return checkSession(portalRequest(null, PORTAL + "GetUsers"));
    }

    /**
     * SessionsFragment sends an empty reply to login itself.
     */
    public String RetrieveReportSummary(HashMap<String, Object> model) {
        return portalRequest(model, PORTAL + "RetrieveReportSummary");
    }

    /**
     * Returns the reply's text; an "ApiException:" text is shown and gives null.
     */
    private String portalRequest(Map<String, ?> postData, String url) {
        // request already turns exceptions into null, so result may be null here and passes
        // through unchanged.
        String result = request(postData, url);
        if (result != null && result.contains("ApiException:")) {
            // The dialog shows the full text, including the "ApiException: " prefix and, for HTTP
            // errors, the status code.
            new AlertDialogGeneral("Error", result, MainActivity.this).DisplayOkAlert();
            return null;
        }
        return result;
    }

    private String request(Map<String, ?> postData, String url) {
        try {
            // The token is read fresh from preferences on each call, and get() waits for the
            // AsyncTask so the caller receives the reply text directly; an interrupted or failed
            // task prints its trace and yields null, which callers treat like an error reply.
            return new ApiRequest(postData, "Bearer " + settings.getString("token", null)).execute(url).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty reply is what an unauthorised call gets.
     */
    private String checkSession(String result) {
        if (result == "") {
            sendUserToLoginActivity();
        }
        return result;
    }

    /**
     * Keeps the wallet's account number and returns its balance as a number string.
     */
    public String setupDashboard() {
        try {
            // A null reply, unreadable JSON or a missing Result all end in the catch, which
            // reports a balance of "0" and leaves accountNumber as it was.
            DashboardResponse dashboard = new Gson().fromJson(
                    checkSession(portalRequest(null, coreApiUrl + "Dashboard")), DashboardResponse.class);
            accountNumber = dashboard.Result.AccountNumber;
            return String.valueOf(dashboard.Result.WalletBalance);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public String GetDashboardTransactions(HashMap<String, Object> inputs) {
        // Uses request directly, so an "ApiException:" reply is not shown as a dialog but returned
        // to the caller as text; only the empty reply redirects.
        return checkSession(request(inputs, coreApiUrl + "Transactions"));
    }

    /**
     * Asks for the amount, and for a transfer the recipient's account number, then posts it to the
     * wallet's Withdraw, Load or Transfer call and shows the reply's message.
     */
    public void setAmount(final String kind, final Context context) {
        // The recipient field is always built but added to the layout only for a transfer, and its
        // text is read only in that branch.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText amount = new EditText(context);
        amount.setHint("Amount");
        // Limits the keyboard to digits and a decimal point; the text is still sent as a string,
        // e.g. "250.50".
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(amount);
        final EditText recipient = new EditText(context);
        recipient.setHint("Recipient account number");
        if (kind.equals("transfer")) {
            layout.addView(recipient);
        }
        new AlertDialog.Builder(context).setTitle("Enter amount to " + kind).setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> postData = new HashMap<>();
                        postData.put("Amount", amount.getText().toString());
                        // Any kind other than withdraw or transfer posts to Load, e.g. kind "load"
                        // posts {Amount} to coreApiUrl + "Load".
                        String call = "Load";
                        if (kind.equals("withdraw")) {
                            call = "Withdraw";
                        } else if (kind.equals("transfer")) {
                            call = "Transfer";
                            postData.put("RecipientAccountNumber", recipient.getText().toString());
                        }
                        // Runs in the click handler on the main thread and waits for the reply
                        // before going on.
                        String result = checkSession(portalRequest(postData, coreApiUrl + call));
                        try {
                            // A null result makes Gson return null, so reading IsOkay throws and
                            // the catch only prints it; the error dialog from portalRequest is
                            // then the user's only feedback.
                            GeneralResult generalResult = new Gson().fromJson(result, GeneralResult.class);
                            new AlertDialogGeneral(generalResult.IsOkay ? "Success" : "Failed",
                                    generalResult.Message, context).DisplayOkAlert();
                            if (generalResult.IsOkay) {
                                // A fresh TransactionsFragment replaces the current screen only
                                // when the call succeeded.
                                showFragment(new TransactionsFragment());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Clears the cached lists, as the report screens do, and opens the login screen.
     */
    public void sendUserToLoginActivity() {
        // Keys are overwritten with "" rather than removed, so readers must treat "" as no cached
        // list; the token is not touched here and is cleared only by Logout.
        settings.edit().putString("users", "").commit();
        settings.edit().putString("accountsOperations", "").commit();
        settings.edit().putString("accountsCows", "").commit();
        settings.edit().putString("inventory", "").commit();
        settings.edit().putString("inventoryFeeds", "").commit();
        settings.edit().putString("inventoryMilk", "").commit();
        settings.edit().putString("accountsFloat", "").commit();
        // finish() keeps Back from returning to a screen whose session has ended.
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Signs out of Firebase, forgets the portal token and profile, and returns to the role choice.
     */
    public void Logout() {
        // Firebase is signed out first, so WelcomeActivity, and MainActivity on any later launch,
        // see no current user.
        FirebaseAuth.getInstance().signOut();
        // Only the keys LoginActivity writes are removed; the cached lists that
        // sendUserToLoginActivity blanks stay as they are.
        settings.edit().remove("token").remove("type").remove("name").remove("phone")
                .remove("email").remove("username").commit();
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot reach any screen of the
        // signed-in session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
