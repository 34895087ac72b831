/*
 * Runs the main ride-booking screen: a map whose centre picks a pickup or drop-off point, a
 * navigation drawer of account pages, and buttons that book a ride now or later.
 * CommonFunction.INTENT_ID chooses the stage, 0 for pickup and 1 for drop-off, and most handlers
 * branch on it. Moving the map writes the centre into MyLat and MyLong; releasing a drag, or
 * choosing a place at pickup, calls mthd_setLocation, which saves the point and starts
 * LoadAddressTask to reverse-geocode it into tv_add. The address and coordinates are written
 * through CommonFunction.toEdit before CurrentPlanActivity opens. A TrackDriverMethod thread feeds
 * the device fix to the nearest-drivers task until keepTracking is cleared, and VersionCheck asks
 * the server at start-up whether an update is due.
 */
package com.quadero.keke_g.Activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.Fragments.BookedRide;
import com.quadero.keke_g.Fragments.CustomerCareFragment;
import com.quadero.keke_g.Fragments.NewRideFragment;
import com.quadero.keke_g.Fragments.OffersFragment;
import com.quadero.keke_g.Fragments.RideHistory;
import com.quadero.keke_g.Fragments.ShareFragment;
import com.quadero.keke_g.GCM.GCMClientManager;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CircleTransform;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.TaxiMyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import im.delight.android.location.SimpleLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment can hand over its GoogleMap through
 * onMapReady. The static fields below belong to the class, not to one instance, so their values
 * stay in place when the screen is rebuilt through the CLEAR_TOP restarts used throughout.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Set in onMapReady and null until then. onResume checks it for null to decide whether MyLat
     * and MyLong should still come from the device fix or stay as the map centre.
     */
    public static GoogleMap map;
    /**
     * address, lat and lng hold the text of the search-list row last tapped. format holds the AM
     * or PM suffix written by the later-time formatter inside pickDateTime.
     */
    public static String address = "", lat = "", lng = "", format = "";
    /**
     * Booking values. get_calender and showTimee fill cur_Date and cur_Time and clear later_Date
     * and later_Time; the date-time dialog fills the later pair and clears the current pair, so
     * each flow leaves one pair set. str_bookType is "now" or "later"; str_carType is "C", "A",
     * "B" or empty for none chosen.
     */
    public static String cur_Date = "", cur_Time = "", later_Date = "", later_Time = "", str_bookType = "", str_carType = "";
    public static ActionBar actionBar;
    public static ListView list;
    public static Button btn_ridenow, btn_ridelater, btn_economy, btn_business, btn_suv, btn_economy_hide, btn_business_hide, btn_suv_hide;
    public static LinearLayout lay_car, lay_ride, picklinlay, droplinlay, relative, btndatetime1, linlay1, linlay2, linlay3, lay_funLayout, mdrawerLinear_layout, linear_mob, linear_name;
    public static TextView tv_add, tv_search;
    public static Bitmap btm_img_user;
    public static ArrayList<LatLng> markerPoints;
    public static String ampm = "";
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Parts of the current date and time captured by get_calender. month is zero-based as Calendar
     * returns it and hour is on the 24-hour clock. pickDateTime seeds its date picker with them
     * and compares the chosen date and time against them.
     */
    public static int year, month, day, hour, min;
    /**
     * Map centre once the camera moves, written by onCameraChange; before that, onCreate,
     * onMapReady and onResume fill them from the device fix. The ride-now, ride-later and
     * address-bar paths store these values as the pickup or drop-off coordinates.
     */
    public static Double MyLat, MyLong;
    private final String TAG = "GPS";
    CardView CVLAY;
    LinearLayout Lay_add, Lay_bottom;
    RelativeLayout Lay_nav;
    CommonFunction cf;
    DataBaseHelper db;
    PlaceAutocompleteFragment places;
    ProgressBar pb;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View header;
    TextView tv_Name, tv_email, tv_mob;
    ImageView img_dp, img_pin_dp;
    FrameLayout centerFrame;
    Calendar c;
    TextView totitle;
    private final long UPDATE_INTERVAL = 2000; // 2 secs
    private final long FASTEST_INTERVAL = 1000; // 1 sec
    private boolean locstatus_mapsactivity = true;
    Fragment fragment;
    SimpleLocation location;
    String NAME = "", EMAIL = "", StreetName = "", place = "";
    Double currentlat = null, currentlong = null;
    /**
     * 0 while the pickup or drop-off map is showing, 1 after a drawer page or dialog has replaced
     * it. onKeyDown passes it to back(), where 0 at pickup asks to exit and 1 starts a new ride.
     */
    int back_key = 0;
    ImageView center_marker;
    /**
     * Last camera zoom, updated on each camera change. setLocation geocodes only at 11 or more, so
     * the starting value of 19 lets a lookup run before the first camera change arrives.
     */
    float zoomlevel = 19;
    TrackDriverMethod thread;
    nearest_drivers_task task_nearest_drivers;
    /**
     * Filled by LoadAddressTask on its background thread from the first geocoder result.
     * CountryName decides whether an address is shown at all, and setaddress, CityName and
     * CountryName make up the displayed text.
     */
    static String CityName = "", StateName = "", sublocality = "", setaddress = "";
    public static String CountryName = "";
    public static View mapView;
    private GoogleApiClient gac;
    private LocationRequest locationRequest;
    /**
     * Sender id handed to GCMClientManager by registerGcm together with the user id and email held
     * in CommonFunction.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    RelativeLayout top_layout_main;
    /**
     * Loop condition of TrackDriverMethod, read once per pass. The drawer pages, the profile
     * header and onDestroy set it to false and nothing in this class sets it back to true, so for
     * this instance a stopped loop stays stopped.
     */
    Boolean keepTracking = true;
    /**
     * laterok copies CommonFunction.laterbuttonclick in onCreate. changedhour and changedmin hold
     * the 24-hour time read from the picker when the dialog's set button is pressed.
     */
    int laterok, changedhour, changedmin;
    int mDistanceInMeters = 30000;
    ObjectAnimator anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both markers in CommonFunction are reset to 0 each time this screen is created.
        CommonFunction.chk_login = 0;
        CommonFunction.chk_signup = 0;
        // The SimpleLocation instance supplies the device fix used here, in onMapReady, onResume,
        // initViews and by the tracking thread. onMapReady treats a reading of 0,0 as having no
        // fix.
        location = new SimpleLocation(this);
        MyLat = location.getLatitude();
        MyLong = location.getLongitude();
        System.out.println("OninitClassess lat " + MyLat + " long " + MyLong);
        System.out.println("onesignal" + TaxiMyApplication.txuserid);
        // Get Db connection
        initClasess();
        // initClasess, just above, creates cf and db. getDb and initProfile both depend on them,
        // so this order must hold.
        cf.getDb(this);
        // init Views
        initViews();
        // initProfile writes into header views that initViews has just looked up, so it has to
        // come after initViews.
        initProfile();
        // The later-booking flag is kept only at the drop-off stage: at INTENT_ID 1 a value of 1
        // stays and anything else becomes 0, for example 2 becomes 0. At every other stage the
        // flag is reset to 0.
        if (CommonFunction.INTENT_ID == 1) {
            laterok = CommonFunction.laterbuttonclick;
            System.out.println("CommonFunction.INTENT_ID" + CommonFunction.INTENT_ID);

            if (laterok == 1) {
                CommonFunction.laterbuttonclick = 1;
                System.out.println("laterone");
            } else {
                CommonFunction.laterbuttonclick = 0;
                System.out.println("latertwo");
            }
        } else {
            CommonFunction.laterbuttonclick = 0;
            System.out.println("CommonFunction.INTENT_ID" + CommonFunction.INTENT_ID);
        }
        try {
            // The cast needs the layout's mapView fragment to be a CustomMapFragment. Any
            // exception here is only printed, which leaves mapView, the drag listener and the map
            // callback unset.
            CustomMapFragment mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
            mapView = mapFragment.getView();
            mapFragment.setOnDragListener(new MapWrapperLayout.OnDragListener() {
                        @Override
                        public void onDrag(MotionEvent motionEvent) {
                            Log.d("ON_DRAG", String.format("ME: %s", motionEvent));
                            System.out.println("action_move== " + motionEvent.getAction());
                            // ACTION_MOVE hides the function layout while dragging. ACTION_UP,
                            // on release, stores and geocodes the new centre that onCameraChange
                            // put into MyLat and MyLong.
                            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                if (lay_funLayout != null)
                                    lay_funLayout.setVisibility(View.INVISIBLE);

                            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                mthd_setLocation(MyLat, MyLong);
                            }
                        }
                    });
            // getMapAsync hands the GoogleMap to onMapReady later on the main thread; until then
            // map stays null and no camera listener exists.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //for toolbar and navigation drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to drawerLayout. syncState makes the icon
        // match whether the drawer is currently open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Every item closes the drawer first. All items except New Booking set back_key to 1 and
        // clear keepTracking, which stops the driver-tracking loop.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction();
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                // The checked mark of the chosen item flips on each selection, so selecting the
                // same item twice unchecks it.
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    // New Booking only hides the card and calls newRide. It leaves keepTracking as
                    // it is, and newRide resets back_key to 0.
                    case R.id.nav_New_Booking:
                        CVLAY.setVisibility(View.GONE);
                        newRide();
                        return true;

                    case R.id.nav_Customer_Care:    // Customer care Fragment

                        back_key = 1;
                        CVLAY.setVisibility(View.GONE);
                        keepTracking = false;
                        // Str_status "1" marks a logged-in user, and only then is the page shown
                        // in the frame. Otherwise a dialog offers sign-up or sign-in, and either
                        // choice opens that screen and finishes this one.
                        if (CommonFunction.Str_status.equals("1")) {
                            fragment = new CustomerCareFragment(MainActivity.this, CommonFunction.Str_userId, CommonFunction.Str_ccode);
                            ft.replace(R.id.frame, fragment);
                            ft.commit();
                            if (lay_funLayout != null) lay_funLayout.setVisibility(View.INVISIBLE);
                            actionBar.setTitle(getResources().getString(R.string.ab_CustomerCare));
                        } else {
                            // Translucent and without a title bar; setCancelable(false) stops the
                            // back key from dismissing it, so only its three buttons can close it.
                            final Dialog add_dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_new);
                            add_dialog.show();

                            TextView textHead = (TextView) add_dialog.findViewById(R.id.textView1);
                            TextView textV1 = (TextView) add_dialog.findViewById(R.id.textView2);
                            TextView textV2 = (TextView) add_dialog.findViewById(R.id.textView3);
                            textHead.setText(getResources().getString(R.string.adh_Register));
                            textV2.setText(getResources().getString(R.string.ad_content));

                            Button btn_signup = (Button) add_dialog.findViewById(R.id.signupbtn);
                            Button btn_signin = (Button) add_dialog.findViewById(R.id.signinbtn);
                            Button btn_close = (Button) add_dialog.findViewById(R.id.btn_close);

                            btn_signup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(MainActivity.this, SignupActivity.class));
                                    finish();
                                }
                            });
                            btn_signin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                            btn_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reopens MainActivity with CLEAR_TOP after the dialog closes,
                                    // because choosing this item hid CVLAY and cleared keepTracking.
                                    back_key = 0;
                                    add_dialog.dismiss();
                                    Intent in = new Intent(MainActivity.this, MainActivity.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(in);
                                }
                            });

                        }
                        return true;

                    case R.id.nav_Booked_Ride:
                    case R.id.nav_Offers:
                    case R.id.nav_Share:
                    // Four items share one branch. RideHistory is built first and then swapped for
                    // the matching page when the item is Booked Ride, Offers or Share, so adding a
                    // page here means adding another such line. The title uses the Ride History
                    // string for that item and the menu title for the rest.
                    case R.id.nav_Ride_History:  // Ride history Fragment
                        back_key = 1;
                        CVLAY.setVisibility(View.GONE);
                        keepTracking = false;
                        if (CommonFunction.Str_status.equals("1")) {
                            fragment = new RideHistory(CommonFunction.Str_userId, MainActivity.this);
                            if (item.getItemId() == R.id.nav_Booked_Ride) fragment = new BookedRide(CommonFunction.Str_userId, MainActivity.this);
                            if (item.getItemId() == R.id.nav_Offers) fragment = new OffersFragment(MainActivity.this, CommonFunction.Str_userId, CommonFunction.Str_email);
                            if (item.getItemId() == R.id.nav_Share) fragment = new ShareFragment(MainActivity.this, CommonFunction.Str_userId);
                            ft.replace(R.id.frame, fragment);
                            ft.commit();
                            if (lay_funLayout != null) lay_funLayout.setVisibility(View.INVISIBLE);
                            actionBar.setTitle(item.getItemId() == R.id.nav_Ride_History ? getResources().getString(R.string.ab_RideHistory) : item.getTitle());
                        } else {
                            final Dialog add_dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_new);
                            add_dialog.show();

                            TextView textHead = (TextView) add_dialog.findViewById(R.id.textView1);
                            TextView textV1 = (TextView) add_dialog.findViewById(R.id.textView2);
                            TextView textV2 = (TextView) add_dialog.findViewById(R.id.textView3);
                            textHead.setText(getResources().getString(R.string.adh_Register));
                            textV2.setText(getResources().getString(R.string.ad_content));

                            Button btn_signup = (Button) add_dialog.findViewById(R.id.signupbtn);
                            Button btn_signin = (Button) add_dialog.findViewById(R.id.signinbtn);
                            Button btn_close = (Button) add_dialog.findViewById(R.id.btn_close);
                            btn_signup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(MainActivity.this, SignupActivity.class));
                                    finish();
                                }
                            });
                            btn_signin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                            btn_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    back_key = 0;
                                    add_dialog.dismiss();
                                    Intent in = new Intent(MainActivity.this, MainActivity.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(in);
                                }
                            });
                        }

                        return true;

                    // Asks for confirmation, then dials CommonFunction.customercare through
                    // ACTION_CALL. Any exception from startActivity, such as a SecurityException
                    // when the call permission is missing, is only printed and the dialog stays
                    // open.
                    case R.id.nav_call: {  // call customer care
                        back_key = 1;
                        CVLAY.setVisibility(View.GONE);
                        keepTracking = false;
                        final Dialog add_calldialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        add_calldialog.setCancelable(false);
                        add_calldialog.getWindow().setContentView(R.layout.custom_dialog);
                        add_calldialog.show();

                        TextView textHead = (TextView) add_calldialog.findViewById(R.id.textView1);
                        TextView textV1 = (TextView) add_calldialog.findViewById(R.id.textView2);
                        TextView textV2 = (TextView) add_calldialog.findViewById(R.id.textView3);
                        textHead.setText(getResources().getString(R.string.adh_Alert));
                        textV2.setText(getResources().getString(R.string.doyouwantcallcustomercare));

                        // The button found by id cancelbtn places the call and the one found by
                        // okbtn closes the dialog. The sign-out and exit dialogs use the same id
                        // pairing for yes and no.
                        Button btn_ok = (Button) add_calldialog.findViewById(R.id.cancelbtn);
                        Button btn_cancel = (Button) add_calldialog.findViewById(R.id.okbtn);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse(CommonFunction.customercare));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    System.out.println("logouterror=" + e.getMessage());
                                }

                            }
                        });
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                add_calldialog.dismiss();

                            }
                        });
                        return true;
                    }

                    // Sign-out asks first. Choosing no restarts this screen with CLEAR_TOP,
                    // because the item already hid CVLAY and stopped tracking.
                    case R.id.nav_logout:
                        back_key = 1;
                        CVLAY.setVisibility(View.GONE);
                        keepTracking = false;
                        try {
                            final Dialog add_dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog);
                            add_dialog.show();
                            TextView txtheadr = (TextView) add_dialog.findViewById(R.id.textView1);
                            TextView textV1 = (TextView) add_dialog.findViewById(R.id.textView2);
                            TextView textV2 = (TextView) add_dialog.findViewById(R.id.textView3);
                            txtheadr.setText(getResources().getString(R.string.adh_Signout));
                            textV2.setText(getResources().getString(R.string.ad_wantSignout));
                            Button btnyes = (Button) add_dialog.findViewById(R.id.cancelbtn);
                            Button btnno = (Button) add_dialog.findViewById(R.id.okbtn);

                            btnyes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // CreateTable(2) runs before Login_Credentials is touched,
                                        // as in initProfile. The update and then the delete leave
                                        // the table empty; the login screen opens with CLEAR_TOP
                                        // and this activity finishes. On any exception the message
                                        // is printed and the user stays here.
                                        db.CreateTable(2);
                                        DataBaseHelper.salamtaxi_customer.execSQL("update Login_Credentials set status ='0' where status='1'");
                                        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");

                                        Intent intent = new Intent(MainActivity.this, NewLoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        MainActivity.this.startActivity(intent);
                                        MainActivity.this.finish();
                                    } catch (Exception e) {
                                        System.out.println("logouterror=" + e.getMessage());
                                    }
                                }
                            });
                            btnno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    back_key = 0;
                                    add_dialog.dismiss();
                                    Intent in = new Intent(MainActivity.this, MainActivity.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(in);
                                }
                            });
                        } catch (Exception e) {
                            System.out.println("logouterror=" + e.getMessage());
                        }
                        return true;

                    // Any other item id shows a generic error toast. back_key still becomes 1, so
                    // the next back press starts a new ride.
                    default:
                        back_key = 1;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                        return true;

                }
            }
        });
        // Tapping the drawer header always stops driver tracking, but it opens
        // UpdateProfileActivity and finishes this screen only for a logged-in user.
        Lay_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepTracking = false;
                if (CommonFunction.Str_status.equals("1")) {
                    startActivity(new Intent(MainActivity.this, UpdateProfileActivity.class));
                    finish();
                }
            }
        });
        // Titles and hints follow the stage; at drop-off the CVLAY card is shown as well. An
        // INTENT_ID other than 0 or 1 leaves the layout defaults in place.
        if (CommonFunction.INTENT_ID == 0) {
            actionBar.setTitle(getResources().getString(R.string.ab_pickupLoc));
            totitle.setText(getResources().getString(R.string.tv_AddressOfMapPin));
            tv_search.setText(getResources().getString(R.string.tv_WhereShouldPick));

        } else if (CommonFunction.INTENT_ID == 1) {
            actionBar.setTitle(getResources().getString(R.string.ab_DropoffLoc));
            totitle.setText(getResources().getString(R.string.tv_DropAtMappin));
            tv_search.setText(getResources().getString(R.string.tv_WhereShouldDropp));
            CVLAY.setVisibility(View.VISIBLE);

        }

        // Picking a row from the search list saves it for the current stage and moves on to
        // CurrentPlanActivity at either stage.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {

                // The address is the row's two text views joined by a comma, so "Road 1" and "City
                // X" give "Road 1,City X". These assignments go to the static fields of the same
                // names.
                address = ((TextView) view.findViewById(R.id.listText)).getText().toString() + "," + ((TextView) view.findViewById(R.id.TextView04)).getText().toString();
                lat = ((TextView) view.findViewById(R.id.latTV)).getText().toString();
                System.out.println("lat==" + lat);
                lng = ((TextView) view.findViewById(R.id.lngTV)).getText().toString();
                System.out.println("lng==" + lng);
                // The strings are parsed only when both are non-empty; what gets stored below is
                // still the original strings.
                if (!"".equals(lat) && !"".equals(lng)) {
                    Double latD = Double.parseDouble(lat);
                    System.out.println("latD" + latD);
                    Double lngD = Double.parseDouble(lng);
                    System.out.println("lngD" + lngD);
                }

                // Stage 0 writes the pickup keys and stage 1 the drop-off keys; then
                // CurrentPlanActivity opens and this screen finishes. Any exception along the way
                // is swallowed and the screen stays.
                try {
                    Intent i = new Intent(MainActivity.this, CurrentPlanActivity.class);
                    if (CommonFunction.INTENT_ID == 0) {
                        CommonFunction.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, address);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, lat);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, lng);
                        CommonFunction.toEdit.commit();
                    } else if (CommonFunction.INTENT_ID == 1) {
                        CommonFunction.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, address);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, lat);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, lng);
                        CommonFunction.toEdit.commit();

                    }
                    startActivity(i);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } catch (Exception e) {
                }
            }
        });

        CommonFunction.api.contains("test");

        // Inside this listener the local address, lat and lng shadow the static fields of the same
        // names, so choosing a place never changes those fields.
        places.setOnPlaceSelectedListener(new PlaceSelectionListener() {

            @Override
            public void onPlaceSelected(Place place) {

                final LatLng latLng = place.getLatLng();
                String address = String.valueOf(place.getAddress());
                String lat = String.valueOf(latLng.latitude);
                String lng = String.valueOf(latLng.longitude);
                System.out.println("placeslatlng - " + lat + lng + address);

                // At pickup the point is saved and geocoded and the camera moves to it at zoom 18,
                // staying on this screen. At drop-off the place's own address is saved without
                // geocoding and CurrentPlanActivity opens.
                if (CommonFunction.INTENT_ID == 0) {
                    mthd_setLocation(Double.parseDouble(lat), Double.parseDouble(lng));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 18));
                } else if (CommonFunction.INTENT_ID == 1) {
                    try {

                        Intent i = new Intent(MainActivity.this, CurrentPlanActivity.class);

                        if (CommonFunction.INTENT_ID == 0) {
                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, address);
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, lat);
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, lng);
                            CommonFunction.toEdit.commit();
                        } else if (CommonFunction.INTENT_ID == 1) {
                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, address);
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, lat);
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, lng);
                            CommonFunction.toEdit.commit();

                        }
                        startActivity(i);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onError(com.google.android.gms.common.api.Status status) {

                System.out.println("No nearby places searched");
            }
        });
        ((TaxiMyApplication) this.getApplication()).someMethod();

    }

    /**
     * Registers for push messages only when GCMClientManager finds it necessary. Success logs the
     * registration id; failure falls back to the handler's default onFailure.
     */
    private void registerGcm() {

        GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER, CommonFunction.Str_userId, CommonFunction.Str_email);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                Log.d("Registration id", registrationId);
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * Binds the activity_main views and the drawer header. Name, email, mobile, picture and the
     * nav_lay row come from navigationView.getHeaderView(0), not from the activity layout, so a
     * lookup on the activity itself would not find them.
     */
    private void initViews() {

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        header = navigationView.getHeaderView(0);
        img_dp = (ImageView) header.findViewById(R.id.img_dp);
        img_pin_dp = (ImageView) findViewById(R.id.img_pin_dp);
        tv_Name = (TextView) header.findViewById(R.id.nameTvId);
        tv_email = (TextView) header.findViewById(R.id.emailTvId);
        centerFrame = (FrameLayout) findViewById(R.id.frame_center);
        linear_name = (LinearLayout) header.findViewById(R.id.linname);
        linear_mob = (LinearLayout) header.findViewById(R.id.linmob);
        tv_mob = (TextView) header.findViewById(R.id.mobTvId);
        list = (ListView) findViewById(R.id.list);
        pb = (ProgressBar) findViewById(R.id.progressBar);
        Lay_nav = (RelativeLayout) header.findViewById(R.id.nav_lay);
        // picklinlay and linlay1 are bound to the same view id, as are droplinlay and linlay3.
        picklinlay = (LinearLayout) findViewById(R.id.linearLayout21);
        droplinlay = (LinearLayout) findViewById(R.id.linearLayout23);
        relative = (LinearLayout) findViewById(R.id.rellayout);
        linlay1 = (LinearLayout) findViewById(R.id.linearLayout21);
        linlay2 = (LinearLayout) findViewById(R.id.linearlayout22);
        linlay3 = (LinearLayout) findViewById(R.id.linearLayout23);
        btndatetime1 = (LinearLayout) findViewById(R.id.pickdatetime1);
        Lay_add = (LinearLayout) findViewById(R.id.Lay_add);
        Lay_bottom = (LinearLayout) findViewById(R.id.Lay_bottom);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_search = (TextView) findViewById(R.id.tv_search);
        center_marker = (ImageView) findViewById(R.id.center_marker);
        lay_funLayout = (LinearLayout) findViewById(R.id.func_layout);
        top_layout_main = (RelativeLayout) findViewById(R.id.top_layout_main);

        // Both address bars and all ride and car-type buttons share onclick_handler, which
        // switches on the clicked view's id.
        Lay_add.setOnClickListener(onclick_handler);
        Lay_bottom.setOnClickListener(onclick_handler);

        btn_ridenow = (Button) findViewById(R.id.btn_ridenow);
        btn_ridelater = (Button) findViewById(R.id.btn_ridelater);
        btn_economy = (Button) findViewById(R.id.btn_economy);
        btn_business = (Button) findViewById(R.id.btn_business);
        btn_suv = (Button) findViewById(R.id.btn_suv);

        btn_economy_hide = (Button) findViewById(R.id.btn_economy_hide);
        btn_business_hide = (Button) findViewById(R.id.btn_business_hide);
        btn_suv_hide = (Button) findViewById(R.id.btn_suv_hide);

        btn_ridenow.setOnClickListener(onclick_handler);
        btn_ridelater.setOnClickListener(onclick_handler);
        btn_economy.setOnClickListener(onclick_handler);
        btn_business.setOnClickListener(onclick_handler);
        btn_suv.setOnClickListener(onclick_handler);

        btn_economy_hide.setOnClickListener(onclick_handler);
        btn_business_hide.setOnClickListener(onclick_handler);
        btn_suv_hide.setOnClickListener(onclick_handler);

        lay_car = (LinearLayout) findViewById(R.id.lay_car);
        lay_ride = (LinearLayout) findViewById(R.id.lay_ride);

        // At the drop-off stage the car-type and ride buttons are hidden, so choosing the pin or a
        // place there leads straight to CurrentPlanActivity.
        if (CommonFunction.INTENT_ID == 1) {
            lay_car.setVisibility(View.GONE);
            lay_ride.setVisibility(View.GONE);
        }
        // The search bias box reaches 0.1 degree each way from the device fix; a fix at (6.5, 3.4)
        // gives corners (6.4, 3.3) and (6.6, 3.5).
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng one = new LatLng(latLng.latitude + 0.1, latLng.longitude + 0.1);
        LatLng two = new LatLng(latLng.latitude - 0.1, latLng.longitude - 0.1);

        LatLngBounds biasBounds = LatLngBounds.builder().include(one).include(two).build();


        totitle = (TextView) findViewById(R.id.totitle);
        CVLAY = (CardView) findViewById(R.id.cartLay);
        // The autocomplete fragment is looked up through the platform getFragmentManager, whereas
        // the map fragment uses the support manager.
        places = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        places.setBoundsBias(biasBounds);

        // Suggestions are limited to establishments.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
                .build();
        places.setFilter(typeFilter);

    }

    /**
     * For a logged-in user (Str_status "1") it fills the drawer header and the pin picture;
     * otherwise it only shows the mobile row. Only Resources.NotFoundException is caught at this
     * level, so other exceptions outside the inner try reach onCreate.
     */
    private void initProfile() {
        try {
            System.out.println("intitProfile try");
            if (CommonFunction.Str_status.equals("1")) {
                System.out.println("intitProfile try 1");
                // A non-null Str_fbImage is loaded as the picture; otherwise the URL is the api
                // base plus "dp/" and the user id, so user 42 gives api + "dp/42". Both ImageViews
                // get a circle crop, and memory and network caches are bypassed so a changed
                // picture appears on the next load.
                if (CommonFunction.Str_fbImage != null) {
                    System.out.println("intitProfile try fb");
                    Picasso.with(this).load(CommonFunction.Str_fbImage)
                            .skipMemoryCache()
                            .placeholder(getResources().getDrawable(R.drawable.header_profile))
                            .transform(new CircleTransform())
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_dp);
                    Picasso.with(this).load(CommonFunction.Str_fbImage)
                            .skipMemoryCache()
                            .placeholder(getResources().getDrawable(R.drawable.pin_dp))
                            .transform(new CircleTransform())
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_pin_dp);
                } else {
                    System.out.println("intitProfile try fb");
                    Picasso.with(this).load(CommonFunction.api + "dp/" + CommonFunction.Str_userId)
                            .skipMemoryCache()
                            .placeholder(getResources().getDrawable(R.drawable.header_profile))
                            .transform(new CircleTransform())
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_dp);
                    Picasso.with(this).load(CommonFunction.api + "dp/" + CommonFunction.Str_userId)
                            .skipMemoryCache()
                            .placeholder(getResources().getDrawable(R.drawable.pin_dp))
                            .transform(new CircleTransform())
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_pin_dp);
                }

                try {
                    db.CreateTable(2);
                    // The last row of Login_Credentials supplies NAME and EMAIL. With no rows both
                    // keep their empty defaults, and any database exception is printed so the
                    // header shows those defaults. The phone column is read here but only logged.
                    Cursor countcursor = DataBaseHelper.salamtaxi_customer.rawQuery("select * from " + "Login_Credentials", null);
                    System.out.println("count" + countcursor.getCount());

                    if (countcursor.getCount() > 0) {
                        countcursor.moveToLast();

                        NAME = countcursor.getString(countcursor.getColumnIndex("firstname"));
                        EMAIL = countcursor.getString(countcursor.getColumnIndex("email"));
                        String PHONE = countcursor.getString(countcursor.getColumnIndex("phonenum"));
                        System.out.println("Getting local db" + NAME + " " + PHONE + " " + EMAIL + " ");
                    }

                } catch (Exception e) {
                    System.out.println("Getting details" + e.getMessage());
                }

                tv_Name.setText(NAME);
                tv_email.setText(EMAIL);

                System.out.println("namemail" + tv_Name + tv_email);
                linear_mob.setVisibility(View.VISIBLE);

                // The number shown comes from CommonFunction.Str_phone with a "+ " prefix, so
                // 15551234 appears as "+ 15551234".
                tv_mob.setText("+ " + CommonFunction.Str_phone);

            } else {
                System.out.println("intitProfile try 0");
                linear_mob.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            System.out.println("intitProfile try catch" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * One listener for the address bars, the car-type buttons and the two ride buttons, dispatched
     * by view id.
     */
    View.OnClickListener onclick_handler = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // The address bar is enabled only after LoadAddressTask succeeds, so tv_add then
                // holds a real address and MyLat and MyLong the point it came from.
                case R.id.Lay_add:
                    try {
                        // CreateTable(4) runs before the insert into Recent_Credentials. The row
                        // records the shown address, the pin coordinates as strings, the user id
                        // and status '0'; an insert failure is printed and the flow goes on.
                        db.CreateTable(4);

                        // bound parameters keep quotes in the address from breaking the statement
                        DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                                new Object[]{tv_add.getText().toString(), String.valueOf(MainActivity.MyLat),
                                        String.valueOf(MainActivity.MyLong), String.valueOf(CommonFunction.Str_userId)});
                        System.out.println("recent locations inserted" + tv_add.getText().toString() + " " + MainActivity.MyLat + " " + CommonFunction.Str_userId);

                    } catch (Exception e) {
                        System.out.println("recent catch cf" + e.getMessage());
                    }

                    // At drop-off the pin is saved under the drop-off keys and CurrentPlanActivity
                    // opens. At pickup it is saved under the pickup keys and the screen stays.
                    if (CommonFunction.INTENT_ID == 1) {
                        Intent intent = new Intent(MainActivity.this, CurrentPlanActivity.class);
                        if (CommonFunction.INTENT_ID == 0) {
                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, tv_add.getText().toString());
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, String.valueOf(MyLat));
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, String.valueOf(MyLong));
                            CommonFunction.toEdit.commit();
                        } else if (CommonFunction.INTENT_ID == 1) {
                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, tv_add.getText().toString());
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, String.valueOf(MyLat));
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, String.valueOf(MyLong));
                            CommonFunction.toEdit.commit();
                        }
                        startActivity(intent);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    } else {
                        if (CommonFunction.INTENT_ID == 0) {
                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, tv_add.getText().toString());
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, String.valueOf(MyLat));
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, String.valueOf(MyLong));
                            CommonFunction.toEdit.commit();
                        } else if (CommonFunction.INTENT_ID == 1) {
                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, tv_add.getText().toString());
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, String.valueOf(MyLat));
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, String.valueOf(MyLong));
                            CommonFunction.toEdit.commit();
                        }
                    }
                    break;

                // Opens the search screen on top of this one; this activity is not finished.
                case R.id.Lay_bottom:
                    startActivity(new Intent(MainActivity.this, SearchTabActivity.class));
                    break;

                // Exactly one car type shows its _hide variant, which marks it as chosen. Picking
                // a type resets the other two to their normal buttons. The codes "C", "A" and "B"
                // are stored in str_carType, and an empty value means none is chosen.
                case R.id.btn_economy:
                    str_carType = "C";
                    btn_economy.setVisibility(View.GONE);
                    btn_economy_hide.setVisibility(View.VISIBLE);

                    btn_business_hide.setVisibility(View.GONE);
                    btn_suv_hide.setVisibility(View.GONE);

                    btn_business.setVisibility(View.VISIBLE);
                    btn_suv.setVisibility(View.VISIBLE);

                    break;
                case R.id.btn_business:
                    str_carType = "A";
                    btn_business.setVisibility(View.GONE);
                    btn_business_hide.setVisibility(View.VISIBLE);

                    btn_economy_hide.setVisibility(View.GONE);
                    btn_suv_hide.setVisibility(View.GONE);


                    btn_economy.setVisibility(View.VISIBLE);
                    btn_suv.setVisibility(View.VISIBLE);

                    break;
                case R.id.btn_suv:
                    str_carType = "B";
                    btn_suv.setVisibility(View.GONE);

                    btn_suv_hide.setVisibility(View.VISIBLE);
                    btn_economy_hide.setVisibility(View.GONE);
                    btn_business_hide.setVisibility(View.GONE);

                    btn_economy.setVisibility(View.VISIBLE);
                    btn_business.setVisibility(View.VISIBLE);

                    break;
                // tv_add shows the loading text while a lookup runs and keeps it after a failed
                // one, so both ride buttons do nothing until an address has been shown.
                case R.id.btn_ridenow:
                    str_bookType = "now";

                    if (!tv_add.getText().toString().equals(getResources().getString(R.string.tv_AddressisLoading))) {
                        // get_calender stamps the current time; because str_bookType is "now",
                        // showTimee then saves the pin and opens CurrentPlanActivity.
                        get_calender();
                    }
                    break;
                case R.id.btn_ridelater:
                    str_bookType = "later";

                    if (!tv_add.getText().toString().equals(getResources().getString(R.string.tv_AddressisLoading))) {
                        // For "later", showTimee saves nothing, so the dialog from pickDateTime
                        // decides. get_calender has to run first because the dialog uses year,
                        // month, day, hour and min.
                        get_calender();
                        pickDateTime();
                    }
                    break;
            }

        }
    };

    /**
     * Receives the map once the fragment is ready; all camera and location wiring waits for this
     * call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // When Play services are missing or out of date, the error dialog is shown, cancelling it
        // closes the screen, and none of the map setup below runs.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (isAvailable != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(isAvailable, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
            return;
        }

        map.setMyLocationEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);

        // Each camera move updates zoomlevel and puts the camera centre into MyLat and MyLong.
        // Nothing is geocoded here; that happens when a drag is released or the map finishes
        // loading.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.e("Test Camera Latlng = ", cameraPosition.target.toString());
                Log.e("Test Camera Zoom  = ", String.valueOf(cameraPosition.zoom));

                MainActivity.this.zoomlevel = cameraPosition.zoom;

                MainActivity.MyLat = cameraPosition.target.latitude;
                MainActivity.MyLong = cameraPosition.target.longitude;

            }
        });
        // Once the map has loaded, the centre is geocoded directly through setLocation, without
        // the preference write that mthd_setLocation makes.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Log.e("TAG", map.getCameraPosition().target.toString());
                setLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
            }
        });
        MyLat = location.getLatitude();
        MyLong = location.getLongitude();
        System.out.println("OnMapReady " + MyLat + " and " + MyLong);
        // A 0,0 reading counts as no fix: the camera goes to a fixed fallback point at zoom 9 and
        // no tracking thread starts. With a fix, the camera zooms to 18 on it, the point is saved
        // and geocoded, and TrackDriverMethod starts as a daemon thread so it cannot keep the
        // process alive by itself.
        if (MyLat == 0 && MyLong == 0) {

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(27.55731155838726, 41.72050025314092), 9));
            markerPoints = new ArrayList<LatLng>();

        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyLat, MyLong), 18));
            markerPoints = new ArrayList<LatLng>();
            mthd_setLocation(MyLat, MyLong);
            thread = new TrackDriverMethod();
            thread.setDaemon(true);
            thread.start();
        }

    }

    /**
     * backKey is the back_key value. With 0 at the pickup stage, an exit confirmation is shown. With 0 at the
     * drop-off stage, or with 1, the flow restarts at pickup through newRide. Other values do
     * nothing.
     */
    public void back(int backKey) {
        if (backKey == 0) {
            if (CommonFunction.INTENT_ID == 0) {
                final Dialog add_dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                add_dialog.setCancelable(false);
                add_dialog.getWindow().setContentView(R.layout.custom_dialog);
                add_dialog.show();
                TextView txtheadr = (TextView) add_dialog.findViewById(R.id.textView1);
                TextView textV1 = (TextView) add_dialog.findViewById(R.id.textView2);
                TextView textV2 = (TextView) add_dialog.findViewById(R.id.textView3);
                txtheadr.setText(R.string.adh_Alert);
                textV2.setText(R.string.msg_exit);
                Button btnyes = (Button) add_dialog.findViewById(R.id.cancelbtn);
                Button btnno = (Button) add_dialog.findViewById(R.id.okbtn);

                btnyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // finishAffinity closes this activity and every activity below it in
                            // the current task that shares its affinity.
                            finishAffinity();
                        } catch (Exception e) {
                            System.out.println("logouterror=" + e.getMessage());
                        }
                    }
                });
                btnno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        add_dialog.dismiss();
                    }
                });
            } else if (CommonFunction.INTENT_ID == 1) {
                newRide();
            }
        } else if (backKey == 1) {
            newRide();
        }
    }

    /**
     * Resets to a fresh pickup: shows NewRideFragment, wipes stored pickup and drop-off data,
     * resets the car type and buttons, then restarts this activity.
     */
    private void newRide() {
        try {
            back_key = 0;
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction();
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            //  via back button call new fragment
            fragment = new NewRideFragment();
            ft.replace(R.id.frame, fragment);
            ft.commit();
            //  Remove all saved pickup and dropoff values
            CommonFunction.SharedPreference();
            // clear followed by commit empties the whole preference file behind
            // CommonFunction.toEdit, not only the pickup and drop-off keys.
            CommonFunction.toEdit.clear();
            CommonFunction.toEdit.commit();
            // Because INTENT_ID is set to 0 here, the check below always takes the pickup branch.
            CommonFunction.INTENT_ID = 0;
            str_carType = "";
            lay_car.setVisibility(View.GONE);
            lay_ride.setVisibility(View.VISIBLE);
            btn_economy.setVisibility(View.VISIBLE);
            btn_business.setVisibility(View.VISIBLE);
            btn_suv.setVisibility(View.VISIBLE);
            btn_economy_hide.setVisibility(View.GONE);
            btn_business_hide.setVisibility(View.GONE);
            btn_suv_hide.setVisibility(View.GONE);

            if (CommonFunction.INTENT_ID == 0) {
                actionBar.setTitle(getResources().getString(R.string.ab_pickupLoc));
                totitle.setText(getResources().getString(R.string.tv_AddressOfMapPin));
            } else if (CommonFunction.INTENT_ID == 1) {
                actionBar.setTitle(getResources().getString(R.string.ab_DropoffLoc));
                totitle.setText(getResources().getString(R.string.tv_DropAtMappin));
                CVLAY.setVisibility(View.VISIBLE);

            }

            // The activity is restarted with CLEAR_TOP so onCreate rebuilds the screen for the
            // pickup stage; this instance is not finished here.
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled by back(back_key), and the superclass handler is skipped for
        // this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back(back_key);
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the helper objects that the rest of onCreate depends on, then starts the version
     * check with the installed version code and name.
     */
    protected void initClasess() {

        cf = new CommonFunction(this);
        db = new DataBaseHelper(this);
        task_nearest_drivers = new nearest_drivers_task(this);

        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            System.out.println("Version code & name" + String.valueOf(versionCode) + " " + versionName);
            String checkversionCode = String.valueOf(versionCode);
            if (checkversionCode != null && versionName != null) {
                // The order must match VersionCheck.doInBackground: version code, version name,
                // user id, app and os at indexes 0 to 4.
                new VersionCheck().execute(checkversionCode, versionName, CommonFunction.c_userid, "CUSTOMER","ANDROID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves the point under plain keys chosen by stage, then geocodes it through setLocation.
     * Nothing happens when lay_funLayout is still null, as before initViews, or when INTENT_ID is
     * neither 0 nor 1.
     */
    protected void mthd_setLocation(Double latt, Double lngt) {
        if (lay_funLayout != null) {
            if (CommonFunction.INTENT_ID == 0) {
                CommonFunction.SharedPreference();
                CommonFunction.toEdit.putString("Pickuplatitude", String.valueOf(latt));
                System.out.println("checkplat" + latt);

                CommonFunction.toEdit.putString("Pickuplongitude", String.valueOf(lngt));
                System.out.println("checkplong" + lngt);
                CommonFunction.toEdit.commit();
                setLocation(latt, lngt);
                System.out.println("setlocationo " + latt + " " + lngt);
            } else if (CommonFunction.INTENT_ID == 1) {
                CommonFunction.SharedPreference();
                CommonFunction.toEdit.putString("Dropofflatitude", String.valueOf(latt));
                System.out.println("checkdlat" + latt);

                CommonFunction.toEdit.putString("Dropofflongitude", String.valueOf(lngt));
                System.out.println("checkdlong" + lngt);
                CommonFunction.toEdit.commit();
                setLocation(latt, lngt);
            }
        }
    }

    /**
     * Builds a Directions request from two points. Source (1.0, 2.0) and destination (3.0, 4.0)
     * give the query "origin=1.0,2.0&destination=3.0,4.0&sensor=false" after the "json?" path. The
     * doubles are written with Java's default formatting.
     */
    public static String getDirectionsUrl(LatLng sourcelatLng, LatLng toLatLng) {
        // Origin of route
        String str_origin = "origin=" + sourcelatLng.latitude + ","
                + sourcelatLng.longitude;

        // Destination of route
        String str_dest = "destination=" + toLatLng.latitude + ","
                + toLatLng.longitude;

        // Sensor flag
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"
                + output + "?" + parameters;
        return url;
    }

    /**
     * Geocodes only when internet and GPS are both on and the zoom is at least 11. Each failed
     * check hides the function layout and shows a matching snackbar, in that order of checks.
     */
    public void setLocation(Double current_lat, Double current_long) {
        if (cf.IsInternetOn()) {
            if (cf.isGpsOn()) {
                // A zoom of 9, as on the no-fix camera, fails here and shows the cannot-locate
                // snackbar; a zoom of 18 goes on to the lookup.
                if (zoomlevel >= 11) {
                    LatLng current_location = new LatLng(current_lat, current_long);
                    new LoadAddressTask().execute(current_lat, current_long);
                } else {
                    lay_funLayout.setVisibility(View.GONE);
                    Snackbar.make(lay_funLayout, getResources().getString(R.string.sb_wecant),
                            Snackbar.LENGTH_LONG).show();
                }
            } else {
                lay_funLayout.setVisibility(View.GONE);
                cf.snack_bar_Gps(lay_funLayout, MainActivity.this);
            }
        } else {
            lay_funLayout.setVisibility(View.GONE);
            cf.snack_bar_Internet(lay_funLayout, MainActivity.this);
        }
    }

    /**
     * Reverse-geocodes one point. doInBackground returns either the address text or a code, 444
     * for a country outside the served list, 131 for no internet and 333 for any exception, and
     * onPostExecute maps each code to a message.
     */
    public class LoadAddressTask extends AsyncTask<Double, Void, String> {
        String str = "";
        Double lat, lng;

        @Override
        protected String doInBackground(Double... geo) {
            try {
                System.out.println("tyrgp=" + geo);
                if (cf.IsInternetOn()) {
                    List<Address> addresses;
                    Geocoder gc = new Geocoder(getApplicationContext(),
                            Locale.getDefault());
                    // At most one result is asked for; an empty list makes get(0) throw, which the
                    // catch turns into 333.
                    addresses = gc.getFromLocation(geo[0], geo[1], 1);
                    System.out.println("Address" + addresses);
                    lat = geo[0];
                    lng = geo[1];
                    setaddress = addresses.get(0).getAddressLine(0);
                    sublocality = addresses.get(0).getSubLocality();
                    CityName = addresses.get(0).getLocality();
                    CountryName = addresses.get(0).getCountryName();
                    System.out.println(" sublocality " + sublocality);
                    System.out.println(" setaddress " + setaddress);
                    System.out.println(" CityName " + CityName);
                    System.out.println(" CountryName " + CountryName);
                    // Only results whose country name is one of the two listed produce an address;
                    // any other country yields 444. A null country name throws here and yields
                    // 333.
                    if (CountryName.equals("Nigeria") || CountryName.equals("India")) {
                        str = setaddress + "," + CityName + "," + CountryName;
                        // Any "null," fragment is removed, so a missing city turns "Road
                        // 1,null,India" into "Road 1,India".
                        if (str.contains("null,")) {
                            return str.replace("null,", "");
                        }
                    } else {
                        str = "444";
                    }
                } else str = "131";
            } catch (Exception e) {
                System.out.println("setlocationerror" + e.getMessage());
                e.printStackTrace();
                str = "333";
            }
            return str;
        }

        /**
         * Disables the address bar and shows the loading text; both stay that way unless the
         * lookup succeeds.
         */
        protected void onPreExecute() {

            Lay_add.setEnabled(false);
            tv_add.setText(getResources().getString(R.string.tv_AddressisLoading));
        }

        /**
         * An empty result, 444 or 333 hides the function layout with a snackbar; 131 shows the
         * internet snackbar only. Any other text is the address: it goes into tv_add and the
         * address bar is enabled again.
         */
        protected void onPostExecute(String str) {
            if (str.equals("")) {
                lay_funLayout.setVisibility(View.GONE);
                Snackbar.make(lay_funLayout, getResources().getString(R.string.sb_wecant),
                        Snackbar.LENGTH_LONG).show();
            } else if (str.equals("444")) {
                lay_funLayout.setVisibility(View.GONE);
                Snackbar.make(lay_funLayout, getResources().getString(R.string.sb_serviceCity),
                        Snackbar.LENGTH_LONG).show();
            } else if (str.equals("131")) {
                cf.snack_bar_Internet(lay_funLayout, MainActivity.this);
            } else if (str.equals("333")) {
                lay_funLayout.setVisibility(View.GONE);
                Snackbar.make(lay_funLayout, getResources().getString(R.string.sb_wecant),
                        Snackbar.LENGTH_LONG).show();
            } else {
                lay_funLayout.setVisibility(View.VISIBLE);
                Lay_add.setEnabled(true);
                tv_add.setText(str);
                System.out.println("Current address default" + tv_add.getText().toString() + " lat " + lat + " long " + lng);
                LatLng current_location = new LatLng(lat, lng);
            }
        }
    }

    /**
     * Captures the current date and time in the static fields, formats the date as dd/MM/yyyy, and
     * hands the hour and minute to showTimee, which may go on to book.
     */
    private void get_calender() {
// Process to get Current Time
        c = Calendar.getInstance(Locale.US);

//get current date time with Calender()
        SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        cur_Date = date_format.format(c.getTime());

        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        day = c.get(Calendar.DAY_OF_MONTH);

        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            ampm = "AM";
        } else if (c.get(Calendar.AM_PM) == Calendar.PM) {
            ampm = "PM";
        }

        showTimee(hour, min, ampm);
    }

    /**
     * Formats a 24-hour time as a 12-hour string with no space before the suffix: 0:07 gives
     * "12:07AM", 12:30 gives "12:30PM", 14:05 gives "2:05PM". It also clears later_Date and
     * later_Time.
     */
    private void showTimee(int hour, int min, String format) {
        String letter;
        if (hour == 0) {
            hour += 12;
            letter = "AM";
        } else if (hour == 12) {
            letter = "PM";
        } else if (hour > 12) {
            hour -= 12;
            letter = "PM";
        } else {
            letter = "AM";
        }

        if (min <= 9) {
            cur_Time = hour + ":" + "0" + min + letter;
        } else {
            cur_Time = hour + ":" + min + letter;
        }

        System.out.println("orginal" + hour + later_Time);
        later_Date = "";
        later_Time = "";

        String day = ".. addr";
        // Only a ride now is saved and moves on here; for a later ride the pickDateTime dialog
        // does that.
        if (str_bookType.equals("now")) {
            System.out.println(day + " else");

            Intent intent = new Intent(MainActivity.this, CurrentPlanActivity.class);
            if (CommonFunction.INTENT_ID == 0) {
                CommonFunction.SharedPreference();

                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, tv_add.getText().toString());
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, String.valueOf(MyLat));
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, String.valueOf(MyLong));
                CommonFunction.toEdit.commit();

                System.out.println("Current address ride now" + tv_add.getText().toString() + " lat " + lat + " long " + lng);
            } else if (CommonFunction.INTENT_ID == 1) {
                CommonFunction.SharedPreference();
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, tv_add.getText().toString());
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, String.valueOf(MyLat));
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, String.valueOf(MyLong));
                CommonFunction.toEdit.commit();
            }
            startActivity(intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
    }

    /**
     * Shows a date and time dialog that cannot be dismissed by back. On set, a time that is not
     * after now on today's date is refused with a toast; otherwise the pin is saved for the stage
     * and CurrentPlanActivity opens.
     */
    protected void pickDateTime() {
        final Dialog add_dialog = new Dialog(this, R.style.AppTheme_ActionBar);
        add_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_dialog.setCancelable(false);
        add_dialog.getWindow().setContentView(R.layout.activity_datetime);

        final DatePicker dp = (DatePicker) add_dialog.findViewById(R.id.datePicker1);
        final TimePicker tp = (TimePicker) add_dialog.findViewById(R.id.timePicker1);

        dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // The time picker starts one hour ahead of its default.
        tp.setCurrentHour(tp.getCurrentHour() + 1);

        // The allowed date range runs from one second ago to one day later (1000 * 60 * 60 * 24 =
        // 86,400,000 ms), so only today and tomorrow can be chosen.
        long currTime = System.currentTimeMillis() - 1000;
        dp.setMinDate(System.currentTimeMillis() - 1000);

        dp.setMaxDate(currTime + (1000 * 60 * 60 * 24));

        // The change listener snaps any date earlier than the stored year, month and day back to
        // them, in addition to the minimum date set above.
        dp.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker arg0, int mYear, int mMonth, int mDay) {

                if (mYear < year)
                    arg0.updateDate(year, month, day);
                if (mMonth < month && year == mYear)
                    arg0.updateDate(year, month, day);
                if (mDay < day && mYear == year && mMonth == month)
                    arg0.updateDate(year, month, day);
            }
        });
        Button set = (Button) add_dialog.findViewById(R.id.ok);
        Button cancel = (Button) add_dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add_dialog.cancel();
            }
        });

        set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CommonFunction.laterbuttonclick = 1;
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, which matches DatePicker's getYear and getMonth.
                Date chosenDate = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
                later_Date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(chosenDate);
                timepicker();

                // With now at 14:10 today: 14:30 passes (same hour, later minute), 14:05 and 13:50
                // are refused with a toast, and 15:00 passes by the outer else. On any other date
                // every time passes.
                if (MainActivity.year == dp.getYear() && MainActivity.month == dp.getMonth() && MainActivity.day == dp.getDayOfMonth()) {


                    if (hour == changedhour || hour > changedhour) {
                        System.out.println("user chose current time");
                        if (hour == changedhour) {
                            if (min < changedmin) {
                                System.out.println("dismiss dlg1");
                                add_dialog.dismiss();
                                Intent intent = new Intent(MainActivity.this, CurrentPlanActivity.class);
                                if (CommonFunction.INTENT_ID == 0) {


                                    CommonFunction.SharedPreference();
                                    CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, tv_add.getText().toString());
                                    CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, String.valueOf(MyLat));
                                    CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, String.valueOf(MyLong));
                                    CommonFunction.toEdit.commit();
                                } else if (CommonFunction.INTENT_ID == 1) {

                                    CommonFunction.SharedPreference();
                                    CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, tv_add.getText().toString());
                                    CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, String.valueOf(MyLat));
                                    CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, String.valueOf(MyLong));
                                    CommonFunction.toEdit.commit();
                                }
                                startActivity(intent);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterfuturetime), Toast.LENGTH_SHORT).show();
                            }

                        } else if (hour > changedhour) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterfuturetime), Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        System.out.println("dismiss dlg2");
                        add_dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, CurrentPlanActivity.class);

                        if (CommonFunction.INTENT_ID == 0) {


                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, tv_add.getText().toString());
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, String.valueOf(MyLat));
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, String.valueOf(MyLong));
                            CommonFunction.toEdit.commit();
                        } else if (CommonFunction.INTENT_ID == 1) {

                            CommonFunction.SharedPreference();
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, tv_add.getText().toString());
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, String.valueOf(MyLat));
                            CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, String.valueOf(MyLong));
                            CommonFunction.toEdit.commit();
                        }
                        startActivity(intent);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    }

                } else {
                    System.out.println("dismiss dlg3");
                    add_dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, CurrentPlanActivity.class);

                    if (CommonFunction.INTENT_ID == 0) {


                        CommonFunction.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, tv_add.getText().toString());
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, String.valueOf(MyLat));
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, String.valueOf(MyLong));
                        CommonFunction.toEdit.commit();
                    } else if (CommonFunction.INTENT_ID == 1) {


                        CommonFunction.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, tv_add.getText().toString());
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, String.valueOf(MyLat));
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, String.valueOf(MyLong));
                        CommonFunction.toEdit.commit();
                    }
                    startActivity(intent);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();

                }
                // This also runs after finish() on the success paths, formatting later_Time again
                // and clearing cur_Date and cur_Time.
                showTime(changedhour, changedmin);
                System.out.println("aDate=" + later_Date);
                System.out.println("aTime=" + later_Time);

            }

            // Reads the picker's 24-hour values into changedhour and changedmin; the comparison
            // above depends on this having run first.
            private void timepicker() {
                changedhour = tp.getCurrentHour();
                changedmin = tp.getCurrentMinute();
                System.out.println("hours" + changedhour);
                showTime(changedhour, changedmin);
            }


            // Same 12-hour formatting as showTimee, written to later_Time and format: 0:07 gives
            // "12:07AM" and 21:45 gives "9:45PM". It then clears the current-time pair.
            private void showTime(int hour, int min) {
                if (hour == 0) {
                    hour += 12;
                    format = "AM";
                } else if (hour == 12) {
                    format = "PM";
                } else if (hour > 12) {
                    hour -= 12;
                    format = "PM";
                } else {
                    format = "AM";
                }
                if (min <= 9) {
                    later_Time = hour + ":" + "0" + min + format;
                    System.out.println("latertime mins9" + later_Time);

                } else {
                    later_Time = hour + ":" + min + format;
                    System.out.println("latertime mins" + later_Time);
                }
                System.out.println("orginal" + hour + later_Time);

                cur_Date = "";
                cur_Time = "";
            }
        });
        add_dialog.setCancelable(false);
        add_dialog.show();

    }

    /**
     * Clearing the flag lets the tracking loop end after its current pass, about a second later.
     */
    @Override
    public void onDestroy() {
        System.out.println("Thread destroyed in mainactivity");
        keepTracking = false;
        super.onDestroy();
    }

    /**
     * Polls about once a second while keepTracking is true, passing the device location and the
     * map to the nearest-drivers task. Any exception, including an interrupted sleep, is logged
     * and the loop carries on. Clearing keepTracking is the only way it stops.
     */
    public class TrackDriverMethod extends Thread {
        public void run() {


            while (keepTracking) {
                try {
                    if (cf.IsInternetOn()) {
                        System.out.println("Thread runs in mainactivity");
                    }
                    // Uses the device fix, not the map centre, and passes map to the task from
                    // this background thread.
                    task_nearest_drivers.inputs(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), map);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    System.out.println("Track page thread==>" + e.getMessage());
                    e.printStackTrace();

                }
            }

        }

    }

    /**
     * Posts the installed version to the server and acts on its answer on the main thread.
     */
    private class VersionCheck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... data) {
            String result1 = null;
            if (cf.IsInternetOn()) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(CommonFunction.api + CommonFunction.php_CHECK_VERSION);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("ver_code", data[0]));
                    nameValuePairs.add(new BasicNameValuePair("ver_name", data[1]));
                    nameValuePairs.add(new BasicNameValuePair("userid", data[2]));
                    nameValuePairs.add(new BasicNameValuePair("app", data[3]));
                    nameValuePairs.add(new BasicNameValuePair("os", data[4]));

                    // The five values are sent as a UTF-8 form body under the names the server
                    // expects.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("versioncheck response" + response.toString());
                    JSONObject json = new JSONObject(response);
                    // getString throws when success or message is missing, and the catch then
                    // returns null.
                    result1 = json.getString("success");
                    String result2 = json.getString("message");
                    System.out.println("versioncheck result1=" + result1 + " " + result2);

                } catch (Exception e) {
                    System.out.println("versioncheck error " + e.getMessage());
                    result1 = null;
                }
            } else result1 = "333";
            return result1;

        }

        /**
         * "1" triggers cf.app_update and "333" shows the no-internet snackbar; null or any other
         * value does nothing.
         */
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.equals("1")) {
                    cf.app_update(MainActivity.this);
                } else if (result.equals("333")) {
                    cf.snack_bar_Internet(lay_funLayout, MainActivity.this);
                } else {
                    System.out.println("versioncheck no new update");
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // beginUpdates here and endUpdates in onPause confine location listening to the time the
        // screen is in the foreground.
        location.beginUpdates();
        // The device fix is taken only while there is no map; once it is there, MyLat and MyLong
        // stay the map centre (the pin) that onCameraChange writes.
        if (map == null) {
            MyLat = location.getLatitude();
            MyLong = location.getLongitude();
        }
        System.out.println("OnResume lat " + MyLat + " long " + MyLong);
    }

    @Override
    protected void onPause() {
        location.endUpdates();
        super.onPause();
    }

}
