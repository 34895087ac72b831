/*
 * Books a ride after a card payment is accepted. The task first posts the user id to
 * CommonFunction.php_ORDERID off the main thread to get an order id. Back on the main thread, it
 * hands that id to CommonFunction.confirmbooking_new with autoid "0". A progress indicator is
 * shown from onPreExecute until onPostExecute, and any failure ends in a toast instead of a
 * booking.
 */
package com.quadero.keke_g.Supports;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadero.keke_g.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs after a card payment was accepted on the payment page: gets a new order id for the
 * user (api + php_ORDERID) and books the ride with it through
 * CommonFunction.confirmbooking_new (no saved card, autoid "0").
 */
public class OrderIDPayTask extends AsyncTask<Void, Void, String> {

    /**
     * The Context is used for the progress indicator, the toasts and the booking call; it is held
     * for the whole life of the task.
     */
    private final Context con;
    private final String str_userid, str_distance, str_fare, str_date, str_time, str_cartype,
            str_bookingType, str_cardtype, str_paytype;
    /**
     * Written in doInBackground and read in onPostExecute. If the "product" array is empty, this
     * stays "" and is still passed to the booking call.
     */
    private String str_orderid = "";
    /**
     * The server's refusal text, shown as the toast when "success" is anything but 1; it is ""
     * when the answer has no "message".
     */
    private String str_message = "";

    public OrderIDPayTask(Context context, String str_userid, String str_distance,
                          String str_fare, String str_date, String str_time, String str_cartype,
                          String str_bookingType, String str_cardtype, String str_paytype) {
        this.con = context;
        this.str_userid = str_userid;
        this.str_distance = str_distance;
        this.str_fare = str_fare;
        this.str_date = str_date;
        this.str_time = str_time;
        this.str_cartype = str_cartype;
        this.str_bookingType = str_bookingType;
        this.str_cardtype = str_cardtype;
        this.str_paytype = str_paytype;
    }

    @Override
    protected void onPreExecute() {
        // Must be paired with dismissTProgress in onPostExecute, which runs on every outcome.
        CommonFunction.showTProgress(con);
    }

    /** Returns the server's "success" text, or null when the request or the answer failed. */
    @Override
    protected String doInBackground(Void... params) {
        // Stays null on any exception: a failed post, a missing "success" key, or a value that
        // Integer.parseInt rejects, such as "ok".
        String result = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userid", str_userid));
            JSONObject json = CommonFunction.postForm(CommonFunction.php_ORDERID, nameValuePairs);
            result = json.getString("success");
            if (Integer.parseInt(result) == 1) {
                JSONArray product = json.getJSONArray("product");
                // The loop keeps only the last entry's orderid, so with two products the second
                // one's id wins.
                for (int i = 0; i < product.length(); i++) {
                    str_orderid = product.getJSONObject(i).getString("orderid");
                }
            } else {
                str_message = json.optString("message", "");
            }
        } catch (Exception e) {
            System.out.println("orderidpay error " + e.getMessage());
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        CommonFunction.dismissTProgress();
        // The progress is dismissed first, so it closes whatever the outcome.
        if (result == null) {
            Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong),
                    Toast.LENGTH_SHORT).show();
        } else if (result.equals("1")) {
            // The trailing "0" is the autoid passed for a booking with no saved card.
            CommonFunction.confirmbooking_new(con, str_orderid, str_distance, str_fare, str_date,
                    str_time, str_cartype, str_bookingType, str_cardtype, str_paytype, "0");
        } else {
            Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
        }
    }
}
