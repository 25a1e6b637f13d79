/*
 * Shows a water packaging report for a chosen inventory item and date range, as a table with
 * total, highest, lowest and average quantities. onStart fills the spinner from the inventory list
 * cached in SharedPreferences, fetching it from the server when the cached entry is blank, and
 * then calls GetSummary. Changing the spinner selection or either date field calls GetSummary
 * again. GetSummary sends the range and selection with the stored bearer token, parses the reply
 * into the list field and starts LoadDataTask. That task waits two seconds behind a progress
 * dialog before loadData rebuilds the table from list, and an empty server reply clears the cached
 * lists and sends the user to the login screen.
 */
package com.callatra.water;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.callatra.water.adapter.StockAdapter;
import com.callatra.water.model.StockModel;
import com.callatra.water.model.callatra.Account;
import com.callatra.water.model.callatra.AccountExecutionResult;
import com.callatra.water.model.callatra.InventoryExecutionResult;
import com.callatra.water.model.callatra.PackagingExecutionResult;
import com.callatra.water.model.reports.PackagingData;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.ApiRequest;
import com.callatra.water.util.ApiRequestArray;
import com.callatra.water.util.DateGeneral;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PackagingReportActivity extends AppCompatActivity {

    private RecyclerView recyclerViewTransactions, recyclerViewLevels;
    private LinearLayoutManager layoutManager,  layoutManager2;
    private StockAdapter adapter, adapter2;

    private TextView textViewTop;

    private TextView balanceAmount;

    //Database Reference
    private DatabaseReference usersRef, carsRef, instructorsRef, learnersRef;

    private TextView withdrawButton, loadCashButton, transferCashButton, highestText, averageText, totalText, lowestText;
    private String currentUserID;

    //Firebase
    private FirebaseAuth mAuth;
    private AlertDialogGeneral alertDialogGeneral;


    private TableLayout mTableLayout;

    private Float amount;
    private String AccountNumber;

    private Spinner selectAccount;
    private EditText fromEditText,toEditText;

    /**
     * Replaced each time retrieveInventory or retrieveAccounts fills the spinner; both methods
     * write this same field and set it on the same spinner.
     */
    private ArrayAdapter<String > arrAdapterAccount;
    /**
     * Default report range computed in onCreate: endDate is the current time from DateGeneral and
     * startDate is seven days earlier, both in "yyyy-MM-dd HH:mm".
     */
    private String endDate, startDate;
    private List<StockModel> transactionsList;
    private List<StockModel> levelsList;

    private RelativeLayout withdrawLayout, transferLayout;

    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private DateGeneral dateGeneral;
    /**
     * Private preferences file holding the bearer token under "token" and the cached JSON replies
     * for the account and inventory lists.
     */
    SharedPreferences settings;
    DatePickerDialog picker;
    private ApiRequest apiRequest;
    private ApiRequestArray apiRequestArray;

    ProgressDialog LoadingBar, mProgressBar;

    /**
     * Latest parsed report rows, written by GetSummary and read by LoadDataTask.onPostExecute, so
     * the table shows whatever list holds when the task finishes.
     */
    ArrayList<PackagingData> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_packaging_report);

        settings = getSharedPreferences("com.callatra.water.PrefsFile", MODE_PRIVATE);

        balanceAmount = findViewById(R.id.balance_amount);
        selectAccount = findViewById(R.id.account_selection_spinner);
        toEditText = findViewById(R.id.editToDate);
        fromEditText = findViewById(R.id.editFromDate);
        highestText = findViewById(R.id.highestText);
        averageText = findViewById(R.id.averageText);
        totalText = findViewById(R.id.totalText);
        textViewTop = findViewById(R.id.textviewTop);
        textViewTop.setText("Water Packaging Report");
        lowestText = findViewById(R.id.lowestText);

        LoadingBar = new ProgressDialog(this);

        // Both objects use the same pattern, so the string from generateDate can be parsed back
        // into a Date for the seven-day subtraction below.
        dateGeneral = new DateGeneral("yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        String dateString = dateGeneral.generateDate();
        Date date = null;

        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar=Calendar.getInstance();

        calendar.setTime(date);
        // Example: a current time of 10:30 on the 15th gives a start of 10:30 on the 8th;
        // Calendar.add rolls back across month and year boundaries.
        calendar.add(Calendar.DATE, -7);
        startDate = dateFormat.format(calendar.getTime());

        endDate = dateGeneral.generateDate();

        // The fields are filled before the TextWatchers below are attached, so these initial
        // values do not trigger GetSummary; the first report request comes from onStart.
        toEditText.setText(endDate);
        fromEditText.setText(startDate);

        // Any selection, including the "Select Inventory" placeholder at position 0, requests a
        // new report.
        selectAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSummary();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Tapping a date field opens a date picker; the chosen value is written back as text,
        // which then triggers the TextWatcher below.
        fromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayPicker(fromEditText);
            }
        });

        toEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayPicker(toEditText);
            }
        });


        // Fires on every text change of the field, so each picked date causes one report request
        // with the current spinner selection.
        fromEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                GetSummary();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        toEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                GetSummary();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // One dialog shared by every startLoadData call.
        mProgressBar=new ProgressDialog(this);
        mTableLayout = findViewById(R.id.tableInvoices);
        // Stretching all columns lets the four cells of each row share the full table width.
        mTableLayout.setStretchAllColumns(true);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The spinner is filled before GetSummary because GetSummary reads its selected item; with
        // no adapter that item is null and the request is abandoned in GetSummary's outer catch.
        retrieveInventory("Water");
        GetSummary();
    }

    /**
     * Rebuilds the report table from scratch and computes the summary figures in the same pass.
     * Each pass of the loop builds one TableRow of four cells: date, item, a quantity block and a
     * user block with the location below. For count = 2 it runs with r = -1, 0 and 1, giving a
     * header with id 0, data rows with ids 1 and 2, and a divider after each data row.
     */
    public void loadData(ArrayList<PackagingData> list){
        int font_size_verysmall = (int)getResources().getDimension(R.dimen.font_size_verysmall);
        int font_size_small = (int)getResources().getDimension(R.dimen.font_size_small);

        // highest starts at 0 and lowest is seeded from the first row. Example: quantities 10, 4
        // and 7 give total 21, highest 10, lowest 4 and average 7.0.
        double total = 0, highest = 0, lowest = 0, average = 0;
        int count = list.size();
        // The balance field shows the number of report rows, not a sum of quantities.
        balanceAmount.setText(String.valueOf(count));
        // Clearing first keeps a repeated report from being appended below the previous table.
        mTableLayout.removeAllViews();
        // r == -1 is the header row; r is advanced inside the body when the row id is set
        for (int r = -1; r < count; ){
            PackagingData tableData = null;
            if (r > -1){
                tableData = list.get(r);
                // Without this seed, lowest would stay at its initial 0 for positive quantities.
                if (r == 0){
                    lowest = tableData.Quantity;
                }
                total = total + tableData.Quantity;
                if (tableData.Quantity > highest){
                    highest = tableData.Quantity;
                }
                if (tableData.Quantity < lowest){
                    lowest = tableData.Quantity;
                }
            }

            //column 1
            TextView dateText = new TextView(this);
            dateText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            dateText.setGravity(Gravity.LEFT);
            dateText.setPadding(5, 15, 0, 15);

            if(r == -1) {
                dateText.setText("Date");
                dateText.setBackgroundColor(Color.parseColor("#f0f0f0"));
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_small);
            } else {
                dateText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                // tableData.Date must match "yyyy-MM-dd'T'HH:mm:ss", the pattern given to this
                // DateGeneral.
                DateGeneral dateGeneral = new DateGeneral("yyyy-MM-dd'T'HH:mm:ss");
                dateText.setText(dateGeneral.parseDate(tableData.Date));
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_verysmall);
            }

            //column 2
            TextView itemText = new TextView(this);
            if(r == -1) {
                itemText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_small);
            } else {
                itemText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_verysmall);
            }
            itemText.setGravity(Gravity.LEFT);
            itemText.setPadding(5, 15, 0, 15);

            if(r == -1) {
                itemText.setText("Item Name");
                itemText.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                itemText.setBackgroundColor(Color.parseColor("#ffffff"));
                itemText.setTextColor(Color.parseColor("#000000"));
                itemText.setText(tableData.Item);
            }

            //column 3
            LinearLayout quantityLayout = new LinearLayout(this);
            quantityLayout.setOrientation(LinearLayout.VERTICAL);
            quantityLayout.setPadding(0, 10, 0, 10);
            quantityLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));

            TextView quantityText = new TextView(this);
            if(r == -1) {
                quantityText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                quantityText.setPadding(5, 5, 0, 5);
                quantityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_small);
            } else {
                quantityText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                quantityText.setPadding(5, 0, 0, 5);
                quantityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_verysmall);
            }
            quantityText.setGravity(Gravity.TOP);

            if(r == -1) {
                quantityText.setText("Quantity");
                quantityText.setBackgroundColor(Color.parseColor("#f0f0f0"));
            } else {
                quantityText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                quantityText.setTextColor(Color.parseColor("#000000"));
                // This overrides the very small size set above, so data quantities render at the small
                // size.
                quantityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_small);
                quantityText.setText(String.valueOf(tableData.Quantity));
            }

            quantityLayout.addView(quantityText);
            // Only data rows get the note line; the header cell holds just its title.
            if (r > -1) {
                TextView quantityNoteText = new TextView(this);
                quantityNoteText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                quantityNoteText.setGravity(Gravity.RIGHT);
                quantityNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_verysmall);
                quantityNoteText.setPadding(5, 1, 0, 5);
                quantityNoteText.setTextColor(Color.parseColor("#aaaaaa"));
                quantityNoteText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                quantityNoteText.setText("");
                quantityLayout.addView(quantityNoteText);
            }

            //column 4
            LinearLayout userLayout = new LinearLayout(this);
            userLayout.setOrientation(LinearLayout.VERTICAL);
            userLayout.setGravity(Gravity.RIGHT);
            userLayout.setPadding(0, 10, 0, 10);
            userLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

            TextView userText = new TextView(this);
            if(r == -1) {
                userText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                userText.setPadding(5, 5, 1, 5);
                userLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                userText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                userText.setPadding(5, 0, 1, 5);
                userLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            userText.setGravity(Gravity.RIGHT);

            if(r == -1) {
                userText.setText("User");
                userText.setBackgroundColor(Color.parseColor("#f7f7f7"));
                userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_small);
            } else {
                userText.setBackgroundColor(Color.parseColor("#ffffff"));

                userText.setTextColor(Color.parseColor("#000000"));
                userText.setText(tableData.User);
                userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_verysmall);
            }

            userLayout.addView(userText);

            // Location line only for data rows, shown in blue under the user name.
            if (r > -1) {
                TextView locationText = new TextView(this);
                locationText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                locationText.setGravity(Gravity.RIGHT);
                locationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_verysmall);
                locationText.setPadding(2, 2, 1, 5);
                locationText.setTextColor(Color.parseColor("#00afff"));
                locationText.setBackgroundColor(Color.parseColor("#ffffff"));
                locationText.setText(tableData.Location);
                userLayout.addView(locationText);
            }

            TableRow row = new TableRow(this);
            // Incrementing here, after the cells are built, both advances the loop and gives the
            // header id 0, so the r > 0 checks below pick out data rows only.
            r++;
            row.setId(r);
            TableLayout.LayoutParams rowParam = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            rowParam.setMargins(0, 0, 0, 0);
            row.setPadding(0, 0, 0, 0);
            row.setLayoutParams(rowParam);

            row.addView(dateText);
            row.addView(itemText);
            row.addView(quantityLayout);
            row.addView(userLayout);

            // click listener for every data row (not the header)
            if(r > 0){

                // The listener body is empty, so tapping a data row has no effect.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            mTableLayout.addView(row,rowParam);
            // row line divider

            if (r > 0){
                TableRow dividerRow = new TableRow(this);
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                dividerParams.setMargins(0, 0, 0, 0);
                dividerRow.setLayoutParams(dividerParams);

                TextView separator = new TextView(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
                // span = 4 stretches the single separator cell across all four columns, and the 1
                // pixel height makes it a thin line.
                params.span = 4;
                separator.setLayoutParams(params);
                separator.setBackgroundColor(Color.parseColor("#d9d9d9"));
                separator.setHeight(1);

                dividerRow.addView(separator);
                mTableLayout.addView(dividerRow, dividerParams);
            }
        }

        // The values print as Java doubles, so a total of 21 shows as "Total:21.0".
        totalText.setText("Total:" + String.valueOf(total));
        highestText.setText("Highest:" + String.valueOf(highest));
        lowestText.setText("Lowest:" + String.valueOf(lowest));
        // This is double division. For an empty list, the average, total, highest and lowest all
        // stay 0.
        average = count > 0 ? total / count : 0;
        averageText.setText("Average:" + String.valueOf(average));


    }

    /**
     * Shows a modal spinner dialog that the user cannot cancel, then starts LoadDataTask; the
     * table is built only when that task finishes, not here.
     */
    public void startLoadData(){
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Records..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        LoadDataTask loadDataTask=new LoadDataTask();
        loadDataTask.execute(0);
    }

    /**
     * doInBackground only waits two seconds off the UI thread; onPostExecute runs on the UI
     * thread, where it dismisses the shared dialog and draws list. Each startLoadData call starts
     * its own task, so with overlapping requests the first task to finish dismisses the dialog.
     */
    class LoadDataTask extends AsyncTask<Integer ,Integer ,String > {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... integers) {

            try {
                // An interrupt is only logged, and the task still reports completion.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Task Completed.";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressBar.dismiss();
            // Reads the list field at this moment rather than a value captured when the task
            // started.
            loadData(list);
        }
    }

    /**
     * Fetches an account list of the given type with the stored token and returns the raw reply. A
     * reply containing "ApiException:" is shown in an alert and turned into null. An empty reply
     * clears the caches and opens the login screen, and the empty string is still returned. Other
     * exceptions are logged, and whatever result was obtained is returned.
     */
    public String retrieveAccountsFromMainActivity(String accountType) {
        String results = null;
        try {
            apiRequest = new ApiRequest(null, "Bearer " + settings.getString("token", null));
            // The chained get() hands back the request's string result before this method
            // continues.
            results = apiRequest.execute("https://portal.water-vendor.example/App/StockOperation/GetAccounts?accountTypeName=" + accountType).get();
            if (results != null && results.contains("ApiException:")){
                alertDialogGeneral = new AlertDialogGeneral("Error", results, this);
                alertDialogGeneral.DisplayOkAlert();
                return  null;
            } else if ("".equals(results)) {
                sendUserToLoginActivity();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  results;
    }

    /**
     * Blanks each cached list so the retrieve methods fetch them again after login, then opens
     * LoginActivity and finishes this screen. commit() writes each change synchronously before the
     * next edit.
     */
    public void sendUserToLoginActivity() {
        settings.edit().putString("users", "").commit();
        settings.edit().putString("accountsOperations", "").commit();
        settings.edit().putString("accountsCows", "").commit();
        settings.edit().putString("inventory", "").commit();
        settings.edit().putString("inventoryFeeds", "").commit();
        settings.edit().putString("inventoryMilk", "").commit();
        settings.edit().putString("accountsFloat", "").commit();
        Intent loginIntent = new Intent(PackagingReportActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Fills the spinner with account names for "Cow", "Operations" or "Float", using the JSON
     * cached under the matching key and fetching it only when that entry is blank. Any other type
     * leaves the JSON null, and the resulting failure is caught and logged. It returns null on
     * every path; its effect is the new spinner adapter.
     */
    public String retrieveAccounts(String accountType) {
        String accountsJson = null;
        if(accountType.equals("Cow")) {
            if (settings.getString("accountsCows", "").equals("")) {
                // Storing null through putString removes the key, so after a failed fetch the
                // entry reads as blank and the next call fetches again.
                settings.edit().putString("accountsCows", retrieveAccountsFromMainActivity("Cow")).commit();
            }
            accountsJson = settings.getString("accountsCows", null);
        } else if (accountType.equals("Operations")) {
            if (settings.getString("accountsOperations", "").equals("")) {
                settings.edit().putString("accountsOperations", retrieveAccountsFromMainActivity("Operations")).commit();
            }
            accountsJson = settings.getString("accountsOperations", null);
        } else if (accountType.equals("Float")) {
            if (settings.getString("accountsFloat", "").equals("")) {
                settings.edit().putString("accountsFloat", retrieveAccountsFromMainActivity("Float")).commit();
            }
            accountsJson = settings.getString("accountsFloat", null);
        }

        try {
            Gson gson = new Gson();
            AccountExecutionResult accountExecutionResult = gson.fromJson(accountsJson, AccountExecutionResult.class);
            if (!accountExecutionResult.IsOkay) {
                Toast.makeText(PackagingReportActivity.this, accountExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return null;
            }
            List<String> spinnerArray =  new ArrayList<String>();
            // Position 0 is a placeholder, so account i of Result appears at spinner position i +
            // 1.
            spinnerArray.add("Select Account");
            for (Account account: accountExecutionResult.Result) {
                spinnerArray.add(account.AccountName);
            }
            arrAdapterAccount = new ArrayAdapter<String>(this,
                    com.hbb20.R.layout.support_simple_spinner_dropdown_item, spinnerArray);
            selectAccount.setAdapter(arrAdapterAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  null;
    }

    /**
     * Requests the packaging report for the current date texts and spinner selection and, if the
     * server accepts, hands the rows to startLoadData. The date texts are sent as typed, in the
     * form that onCreate and DisplayPicker write.
     */
    private void GetSummary(){
        try {
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("FromDate", fromEditText.getText().toString());
            requestData.put("ToDate", toEditText.getText().toString());
            String results = null;

            // The selected name is sent as is, so the "Select Inventory" placeholder is sent when
            // nothing real is chosen; before the spinner has items getSelectedItem() is null and
            // the exception ends the call in the outer catch.
            requestData.put("InventoryName", selectAccount.getSelectedItem().toString());
            // AccountNumber is always the literal "Select Account", whatever is selected.
            requestData.put("AccountNumber", "Select Account");
            requestData.put("Category", "Water");

            try {
                apiRequest = new ApiRequest(requestData, "Bearer " + settings.getString("token", null));
                results = apiRequest.execute("https://portal.water-vendor.example/App/StockOperation/RetrievePackagingReport").get();
                if (results != null && results.contains("ApiException:")) {
                    alertDialogGeneral = new AlertDialogGeneral("Error", results, this);
                    alertDialogGeneral.DisplayOkAlert();
                    return;
                }

            } catch (Exception ex) {
                // A failed request is only logged; results stays null, and the parsing below then
                // fails into the outer catch.
                ex.printStackTrace();
            }

            Gson gson = new Gson();
            PackagingExecutionResult packagingExecutionResult = gson.fromJson(results, PackagingExecutionResult.class);
            // A refused report shows its message and leaves the table as it is.
            if (!packagingExecutionResult.IsOkay) {
                Toast.makeText(PackagingReportActivity.this, packagingExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Result is re-serialised and parsed with a TypeToken so Gson builds PackagingData
            // objects, with the generic list type kept at runtime.
            Type listType = new TypeToken<ArrayList<PackagingData>>(){}.getType();
            list = gson.fromJson(gson.toJson(packagingExecutionResult.Result), listType);

            // Each accepted report shows the progress dialog and schedules a redraw two seconds
            // later.
            startLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same caching pattern as retrieveAccounts, but for inventory: "Water" uses the key
     * "inventory" and "Feeds" uses "inventoryFeeds". The spinner gets a "Select Inventory"
     * placeholder followed by each entry's InvInventory.InventoryName in server order. The method
     * returns null on every path.
     */
    public String retrieveInventory(String category) {
        String inventoryJson = null;
        if(category.equals("Feeds")) {
            if (settings.getString("inventoryFeeds", "").equals("")) {
                settings.edit().putString("inventoryFeeds", retrieveInventoryFromMainActivity("Feeds")).commit();
            }
            inventoryJson = settings.getString("inventoryFeeds", null);
        } else if (category.equals("Water")) {
            if (settings.getString("inventory", "").equals("")) {
                settings.edit().putString("inventory", retrieveInventoryFromMainActivity("Water")).commit();
            }
            inventoryJson = settings.getString("inventory", null);
        }

        try {
            Gson gson = new Gson();
            InventoryExecutionResult inventoryExecutionResult = gson.fromJson(inventoryJson, InventoryExecutionResult.class);
            if (!inventoryExecutionResult.IsOkay) {
                Toast.makeText(PackagingReportActivity.this, inventoryExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return null;
            }
            List<String> spinnerArray =  new ArrayList<String>();
            spinnerArray.add("Select Inventory");
            for (int i = 0; i < inventoryExecutionResult.Result.size(); i++) {
                spinnerArray.add(inventoryExecutionResult.Result.get(i).InvInventory.InventoryName);
            }
            arrAdapterAccount = new ArrayAdapter<String>(this,
                    com.hbb20.R.layout.support_simple_spinner_dropdown_item, spinnerArray);
            selectAccount.setAdapter(arrAdapterAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  null;
    }

    /**
     * Inventory counterpart of retrieveAccountsFromMainActivity, with the same handling of
     * "ApiException:" replies and empty replies.
     */
    public String retrieveInventoryFromMainActivity(String category) {
        String results = null;
        try {
            apiRequest = new ApiRequest(null, "Bearer " + settings.getString("token", null));
            results = apiRequest.execute("https://portal.water-vendor.example/App/StockOperation/GetInventory?category=" + category).get();
            if (results != null && results.contains("ApiException:")){
                alertDialogGeneral = new AlertDialogGeneral("Error", results, this);
                alertDialogGeneral.DisplayOkAlert();
                return  null;
            } else if (results.equals("")) {
                sendUserToLoginActivity();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  results;
    }

    /**
     * Opens a date picker preset to today rather than to the field's current text, and writes the
     * picked date back into the given field; the text change then triggers GetSummary through that
     * field's TextWatcher.
     */
    private void DisplayPicker(final EditText editText) {
        //extract date
        Calendar currentdate = Calendar.getInstance();
        final int day = currentdate.get(Calendar.DAY_OF_MONTH);
        final int month = currentdate.get(Calendar.MONTH);
        final int year = currentdate.get(Calendar.YEAR);
        picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // DatePicker months are 0-based, so month index 2 becomes 3 and is padded to "03";
                // a day of 5 is padded to "05".
                i1 = i1+1;
                String s_i1 = String.valueOf(i1);
                String s_i2 = String.valueOf(i2);

                if(i1 < 10)
                    s_i1 ="0"+String.valueOf(i1);

                if(i2 < 10)
                    s_i2 ="0"+String.valueOf(i2);

                // The fixed time keeps the text in the "yyyy-MM-dd HH:mm" form used by the default
                // range: the start of a From day and the end of a To day, so that day counts.
                editText.setText(i+"-"+s_i1+"-"+s_i2 + (editText == toEditText ? " 23:59" : " 00:00"));
            }
        },year,month,day);

        picker.show();

    }

}
