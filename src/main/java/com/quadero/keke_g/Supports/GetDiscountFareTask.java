package com.quadero.keke_g.Supports;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the fare after a promo code (api + php_GET_DISCOUNT_FARE) and shows the
 * amount to pay as "<total> SAR" in the discount view. Without a coupon (null, the coupon was
 * removed) the discount view is cleared and nothing is asked.
 */
public class GetDiscountFareTask {

    public GetDiscountFareTask() {
    }

    /** Shows the discounted fare of fare with coupon, or clears it when coupon is null. */
    public void ip_type(Context con, String fare, TextView tv_discountfare,
                        ProgressBar pb_discountfare, String coupon) {
        if (coupon == null || coupon.trim().length() == 0 || !CommonFunction.IsInternetOn()) {
            show(tv_discountfare, pb_discountfare, null);
            return;
        }
        if (pb_discountfare != null) {
            pb_discountfare.setVisibility(View.VISIBLE);
        }
        new DiscountTask(tv_discountfare, pb_discountfare).execute(
                CommonFunction.Str_userId, fare != null ? fare : "", coupon);
    }

    /** Shows "<total> SAR", or an empty text when total is null; hides the progress bar. */
    private static void show(TextView tv_discountfare, ProgressBar pb_discountfare, String total) {
        if (pb_discountfare != null) {
            pb_discountfare.setVisibility(View.GONE);
        }
        if (tv_discountfare != null) {
            tv_discountfare.setText(total != null ? total + " SAR" : "");
        }
    }

    /**
     * Worker: params are user id, fare and coupon; returns the total to pay, or null when the
     * server refuses or the request fails.
     */
    private static class DiscountTask extends AsyncTask<String, Void, String> {
        private final TextView tv_discountfare;
        private final ProgressBar pb_discountfare;

        DiscountTask(TextView tv_discountfare, ProgressBar pb_discountfare) {
            this.tv_discountfare = tv_discountfare;
            this.pb_discountfare = pb_discountfare;
        }

        @Override
        protected String doInBackground(String... params) {
            String total = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
                nameValuePairs.add(new BasicNameValuePair("far", params[1]));
                nameValuePairs.add(new BasicNameValuePair("promo", params[2]));
                JSONObject json = CommonFunction.postForm(CommonFunction.php_GET_DISCOUNT_FARE,
                        nameValuePairs);
                String result = json.getString("success");
                if (Integer.parseInt(result) == 1) {
                    JSONArray product = json.getJSONArray("product");
                    if (product.length() > 0) {
                        total = product.getJSONObject(0).getString("total");
                    }
                } else {
                    System.out.println("discountfare refused " + json.optString("message"));
                }
            } catch (Exception e) {
                System.out.println("discountfare error " + e.getMessage());
                total = null;
            }
            return total;
        }

        @Override
        protected void onPostExecute(String total) {
            show(tv_discountfare, pb_discountfare, total);
        }
    }
}
