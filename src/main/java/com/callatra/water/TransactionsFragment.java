/*
 * Shows the user's wallet: a balance line, the transactions of the past seven days in a vertical
 * list, and withdraw, load and transfer actions that hand off to the host activity. onCreateView
 * wires the views, fixes the seven-day date window once and reads the signed-in Firebase user's
 * id, so a user must be signed in before the view is built. Each onStart then either fetches the
 * balance and the transaction list through MainActivity or, while its coreApiUrl is still null,
 * shows a cancellable progress dialog instead. Every call casts getActivity() to MainActivity, so
 * the fragment can only be hosted there.
 */
package com.callatra.water;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.callatra.water.model.billseazysupportapi.Transaction;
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

/**
 * A simple {@link Fragment} subclass.
 */

public class TransactionsFragment extends Fragment {

    /**
     * The adapter was built with this same list instance, so the rows on screen change only when
     * the list is changed and the adapter is then notified.
     */
    private List<ListItemModel> transactionsList;
    private RecyclerView recyclerView;
    private ListItemAdapter adapter;
    private DateGeneral dateGeneral;
    private SimpleDateFormat dateFormat;
    /**
     * Both window bounds are strings in the yyyy-MM-dd HH:mm form and go into the request inputs
     * as they are.
     */
    private String startDate;
    private String endDate;
    private Calendar calendar;
    private LinearLayoutManager layoutManager;
    private TextView balanceAmount;
    private ImageView withdrawButton,loadCashButton,transferCashButton ;
    private RelativeLayout withdrawLayout,transferLayout,loadLayout;
    private ProgressDialog LoadingBar;
    private ApiRequestArray apiRequestArray;
    private ApiRequest apiRequest;
    private AlertDialogGeneral alertDialog;
    private String AccountNumber;
    private Float amount;
    private FirebaseAuth mAuth;
    private String currentUserID;
    private DatabaseReference carsRef, usersRef, learnersRef,instructorsRef;

    public TransactionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_transactions, container, false);

        balanceAmount = v.findViewById(R.id.balance_amount);
        recyclerView = v.findViewById(R.id.transactions_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        transactionsList = new ArrayList<>();
        adapter = new ListItemAdapter(transactionsList);
        recyclerView.setAdapter(adapter);

        LoadingBar = new ProgressDialog(getContext());

        // The date helper and dateFormat share one pattern so the string from generateDate can be
        // parsed back into a Date below.
        dateGeneral = new DateGeneral("yyyy-MM-dd HH:mm");

        Date currentDate = null;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            // Round-trips the generated string to a Date, which keeps the time only to the minute;
            // a parse failure is only printed.
            currentDate = dateFormat.parse(dateGeneral.generateDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar = Calendar.getInstance();

        calendar.setTime(currentDate);
        // Calendar.add moves back across month and year ends, so if generateDate gives a time T,
        // startDate is the same clock minute seven days earlier.
        calendar.add(Calendar.DATE, -7); //7 days before current date

        // The window is computed once per view creation, so later onStart calls reuse it rather
        // than moving it forward.
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateGeneral.generateDate();

        mAuth = FirebaseAuth.getInstance();
        currentUserID = mAuth.getCurrentUser().getUid();

        withdrawButton = v.findViewById(R.id.withdraw_button);
        loadCashButton = v.findViewById(R.id.load_wallet_button);
        transferCashButton = v.findViewById(R.id.transfer_cash_button);

        withdrawLayout = v.findViewById(R.id.withdraw_layout);
        transferLayout = v.findViewById(R.id.transfer_layout);
        loadLayout = v.findViewById(R.id.load_layout);

        /*show withdraw layout if user type is not customer*/
        if (!((MainActivity) getActivity()).userType.equals("customer")) {
            withdrawLayout.setVisibility(View.VISIBLE);
        }

        /*show transfer layout if the transfer section is enabled*/
        if (((MainActivity) getActivity()).showTransferSection) {
            transferLayout.setVisibility(View.VISIBLE);
        }

        // Each action has two tap targets, the icon and its surrounding layout, and both pass the
        // same action string ("withdraw", "load" or "transfer") to setAmount with this fragment's
        // context.
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setAmount("withdraw", getContext());
            }
        });

        loadCashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setAmount("load", getContext());
            }
        });

        transferCashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setAmount("transfer", getContext());
            }
        });

        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setAmount("withdraw", getContext());
            }
        });

        loadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setAmount("load", getContext());
            }
        });


        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setAmount("transfer", getContext());
            }
        });

        return v;

    }

    @Override
    public void onStart() {
        super.onStart();
        // getActivity() is null once the fragment is detached, and every path below casts it to
        // MainActivity.
        if (getActivity() != null) {
            // Without the API URL no request is made; the dialog asks the user to visit the home
            // page first and can be dismissed by back or an outside tap.
            if (((MainActivity) getActivity()).coreApiUrl == null) {
                LoadingBar.setTitle("Loading Page");
                LoadingBar.setMessage("Please Wait visit homepage first");
                LoadingBar.setCancelable(true);
                LoadingBar.setCanceledOnTouchOutside(true);
                LoadingBar.show();
            } else {
                GetBalance();
                GetTransactionsList();
            }
        }
    }

    /**
     * Loads transactions for the seven-day window ending now for the activity's account number and
     * lists one row per transaction, in place of the rows of an earlier start.
     */
    private void GetTransactionsList() {
        // The keys StartDate, EndDate and OtherRef carry the window bounds and the host's account
        // number.
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("StartDate", startDate);
        inputs.put("EndDate", endDate);
        inputs.put("OtherRef", ((MainActivity) getActivity()).accountNumber);

        try {
            String jsonOut = ((MainActivity) getActivity()).GetDashboardTransactions(inputs);
            // Errors come back as text rather than exceptions: any reply containing
            // "ApiException:" is shown whole in an alert and the current rows are left untouched.
            if (jsonOut != null && jsonOut.contains("ApiException:")) {
                AlertDialogGeneral alert = new AlertDialogGeneral("Error", jsonOut, getContext());
                alert.DisplayOkAlert();
                return;
            }
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic ArrayList<Transaction> type,
            // which Gson needs to build Transaction objects instead of plain maps.
            Type arrayOfTransaction = new TypeToken<ArrayList<Transaction>>() {
            }.getType();
            ArrayList<Transaction> transactions = gson.fromJson(jsonOut, arrayOfTransaction);
            // Old rows are removed only once Gson has returned, so a parse error keeps the
            // previous list on screen.
            transactionsList.clear();
            adapter.notifyDataSetChanged();
            for (Transaction transaction : transactions) {
                // AmountInString is the one amount a row shows, so rows whose AmountIn is 0 take
                // their out amount instead; e.g. AmountIn 0 with AmountOutString "250.00" shows
                // "250.00".
                if (transaction.AmountIn == 0) {
                    transaction.AmountInString = transaction.AmountOutString;
                }
                // Each row gets the host's money icon URL, receipt number, amount string,
                // narration, a fixed underscore line and the approval date read with the
                // yyyy-MM-dd'T'HH:mm:ss pattern; MadID goes in as its string form.
                transactionsList.add(new ListItemModel(((MainActivity) getActivity()).moneyIconUrl, transaction.ReceiptNumber, transaction.AmountInString, transaction.Narration, "__________________", new DateGeneral("yyyy-MM-dd'T'HH:mm:ss").parseDate(transaction.ApprovalDate), String.valueOf(transaction.MadID)));
                // The adapter is notified after every add, so each row causes a full rebind of the
                // list.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // Any exception from the request, the parse or row building is only printed; rows
            // added before it stay in the list.
            ex.printStackTrace();
        }

    }

    private void GetBalance() {

        DecimalFormat formatter = new DecimalFormat("#,###.##");
        // setupDashboard returns the balance as text, which is parsed and grouped by thousands
        // with at most two decimals: "12345.5" shows as "KES 12,345.5" and "1000" as "KES 1,000".
        balanceAmount.setText("KES " + formatter.format(Double.parseDouble(((MainActivity) getActivity()).setupDashboard())));

    }
}
