/*
 * Fetches the drivers near a given point from the server and shows each as a car marker on a
 * Google map. Calling inputs stores the map, clears the buffers left by an earlier run and starts
 * RetrieveTrackInfo. Its background step posts the coordinates, reads the JSON reply and turns
 * each driver field into a "~"-joined string, then splits it into parallel arrays. The UI-thread
 * step clears the map and adds one marker per driver with non-zero coordinates. Each marker's
 * driver details are kept in extraMarkerInfo under the marker id.
 */
package com.quadero.keke_g.Activity;

import android.content.Context;
import android.os.AsyncTask;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class nearest_drivers_task {
    CommonFunction cf;
    Context con;

    /**
     * Each str_ field grows by one "~"-ended value per driver, and the matching arr_ field is its
     * split form, so index k refers to the same driver in each array.
     */
    String str_driverid = "",str_name = "",str_lat = "",str_lng = "",str_dist = "",str_dur = "";
    String[] arr_driverid = null,arr_name = null,arr_lat = null,arr_lng = null,arr_dist = null,arr_dur = null;

    GoogleMap map;

    /**
     * Set to 1 by the background step only after a reply with a non-zero success value has been
     * parsed; onPostExecute draws markers only when it is 1.
     */
    public int show_handler;

    HashMap<String, String> Hdata;
    String TAG_DRIVERID = "driverid";
    String TAG_NAME = "name";
    String TAG_LAT = "lat";
    String TAG_LNG = "lng";
    String TAG_DISTANCE = "distance";
    String TAG_DURATION = "dur";

    Marker mark;
    /**
     * Keyed by the marker id string; each value is a per-driver map using the TAG_ keys as its
     * keys.
     */
    HashMap<String, HashMap> extraMarkerInfo = new HashMap<String, HashMap>(); // Maps a marker to
    // show extra info
    // in
    // InfoWindow




    public nearest_drivers_task(Context con) {
        this.con= con;


    }

    /**
     * Must run before any drawing, since it creates cf and sets map. A null lat or lng starts
     * nothing. Otherwise the buffers are reset first so the new results are not appended to the
     * previous ones.
     */
    public void inputs(String lat, String lng, GoogleMap map) {
        cf = new CommonFunction(con);
        this.map = map;

        if (lat != null && lng != null) {
            str_driverid = "";
            str_name = "";
            str_lat = "";
            str_lng = "";
            str_dist = "";
            str_dur = "";
            arr_driverid = null;
            arr_name = null;
            arr_lat = null;
            arr_lng = null;
            arr_dist = null;
            arr_dur = null;


            // lat and lng arrive in doInBackground as param[0] and param[1] and are posted as the
            // form fields latitude and longitude.
            new RetrieveTrackInfo().execute(lat, lng);

        }
    }

    class RetrieveTrackInfo extends AsyncTask<String, Void, String> {

        protected void onPreExecute(String result) {

        }

        @Override
        protected String doInBackground(String... param) {
            try {
                // When offline nothing is requested and no field changes, so onPostExecute sees
                // whatever show_handler already holds.
                if (CommonFunction.IsInternetOn()) {

                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        // Creating HTTP Post
                        HttpPost httppost = new HttpPost(CommonFunction.api
                                + CommonFunction.php_SHOW_NEAREST_DRIVERS);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("latitude", param[0]));
                        nameValuePairs.add(new BasicNameValuePair("longitude", param[1]));
                        System.out.println("NDT" + param[0] + " and " + param[1]);
                        httppost.setEntity(new UrlEncodedFormEntity(
                                nameValuePairs, "UTF-8"));
                        // Making HTTP Request
                        String response = httpclient
                                .execute(httppost, new BasicResponseHandler());

                        System.out.println("NDT data response" + response.toString());
                        // response data
                        JSONObject json = new JSONObject(response.toString());
                        String result = json.getString("success");
                        System.out.println("NDT result1=" + result);
                        // A success value of 0 means failure and leaves the arrays unset; any
                        // other number leads to reading the "product" array. A non-numeric value
                        // throws here and is caught below.
                        int res = Integer.parseInt(result);

                        if (res == 0) {
                            System.out.println("NDT failure");
                            json.getString("message");

                        } else {
                            System.out.println("NDT data success");
                            JSONArray jArray = json.getJSONArray("product");

                            System.out.println("NDT data1" + jArray.length());
                            for (int r = 0; r < jArray.length(); r++) {
                                JSONObject jsonobj = jArray.getJSONObject(r);
                                System.out.println("II==" + String.valueOf(r));
                                System.out.println("jsonobj==" + jsonobj);

                                // Values are appended with a trailing separator, so after drivers
                                // 7 and 9 this holds "7~9~".
                                str_driverid = str_driverid + jsonobj.getString("driverid") + "~";
                                System.out.println("strrepnamemain=" + str_driverid);
                                str_name = str_name + jsonobj.getString("drivername") + "~";
                                System.out.println("strrepnamemain=" + str_name);
                                str_lat = str_lat + jsonobj.getString("latitude") + "~";
                                System.out.println("strlat=" + str_lat);
                                str_lng = str_lng + jsonobj.getString("longitude") + "~";
                                System.out.println("strlong=" + str_lng);
                                str_dist = str_dist + jsonobj.getString("distance") + "~";
                                System.out.println("struserid=" + str_dist);
                                str_dur = str_dur + jsonobj.getString("duration") + "~";
                                System.out.println("struserid=" + str_dur);

                                Double la = 0.0;
                                Double lon = 0.0;
                                // The literal text "Null" is removed from ids, names and
                                // durations. In the coordinates it becomes "0.0", so parseDouble
                                // later succeeds and the zero check skips the marker. Each replace
                                // runs over the whole accumulated string, and distances are left
                                // as received.
                                if (str_driverid.contains("Null")) {
                                    str_driverid = str_driverid.replace("Null", "");
                                }
                                if (str_name.contains("Null")) {
                                    str_name = str_name.replace("Null", "");
                                }
                                if (str_lat.contains("Null")) {
                                    str_lat = str_lat.replace("Null", "" + la);
                                    // la and lon are parsed only when "Null" appeared and are not
                                    // used after this block.
                                    la = Double.parseDouble(jsonobj.getString("latitude").replace("Null", "" + la));
                                    System.out.println("strrlat1" + str_lat);
                                }
                                if (str_lng.contains("Null")) {
                                    str_lng = str_lng.replace("Null", "" + lon);
                                    lon = Double.parseDouble(jsonobj.getString("longitude").replace("Null", "" + lon));
                                    System.out.println("strrlong1" + str_lng);
                                }
                                if (str_dur.contains("Null")) {
                                    str_dur = str_dur.replace("Null", "");
                                }

                            }

                            // split drops trailing empty strings, so "7~9~" gives ["7","9"]. A
                            // field whose last values are empty, such as "a~~", gives the shorter
                            // ["a"].
                            arr_driverid = str_driverid.split("~");
                            System.out.println("arr_repname1="
                                    + arr_driverid);

                            arr_name = str_name.split("~");
                            System.out.println("arr_repname1="
                                    + arr_name);

                            arr_lat = str_lat.split("~");
                            System.out.println("arr_lat1="
                                    + arr_lat);

                            arr_lng = str_lng.split("~");
                            System.out.println("arr_lng1="
                                    + arr_lng);

                            arr_dist = str_dist.split("~");
                            System.out.println("arr_photourl="
                                    + arr_dist);
                            arr_dur = str_dur.split("~");
                            System.out.println("arr_photourl="
                                    + arr_dur);

                            show_handler = 1;
                        }
                    } catch (Exception e) {
                        System.out.println("Error in Json"
                                + e.getMessage());

                    }
                }

            } catch (Exception e) {
                System.out.println("");

            }
            // Always returns null; the results reach onPostExecute through the fields set above.
            return null;
        }

        protected void onPostExecute(String result) {

            // Runs on the UI thread and checks connectivity again before touching the map.
            if (CommonFunction.IsInternetOn()) {

                if (show_handler == 1) {
                    System.out.println("ifpost==");
                    try {
                        // Removes every marker from the earlier run before redrawing. Entries
                        // already in extraMarkerInfo are kept.
                        map.clear();
                        // Bounded by arr_lat's length. An exception here, such as an index past a
                        // shorter array or a coordinate that is not a number, stops the remaining
                        // markers and is caught silently.
                        for (int k = 0; k < arr_lat.length; k++) {
                            // A new map for each driver, so every marker keeps its own details
                            // rather than sharing the last driver's.
                            Hdata = new HashMap<String, String>();

                            Hdata.put(TAG_DRIVERID, arr_driverid[k]);
                            Hdata.put(TAG_NAME, arr_name[k]);
                            Hdata.put(TAG_LAT, arr_lat[k]);
                            Hdata.put(TAG_LNG, arr_lng[k]);
                            Hdata.put(TAG_DISTANCE, arr_dist[k]);
                            Hdata.put(TAG_DURATION, arr_dur[k]);

                            // add a marker on the map for each driver
                            // and return it so we can use this marker
                            // reference later
                            double latit = Double.parseDouble(arr_lat[k]);
                            double longi = Double.parseDouble(arr_lng[k]);
                            System.out.println("lat &lag "+arr_lat[k]+arr_lng[k]);
                            // Both coordinates must be non-zero, so a driver whose "Null"
                            // coordinate was turned into 0.0 gets no marker.
                            if (latit != 0.0 && longi != 0.0) {

                                Marker mark = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(latit, longi))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));

                                // add more marker info from hashmap to hashmap
                                // of markers
                                extraMarkerInfo.put(mark.getId(), Hdata);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
