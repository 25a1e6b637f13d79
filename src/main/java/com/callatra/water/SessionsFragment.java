/*
 * Shows a water stock report for the chosen spinner entry and date range, as one list of stock
 * movements and one list of net stock levels. On start, inventory names come from a
 * shared-preferences cache, which is filled through MainActivity on first use, and go into the
 * spinner. Changing the spinner selection or either date field clears the header text and both
 * lists. GetSummary then waits for MainActivity to return the report string, parses it with Gson
 * and appends rows to the two adapter-backed lists. Parse failures are printed, not shown to the
 * user.
 */
package com.callatra.water;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import com.callatra.water.model.callatra.ReportExecutionResult;
import com.callatra.water.model.callatra.StockMovement;
import com.callatra.water.model.callatra.StockNetQuantity;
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

public class SessionsFragment extends Fragment {
    private RecyclerView recyclerViewTransactions;
    private RecyclerView recyclerViewLevels;
    /**
     * Backing lists shared with the two StockAdapters. They are cleared and refilled in place, so
     * each change must be followed by a notify call on the matching adapter rather than by handing
     * the adapter a new list.
     */
    private List<StockModel> transactionsList;
    private List<StockModel> levelsList;
    private StockAdapter adapter;
    private StockAdapter adapter2;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager layoutManager2;

    private ProgressDialog LoadingBar;

    private Float amount;
    private TextView withdrawButton;
    private TextView loadCashButton;
    private TextView transferCashButton;
    private RelativeLayout withdrawLayout;
    private RelativeLayout transferLayout;

    private TextView balanceAmount;
    private ArrayAdapter<String> arrAdapterAccount;
    private Spinner selectAccount;
    private EditText toEditText;
    private EditText fromEditText;
    /**
     * Holds the most recently opened date dialog; each DisplayPicker call replaces it.
     */
    DatePickerDialog picker;

    private String currentUserID;
    private String AccountNumber;
    private FirebaseAuth mAuth;
    private DatabaseReference instructorsRef;
    private DatabaseReference carsRef;
    private DatabaseReference usersRef;
    private DatabaseReference learnersRef;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private DateGeneral dateGeneral;
    /**
     * Computed once in onCreateView to seed the date fields; later report requests read the
     * fields, not these.
     */
    private String startDate;
    private String endDate;
    private AlertDialogGeneral alertDialog;
    private ApiRequest apiRequest;
    private ApiRequestArray apiRequestArray;
    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_sessions, container, false);
        // Same preferences file that SettingsFragment reads; here it caches inventory JSON under
        // per-type keys across launches.
        settings = getActivity().getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);




        balanceAmount=root.findViewById(R.id.balance_amount);
        selectAccount=root.findViewById(R.id.account_selection_spinner);
        toEditText=root.findViewById(R.id.editToDate);
        fromEditText=root.findViewById(R.id.editFromDate);

        recyclerViewTransactions = root.findViewById(R.id.transactions_list);
        recyclerViewLevels = root.findViewById(R.id.balances_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewTransactions.setLayoutManager(layoutManager);

        layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewLevels.setLayoutManager(layoutManager2);

        transactionsList = new ArrayList<>();
        levelsList = new ArrayList<>();
        // Each adapter wraps its own list: adapter shows movements and adapter2 shows net levels.
        adapter = new StockAdapter(transactionsList);
        adapter2 = new StockAdapter(levelsList);
        recyclerViewTransactions.setAdapter(adapter);
        recyclerViewLevels.setAdapter(adapter2);

        LoadingBar=new ProgressDialog(getContext());
        // Both use the same pattern, so the generated current time can be parsed back into a Date
        // for the arithmetic below.
        dateGeneral=new DateGeneral("yyyy-MM-dd HH:mm");
        dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Date date = null;
        try {
            date = dateFormat.parse(dateGeneral.generateDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Example: a generated time ending 14:30 gives a start seven calendar days earlier, also
        // at 14:30. The end is the generated time itself, not the end of that day.
        calendar.add(Calendar.DAY_OF_MONTH, -7);

        startDate=dateFormat.format(calendar.getTime());
        endDate=dateGeneral.generateDate();
        // Filled before the text watchers below are attached, so setting these defaults does not
        // start a report request.
        toEditText.setText(endDate);
        fromEditText.setText(startDate);

        // Android also reports the spinner's initial selection after an adapter is set, which
        // requests a report for the entry at position 0.
        selectAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClearText();
                GetSummary();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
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

        // Runs on every text change, including the one DisplayPicker makes, so picking a date
        // reloads the report at once. Clearing first keeps rows from the previous range from
        // piling up in the lists.
        fromEditText.addTextChangedListener(new TextWatcher() {
            public void  afterTextChanged(Editable s) {
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ClearText();
                GetSummary();
            }
        });
        toEditText.addTextChangedListener(new TextWatcher() {
            public void  afterTextChanged(Editable s) {
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ClearText();
                GetSummary();
            }
        });

        return root;

    }

    /**
     * Resets the header text and empties both lists in place, notifying each adapter so the screen
     * is empty before the next GetSummary fills it.
     */
    private void ClearText(){
        balanceAmount.setText("");
        levelsList.clear();
        adapter2.notifyDataSetChanged();

        transactionsList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog always opens on today's date, not on the field's current value. The text it
     * writes matches the "yyyy-MM-dd HH:mm" filter format, at the start of a From day and the end
     * of a To day.
     */
    private void DisplayPicker(final EditText editText){
        final Calendar calendar = Calendar.getInstance();
        int cday = calendar.get(Calendar.DAY_OF_MONTH);
        int cMonth = calendar.get(Calendar.MONTH);
        int cYear = calendar.get(Calendar.YEAR);

        picker = new DatePickerDialog(getContext(),new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The dialog gives a zero-based month, so it is shifted by one and both parts are
                // zero-padded: month index 2 and day 5 become "03" and "05".
                int newMonth=monthOfYear + 1;
                String realDay = String.valueOf(dayOfMonth);
                String realMonth = String.valueOf(newMonth);

                if(newMonth < 10){
                    realMonth="0"+String.valueOf(newMonth);
                }

                if(dayOfMonth <10){
                    realDay="0"+String.valueOf(dayOfMonth);
                }
                // editText is compared by identity with toEditText to pick the time suffix.
                // Setting the text fires that field's watcher, which reloads the report.
                String dateString=year+"-"+realMonth+"-"+realDay+(editText == toEditText ? " 23:59" : " 00:00");
                editText.setText(dateString);
            }
        },cYear,cMonth,cday);

        picker.show();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads the spinner each time the fragment starts, which replaces its adapter and resets
        // its selection.
        retrieveInventory("Water");
    }



    /**
     * Fills the spinner with "Select Account" followed by each account number. It reads the same
     * "inventory" key as the Water branch of retrieveInventory but parses it as an
     * AccountExecutionResult. An empty cache is first filled from MainActivity and committed
     * synchronously. A not-okay result shows its message in a toast and leaves the spinner as it
     * was.
     */
    public void retrieveAccounts(){


        if(settings.getString("inventory","").equals("")){
            String result = ((MainActivity)getActivity()).retrieveInventory("Water");
            settings.edit().putString("inventory",result).commit();
        }
        AccountExecutionResult executionResult;
        try{
            executionResult = (new Gson()).fromJson(settings.getString("inventory",null), AccountExecutionResult.class);

            if(!executionResult.IsOkay){
                Toast.makeText(getContext(), executionResult.Message, Toast.LENGTH_SHORT).show();
                return;
            }
            List<String> list = new ArrayList<String>();
            list.add("Select Account");
            for (Account account : executionResult.Result) {
               list.add(account.AccountNumber);
            }
            arrAdapterAccount = new ArrayAdapter<String>(getContext(), com.hbb20.R.layout.support_simple_spinner_dropdown_item, list);
            selectAccount.setAdapter(arrAdapterAccount);



        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Loads the inventory list for "Feeds" or "Water" into the spinner: "Select Inventory" at
     * position 0, then each entry's inventory name in order. Each type has its own preferences
     * key. An empty or absent value is fetched once through MainActivity and committed, so later
     * calls reuse the cached JSON. Every path returns null, so the outcome is seen only in the
     * spinner.
     */
    public String retrieveInventory(String inventoryType){

        String result = null;
        List<String> list = new ArrayList<String>();

        if(inventoryType.equals("Feeds")) {
            if(settings.getString("inventoryFeeds","").equals("")){
                result = ((MainActivity)getActivity()).retrieveInventory("Feeds");
                settings.edit().putString("inventoryFeeds",result).commit();
            }
            // Reads back from preferences instead of using the fetched value, so both the cached
            // and the freshly fetched case parse the same stored string.
            result = settings.getString("inventoryFeeds",null);

        }
        else if(inventoryType.equals("Water")) {

            if(settings.getString("inventory","").equals("")){
                result = ((MainActivity)getActivity()).retrieveInventory("Water");
                settings.edit().putString("inventory",result).commit();
            }
            result = settings.getString("inventory",null);
        }
        // Any other type leaves result null; Gson returns null for it, and the IsOkay access
        // throws into the catch, leaving the spinner unchanged.
        InventoryExecutionResult executionResult;
        try{
            executionResult = (new Gson()).fromJson(result, InventoryExecutionResult.class);

            // A not-okay response shows the server message and keeps the previous spinner adapter.
            if(!executionResult.IsOkay){
                Toast.makeText(getContext(), executionResult.Message, Toast.LENGTH_SHORT).show();
                return null;
            }
            list.add("Select Inventory");
            for (int a = 0; a < executionResult.Result.size(); a++) {
                list.add(executionResult.Result.get(a).InvInventory.InventoryName);
            }
            arrAdapterAccount = new ArrayAdapter<String>(getContext(), com.hbb20.R.layout.support_simple_spinner_dropdown_item, list);
            selectAccount.setAdapter(arrAdapterAccount);


        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Opens the login screen on top of the current activity without finishing it.
     */
    public void sendUserToLoginActivity(){
        Intent loginIntent=new Intent(getContext(), LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * Builds the request from the two date fields, the spinner's selected text and the fixed
     * "Water" category, then waits for MainActivity to return the report JSON. The header gets the
     * report's account name. Movements and net levels are then appended to their lists. The lists
     * are expected to be empty on entry, which is why ClearText runs before every call.
     */
    private void GetSummary() {

        try{
            HashMap<String,Object> model = new HashMap<String, Object>();
            model.put("FromDate",fromEditText.getText().toString());
            model.put("ToDate",toEditText.getText().toString());
            // The selected text is sent as-is, including the entry at position 0. A spinner
            // without an adapter has no selected item, so toString throws into the catch.
            model.put("AccountNumber",selectAccount.getSelectedItem().toString());
            model.put("Category","Water");

            String result = ((MainActivity)getActivity()).RetrieveReportSummary(model);

            // When this matches, the user is sent to login and parsing is skipped, leaving the
            // cleared lists empty.
            if(result==""){
                ((MainActivity)getActivity()).sendUserToLoginActivity();
                return;
            }

            Gson gson = new Gson();
            ReportExecutionResult executionResult = gson.fromJson(result, ReportExecutionResult.class);

            balanceAmount.setText(executionResult.Result.AccountName);
            // process transactions
            String inventoryMovementString = gson.toJson(executionResult.Result.InventoryMovement);
            // The movement field is serialised back to JSON and parsed with a type token, so each
            // element becomes a StockMovement.
            Type listType = new TypeToken<ArrayList<StockMovement>>(){}.getType();
            List<StockMovement> inventoryMovement = gson.fromJson(inventoryMovementString, listType);

            for(StockMovement movement : inventoryMovement){
                String quantity;
                // A row with no incoming quantity is shown as outgoing: "-" then QuantityOut, so
                // in 0 and out 5 reads as minus 5. Any other row shows "+" then QuantityIn and
                // ignores QuantityOut.
                if(movement.QuantityIn==0.0){
                    quantity = "-"+movement.QuantityOut;
                }
                else{
                    quantity = "+"+movement.QuantityIn;
                }

                // TransactionDate is parsed with a pattern that has a literal T, unlike the filter
                // format. The last column joins narration, username, address and coordinates into
                // one string.
                StockModel stockModel = new StockModel(
                        String.valueOf(movement.Price),
                        String.valueOf(movement.Total),
                        quantity,
                        new DateGeneral("yyyy-MM-dd'T'HH:mm:ss").parseDate(movement.TransactionDate),
                        movement.OtherAccount,
                        movement.PhoneNumber,
                        movement.InventoryName,
                        movement.TransactionNarration + "("+movement.Username+")"+" Location:"+movement.LocationAddress+ "("+movement.Latitude+","+movement.Longitude+")"
                );
                transactionsList.add(stockModel);
                // Notified once per row, so an exception partway through leaves the rows added so
                // far on screen.
                adapter.notifyDataSetChanged();

            }

            // process levels
            String inventoryNetQuantities = gson.toJson(executionResult.Result.InventoryNetQuantities);
            // Same JSON round trip for the net quantities.
            Type listTypeLevels = new TypeToken<ArrayList<StockNetQuantity>>(){}.getType();
            List<StockNetQuantity> inventoryLevels = gson.fromJson(inventoryNetQuantities, listTypeLevels);

            for(StockNetQuantity level : inventoryLevels){

                // Level rows carry only the net quantity and the stock name; the other columns are
                // null.
                StockModel stockModel = new StockModel(
                        null,
                        null,
                        String.valueOf(level.NetQuantity),
                        null,
                        null,
                        null,
                        level.StockName,
                        null
                );
                levelsList.add(stockModel);
                adapter2.notifyDataSetChanged();

            }




        }catch (Exception ex){
            // Any failure is only printed, and the header and lists stay in whatever state they
            // had reached.
            ex.printStackTrace();
        }



    }


}
