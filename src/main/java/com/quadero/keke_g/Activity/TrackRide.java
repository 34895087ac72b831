package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quadero.keke_g.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one booked ride. Started with 14 String extras: driverid, plat, plong, rid, vehiclenum,
 * drivername, bstatus, drivernumber, image, fare, picdate, pictime, piclocate, droplocate (any
 * may be missing or empty). It shows the pickup point on the map when plat/plong are numbers,
 * the ride reference, the status ("0" booked, "3" driver assigned, "4" completed, "5"
 * cancelled), pickup and drop, date and time, fare and, once a driver is assigned, the driver's
 * name, number, vehicle and photo. Back goes to MainActivity (CLEAR_TOP).
 */
public class TrackRide extends AppCompatActivity {

    /** Zoom of the camera on the pickup marker. */
    static final float PICKUP_ZOOM = 15f;

    String str_driverid = "", str_plat = "", str_plong = "", str_rid = "", str_vehiclenum = "",
            str_drivername = "", str_bstatus = "", str_drivernumber = "", str_image = "",
            str_fare = "", str_picdate = "", str_pictime = "", str_piclocate = "", str_droplocate = "";

    TextView tv_ref, tv_status, tv_pickup, tv_drop, tv_date, tv_time, tv_fare,
            tv_drivername, tv_drivernumber, tv_vehicle;
    ImageView img_driver;
    LinearLayout lay_driver;
    ActionBar actionBar = null;
    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_ride);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.scr_track_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        readExtras(getIntent());

        tv_ref = (TextView) findViewById(R.id.tv_track_ref);
        tv_status = (TextView) findViewById(R.id.tv_track_status);
        tv_pickup = (TextView) findViewById(R.id.tv_track_pickup);
        tv_drop = (TextView) findViewById(R.id.tv_track_drop);
        tv_date = (TextView) findViewById(R.id.tv_track_date);
        tv_time = (TextView) findViewById(R.id.tv_track_time);
        tv_fare = (TextView) findViewById(R.id.tv_track_fare);
        lay_driver = (LinearLayout) findViewById(R.id.lay_track_driver);
        tv_drivername = (TextView) findViewById(R.id.tv_track_drivername);
        tv_drivernumber = (TextView) findViewById(R.id.tv_track_drivernumber);
        tv_vehicle = (TextView) findViewById(R.id.tv_track_vehicle);
        img_driver = (ImageView) findViewById(R.id.img_track_driver);

        showRide();
        showDriver();
        showPickupOnMap();
    }

    /**
     * Copies the 14 extras into the str_* fields; a missing extra reads as "".
     */
    private void readExtras(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return;
        }
        str_driverid = extra(extras, "driverid");
        str_plat = extra(extras, "plat");
        str_plong = extra(extras, "plong");
        str_rid = extra(extras, "rid");
        str_vehiclenum = extra(extras, "vehiclenum");
        str_drivername = extra(extras, "drivername");
        str_bstatus = extra(extras, "bstatus");
        str_drivernumber = extra(extras, "drivernumber");
        str_image = extra(extras, "image");
        str_fare = extra(extras, "fare");
        str_picdate = extra(extras, "picdate");
        str_pictime = extra(extras, "pictime");
        str_piclocate = extra(extras, "piclocate");
        str_droplocate = extra(extras, "droplocate");
    }

    private static String extra(Bundle extras, String key) {
        String value = extras.getString(key);
        return value == null ? "" : value.trim();
    }

    /**
     * Fills the ride rows; a value that is empty, "null" or "N/A" shows as "-".
     */
    private void showRide() {
        tv_ref.setText(orNone(str_rid));
        tv_status.setText(statusText(str_bstatus));
        tv_pickup.setText(orNone(str_piclocate));
        tv_drop.setText(orNone(str_droplocate));
        tv_date.setText(orNone(str_picdate));
        tv_time.setText(orNone(str_pictime));
        tv_fare.setText(orNone(str_fare));
    }

    /**
     * Shows the driver block when a driver is assigned (any of driver id, name, number or
     * vehicle is a real value), with the photo loaded by Picasso when "image" is a URL.
     * Otherwise the block stays hidden.
     */
    private void showDriver() {
        boolean assigned = isSet(str_driverid) || isSet(str_drivername)
                || isSet(str_drivernumber) || isSet(str_vehiclenum);
        if (!assigned) {
            lay_driver.setVisibility(View.GONE);
            return;
        }
        lay_driver.setVisibility(View.VISIBLE);
        tv_drivername.setText(orNone(str_drivername));
        tv_drivernumber.setText(orNone(str_drivernumber));
        tv_vehicle.setText(orNone(str_vehiclenum));

        String lower = str_image.toLowerCase();
        if (isSet(str_image) && (lower.startsWith("http://") || lower.startsWith("https://"))) {
            img_driver.setVisibility(View.VISIBLE);
            try {
                Picasso.with(this).load(str_image).into(img_driver);
            } catch (Exception e) {
                System.out.println("trackride driver image " + e.getMessage());
            }
        } else {
            img_driver.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a marker on the pickup point and centres the map on it, when plat/plong are numbers
     * (and not 0,0, which means "none"). Otherwise the map is left as it is.
     */
    private void showPickupOnMap() {
        final LatLng pickup = pickupLatLng();
        if (pickup == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map_track);
        if (!(fragment instanceof SupportMapFragment)) {
            return;
        }
        ((SupportMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap == null) {
                    return;
                }
                map = googleMap;
                String title = isSet(str_piclocate) ? str_piclocate : getString(R.string.tv_PICKUP);
                map.addMarker(new MarkerOptions().position(pickup).title(title));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(pickup, PICKUP_ZOOM));
            }
        });
    }

    /**
     * The pickup point from plat/plong, or null when either is not a finite number in range, or
     * both are 0.
     */
    LatLng pickupLatLng() {
        try {
            double lat = Double.parseDouble(str_plat);
            double lng = Double.parseDouble(str_plong);
            if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isInfinite(lat) || Double.isInfinite(lng)) {
                return null;
            }
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                return null;
            }
            if (lat == 0 && lng == 0) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Text of a bstatus value: "0" booked / waiting for a driver, "3" driver assigned,
     * "4" completed, "5" cancelled; any other value is shown as it is ("-" when empty).
     */
    String statusText(String bstatus) {
        if (bstatus.equals("0")) {
            return getString(R.string.scr_status_booked);
        } else if (bstatus.equals("3")) {
            return getString(R.string.scr_status_assigned);
        } else if (bstatus.equals("4")) {
            return getString(R.string.scr_status_completed);
        } else if (bstatus.equals("5")) {
            return getString(R.string.scr_status_cancelled);
        }
        return orNone(bstatus);
    }

    /** True for a real value: not empty, not "null", not "N/A". */
    static boolean isSet(String value) {
        return value != null && !value.trim().equals("")
                && !value.trim().equalsIgnoreCase("null") && !value.trim().equalsIgnoreCase("N/A");
    }

    private String orNone(String value) {
        return isSet(value) ? value : getString(R.string.scr_value_none);
    }

    private void back() {
        Intent intent = new Intent(TrackRide.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
