package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the booking submission: booking() posts the trip to the server on a worker
 * thread and reacts on the UI thread with either a reference-id dialog or a failure toast.
 */
public class CurrentPlanActivity extends AppCompatActivity {
    CommonFunction cf;
    DataBaseHelper db;
    public static Dialog add_dialog;
    int id;

    /**
     * Order, distance, fare, date, time, car type and auto id are copied into cf fields before
     * sending; booking type, card type and pay type go into the request directly. Pickup, drop and
     * coupon values come from shared preferences, not from parameters.
     */
    private void booking(final String str_orderid, final String str_distance, final String str_fare, final String str_date, final String str_time, final String str_cartype, final String str_BookingType, final String str_cardtype, final String str_paytype, final String str_autoid)  {


        // check the internet connection
        if (cf.IsInternetOn()) {
            //show progress
            cf.showTProgress(CurrentPlanActivity.this);
            // The network call runs off the UI thread; its outcome is handed back through handler,
            // with cf.show_handler set to 1 for success or 2 for a server-reported failure.
            new Thread() {
                // The field initializer runs when the anonymous Thread is constructed, on the
                // thread that calls booking(), so this no-argument Handler is bound to that
                // thread's looper and handleMessage runs there, not on the worker.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {


                        // The flag is reset at once so a later message does not run the success
                        // branch again.
                        if (cf.show_handler == 1) {
                            cf.show_handler = 0;

                            try {
                                db.CreateTable(4);
                                // Uses the pickup values run() copied into cf before sending the
                                // message; status is always stored as '0'.
                                db.salamtaxi_customer.execSQL(
                                        "INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                                        new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});
                                System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
                            } catch (Exception e) {
                                System.out.println("Booking  recent catch cf" + e.getMessage());
                            }


                            System.out.println("Booking   last");
                            //clear destination shared preference
                            cf.SharedPreference();
                            // Clears every stored value, including the pickup, drop and coupon
                            // entries read in run(); a later booking reads their defaults until
                            // they are stored again.
                            cf.toEdit.clear();
                            cf.toEdit.commit();
                            MainActivity.MyLat = null;
                            MainActivity.MyLong = null;
                            //dismiss progress diloag
                            cf.dismissTProgress();

                            try {
                                //Display a dialog with the booking refence Id

                                final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                // Not cancelable, so leaving the dialog is only possible through
                                // the OK button, which does the navigation.
                                add_dialog.setCancelable(false);
                                add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                                add_dialog.show();
                                TextView adh_congrats = (TextView) add_dialog
                                        .findViewById(R.id.textView1);
                                TextView tv_msg = (TextView) add_dialog
                                        .findViewById(R.id.textView2);
                                TextView tv_refid = (TextView) add_dialog
                                        .findViewById(R.id.textView3);

                                adh_congrats.setText(R.string.adh_Congratz);
                                String str_bookId = getResources().getString(
                                        R.string.ad_BookingRefId);

                                // Builds three lines: "<ad_BookingRefId> = <reference id>", then
                                // the thanks text, then the driver-details text. The reference id
                                // is the one from the last element of the server's product array.
                                String str_BookingRefId = str_bookId + " = "
                                        + cf.str_cusrefid
                                        + "\n"
                                        + getResources().getString(
                                        R.string.ad_ThanksForBook)

                                        + "\n"
                                        + getResources().getString(
                                        R.string.ad_DriverDetailsShortly);

                                tv_refid.setText(str_BookingRefId);
                                //ok button click

                                final Button ok_button = (Button) add_dialog
                                        .findViewById(R.id.okbtn);
                                ok_button
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Booking state in cf is reset before moving on to
                                                // tracking.
                                                cf.isbooking = true;
                                                cf.FAR = "";
                                                cf.confirmid=0;

                                                String msg = getResources().getString(
                                                        R.string.tv_msgbookbegin)
                                                        + " "
                                                        + cf.str_cusrefid
                                                        + getResources().getString(
                                                        R.string.tv_msgbookend);
                                                add_dialog.dismiss();
                                                MainActivity.str_v26_cartype = "";
                                                MainActivity.str_bookType = "";
                                                //clear  shared preference
                                                cf.SharedPreference();
                                                cf.toEdit.clear();
                                                cf.toEdit.commit();
                                                //change booking status id
                                                cf.INTENT_ID = 0;

                                                // No driver is attached yet, so driver fields are
                                                // empty strings and bstatus is "0"; pickup
                                                // coordinates, reference id, date, time and
                                                // addresses are those captured in run().
                                                Intent intent = new Intent(CurrentPlanActivity.this, TrackRide.class);
                                                    intent.putExtra("driverid","");
                                                    intent.putExtra("plat",cf.PLAT);
                                                    intent.putExtra("plong",cf.PLNG);
                                                    intent.putExtra("rid",cf.str_cusrefid);
                                                    intent.putExtra("vehiclenum","");
                                                    intent.putExtra("drivername","");
                                                    intent.putExtra("bstatus","0");
                                                    intent.putExtra("drivernumber","");
                                                    intent.putExtra("image","");
                                                    intent.putExtra("fare", cf.FAR);
                                                    intent.putExtra("picdate", cf.DTs);
                                                    intent.putExtra("pictime", cf.TMs);
                                                    intent.putExtra("piclocate", cf.PLs);
                                                    intent.putExtra("droplocate", cf.DLs);
                                                startActivity(intent);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                finish();
                                            }
                                        });

                            } catch (Exception e) {
                                System.out.println("booking dlg err "
                                        + e.getMessage());
                                Toast.makeText(CurrentPlanActivity.this, e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else if (cf.show_handler == 2) {
                            // Failure path: same cleanup of preferences and booking state as
                            // success, but no recent-location insert and no dialog.
                            System.out.println("Booking   last");
                            cf.SharedPreference();
                            cf.toEdit.clear();
                            cf.toEdit.commit();
                            MainActivity.MyLat = null;
                            MainActivity.MyLong = null;
                            cf.isbooking = true;
                            cf.FAR = "";
                            cf.confirmid=0;
                            MainActivity.str_v26_cartype = "";
                            MainActivity.str_bookType = "";
                            //dimiss progress diloag
                            cf.dismissTProgress();
                            //close the booking window
                            cf.close_booking(CurrentPlanActivity.this);

                            // Reset after closing so a later message is not treated as another
                            // failure.
                            cf.show_handler = 0;
                            // show toast
                            Toast.makeText(CurrentPlanActivity.this, cf.str_message,
                                    Toast.LENGTH_SHORT).show();
                        }


                    }

                };

                public void run() {

                    // Prepares a looper for this worker thread; loop() is not called, so nothing
                    // is dispatched on this thread. Each booking uses a new Thread, so prepare()
                    // is never called twice on one thread.
                    Looper.prepare();
                    try {
                        HttpClient client = new DefaultHttpClient();
                        String postURL = cf.api + cf.php_BOOKING;
                        HttpPost post = new HttpPost(postURL);
                        // These cf fields must be filled before the handler is messaged, because
                        // the success branch and TrackRide read them.
                        cf.SharedPreference();
                        cf.PLs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_ADDRESS, "");
                        cf.PLLMs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_LANDMARK, "");
                        cf.PLNTs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_NOTES, "");
                        cf.DLs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_ADDRESS, "");
                        cf.DLLMs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_LANDMARK, "");
                        cf.DLNTs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_NOTES, "");
                        cf.DTs = str_date;
                        cf.TMs = str_time;
                        cf.DLAT = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_LAT, "");
                        cf.DLOG = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_LNG, "");
                        cf.DIST = str_distance;
                        cf.FAR = str_fare;
                        cf.PLAT = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_LAT, "");
                        cf.PLNG = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_LNG, "");
                        cf.CAR_TYPE = str_cartype;
                        cf.ORDERID = str_orderid;
                        cf.AUTOID = str_autoid;

                        // Unlike the other keys, the coupon defaults to null when absent, and that
                        // value is sent as promo.
                        cf.COUPON = cf.sh_Pref.getString(
                                cf.TAG_SHARED_COUPON, null);

                        System.out.println("Booking ip cfPLocs=" + cf.Str_userId);
                        System.out.println("Booking ip cfPLLMs=" + cf.Str_fname + cf.Str_lname);
                        System.out.println("Booking ip cfPLocs=" + cf.PLs);
                        System.out.println("Booking ip cfPLLMs=" + cf.PLLMs);
                        System.out.println("Booking ip cfPLNTs=" + cf.PLNTs);
                        System.out.println("Booking ip cfDLocs=" + cf.DLs);
                        System.out.println("Booking ip cfDLLMs=" + cf.DLLMs);
                        System.out.println("Booking ip cfDLNTs=" + cf.DLNTs);
                        System.out.println("Booking ip cfDTs=" + cf.DTs);
                        System.out.println("Booking ip cfTMs=" + cf.TMs);
                        System.out.println("Booking ip cfcount=" + cf.count);
                        System.out.println("Booking ip cfdroplongtitude=" + cf.DLOG);
                        System.out.println("Booking ip cfdroplatitude=" + cf.DLAT);
                        System.out.println("Booking ip cfdist=" + cf.DIST);
                        System.out.println("Booking ip cfcheckfare=" + cf.FAR);
                        System.out.println("Booking ip cfpicklat=" + cf.PLAT);
                        System.out.println("Booking ip cfpicklong=" + cf.PLNG);
                        System.out.println("Booking ip cfcartype=" + cf.CAR_TYPE);
                        System.out.println("Booking ip cfORDERID=" + cf.ORDERID);
                        System.out.println("Booking ip cfAUTOID=" + cf.AUTOID);
                        System.out.println("Booking ip cBookingType=" + str_BookingType);
                        // The device's ANDROID_ID is sent as cusdevid.
                        cf.customerdeviceid = Settings.Secure.getString(CurrentPlanActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                        System.out.println("Booking ip customerdeviceid=" + cf.customerdeviceid);
                        System.out.println("Booking ip Coupon=" + cf.COUPON);
                        System.out.println("Booking ip country=" + MainActivity.CountryName);

                        // add nameValuePair
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("userid",
                                cf.Str_userId));
                        nameValuePairs
                                .add(new BasicNameValuePair("fname",
                                        cf.Str_fname));
                        nameValuePairs
                                .add(new BasicNameValuePair("lname",
                                        cf.Str_lname));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklocation", cf.PLs));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklandmark", cf.PLLMs));
                        nameValuePairs.add(new BasicNameValuePair("paddnotes",
                                cf.PLNTs));
                        nameValuePairs.add(new BasicNameValuePair(
                                "droplocation", cf.DLs));
                        nameValuePairs.add(new BasicNameValuePair("droplandmark",
                                cf.DLLMs));
                        nameValuePairs.add(new BasicNameValuePair("daddnotes",
                                cf.DLNTs));
                        nameValuePairs.add(new BasicNameValuePair("pickdate",
                                cf.DTs));
                        nameValuePairs.add(new BasicNameValuePair("picktime",
                                cf.TMs));
                        // numcars and duration are always sent empty.
                        nameValuePairs
                                .add(new BasicNameValuePair("numcars", ""));
                        nameValuePairs.add(new BasicNameValuePair("cartype",
                                cf.CAR_TYPE));

                        nameValuePairs.add(new BasicNameValuePair("distance",
                                cf.DIST));
                        nameValuePairs.add(new BasicNameValuePair("duration", ""));
                        nameValuePairs.add(new BasicNameValuePair("far", cf.FAR));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklatitude", cf.PLAT));
                        // The request keys are spelled "picklongtitude" and "droplongtitude";
                        // renaming them changes what is posted.
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklongtitude", cf.PLNG));

                        nameValuePairs.add(new BasicNameValuePair(
                                "droplatitude", cf.DLAT));
                        nameValuePairs.add(new BasicNameValuePair(
                                "droplongtitude", cf.DLOG));
                        // bookingid is the literal text "null", not an omitted field.
                        nameValuePairs.add(new BasicNameValuePair("bookingid",
                                "null"));
                        nameValuePairs.add(new BasicNameValuePair(
                                "cusdevid",
                                cf.customerdeviceid));
                        nameValuePairs.add(new BasicNameValuePair("orderid", cf.ORDERID));
                        nameValuePairs.add(new BasicNameValuePair("autoid", cf.AUTOID));
                        nameValuePairs.add(new BasicNameValuePair("bktype", str_BookingType));
                        nameValuePairs.add(new BasicNameValuePair("cardtype", str_cardtype));
                        nameValuePairs.add(new BasicNameValuePair("paytype", str_paytype));
                        nameValuePairs.add(new BasicNameValuePair("promo", cf.COUPON));

                        // UTF-8 form encoding keeps non-ASCII address and note text intact.
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                                HTTP.UTF_8));

                        System.out.println("Booking  inside");
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        // BasicResponseHandler throws for HTTP statuses of 300 and above, so those
                        // responses end in the catch below.
                        String response = client.execute(post, responseHandler);
                        System.out.println("Booking  booking responsesr="
                                + response.toString());
                        JSONObject json1 = new JSONObject(response);
                        String res_check = json1.getString("success");
                        System.out.println("Booking  result=" + res_check);
                        // success arrives as a string; a non-numeric value throws
                        // NumberFormatException into the catch. Values other than 0 and 1 send no
                        // message.
                        if (Integer.parseInt(res_check) == 0) {
                            System.out.println("Booking   failure");
                            // failure
                            cf.str_message = json1.getString("message");

                            cf.show_handler = 2;
                            handler.sendEmptyMessage(0);

                        } else if (Integer.parseInt(res_check) == 1) {
                            System.out.println("Booking   success");
                            // success
                            JSONArray jarray = json1.getJSONArray("product");
                            System.out.println("Booking  length="
                                    + jarray.length());

                            // Each element overwrites the same cf fields, so the last element
                            // wins; an empty array leaves the previous values in place.
                            for (int j = 0; j < jarray.length(); j++) {
                                JSONObject json2 = jarray.getJSONObject(j);
                                cf.str_status = json2.getString("bstatus");
                                cf.str_cusrefid = json2
                                        .getString("referanceid");

                                cf.str_message = json2.getString("message");

                                System.out.println("Booking status response"
                                        + cf.str_status + " " + cf.str_cusrefid
                                        + " " + cf.str_message);

                            }
                            // Runs before the flag is set and the message is posted.
                            bookingcheck();
                            // The flag must be set before sending, because handleMessage branches
                            // on it.
                            cf.show_handler = 1;
                            handler.sendEmptyMessage(0);

                        }
                    } catch (Exception e) {
                        // Network, HTTP-status and JSON errors all end here: the handler gets no
                        // message, so no dialog or toast appears and preferences are not cleared.
                        cf.dismissTProgress();
                        System.out.println("Booking   error=" + e.getMessage());
                    }
                }
            }.start();
        } else {
            // No Internet Connection message
            Toast.makeText(CurrentPlanActivity.this,
                    getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }


}
