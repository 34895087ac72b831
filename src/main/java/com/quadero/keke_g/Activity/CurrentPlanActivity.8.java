package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.GetDiscountFareTask;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CurrentPlanActivity extends AppCompatActivity {


    /*************************STRING INITIALISATION******************************************/
    public static String str_promo = "";
    /***************************CLASS INITIALISATION****************************************/
    CommonFunction cf;
    /**
     * These static views are dereferenced in onPostExecute and must be assigned before a
     * CheckPromoTask finishes.
     */
    public static EditText ed_promo;
    public static String estfare = "";
    public static TextView tv_fare;
    public static TextView tv_discountfare;
    public static ProgressBar pb_discountfare;
    public static LinearLayout lay_txtview;
    public static Dialog add_dialog;
    public static TextView text2;

    // Checks the promo code entered by the rider
    private class CheckPromoTask extends AsyncTask<String, Void, String> {

        //STRING INITIALISATION
        String response = "", str_message = "", str_result = "", str_next_currentcar = "";

        @Override
        protected void onPreExecute() {
            //SHOWING LOADING FOR DIALOGUE
            cf.showTProgress(CurrentPlanActivity.this);
        }

        /**
         * Expects params in the order userid, promo code, email; fewer than three throws and ends
         * in the catch block.
         */
        @Override
        protected String doInBackground(String... params) {
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(cf.api + cf.php_check_valid_promocodes);
                List<NameValuePair> nameValuePairs = new ArrayList<>();

                nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
                nameValuePairs.add(new BasicNameValuePair("procode", params[1]));
                nameValuePairs.add(new BasicNameValuePair("emailid", params[2]));

                System.out.println("userid" + params[0] + " procode " + params[1] + " emailid" + params[2]);

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                // BasicResponseHandler throws on an HTTP status of 300 or above, so such replies
                // end in the catch block.
                response = httpClient.execute(httpPost, new BasicResponseHandler());
                System.out.println("promos==" + response.toString());
                JSONObject jsonObj = new JSONObject(response);
                str_result = jsonObj.getString("success");
                // "success" is a numeric string; 0 carries a "message", while the other codes are
                // handled in onPostExecute.
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("promos checkfailure");
                    str_message = jsonObj.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("promos check success");
                }

            } catch (Exception e) {
                System.out.println("AsyncTask update book error" + e.getMessage());
            }
            // Returns "" if the request, the JSON parse or parseInt throws before "success" is
            // read, and the raw "success" string otherwise.
            return str_result;
        }

        /**
         * Runs on the UI thread once doInBackground returns; doInBackground catches everything, so
         * the progress shown in onPreExecute is always dismissed here.
         */
        @Override
        protected void onPostExecute(String res) {
            //DISMISS LOADING FROM DIALOGUE
            cf.dismissTProgress();
            System.out.println("Res==" + res);
            // Codes other than 1, 3, 4, 5 and 6 change nothing on screen.
            try {
                if (res != null) {
                    if (Integer.parseInt(res) == 1) {
                        onResume();
                        lay_txtview.setVisibility(View.VISIBLE);
                        text2.setText(getResources().getString(R.string.msg_promosuccess));
                        ed_promo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tick), null);
                        // Only code 1 closes the dialog; codes 3 to 6 keep it open with the
                        // message shown.
                        add_dialog.dismiss();

                        // The fare label may end in " SAR", so the suffix is stripped and the
                        // number passed on alone, e.g. "25 SAR" becomes "25".
                        estfare = tv_fare.getText().toString();
                        if (estfare.contains(" SAR")) {
                            estfare = estfare.replace(" SAR", "");
                        }
                        // Recalculates the discounted fare from the bare fare and the code held in
                        // str_promo.
                        new GetDiscountFareTask().ip_type(CurrentPlanActivity.this, estfare, tv_discountfare, pb_discountfare, str_promo);

                    } else if (Integer.parseInt(res) == 3) {

                        text2.setText("You have crossed your limits");
                        lay_txtview.setVisibility(View.VISIBLE);
                        ed_promo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.excla), null);

                    } else if (Integer.parseInt(res) == 4) {
                        lay_txtview.setVisibility(View.VISIBLE);
                        text2.setText(getResources().getString(R.string.msg_promoexpiry));
                        ed_promo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.excla), null);

                    } else if (Integer.parseInt(res) == 5) {
                        lay_txtview.setVisibility(View.VISIBLE);
                        text2.setText(getResources().getString(R.string.msg_promoinvalid));
                        ed_promo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.excla), null);

                    } else if (Integer.parseInt(res) == 6) {
                        lay_txtview.setVisibility(View.VISIBLE);
                        text2.setText(getResources().getString(R.string.dearcustomerplseloginfurther));
                    }

                } else {
                    Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                System.out.println("e.getMessage");
            }

        }

    }
}
