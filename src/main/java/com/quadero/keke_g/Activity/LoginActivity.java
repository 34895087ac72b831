/*
 * Signs a rider in, either with an email and password typed into the form or through a Facebook
 * account, by posting to the server and saving the returned profile in the local Login_Credentials
 * table. Each path starts a worker thread that does the HTTP post and the JSON parsing, then
 * signals a Handler built on the calling thread. The worker and the Handler share the str_*
 * fields, result and show_handler, which is 1 for success, 2 for failure and back to 0 once
 * handled. After a successful sign-in, cf.chk_login picks the next step: the main screen, an
 * immediate booking built from CurrentPlanActivity and MainActivity statics, the saved-cards
 * screen, or simply closing. The booking path posts the trip, records the pickup as a recent
 * location and opens TrackRide once the confirmation dialog is accepted.
 */
package com.quadero.keke_g.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.DataBase.DataBaseHelper_statecounty;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.Sms_Global_Mobily;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;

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
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LoginActivity extends AppCompatActivity {
    /**
     * Text fields filled by the worker threads in Login and fb_Login and read afterwards by their
     * Handlers and by booking. str_fname, str_lname and str_phone from the last sign-in are reused
     * as the booking's name fields and as the number the confirmation SMS goes to.
     */
    String str_login = "", str_email = "", str_password = "", str_randomno = "", str_message = "", success1 = "", result = "", num = "",
            str_fname = "", str_lname = "", str_phone = "", str_cardtype = "", str_cardnumber = "",
            str_validity = "", str_expiry = "", str_cvnumber = "", deviceId = "", mobres = "", code = "", strcode = "";
    boolean codevalue = false;
    /**
     * Status a sign-in worker leaves for its Handler: 1 means the response was parsed into the
     * str_* fields, 2 means str_message holds text to show. The Handler sets it back to 0 after
     * acting on it.
     */
    int show_handler = 0;
    public static EditText smsetcode;
    EditText et_login, et_password;
    Sms_Global_Mobily sms;

    String[] arraycountrycode, arrayname;
    ArrayAdapter<String> stateadapter;

    MainActivity mainact;
    DataBaseHelper db;
    DataBaseHelper_statecounty db_sc;
    /**
     * Shared helper used here for connectivity checks, the progress overlay, the user id,
     * chk_login and all booking state.
     */
    CommonFunction cf;
    private Profile pendingUpdateForUser;
    private static final String TAG = "facebook";

    /**
     * Receives the result of the Facebook login screen. onActivityResult forwards every result
     * here.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;
    private ProfilePictureView profilePictureView;
    Profile profile;
    ActionBar actionBar = null;
    FacebookCallback<LoginResult> facebookCallback;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before setContentView inflates the layout that holds the
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Any earlier Facebook session is ended first, so a new login arrives in profileTracker as
        // a change to a non-null profile and starts fb_Login.
        LoginManager.getInstance().logOut();
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);

        cf = new CommonFunction(LoginActivity.this);
        db = new DataBaseHelper(LoginActivity.this);
        mainact = new MainActivity();
        db_sc = new DataBaseHelper_statecounty(LoginActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (actionBar != null) {
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        sms = new Sms_Global_Mobily(LoginActivity.this);

        // The toolbar arrow and the hardware back key in onKeyDown both go through back(), so both
        // lead to MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        final LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Success here only logs; the server sign-in is started from profileTracker once the SDK
        // publishes the new profile. On error, a connectivity snackbar is shown when no internet
        // is detected.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("Facebook Login success");
            }

            @Override
            public void onCancel() {
                System.out.println("Facebook Login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                if (!cf.IsInternetOn()) {
                    cf.snack_bar_Internet(loginButton, LoginActivity.this);
                }
                System.out.println("Facebook Login error " + exception.getMessage());
            }

        });



        // Fires when the current Facebook profile changes. A non-null profile with an id starts
        // fb_Login with that id and a 100 by 100 picture URI, which is later stored as fbimage. A
        // change to null, such as after logOut, only logs the old name.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    System.out.println("Facebook ProfileTracker cu= " + currentProfile.getName());
                    String fb_Name = currentProfile.getName();
                    System.out.println("Facebook Name " + fb_Name);
                    String fb_FName = currentProfile.getFirstName();
                    System.out.println("Facebook FirstName " + fb_FName);
                    String fb_LName = currentProfile.getLastName();
                    System.out.println("Facebook LastName " + fb_LName);
                    String fb_MName = currentProfile.getMiddleName();
                    System.out.println("Facebook MidleName " + fb_MName);
                    String fb_Id = currentProfile.getId();
                    System.out.println("Facebook Id " + fb_Id);
                    Uri fb_Uri = currentProfile.getProfilePictureUri(100, 100);
                    System.out.println("Facebook ProfPicUri " + fb_Uri.toString());
                    String fb_Img = fb_Uri.toString();
                    if (fb_Id != null) {
                        fb_Login(fb_Id, fb_Img);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (oldProfile != null) {
                        System.out.println("Facebook ProfileTracker old= " + oldProfile.getName());
                    }
                }
            }
        };

        // Only logs token changes. It is kept so onDestroy can stop it together with
        // profileTracker.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                System.out.println("Facebook AccessTokenTracker");
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();
        et_login = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        StrictMode.enableDefaults();

        // Register and forgot-password both replace this screen: the new activity starts with
        // CLEAR_TOP and this one finishes.
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, SignupActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        findViewById(R.id.forgotpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RetrivePass.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });


        if (CommonFunction.api.contains("test")) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Facebook destroy");
        // Stops both trackers created in onCreate so they no longer deliver callbacks to this
        // activity.
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the LoginButton callback never receives the Facebook result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        System.out.println("Facebook Activity result");
    }

    /**
     * Click handler for the sign-in button; any other view id is ignored. The checks run in order
     * and stop at the first failure: blank email, blank password, then a password shorter than 6.
     * The length test uses the untrimmed text, so "  abc  " (7 characters) passes, while "abc"
     * fails.
     */
    public void clicker(View v) {

        if (v.getId() == R.id.btnlogin) {
            str_login = et_login.getText().toString();
            str_password = et_password.getText().toString();

            if (str_login.trim().equals("")) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.pleaseenteremailid), Toast.LENGTH_SHORT).show();
            } else if (str_password.trim().equals("")) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.pleaseenterpassword), Toast.LENGTH_SHORT).show();
            } else if (str_password.length() < 6) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.passwordmustbeatlease6characters), Toast.LENGTH_SHORT).show();
            } else {
                Login();
            }

        }
    }

    /**
     * Posts the email and password to CommonFunction.api + php_LOGIN on a new thread after showing
     * the progress overlay. With no connection it only shows a toast. The worker reports back
     * through handler, which dismisses the overlay for either outcome.
     */
    private void Login() {
        if (cf.IsInternetOn()) {
            CommonFunction.showTProgress(LoginActivity.this);
            new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post;
                    try {
                        post = new HttpPost(CommonFunction.api + CommonFunction.php_LOGIN);
                        // The fields are read again on the worker thread instead of reusing the
                        // values checked in clicker.
                        str_login = et_login.getText().toString();
                        str_password = et_password.getText().toString();

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("email", str_login));
                        nameValuePairs.add(new BasicNameValuePair("pwd", str_password));
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        // Execute HTTP Post Request

                        String responseBody = client.execute(post, new BasicResponseHandler());
                        // The regex keeps the quoted key and opening quote in $1 and replaces the
                        // value up to the next quote. It matches both cnumber and ccnumber, so
                        // "ccnumber":"123" is logged as "ccnumber":"***".
                        String logged = responseBody.replaceAll("(\"c?cnumber\"\\s*:\\s*\")[^\"]*", "$1***"); // card number and CVV masked
                        System.out.println("response" + logged);
                        Log.d("response", logged);
                        // Anything that goes wrong in the try ends in the catch with the generic
                        // message. This includes an HTTP status of 300 or more rejected by
                        // BasicResponseHandler, invalid JSON, a missing key or a non-numeric
                        // success value.
                        JSONObject myJson = new JSONObject(responseBody);
                        result = myJson.getString("success");
                        // success is parsed as a number. 0 is a rejection whose server message is
                        // shown; any other number counts as signed in.
                        if (Integer.parseInt(result) == 0) {
                            System.out.println("failure");
                            str_message = myJson.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);
                        } else {
                            System.out.println("success");
                            JSONArray json_arr = myJson.getJSONArray("product");

                            // Each entry of product overwrites the same fields, stores randamno as
                            // cf.c_userid and sends its own message. The Handler uses whatever the
                            // fields hold when it runs.
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject c = json_arr.getJSONObject(i);
                                str_randomno = c.getString("randamno");
                                cf.c_userid = str_randomno;
                                System.out.println("cf.c_userid" + cf.c_userid);
                                str_fname = c.getString("fname");
                                str_lname = c.getString("lname");
                                str_phone = c.getString("phone");
                                str_cardtype = c.getString("ctype");
                                str_cardnumber = c.getString("cnumber");
                                str_validity = c.getString("cvdate");
                                str_expiry = c.getString("cedate");
                                str_cvnumber = c.getString("ccnumber");
                                // ANDROID_ID is saved with the login row as the device id.
                                deviceId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                show_handler = 1;
                                handler.sendEmptyMessage(0);

                            }
                        }

                    } catch (Exception e) {
                        // Network, HTTP status and parse errors all share this one generic
                        // message.
                        str_message = getResources().getString(R.string.somethingwentwrong);
                        show_handler = 2;
                        handler.sendEmptyMessage(0);
                    }

                }

                // This is a field of the anonymous Thread, so it is built while Login constructs
                // the thread, not on the worker. handleMessage therefore runs on the thread that
                // called Login, which lets it show toasts and start activities; the worker's
                // Looper.prepare does not change this.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The overlay is dismissed before show_handler is checked, so it closes
                        // for both outcomes.
                        CommonFunction.dismissTProgress();
                        if (show_handler == 1) {
                            show_handler = 0;
                            try {
                                // CreateTable(2) runs before each insert into Login_Credentials.
                                // The row is written through the static
                                // DataBaseHelper.salamtaxi_customer handle with bound arguments,
                                // and result, the success value, is stored as status.
                                db.CreateTable(2);
                                DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,cardtype,cardnumber,cardexpiry,cardvalidity,cvv,deviceid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{str_randomno, str_login, null, result, str_fname, str_lname, str_phone, str_cardtype, null, str_expiry, str_validity, null, deviceId}); // password, card number and CVV are not kept
                                cf.DisplayToastMesage(LoginActivity.this, getResources().getString(R.string.successfullylogin));
                                System.out.println("Login==> " + str_randomno + "\n" + str_login + "\n" + result + "\n" + str_fname + "\n" + str_lname + "\n" + str_phone + "\n" + deviceId);

                                // cf.chk_login chooses the next step: 0 opens MainActivity, 1
                                // books right away, 2 opens SavedCardsActivity with the trip
                                // details, and 3 closes this screen. Any other value leaves the
                                // user here.
                                if (cf.chk_login == 0) {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                } else if (cf.chk_login == 1) {
                                    // The order id is "NULL", the fare "0", the auto id "0", and
                                    // the card and pay types are "CASH". The rest of the trip
                                    // comes from the CurrentPlanActivity and MainActivity statics
                                    // and from shared preferences read inside booking.
                                    booking("NULL", CurrentPlanActivity.str_distance, "0", CurrentPlanActivity.str_date, CurrentPlanActivity.str_time,
                                            CurrentPlanActivity.car_Type, MainActivity.str_bookType, "CASH", "CASH", "0");

                                } else if (cf.chk_login == 2) {
                                    // The trip chosen earlier is passed on as extras together with
                                    // cf.c_userid, which was set from randamno in the worker.
                                    Intent intent = new Intent(LoginActivity.this, SavedCardsActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("distance", CurrentPlanActivity.str_distance);
                                    intent.putExtra("fare", CurrentPlanActivity.str_fare);
                                    intent.putExtra("date", CurrentPlanActivity.str_date);
                                    intent.putExtra("time", CurrentPlanActivity.str_time);
                                    intent.putExtra("cartype", CurrentPlanActivity.car_Type);
                                    intent.putExtra("bktype", MainActivity.str_bookType);
                                    intent.putExtra("paytype", CurrentPlanActivity.paymentType);
                                    intent.putExtra("userid", cf.c_userid);
                                    startActivity(intent);
                                } else if (cf.chk_login == 3) {
                                    finish();
                                }
                                System.out.println("a login com=" + cf.chk_login);

                            } catch (Exception ex) {

                            }
                        } else if (show_handler == 2) {
                            // A rejection or an error. str_message holds either the server's
                            // message or the generic text.
                            show_handler = 0;
                            Toast.makeText(getApplicationContext(), str_message, Toast.LENGTH_SHORT).show();
                        }

                    }
                };
            }.start();
        } else {

            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same flow as Login, but asks php_FB_LOGIN for the account tied to fb_id, and no
     * password is sent. fb_img is captured by the Handler and saved as fbimage.
     */
    private void fb_Login(final String fb_id, final String fb_img) {
        if (cf.IsInternetOn()) {
            CommonFunction.showTProgress(this);
            new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post;
                    try {
                        post = new HttpPost(CommonFunction.api + CommonFunction.php_FB_LOGIN);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("facebookid", fb_id));
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                        String responseBody = client.execute(post, new BasicResponseHandler());
                        String logged = responseBody.replaceAll("(\"c?cnumber\"\\s*:\\s*\")[^\"]*", "$1***"); // card number and CVV masked
                        System.out.println("response" + logged);
                        Log.d("response", logged);
                        JSONObject myJson = new JSONObject(responseBody);
                        result = myJson.getString("success");
                        if (Integer.parseInt(result) == 0) {
                            System.out.println("failure");
                            str_message = myJson.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);
                        } else {
                            System.out.println("success");
                            JSONArray json_arr = myJson.getJSONArray("product");

                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject c = json_arr.getJSONObject(i);
                                str_randomno = c.getString("randamno");
                                cf.c_userid = str_randomno;
                                System.out.println("cf.c_userid" + cf.c_userid);
                                // The email is taken from the response here, because nothing was
                                // typed. It is the value saved in the email column.
                                str_email = c.getString("email");
                                str_fname = c.getString("fname");
                                str_lname = c.getString("lname");
                                str_phone = c.getString("phone");
                                str_cardtype = c.getString("ctype");
                                str_cardnumber = c.getString("cnumber");
                                str_validity = c.getString("cvdate");
                                str_expiry = c.getString("cedate");
                                str_cvnumber = c.getString("ccnumber");
                                deviceId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                show_handler = 1;
                                handler.sendEmptyMessage(0);

                            }
                        }
                    } catch (Exception ex) {
                        // Network, HTTP status and parse errors all share this one generic
                        // message.
                        str_message = getResources().getString(R.string.somethingwentwrong);
                        show_handler = 2;
                        handler.sendEmptyMessage(0);
                    }
                }

                // Built on the calling thread, like Login's Handler; in this path that is the
                // thread running profileTracker's callback.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        CommonFunction.dismissTProgress();
                        if (show_handler == 1) {
                            show_handler = 0;
                            try {
                                db.CreateTable(2);
                                // Only the profile columns, device id and fbimage are written;
                                // card columns are not part of this insert.
                                DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,deviceid,fbimage) VALUES (?,?,?,?,?,?,?,?,?)",
                                        new Object[]{str_randomno, str_email, null, result, str_fname, str_lname, str_phone, deviceId, fb_img});
                                System.out.println("Login crd= " + str_randomno + "\n" + str_email + "\n" + result + "\n" + str_fname + "\n" + str_lname + "\n" + str_phone + "\n" + deviceId + "\n" + fb_img);
                                cf.DisplayToastMesage(LoginActivity.this, getResources().getString(R.string.successfullylogin));

                                // Routing matches Login, except that 1 books with card type "POS"
                                // and pay type "CARD", and 3 has no branch, so the screen stays
                                // open.
                                if (cf.chk_login == 0) {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                } else if (cf.chk_login == 1) {
                                    booking("NULL", CurrentPlanActivity.str_distance, "0", CurrentPlanActivity.str_date, CurrentPlanActivity.str_time,
                                            CurrentPlanActivity.car_Type, MainActivity.str_bookType, "POS", "CARD", "0");
                                } else if (cf.chk_login == 2) {
                                    Intent intent = new Intent(LoginActivity.this, SavedCardsActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("distance", CurrentPlanActivity.str_distance);
                                    intent.putExtra("fare", CurrentPlanActivity.str_fare);
                                    intent.putExtra("date", CurrentPlanActivity.str_date);
                                    intent.putExtra("time", CurrentPlanActivity.str_time);
                                    intent.putExtra("cartype", CurrentPlanActivity.car_Type);
                                    intent.putExtra("bktype", MainActivity.str_bookType);
                                    intent.putExtra("paytype", CurrentPlanActivity.paymentType);
                                    intent.putExtra("userid", cf.c_userid);
                                    startActivity(intent);
                                }
                                System.out.println("a fblogin com=" + cf.chk_login);
                            } catch (Exception ex) {
                                System.out.println("login response catch" + ex.getMessage());
                            }
                        } else if (show_handler == 2) {
                            show_handler = 0;
                            Toast.makeText(getApplicationContext(), str_message, Toast.LENGTH_SHORT).show();
                        }

                    }
                };
            }.start();
        } else {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a trip booking for the user who just signed in. Pickup and drop addresses, landmarks,
     * notes, coordinates and the coupon come from shared preferences. Date, time, distance, fare,
     * car type, order id and auto id come from the arguments and are copied into cf fields, which
     * the Handler and the TrackRide intent read later. Outcomes travel through cf.show_handler and
     * cf.str_message instead of this activity's fields.
     */
    private void booking(final String orderid, final String Distance, final String Fare, final String picdate, final String t_pictime
            , final String t_Cartype, final String bookType, final String cardtype, final String paytype, final String autoid) {
        if (cf.IsInternetOn()) {

            CommonFunction.showTProgress(LoginActivity.this);
            new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post;

                    try {
                        post = new HttpPost(cf.api + cf.php_BOOKING);
                        // cf.SharedPreference() runs before any use of cf.sh_Pref or cf.toEdit.
                        // Missing keys read as empty text, except the coupon, which reads as null.
                        cf.SharedPreference();

                        cf.PLs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_ADDRESS, "");
                        cf.PLLMs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LANDMARK, "");
                        cf.PLNTs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_NOTES, "");

                        cf.DLs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_ADDRESS, "");
                        cf.DLLMs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LANDMARK, "");
                        cf.DLNTs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_NOTES, "");

                        cf.DTs = picdate;
                        cf.TMs = t_pictime;
                        cf.DLAT = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LAT, "");
                        cf.DLOG = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LNG, "");
                        cf.DIST = Distance;
                        cf.FAR = Fare;
                        cf.PLAT = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LAT, "");
                        cf.PLNG = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LNG, "");
                        cf.CAR_TYPE = t_Cartype;
                        cf.ORDERID = orderid;
                        cf.AUTOID = autoid;
                        cf.COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);

                        System.out.println("Booking ip cfPLocs=" + cf.c_userid);
                        System.out.println("Booking ip cfPLLMs=" + str_fname + str_lname);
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
                        System.out.println("Booking ip cBookingType=" + bookType);
                        // The ANDROID_ID is sent as cusdevid.
                        cf.customerdeviceid = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        System.out.println("Booking ip customerdeviceid=" + cf.customerdeviceid);
                        System.out.println("Booking ip Coupon=" + cf.COUPON);

                        // Form fields are sent in this fixed order. numcars and duration are
                        // empty, and bookingid is the text "null".
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("userid", cf.c_userid));
                        nameValuePairs.add(new BasicNameValuePair("fname", str_fname));
                        nameValuePairs.add(new BasicNameValuePair("lname", str_lname));
                        nameValuePairs.add(new BasicNameValuePair("picklocation", cf.PLs));
                        nameValuePairs.add(new BasicNameValuePair("picklandmark", cf.PLLMs));
                        nameValuePairs.add(new BasicNameValuePair("paddnotes", cf.PLNTs));
                        nameValuePairs.add(new BasicNameValuePair("droplocation", cf.DLs));
                        nameValuePairs.add(new BasicNameValuePair("droplandmark", cf.DLLMs));
                        nameValuePairs.add(new BasicNameValuePair("daddnotes", cf.DLNTs));
                        nameValuePairs.add(new BasicNameValuePair("pickdate", cf.DTs));
                        nameValuePairs.add(new BasicNameValuePair("picktime", cf.TMs));
                        nameValuePairs.add(new BasicNameValuePair("numcars", ""));
                        nameValuePairs.add(new BasicNameValuePair("cartype", cf.CAR_TYPE));
                        nameValuePairs.add(new BasicNameValuePair("distance", cf.DIST));
                        nameValuePairs.add(new BasicNameValuePair("duration", ""));
                        nameValuePairs.add(new BasicNameValuePair("far", cf.FAR));
                        nameValuePairs.add(new BasicNameValuePair("picklatitude", cf.PLAT));
                        nameValuePairs.add(new BasicNameValuePair("picklongtitude", cf.PLNG));
                        nameValuePairs.add(new BasicNameValuePair("droplatitude", cf.DLAT));
                        nameValuePairs.add(new BasicNameValuePair("droplongtitude", cf.DLOG));
                        nameValuePairs.add(new BasicNameValuePair("bookingid", "null"));
                        nameValuePairs.add(new BasicNameValuePair("cusdevid", cf.customerdeviceid));
                        nameValuePairs.add(new BasicNameValuePair("orderid", cf.ORDERID));
                        nameValuePairs.add(new BasicNameValuePair("autoid", cf.AUTOID));
                        nameValuePairs.add(new BasicNameValuePair("bktype", bookType));
                        nameValuePairs.add(new BasicNameValuePair("cardtype", cardtype));
                        nameValuePairs.add(new BasicNameValuePair("paytype", paytype));
                        nameValuePairs.add(new BasicNameValuePair("promo", cf.COUPON));
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        System.out.println("Booking  inside");
                        String responseBody = client.execute(post, new BasicResponseHandler());
                        System.out.println("Booking  booking responsesr=" + responseBody.toString());
                        JSONObject myJson = new JSONObject(responseBody);
                        // This local result shadows the activity field, so the stored login status
                        // is left unchanged.
                        String result = myJson.getString("success");
                        System.out.println("Booking  result=" + result);
                        // 0 is a failure carrying the server's message and 1 is success. Any other
                        // number sends no message, so neither Handler branch runs.
                        if (Integer.parseInt(result) == 0) {
                            System.out.println("Booking   failure");
                            cf.str_message = myJson.getString("message");
                            cf.show_handler = 2;
                            handler.sendEmptyMessage(0);
                        } else if (Integer.parseInt(result) == 1) {
                            System.out.println("Booking   success");
                            JSONArray json_arr = myJson.getJSONArray("product");
                            System.out.println("Booking  length=" + json_arr.length());

                            // If product has several entries, the last one's status, reference id
                            // and message remain. Only one message is sent, after the loop.
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject c = json_arr.getJSONObject(i);
                                cf.str_status = c.getString("bstatus");
                                cf.str_cusrefid = c.getString("referanceid");
                                cf.str_message = c.getString("message");
                                System.out.println("Booking status response" + cf.str_status + " " + cf.str_cusrefid + " " + cf.str_message);

                            }
                            cf.show_handler = 1;
                            handler.sendEmptyMessage(0);
                        }

                    } catch (Exception ex) {
                        CommonFunction.dismissTProgress();
                        System.out.println("Booking   error=" + ex.getMessage());
                        cf.str_message = getResources().getString(R.string.somethingwentwrong);
                        cf.show_handler = 2;
                        handler.sendEmptyMessage(0);

                    }
                }

                // handleMessage runs on the thread that called booking, which is the thread of the
                // Login or fb_Login Handler that invoked it.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (cf.show_handler == 1) {
                            cf.show_handler = 0;

                            try {
                                // The pickup is saved in Recent_Credentials with status '0' under
                                // cf.Str_userId. A failure here is only logged and does not stop
                                // the confirmation.
                                db.CreateTable(4);
                                DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                                        new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});
                                System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
                            } catch (Exception ex) {
                                System.out.println("Booking  recent catch cf" + ex.getMessage());
                            }
                            System.out.println("Booking   last");
                            // Trip preferences are cleared and MainActivity's stored coordinates
                            // reset before the dialog, so the next booking starts empty.
                            cf.SharedPreference();
                            cf.toEdit.clear();
                            cf.toEdit.commit();
                            MainActivity.MyLat = null;
                            MainActivity.MyLong = null;

                            CommonFunction.dismissTProgress();
                            try {
                                final Dialog add_dialog;
                                // A full-screen translucent dialog that cannot be cancelled, so
                                // its OK button is the only way out. It shows the reference id
                                // returned as referanceid.
                                add_dialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                add_dialog.setCancelable(false);
                                add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                                add_dialog.show();
                                TextView textView1 = (TextView) add_dialog.findViewById(R.id.textView1);
                                TextView textView2 = (TextView) add_dialog.findViewById(R.id.textView2);
                                TextView textView3 = (TextView) add_dialog.findViewById(R.id.textView3);
                                textView1.setText(R.string.adh_Congratz);
                                String smscontent = getResources().getString(R.string.ad_BookingRefId) + " = " + cf.str_cusrefid + "\n" +
                                        getResources().getString(R.string.ad_ThanksForBook) + "\n" +
                                        getResources().getString(R.string.ad_DriverDetailsShortly);
                                textView3.setText(smscontent);
                                Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);

                                okbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // OK resets the booking state and texts the reference id
                                        // to str_phone from the sign-in response. It then clears
                                        // preferences again and opens TrackRide with the pickup,
                                        // date, time and locations before finishing this screen.
                                        cf.isbooking = true;
                                        cf.FAR = "";
                                        cf.confirmid = 0;
                                        String smscontent = getResources().getString(R.string.tv_msgbookbegin) + " " + cf.str_cusrefid + getResources().getString(R.string.tv_msgbookend);
                                        sms.sendSms(smscontent, str_phone);
                                        add_dialog.dismiss();
                                        MainActivity.str_carType = "";
                                        MainActivity.str_bookType = "";
                                        cf.SharedPreference();
                                        cf.toEdit.clear();
                                        cf.toEdit.commit();
                                        cf.INTENT_ID = 0;
                                        Intent intent = new Intent(LoginActivity.this, TrackRide.class);
                                        intent.putExtra("driverid", "");
                                        intent.putExtra("plat", cf.PLAT);
                                        intent.putExtra("plong", cf.PLNG);
                                        intent.putExtra("rid", cf.str_cusrefid);
                                        intent.putExtra("vehiclenum", "");
                                        intent.putExtra("drivername", "");
                                        intent.putExtra("bstatus", "0");
                                        intent.putExtra("drivernumber", "");
                                        intent.putExtra("image", "");
                                        intent.putExtra("fare", cf.FAR);
                                        intent.putExtra("picdate", cf.DTs);
                                        intent.putExtra("pictime", cf.TMs);
                                        intent.putExtra("piclocate", cf.PLs);
                                        intent.putExtra("droplocate", cf.DLs);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });


                            } catch (Exception ex) {
                                System.out.println("booking dlg err " + ex.getMessage());
                                Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else if (cf.show_handler == 2) {
                            // On failure the same preference and coordinate state is cleared as on
                            // success, and the booking flags are reset. cf.close_booking is
                            // called, show_handler goes back to 0, and the message is shown.
                            System.out.println("Booking   last");
                            cf.SharedPreference();
                            cf.toEdit.clear();
                            cf.toEdit.commit();
                            MainActivity.MyLat = null;
                            MainActivity.MyLong = null;

                            cf.isbooking = true;
                            cf.FAR = "";
                            cf.confirmid = 0;
                            MainActivity.str_carType = "";
                            MainActivity.str_bookType = "";
                            CommonFunction.dismissTProgress();
                            cf.close_booking(LoginActivity.this);
                            cf.show_handler = 0;
                            Toast.makeText(LoginActivity.this, cf.str_message, Toast.LENGTH_SHORT).show();
                        }

                    }
                };
            }.start();
        } else {

            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Used by both the toolbar arrow and the back key. It starts MainActivity and closes this
     * screen.
     */
    private void back() {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
