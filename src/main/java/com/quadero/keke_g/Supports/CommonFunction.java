package com.quadero.keke_g.Supports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.TrackRide;
import com.quadero.keke_g.Activity.payment_webview;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.squareup.picasso.Picasso;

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

/**
 * Shared state and helpers of the customer app.
 * Every state field is static: screens and tasks each create their own CommonFunction, but a
 * value written through one instance (the booking snapshot, the logged-in user, the flags) must
 * be seen through all the others, and many callers reach the members as CommonFunction.X.
 * The base URLs are read once from the settings resources, by the first constructor or by
 * {@link #init(Context)} from TaxiMyApplication.onCreate, so they are never null once any
 * CommonFunction exists.
 */
public class CommonFunction {

    /** Name of the one preference file that holds the booking draft. */
    public static final String PREF_FILE = "keke_g_booking";

    // Base URLs (settings.xml); every php_* path below is appended to api.
    public static String api, pay_api, php_SMS, booking, onesingnal, customercare;

    // Endpoint paths relative to api: the name after php_, lower-case, + ".php".
    public static final String php_LOGIN = "login.php";
    public static final String php_FB_LOGIN = "fb_login.php";
    public static final String php_SIGNUP_CREATE_SMS_VERFICATION_CODE = "signup_create_sms_verfication_code.php";
    public static final String php_ENCODE_SMS = "encode_sms.php";
    public static final String php_VERIFY_CODE = "verify_code.php";
    public static final String php_RGISTERATION = "rgisteration.php";
    public static final String php_newlog = "newlog.php";
    public static final String php_FORGOT_PASSWORD = "forgot_password.php";
    public static final String php_UPDATE_PROFILE = "update_profile.php";
    public static final String php_UPDATE_EMAIL_PASSWORD = "update_email_password.php";
    public static final String php_CHECK_VERSION = "check_version.php";
    public static final String php_SHOW_NEAREST_DRIVERS = "show_nearest_drivers.php";
    public static final String php_CAR_TYPE = "car_type.php";
    public static final String php_PAY_TYPE = "pay_type.php";
    public static final String php_GET_FARE = "get_fare.php";
    public static final String php_check_valid_promocodes = "check_valid_promocodes.php";
    public static final String php_GET_DISCOUNT_FARE = "get_discount_fare.php";
    public static final String php_BOOKING = "booking.php";
    public static final String php_check_booking = "check_booking.php";
    public static final String php_update_booking = "update_booking.php";
    public static final String php_checkcurrentbooking = "checkcurrentbooking.php";
    public static final String php_GET_BOOKED_RIDE_LIST_DATAS = "get_booked_ride_list_datas.php";
    public static final String php_CANCEL_RIDE = "cancel_ride.php";
    public static final String php_GET_RIDE_HISTORY_LIST_DATAS = "get_ride_history_list_datas.php";
    public static final String php_applied_coupon = "applied_coupon.php";
    public static final String php_checkfb = "checkfb.php";
    public static final String php_feedback = "feedback.php";
    public static final String php_ridenowdriver = "ridenowdriver.php";
    public static final String php_customercomplaint = "customercomplaint.php";
    public static final String php_GET_OFFER_DETAILS = "get_offer_details.php";
    public static final String php_SAVED_CARDS = "saved_cards.php";
    public static final String php_ORDERID = "orderid.php";

    /** Length in milliseconds of the click vibration of {@link #onbtvib(Context, long)}. */
    public static final long Vib_Onclick_Ms = 50;

    // Keys of the booking draft in the preference file (all distinct).
    public static final String TAG_SHARED_PICK_ADDRESS = "pick_address";
    public static final String TAG_SHARED_PICK_LAT = "pick_lat";
    public static final String TAG_SHARED_PICK_LNG = "pick_lng";
    public static final String TAG_SHARED_PICK_LANDMARK = "pick_landmark";
    public static final String TAG_SHARED_PICK_NOTES = "pick_notes";
    public static final String TAG_SHARED_PICK_ADD = "pick_add";
    public static final String TAG_SHARED_DROP_ADDRESS = "drop_address";
    public static final String TAG_SHARED_DROP_LAT = "drop_lat";
    public static final String TAG_SHARED_DROP_LNG = "drop_lng";
    public static final String TAG_SHARED_DROP_LANDMARK = "drop_landmark";
    public static final String TAG_SHARED_DROP_NOTES = "drop_notes";
    public static final String TAG_SHARED_DROP_ADD = "drop_add";
    public static final String TAG_SHARED_COUPON = "coupon";

    /** The booking draft file and its editor, set by {@link #SharedPreference()}. */
    public static SharedPreferences sh_Pref;
    public static SharedPreferences.Editor toEdit;

    // Logged-in user (loaded by getDb); Str_status "1" = logged in, "0" = guest.
    public static String Str_status = "0";
    public static String Str_userId, Str_fname, Str_lname, Str_email, Str_phone, Str_ccode, Str_fbImage;
    /** User id of the last e-mail or Facebook login. */
    public static String c_userid;

    // Sign-up form values, set by SignupActivity.
    public static String Fname, Lname, Email, Pwd, code_mobnum, FbId, FbImage;

    // Flags shared by the screens.
    public static int chk_login = 0, chk_signup = 0, confirmid = 0, INTENT_ID = 0,
            laterbuttonclick = 0, show_handler = 0;
    public static boolean isbooking = false;

    // Booking snapshot, filled just before php_BOOKING, and the booking answer.
    public static String PLs = "", PLLMs = "", PLNTs = "", DLs = "", DLLMs = "", DLNTs = "",
            DTs = "", TMs = "", DLAT = "", DLOG = "", DIST = "", FAR = "", PLAT = "", PLNG = "",
            CAR_TYPE = "", ORDERID = "", AUTOID = "", COUPON, customerdeviceid = "";
    public static String str_status = "", str_cusrefid = "", str_message = "";

    // Copies of the draft made by CurrentPlanActivity.getDatas.
    public static Double DBL_PICK_LAT, DBL_PICK_LNG, DBL_DROP_LAT, DBL_DROP_LNG;
    public static String STR_PICK_ADDRESS, STR_PICK_LAT, STR_PICK_LNG, STR_PICK_ADD, STR_PICK_LM,
            STR_PICK_NOTES, STR_DROP_ADDRESS, STR_DROP_LAT, STR_DROP_LNG, STR_DROP_ADD,
            STR_DROP_LM, STR_DROP_NOTES, STR_COUPON;
    /** Category code of the car type picked in the CarTypeTask popup. */
    public static String str_CarCateg = "";

    // Card-payment page parameters, filled by Payment_byCard; "0" alias = no stored card.
    public static String Str_ACCOUNT_PSPID = "", Str_CARD_BRAND = "", Str_ALIAS_ALIASID = "0",
            Str_ALIAS_STORE_PERMANENTLY = "N", Str_PARAMETERS_ACCEPTURL = "",
            Str_PARAMETERS_EXCEPTIONURL = "", Str_PARAMETERS_PARAMPLUS = "",
            Str_SHASIGNATURE_SHASIGN = "";

    // Only printed in logs.
    public static String com_2 = "";
    public static int count = 0;

    /** Application context for the static helpers. */
    static Context appContext;
    /** The one progress dialog of showTProgress / dismissTProgress. */
    static ProgressDialog tProgress;

    /** The context this instance was created with (usually the calling Activity). */
    Context con;

    /**
     * Keeps the context (and its application context for the static helpers) and loads the
     * URL settings once.
     */
    public CommonFunction(Context context) {
        this.con = context;
        init(context);
    }

    /**
     * Stores the application context and reads the base URLs from the settings resources when
     * they are not loaded yet; then opens the preference file so sh_Pref and toEdit are set.
     * Called by TaxiMyApplication.onCreate and by every constructor.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = (app != null) ? app : context;
        if (api == null) {
            api = appContext.getString(R.string.api);
            pay_api = appContext.getString(R.string.pay_api);
            php_SMS = appContext.getString(R.string.sms_api);
            booking = appContext.getString(R.string.booking_api);
            onesingnal = appContext.getString(R.string.onesignal_api);
            customercare = appContext.getString(R.string.customercare_tel);
        }
        SharedPreference();
    }

    /** Opens the booking draft preference file into sh_Pref and a fresh editor into toEdit. */
    public static void SharedPreference() {
        if (appContext == null) {
            return;
        }
        sh_Pref = appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        toEdit = sh_Pref.edit();
    }

    /**
     * POSTs the form, url-encoded in UTF-8, to api + php and returns the reply as JSON; worker
     * threads only.
     */
    public static JSONObject postForm(String php, List<NameValuePair> form) throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(api + php);
        post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
        ResponseHandler<String> handler = new BasicResponseHandler();
        String response = client.execute(post, handler);
        System.out.println(php + " response " + response);
        return new JSONObject(response);
    }

    /** True when a network connection is up; safe to call from worker threads. */
    public static boolean IsInternetOn() {
        if (appContext == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            System.out.println("IsInternetOn error " + e.getMessage());
            return false;
        }
    }

    /** True when the GPS or the network location provider is enabled. */
    public boolean isGpsOn() {
        Context c = (con != null) ? con : appContext;
        if (c == null) {
            return false;
        }
        try {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            System.out.println("isGpsOn error " + e.getMessage());
            return false;
        }
    }

    /**
     * Shows the one modal progress dialog, replacing any dialog already shown. Needs an
     * Activity context; from a worker thread the work is posted to the main thread.
     */
    public static void showTProgress(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showTProgress(context);
                }
            });
            return;
        }
        dismissNow();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.cf_please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            tProgress = dialog;
        } catch (Exception e) {
            System.out.println("showTProgress error " + e.getMessage());
        }
    }

    /**
     * Dismisses the progress dialog; does nothing when none is shown. From a worker thread the
     * dismissal is posted to the main thread.
     */
    public static void dismissTProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissNow();
                }
            });
            return;
        }
        dismissNow();
    }

    /** Dismisses and forgets the progress dialog; main thread only. */
    private static void dismissNow() {
        ProgressDialog dialog = tProgress;
        tProgress = null;
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The window of a finished activity may already be gone.
            System.out.println("dismissTProgress error " + e.getMessage());
        }
    }

    /** Short toast of the text. */
    public void DisplayToastMesage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast with an icon beside the text. A gravity of 0 means bottom centre; xOffset and
     * yOffset move it from there.
     */
    public static void showCustom_Toast(Context context, LayoutInflater inflater, String text,
                                        int iconRes, int gravity, int xOffset, int yOffset) {
        try {
            View layout = inflater.inflate(R.layout.cf_custom_toast, null);
            ImageView icon = (ImageView) layout.findViewById(R.id.cf_toast_icon);
            TextView message = (TextView) layout.findViewById(R.id.cf_toast_text);
            icon.setImageResource(iconRes);
            message.setText(text);

            Toast toast = new Toast(context.getApplicationContext());
            toast.setGravity(gravity == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : gravity,
                    xOffset, yOffset);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            System.out.println("showCustom_Toast error " + e.getMessage());
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /** Snackbar on the view saying there is no internet, with a shortcut to the settings. */
    public void snack_bar_Internet(View view, final Activity activity) {
        Snackbar.make(view, activity.getString(R.string.pleaseenableinternetconnection),
                Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.cf_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings(activity, Settings.ACTION_WIRELESS_SETTINGS);
                    }
                }).show();
    }

    /** Snackbar on the view asking to turn on location, with a shortcut to the settings. */
    public void snack_bar_Gps(View view, final Activity activity) {
        Snackbar.make(view, activity.getString(R.string.cf_turn_on_location),
                Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.cf_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    }
                }).show();
    }

    /** Opens a system settings screen; ignored when the device has none for the action. */
    private static void openSettings(Activity activity, String action) {
        try {
            activity.startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            System.out.println("no settings screen " + action);
        }
    }

    /** Hides the soft keyboard shown for the view. */
    public static void HideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Short vibration on a button click. */
    public void onbtvib(Context context, long milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception e) {
            System.out.println("onbtvib error " + e.getMessage());
        }
    }

    /** Loads the picture at the URL into the view (Picasso). */
    public void image(Context context, String url, ImageView view) {
        if (url == null || url.length() == 0) {
            return;
        }
        Picasso.with(context).load(url).into(view);
    }

    /** Straight-line distance between the two points, in metres. */
    public static double findDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /** Simple alert with a title, a message and one OK button. */
    public void customizealert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.cf_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Dialog titled title to enter the pickup landmark and notes for the driver. Save stores
     * them under TAG_SHARED_PICK_LANDMARK / TAG_SHARED_PICK_NOTES and the joined text under
     * TAG_SHARED_PICK_ADD, and shows that text in target.
     */
    public static void AddExtraDetails(Context context, String title, final TextView target) {
        SharedPreference();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cf_extra_details);

        TextView tv_title = (TextView) dialog.findViewById(R.id.cf_tv_title);
        final EditText et_landmark = (EditText) dialog.findViewById(R.id.cf_et_landmark);
        final EditText et_notes = (EditText) dialog.findViewById(R.id.cf_et_notes);
        Button btn_cancel = (Button) dialog.findViewById(R.id.cf_btn_cancel);
        Button btn_save = (Button) dialog.findViewById(R.id.cf_btn_save);

        tv_title.setText(title);
        if (sh_Pref != null) {
            et_landmark.setText(sh_Pref.getString(TAG_SHARED_PICK_LANDMARK, ""));
            et_notes.setText(sh_Pref.getString(TAG_SHARED_PICK_NOTES, ""));
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String landmark = et_landmark.getText().toString().trim();
                String notes = et_notes.getText().toString().trim();
                String joined = landmark;
                if (notes.length() > 0) {
                    joined = (joined.length() > 0) ? joined + ", " + notes : notes;
                }
                SharedPreference();
                if (toEdit != null) {
                    toEdit.putString(TAG_SHARED_PICK_LANDMARK, landmark);
                    toEdit.putString(TAG_SHARED_PICK_NOTES, notes);
                    toEdit.putString(TAG_SHARED_PICK_ADD, joined);
                    toEdit.commit();
                }
                STR_PICK_LM = landmark;
                STR_PICK_NOTES = notes;
                STR_PICK_ADD = joined;
                if (target != null) {
                    target.setText(joined);
                }
                HideKeyboard(et_notes);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells the user that a newer version of the app exists; Update opens the store page of
     * this app, Later closes the prompt.
     */
    public void app_update(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.cf_update_title))
                .setMessage(activity.getString(R.string.cf_update_message))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.cf_update_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String pkg = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                            } catch (ActivityNotFoundException e2) {
                                System.out.println("no store app " + e2.getMessage());
                            }
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cf_update_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Loads the logged-in user (the Login_Credentials row with status '1') into Str_status "1",
     * Str_userId, Str_fname, Str_lname, Str_email, Str_phone, Str_ccode (never null: "" when
     * empty) and Str_fbImage ("" becomes null). With no such row Str_status is "0" and the
     * others are null.
     */
    public void getDb(Context context) {
        String status = "0", userId = null, fname = null, lname = null, email = null,
                phone = null, ccode = null, fbImage = null;
        Cursor c = null;
        try {
            DataBaseHelper db = new DataBaseHelper(context);
            db.CreateTable(2);
            c = DataBaseHelper.salamtaxi_customer.rawQuery(
                    "select * from " + db.Login_Credentials + " where status = ?",
                    new String[]{"1"});
            if (c.moveToFirst()) {
                status = "1";
                userId = c.getString(c.getColumnIndex("userid"));
                fname = c.getString(c.getColumnIndex("firstname"));
                lname = c.getString(c.getColumnIndex("lastname"));
                email = c.getString(c.getColumnIndex("email"));
                phone = c.getString(c.getColumnIndex("phonenum"));
                ccode = c.getString(c.getColumnIndex("ccode"));
                if (ccode == null) {
                    ccode = "";
                }
                fbImage = c.getString(c.getColumnIndex("fbimage"));
                if (fbImage != null && fbImage.trim().length() == 0) {
                    fbImage = null;
                }
            }
        } catch (Exception e) {
            System.out.println("getDb error " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Str_status = status;
        Str_userId = userId;
        Str_fname = fname;
        Str_lname = lname;
        Str_email = email;
        Str_phone = phone;
        Str_ccode = ccode;
        Str_fbImage = fbImage;
    }

    /**
     * Abandons the booking or payment flow: the map goes back to the pickup stage
     * (INTENT_ID 0), MainActivity is brought back with CLEAR_TOP and the given activity closes.
     */
    public static void close_booking(Activity activity) {
        INTENT_ID = 0;
        dismissTProgress();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Fills the card-payment page parameters (card brand = cardType, no stored alias) and opens
     * payment_webview with the booking values as extras.
     */
    public void Payment_byCard(String cardType, String distance, String fare, String date,
                               String time, String carType, String bookType, String payType) {
        Str_ACCOUNT_PSPID = "KEKEG";
        Str_CARD_BRAND = cardType;
        Str_ALIAS_ALIASID = "0";
        Str_ALIAS_STORE_PERMANENTLY = "N";
        Str_PARAMETERS_ACCEPTURL = api + "pay_accept.php";
        Str_PARAMETERS_EXCEPTIONURL = api + "pay_exception.php";
        Str_PARAMETERS_PARAMPLUS = (Str_userId != null) ? Str_userId : "";
        Str_SHASIGNATURE_SHASIGN = "";

        Context c = (con != null) ? con : appContext;
        Intent intent = new Intent(c, payment_webview.class);
        intent.putExtra("distance", distance);
        intent.putExtra("fare", fare);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        intent.putExtra("cartype", carType);
        intent.putExtra("bktype", bookType);
        intent.putExtra("cardtype", cardType);
        intent.putExtra("paytype", payType);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    /**
     * Books a card-paid ride: the pickup and drop of the booking draft plus these values are
     * posted to php_BOOKING. On success the pickup is kept as a recent place, the draft is
     * cleared and the booking reference is shown; OK opens TrackRide. A refusal shows the
     * server's message and closes the booking flow.
     */
    public static void confirmbooking_new(Context context, String orderId, String distance,
                                          String fare, String date, String time, String carType,
                                          String bookType, String cardType, String payType,
                                          String autoId) {
        init(context);
        if (!IsInternetOn()) {
            Toast.makeText(context, context.getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        PLs = sh_Pref.getString(TAG_SHARED_PICK_ADDRESS, "");
        PLLMs = sh_Pref.getString(TAG_SHARED_PICK_LANDMARK, "");
        PLNTs = sh_Pref.getString(TAG_SHARED_PICK_NOTES, "");
        DLs = sh_Pref.getString(TAG_SHARED_DROP_ADDRESS, "");
        DLLMs = sh_Pref.getString(TAG_SHARED_DROP_LANDMARK, "");
        DLNTs = sh_Pref.getString(TAG_SHARED_DROP_NOTES, "");
        DLAT = sh_Pref.getString(TAG_SHARED_DROP_LAT, "");
        DLOG = sh_Pref.getString(TAG_SHARED_DROP_LNG, "");
        PLAT = sh_Pref.getString(TAG_SHARED_PICK_LAT, "");
        PLNG = sh_Pref.getString(TAG_SHARED_PICK_LNG, "");
        COUPON = sh_Pref.getString(TAG_SHARED_COUPON, null);
        DTs = date;
        TMs = time;
        DIST = distance;
        FAR = fare;
        CAR_TYPE = carType;
        ORDERID = orderId;
        AUTOID = autoId;
        customerdeviceid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", Str_userId));
        params.add(new BasicNameValuePair("fname", Str_fname));
        params.add(new BasicNameValuePair("lname", Str_lname));
        params.add(new BasicNameValuePair("picklocation", PLs));
        params.add(new BasicNameValuePair("picklandmark", PLLMs));
        params.add(new BasicNameValuePair("paddnotes", PLNTs));
        params.add(new BasicNameValuePair("droplocation", DLs));
        params.add(new BasicNameValuePair("droplandmark", DLLMs));
        params.add(new BasicNameValuePair("daddnotes", DLNTs));
        params.add(new BasicNameValuePair("pickdate", DTs));
        params.add(new BasicNameValuePair("picktime", TMs));
        params.add(new BasicNameValuePair("numcars", ""));
        params.add(new BasicNameValuePair("cartype", CAR_TYPE));
        params.add(new BasicNameValuePair("distance", DIST));
        params.add(new BasicNameValuePair("duration", ""));
        params.add(new BasicNameValuePair("far", FAR));
        params.add(new BasicNameValuePair("picklatitude", PLAT));
        params.add(new BasicNameValuePair("picklongtitude", PLNG));
        params.add(new BasicNameValuePair("droplatitude", DLAT));
        params.add(new BasicNameValuePair("droplongtitude", DLOG));
        params.add(new BasicNameValuePair("bookingid", "null"));
        params.add(new BasicNameValuePair("cusdevid", customerdeviceid));
        params.add(new BasicNameValuePair("orderid", ORDERID));
        params.add(new BasicNameValuePair("autoid", AUTOID));
        params.add(new BasicNameValuePair("bktype", bookType));
        params.add(new BasicNameValuePair("cardtype", cardType));
        params.add(new BasicNameValuePair("paytype", payType));
        params.add(new BasicNameValuePair("promo", COUPON));

        new CardBookingTask(context, params).execute();
    }

    /**
     * Worker of confirmbooking_new: posts the booking and, on the main thread, shows the
     * reference dialog or the refusal.
     */
    private static class CardBookingTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final List<NameValuePair> params;
        private String message = "";

        CardBookingTask(Context context, List<NameValuePair> params) {
            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            showTProgress(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                JSONObject json = postForm(php_BOOKING, params);
                result = json.getString("success");
                if (Integer.parseInt(result) == 0) {
                    message = json.optString("message", "");
                } else if (Integer.parseInt(result) == 1) {
                    JSONArray product = json.getJSONArray("product");
                    for (int i = 0; i < product.length(); i++) {
                        JSONObject e = product.getJSONObject(i);
                        str_status = e.getString("bstatus");
                        str_cusrefid = e.getString("referanceid");
                        str_message = e.optString("message", "");
                    }
                }
            } catch (Exception e) {
                System.out.println("card booking error " + e.getMessage());
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissTProgress();
            if ("1".equals(result)) {
                bookingDone(context);
            } else if ("0".equals(result)) {
                str_message = message;
                resetDraft();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (context instanceof Activity) {
                    close_booking((Activity) context);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.somethingwentwrong),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Clears the booking draft and the booking values after a booking ends. */
    private static void resetDraft() {
        SharedPreference();
        if (toEdit != null) {
            toEdit.clear();
            toEdit.commit();
        }
        MainActivity.MyLat = null;
        MainActivity.MyLong = null;
        MainActivity.str_carType = "";
        MainActivity.str_bookType = "";
        isbooking = true;
        FAR = "";
        confirmid = 0;
    }

    /**
     * Success of a card booking: keeps the pickup as a recent place, clears the draft and
     * shows the booking reference; OK opens TrackRide for the new ride.
     */
    private static void bookingDone(final Context context) {
        try {
            DataBaseHelper db = new DataBaseHelper(context);
            db.CreateTable(4);
            DataBaseHelper.salamtaxi_customer.execSQL(
                    "INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                    new Object[]{PLs, PLAT, PLNG, Str_userId});
        } catch (Exception e) {
            System.out.println("card booking recent error " + e.getMessage());
        }
        resetDraft();

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            openTrackRide(context);
            return;
        }
        final Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
        dialog.show();
        TextView tv_title = (TextView) dialog.findViewById(R.id.textView1);
        TextView tv_text = (TextView) dialog.findViewById(R.id.textView3);
        tv_title.setText(R.string.adh_Congratz);
        tv_text.setText(activity.getString(R.string.ad_BookingRefId) + " = " + str_cusrefid + "\n"
                + activity.getString(R.string.ad_ThanksForBook) + "\n"
                + activity.getString(R.string.ad_DriverDetailsShortly));
        Button ok = (Button) dialog.findViewById(R.id.okbtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openTrackRide(activity);
                activity.finish();
            }
        });
    }

    /** Opens TrackRide for the booking just made (no driver yet, status "0"). */
    private static void openTrackRide(Context context) {
        INTENT_ID = 0;
        laterbuttonclick = 0;
        Intent intent = new Intent(context, TrackRide.class);
        intent.putExtra("driverid", "");
        intent.putExtra("plat", PLAT);
        intent.putExtra("plong", PLNG);
        intent.putExtra("rid", str_cusrefid);
        intent.putExtra("vehiclenum", "");
        intent.putExtra("drivername", "");
        intent.putExtra("bstatus", "0");
        intent.putExtra("drivernumber", "");
        intent.putExtra("image", "");
        intent.putExtra("fare", FAR);
        intent.putExtra("picdate", DTs);
        intent.putExtra("pictime", TMs);
        intent.putExtra("piclocate", PLs);
        intent.putExtra("droplocate", DLs);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
