/*
 * Builds a payment request URL from static CommonFunction settings, loads it in a WebView, and
 * steers every later navigation itself. Each intercepted URL is loaded in the view and also POSTed
 * from a background thread. That thread parses the JSON reply into the activity's str_* fields and
 * sets show_handler, then signals a Handler that shows the outcome, starts OrderIDPayTask or
 * closes the booking. The back key and the toolbar arrow both open the same confirm dialog instead
 * of leaving. Page and Chrome callbacks drive the progress bar.
 */
package com.quadero.keke_g.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.OrderIDPayTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppressing NewApi applies to the whole class, so lint reports no API-level warnings for any
 * call inside it, including the nested clients.
 */
@SuppressLint("NewApi")
public class payment_webview extends AppCompatActivity {

    WebView myWebView;

    private ProgressBar progress;
    TextView Tv_progrss;
    String url = "";
    String sh_sample0 = "",
            sh_sample1  ="", sh_sample2 ="",
           sh_sample3 ="",sh_sample4 ="",sh_sample5="",sh_sample6="",sh_sample7="";
    String result = "";
    String str_message = "";
    /**
     * Hand-off code between the worker thread and the Handler: 1 means payment fields are ready, 2
     * means only str_message is ready, and 0 means idle; the Handler resets it to 0 after each
     * use.
     */
    int show_handler = 0;
    String str_amount = "";
    String str_payid = "";
    /**
     * Last STATUS read from the reply's product array; the Handler branches on its exact string
     * value.
     */
    String str_status = "";
    String str_ncerror = "";
    boolean flag = true;
    String mresponse = "";
    SharedPreferences sh_Pref;
    CommonFunction cf;

    public static ActionBar actionBar;
    YourWebClient wc;
    Dialog add_dialog;
    String str_distance = "", str_fare = "", str_date = "", str_time = "",str_orderid="", str_cartype = "", str_bookingType = "", str_cardtype = "", str_paytype = "";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of the eight extras must be present: getStringExtra returns null for a missing key,
        // and the following toString() call then throws before the layout is set.
        str_distance = getIntent().getStringExtra("distance").toString();
        str_fare = getIntent().getStringExtra("fare").toString();
        str_date = getIntent().getStringExtra("date").toString();
        str_time = getIntent().getStringExtra("time").toString();
        str_cartype = getIntent().getStringExtra("cartype").toString();
        str_bookingType = getIntent().getStringExtra("bktype").toString();
        str_cardtype = getIntent().getStringExtra("cardtype").toString();
        str_paytype = getIntent().getStringExtra("paytype").toString();

        setContentView(R.layout.activity_payment_webview);

        cf = new CommonFunction(payment_webview.this);
        wc = new YourWebClient();
        add_dialog = new Dialog(payment_webview.this, android.R.style.Theme_Translucent_NoTitleBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        System.out.println("constructor==" + str_distance+str_fare+str_date+str_time+str_cartype+str_bookingType+str_cardtype+str_paytype );

        // Turns on StrictMode's default thread and VM policies for the process from this point on.
        StrictMode.enableDefaults();

        // The eight sh_sample values are copied from CommonFunction's static fields once, so the
        // URL reflects their values at the moment onCreate runs.
        sh_sample0 = CommonFunction.Str_ACCOUNT_PSPID;
        System.out.println("sample0"+sh_sample0);
        sh_sample1 = CommonFunction.Str_CARD_BRAND;
        sh_sample2 = CommonFunction.Str_PARAMETERS_ACCEPTURL;
        sh_sample3 = CommonFunction.Str_PARAMETERS_EXCEPTIONURL;
        sh_sample4 = CommonFunction.Str_PARAMETERS_PARAMPLUS;
        sh_sample5 = CommonFunction.Str_SHASIGNATURE_SHASIGN;
        sh_sample6 = CommonFunction.Str_ALIAS_ALIASID;
        sh_sample7 = CommonFunction.Str_ALIAS_STORE_PERMANENTLY;

        // "0" means no stored card alias, so the alias id is left out of the request
        if(sh_sample6.equals("0")){
            System.out.println("empty ALIAS.ALIASID");
            // Values are concatenated as-is, with no URL encoding; this branch sends seven query
            // parameters, while the other branch inserts ALIAS.ALIASID after ACCOUNT.PSPID for
            // eight.
            url = CommonFunction.pay_api + "ACCOUNT.PSPID=" +sh_sample0
                    + "&ALIAS.STOREPERMANENTLY="+sh_sample7+"&CARD.BRAND="+sh_sample1+"&PARAMETERS.ACCEPTURL="+sh_sample2+"&PARAMETERS.EXCEPTIONURL="+sh_sample3+
                    "&PARAMETERS.PARAMPLUS="+sh_sample4+"&SHASIGNATURE.SHASIGN="+sh_sample5;
            System.out.println("ACCOUNT.PSPID="+sh_sample0+"&ALIAS.STOREPERMANENTLY="+sh_sample7+"&CARD.BRAND="+sh_sample1+
                    "&PARAMETERS.ACCEPTURL="+sh_sample2+"&PARAMETERS.EXCEPTIONURL="+sh_sample3+"&PARAMETERS.PARAMPLUS="+sh_sample4+"&SHASIGNATURE.SHASIGN="+sh_sample5);
        }
        else{
            System.out.println("ALIAS.ALIASID");
        url = CommonFunction.pay_api + "ACCOUNT.PSPID=" +sh_sample0
                + "&ALIAS.ALIASID="+sh_sample6+"&ALIAS.STOREPERMANENTLY="+sh_sample7+"&CARD.BRAND="+sh_sample1+"&PARAMETERS.ACCEPTURL="+sh_sample2
                +"&PARAMETERS.EXCEPTIONURL="+sh_sample3+"&PARAMETERS.PARAMPLUS="+sh_sample4+"&SHASIGNATURE.SHASIGN="+sh_sample5;
        System.out.println("ACCOUNT.PSPID="+sh_sample0
                +"&ALIAS.ALIASID="+sh_sample6+"&ALIAS.STOREPERMANENTLY="+sh_sample7+"&CARD.BRAND="+sh_sample1+"&PARAMETERS.ACCEPTURL="+sh_sample2+
                "&PARAMETERS.EXCEPTIONURL="+sh_sample3+"&PARAMETERS.PARAMPLUS="+sh_sample4+"&SHASIGNATURE.SHASIGN="+sh_sample5);
        }

        myWebView = (WebView) findViewById(R.id.webView1);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        Tv_progrss = (TextView) findViewById(R.id.pd_text);
        // The bar and its label start hidden; onPageStarted shows them once the first load begins.
        progress.setVisibility(View.GONE);
        Tv_progrss.setVisibility(View.GONE);

        // Both clients must be attached before loadUrl so the very first load already reports
        // progress and page start/finish.
        myWebView.setWebViewClient(wc);
        myWebView.setWebChromeClient(new MyWebViewClient());

        myWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled so scripts in the payment page can run.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.loadUrl(url);
        progress.setProgress(0);
    }

    /**
     * The dialog is created once in onCreate and reused; each call re-sets its content view and
     * listeners. The button with id cancelbtn closes the booking through CommonFunction, and okbtn
     * only dismisses the dialog, leaving the payment page open.
     */
    private void back() {
        // Not cancelable, so the user must pick one of the two buttons to leave the dialog.
        add_dialog.setCancelable(false);
        add_dialog.getWindow().setContentView(R.layout.custom_dialog);
        add_dialog.show();
        TextView tv, tv3, tvv;
        tv = (TextView) add_dialog.findViewById(R.id.textView1);
        tv3 = (TextView) add_dialog.findViewById(R.id.textView2);
        tvv = (TextView) add_dialog.findViewById(R.id.textView3);
        tv.setText(getResources().getString(R.string.adh_ClosePayment));
        tvv.setText(getResources().getString(R.string.ad_wantCancelPayment));
        Button cancel = (Button) add_dialog.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cf.close_booking(payment_webview.this);
            }
        });
        final Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add_dialog.dismiss();
            }
        });
        return;
    }


    private class MyWebViewClient extends WebChromeClient {

        /**
         * Forwards the 0–100 load progress to setValue, which moves the activity's progress bar.
         */
        public void onProgressChanged(WebView view, int progress) {
            setValue(progress);
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Consuming the back key by returning true keeps the system from finishing the activity;
     * leaving the screen goes only through the dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class YourWebClient extends WebViewClient {


        HttpClient httpclient = null;
        HttpResponse response = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (cf.IsInternetOn()) {

                try {
                    System.out.println("payment url==" + url);
                    view.loadUrl(url);
                    // Connectivity is checked again just before the background request; if it
                    // fails here, the page load has already started but the booking is closed.
                    if (cf.IsInternetOn()) {
                        new Thread() {
                            // This Handler is built as a field when the Thread object is
                            // constructed, before start(). It therefore binds to the Looper of the
                            // thread running this callback, and handleMessage runs there rather
                            // than on the worker.
                            private Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    if (show_handler == 1) {
                                        System.out.println("payment STATUS===" + str_status);
                                        // Status "5" shows the success toast and starts
                                        // OrderIDPayTask with the user id and the eight booking
                                        // extras from onCreate. "222" shows the cancel toast and
                                        // closes the booking. Any other status only shows
                                        // str_message.
                                        if (str_status.equals("5")) {
                                            Toast.makeText(
                                                    payment_webview.this,
                                                    getResources().getString(R.string.tst_YourPaySuccess),
                                                    Toast.LENGTH_LONG).show();
                                            new OrderIDPayTask(payment_webview.this,
                                                    cf.Str_userId, str_distance, str_fare, str_date, str_time, str_cartype, str_bookingType, str_cardtype, str_paytype).execute();
                                        }
                                        else if (str_status.equals("222"))
                                        {
                                            Toast.makeText(payment_webview.this, getResources().getString(R.string.tst_yourPayCanceld), Toast.LENGTH_LONG).show();
                                            cf.close_booking(payment_webview.this);
                                        }
                                        else
                                        {
                                            Toast.makeText(payment_webview.this, str_message, Toast.LENGTH_SHORT).show();
                                        }
                                        System.out.println("payment success handrle");
                                        // Resetting to 0 makes a later message with no new result
                                        // do nothing.
                                        show_handler = 0;
                                    } else if (show_handler == 2) {
                                        show_handler = 0;
                                        Toast.makeText(payment_webview.this, str_message, Toast.LENGTH_SHORT).show();

                                    }

                                }
                            };

                            @Override
                            public void run() {
                                // This gives the worker thread a Looper; Looper.loop() is never
                                // called, so no messages are dispatched on it.
                                Looper.prepare();
                                try {
                                    DefaultHttpClient httpClient = new DefaultHttpClient();
                                    HttpPost httpPost = new HttpPost(url);
                                    // BasicResponseHandler returns the body only for 2xx statuses
                                    // and throws for any other status. That exception lands in the
                                    // catch below, which reports the generic error.
                                    final String response = httpClient
                                            .execute(httpPost,
                                                    new BasicResponseHandler());

                                    System.out.println("payment response" + response.toString());
                                    Log.d("payment response", response.toString());

                                    JSONObject jso = new JSONObject(response);
                                    result = jso.getString("success");

                                    // "success" must be an integer string. A non-numeric value
                                    // throws and falls to the catch. Values other than 0, 1 and 2
                                    // send no message, so nothing is shown.
                                    if (Integer.parseInt(result) == 0) {
                                        System.out.println("payment failure");
                                        str_message = jso.getString("message");

                                        show_handler = 2;
                                        handler.sendEmptyMessage(0);
                                    } else if (Integer.parseInt(result) == 1) {
                                        System.out.println("payment success");

                                        JSONArray jarray = jso.getJSONArray("product");
                                        System.out.println("payment res length="
                                                + jarray.length());

                                        // Every element overwrites the same fields, so the last
                                        // element's values win. Any missing key throws a
                                        // JSONException, which is reported as the generic error.
                                        // With an empty array the fields keep whatever they held
                                        // before.
                                        for (int i = 0; i < jarray.length(); i++) {

                                            JSONObject object = jarray.getJSONObject(i);
                                            System.out.println("payment FOR LOOP s=1");
                                            str_amount = object.getString("amount");
                                            System.out.println("payment res amount==" + str_amount);
                                            str_payid = object.getString("PAYID");
                                            System.out.println("payment res payid==" + str_payid);
                                            str_orderid = object.getString("orderID");
                                            System.out.println("payment res orderid==" + str_orderid);
                                            str_status = object.getString("STATUS");
                                            System.out.println("payment res status" + str_status);
                                            str_ncerror = object.getString("NCERROR");
                                            System.out.println("payment res ncerror==" + str_ncerror);
                                        }

                                        show_handler = 1;
                                        handler.sendEmptyMessage(0);
                                    } else if (Integer.parseInt(result) == 2) {

                                        // For success value 2, only STATUS and message are read
                                        // from each element. The Handler then branches on STATUS
                                        // just as for value 1.
                                        JSONArray jarray = jso.getJSONArray("product");
                                        System.out.println("length="+jarray.length());
                                        for (int i = 0; i < jarray.length(); i++) {
                                            System.out.println("payment FOR LOOP s=2");
                                            JSONObject object = jarray.getJSONObject(i);
                                            str_status = object.getString("STATUS");
                                            System.out.println("payment status=="+str_status);
                                            str_message = object.getString("message");
                                            System.out.println("payment str_message=="+str_message);

                                        }
                                        show_handler = 1;
                                        handler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    str_message = getResources().getString(R.string.somethingwentwrong);
                                    show_handler = 2;
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                    } else {
                        Toast.makeText(
                                payment_webview.this,
                                getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();
                        cf.close_booking(payment_webview.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(payment_webview.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                cf.close_booking(payment_webview.this);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {


            // Runs for every resource the page loads, so losing connectivity mid-page closes the
            // booking and can show the toast several times.
            if (!cf.IsInternetOn()) {
                Toast.makeText(
                        payment_webview.this,
                        getResources().getString(
                                R.string.pleaseenableinternetconnection),
                        Toast.LENGTH_SHORT).show();
                cf.close_booking(payment_webview.this);
            }
        }

        public void onPageFinished(WebView view, final String url) {
            try {

                // Clicks are disabled in onPageStarted and re-enabled here, so the view takes no
                // clicks while a page loads.
                view.setClickable(true);
                progress.setVisibility(View.GONE);
                Tv_progrss.setVisibility(View.GONE);
                progress.setProgress(100);
            } catch (Exception e) {
                System.out.println("pagefinish" + e.getMessage());
                e.printStackTrace();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            view.setClickable(false);
            progress.setVisibility(View.VISIBLE);
            Tv_progrss.setVisibility(View.VISIBLE);
            progress.setProgress(0);
        }


        /**
         * The reader buffer is 65728 chars. An IOException ends the loop silently, so the result
         * holds only the lines read until then, each with a trailing "\n".
         */
        public String convertToString(InputStream is) {

            /*
             * Reads the stream line by line until readLine() returns null,
             * appending each line with a newline.
             */
            String line = "";
            StringBuffer total = new StringBuffer();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr,65728);
            try {
                while ((line = reader.readLine()) != null) {
                    line = line + "\n";
                    total.append(line);
                }
            } catch (IOException e) {
            }

            return total.toString();
        }


    }

    /**
     * Performs a blocking GET and returns the body only for status 200. Lines are joined without
     * separators, so a body "a\nb" becomes "ab". Other statuses and I/O errors return an empty or
     * partial string.
     */
    public String ReadHttpResponse(String url) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {

            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            System.out.println("status code" + String.valueOf(statusCode));
            if (statusCode == 200) {
                System.out.println("payment successfull");
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        content), 65000);
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    System.out.println("line in while==" + line);
                }

            } else {
                Log.e("log_tag", "I didn't  get the response!");

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Called from MyWebViewClient.onProgressChanged; it only sets the bar's value, while
     * visibility is handled by the page start/finish callbacks.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

}
