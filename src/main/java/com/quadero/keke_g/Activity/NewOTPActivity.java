/*
 * Verifies a four-digit one-time code for the number in NewLoginActivity.code_mob, then signs the
 * user in and sends them on according to their booking state. A code can start verification from
 * three places: the "sname" intent extra when the screen is created, the fourth digit box being
 * filled, or an SMS caught by SmsVerifyCatcher. A successful verify_mob_code starts RegTask, which
 * fetches the account and stores it in the local Login_Credentials table. RegTask then starts
 * CheckCurrentBook, which opens TrackRide when there is a current booking or MainActivity when
 * there is none. The tasks share results through the activity's str_* fields and one
 * CommonFunction progress dialog; any stage that fails dismisses it.
 */
package com.quadero.keke_g.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.FocusSwitchingTextWatcher;
import com.quadero.keke_g.Supports.Sms_Global_Mobily;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class NewOTPActivity extends AppCompatActivity {
    EditText et_otp1, et_otp2, et_otp3, et_otp4, et_code;
    /**
     * Public and static, so the last assembled code outlives this activity instance and other
     * classes can see it.
     */
    public static String code= "";
    String strcode = "";
    CommonFunction cf;
    DataBaseHelper db;
    /**
     * RegTask.doInBackground fills these from the server's product array, and its onPostExecute
     * reads them back for the local insert and the booking check.
     */
    String str_uid = "", str_mnum = "", str_name = "", str_email = "", str_pwd = "", str_chktime = "";
    /**
     * Set to the tv_msgreg string when the server's chktime is 1.
     */
    String msg_con = "";
    /**
     * Stays 0 until an SMS containing a code is caught, then becomes 1. At 1 the fourth box's
     * watcher no longer starts verification, so the SMS handler is the only caller of
     * verify_mob_code.
     */
    int msg_id = 0;


    /**
     * Length at which the fourth box counts as complete; each box holds one digit.
     */
    int text_lengh = 1;
    String str_smscode = "";
    Sms_Global_Mobily sms;
    private SmsVerifyCatcher smsVerifyCatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newotp);
        cf = new CommonFunction(this);
        db = new DataBaseHelper(NewOTPActivity.this);
        sms = new Sms_Global_Mobily(NewOTPActivity.this);
        et_otp1 = (EditText) findViewById(R.id.et_otp1);
        et_otp2 = (EditText) findViewById(R.id.et_otp2);
        et_otp3 = (EditText) findViewById(R.id.et_otp3);
        et_otp4 = (EditText) findViewById(R.id.et_otp4);
        // An incoming code in this extra fills the boxes and starts verification at once, with no
        // typing needed.
        str_smscode = getIntent().getStringExtra("sname");
        System.out.println("Mcode" + str_smscode);
        // A missing, empty or literal "null" extra leaves the boxes blank for manual or SMS entry.
        if (str_smscode == null || str_smscode.isEmpty() || str_smscode.equals("null")) {
        } else {
            System.out.println("haii");
            code = str_smscode;
            System.out.println("code" + code);
            // The boxes are filled before the text watchers are attached below, so this does not
            // fire the fourth box's watcher, and verification is started explicitly instead. The
            // extra must hold at least four characters; "4821" puts 4, 8, 2 and 1 in the four
            // boxes.
            et_otp1.setText(code.substring(0, 1));
            et_otp2.setText(code.substring(1, 2));
            et_otp3.setText(code.substring(2, 3));
            et_otp4.setText(code.substring(3, 4));
            // Rebuilding from the boxes keeps only the first four characters, so an extra of
            // "48219" is sent as "4821".
            code = et_otp1.getText().toString() + et_otp2.getText().toString() + et_otp3.getText().toString() + et_otp4.getText().toString();
            new verify_mob_code(NewLoginActivity.code_mob, code).execute();
        }
        et_otp1.setGravity(Gravity.CENTER);
        et_otp2.setGravity(Gravity.CENTER);
        et_otp3.setGravity(Gravity.CENTER);
        et_otp4.setGravity(Gravity.CENTER);
        // Each of the first three boxes gets a FocusSwitchingTextWatcher built with the box that
        // follows it.
        et_otp1.addTextChangedListener(new FocusSwitchingTextWatcher(et_otp2));
        et_otp2.addTextChangedListener(new FocusSwitchingTextWatcher(et_otp3));
        et_otp3.addTextChangedListener(new FocusSwitchingTextWatcher(et_otp4));
        // Only the fourth box triggers submission, and it fires on every change, including when
        // text is deleted.
        et_otp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the fourth box's length is checked, so empty earlier boxes give a shorter
                // code: boxes "4", "", "2", "1" produce "421".
                if (et_otp4.getText().toString().length() == text_lengh) {
                    code = et_otp1.getText().toString() + et_otp2.getText().toString() + et_otp3.getText().toString() + et_otp4.getText().toString();
                    System.out.println("codefull" + code);
                    // Hides the keyboard from the fourth box's window once the code is complete.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_otp4.getWindowToken(), 0);
                    if (cf.IsInternetOn()) {
                        // Skipped after an SMS has been caught, because the SMS handler's own
                        // setText on this box would otherwise start a second verification.
                        if (msg_id == 0) {
                            new verify_mob_code(NewLoginActivity.code_mob, code).execute();
                        }
                    } else {
                        Toast.makeText(NewOTPActivity.this, getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The catcher is created here so it exists before onStart, onStop and
        // onRequestPermissionsResult forward their calls to it.
        smsVerifyCatcher = new SmsVerifyCatcher(NewOTPActivity.this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                // parseCode returns an empty string when the message has no standalone four-digit
                // group.
                strcode = parseCode(message);//Parse verification code
                if (strcode.isEmpty()) {
                    return; // no code in this SMS
                }
                // Set before the boxes are filled, because setText on the fourth box runs its
                // watcher, and this flag stops that watcher from sending the code too.
                msg_id = 1;

                // Each box gets one digit of the parsed code; parseCode always returns either four
                // digits or an empty string, and the empty case has already returned.
                et_otp1.setText(parseCode(message).substring(0, 1));
                et_otp2.setText(parseCode(message).substring(1, 2));
                et_otp3.setText(parseCode(message).substring(2, 3));
                et_otp4.setText(parseCode(message).substring(3, 4));

                if (cf.IsInternetOn()) {
                    if (msg_id == 1) {
                        new verify_mob_code(NewLoginActivity.code_mob, parseCode(message)).execute();
                    }
                }
            }
        });


    }

    /**
     * Scans the whole message for runs of exactly four digits that have word boundaries on both
     * sides, and keeps the last one found. "Code 1234 ref 5678" gives "5678". "12345" gives ""
     * because there is no boundary inside a longer digit run.
     */
    private String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    /**
     * SMS catching follows the activity's visible lifetime: it starts here and stops in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        smsVerifyCatcher.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }
    /**
     * Passes the permission result to the catcher so it can react once the user answers its SMS
     * permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        smsVerifyCatcher.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    /**
     * Back goes to the login screen and finishes this one, so returning from login does not land
     * on this OTP screen again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(NewOTPActivity.this, NewLoginActivity.class));
        finish();
    }

    /**
     * Posts the mobile number and country code to the php_newlog endpoint. It returns the server's
     * "success" value as a string, or null if any step fails.
     */
    private class RegTask extends AsyncTask<Void, Void, String> {

        /**
         * reg_cc is also saved in the local credentials row as ccode.
         */
        String reg_mob = "", response = "", str_result = "", str_message = "",reg_cc="";

        public RegTask(String mobno, String reg_cc) {
            this.reg_mob = mobno;
            this.reg_cc = reg_cc;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String url = cf.api + cf.php_newlog;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mobileno", reg_mob));
                nameValuePairs.add(new BasicNameValuePair("ccode", reg_cc));
                System.out.println("regtask input value" + reg_mob+" "+reg_cc);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = httpClient.execute(httpPost, responseHandler);
                System.out.println("regtask response" + response.toString());
                JSONObject json = new JSONObject(response);
                str_result = json.getString("success");
                // A success of 0 keeps the server's message. A success of 1 reads the product
                // array, and the last entry wins when there are several. Any other value comes
                // back unchanged, and onPostExecute then shows str_message, which is still empty.
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("regtask failure");
                    str_message = json.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("regtask success");
                    JSONArray jsonarray = json.getJSONArray("product");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        str_mnum = jsonobject.getString("mob");
                        str_name = jsonobject.getString("name");
                        str_email = jsonobject.getString("email");
                        str_uid = jsonobject.getString("userid");
                        str_pwd = jsonobject.getString("pwd");
                        str_chktime = jsonobject.getString("chktime");
                        System.out.println("regtask output value" + str_mnum + " " + str_name + " " + str_email + " " + str_uid + " " + str_chktime);
                    }
                }
                // Holds the result back for four seconds on the worker thread, so the progress
                // dialog stays up during the wait.
                Thread.sleep(4000);
            } catch (Exception ee) {
                System.out.println("catch regtask error" + ee.getMessage());
                return null;
            }
            return str_result;
        }

        protected void onPostExecute(String str_result) {
            if (str_result != null) {
                if (str_result.equals("1")) {
                    // Dismissed here because CheckCurrentBook shows its own dialog in
                    // onPreExecute.
                    cf.dismissTProgress();
                    try {
                        // CreateTable(2) is called before the insert into Login_Credentials; the
                        // status column is always written as '1'.
                        db.CreateTable(2);
                        // Values come from the server, so they are bound instead of concatenated
                        db.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,phonenum,ccode)" + " VALUES " + "(?,?,?,'1',?,?,?)", new Object[]{str_uid, str_email, str_pwd, str_name, str_mnum, reg_cc});
                    } catch (SQLException e) {
                        e.printStackTrace();
                        System.out.println("db excep " + e.getMessage());
                    }
                    // A chktime of 1 selects the tv_msgreg text for msg_con.
                    if (Integer.parseInt(str_chktime)==1) {
                        msg_con = getResources().getString(R.string.tv_msgreg);
                    }

                    // Runs even when the insert fails, because the SQLException is caught above;
                    // it uses the user id returned by the server.
                    new CheckCurrentBook().execute(str_uid);

                } else {
                    cf.dismissTProgress();
                    Toast.makeText(NewOTPActivity.this, str_message, Toast.LENGTH_SHORT).show();
                }
            } else {
                cf.dismissTProgress();
                Toast.makeText(NewOTPActivity.this,getString(R.string.somethingwentwrong)  , Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the mobile number and the entered code to the php_VERIFY_CODE endpoint and returns
     * "success" as a string, or null on any failure.
     */
    private class verify_mob_code extends AsyncTask<Void, Void, String> {
        String ver_mobile, ver_code;
        String response = null, str_result = "", str_message = "";

        public verify_mob_code(String code_mob, String code) {
            this.ver_mobile = code_mob;
            this.ver_code = code;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String url = cf.api + cf.php_VERIFY_CODE;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mobileno", ver_mobile));
                nameValuePairs.add(new BasicNameValuePair("code", ver_code));
                System.out.println("verifymbocode input value" + ver_mobile + " " + ver_code);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = httpClient.execute(httpPost, responseHandler);
                System.out.println("verifymobcode response" + response.toString());
                JSONObject json = new JSONObject(response);
                str_result = json.getString("success");
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("verifymobcode failure");
                    str_message = json.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("verifymobcode success");
                }
                // Same four-second hold on the worker thread as in RegTask.
                Thread.sleep(4000);
            } catch (Exception ee) {
                System.out.println("catch verifymobcode error" + ee.getMessage());
                return null;
            }
            return str_result;
        }

        @Override
        protected void onPreExecute() {
            // On success this dialog stays open while RegTask runs, because RegTask has no
            // onPreExecute and dismisses it in its onPostExecute.
            cf.showTProgress(NewOTPActivity.this);
        }

        @Override
        protected void onPostExecute(String str_result) {
            if (str_result != null) {
                if (str_result.equals("1")) {
                    Toast.makeText(NewOTPActivity.this, getString(R.string.successfullyverified), Toast.LENGTH_SHORT).show();
                    if (cf.IsInternetOn()) {
                        // substring(1) drops the first character of the stored country code, so
                        // "+44" is sent as "44".
                        new RegTask(NewLoginActivity.code_mob, NewLoginActivity.countrycode.substring(1)).execute();
                    } else {
                        cf.dismissTProgress();
                        Toast.makeText(NewOTPActivity.this,getString(R.string.pleaseenableinternetconnection)  , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any result other than "1", including the server's "0", is reported as a
                    // mismatched code.
                    Toast.makeText(NewOTPActivity.this, getString(R.string.smsverificationmismatched) , Toast.LENGTH_SHORT).show();
                    cf.dismissTProgress();
                }
            } else {
                Toast.makeText(NewOTPActivity.this,getString(R.string.somethingwentwrong)  , Toast.LENGTH_SHORT).show();
                cf.dismissTProgress();
            }

        }
    }
    /**
     * Takes the user id as its single parameter. A success of 1 means there is a current booking
     * and the server sends its details, 2 means there is no booking, and 0 comes with a message.
     */
    private class CheckCurrentBook extends AsyncTask<String, Void, String> {
        String str_result = "", str_message = "",driverid="",referid="",picklat="",picklong="",picktime="",pickdate="",pickloc="",droploc="",drivername="",drivervehnum="",bstatus="",drivermobnum="",driverimg="",fare="";

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = cf.api + cf.php_checkcurrentbooking;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
                System.out.println("checkcurrentbooking inputs " + params[0]);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                final String response = httpClient.execute(httpPost, responseHandler);
                System.out.println("checkcurrentbooking reponse=" + response);
                JSONObject json = new JSONObject(response);
                str_result = json.getString("success");
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("checkcurrentbooking failure");
                    str_message = json.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("checkcurrentbooking success 1");
                    JSONArray jsonarray = json.getJSONArray("product");
                    // With several product entries, the last one's values are kept.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        driverid = jsonobject.getString("driverid");
                        drivername = jsonobject.getString("drivername");
                        drivermobnum = jsonobject.getString("drivmobnum");
                        driverimg = jsonobject.getString("url");
                        drivervehnum = jsonobject.getString("drivvehiclenum");
                        referid = jsonobject.getString("referanceid");
                        pickloc = jsonobject.getString("picklocation");
                        droploc = jsonobject.getString("droplocation");
                        picklat = jsonobject.getString("picklatitude");
                        picklong = jsonobject.getString("picklongtitude");
                        pickdate = jsonobject.getString("pickdate");
                        picktime = jsonobject.getString("picktime");
                        bstatus = jsonobject.getString("bstatus");
                        fare = jsonobject.getString("far");
                        System.out.println("params = [" + params + "]"+driverid+" name "+drivername+" mobnum "+drivermobnum+" img "+driverimg);

                    }
                } else if (Integer.parseInt(str_result) == 2) {
                    System.out.println("checkcurrentbooking success 2");
                }
            } catch (Exception e) {
                System.out.println("checkcurrentbooking error" + e.getMessage());
                return null;
            }
            return str_result;
        }

        @Override
        protected void onPreExecute() {
            cf.showTProgress(NewOTPActivity.this);
        }

        @Override
        protected void onPostExecute(String str_result) {
            // Dismissed first, so the dialog closes whatever the outcome.
            cf.dismissTProgress();
            if (str_result != null) {
                // The booking fields go to TrackRide under these extra keys. This activity is not
                // finished on this path, unlike the no-booking path.
                if (str_result.equals("1")) {
                    try {
                        Intent intent = new Intent(NewOTPActivity.this, TrackRide.class);
                        intent.putExtra("driverid", driverid);
                        intent.putExtra("plat", picklat);
                        intent.putExtra("plong", picklong);
                        intent.putExtra("rid", referid);
                        intent.putExtra("vehiclenum", drivervehnum);
                        intent.putExtra("drivername", drivername);
                        intent.putExtra("bstatus", bstatus);
                        intent.putExtra("drivernumber", drivermobnum);
                        intent.putExtra("image", driverimg);
                        intent.putExtra("fare", fare);
                        intent.putExtra("picdate", pickdate);
                        intent.putExtra("pictime", picktime);
                        intent.putExtra("piclocate", pickloc);
                        intent.putExtra("droplocate", droploc);
                        startActivity(intent);
                    } catch (Exception e) {
                        System.out.println("insert value into reg db" + e.getMessage());
                    }
                } else if (str_result.equals("2")) {
                    // Finishing here means pressing back in MainActivity does not return to the
                    // OTP screen.
                    startActivity(new Intent(NewOTPActivity.this, MainActivity.class));
                    finish();
                } else {
                    // A result of "0", or any other unexpected value, shows the server's message,
                    // which is empty unless success was 0.
                    Toast.makeText(NewOTPActivity.this, str_message, Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(NewOTPActivity.this,getString(R.string.somethingwentwrong)  , Toast.LENGTH_SHORT).show();
            }
        }
    }
}
