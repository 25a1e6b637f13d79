/*
 * Builds a water sales report for a chosen account and date range, shown as a table with a row
 * count, total, highest, lowest and average. onCreate wires the views and fills the From and To
 * fields with a default range. onStart fills the account spinner from cached or freshly fetched
 * account JSON, then asks for the report. Each spinner selection and each edit of either date
 * field calls GetSummary, which posts the filters with the stored bearer token and parses the
 * reply into the shared list field. It then starts a short background task whose completion
 * redraws the table from that field through loadData.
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
import com.callatra.water.model.callatra.SalesExecutionResult;
import com.callatra.water.model.reports.SalesData;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.ApiRequest;
import com.callatra.water.util.ApiRequestArray;
import com.callatra.water.util.DateGeneral;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private ProgressDialog LoadingBar;

    private DatabaseReference usersRef , instructorsRef , carsRef , learnersRef;
    private String currentUserID , AccountNumber;

    private StockAdapter adapter , adapter2;
    private List<StockModel> levelsList , transactionsList;
    private RecyclerView recyclerViewLevels , recyclerViewTransactions;
    private LinearLayoutManager layoutManager , layoutManager2;

    private SimpleDateFormat dateFormat;
    DatePickerDialog picker;
    private DateGeneral dateGeneral;
    private AlertDialogGeneral alertDialog;
    /**
     * Private preferences file that holds the bearer token and the cached account JSON for each
     * account type.
     */
    SharedPreferences settings;

    private TextView loadCashButton , transferCashButton , withdrawButton,textViewTop;
    private RelativeLayout transferLayout , withdrawLayout;

    private EditText fromEditText , toEditText;
    private String startDate , endDate;
    private Calendar calendar;
    private TextView balanceAmount , averageText, highestText, lowestText, totalText;

    private Spinner selectAccount;
    private ArrayAdapter<String> arrAdapterAccount;
    private TableLayout mTableLayout;
    private ApiRequestArray apiRequestArray;
    private ApiRequest apiRequest;
    private Float amount;
    /**
     * Non-cancellable spinner dialog shown by startLoadData and dismissed when LoadDataTask
     * finishes.
     */
    ProgressDialog mProgressBar;
    /**
     * Hand-off between GetSummary, which replaces it with each accepted reply, and LoadDataTask,
     * which draws whatever it holds when the task completes.
     */
    ArrayList<SalesData> list ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        settings = getSharedPreferences("com.callatra.water.PrefsFile", MODE_PRIVATE);


        balanceAmount = findViewById(R.id.balance_amount);
        selectAccount = findViewById(R.id.account_selection_spinner);

        toEditText = findViewById(R.id.editToDate);
        fromEditText = findViewById(R.id.editFromDate);
        highestText  = findViewById(R.id.highestText);
        averageText  = findViewById(R.id.averageText);
        totalText  = findViewById(R.id.totalText);
        lowestText  = findViewById(R.id.lowestText);
        textViewTop = findViewById(R.id.textviewTop);
        textViewTop.setText(" Water Sales Report");

        LoadingBar = new ProgressDialog(this);
        dateGeneral = new DateGeneral("yyyy-MM-dd HH:mm");
        // Same pattern as dateGeneral, so the string generateDate returns can be parsed back into
        // a Date and shifted.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(dateGeneral.generateDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Default range: the last seven days
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries across month boundaries, so a current time on day 10 at 14:30 gives
        // day 3 at 14:30, and a current time on day 2 lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateGeneral.generateDate();

        // These setText calls run before the TextWatchers below are attached, so filling the
        // defaults does not fire GetSummary; the first report comes from onStart.
        toEditText.setText(endDate);
        fromEditText.setText(startDate);

        selectAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires for the "Select Account" placeholder at position 0 as well, so that label
                // can be sent as the account filter.
                GetSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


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


        fromEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every text change, so each date picked in DisplayPicker triggers a new
                // report request right away.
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

        mProgressBar =new ProgressDialog(this);
        mTableLayout = findViewById(R.id.tableInvoices);
        // Stretching all columns lets the four cells of each row share the full table width.
        mTableLayout.setStretchAllColumns(true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The spinner is filled before GetSummary reads its selection. Because onStart runs each
        // time the activity becomes visible again, the report is requested again on return, while
        // the account list comes from the preferences cache unless that cache was cleared.
        retrieveAccounts("Float");

        GetSummary();
    }

    /**
     * The list parameter hides the field of the same name. Every row is rebuilt from scratch: each
     * call first clears the table, then adds one header row and, for each sale, a data row
     * followed by a one-pixel divider row. The loop also gathers the figures for the summary
     * labels. For totals 5, 12 and 3 it shows count 3, Total:20.00, Highest:12.00, Lowest:3.00 and
     * Average:6.67.
     */
    public void loadData(ArrayList<SalesData> list) {

        int font_size_verysmall = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        int font_size_small = (int) getResources().getDimension(R.dimen.font_size_small);

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        int len = list.size();
        double total =  0,highest = 0,lowest = 0;
        // The row count goes into the view named balance_amount.
        balanceAmount.setText(String.valueOf(len));

        mTableLayout.removeAllViews();

        // Index -1 builds the header row
        for (int i = -1; i < len; i++) {

            SalesData tableData = null;
            TextView dateText = new TextView(this);
            if (i > -1) {
                tableData = list.get(i);
                total +=tableData.Total;
                // Lowest is seeded from the first sale rather than left at 0, so a list of
                // positive totals reports its real minimum. Highest starts at 0, so it never
                // reports below 0.
                if(i == 0){
                    lowest = tableData.Total;
                }
                if(tableData.Total>highest){
                    highest = tableData.Total;
                }
                if(tableData.Total<lowest){
                    lowest = tableData.Total;
                }
            } else {
                dateText = new TextView(this);
                dateText.setText("");
            }
            dateText = new TextView(this);
            dateText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            dateText.setGravity(Gravity.LEFT);

            dateText.setPadding(5, 15, 0, 15);
            if (i == -1) {
                dateText.setText("Date");
                dateText.setBackgroundColor(Color.parseColor("#f0f0f0"));
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_small);
            } else {
                dateText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                // Sale dates arrive in the "yyyy-MM-dd'T'HH:mm:ss" form and are reformatted
                // through DateGeneral for display.
                dateText.setText(new DateGeneral("yyyy-MM-dd'T'HH:mm:ss").parseDate(tableData.Date));
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_verysmall);
            }

            TextView saleType = new TextView(this);
            if (i == -1) {
                saleType.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                saleType.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_small);
            } else {
                saleType.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                saleType.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_verysmall);
            }
            saleType.setGravity(Gravity.LEFT);

            saleType.setPadding(5, 15, 0, 15);
            if (i == -1) {
                saleType.setText("Sale Type");
                saleType.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                saleType.setBackgroundColor(Color.parseColor("#ffffff"));
                saleType.setTextColor(Color.parseColor("#000000"));
                saleType.setText(tableData.SaleType);
            }

            LinearLayout inventoryLayout = new LinearLayout(this);
            inventoryLayout.setOrientation(LinearLayout.VERTICAL);
            inventoryLayout.setPadding(0,10,0,10);
            inventoryLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            TextView inventoryText = new TextView(this);

            if (i == -1) {
                inventoryText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                inventoryText.setPadding(5, 5, 0, 5);
                inventoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_small);
            } else {
                inventoryText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                inventoryText.setPadding(5, 0, 0, 5);
                inventoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_verysmall);
            }
            inventoryText.setGravity(Gravity.TOP);
            if (i == -1) {
                inventoryText.setText("Inventory");
                inventoryText.setBackgroundColor(Color.parseColor("#f0f0f0"));
            } else {
                inventoryText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                inventoryText.setTextColor(Color.parseColor("#000000"));
                inventoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_small);
                inventoryText.setText(tableData.Inventory);
            }
            inventoryLayout.addView(inventoryText);

            if (i > -1) {
                TextView items = new TextView(this);

                items.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                items.setGravity(Gravity.RIGHT);
                items.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_verysmall);
                items.setPadding(5, 1, 0, 5);
                items.setTextColor(Color.parseColor("#aaaaaa"));
                items.setBackgroundColor(Color.parseColor("#f8f8f8"));
                // When QuantityIn is 0, QuantityOut is shown instead, for example QuantityIn 0 and
                // QuantityOut 4 shows Quantity:4. This writes into the list element itself, so a
                // later redraw of the same list shows the copied value.
                if(tableData.QuantityIn == 0){
                    tableData.QuantityIn = tableData.QuantityOut;
                }
                items.setText("Quantity:" + tableData.QuantityIn + " " + "Price:" + tableData.Price +" "+"Total:" + tableData.Total);
                inventoryLayout.addView(items);
            }

            LinearLayout customer = new LinearLayout(this);
            customer.setOrientation(LinearLayout.VERTICAL);
            customer.setGravity(Gravity.RIGHT);
            customer.setPadding(0,10,0,10);

            customer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

            TextView detailsText = new TextView(this);
            if (i == -1) {
                detailsText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                detailsText.setPadding(5, 5, 1, 5);
                customer.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                detailsText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                detailsText.setPadding(5, 0, 1, 5);
                customer.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            detailsText.setGravity(Gravity.RIGHT);

            if (i == -1) {
                detailsText.setText("Customer");
                detailsText.setBackgroundColor(Color.parseColor("#f7f7f7"));
                detailsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_small);
            } else {
                detailsText.setBackgroundColor(Color.parseColor("#ffffff"));
                detailsText.setTextColor(Color.parseColor("#000000"));
                detailsText.setText(tableData.Customer);
                detailsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_verysmall);
            }
            customer.addView(detailsText);
            if (i > -1) {
                TextView location = new TextView(this);

                location.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                location.setGravity(Gravity.RIGHT);
                location.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size_verysmall);
                location.setPadding(2, 2, 1, 5);
                location.setTextColor(Color.parseColor("#00afff"));
                location.setBackgroundColor(Color.parseColor("#ffffff"));
                location.setText("User:"+ tableData.User + " " +"Location"+ tableData.Location);
                customer.addView(location);
            }


            // Add Date to row
            TableRow rowOne = new TableRow(this);
            // Row ids run from 0 for the header to len for the last sale; divider rows get no id.
            rowOne.setId(i + 1);

            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            rowOne.setPadding(0, 0, 0, 0);
            rowOne.setLayoutParams(params);
            rowOne.addView(dateText);
            rowOne.addView(saleType);
            rowOne.addView(inventoryLayout);
            rowOne.addView(customer);

            if (i > -1) {

                rowOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // The header row gets no divider after it; only data rows are followed by one.
            mTableLayout.addView(rowOne, params);

            if (i > -1) {
                // Add separator row
                final TableRow rowTwo = new TableRow(this);
                params = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                rowTwo.setLayoutParams(params);

                TextView divWidgets = new TextView(this);
                TableRow.LayoutParams divparams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                divparams.span = 4; // 4 columns
                divWidgets.setLayoutParams(divparams);
                divWidgets.setBackgroundColor(Color.parseColor("#d9d9d9"));
                divWidgets.setHeight(1);

                rowTwo.addView(divWidgets);
                mTableLayout.addView(rowTwo, params);


            }


        }
                 // With an empty list only the header row is drawn and every figure prints as
                 // 0.00; the average is guarded by len > 0 so no division by zero occurs.
                 totalText.setText("Total:" + decimalFormat.format(total));
                 highestText.setText("Highest:" + decimalFormat.format(highest));
                 lowestText.setText("Lowest:" + decimalFormat.format(lowest));
                 averageText.setText("Average:" + decimalFormat.format(len > 0 ? total/len : 0));
    }


    /**
     * Called from GetSummary after the list field has been replaced. Each call shows the dialog
     * and starts a new task, so quick successive filter changes each queue their own redraw.
     */
    public void startLoadData(){
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Records..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        final LoadDataTask loadDataTask = new LoadDataTask();
        loadDataTask.execute(0);
    }

    /**
     * Holds no data of its own: it waits in the background and then hands control back to the UI
     * thread, where the table is drawn from the outer list field.
     */
    class LoadDataTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute (){

        }
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // The background step only pauses for two seconds; the report data is already in
                // the list field before the task starts.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {

            mProgressBar.dismiss();
            loadData(list);

        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    
    /**
     * Fetches the account JSON for one account type, waiting on get for the reply. A reply
     * containing "ApiException:" is shown in an alert and null is returned. Any exception from the
     * request is printed and whatever result was set so far is returned.
     */
    public String retrieveAccountsFromMainActivity(String accountType) {
        String result=null;

        try {
            apiRequest = new ApiRequest(null,"Bearer " + settings.getString("token", null));
            result = apiRequest.execute("https://portal.company.example/App/StockOperation/GetAccounts?accountTypeName="+accountType).get();
            if (result != null) {
                if (result.contains("ApiException:")) {
                    alertDialog = new AlertDialogGeneral("Error", result, this);
                    alertDialog.DisplayOkAlert();
                    return null;
                }
            }

            if (result=="")
            {
                sendUserToLoginActivity();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;

    }
    /**
     * Overwrites every cached list with an empty string, which retrieveAccounts treats as not
     * cached, so the next fetch goes back to the server. It then opens LoginActivity and finishes
     * this activity so Back does not return to the report.
     */
    public void sendUserToLoginActivity() {
        settings.edit().putString("users", "").commit();
        settings.edit().putString("accountsOperations", "").commit();
        settings.edit().putString("accountsCows", "").commit();
        settings.edit().putString("inventory", "").commit();
        settings.edit().putString("inventoryFeeds", "").commit();
        settings.edit().putString("inventoryMilk", "").commit();
        settings.edit().putString("accountsFloat", "").commit();

        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }
    /**
     * Reads the account list for Cow, Operations or Float from its own preferences key, fetching
     * and storing it only when the key is missing or empty. It then fills the spinner with a
     * "Select Account" placeholder followed by each account name. The method returns null on every
     * path, and callers use it only for the spinner it fills.
     */
    public String retrieveAccounts(String accountType) {
        String jsonResult=null;

        if (accountType.equals("Cow")) {
            if (settings.getString("accountsCows", "").equals(""))
            {
                // When the fetch returns null, putString with null removes the key, so the next
                // call tries the server again, and jsonResult below ends up null.
                settings.edit().putString("accountsCows", retrieveAccountsFromMainActivity("Cow")).commit();
            }
            jsonResult = settings.getString("accountsCows", null);
        }
        else
        if (accountType.equals("Operations")) {
            if (settings.getString("accountsOperations", "").equals(""))
            {
                settings.edit().putString("accountsOperations", retrieveAccountsFromMainActivity("Operations")).commit();
            }
            jsonResult = settings.getString("accountsOperations", null);
        }
        else
            if (accountType.equals("Float")) {
                if (settings.getString("accountsFloat", "").equals(""))
                {
                    settings.edit().putString("accountsFloat", retrieveAccountsFromMainActivity("Float")).commit();
                }
                jsonResult = settings.getString("accountsFloat", null);
            }
        try {
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing cache, or a type not matched
            // above, throws on the IsOkay check. The catch then prints it and leaves the spinner
            // as it was.
            AccountExecutionResult accountObjects = gson.fromJson(jsonResult, AccountExecutionResult.class);
            if (!accountObjects.IsOkay) {
                Toast.makeText(this, accountObjects.Message, Toast.LENGTH_SHORT).show();
                return null;
            }

            ArrayList<String> spinnerArray = new ArrayList<String>();
            // The placeholder keeps position 0, so account names start at position 1.
            spinnerArray.add("Select Account");
            for (Account a : accountObjects.Result) {
                spinnerArray.add(a.AccountName);
            }

            arrAdapterAccount = new ArrayAdapter<String>(this, com.hbb20.R.layout.support_simple_spinner_dropdown_item, spinnerArray);
            selectAccount.setAdapter(arrAdapterAccount);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the From and To text, the spinner's selected label and the fixed Water category
     * into a form map. It posts these with the bearer token and, when the server accepts, stores
     * the parsed sales list and starts the timed redraw.
     */
    private void GetSummary() {
        try {


            Map<String, String> map = new HashMap<String, String>();
            map.put("FromDate", fromEditText.getText().toString());
            map.put("ToDate", toEditText.getText().toString());
            // The value sent is the account name shown in the spinner, or the placeholder text.
            // Before the spinner has items, getSelectedItem returns null, the toString call throws
            // into the outer catch, and no request is sent.
            map.put("AccountNumber", selectAccount.getSelectedItem().toString());
            map.put("Category", "Water");


            String result = null;
            try {
                apiRequest = new ApiRequest(map,"Bearer " + settings.getString("token", null));
                // The call to get waits for the reply before parsing goes on; an exception here is
                // printed and leaves result null.
                result = apiRequest.execute("https://portal.company.example/App/StockOperation/RetrieveSalesReport").get();
                if (result != null) {
                    if (result.contains("ApiException:")) {
                        alertDialog = new AlertDialogGeneral("Error", result, this);
                        alertDialog.DisplayOkAlert();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();
            // Gson returns null for a null result, so the IsOkay check below throws, the outer
            // catch swallows it, and the table keeps its previous rows.
            SalesExecutionResult salesExecutionResult = gson.fromJson(result, SalesExecutionResult.class);
            // A refused report shows its message and leaves the table as it is.
            if (!salesExecutionResult.IsOkay) {
                Toast.makeText(this, salesExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return;
            }
            Type type = new TypeToken<ArrayList<SalesData>>() {
            }.getType();
            // Serializing Result back to JSON and reading it with the ArrayList<SalesData> type
            // token gives typed SalesData items, whatever form Gson first gave the Result field.
            list = gson.fromJson(gson.toJson(salesExecutionResult.Result), type);
            startLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The picker opens on today's date rather than the date already in the field. The chosen date
     * is written back into the same field, which fires its TextWatcher and so a new report
     * request.
     */
    private void DisplayPicker(EditText editText){
        final Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);
        // date picker dialog
        picker = new DatePickerDialog(NotificationActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence the +1. monthOfYear 2 and
                        // dayOfMonth 5 become "03" and "05", so the text keeps two-digit month and
                        // day fields.
                        String mm = String.valueOf(monthOfYear + 1);
                        String dd = String.valueOf(dayOfMonth);

                        if((monthOfYear + 1)<10){
                            mm = "0" + String.valueOf(monthOfYear + 1);
                        }
                        if(dayOfMonth<10){
                            dd = "0" + String.valueOf(dayOfMonth);
                        }
                        // This produces the same "yyyy-MM-dd HH:mm" shape as the defaults, with
                        // the time fixed at the start of a From day and the end of a To day.
                        editText.setText(year + "-" + mm + "-" + dd + " " + (editText == toEditText ? "23:59" : "00:00"));
                    }
                }, year, month, day);
        // Showing the dialog returns at once; the field changes only when the user confirms a date
        // and onDateSet runs.
        picker.show();
    }
}
