package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.google.android.gms.maps.GoogleMap;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPlanActivity extends AppCompatActivity{

    GoogleMap map;
    /**
     * These statics are shared across instances and read from inside getParams on the network
     * thread.
     */
    public static String str_time ="",str_date ="",str_distance="",str_fare="";
    int id;

    public static Dialog add_dialog;
    CommonFunction cf;
    DataBaseHelper db;


    /**
     * Posts a booking to the booking endpoint and reports the result on the UI thread: a
     * confirmation dialog leading to TrackRide on success, or a toast and close_booking on
     * refusal.
     */
    private void closedcatchart(final String str_orderid, String date, String time, String distance, String fare, final String str_cartype, final String str_BookingType, final String str_cardtype, final String str_paytype, final String str_autoid) {
        if (CommonFunction.IsInternetOn())
        {
            // The progress indicator shown here is closed by whichever response path runs.
            CommonFunction.showTProgress(this);

            // show_handler: 1 = booking accepted, 2 = booking refused by the server
            final Handler handler = new Handler()
            {
                // This Handler is created without a Looper argument, so it is bound to the thread
                // that calls closedcatchart, normally the UI thread. The message itself carries
                // nothing: the branch is chosen by CommonFunction.show_handler and the text by
                // CommonFunction.str_message, so both must be set before each sendEmptyMessage.
                @Override
                public void handleMessage(Message msg) {
                    // show_handler is reset to 0 in both branches, so a repeated message with no
                    // new result set does nothing.
                    if (CommonFunction.show_handler==1)
                    {
                        CommonFunction.show_handler=0;
                        // If the Recent_Credentials insert fails, the error is only logged. The
                        // confirmation dialog is still shown.
                        try {

                            db.CreateTable(4);

                            // status is stored as the literal '0'. The other four values are bound
                            // through the ? placeholders in the order given.
                            DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) "+"VALUES (?, ?, ?, ?,'0')",
                                    new Object[]{CommonFunction.PLs, CommonFunction.PLAT, CommonFunction.PLNG, CommonFunction.Str_userId});

                            System.out.println("recent locations inserted" +CommonFunction.PLs+" "+CommonFunction.PLAT+" "+CommonFunction.PLNG+" "+db.userid);

                        } catch (Exception e) {
                            System.out.println("Booking  recent catch cf" + e.getMessage());
                        }

                        System.out.println("Booking   last");

                        // The stored booking preferences are cleared only after getParams has
                        // copied them into CommonFunction fields. The recent-location insert above
                        // and the TrackRide extras below still get those copies.
                        CommonFunction.SharedPreference();

                        CommonFunction.toEdit.clear();
                        CommonFunction.toEdit.commit();
                        MainActivity.MyLat=null;
                        MainActivity.MyLong=null;

                        CommonFunction.dismissTProgress();
                        try
                        {
                            // This local dialog, not the static add_dialog field, is the one shown
                            // here and dismissed by the OK button.
                            final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                            // The dialog cannot be cancelled, so the OK button is the only way to
                            // go on to TrackRide.
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                            add_dialog.show();
                            TextView text1=(TextView) add_dialog.findViewById(R.id.textView1);
                            TextView text2=(TextView) add_dialog.findViewById(R.id.textView2);
                            TextView text3=(TextView) add_dialog.findViewById(R.id.textView3);
                            text1.setText(R.string.adh_Congratz);
                            text3.setText(getResources().getString(R.string.ad_BookingRefId)+ " = "+ CommonFunction.str_cusrefid+"\n"+getResources().getString(R.string.ad_ThanksForBook)+"\n"+getResources().getString(R.string.ad_DriverDetailsShortly));
                            Button btn_okay=(Button) add_dialog.findViewById(R.id.okbtn);
                            btn_okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonFunction.isbooking=true;
                                    CommonFunction.FAR="";
                                    CommonFunction.confirmid=0;

                                    String str_booktrackmsg=getResources().getString(R.string.tv_msgbookbegin)+" "+CommonFunction.str_cusrefid+getResources().getString(R.string.tv_msgbookend);
                                    add_dialog.dismiss();

                                    MainActivity.str_v26_cartype="";
                                    MainActivity.str_bookType="";

                                    CommonFunction.SharedPreference();

                                    CommonFunction.toEdit.clear();
                                    CommonFunction.toEdit.commit();

                                    CommonFunction.INTENT_ID=0;
                                    Intent intent=new Intent(CurrentPlanActivity.this,TrackRide.class);
                                    intent.putExtra("driverid", "");
                                    intent.putExtra("plat", CommonFunction.PLAT);
                                    intent.putExtra("plong", CommonFunction.PLNG);
                                    intent.putExtra("rid", CommonFunction.str_cusrefid);
                                    intent.putExtra("vehiclenum", "");
                                    intent.putExtra("drivername", "");
                                    intent.putExtra("bstatus", "0");
                                    intent.putExtra("drivernumber", "");
                                    intent.putExtra("image", "");
                                    intent.putExtra("fare", CommonFunction.FAR);
                                    intent.putExtra("picdate", CommonFunction.DTs);
                                    intent.putExtra("pictime",CommonFunction.TMs);
                                    intent.putExtra("piclocate",CommonFunction.PLs);
                                    intent.putExtra("droplocate",CommonFunction.DLs);
                                    startActivity(intent);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    finish();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            System.out.println("booking dlg err "+e.getMessage());
                            Toast.makeText(CurrentPlanActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (CommonFunction.show_handler==2)
                    {
                        System.out.println("Booking   last");

                        CommonFunction.SharedPreference();

                        CommonFunction.toEdit.clear();
                        CommonFunction.toEdit.commit();
                        MainActivity.MyLat=null;
                        MainActivity.MyLong=null;

                        CommonFunction.isbooking=true;
                        CommonFunction.FAR="";
                        CommonFunction.confirmid=0;
                        MainActivity.str_v26_cartype="";
                        MainActivity.str_bookType="";

                        CommonFunction.dismissTProgress();
                        CommonFunction.close_booking(CurrentPlanActivity.this);

                        CommonFunction.show_handler=0;

                        Toast.makeText(CurrentPlanActivity.this, CommonFunction.str_message,Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Each call starts a new thread and builds a new request queue. Looper.prepare is
            // allowed only once per thread, so a fresh thread keeps that call valid on every
            // booking.
            new Thread()
            {
                @Override
                public void run() {
                    Looper.prepare();
                    String url = CommonFunction.api + CommonFunction.php_BOOKING;
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // Both listeners dismiss the progress shown at the start. The handler
                            // branches dismiss it again, so every outcome ends with it closed.
                            CommonFunction.dismissTProgress();
                            try {
                                JSONObject jobj = new JSONObject(response);
                                String str_result = jobj.getString("success");
                                System.out.println("Booking  result=" + str_result);

                                // "0" takes the refusal path and "1" takes the success path. Any
                                // other number sends no message, so no dialog or toast follows. A
                                // non-numeric value throws NumberFormatException, which the
                                // JSONException catch below does not handle.
                                if (Integer.parseInt(str_result) == 0) {
                                    System.out.println("Booking   failure");
                                    CommonFunction.str_message = jobj.getString("message");
                                    CommonFunction.show_handler=2;
                                    handler.sendEmptyMessage(0);

                                } else if (Integer.parseInt(str_result) == 1) {
                                    System.out.println("Booking   success");
                                    JSONArray products = jobj.getJSONArray("product");

                                    System.out.println("Booking  length=" + products.length());
                                    // Each element overwrites the same static fields, so only the
                                    // last product's values are kept. An empty array leaves
                                    // str_status, str_cusrefid and str_message as they were, and
                                    // the dialog then shows the old reference id.
                                    for (int i = 0; i < products.length(); i++) {

                                        JSONObject obj = products.getJSONObject(i);
                                        CommonFunction.str_status = obj.getString("bstatus");
                                        CommonFunction.str_cusrefid = obj.getString("referanceid");
                                        CommonFunction.str_message = obj.getString("message");

                                        System.out.println("Booking status response" + CommonFunction.str_status + " " + CommonFunction.str_cusrefid + " " + CommonFunction.str_message);
                                    }
                                    bookingcheck();

                                    // The flag has to be set before the message is sent, because
                                    // handleMessage reads the flag and not the message.
                                    CommonFunction.show_handler=1;
                                    handler.sendEmptyMessage(0);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every VolleyError, including an error status from the server, is
                            // reported with the same enable-internet message.
                            CommonFunction.dismissTProgress();

                            Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();

                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {

                            cf.getDb(CurrentPlanActivity.this);
                            CommonFunction.SharedPreference();

                            CommonFunction.PLs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_ADDRESS, "");
                            CommonFunction.PLLMs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_LANDMARK, "");
                            CommonFunction.PLNTs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_NOTES, "");
                            CommonFunction.DLs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_ADDRESS, "");
                            CommonFunction.DLLMs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_LANDMARK, "");
                            CommonFunction.DLNTs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_NOTES, "");
                            // Date, time, distance and fare come from the static str_date,
                            // str_time, str_distance and str_fare fields, so those must be set
                            // before this method is called.
                            CommonFunction.DTs=str_date;
                            CommonFunction.TMs=str_time;

                            CommonFunction.DLAT = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_LAT, "");
                            CommonFunction.DLOG = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_LNG, "");

                            CommonFunction.DIST=str_distance;
                            CommonFunction.FAR = str_fare;

                            CommonFunction.PLAT = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_LAT, "");
                            CommonFunction.PLNG = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_LNG, "");

                            // The car type, order id and auto id come from the method arguments.
                            // They are kept in static fields so that later screens can read them.
                            CommonFunction.CAR_TYPE=str_cartype;
                            CommonFunction.ORDERID=str_orderid;
                            CommonFunction.AUTOID=str_autoid;

                            // When no coupon is stored, this default is null rather than "", and
                            // that null is what goes into the map under "promo".
                            CommonFunction.COUPON = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_COUPON, null);

                            System.out.println("Booking ip cfPLocs=" + CommonFunction.Str_userId);
                            System.out.println("Booking ip cfPLLMs=" + CommonFunction.Str_fname+ CommonFunction.Str_lname);
                            System.out.println("Booking ip cfPLocs=" + CommonFunction.PLs);
                            System.out.println("Booking ip cfPLLMs=" + CommonFunction.PLLMs);
                            System.out.println("Booking ip cfPLNTs=" + CommonFunction.PLNTs);
                            System.out.println("Booking ip cfDLocs=" + CommonFunction.DLs);
                            System.out.println("Booking ip cfDLLMs=" + CommonFunction.DLLMs);
                            System.out.println("Booking ip cfDLNTs=" + CommonFunction.DLNTs);
                            System.out.println("Booking ip cfDTs=" + CommonFunction.DTs);
                            System.out.println("Booking ip cfTMs=" + CommonFunction.TMs);
                            System.out.println("Booking ip cfcount=" + CommonFunction.count);
                            System.out.println("Booking ip cfdroplongtitude=" + CommonFunction.DLOG);
                            System.out.println("Booking ip cfdroplatitude=" + CommonFunction.DLAT);
                            System.out.println("Booking ip cfdist=" + CommonFunction.DIST);
                            System.out.println("Booking ip cfcheckfare=" + CommonFunction.FAR);
                            System.out.println("Booking ip cfpicklat=" + CommonFunction.PLAT);
                            System.out.println("Booking ip cfpicklong=" + CommonFunction.PLNG);
                            System.out.println("Booking ip cfcartype=" + CommonFunction.CAR_TYPE);
                            System.out.println("Booking ip cfORDERID=" + CommonFunction.ORDERID);
                            System.out.println("Booking ip cfAUTOID=" + CommonFunction.AUTOID);
                            System.out.println("Booking ip cBookingType=" + str_BookingType);

                            // The device's ANDROID_ID is sent as cusdevid alongside the user id.
                            CommonFunction.customerdeviceid = Settings.Secure.getString(
                                    CurrentPlanActivity.this.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            System.out.println("Booking ip customerdeviceid=" + CommonFunction.customerdeviceid);
                            System.out.println("Booking ip Coupon=" + CommonFunction.COUPON);

                            System.out.println("Booking ip country="+MainActivity.CountryName);

                            Map<String, String> hashmapObj = new HashMap<String, String>();
                            hashmapObj.put("userid", CommonFunction.Str_userId);
                            hashmapObj.put("fname", CommonFunction.Str_fname);
                            hashmapObj.put("lname", CommonFunction.Str_lname);
                            hashmapObj.put("picklocation", CommonFunction.PLs);
                            hashmapObj.put("picklandmark", CommonFunction.PLLMs);
                            hashmapObj.put("paddnotes", CommonFunction.PLNTs);
                            hashmapObj.put("droplocation", CommonFunction.DLs);
                            hashmapObj.put("droplandmark", CommonFunction.DLLMs);

                            System.out.println("inputvally1"+CommonFunction.Str_userId+CommonFunction.Str_fname+CommonFunction.Str_lname+CommonFunction.PLs+CommonFunction.PLLMs+CommonFunction.PLNTs+CommonFunction.DLs+CommonFunction.DLLMs);

                            hashmapObj.put("daddnotes", CommonFunction.DLNTs);
                            hashmapObj.put("pickdate", CommonFunction.DTs);
                            hashmapObj.put("picktime", CommonFunction.TMs);
                            // numcars and duration are always sent as empty strings.
                            hashmapObj.put("numcars", "");
                            hashmapObj.put("cartype", CommonFunction.CAR_TYPE);
                            hashmapObj.put("distance", CommonFunction.DIST);
                            hashmapObj.put("duration", "");
                            hashmapObj.put("far", CommonFunction.FAR);

                            System.out.println("inputvally2"+CommonFunction.DLNTs+CommonFunction.DTs+CommonFunction.TMs+CommonFunction.CAR_TYPE+CommonFunction.DIST+CommonFunction.FAR);

                            // The key spellings, including picklongtitude and droplongtitude, are
                            // sent exactly as written. Any change to them changes the field names
                            // the server receives.
                            hashmapObj.put("picklatitude", CommonFunction.PLAT);
                            hashmapObj.put("picklongtitude", CommonFunction.PLNG);
                            hashmapObj.put("droplatitude", CommonFunction.DLAT);
                            hashmapObj.put("droplongtitude", CommonFunction.DLOG);

                            // bookingid is sent as the four-character string "null", not as a
                            // missing value.
                            hashmapObj.put("bookingid", "null");

                            hashmapObj.put("cusdevid", CommonFunction.customerdeviceid);

                            hashmapObj.put("orderid", CommonFunction.ORDERID);

                            hashmapObj.put("autoid", CommonFunction.AUTOID);

                            hashmapObj.put("bktype",str_BookingType);
                            hashmapObj.put("cardtype", str_cardtype);
                            hashmapObj.put("paytype", str_paytype);
                            hashmapObj.put("promo", CommonFunction.COUPON);

                            System.out.println("inputvally"+CommonFunction.PLAT+CommonFunction.PLNG+CommonFunction.DLAT+CommonFunction.DLOG+CommonFunction.customerdeviceid+CommonFunction.ORDERID+CommonFunction.AUTOID+str_BookingType+str_cardtype+str_paytype+CommonFunction.COUPON);

                            return hashmapObj;

                        }
                    };
                    // Adding request to request queue

                    Volley.newRequestQueue(CurrentPlanActivity.this).add(strReq);

                }
            }.start();

        }
        else
        {
            // When offline, nothing is sent and no progress is shown; only this toast appears.
            Toast.makeText(this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }



}
