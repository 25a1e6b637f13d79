/*
 * Registers a new account with a remote accounts API, and the form it shows depends on the
 * "action" intent extra. onCreate relabels the form for that mode, fills the entity-type spinner
 * with numbered labels, and wires the submit button so that a filled form leads to a confirmation
 * dialog and then to createAccount. createAccount builds a nested map and posts it with the bearer
 * token kept in shared preferences. retrieveAccounts can replace the spinner contents with account
 * numbers fetched from the same API. The remaining methods read and write Firebase Realtime
 * Database nodes for sessions, ratings, users and cars, and fill the profile views from what they
 * find.
 */
package com.callatra.water;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.callatra.water.common.Common;
import com.callatra.water.model.callatra.Account;
import com.callatra.water.model.callatra.AccountExecutionResult;
import com.callatra.water.model.callatra.GeneralResult;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.ApiRequest;
import com.callatra.water.util.InputDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CreateAccountActivity extends AppCompatActivity {

    private Spinner accountsSpinner;
    private ArrayAdapter<String> arrAdapterAccount;
    private Toolbar mToolBar;
    private TextView backButton;
    /**
     * The three EditTexts take different roles per mode: in user mode diagnosis holds the user
     * name, comment the phone number, and prescription is hidden; createAccount reads them in
     * these roles.
     */
    private EditText comment, prescription, diagnosis;
    private Button submit;
    private DatabaseReference SessionRef, RatingsRef, UsersRef, drivingLevelsReference;

    /**
     * Session and rating state for the Firebase methods; currentUserType and otherUser are used as
     * child keys of a session snapshot, and parentID, once set from a user record, replaces
     * otherUserID when a car is looked up.
     */
    private String sessionID, action, otherUserID, otherUserType, userID, userType, ratingsKey, ratingKey, currentUserType, otherUser, parentID, from;
    private TextView textViewTop, car, name, hours, userno, carHeader;
    private RelativeLayout relativeLayout, carLayout;
    private CircleImageView profileImage;
    private Float rating;
    private RatingBar ratingBar;
    private ImageView closeButton, saveButton;
    private TextView expectedDate, expectedDateLabel;
    private boolean isReproductive;
    private EditText fromEditText;
    /**
     * Private preferences that supply the API token under "token" and an address under "address";
     * createAccount also clears "accountsFloat" after a successful creation.
     */
    SharedPreferences settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        settings = getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
        // getExtras() and get("action") are dereferenced directly, so the activity must be started
        // with a non-null "action" extra or onCreate throws.
        action = getIntent().getExtras().get("action").toString();

        relativeLayout = findViewById(R.id.account_layout);
        accountsSpinner = findViewById(R.id.accounts_spinner);
        submit = findViewById(R.id.submit_Button);
        backButton = findViewById(R.id.back_button);
        comment = findViewById(R.id.comment_text);
        prescription = findViewById(R.id.prescription_text);
        diagnosis = findViewById(R.id.dignosis_text);

        textViewTop = findViewById(R.id.textviewTop);

        // User mode shows the account layout and hides the prescription field; cow mode only
        // changes the title, so all three fields stay as laid out.
        if (action.equals("Add User Account")) {
            textViewTop.setText("Add User Account");
            relativeLayout.setVisibility(View.VISIBLE);
            prescription.setVisibility(View.GONE);
            diagnosis.setHint("Enter user name");
            comment.setHint("User phone number");
        } else  if (action.equals("Add Cow Account")) {
            textViewTop.setText("Add Cow Account");
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only comment and diagnosis are required; prescription may be empty, which in cow
                // mode leaves an empty type in the account name.
                if (!TextUtils.isEmpty(comment.getText().toString()) && !TextUtils.isEmpty(diagnosis.getText().toString())){
                    AlertDialogGeneral alert = new AlertDialogGeneral("Confirmation", "Do you want to send registration details for account:"+diagnosis.getText().toString()+"?", CreateAccountActivity.this);
                    alert.displayChoiceDialog(new InputDialog() {
                        @Override
                        public void displayInput(String message) {
                            // Only a non-null message from the choice dialog leads on to
                            // createAccount.
                            if (message!=null){
                                createAccount();
                            }
                        }
                    });
                }else {
                    AlertDialogGeneral alert = new AlertDialogGeneral("Failed", "All fields should be filled", CreateAccountActivity.this);
                    alert.DisplayOkAlert();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateAccountActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the
                // task, so MainActivity becomes the only screen and Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        //adding accounts
        ArrayList<String> entityTypes = new ArrayList<>();
        // Each label starts with its numeric type id and a hyphen; createAccount parses that
        // prefix back out, so keep the "number-" form when adding or renaming entries.
        entityTypes.add("1-Salesperson");
        entityTypes.add("2-"+Common.customer);
        entityTypes.add("3-Supplier");
        entityTypes.add("4-Farm Manager");
        entityTypes.add("5-Delivery Person");
        entityTypes.add("6-Admin");
        entityTypes.add("7-Packaging Person");
        entityTypes.add("8-Vet");
        entityTypes.add("9-Sales Manager");
        entityTypes.add("10-Farm Worker");
        arrAdapterAccount = new ArrayAdapter<String>(CreateAccountActivity.this, com.hbb20.R.layout.support_simple_spinner_dropdown_item, entityTypes);
        accountsSpinner.setAdapter(arrAdapterAccount);
    }

    /**
     * Parses the fromEditText text as "yyyy-MM-dd HH:mm" in the default locale, adds nine calendar
     * months and writes the result in the same format to expectedDate; a value in month 05 becomes
     * month 02 of the next year at the same day and time, and Calendar.add lowers day 31 to the
     * last day of a shorter target month.
     */
    private void setExpectedDate(){
        Date date = null;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            date = fmt.parse(fromEditText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 9);

        expectedDate.setText(fmt.format(cal.getTime()));
    }



    /**
     * Builds the request body from the form, then waits on ApiRequest with get() for the response;
     * the outcome is shown in a dialog, and on success the fields are cleared so the form can take
     * another entry.
     */
    private void createAccount(){
        Map<String, Object> postData = new HashMap<String, Object>();
        if (action.equals("Add Cow Account")){
            // In cow mode the typed name is the account number, and the account name joins it with
            // prescription and comment, e.g. "C12", "Friesian" and "Farm A" give "C12
            // type:Friesian from:Farm A".
            postData.put("AccountNumber", diagnosis.getText().toString());
            postData.put("AccountName", diagnosis.getText().toString()+" type:"+prescription.getText().toString()+" from:"+comment.getText().toString());
            // Every cow account gets these fixed type ids and fixed contact fields; only
            // PhysicalAddress comes from preferences, with the app label as its default.
            postData.put("MfsAccountTypeId", 7);
            Map<String, Object> accountEntity = new HashMap<String, Object>();
            accountEntity.put("Phone1", "254700000000");
            accountEntity.put("PhysicalAddress", settings.getString("address", "Bottling/Water App"));
            accountEntity.put("EntityName", "Engineering");
            accountEntity.put("PostalAddress", "Bottling/Water");
            accountEntity.put("AccountEntityTypeId", 6);
            postData.put("AccountEntity", accountEntity);
        }else {
            // In user mode the phone number in comment serves as both account number and Phone1,
            // and the typed name as both account name and entity name.
            postData.put("AccountNumber", comment.getText().toString());
            postData.put("AccountName", diagnosis.getText().toString());
            Map<String, Object> accountEntity = new HashMap<String, Object>();
            accountEntity.put("Phone1", comment.getText().toString());
            accountEntity.put("PhysicalAddress", settings.getString("address", "Bottling/Water App"));
            accountEntity.put("PostalAddress", "Bottling/Water");
            accountEntity.put("EntityName", diagnosis.getText().toString());
            // Takes the text before the first hyphen of the selected label, so "10-Farm Worker"
            // gives "10" and then 10; this relies on the spinner still holding the numbered labels
            // from onCreate.
            accountEntity.put("AccountEntityTypeId", Integer.parseInt(accountsSpinner.getSelectedItem().toString().split("-")[0]));
            postData.put("AccountEntity", accountEntity);
        }
        try {
            // The token is read from preferences on each call, and get() returns ApiRequest's
            // response string once the request finishes.
            String response = new ApiRequest(postData, "Bearer "+settings.getString("token", null)).execute("https://portal.bottling.example/Accounts/MeterAccount/Add").get();
            // ApiRequest reports errors as response text containing "ApiException:", which is
            // shown as is; any other text is parsed as GeneralResult JSON, whose IsOkay and
            // Message choose the dialog.
            if(response!=null && response.contains("ApiException:")){
                AlertDialogGeneral alert = new AlertDialogGeneral("Error", response, CreateAccountActivity.this);
                alert.DisplayOkAlert();
            }else {
                Gson gson = new Gson();
                GeneralResult result = gson.fromJson(response, GeneralResult.class);
                if (!result.IsOkay) {
                    AlertDialogGeneral alert = new AlertDialogGeneral("Failed", result.Message, CreateAccountActivity.this);
                    alert.DisplayOkAlert();
                } else {
                    AlertDialogGeneral alert = new AlertDialogGeneral("Success", result.Message, CreateAccountActivity.this);
                    alert.DisplayOkAlert();
                    // commit() writes the cleared "accountsFloat" value before returning, so any
                    // later read of that key sees the empty string.
                    settings.edit().putString("accountsFloat", "").commit();
                    comment.setText("");
                    prescription.setText("");
                    diagnosis.setText("");
                }
            }
        }catch (Exception ex){
            // Request and parsing exceptions end here and are only printed; for example a null
            // response makes Gson return null, result.IsOkay then throws, and the user sees no
            // dialog.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Fetches the accounts whose type name is accountType and replaces the spinner items with their
     * account numbers. Returns null on an ApiException text or a not-okay result, and the raw
     * response otherwise. The type name goes into the query string unencoded.
     */
    public String retrieveAccounts(String accountType) {
        //retrieve accounts
        String response = null;
        try {
            // No body is sent for this lookup, only the bearer header.
            response = new ApiRequest(null, "Bearer "+settings.getString("token", null)).execute("https://portal.bottling.example/Callatra/StockOperation/GetAccounts?accountTypeName="+accountType).get();
            if(response!=null && response.contains("ApiException:")){
                AlertDialogGeneral alert = new AlertDialogGeneral("Error", response, CreateAccountActivity.this);
                alert.DisplayOkAlert();
                return null;
            }else {
                Gson gson = new Gson();
                AccountExecutionResult result = gson.fromJson(response, AccountExecutionResult.class);
                if (!result.IsOkay) {
                    Toast.makeText(this, result.Message, Toast.LENGTH_SHORT).show();
                    return null;
                } else {
                    // The adapter field is replaced as well, so later getSelectedItem calls return
                    // account numbers rather than the numbered type labels.
                    ArrayList<String> accounts = new ArrayList<>();
                    for (Account account : result.Result) {
                        accounts.add(account.AccountNumber);
                    }
                    arrAdapterAccount = new ArrayAdapter<String>(CreateAccountActivity.this, com.hbb20.R.layout.support_simple_spinner_dropdown_item, accounts);
                    accountsSpinner.setAdapter(arrAdapterAccount);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // If an exception is thrown after the request returns, the response read so far is still
        // returned; one thrown before that leaves null.
        return response;
    }




    /**
     * Listens on this session's node; once it has customerID, instructorID and sessionEnded
     * children and the child named by currentUserType equals userID, a true sessionEnded sets
     * otherUserID from the child named otherUser and loads that user's profile.
     * addValueEventListener also fires on every later change, so PopulateUserData can run again
     * each time the node updates.
     */
    private void  CheckCurrentSession(){
        SessionRef.child(sessionID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChild("customerID") && snapshot.hasChild("instructorID") && snapshot.hasChild("sessionEnded")) {
                    String  userid = snapshot.child(currentUserType).getValue().toString();

                    if(userid.equals(userID)){
                        Object sessionDone = snapshot.child("sessionEnded").getValue();
                        // sessionEnded is compared with Boolean true, so a stored string "true"
                        // does not match.
                        if(sessionDone.equals(true)){
                            otherUserID = snapshot.child(otherUser).getValue().toString();
                            PopulateUserData();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Writes one rating record under ratingsKey; updateChildren merges these five fields into the
     * node and leaves its other children as they are.
     */
    private void SaveRatings(){

        HashMap<String, Object> ratingsMap = new HashMap<>();
        ratingsMap.put("sessionID", sessionID);
        ratingsMap.put("ratedByUserID", userID);
        ratingsMap.put("rating", rating);
        ratingsMap.put("userID", otherUserID);
        ratingsMap.put("comment", comment.getText().toString());
        RatingsRef.child(ratingsKey).updateChildren(ratingsMap);
    }

    /**
     * Reads the whole Cars node once and scans each entry for a user_id equal to parentID when
     * set, otherwise otherUserID; each match overwrites the car text, so with several matches the
     * last in snapshot order is shown.
     */
    private void  GetCarName(){
        String userid = otherUserID;
        if(parentID != null){
            userid = parentID;
        }
        // Copied into a local that never changes so the anonymous listener can capture it.
        String finalUserid = userid;
        DatabaseReference CarReference = FirebaseDatabase.getInstance().getReference().child("Cars");

        CarReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot: snapshot.getChildren()){
                    String useridFromDb = dataSnapshot.child("user_id").getValue().toString();
                    if(useridFromDb.equals(finalUserid)){
                        String make = dataSnapshot.child("car_make").getValue().toString();
                        String model = dataSnapshot.child("car_model").getValue().toString();
                        String regNo = dataSnapshot.child("car_reg_no").getValue().toString();

                        String carDetails = make+" "+model+" "+regNo;

                        car.setText(carDetails);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Loads the other user's record and fills name and number; for non-customers the car is looked
     * up, while customers see their registration date in the same row.
     */
    private void  PopulateUserData(){
        UsersRef.child(otherUserID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    String currentName = snapshot.child("name").getValue().toString();
                    String currentImage = "";
                    String currentDate = snapshot.child("date_registered").getValue().toString();
                    String currentUserNo = snapshot.child("user_no").getValue().toString();

                    name.setText(currentName);
                    userno.setText(currentUserNo);

                    // parentID has to be set before GetCarName runs below, because it takes the
                    // place of otherUserID there.
                    if(snapshot.hasChild("parent_id")){
                        parentID = snapshot.child("parent_id").getValue().toString();
                    }

                    String userTypeFromDb = snapshot.child("user_type").getValue().toString();

                    // Both branches show carLayout; they differ only in what fills the car row.
                    if(!userTypeFromDb.equals("customer")){

                        carLayout.setVisibility(View.VISIBLE);
                        GetCarName();

                    }else{
                        carLayout.setVisibility(View.VISIBLE);
                        carHeader.setText("Date Registered");
                        car.setText(currentDate);
                    }


                    // Picasso shows the profile drawable until the image loads; without this child
                    // the image view keeps what it already shows.
                    if (snapshot.hasChild("user_profile_image_url")){
                        currentImage = snapshot.child("user_profile_image_url").getValue().toString();
                        Picasso.get().load(currentImage).placeholder(R.drawable.profile).into(profileImage);
                    }


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


}
