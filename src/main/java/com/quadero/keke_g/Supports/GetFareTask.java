package com.quadero.keke_g.Supports;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadero.keke_g.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the estimated fare of a car type, booking type and distance
 * (api + php_GET_FARE) and shows it as "<fare> SAR" in the fare view, hiding the fare
 * progress bar. When the drop-off is "guide the driver" (the drop view shows the first
 * dropoff_items entry) no distance is sent. If several requests overlap, only the answer of
 * the latest one is shown.
 */
public class GetFareTask {

    /** Number of the latest request; older answers are dropped. */
    private static int lastRequest = 0;

    public GetFareTask() {
    }

    /** Fare request made when the plan screen opens. */
    public void ip_carType(Context con, TextView tv_fare, TextView tv_dropAdd, String bookType,
                           String distance, ProgressBar pb_fare, String carType) {
        request(con, tv_fare, tv_dropAdd, carType, bookType, distance, pb_fare);
    }

    /** Fare request made after the drop-off, booking type or car type changed. */
    public void ip_Dropoff(Context con, TextView tv_dropAdd, TextView tv_fare, String carType,
                           String bookType, String distance, ProgressBar pb_fare) {
        request(con, tv_fare, tv_dropAdd, carType, bookType, distance, pb_fare);
    }

    /** Shows the progress bar and starts the request, or clears the fare when offline. */
    private void request(Context con, TextView tv_fare, TextView tv_dropAdd, String carType,
                         String bookType, String distance, ProgressBar pb_fare) {
        String sendDistance = (distance != null) ? distance : "";
        try {
            String guided = con.getResources().getStringArray(R.array.dropoff_items)[0];
            if (tv_dropAdd != null && tv_dropAdd.getText().toString().equals(guided)) {
                sendDistance = "";
            }
        } catch (Exception e) {
            System.out.println("GetFareTask dropoff items " + e.getMessage());
        }

        int number = ++lastRequest;
        if (!CommonFunction.IsInternetOn()) {
            show(number, tv_fare, pb_fare, null);
            return;
        }
        if (pb_fare != null) {
            pb_fare.setVisibility(View.VISIBLE);
        }
        new FareTask(number, tv_fare, pb_fare).execute(
                carType != null ? carType : "",
                bookType != null ? bookType : "",
                sendDistance);
    }

    /** Shows the fare (or nothing when fare is null) if this is still the latest request. */
    private static void show(int number, TextView tv_fare, ProgressBar pb_fare, String fare) {
        if (number != lastRequest) {
            return;
        }
        if (pb_fare != null) {
            pb_fare.setVisibility(View.GONE);
        }
        if (tv_fare != null) {
            tv_fare.setText(fare != null ? fare + " SAR" : "");
            tv_fare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Worker: params are car type, booking type and distance; returns the fare text, or null
     * when the server refuses or the request fails.
     */
    private static class FareTask extends AsyncTask<String, Void, String> {
        private final int number;
        private final TextView tv_fare;
        private final ProgressBar pb_fare;

        FareTask(int number, TextView tv_fare, ProgressBar pb_fare) {
            this.number = number;
            this.tv_fare = tv_fare;
            this.pb_fare = pb_fare;
        }

        @Override
        protected String doInBackground(String... params) {
            String fare = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cartype", params[0]));
                nameValuePairs.add(new BasicNameValuePair("bktype", params[1]));
                nameValuePairs.add(new BasicNameValuePair("distance", params[2]));
                JSONObject json = CommonFunction.postForm(CommonFunction.php_GET_FARE, nameValuePairs);
                String result = json.getString("success");
                if (Integer.parseInt(result) == 1) {
                    JSONArray product = json.getJSONArray("product");
                    if (product.length() > 0) {
                        fare = product.getJSONObject(0).getString("far");
                    }
                } else {
                    System.out.println("getfare refused " + json.optString("message"));
                }
            } catch (Exception e) {
                System.out.println("getfare error " + e.getMessage());
                fare = null;
            }
            return fare;
        }

        @Override
        protected void onPostExecute(String fare) {
            show(number, tv_fare, pb_fare, fare);
        }
    }
}
