/*
 * Collects a phone number with a country-code picker, checks it, and asks the server for an SMS
 * verification code before opening NewOTPActivity. When the picked code is +234, UserLoginTask
 * sends a Volley POST and passes the returned "result" to the OTP screen as the "sname" extra. For
 * every other code, verify_mobile makes the same POST on a background thread. Its onPostExecute
 * then wraps the result in message text and starts RegSms, which has the server encode that text,
 * sends it through the SMS gateway URL and opens NewOTPActivity. Instance fields carry response
 * data from background steps to UI steps, and the static fields hold the entered number.
 */
package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.Sms_Global_Mobily;
import com.quadero.keke_g.Supports.TaxiMyApplication;
import com.quadero.keke_g.Supports.VolleySingleton;
import com.hbb20.CountryCodePicker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends AppCompatActivity {

    TextView tv_tc;
    CountryCodePicker ccp;
    EditText et_mob;
    Button btn_join;
    CommonFunction cf;
    Sms_Global_Mobily sms;

    /**
     * Public static and overwritten on each tap of the join button, so code outside this class can
     * read the last number that was entered.
     */
    public static String countrycode = "";
    public static String mobilenum  = "";
    /**
     * Country code plus local number with the "+" removed, e.g. "+234" and "8012345678" give
     * "2348012345678"; RegSms also reads this static value.
     */
    public static String code_mob = "";
    /**
     * Raw body of the latest background POST, written by both AsyncTasks.
     */
    String response = "";
    /**
     * Server "success" flag as text; onPostExecute of verify_mobile reads the value that
     * doInBackground left here.
     */
    String str_result="";
    /**
     * Server "message" text, set only when the flag parses to 0, then shown in a toast on the UI
     * thread.
     */
    String str_failmessage = "";
    /**
     * Holds the last "result" from the verification response, and later the full message text that
     * RegSms sends.
     */
    String mobres = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newlog);
        cf = new CommonFunction(this);
        sms = new Sms_Global_Mobily(this);

        tv_tc = (TextView) findViewById(R.id.tv_tc);
        ccp = (CountryCodePicker)findViewById(R.id.ccp);
        et_mob = (EditText)findViewById(R.id.et_mob);
        btn_join = (Button)findViewById(R.id.btn_join);

        tv_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tv = new Intent(NewLoginActivity.this,TermsConditionActivity.class);
                startActivity(tv);
            }
        });

        // On tap, takes the number, checks it, and picks the Volley path or the AsyncTask chain by
        // country code.
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                countrycode = ccp.getSelectedCountryCodeWithPlus();
                mobilenum  = et_mob.getText().toString();

                System.out.println("newlog country code" + countrycode);

                // Removes only one leading zero: "08012345678" becomes "8012345678" (10
                // characters), which then passes the 6 to 11 length check.
                if(mobilenum.startsWith("0"))
                {
                    mobilenum = mobilenum.substring(1);

                    System.out.println("newlog mobnum" + mobilenum);
                }


                // Checks run in order: empty, then trimmed length outside 6 to 11, then all
                // letters. Each failure shows the same toast and puts focus back on the field.
                if (mobilenum.trim().equals("")) {
                    Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.pleaseenterphonenumber), Toast.LENGTH_SHORT).show();
                    et_mob.requestFocus();
                } else if (mobilenum.trim().length()<6||mobilenum.trim().length()>11) {
                    Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.pleaseenterphonenumber), Toast.LENGTH_SHORT).show();
                    et_mob.requestFocus();
                }
                else if(mobilenum.trim().matches("[a-zA-z]+"))
                {
                    Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.pleaseenterphonenumber), Toast.LENGTH_SHORT).show();
                    et_mob.requestFocus();
                }

                else {

                    code_mob = countrycode+mobilenum;
                    // getSelectedCountryCodeWithPlus puts "+" first, so substring(1) removes
                    // exactly that character.
                    code_mob = code_mob.substring(1); // drop the leading "+"
                    System.out.println("newlog code mob" + code_mob);
                    System.out.println("code" + countrycode );
                    // String comparison on the full code with its plus sign, e.g. "+234" takes the
                    // Volley branch and "+91" takes verify_mobile.
                    if(countrycode.equals("+234")) {
                        UserLoginTask(code_mob);
                    }
                    else
                    {
                        new verify_mobile(code_mob).execute();
                    }

                }
            }
        });

        // The device ID is read through the application context and is only printed.
        String androidID = Settings.Secure.getString(TaxiMyApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        System.out.println("devices id"+androidID);
    }

    private void verifynigiriya() {

        System.out.println("hai");

    }

    /**
     * Shows the progress dialog, then queues a form POST of "mobileno". Volley runs both listeners
     * on the main thread, so they can show toasts and start activities directly.
     */
    private void UserLoginTask(final String code_mob) {


        cf.showTProgress(NewLoginActivity.this);

        String urlString = cf.api + CommonFunction.php_SIGNUP_CREATE_SMS_VERFICATION_CODE;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);


                            str_result = jsonObject.getString("success");

                            System.out.println("verifynumber strresult"+str_result);
                            // A flag of "0" shows the server message. A flag of "1" reads the
                            // product array and opens the OTP screen. Any other value leaves the
                            // progress dialog open.
                            if (Integer.parseInt(str_result) == 0) {

                                System.out.println("verifynumber failure");

                                str_failmessage = jsonObject.getString("message");
                                cf.dismissTProgress();
                                Toast.makeText(NewLoginActivity.this, str_failmessage, Toast.LENGTH_SHORT).show();
                            }

                            else if (Integer.parseInt(str_result) == 1) {

                                System.out.println("verifynumber success");
                                cf.dismissTProgress();

                                JSONArray products = jsonObject
                                        .getJSONArray("product");

                                // Each pass overwrites mobres, so only the last element's "result"
                                // is kept. An empty array leaves mobres at its earlier value.
                                for (int i = 0; i < products.length(); i++) {
                                    JSONObject jsonObj = products.getJSONObject(i);

                                    mobres = jsonObj.getString("result");

                                    System.out.println("unicode"+mobres);
                                }
                                // The equals check compares the text, not the parsed number, so a
                                // flag such as "01" that parsed as 1 goes to the toast branch
                                // instead of opening the OTP screen.
                                if(!(str_result == null)) {
                                    if (str_result.equals("1")) {
                                        cf.dismissTProgress();

                                        Intent otp = new Intent(NewLoginActivity.this, NewOTPActivity.class);
                                        // The NewOTPActivity started here gets the server result
                                        // as the "sname" extra.
                                        otp.putExtra("sname",mobres);
                                        startActivity(otp);
                                    } else {

                                        Toast.makeText(NewLoginActivity.this, str_failmessage, Toast.LENGTH_SHORT).show();
                                        cf.dismissTProgress();
                                    }
                                }
                                else {
                                    Toast.makeText(NewLoginActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                                    cf.dismissTProgress();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Dismissed first so the dialog closes for every error type; only
                        // NoConnectionError shows a toast, and the other types are just logged.
                        cf.dismissTProgress();

                        System.out.println("otpverify_volley error response" + volleyError.toString());


                        if (volleyError instanceof NoConnectionError) {
                            System.out.println("NoConnectionError");

                            Toast.makeText(NewLoginActivity.this,"No internet",Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof TimeoutError) {
                            System.out.println("TimeoutError");

                        } else if (volleyError instanceof ServerError) {
                            System.out.println("ServerError");

                        } else if (volleyError instanceof AuthFailureError) {
                            System.out.println("AuthFailureError");

                        } else if (volleyError instanceof NetworkError) {
                            System.out.println("NetworkError");

                        }
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobileno", code_mob);

                System.out.println("login input value"+code_mob);

                return params;
            }

        };
        // Gives a 5000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(NewLoginActivity.this).addToRequestQueue(stringRequest);

    }
    /**
     * Runs as an AsyncTask: onPreExecute shows progress on the UI thread, doInBackground makes the
     * blocking POST, and onPostExecute handles the result on the UI thread and, on success, starts
     * RegSms.
     */
    private class verify_mobile extends AsyncTask<Void, Void, String> {

        String mobile_veri;
        public verify_mobile(String mobile_veri)
        {
            this.mobile_veri = mobile_veri;
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Uses the same verification endpoint as UserLoginTask, but through the Apache
                // HTTP client.
                String url = cf.api + cf.php_SIGNUP_CREATE_SMS_VERFICATION_CODE;

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mobileno", mobile_veri));
                System.out.println("verifynumber input value"+mobile_veri);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for an error
                // status. The catch below then returns null.
                response = httpclient.execute(httppost, responseHandler);
                System.out.println("verifynumber response"+response.toString());

                JSONObject jsonObject = new JSONObject(response);


                   str_result = jsonObject.getString("success");

                System.out.println("verifynumber strresult"+str_result);
                if (Integer.parseInt(str_result) == 0) {

                    System.out.println("verifynumber failure");

                    str_failmessage = jsonObject.getString("message");
                }

                else if (Integer.parseInt(str_result) == 1) {

                    System.out.println("verifynumber success");

                    JSONArray products = jsonObject
                            .getJSONArray("product");

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject jsonObj = products.getJSONObject(i);

                        mobres = jsonObj.getString("result");

                        System.out.println("unicode"+mobres);
                    }
                }
                // Delays the return by four seconds after the response is parsed, while the
                // progress dialog stays shown.
                Thread.sleep(4000);

            } catch (Exception e) {
                // Any failure (network, JSON, number parsing or interruption) gives null, which
                // onPostExecute turns into the generic error toast.
                System.out.println("catch verifynumber error" + e.getMessage());
                return null;
            }
            // Returns the raw flag text, such as "1" or "0", for onPostExecute to compare.
            return str_result;
        }


        @Override
        protected void onPreExecute() {

            cf.showTProgress(NewLoginActivity.this);
        }

        @Override
        protected void onPostExecute(final String str) {

            // null gives the generic toast. "1" builds the SMS text and chains to RegSms. Any
            // other flag shows str_failmessage and closes the dialog.
            if (!(str == null)) {

                if (str.equals("1")) {

                    // Puts the result between two string resources with single spaces, e.g. begin
                    // + " " + result + " " + end. mobres now holds the full message.
                    mobres = getResources().getString(R.string.tv_msgotpbegin)+" "+mobres+" "+getResources().getString(R.string.tv_msgotpend);

                    System.out.println("check msg"+mobres);

                    // The dialog is left open here; RegSms.onPostExecute dismisses it after the
                    // SMS attempt.
                    new RegSms(code_mob,mobres).execute();


                } else {

                    Toast.makeText(NewLoginActivity.this, str_failmessage, Toast.LENGTH_SHORT).show();
                    cf.dismissTProgress();
                }
            }
            else {
                Toast.makeText(NewLoginActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                cf.dismissTProgress();
            }
        }

    }
    /**
     * Makes two requests in sequence: first it posts the message text to the encode endpoint, then
     * it sends the encoded text to the SMS gateway. The gateway's reply decides the toast and
     * whether the OTP screen opens.
     */
    private class RegSms extends AsyncTask<Void, Void, String> {

        /**
         * This mobilenum is the task's own field and hides the outer static mobilenum inside this
         * class.
         */
        String mobilenum = "", secretcode = "",encodedMsg="";
        public String responsef = "";


        public RegSms(String mobilenum, String secretcode) {
            this.mobilenum = mobilenum;
            this.secretcode = secretcode;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                String url = cf.api + cf.php_ENCODE_SMS;

                System.out.println("api" + url);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("input", secretcode));

                System.out.println("verifysms input value"+secretcode);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                response = httpclient.execute(httppost, responseHandler);

                System.out.println("verifysms response"+response.toString());

                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("success");

                // Only a "1" flag reaches the gateway. Otherwise responsef stays "", which
                // onPostExecute sends to the final generic-error branch.
                if (status.equals("1")) {

                    JSONArray products = jsonObject
                            .getJSONArray("product");

                    for (int i = 0; i < products.length(); i++) {

                        JSONObject jsonObj = products.getJSONObject(i);

                        // Only the last element's "result" is kept as the encoded message.
                        encodedMsg = jsonObj.getString("result");

                    }
                    HttpClient httpclient1 = new DefaultHttpClient();
                    // The same single-zero rule as the join button is applied to the number passed
                    // in.
                    if(mobilenum.startsWith("0"))
                    {
                        mobilenum = mobilenum.substring(1);
                    }

                    // The number is URL-encoded here, but encodedMsg goes into the query exactly
                    // as the encode endpoint returned it.
                    String urlff = cf.php_SMS + "?mobile=YOUR_SMS_USER&password=YOUR_SMS_PASSWORD&numbers=" + URLEncoder.encode(mobilenum, "UTF-8") + "&sender=kekeg%20&msg=" + encodedMsg + "&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24";
                    HttpPost httppostf = new HttpPost(urlff);

                    // The logged copy shows asterisks instead of the password value.
                    System.out.println(cf.php_SMS + "?mobile=YOUR_SMS_USER&password=***&numbers=" + mobilenum + "&sender=kekeg%20&msg=" + encodedMsg + "&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");

                    // The gateway's reply body becomes the task result that onPostExecute
                    // compares.
                    responsef = httpclient1.execute(httppostf, new BasicResponseHandler());
                    System.out.println("verifysms==newoutputt=" + responsef);
                    System.out.println("encodedMsg" + encodedMsg);

                }
                Thread.sleep(4000);

            } catch (Exception e) {

                System.out.println("catch verifysms error" + e.getMessage());
                return null;
            }
            return responsef;
        }

        @Override
        protected void onPostExecute(final String str) {

            if (str == null) {

                Toast.makeText(NewLoginActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();

            } else if (str.equals("-2") || str.equals("-1") || str.equals("2") || str.equals("3") || str.equals("4") || str.equals("5") || str.equals("6") || str.equals("13") || str.equals("14") || str.equals("15") || str.equals("16") || str.equals("17")) {

                Toast.makeText(NewLoginActivity.this, getString(R.string.messagenotsend), Toast.LENGTH_SHORT).show();

            } else if (str.equals("1")) {

                Toast.makeText(NewLoginActivity.this, getString(R.string.smsverificationcodesendmobile), Toast.LENGTH_SHORT).show();

                // The OTP screen starts with no extras, and finish removes this screen, so going
                // back does not return to it.
                startActivity(new Intent(NewLoginActivity.this,NewOTPActivity.class));
                finish();

            } else if (str.equals("null")) {

                Toast.makeText(NewLoginActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(NewLoginActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // Runs after every branch, which closes the dialog opened in
            // verify_mobile.onPreExecute.
            cf.dismissTProgress();
        }

    }

    @Override
    public void onBackPressed (){

        // finishAffinity also closes the activities below this one in the task, so pressing back
        // leaves the app's screens instead of returning to an earlier one.
        finishAffinity();

    }
}
