package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.Directions_JSONParser;
import com.quadero.keke_g.Supports.VolleySingleton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPlanActivity extends AppCompatActivity {

    /**
     * Static, so it keeps the last URL built by any instance until bookingcheck runs again.
     */
    public static String JSON_URL_bookingchck = "";
    Button btn_promocode;
    public static Dialog add_dialog;

    int id;

    public static TextView tv_pickaddtional, tv_dropadditional;

    CommonFunction cf;
    GoogleMap map;

    DataBaseHelper db;

    /**
     * Generic throw helper. T is inferred at the call site and the cast is unchecked, so any
     * Throwable, checked or not, leaves here without a throws clause. The RuntimeException return
     * type lets a caller write "throw rethrow$(e)" so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void bookingcheck() {

        try {

            JSON_URL_bookingchck = cf.booking + "newbooking?bookingId=" + cf.str_cusrefid + "&latitude=" + cf.PLAT + "&longitude=" + cf.PLNG;
            System.out.println("ACCEPT URL "+JSON_URL_bookingchck);

            StringRequest strreq = new StringRequest(Request.Method.GET, JSON_URL_bookingchck, new Response.Listener<String>() {


                public void onResponse(String response) {

                    String str_status, str_errorCode;
                    System.out.println("ACCEPT book" + response.toString());
                    try {
                        JSONObject jobj = new JSONObject(response);
                        str_errorCode = jobj.getString("errorCode");
                        // Only errorCode 0 and 1 are handled. Any other number is ignored.
                        if(Integer.parseInt(str_errorCode)==0)
                        {
                            str_status = jobj.getString("status");
                            System.out.println("ACCEPT SUCCESS "+str_status.toString());
                        }
                        else if(Integer.parseInt(str_errorCode)==1)
                        {
                            System.out.println("ACCEPT  FAILURE");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("ACCEPT Excep " + e.getMessage());


                    }


                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError volleyError) {

                    if (volleyError instanceof NoConnectionError) {

                    }

                }
            }) {


                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");

                    return headers;
                }


            };

            // Each attempt waits 5000 ms. With Volley's default of one retry and a backoff
            // multiplier of 1, the second attempt waits 5000 + 5000 * 1 = 10000 ms before the
            // error listener runs.
            strreq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(strreq);


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("not run:" + e.getMessage());
        }


    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        System.out.println("plan destroy");
    }


    private void back() {
        System.out.println("CPA back" + cf.INTENT_ID);
        try {
            if (cf.INTENT_ID == 0) {

                MainActivity.str_v26_cartype = "";
                cf.SharedPreference();
                // Putting null for a key removes it from SharedPreferences, so the re-read below
                // yields null. onResume then shows the default promo label.
                cf.toEdit.putString(cf.TAG_SHARED_COUPON, null);
                cf.toEdit.commit();
                cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);
                btn_promocode.setText(getResources().getString(R.string.btn_promocode));
                Intent in = new Intent(CurrentPlanActivity.this, MainActivity.class);
                // CLEAR_TOP pops any activities above an existing MainActivity, and finish()
                // removes this screen as well.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            } else {
                Intent in = new Intent(CurrentPlanActivity.this, MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }

        } catch (Exception e) {
            System.out.println("CPA excep" + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();

            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        System.out.println("onResume");
        // The coupon is re-read on every resume so a value saved while another screen was on top
        // is shown.
        cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);
        tv_pickaddtional.setText(cf.STR_PICK_ADD);
        tv_dropadditional.setText(cf.STR_DROP_ADD);
        if (cf.STR_COUPON != null) {
            btn_promocode.setText(cf.STR_COUPON);
        } else {
            btn_promocode.setText(getResources().getString(R.string.btn_promocode));
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }


    // CHECK NEW DRIVER AVAILABLE,AFTER 30s
    private class CheckNewDriverTask extends AsyncTask<String, Void, String> {
        String response = "";
        String str_result = "";
        String str_message = "";
        String str_car = "";
        String current_cartype = "";


        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = cf.api + cf.php_check_booking;
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                // Field order and names follow the server form: userid, referanceid, cartype.
                pairs.add(new BasicNameValuePair("userid", params[0]));
                pairs.add(new BasicNameValuePair("referanceid", params[1]));
                pairs.add(new BasicNameValuePair("cartype", params[2]));

                System.out.println("check book input refid" + params[1] + " userid " + params[0] + " car type" + params[2]);
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                // The raw code is kept only to build the warning message. A, B and C become
                // display names, and any other value passes through unchanged.
                current_cartype = params[2];

                if (current_cartype.equals("A")) {

                    current_cartype = "BUSINESS";
                } else if (current_cartype.equals("B")) {
                    current_cartype = "SUV";
                } else if (current_cartype.equals("C")) {
                    current_cartype = "ECONOMY";
                }

                response = httpClient.execute(httpPost, new BasicResponseHandler());

                System.out.println("check book response" + response.toString());
                JSONObject jsonObject = new JSONObject(response);
                // str_result is set before it is parsed. A non-numeric value is therefore still
                // returned and matches neither branch in onPostExecute.
                str_result = jsonObject.getString("success");

                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("check book failure");
                    str_message = jsonObject.getString("message");
                    str_car = jsonObject.getString("cartype");


                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("check book success");

                }
            } catch (Exception e) {
                System.out.println("AsyncTask check book error" + e.getMessage());
            }
            // Returns "" when the request or JSON parsing fails first. Then no dialog opens and
            // only the progress is dismissed.
            return str_result;
        }

        @Override
        protected void onPostExecute(String result) {

            cf.dismissTProgress();
            if (result != null) {
                // These are exact string matches. A value such as "01" passes the parseInt checks
                // above but opens no dialog here.
                if (result.equals("1")) {
                    try {

                        // Insert the recent credentials into the DB

                        db.CreateTable(4);
                        // Bound arguments fill the four location and user columns. The status
                        // column is always written as '0'.
                        db.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials"
                                + "(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                                new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});

                        System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
                    } catch (Exception e) {
                        System.out.println("Booking  recent catch cf" + e.getMessage());
                    }
                    System.out.println("Booking   last");
                    cf.SharedPreference();
                    // Clears every key in this preference file, including the stored coupon, not
                    // only the booking fields.
                    cf.toEdit.clear();
                    cf.toEdit.commit();
                    // Empty location values after successful booking
                    MainActivity.MyLat = null;
                    MainActivity.MyLong = null;

                    cf.dismissTProgress();
                    try {
                        // This local shadows the static add_dialog field. The listeners below
                        // dismiss this instance, and the field is left untouched.
                        Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        // Not cancelable, so the dialog can only be closed through its button and
                        // back does not skip the reset below.
                        add_dialog.setCancelable(false);
                        add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                        add_dialog.show();
                        TextView tv_msg_title = (TextView) add_dialog.findViewById(R.id.textView1);
                        TextView tv_msg_title_msg = (TextView) add_dialog.findViewById(R.id.textView2);
                        TextView tv_msg = (TextView) add_dialog.findViewById(R.id.textView3);

                        tv_msg_title.setText(R.string.adh_Congratz);
                        tv_msg.setText(getResources().getString(R.string.ad_BookingRefId) + " = " + cf.str_cusrefid + "\n" + getResources().getString(R.string.ad_ThanksForBook) + "\n" + getResources().getString(R.string.ad_DriverDetailsShortly));
                        Button btnclose = (Button) add_dialog.findViewById(R.id.okbtn);
                        btnclose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Booking state is reset before close_booking runs.
                                cf.isbooking = true;
                                cf.FAR = "";
                                cf.confirmid = 0;
                                add_dialog.dismiss();
                                cf.close_booking(CurrentPlanActivity.this);


                            }
                        });

                    } catch (Exception e) {
                        System.out.println("booking dlg err " + e.getMessage());
                        Toast.makeText(CurrentPlanActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else if (result.equals("0")) {


                    try {
                        Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        add_dialog.setCancelable(false);
                        add_dialog.getWindow().setContentView(R.layout.custom_dialog);
                        add_dialog.show();
                        TextView tv_msg_title = (TextView) add_dialog.findViewById(R.id.textView1);
                        TextView tv_msg_title_msg = (TextView) add_dialog.findViewById(R.id.textView2);
                        TextView tv_msg = (TextView) add_dialog.findViewById(R.id.textView3);

                        tv_msg_title.setText(getResources().getString(R.string.adh_Warning));

                        // current_cartype is the display name. str_car is the server's cartype
                        // exactly as received.
                        tv_msg.setText("Sorry, No " + current_cartype + " cars are available at your location. Would you like to try " + str_car + " type of cars?");
                        Button btnclose = (Button) add_dialog.findViewById(R.id.cancelbtn);
                        // The button with id cancelbtn accepts the suggested type and restarts the
                        // update-then-recheck cycle. okbtn below only dismisses.
                        btnclose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    add_dialog.dismiss();
                                    UpdateBooking UB = new UpdateBooking();
                                    UB.execute(cf.Str_userId, cf.str_cusrefid, str_car);
                                } catch (Exception e) {
                                    System.out.println("accepting=" + e.getMessage());

                                }

                            }
                        });

                        Button btnclose1 = (Button) add_dialog.findViewById(R.id.okbtn);
                        btnclose1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                add_dialog.dismiss();


                            }
                        });

                    } catch (Exception e) {
                        System.out.println("Booking alert excep" + e.getMessage());
                    }

                }
            }
        }
    }


    // Parses the directions JSON and draws the route on the map
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        List<List<HashMap<String, String>>> routes = null;

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            try {

                JSONObject jObject = new JSONObject(jsonData[0]);
                Directions_JSONParser parser = new Directions_JSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return routes;
        }


        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // This is null when the JSON could not be parsed. That includes the "" that
            // DownloadTask passes on after a failed download, and in that case nothing is drawn.
            if (result == null) {
                return;
            }
            // Points from every route go into one list, and the map gets a single polyline, blue
            // and 10 px wide.
            ArrayList points;
            PolylineOptions lineOptions = null;

            points = new ArrayList();
            lineOptions = new PolylineOptions();


            for (int i = 0; i < result.size(); i++) {
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    System.out.println("lat=" + lat + "lng=" + lng);
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);
                lineOptions.color(Color.BLUE);

            }

            map.addPolyline(lineOptions);

        }

    }

    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // On any exception data stays "". That reaches ParserTask, whose parse fails and
                // leaves routes null.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    // UpdateBooking  Task


    private class UpdateBooking extends AsyncTask<String, Void, String> {
        String response = "";
        String str_message = "";
        String str_result = "";
        String str_next_currentcar = "";

        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = cf.api + cf.php_update_booking;
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                str_next_currentcar = params[2];

                // This is the reverse of the mapping in CheckNewDriverTask. The server's suggested
                // type arrives as a name and goes out as a letter code. Unknown values are sent as
                // they are.
                if (str_next_currentcar.equals("BUSINESS")) {

                    str_next_currentcar = "A";

                } else if (str_next_currentcar.equals("SUV")) {

                    str_next_currentcar = "B";
                } else if (str_next_currentcar.equals("ECONOMY")) {

                    str_next_currentcar = "C";
                }


                pairs.add(new BasicNameValuePair("userid", params[0]));

                pairs.add(new BasicNameValuePair("referanceid", params[1]));
                pairs.add(new BasicNameValuePair("cartype", str_next_currentcar));

                System.out.println("update book input refid" + params[1] + " userid " + params[0] + " car type" + str_next_currentcar);

                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                response = httpClient.execute(httpPost, new BasicResponseHandler());

                System.out.println("update book response" + response.toString());
                JSONObject jsonObject = new JSONObject(response);
                str_result = jsonObject.getString("success");

                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("update book failure");
                    str_message = jsonObject.getString("message");


                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("update book success");

                }
            } catch (Exception e) {
                System.out.println("AsyncTask update book error" + e.getMessage());
            }
            return str_result;
        }

        protected void onPreExecute() {
            // The progress shown here stays up through the 30 s wait. It is dismissed in
            // CheckNewDriverTask.onPostExecute.
            cf.showTProgress(CurrentPlanActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.equals("1")) {
                    // The Handler is created in onPostExecute, so it is bound to the main thread.
                    // The delayed Runnable therefore calls execute() on the UI thread, as
                    // AsyncTask requires. The recheck starts 30000 ms, or 30 s, after the update
                    // succeeds.
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            CheckNewDriverTask CNDTask = new CheckNewDriverTask();
                            // This passes the letter code produced above. CheckNewDriverTask maps
                            // it back to a name for its message.
                            CNDTask.execute(cf.Str_userId, cf.str_cusrefid, str_next_currentcar);
                        }
                    }, 30000);
                }
            } else {

                Toast.makeText(CurrentPlanActivity.this, CurrentPlanActivity.this.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();


            }
        }
    }

}
