/*
 * Updates a user's profile on the server and copies the record the server returns into the local
 * Login_Credentials table. A caller creates the object and calls inputs, which stores the intent,
 * dialog and context and starts an AsyncTask only when a user id is given. doInBackground posts
 * either name and phone or password and e-mail, chosen by the apistatus value. It turns the
 * outcome into a numeric status string, and the fields parsed from the reply are kept in the
 * res_str_* fields for onPostExecute. On status 1 the local row is updated, the current activity
 * finished and the stored intent started; every other status shows a toast.
 */
package com.quadero.keke_g.Supports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;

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

public class UpdateProfileTask {
    Context con;
    Intent intent;
    CommonFunction cf;
    DataBaseHelper db;
    Dialog dialog;
    String struserid = "";

    /**
     * Status codes used across the task: "1" success, "0" or "2" as returned by the server, "65"
     * for any exception in the request, "999" when there is no internet connection.
     */
    String str_result = "65";
    String str_message = "";
    String res_str_fname = "", res_str_lname = "", res_str_phone = "",
            res_str_email = "", res_str_pass = "";

    public UpdateProfileTask() {
    }

    /**
     * param1 to param3 depend on apistatus: for "1" they are first name, last name and phone; for
     * "2" they are password and e-mail, and param3 is not sent.
     */
    public void inputs(Intent intent, Dialog dialog, Context con, String api,
                       String apistatus, String struserid, String param1, String param2, String param3) {
        this.intent = intent;
        this.con = con;
        this.dialog = dialog;
        this.struserid = struserid;

        try {

            if (struserid != null) {

                cf = new CommonFunction(con);
                db = new DataBaseHelper(con);
                // These arrive in doInBackground as p0[0] endpoint path, p0[1] apistatus, p0[2]
                // user id and p0[3] to p0[5] the three values.
                new update_profile().execute(api, apistatus, struserid,
                        param1, param2, param3);

            } else {
                CommonFunction.showCustom_Toast(this.con, LayoutInflater.from(this.con), this.con.getResources().getString(R.string.somethingwentwrong), R.drawable.alert, 0, 0, 350);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class update_profile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The progress indicator shown here is dismissed at the start of onPostExecute.
            CommonFunction.showTProgress(con);
        }

        @Override
        protected String doInBackground(String... p0) {
            // Without a connection no request is made and the status is "999".
            if (CommonFunction.IsInternetOn()) {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(CommonFunction.api + p0[0]);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // "1" updates the name and phone, "2" the password and e-mail
                    if (p0[1].equals("1")) {
                        nameValuePairs.add(new BasicNameValuePair("userid", p0[2]));
                        nameValuePairs.add(new BasicNameValuePair("fname", p0[3]));
                        nameValuePairs.add(new BasicNameValuePair("lname", p0[4]));
                        nameValuePairs.add(new BasicNameValuePair("phone", p0[5]));

                        System.out.println("update_task input" + p0[0] + "api=" + p0[1] + "userid=" + p0[2] + "fname=" + p0[3] + "lname=" + p0[4] + "phone=" + p0[5]);

                    } else if (p0[1].equals("2")) {
                        nameValuePairs.add(new BasicNameValuePair("userid", p0[2]));
                        nameValuePairs.add(new BasicNameValuePair("pass", p0[3]));
                        nameValuePairs.add(new BasicNameValuePair("email", p0[4]));

                        System.out.println("update_task input" + p0[0] + "api=" + p0[1] + "userid=" + p0[2] + "pwd=***" + "email=" + p0[4]);
                    }


                    // An apistatus other than "1" or "2" adds no pairs, so an empty form is
                    // posted.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = httpclient.execute(httppost, responseHandler);

                    // The logged reply has the value of any "pass" key replaced by *** through the
                    // regular expression.
                    System.out.println("update_task reponse=" + response.replaceAll("\"pass\":\"(\\\\.|[^\"\\\\])*\"", "\"pass\":\"***\""));

                    JSONObject json_Resonse = new JSONObject(response);
                    str_result = json_Resonse.getString("success");

                    // A non-numeric "success" value makes parseInt throw here, which the catch
                    // turns into "65"; this is why the parseInt calls in onPostExecute always see
                    // a number.
                    if (Integer.parseInt(str_result) == 0) {
                        System.out.println("failure");
                        str_message = json_Resonse.getString("message");

                    } else if (Integer.parseInt(str_result) == 1) {
                        System.out.println("success");

                        JSONArray json_Array = json_Resonse
                                .getJSONArray("product");

                        // Each element overwrites the res_str_* fields, so the last element wins;
                        // an empty array leaves them at their current values.
                        for (int i = 0; i < json_Array.length(); i++) {

                            JSONObject c = json_Array.getJSONObject(i);

                            res_str_fname = c.getString("fname");
                            res_str_lname = c.getString("lname");
                            res_str_phone = c.getString("phone");
                            res_str_email = c.getString("email");
                            res_str_pass = c.getString("pass");
                            str_message = json_Resonse.getString("message");

                        }
                    }

                } catch (Exception e) {
                    // Network errors, HTTP statuses of 300 or above, missing JSON keys and
                    // unparsable replies all end here.
                    str_result = "65";
                }
            } else {
                str_result = "999";
            }

            return str_result;
        }

        @Override
        protected void onPostExecute(String result) {

            CommonFunction.dismissTProgress();

            // The caller's dialog, if one was passed, is closed whatever the outcome.
            if (dialog != null) {
                dialog.cancel();
            }

            if (Integer.parseInt(result) == 1) {

                try {
                    db.CreateTable(2);
                    // The six bound values fill the placeholders in order, and struserid from
                    // inputs selects the row to update.
                    DataBaseHelper.salamtaxi_customer
                            .execSQL("UPDATE Login_Credentials set firstname=?,lastname=?,phonenum=?,email=?,password=? where  userid=?",
                                    new Object[]{res_str_fname, res_str_lname, res_str_phone,
                                            res_str_email, res_str_pass, struserid});

                    System.out.println("update_task UPDATE Login_Credentials set firstname='"
                            + res_str_fname + "',lastname='"
                            + res_str_lname + "',phonenum='"
                            + res_str_phone + "',email='"
                            + res_str_email + "',password='"
                            + "***" + "' where  userid='"
                            + struserid + "'");
                    CommonFunction.showCustom_Toast(con, LayoutInflater.from(con), con.getResources().getString(R.string.changedsuccess), R.drawable.alert, 0, 0, 350);

                    ((Activity) con).finish();
                    con.startActivity(intent);
                } catch (Exception e) {
                    CommonFunction.showCustom_Toast(con, LayoutInflater.from(con), "Error.." + e.getMessage(), R.drawable.alert, 0, 0, 350);
                }
            } else if (Integer.parseInt(result) == 2) {
                // Status 2 from the server is shown as the e-mail-already-exists message.
                CommonFunction.showCustom_Toast(con, LayoutInflater.from(con), con.getResources().getString(R.string.emailalreadyexitsplsprovidemobinum), R.drawable.alert, 0, 0, 350);
            } else if (Integer.parseInt(result) == 999) {
                CommonFunction.showCustom_Toast(con, LayoutInflater.from(con), con.getResources().getString(R.string.pleaseenableinternetconnection), R.drawable.alert, 0, 0, 350);
            } else {
                CommonFunction.showCustom_Toast(con, LayoutInflater.from(con), con.getResources().getString(R.string.somethingwentwrong), R.drawable.alert, 0, 0, 350);
            }
        }
    }
}
