/*
 * Shows the signed-in user's profile from values cached in shared preferences, with support
 * contact and website links and a logout action handed to MainActivity. Two private helpers read
 * Firebase Realtime Database instead. PopulateUserData reads the user's node and all ratings.
 * GetCarName, which PopulateUserData calls for users whose type is set and not "customer", finds
 * that user's car. Both need userID, userType and the database references set before they run, and
 * they write into the same views that onCreateView filled from preferences.
 */
package com.callatra.water;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

public class SettingsFragment extends Fragment {

    private DatabaseReference SessionRef;
    private DatabaseReference UsersRef;
    private DatabaseReference RatingsRef;
    private TextView logoutBtn;
    private ImageView saveButton;
    private ImageView closeButton;
    private CircleImageView profileImage;
    private TextView ratingBar;
    private TextView name;
    private TextView userno;
    private TextView hours;
    private TextView car;
    private TextView carHeader;
    private RelativeLayout carLayout;
    private TextView supportContacts;
    private TextView supportWebsite;

    private String userType;
    private String userID;
    private String parentID;
    private EditText comment;
    /**
     * rating and ratingCount are running totals kept on the fragment and not reset in this class,
     * so each ratings read adds to the earlier ones.
     */
    private float rating = 0;

    private int ratingCount = 0;
    private FirebaseAuth mAuth;
    SharedPreferences settings;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        settings = getActivity().getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE);


        logoutBtn = view.findViewById(R.id.logout_btn);
        carLayout = view.findViewById(R.id.car_layout);
        profileImage = view.findViewById(R.id.profile_image);
        ratingBar = view.findViewById(R.id.profile_ratings);
        name = view.findViewById(R.id.profile_name);
        userno = view.findViewById(R.id.profile_phone);
        hours = view.findViewById(R.id.profile_hours);
        car = view.findViewById(R.id.profile_car);
        carHeader = view.findViewById(R.id.profile_car_label);
        supportContacts = view.findViewById(R.id.profile_support_contacts);
        supportContacts.setText("Click to Whatsapp:254700000000");
        supportWebsite = view.findViewById(R.id.profile_support_website);

        // Views are filled by preference key, whatever their ids say: the hours view gets the
        // email, the car view the username and the ratings view the user type. Any missing key
        // shows "N/A".
        name.setText(settings.getString("name","N/A"));
        userno.setText(settings.getString("phone","N/A"));
        hours.setText(settings.getString("email","N/A"));
        car.setText(settings.getString("username","N/A"));
        ratingBar.setText(settings.getString("type","N/A"));





        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });




        // Opens a prefilled chat link with ACTION_VIEW and lets the system pick the app that
        // handles it.
        supportContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://api.whatsapp.com/send/?phone=254700000000&text=hello from mara app";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Opens the support web page the same way, through ACTION_VIEW.
        supportWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://portal.watersupply.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        // Logout is delegated to the host activity, which must be MainActivity for the cast to
        // succeed.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).Logout();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Drivers look up the car registered to their parent account; everyone else looks up their
     * own. The whole Cars node is read once, and each child whose user_id matches overwrites the
     * car text, so the last match in iteration order wins.
     */
    private void GetCarName(){

        final DatabaseReference carsRef;
        String userid = userID;

        // userType must be non-null here; PopulateUserData checks for null before calling.
        if(userType.equals("driver")){
            userid = parentID;
        }

        final String finalUserid = userid;
        carsRef = FirebaseDatabase.getInstance().getReference().child("Cars");
        carsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for(DataSnapshot ds : dataSnapshot.getChildren()){


                    if(ds.child("user_id").getValue().toString().equals(finalUserid)){

                        // Make, model and registration number are joined with single spaces into
                        // one display line.
                        String carname = ds.child("car_make").getValue().toString()+" "+ds.child("car_model").getValue().toString()+" "+ds.child("car_reg_no").getValue().toString();
                        car.setText(carname);
                    }

                }




            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {


            }
        });



    }

    /**
     * Reads the user's node once to fill the name, phone, car or ID row and profile image.
     * Separately, it reads every rating once and averages the ones that belong to userID. The two
     * reads complete independently, in either order.
     */
    private void PopulateUserData(){

        UsersRef.child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    String username = dataSnapshot.child("name").getValue().toString();
                    String idnumber = dataSnapshot.child("id_no").getValue().toString();
                    String cphone = dataSnapshot.child("phone").getValue().toString();

                    // Stored before GetCarName runs below, so a driver's car lookup uses this
                    // parent id.
                    if(dataSnapshot.hasChild("parent_id")){
                        parentID = dataSnapshot.child("parent_id").getValue().toString();
                    }


                    name.setText(username);
                    userno.setText(cphone);

                    // A null or "customer" user type shows the ID number in the car row under a
                    // relabelled header; any other type shows the car name.
                    if(userType != null && !userType.equals("customer")) {

                        carLayout.setVisibility(View.VISIBLE);
                        GetCarName();

                    }
                    else{
                        carLayout.setVisibility(View.VISIBLE);
                        carHeader.setText("ID Number");
                        car.setText(idnumber);
                    }




                    if (dataSnapshot.hasChild("user_profile_image_url")) {
                        String image = dataSnapshot.child("user_profile_image_url").getValue().toString();
                        // The placeholder drawable shows until Picasso finishes loading the image
                        // URL.
                        Picasso.get().load(image).placeholder(R.drawable.profile).into(profileImage);
                    }


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {


            }


        });

        RatingsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot ds : dataSnapshot.getChildren()){

                    // Entries missing either field are skipped. Each matching entry adds one to
                    // the count and its parsed rating to the sum.
                    if(ds.hasChild("userID") && ds.hasChild("rating")) {

                        if (ds.child("userID").getValue().toString().equals(userID)) {

                            ratingCount += 1;
                            rating += Float.parseFloat(ds.child("rating").getValue().toString());


                        }
                    }

                }

                // With no ratings the count becomes 1, so the division gives 0.0 instead of NaN.
                if(ratingCount == 0){
                    ratingCount = 1;
                }
                // One decimal place: ratings 4 and 5 give 9 / 2 = 4.5, shown as "4.5".
                DecimalFormat df = new DecimalFormat("0.0");
                String overallRating = df.format(rating/ratingCount);


                ratingBar.setText(overallRating);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {


            }


        });

    }


}
