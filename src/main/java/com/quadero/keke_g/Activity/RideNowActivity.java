/*
 * Reads pickup and drop coordinates and a booking id from the intent extras, marks them on a
 * Google map and runs a ripple animation around the pickup point. A NearbyDriver task then posts
 * the pickup coordinates and booking id to the server to find a driver. While the request runs, a
 * Handler advances the progress bar once a second, gated by isStart, which the task sets in
 * onPreExecute and clears in onPostExecute. On a success value of "1" the driver details go into
 * public static fields and TrackRide opens. Any other result shows a message and returns to
 * MainActivity, and both paths reset the shared booking state. The back button does nothing, so
 * the user stays on this screen until the search ends.
 */
package com.quadero.keke_g.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.MapRipple;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RideNowActivity extends AppCompatActivity
{

    GoogleMap map;
    CommonFunction cf;
    /**
     * Static copies of the last intent extras, shared across instances and readable from other
     * classes, each starting as "".
     */
    public static String b_plat = "", b_plong = "", b_rid = "", b_dlat = "", b_dlong = "", b_ploc = "", b_dloc = "";
    /**
     * Parsed from the b_ strings in onCreate. An empty string throws NumberFormatException and a
     * null throws NullPointerException, so the extras must hold numeric coordinates.
     */
    Double dou_plat, dou_plong, dou_dlat, dou_dlong;
    TextView tv_picklocation, tv_droplocation;
    /**
     * While true, each handler tick adds one to pStatus.
     */
    boolean isStart;
    ProgressBar pb;
    MapRipple mapRipple;
    String str_result = "";
    String str_message = "";
    String response = "";
    /**
     * Progress counter in ticks. For example, after five ticks with isStart true, setProgress
     * receives 5.
     */
    private int pStatus = 0;
    private Handler handler = new Handler();
    /**
     * Filled by doInBackground when the server answers success 1, then read in onPostExecute to
     * build the TrackRide intent.
     */
    public static String str_driverId = "";
    public static String str_driverName = "";
    public static String str_driverMobnum = "";
    public static String str_driverVehnum = "";
    public static String str_driverImage = "";
    public static String str_driverLat = "";
    public static String str_driverLng = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ridenow);
        cf = new CommonFunction(this);
        Bundle b = getIntent().getExtras();

        // With no extras the static b_ fields keep the values from the previous launch, or "" on
        // the first one.
        if (b != null)
        {
            b_plat = b.getString("plat");
            b_plong = b.getString("plong");
            b_rid = b.getString("rid");
            b_dlat = b.getString("dlat");
            b_dlong = b.getString("dlong");
            b_ploc = b.getString("piclocate");
            b_dloc = b.getString("droplocate");

            System.out.println("RNA intent values " + b_plat + " " + b_plong + " " + b_rid + " " + b_dlat + " " + b_dlong + " " + b_ploc + " " + b_dloc);
        }

        tv_droplocation = (TextView) findViewById(R.id.droplocation);
        tv_picklocation = (TextView) findViewById(R.id.picklocation);

        pb = (ProgressBar) findViewById(R.id.progressBar);

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
        map.setMyLocationEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);


        // The labels come from CommonFunction.PLs and DLs, not from the piclocate and droplocate
        // extras read above.
        tv_picklocation.setText(CommonFunction.PLs);
        tv_droplocation.setText(CommonFunction.DLs);

        dou_plat = Double.parseDouble(b_plat);
        System.out.println("Double plat value=" + dou_plat);
        dou_plong = Double.parseDouble(b_plong);
        System.out.println("Double plong value=" + dou_plong);
        dou_dlat = Double.parseDouble(b_dlat);
        System.out.println("Double dlat value=" + dou_dlat);
        dou_dlong = Double.parseDouble(b_dlong);
        System.out.println("Double dlong value=" + dou_dlong);

        if ((dou_plat != null) && (dou_plong != null))
        {
            // Zoom 19 around the pickup. When a drop point exists, the block below then moves the
            // camera to the drop point at zoom 14.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dou_plat, dou_plong), 19));
            map.addMarker(new MarkerOptions()
                    .title(getResources().getString(R.string.tv_PICKUP))
                    .position(new LatLng(dou_plat, dou_plong)).icon(BitmapDescriptorFactory.fromResource(R.drawable.bigmarker)));

        }

        // A drop point counts as present only when both coordinates are nonzero. For example, lat
        // 6.5 with long 0.0 gets no drop marker here, yet still takes the else branch below.
        if ((dou_dlat != 0.0) && (dou_dlong != 0.0))
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dou_dlat, dou_dlong), 14));
            map.addMarker(new MarkerOptions()
                    .title(getResources().getString(R.string.tv_DROPOFF))
                    .position(new LatLng(dou_dlat, dou_dlong)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_new_marker)));
        }

        // Both ripples are centred on the pickup. With no drop point they use distance 500 over
        // 6000 ms, otherwise distance 3000 over 12000 ms.
        if ((dou_dlat == 0.0) && (dou_dlong == 0.0))
        {
            mapRipple = new MapRipple(map, new LatLng(dou_plat, dou_plong), this);
            mapRipple.withNumberOfRipples(3);
            mapRipple.withFillColor(Color.parseColor("#00000000"));
            mapRipple.withStrokeColor(R.color.colorPrimaryDark);
            mapRipple.withStrokewidth(10);
            mapRipple.withDistance(500);
            mapRipple.withRippleDuration(6000);
            mapRipple.withTransparency(0.5f);
            mapRipple.startRippleMapAnimation();
        } else
        {
            mapRipple = new MapRipple(map, new LatLng(dou_plat, dou_plong), this);
            mapRipple.withNumberOfRipples(3);
            mapRipple.withFillColor(Color.parseColor("#00000000"));
            mapRipple.withStrokeColor(R.color.colorPrimaryDark);
            mapRipple.withStrokewidth(10);
            mapRipple.withDistance(3000);
            mapRipple.withRippleDuration(12000);
            mapRipple.withTransparency(0.5f);
            mapRipple.startRippleMapAnimation();
        }

        // Argument order is latitude, longitude, booking id, matching indexes 0, 1 and 2 in
        // doInBackground.
        new NearbyDriver().execute(new String[] { b_plat, b_plong, b_rid });

        // Advances the progress bar once a second while the driver search runs
        handler = new Handler()
        {
            // Runs on the main thread, so updating the progress bar here is allowed.
            public void handleMessage(Message msg)
            {

                if (isStart)
                {
                    pStatus += 1;
                }

                pb.setProgress(pStatus);
                // The handler reposts itself every 1000 ms until onDestroy removes its messages.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        };
        // Sends the first tick. Each tick then schedules the next one.
        handler.sendEmptyMessage(0);

    }

    /**
     * Empty on purpose, so back presses are ignored during the driver search.
     */
    @Override
    public void onBackPressed()
    {
    }

    protected void onStop()
    {
        super.onStop();
        // Stops the ripple while the screen is hidden. onStart restarts it, and since onCreate
        // runs before onStart, mapRipple is already set.
        if (mapRipple.isAnimationRunning())
        {
            mapRipple.stopRippleMapAnimation();
        }
    }

    @SuppressLint("MissingSuperCall")
    protected void onStart()
    {
        super.onStart();
        if (!mapRipple.isAnimationRunning())
        {
            mapRipple.startRippleMapAnimation();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes pending ticks, which ends the self-reposting loop.
        handler.removeCallbacksAndMessages(null);
    }

    private class NearbyDriver extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            // Starts the progress count before the request begins.
            isStart = true;
        }

        @Override
        protected String doInBackground(String... str_data)
        {
            try
            {
                String url = CommonFunction.api + cf.php_ridenowdriver;

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("lat", str_data[0]));
                nameValuePairs.add(new BasicNameValuePair("long", str_data[1]));
                nameValuePairs.add(new BasicNameValuePair("booking_id", str_data[2]));
                System.out.println("getdis input value" + str_data[0] + " " + str_data[1] + " " + str_data[2]);

                // Sends the parameters as a UTF-8 form-encoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException on a status of 300 or above. The catch below turns that
                // into a null result.
                response = httpclient.execute(httppost, responseHandler);
                System.out.println("getdis response" + response.toString());

                JSONObject json = new JSONObject(response);

                str_result = json.getString("success");

                // Only "0" and "1" are handled. With "0" the server message is kept for the toast,
                // and with "1" all seven driver fields are read; a missing key throws and leads to
                // the null result.
                if (Integer.parseInt(str_result) == 0)
                {
                    System.out.println("getdis failure");
                    str_message = json.getString("message");
                } else if (Integer.parseInt(str_result) == 1)
                {
                    System.out.println("getdis success");
                    str_driverId = json.getString("driver_id");
                    str_driverName = json.getString("drivername");
                    str_driverMobnum = json.getString("mob");
                    str_driverVehnum = json.getString("vehnum");
                    str_driverImage = json.getString("driverimage");
                    str_driverLat = json.getString("driverlat");
                    str_driverLng = json.getString("driverlng");
                }
                // Holds the task for another four seconds after the reply, so the progress bar
                // advances about four more ticks before the screen changes.
                Thread.sleep(4000);
            } catch (Exception e)
            {
                System.out.println("catch getdis error" + e.getMessage());
                // Any exception from the network, JSON parsing or integer parsing returns null,
                // which onPostExecute treats as the generic error case.
                return null;
            }

            return str_result;
        }

        @Override
        protected void onPostExecute(String resp)
        {
            // Stops the count. The handler keeps reposting, but the progress value stays where it
            // is.
            isStart = false;
            if (resp != null)
            {
                // Only the exact string "1" opens TrackRide. "0" and any other value fall to the
                // message branch.
                if (resp.equals("1"))
                {
                    // Clears the shared booking state before the extras are built, so any
                    // CommonFunction field reset here is read after its reset.
                    CommonFunction.isbooking = true;
                    CommonFunction.FAR = "";
                    CommonFunction.confirmid = 0;
                    MainActivity.str_carType = "";
                    MainActivity.str_bookType = "";

                    CommonFunction.SharedPreference();
                    CommonFunction.toEdit.clear();
                    CommonFunction.toEdit.commit();
                    CommonFunction.INTENT_ID = 0;

                    // Passes the driver details from this response along with the pickup data held
                    // in CommonFunction. bstatus is always "3" from this screen.
                    Intent in = new Intent(RideNowActivity.this, TrackRide.class);
                    in.putExtra("driverid", str_driverId);
                    in.putExtra("plat", CommonFunction.PLAT);
                    in.putExtra("plong", CommonFunction.PLNG);
                    in.putExtra("rid", CommonFunction.str_cusrefid);
                    in.putExtra("vehiclenum", str_driverVehnum);
                    in.putExtra("drivername", str_driverName);
                    in.putExtra("bstatus", "3");
                    in.putExtra("drivernumber", str_driverMobnum);
                    in.putExtra("image", str_driverImage);
                    in.putExtra("fare", CommonFunction.FAR);
                    in.putExtra("picdate", CommonFunction.DTs);
                    in.putExtra("pictime", CommonFunction.TMs);
                    in.putExtra("piclocate", CommonFunction.PLs);
                    in.putExtra("droplocate", CommonFunction.DLs);
                    RideNowActivity.this.startActivity(in);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RideNowActivity.this.finish();
                } else
                {
                    // Shows the server's message, then resets the booking state and returns home,
                    // the same way RideLaterActivity does.
                    Toast.makeText(RideNowActivity.this, str_message, Toast.LENGTH_SHORT).show();
                    CommonFunction.dismissTProgress();
                    CommonFunction.isbooking = true;
                    CommonFunction.FAR = "";
                    CommonFunction.confirmid = 0;
                    MainActivity.str_carType = "";
                    MainActivity.str_bookType = "";

                    CommonFunction.SharedPreference();
                    CommonFunction.toEdit.clear();
                    CommonFunction.toEdit.commit();
                    CommonFunction.INTENT_ID = 0;
                    Intent iHome = new Intent(RideNowActivity.this, MainActivity.class);
                    iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iHome);
                    finish();
                }
            } else
            {

                // A null result has no server message, so a generic resource string is shown
                // before the same reset and return to MainActivity.
                Toast.makeText(RideNowActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                CommonFunction.dismissTProgress();
                CommonFunction.isbooking = true;
                CommonFunction.FAR = "";
                CommonFunction.confirmid = 0;
                MainActivity.str_carType = "";
                MainActivity.str_bookType = "";

                CommonFunction.SharedPreference();
                CommonFunction.toEdit.clear();
                CommonFunction.toEdit.commit();
                CommonFunction.INTENT_ID = 0;
                Intent iHome = new Intent(RideNowActivity.this, MainActivity.class);
                iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iHome);
                finish();
            }
        }
    }
}
