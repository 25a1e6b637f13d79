/*
 * Shows a three-column grid of report tiles chosen by the user type stored in the app's shared
 * preferences, and opens a report screen when a tile is tapped. onCreateView reads the type, fills
 * lstCategories, hands the list to RecyclerViewAdapter and registers a click listener. The
 * listener looks up the tapped tile by its position in that same list. The tile title decides
 * which activity opens and is also passed on as the "action" extra. newInstance and onCreate carry
 * two string arguments through the fragment's argument Bundle.
 */
package com.callatra.water;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoQuery;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.callatra.water.adapter.RecyclerViewAdapter;
import com.callatra.water.adapter.RecyclerViewPlaces.PlacesAdapter;
import com.callatra.water.interfaces.IFCMService;
import com.callatra.water.model.CarDetail;
import com.callatra.water.model.Category;
import com.callatra.water.retrofit.IGoogleAPI;
import com.callatra.water.util.AlertDialogGeneral;
import com.callatra.water.util.DateGeneral;
import com.callatra.water.util.NetworkUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BlankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BlankFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; both must use the same strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private FirebaseAuth mAuth;
    private ProgressDialog LoadingBar;
    private RecyclerView recyclerView;
    private ListItemAdapter adapter;
    private DatabaseReference CarsRef, UsersRef;
    private FirebaseUser currentUser;
    private String sessionKey, customerID,
            cost, mPlaceLocation, mPlaceDestination, mPlaceIdOrigin,mPlaceIdDestination,
            myPlaceDestination,
            car, carReg;
    private DateGeneral dg;
    private DateGeneral locationDate;
    private List<ListItemModel> instructorsList;
    private LinearLayoutManager layoutManager;
    private CircleImageView profilePic, carPic;
    private Button Logout;
    private Button SettingsButton, CallCabCarButton;
    private boolean toAndFro = true;
    private List<CarDetail> carList;
    private DatabaseReference DestinationsRef;
    private GeoFire geoFire;
    GeoQuery geoQuery;
    LocationRequest locationRequest;
    private EditText fromEditText, toEditText, amountEditText;
    private DatabaseReference carMakeRef;
    private int carsCounter = 0;
    public int counter, i, amount;
    private int z;
    private int endCounter = 0;
    /**
     * Filled in onCreateView and indexed by the click listener with the adapter position, so it
     * must hold the same items in the same order as the adapter.
     */
    List<Category> lstCategories;
    public AlertDialogGeneral ad;

    private TextView txtName, txtPhone, txtCarName;
    private ArrayList<String> Keys;

    private IGoogleAPI mService;
    public HashMap<String, CarDetail> carMap;

    private DatabaseReference ConnectionsRef, ConstantsRef;

    private NetworkUtil networkUtil;
    private PlacesAdapter placesAdapter;
    private RecyclerView rvDestinationPlaces;


    private DatabaseReference InstructorLocationRef;
    private DatabaseReference InstructorAvailableRef;
    private DatabaseReference CustomerDatabaseRef;
    private DatabaseReference SessionRef;
    private LatLng CustomerPickUpLocation;
    private Boolean instructorFound = false, requestType = false, enteredProfile = false;
    private Boolean activeSession = false;
    private boolean entered;
    private String instructorFoundID;
    private String finalCalculate;
    private ValueEventListener InstructorLocationRefListener;
    private String parentID;
    private Boolean sessionStarted = false;
    private boolean initiatedByAmount = true;
    Marker PickUpMarker, InstructorMarker;
    private Marker riderMarker;
    private Marker destinationMarker;
    Location LastLocation;
    private RelativeLayout relativeLayout, bottomLayout;
    CheckBox simpleCheckBox;

    public IFCMService fcmService;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BlankFragment.
     */
    public static BlankFragment newInstance(String param1, String param2) {
        // The arguments are attached with setArguments rather than a constructor, so the framework
        // can hand them back when it recreates the fragment.
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without newInstance; both parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Assigned at the start of onCreateView; the category choice below depends on it.
     */
    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This is the file AuthenticationActivity writes, read here under the key "type".
        settings = getActivity().getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_blank, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.rv_id);
        TextView categoriesText = v.findViewById(R.id.tvCategories);
       lstCategories = new ArrayList<>();
       // Admin, Farm Manager and Sales Manager each get the same two tiles. Vet, any other value,
       // or a missing key (read as "") leave the list empty, so the grid shows nothing.
       if (settings.getString("type","").equals("Admin")){

           lstCategories.add(new Category("Water Packaging Report", R.drawable.package_water));
           lstCategories.add(new Category("Water Sales Report", R.drawable.water_sells));
       }else if (settings.getString("type","").equals("Farm Manager")){
           lstCategories.add(new Category("Water Packaging Report", R.drawable.package_water));
           lstCategories.add(new Category("Water Sales Report", R.drawable.water_sells));
       }
       else if (settings.getString("type","").equals("Vet")){
           // no categories for this user type
       }else if (settings.getString("type","").equals("Sales Manager")){
           lstCategories.add(new Category("Water Packaging Report", R.drawable.package_water));
           lstCategories.add(new Category("Water Sales Report", R.drawable.water_sells));
       }

        // The adapter gets the same list object the click listener indexes, so a position maps
        // straight to a Category.
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(getContext(), lstCategories);
        // With three columns, the two tiles fill the first row and leave its third cell empty.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tiles are matched by title. The two titles differ, so at most one of these
                // checks starts an activity, and a tile with any other title does nothing.
                if (lstCategories.get(position).getTitle().equals("Water Packaging Report")){
                    Intent i=new Intent(getContext(), PackagingReportActivity.class);
                    // The tile title is forwarded under "action", so the opened screen receives
                    // the label of the tile that launched it.
                    i.putExtra("action", lstCategories.get(position).getTitle());
                    startActivity(i);
                }
                if (lstCategories.get(position).getTitle().equals("Water Sales Report")){
                    // The sales report tile opens NotificationActivity, with its title sent under
                    // the same "action" key.
                    Intent i=new Intent(getContext(), NotificationActivity.class);
                    i.putExtra("action", lstCategories.get(position).getTitle());
                    startActivity(i);
                }

            }
        });

        return v;
    }
}
