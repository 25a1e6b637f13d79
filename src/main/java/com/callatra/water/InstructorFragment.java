/*
 * Records stock operations (adding stock, sales, credit deliveries, transfers, packaging, cow
 * feeding and milk collection) on one form. The action string read from the hosting MainActivity
 * decides which fields show and which endpoint is used. onStart fills the account, stock and
 * recipient spinners from lists cached in shared preferences, and asks MainActivity for a list
 * only when its cache entry is empty. In the sale modes, text watchers and the stock spinner keep
 * the price, line total and overall total fields in step. The add and submit buttons both go
 * through prepareDataForSending, which appends a line to stockArray and rebuilds finalBody; submit
 * then asks for confirmation, and sendRequest posts finalBody and clears the lines once the server
 * reports success. Inventory must be loaded before any add or submit, because each line looks up
 * the catalogue entry for the selected stock name.
 */
package com.callatra.water;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.callatra.water.adapter.StockAdapter;
import com.callatra.water.interfaces.HttpResponse;
import com.callatra.water.model.StockModel;
import com.callatra.water.model.callatra.Account;
import com.callatra.water.model.callatra.AccountExecutionResult;
import com.callatra.water.model.callatra.GeneralResult;
import com.callatra.water.model.callatra.InventoryExecutionResult;
import com.callatra.water.model.callatra.InventoryPricing;
import com.callatra.water.model.callatra.User;
import com.callatra.water.model.callatra.UserExecutionResult;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.ApiRequest;
import com.callatra.water.util.InputDialog;
import com.callatra.water.util.NetworkUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructorFragment extends Fragment {

    private CircleImageView profileImage;
    private ImageButton addBtn;
    private  Float rating;
    private Double lat;
    private Double lng;
    private String locationAddress;
    private TextView overallLabel;
    private TextView totalLabel;
    private TextView selectAccountLabel;
    private TextView backButton;
    private TextView textViewTop;
    private TextView priceLabel;
    private String from;
    private String otherUserID, otherUser;
    private DatabaseReference  RatingsRef, UsersRef, SessionRef, drivingLevelsReference;
    private String currentUserType, otherUserType, userType;
    private String ratingsKey, ratingKey, sessionID, parentID;
    private RatingBar ratingBar;

    /**
     * Rows shown in the recycler view, one per line accepted by the add button. It is cleared
     * together with stockArray after a successful send.
     */
    private List<StockModel> inventoryList;
    private Button submit;
    /**
     * Running sum of the line totals added in the sale modes while price, total and quantity are
     * filled. It is reset to 0 after a successful send.
     */
    private Double cumulativeTotal = 0.0;
    private NetworkUtil networkUtil;
    private LinearLayoutManager layoutManager;
    private String userID;
    private RecyclerView recyclerView;

    private StockAdapter adapter;
    private Spinner accountsSpinner, stockSpinner,morningSpinner, recipientSpinner;
    private EditText quantity, accountName, accountPhone, price, total;
    private RelativeLayout carLayout, recipientlayout;
    private Toolbar mToolBar;
    private TextView overallTotal;
    SharedPreferences settings ;

    private ArrayAdapter<String> arrAdapterAccount;
    private ArrayAdapter<String> arrAdapterMorning;
    private ArrayAdapter<String> arrAdapterRecipient;
    private RecyclerView stockList;
    /**
     * Catalogue entries from the last inventory load, replaced as a whole in retrieveInventory.
     * inventoryIndex maps each InventoryName to its position in this list.
     */
    ArrayList<InventoryPricing> inventories ;
    HashMap<String, Integer> inventoryIndex;
    /**
     * Request body built by prepareDataForSending under the keys Stock, Account, Location,
     * TimeOfTheDay and Narration. Submit builds it only when it is empty, so lines already added
     * are sent as they stand.
     */
    HashMap<String, Object> finalBody;
    private  double amount = 1;
    /**
     * controller is the last path segment of the request URL and is set per mode in onCreateView.
     * action is the mode name, and it is also sent as Narration.
     */
    private String controller, action;
    /**
     * accountType picks which cached account list onStart loads. Modes that do not set it leave it
     * null and load no accounts. accountNumber keeps the last selected account for the
     * confirmation text.
     */
    private String accountNumber, accountType;
    /**
     * Catalogue category that onStart loads. It is Water unless the mode sets Feeds or Milk.
     */
    private String inventoryCategory;
    private String itemAccountName;
    private String itemAccountPhone;

    /**
     * Lines collected for the Stock key of finalBody. It keeps growing across adds until
     * sendRequest replaces it after a success.
     */
    private JSONArray stockArray;
    public InstructorFragment() {
        // Required empty public constructor
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_instructor, container, false);
        // The fragment must be hosted by MainActivity. action must be non-null there, since each
        // mode check below calls equals on it.
        action =((MainActivity)getActivity()).action ;
        stockArray = new JSONArray();
        // This preferences file holds the cached account, user and inventory lists, the bearer
        // token and the last location, all of which the methods below read.
        settings = getActivity().getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
        inventories = new ArrayList<>();
        inventoryIndex = new HashMap();

        finalBody = new HashMap();
        overallLabel= view.findViewById(R.id.overall_label);
        priceLabel= view.findViewById(R.id.price_label);
        totalLabel= view.findViewById(R.id.total_label);
        recipientlayout= view.findViewById(R.id.details_layout);
        accountsSpinner= view.findViewById(R.id.accounts_spinner);
        stockSpinner= view.findViewById(R.id.stock_spinner);
        morningSpinner= view.findViewById(R.id.morning_spinner);
        recipientSpinner= view.findViewById(R.id.recipient_spinner);
        accountName    = view.findViewById(R.id.account_name_text);
        accountPhone   = view.findViewById(R.id.account_phone_text);
        price          = view.findViewById(R.id.price_text);
        quantity       = view.findViewById(R.id.quantity_editText);
        overallTotal   = view.findViewById(R.id.overall_price_text_view);
        total          = view.findViewById(R.id.total_text);
        addBtn         = view.findViewById(R.id.add_text);
        stockList      = view.findViewById(R.id.rv_stock_list);
        submit         = view.findViewById(R.id.submit_Button);
        selectAccountLabel= view.findViewById(R.id.account_label);
        backButton =   view.findViewById(R.id.back_button);
        textViewTop =   view.findViewById(R.id.textviewTop);
        // Both fields start at "0" so the sale-mode handlers, which need price, total and quantity
        // all non-empty, recompute as soon as a quantity is typed.
        price.setText("0");
        total.setText("0");
        recyclerView = view.findViewById(R.id.rv_stock_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        inventoryList = new ArrayList<>();
        networkUtil = new NetworkUtil(getContext());

        adapter = new StockAdapter(inventoryList);
        recyclerView.setAdapter(adapter);
        // Default category. The Feed Cows and Collect Milk branches override it before onStart
        // loads inventory.
        inventoryCategory ="Water";
        // Each branch hides the fields its mode does not use and sets the endpoint.
        // prepareDataForSending checks a field only when it is visible, so what is hidden here
        // also decides what is required. An action that matches no branch leaves every field
        // visible and controller null.
        if(action.equals("Add Stock")){
            textViewTop.setText("Add Stock to Store");
            price.setVisibility(View.GONE);
            overallTotal.setVisibility(View.GONE);
            accountsSpinner.setVisibility(View.GONE);
            selectAccountLabel.setVisibility(View.GONE);
            accountName.setVisibility(View.GONE);
            accountPhone.setVisibility(View.GONE);
            controller ="Add";
            total.setVisibility(View.GONE);
            recipientlayout.setVisibility(View.GONE);
            morningSpinner.setVisibility(View.GONE);

        }else if(action.equals("Make Sale")){
            textViewTop.setText("Sales Portal");
            accountsSpinner.setVisibility(View.GONE);
            selectAccountLabel.setVisibility(View.GONE);
            controller ="MakeSale";
            priceLabel.setVisibility(View.VISIBLE);
            totalLabel.setVisibility(View.VISIBLE);
            overallLabel.setVisibility(View.VISIBLE);
            recipientlayout.setVisibility(View.GONE);
            morningSpinner.setVisibility(View.GONE);

        }else   if(action.equals("Transfer Stock")){
            textViewTop.setText("Transfer Stock Record");
            price.setVisibility(View.GONE);
            overallTotal.setVisibility(View.GONE);
            accountName.setVisibility(View.GONE);
            accountPhone.setVisibility(View.GONE);
            // Only this mode and Collect Milk set accountType, so only these two get an account
            // list in onStart.
            accountType="Float";
            controller ="TransferStock";
            total.setVisibility(View.GONE);
            morningSpinner.setVisibility(View.GONE);

        }else if(action.equals("Package Stock")){
            textViewTop.setText("Items Packaging Record");
            price.setVisibility(View.GONE);
            overallTotal.setVisibility(View.GONE);
            accountName.setVisibility(View.GONE);
            accountPhone.setVisibility(View.GONE);
            accountsSpinner.setVisibility(View.GONE);
            selectAccountLabel.setVisibility(View.GONE);
            controller ="PackageStock";
            total.setVisibility(View.GONE);
            recipientlayout.setVisibility(View.GONE);
            morningSpinner.setVisibility(View.GONE);

        }
        else if(action.equals("Credit Delivery")){
            textViewTop.setText("Deliver Items on Credit");
            accountsSpinner.setVisibility(View.GONE);
            selectAccountLabel.setVisibility(View.GONE);
            // Credit deliveries post to the same endpoint as sales. The Narration field, which is
            // set to action, is what tells them apart in the body.
            controller ="MakeSale";
            priceLabel.setVisibility(View.VISIBLE);
            totalLabel.setVisibility(View.VISIBLE);
            recipientlayout.setVisibility(View.GONE);
            morningSpinner.setVisibility(View.GONE);
            overallLabel.setVisibility(View.VISIBLE);

        }else if(action.equals("Feed Cows")){
            textViewTop.setText("Cows Feeding Record");
            price.setVisibility(View.GONE);
            overallTotal.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
            accountsSpinner.setVisibility(View.GONE);
            selectAccountLabel.setVisibility(View.GONE);
            accountName.setVisibility(View.GONE);
            accountPhone.setVisibility(View.GONE);
            // Feed Cows keeps the time spinner visible, so a time must be chosen before a line is
            // accepted.
            controller = "FeedCows";
            inventoryCategory ="Feeds";
            total.setVisibility(View.GONE);
            recipientlayout.setVisibility(View.GONE);

        }else if(action.equals("Collect Milk")){
            price.setVisibility(View.GONE);
            overallTotal.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
            textViewTop.setText("Milk Collection Record");
            accountName.setVisibility(View.GONE);
            accountPhone.setVisibility(View.GONE);
            // This mode loads Cow accounts and the Milk catalogue. The time spinner stays visible
            // here as well.
            accountType="Cow";
            inventoryCategory="Milk";
            controller ="ReceiveMilkFromCows";
            total.setVisibility(View.GONE);
            recipientlayout.setVisibility(View.GONE);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the add button has already built finalBody, the current field values are
                // not added again and only the listed lines are sent. Otherwise the form's current
                // entry becomes the only line.
                if(finalBody.isEmpty()){
                    boolean stockArrayCreated = prepareDataForSending();
                    if(!stockArrayCreated)
                        return;
                }
                // accountNumber, itemAccountName and itemAccountPhone come from the last
                // successful prepareDataForSending call. When several lines were added, they
                // describe the last one.
                AlertDialogGeneral  alert = new AlertDialogGeneral("Confirmation", "Do you want to send items for account number:"+accountNumber+" name:"+itemAccountName+" phone:"+itemAccountPhone+"?",getContext());

                alert.displayChoiceDialog(new InputDialog() {
                    @Override
                    public void displayInput(String message) {
                        // sendRequest runs only when the dialog hands back a non-null message.
                        // Otherwise finalBody and the listed lines are kept for a later submit.
                        if(message != null){
                            sendRequest();
                        }
                    }
                });

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getContext(), MainActivity.class);
                // These flags start MainActivity in a new task and clear the existing back stack,
                // so going back does not return to this form.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        });
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(quantity.getText().toString()) &&!TextUtils.isEmpty(price.getText().toString())){
                    // total = price × quantity, shown with at most two decimals and a point in any
                    // locale, as it is parsed back. For example, 12.5 × 3 gives 37.5. Setting total
                    // fires its own watcher, which then refreshes overallTotal. A partly typed
                    // number such as "." leaves total as it is.
                    try {
                        total.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(price.getText().toString())*Double.parseDouble(quantity.getText().toString())));
                    } catch (NumberFormatException e) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Keeps overallTotal in step with the line total whenever total changes, whether the user
        // types it or the price, quantity and spinner handlers set it.
        total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(quantity.getText().toString()) && !TextUtils.isEmpty(total.getText().toString())&&
                        !TextUtils.isEmpty(price.getText().toString())){
                    // Parses total as written with a point and shows it with grouping in the
                    // default locale. For example, 1234.5 becomes "1,234.5" in an English locale.
                    overallTotal.setText(new DecimalFormat("#,###.##").format(Double.parseDouble(total.getText().toString() )));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Only the sale modes react to a stock choice. Other modes read the selection only when a
        // line is prepared.
        stockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(action.equals("Make Sale") || action.equals("Credit Delivery")){
                    // Price comes from the catalogue entry whose InventoryName matches the
                    // spinner text, also for the item selected when the list loads, before any
                    // quantity is typed. inventoryIndex maps name to list position, so duplicate
                    // names resolve to the last one loaded.
                    double  invPrice = inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).SellingPrice;
                    price.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(invPrice));
                    // Totals wait until a quantity has been entered.
                    if(!TextUtils.isEmpty(quantity.getText().toString()) && !TextUtils.isEmpty(total.getText().toString())&&
                            !TextUtils.isEmpty(price.getText().toString())){
                        try {
                            // Price × quantity, for example 25 × 4 gives "100". overallTotal then
                            // shows this single line's total, not cumulativeTotal, until the next
                            // add shows the running sum.
                            total.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(price.getText().toString())*Double.parseDouble(quantity.getText().toString())));
                            overallTotal.setText(new DecimalFormat("#,###.##").format(Double.parseDouble(total.getText().toString() )));
                        } catch (NumberFormatException e) {
                        }
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Outside the sale modes, quantity is read only when a line is prepared.
                if(action.equals("Make Sale") || action.equals("Credit Delivery")){
                    if(!TextUtils.isEmpty(quantity.getText().toString()) && !TextUtils.isEmpty(total.getText().toString())&&
                            !TextUtils.isEmpty(price.getText().toString())){
                        // A partly typed number such as "." leaves the totals as they are.
                        try {
                            // Price × quantity, written with a point so that total parses back.
                            // For example, 12.5 × 2 gives "25". overallTotal then shows this
                            // line's total until the next add.
                            total.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(price.getText().toString())*Double.parseDouble(quantity.getText().toString())));
                            overallTotal.setText(new DecimalFormat("#,###.##").format(Double.parseDouble(total.getText().toString() )));
                        } catch (NumberFormatException e) {
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In modes without pricing, price and total stay null for the row.
                String itemPrice =null;
                String itemTotal =null;
                // A refused line leaves cumulativeTotal as it is.
                boolean stockArrayCreated = prepareDataForSending();
                if(!stockArrayCreated)
                    return;
              if(action.equals("Make Sale") || action.equals("Credit Delivery")){
                  if(!TextUtils.isEmpty(quantity.getText().toString()) && !TextUtils.isEmpty(total.getText().toString())&&
                          !TextUtils.isEmpty(price.getText().toString())){
                      // The line total is read from the same field that prepareDataForSending just
                      // sent, so the running sum matches the sent totals. For example, adds of 100
                      // and 37.5 show "137.5".
                      cumulativeTotal+=Double.parseDouble(total.getText().toString());
                      overallTotal.setText(new DecimalFormat("#,###.##").format(cumulativeTotal));
                      itemPrice = price.getText().toString();
                      itemTotal = total.getText().toString();
                  }

              }
                String accountNumberSelected;
                if(String.valueOf(accountsSpinner.getSelectedItem()) != "null") {
                    accountNumberSelected = accountsSpinner.getSelectedItem().toString();
                }else{
                    accountNumberSelected =null;
                }
                // The row mirrors the entry just appended to stockArray, so the list shows what
                // submit will send.
                inventoryList.add(new StockModel(itemPrice, itemTotal, quantity.getText().toString(), accountPhone.getText().toString(),accountNumberSelected, accountName.getText().toString(), stockSpinner.getSelectedItem().toString(), null));
                // The row was appended to inventoryList, which the adapter was built with, so a
                // full refresh shows it.
                adapter.notifyDataSetChanged();
            }
        });



        /******************************* Time of day*****************************************************/
        ArrayList<String> mData = new ArrayList<String>();
        // Position 0 is a placeholder. prepareDataForSending refuses it while the spinner is
        // visible, so only the three real times are sent.
        mData.add("Select Time");
        mData.add("Morning");
        mData.add("Daytime");
        mData.add("Evening");
        arrAdapterMorning = new ArrayAdapter<String>(getActivity(), com.hbb20.R.layout.support_simple_spinner_dropdown_item, mData);
        morningSpinner.setAdapter(arrAdapterMorning);


        return  view;
    }

    /**
     * Checks the account fields and the time that are visible in the current mode, and the
     * quantity. It then appends the current entry to stockArray and rebuilds finalBody. It returns
     * false, with an alert, when a visible field is empty or the quantity is no number.
     */
    private  boolean prepareDataForSending() {
        // The checks run in this order and stop at the first failure, so the user sees only one
        // alert at a time.
        if(accountName.getVisibility() ==View.VISIBLE && TextUtils.isEmpty(accountName.getText().toString())){
            AlertDialogGeneral  alert = new AlertDialogGeneral("Note", "You have  not filled the account name", getContext());
            alert.DisplayOkAlert();
            return false;
        }
        if(accountsSpinner.getVisibility() ==View.VISIBLE && String.valueOf(accountsSpinner.getSelectedItem()) == "null"){
             AlertDialogGeneral  alert = new AlertDialogGeneral("Note", "Select Account Number", getContext());
             alert.DisplayOkAlert();
             return false;
         }
        if(accountPhone.getVisibility() ==View.VISIBLE && TextUtils.isEmpty(accountPhone.getText().toString())){
            AlertDialogGeneral  alert = new AlertDialogGeneral("Note", "You have  not filled the account phone", getContext());
            alert.DisplayOkAlert();
            return false;
        }
        // The quantity only has to parse, so zero and negative values pass this check.
        try {
            Double.parseDouble(quantity.getText().toString());
        } catch (NumberFormatException e) {
            AlertDialogGeneral  alert = new AlertDialogGeneral("Note", "You have  not filled the quantity", getContext());
            alert.DisplayOkAlert();
            return false;
        }
        if(morningSpinner.getVisibility() ==View.VISIBLE && morningSpinner.getSelectedItemPosition() == 0){
            AlertDialogGeneral  alert = new AlertDialogGeneral("Note", "Select Time", getContext());
            alert.DisplayOkAlert();
            return false;
        }
        Double lineTotal =0.0;
        Double unitPrice = 0.0;
        // Catalogue entry of the selected stock name, found through inventoryIndex. The stock
        // spinner must therefore hold a loaded name.
        Double  invPrice =inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).SellingPrice;
        // In the sale modes, the typed price and total are sent when price, total and quantity are
        // all filled. Otherwise the catalogue SellingPrice is used; for example, quantity 4 at
        // SellingPrice 25 sends Price 25 and Total 100.
        if(action.equals("Make Sale") || action.equals("Credit Delivery")) {
            if (!TextUtils.isEmpty(quantity.getText().toString()) && !TextUtils.isEmpty(total.getText().toString()) &&
                    !TextUtils.isEmpty(price.getText().toString())) {
                lineTotal = Double.parseDouble(total.getText().toString());
                unitPrice = Double.parseDouble(price.getText().toString());
            } else {
                lineTotal = Double.parseDouble(quantity.getText().toString())*inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).SellingPrice;
                unitPrice = invPrice;

            }

        }else {
            // Non-sale modes also send the catalogue price, with quantity × price as Total, even
            // though no price is shown to the user.
            lineTotal = Double.parseDouble(quantity.getText().toString())*inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).SellingPrice;
            unitPrice = invPrice;

        }
        JSONObject  jsonObject = new JSONObject();
        try {
            // The line identifies the item by its InventoryItemCode, not by the name shown in the
            // spinner.
            jsonObject.put("InventoryCode",inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).InvInventory.InventoryItemCode);
            jsonObject.put("Price",unitPrice);
            jsonObject.put("Quantity",Double.parseDouble(quantity.getText().toString()));
            jsonObject.put("Total",lineTotal);

            // stockArray is never cleared here, so every successful call adds one more line to
            // the same Stock array held in finalBody, until a send is accepted.
            stockArray.put(jsonObject);
        } catch (JSONException e) {
            // put rejects NaN and infinite numbers, which parseDouble accepts from text such as
            // "NaN". Such a value ends here with an unchecked exception.
            throw new RuntimeException(e);
        }

        // The account map is rebuilt on every call, so Account reflects the current fields even
        // though Stock keeps earlier lines.
        HashMap accountObject = new HashMap();

        if(String.valueOf(accountsSpinner.getSelectedItem()) != "null") {
            // The spinner lists account names, so the text sent as AccountNumber is the selected
            // account's name.
            accountObject.put("AccountNumber", accountsSpinner.getSelectedItem().toString());
            accountNumber =accountsSpinner.getSelectedItem().toString();
        }
        // Kept for the confirmation message the submit button shows.
        itemAccountName = accountName.getText().toString();
        itemAccountPhone = accountPhone.getText().toString();
        accountObject.put("AccountName", accountName.getText().toString());
        accountObject.put("AccountPhone", accountPhone.getText().toString());
        HashMap locationObject  = new HashMap();
        // Falls back to 0, 0 and "N/A" when no location has been stored.
        locationObject.put("Lat",settings.getFloat("lat",0));
        locationObject.put("Long",settings.getFloat("long",0));
        locationObject.put("Address",settings.getString("address","N/A"));
        // The same stockArray object is put each time, so finalBody always holds the full set of
        // lines added so far.
        finalBody.put("Stock",stockArray);
        finalBody.put("Account",accountObject);
        finalBody.put("Location",locationObject);
        // Only these two modes show the time spinner, checked above. All others send Daytime.
        if(action.equals("Feed Cows") || action.equals("Collect Milk")){
            finalBody.put("TimeOfTheDay",morningSpinner.getSelectedItem().toString());
        }else{
            finalBody.put("TimeOfTheDay","Daytime");
        }
        finalBody.put("Narration",action);
        return true;
    }

    /**
     * Posts finalBody to the endpoint for the current mode and reports the outcome in an alert.
     * The lines are kept unless the server answers with IsOkay.
     */
    private void sendRequest() {
        try {
            // The Authorization header uses the stored token. With no token stored, the header
            // reads "Bearer null".
            ApiRequest request = new ApiRequest(finalBody, "Bearer "+settings.getString("token",null));
            // The path ends with controller, so the mode chosen in onCreateView selects the
            // endpoint.
            String outputString = request.execute("https://portal.vendor.example/Vendor/StockOperation/"+controller).get();
            // A response containing this marker is shown verbatim as an error, and finalBody is
            // left as it is.
            if(outputString !=null && outputString.contains("ApiException:")){
                AlertDialogGeneral  alert = new AlertDialogGeneral("Error", outputString,getContext() );

                alert.DisplayOkAlert();
            }
            else if(outputString == "" ){
                ((MainActivity)getActivity()).sendUserToLoginActivity();
            }else{
                // Any other text is read as a GeneralResult. IsOkay decides between success and
                // failure, and Message is shown in either case.
                GeneralResult  generalResult =  new Gson().fromJson(outputString, GeneralResult.class);

                if(generalResult.IsOkay){
                    AlertDialogGeneral  alert = new AlertDialogGeneral("Success", generalResult.Message,getContext() );
                    alert.DisplayOkAlert();
                    // The lines sent are recorded, so the next submit starts a new set.
                    stockArray = new JSONArray();
                    finalBody.clear();
                    inventoryList.clear();
                    adapter.notifyDataSetChanged();
                    cumulativeTotal = 0.0;

                }else {
                    // After a refusal the lines stay, so the next submit resends the same body.
                    AlertDialogGeneral  alert = new AlertDialogGeneral("Failed", generalResult.Message,getContext() );
                    alert.DisplayOkAlert();
                }
            }

        } catch (Exception e) {
            // Any exception, including an unparsable response, is only logged. No alert appears
            // and finalBody is kept.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Runs on every start, so the spinners are rebuilt from the caches each time the fragment
        // returns to the foreground.
        super.onStart();

        // Modes that never set accountType skip the account list.
        if(accountType !=null)
        retrieveAccounts(accountType);
        retrieveInventory(inventoryCategory);
        retrieveUsers();

    }
    /**
     * Returns without a request for empty, unparsable, zero or negative quantities. Otherwise it
     * sends a request, and on success sets total and overallTotal to SellingPrice × the quantity
     * field at that moment, for example 25 × 3 gives "75". The server's reply text is not read.
     */
    private  void changeTotals(String quantityValue){
        try {
            double quantityDouble = Double.parseDouble(quantityValue);
            if(quantityDouble<=0){
              return;
            }
        }catch (Exception e){
            return;
        }

        String url ="https://portal.vendor.example/Authentication/ValidateToken?token=";
        url= url+"&domain="+"http://"+"portal.vendor.example";

        NetworkUtil networkUtil  = new NetworkUtil(getContext());
        networkUtil.httpRequest(url,null, new HttpResponse() {
            @Override
            public void httpResponseSuccess(String serverData) {
                total.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).SellingPrice*Double.parseDouble(quantity.getText().toString())));
                overallTotal.setText(new DecimalFormat("#,###.##").format(inventories.get(inventoryIndex.get(stockSpinner.getSelectedItem().toString())).SellingPrice*Double.parseDouble(quantity.getText().toString())));

            }
        });

    }
    /**
     * Loads the Cow, Operations or Float account list from its own cache key, fetching it through
     * MainActivity and storing it when the entry is empty or absent. It then lists the account
     * names in accountsSpinner. Any other type leaves the response null and ends in the catch
     * without touching the spinner. Every path returns null.
     */
    public String retrieveAccounts(String accountType) {
        String accountsResponse =null;
        if(accountType.equals("Cow")){
            if(settings.getString("accountsCows","").equals("")){
                String accountContent = ((MainActivity) getActivity()).retrieveAccounts("Cow");
                // commit writes synchronously, so the read just below sees the stored value.
                settings.edit().putString("accountsCows", accountContent).commit();
            }
            accountsResponse  =  settings.getString("accountsCows",null);
        }else if(accountType.equals("Operations")){
            if(settings.getString("accountsOperations","").equals("")){
                String accountContent = ((MainActivity) getActivity()).retrieveAccounts("Operations");
                settings.edit().putString("accountsOperations", accountContent).commit();
            }
            accountsResponse  =  settings.getString("accountsOperations",null);
        }
        else if(accountType.equals("Float")){
            if(settings.getString("accountsFloat","").equals("")){
                String accountContent = ((MainActivity) getActivity()).retrieveAccounts("Float");
                settings.edit().putString("accountsFloat", accountContent).commit();
            }
            accountsResponse  =  settings.getString("accountsFloat",null);
        }
        try {
            AccountExecutionResult  accountExecutionResult = new Gson().fromJson(
                    accountsResponse, AccountExecutionResult.class);
            // A failed result shows its message and leaves the spinner as it was.
            if(!accountExecutionResult.IsOkay){
                Toast.makeText(getContext(), accountExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return  null ;
            }
            ArrayList<String> mData = new ArrayList<String>();
            for(Account account : accountExecutionResult.Result){
                mData.add(account.AccountName);
            }
            arrAdapterAccount = new ArrayAdapter<String>(getContext(), com.hbb20.R.layout.support_simple_spinner_dropdown_item, mData);
            accountsSpinner.setAdapter(arrAdapterAccount);

        }catch (Exception e){
            e.printStackTrace();
        }

        return  null ;
    }
    /**
     * Uses the same cache-then-fetch steps for the user list under the key users, filling
     * recipientSpinner with usernames. Every path returns null, and a failure shows only a toast
     * or a log entry.
     */
    public String retrieveUsers() {
        String usersResponse =null;
        try {
            if(settings.getString("users","").equals("")){
                String usersContent = ((MainActivity) getActivity()).retrieveUsers();
                settings.edit().putString("users", usersContent).commit();
            }
            usersResponse  =  settings.getString("users",null);
            UserExecutionResult  userExecutionResult = new Gson().fromJson(
                    usersResponse, UserExecutionResult.class);
            // A failed result shows its message and leaves recipientSpinner unchanged.
            if(!userExecutionResult.IsOkay){
                Toast.makeText(getContext(), userExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return  null ;
            }
            ArrayList<String> mData = new ArrayList<String>();
            for(User user : userExecutionResult.Result){
                mData.add(user.Username);
            }
            arrAdapterRecipient = new ArrayAdapter<String>(getContext(), com.hbb20.R.layout.support_simple_spinner_dropdown_item, mData);
            recipientSpinner.setAdapter(arrAdapterRecipient);

        }catch (Exception e){
            e.printStackTrace();
        }

        return  null ;
    }
    /**
     * Feeds, Milk and Water each have a cache entry, and Water uses the key inventory. Any other
     * category leaves the response null, and the resulting exception is caught and logged without
     * setting the stock spinner.
     */
    public String retrieveInventory(String inventoryCategory) {
        String inventoryResponse =null;
        if(inventoryCategory.equals("Feeds")){
            if(settings.getString("inventoryFeeds","").equals("")){
                String inventoryContent = ((MainActivity) getActivity()).retrieveInventory("Feeds");
                settings.edit().putString("inventoryFeeds", inventoryContent).commit();
            }
            inventoryResponse  =  settings.getString("inventoryFeeds",null);
        }
        else if(inventoryCategory.equals("Milk")){
            if(settings.getString("inventoryMilk","").equals("")){
                String inventoryContent = ((MainActivity) getActivity()).retrieveInventory("Milk");
                settings.edit().putString("inventoryMilk", inventoryContent).commit();
            }
            inventoryResponse  =  settings.getString("inventoryMilk",null);
        }
        else if(inventoryCategory.equals("Water")){
            if(settings.getString("inventory","").equals("")){
                String inventoryContent = ((MainActivity) getActivity()).retrieveInventory("Water");
                settings.edit().putString("inventory", inventoryContent).commit();
            }
            inventoryResponse  =  settings.getString("inventory",null);
        }
        try {
            InventoryExecutionResult  inventoryExecutionResult = new Gson().fromJson(
                    inventoryResponse, InventoryExecutionResult.class);
            // A failed result shows its message and keeps the previous catalogue and spinner.
            if(!inventoryExecutionResult.IsOkay){
                Toast.makeText(getContext(), inventoryExecutionResult.Message, Toast.LENGTH_SHORT).show();
                return  null ;
            }

            ArrayList<String> mData = new ArrayList<String>();
            // The whole catalogue is replaced. Positions here match those stored in inventoryIndex
            // and shown in the spinner, because all three come from this one loop.
            inventories = inventoryExecutionResult.Result;
            for(int i=0; i< inventoryExecutionResult.Result.size();i++){
                mData.add(inventoryExecutionResult.Result.get(i).InvInventory.InventoryName);
                inventoryIndex.put(inventoryExecutionResult.Result.get(i).InvInventory.InventoryName,i);
            }
            arrAdapterAccount = new ArrayAdapter<String>(getContext(), com.hbb20.R.layout.support_simple_spinner_dropdown_item, mData);
            stockSpinner.setAdapter(arrAdapterAccount);

        }catch (Exception e){
            e.printStackTrace();
        }

        return  null ;
    }

}
