/*
 * Sends an SMS in two background HTTP steps: the message text is first posted to an encoding
 * endpoint, and the encoded text from its JSON reply is then put into a query-string POST to an
 * SMS gateway together with the recipient number. sendSms starts an AsyncTask only when both
 * message and number are non-null. doInBackground makes both requests in order, since the gateway
 * call needs the encoded text. onPostExecute only logs whether the gateway's reply code is in a
 * failure set or equals "1". The gateway reply is kept in the static field responsef and returned
 * as the task result.
 */
package com.quadero.keke_g.Supports;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class Sms_Global_Mobily {
    CommonFunction cf;
    Context con;
    /**
     * Static, so its value is shared by every instance and every task; doInBackground returns it
     * even when its own requests fail, so it then holds the last earlier gateway reply, or "" if
     * there was none.
     */
    public static String responsef = "";
    /**
     * Holds the encoded message text taken from the encoding endpoint's reply; it is kept between
     * sends on the same instance.
     */
    String ecodedMsg = "";

    public Sms_Global_Mobily(Context con) {
        this.con = con;
    }

    public void sendSms(String msgtosend, String mobilenum) {
        System.out.println("sms=======sms_mobily_sendsms");
        this.cf = new CommonFunction(con);

        if (msgtosend != null && mobilenum != null) {
            // The message becomes p0[0] and the number p0[1] inside doInBackground.
            new smstask().execute(msgtosend, mobilenum);
        }
    }



    class smstask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... p0) {
            try {

                System.out.println("sms=======sms_mobily_sendsms doinback try");
                HttpClient client = new DefaultHttpClient();
                // the message is first encoded by the server before it is sent as SMS
                HttpPost b4EncodePost = new HttpPost(CommonFunction.api + CommonFunction.php_ENCODE_SMS);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("input", p0[0]));
                System.out.println("sms==p0====" + p0[0]);
                b4EncodePost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                ResponseHandler<String> b4encodehandler = new BasicResponseHandler();
                System.out.println("sms==before res");
                String responsesecond = client.execute(b4EncodePost, b4encodehandler);
                System.out.println("sms==responsesecond=" + responsesecond);

                JSONObject b4encoderesultobj = new JSONObject(responsesecond);

                String b4scccoderesult = b4encoderesultobj.getString("success");
                System.out.println("sms==result=" + b4scccoderesult);
                // Only a "success" value of exactly "1" goes on to the gateway; any other value
                // skips the send and leaves responsef unchanged.
                if (b4scccoderesult.equals("1")) {
                    JSONArray b4encodedt = b4encoderesultobj.getJSONArray("product");
                    System.out.println("sms==data=" + b4encodedt.length());
                    // Each element overwrites ecodedMsg, so only the last element's "result" is
                    // used; an empty array leaves the value from an earlier send.
                    for (int b4idd = 0; b4idd < b4encodedt.length(); b4idd++) {
                        JSONObject b4encodeobj = b4encodedt.getJSONObject(b4idd);

                        ecodedMsg = b4encodeobj.getString("result");
                        System.out.println("sms==ecodedMsg=" + ecodedMsg);

                    }
                    HttpClient clientn = new DefaultHttpClient();
                    System.out.println("sms==num=" + p0[1]);

                    // the leading zero of the number is dropped
                    if (p0[1].startsWith("0")) {
                        System.out.println("sms==insidestart");
                        // Only one zero is removed per send, so "0501234567" becomes "501234567"
                        // and "00966" becomes "0966".
                        p0[1] = p0[1].substring(1);

                        System.out.println("sms==num=" + p0[1]);
                    }


                    // The number is URL-encoded here, while ecodedMsg is concatenated into the
                    // query string as the encoding endpoint returned it.
                    String encodedNumber = URLEncoder.encode(p0[1], "UTF-8");

                    HttpPost httpost = new HttpPost(CommonFunction.php_SMS
                            + "?mobile=CABCO&password=YOUR_PASSWORD&numbers="
                            + encodedNumber
                            + "&sender=CABCO%20&msg="
                            + ecodedMsg
                            + "&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");
                    // Same URL as the request, but printed with the password value masked.
                    System.out.println(CommonFunction.php_SMS
                            + "?mobile=CABCO&password=***&numbers="
                            + encodedNumber
                            + "&sender=CABCO%20&msg="
                            + ecodedMsg
                            + "&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");

                    ResponseHandler<String> handler = new BasicResponseHandler();
                    // BasicResponseHandler throws for an HTTP status of 300 or above; the catch
                    // below then swallows it and responsef keeps its earlier value.
                    responsef = clientn.execute(httpost, handler);
                    System.out.println("sms==newoutputt=" + responsef);
                }

            } catch (Exception e) {
            }

            return responsef;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("sms==sms response==" + result);

            // The reply is compared as text against the listed codes; any other value, including
            // an empty string, logs nothing.
            if (result.equals("-2") || result.equals("-1")
                    || result.equals("2") || result.equals("3")
                    || result.equals("4") || result.equals("5")
                    || result.equals("6") || result.equals("13")
                    || result.equals("14") || result.equals("15")
                    || result.equals("16") || result.equals("17")) {

                System.out.println("sms==msg failed");
            } else if (result.equals("1")) {
                System.out.println("sms==msg success");
            }
        }
    }
}
