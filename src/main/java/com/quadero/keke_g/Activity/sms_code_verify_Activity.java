/*
 * Runs the phone check of sign-up. On first creation it asks the server to issue a code for
 * CommonFunction.code_mobnum and texts that code to the number. The submit button posts the typed
 * code back to be checked. A passing check posts the registration details held in CommonFunction
 * statics, saves the returned account row to the local Login_Credentials table, then uses
 * CommonFunction.chk_signup to open the main screen, place a cash booking or open the saved-cards
 * screen. Each server call runs on a new Thread and hands its outcome to a Handler built on the UI
 * thread, through shared fields that the worker must set before it sends the message.
 */
package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.Sms_Global_Mobily;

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

public class sms_code_verify_Activity extends AppCompatActivity
{
	/**
	 * Helper instance used for toasts and for the preference tag constants in booking; most
	 * CommonFunction calls in this class are static instead.
	 */
	CommonFunction cf;
	/**
	 * Sends the outgoing text messages: the issued code, the post-registration notice and the
	 * booking reference.
	 */
	Sms_Global_Mobily sms;
	/**
	 * The str_ fields hold values from the registration response, which the register handler and
	 * booking read later. mobres holds the code returned by smsmethod, and strcode holds the code
	 * the user typed.
	 */
	String str_message = "", mobres = "", strcode = "", deviceId = "", str_userid = "", str_fname = "",
			str_lname = "", str_pass = "",
			str_email = "", str_phn = "", str_status = "", str_devcid = "";
	/**
	 * Outcome flag shared by smsmethod and register: 0 idle, 1 success, 2 failure. The worker
	 * thread sets it and the Handler reads it and resets it; booking uses
	 * CommonFunction.show_handler instead.
	 */
	int show_handler = 0;
	Button submit;
	/**
	 * Static, so each onCreate replaces the helper that every instance uses.
	 */
	static DataBaseHelper db;

	/**
	 * Public static so other classes can read it without a reference; this class only ever sets it
	 * to true.
	 */
	public static boolean isVerifyactivityopened = false;

	/**
	 * Text of the next outgoing SMS, rebuilt right before each sendSms call.
	 */
	String msg_con = "";
	/**
	 * Launch key passed on to register: "2" stores the Facebook image with the login row, "1" does
	 * not.
	 */
	String str_key = "";

	/**
	 * The registration response's "success" string, later written into the status column of
	 * Login_Credentials.
	 */
	String result = "";

	/**
	 * Static, so the typed code can be reached through the class as well as through this instance.
	 */
	public static EditText smscode;

	ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getExtras returns null when the launching Intent carries no extras, so the caller must
		// always put "key".
		Bundle extras = getIntent().getExtras(); // the same extras when the screen is recreated
		str_key = extras.getString("key");
		System.out.println("str_key== " + str_key);

		setContentView(R.layout.activity_sms_code_verify);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Shows the up arrow; the listener below sends it to back(), the same as the hardware
			// back key.
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				back();
			}
		});

		cf = new CommonFunction(this);
		db = new DataBaseHelper(this);
		sms = new Sms_Global_Mobily(this);

		isVerifyactivityopened = true;

		smscode = (EditText) findViewById(R.id.et_smscode);

		// Read before the user has typed anything, so it is normally empty; codeverify and the
		// smsmethod handler read it again.
		strcode = smscode.getText().toString();

		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		if (savedInstanceState == null) { // a recreated screen keeps the code already sent
			smsmethod();
		}

		submit = (Button) findViewById(R.id.btnsubmit);

		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {

				// Only blank input is rejected here, and it gets the mismatch message without any
				// network call.
				String strCode = smscode.getText().toString().trim();

				if (strCode.equals("")) {

					cf.DisplayToastMesage(sms_code_verify_Activity.this, getResources().getString(R.string.smsverificationmismatched));

				} else {

					codeverify(str_key);
				}

			}

		});

	}

	/**
	 * Posts the number and the typed code to the verify endpoint on a worker thread; a "success"
	 * of 1 hands control to register on the UI thread.
	 */
	private void codeverify(final String Key)
	{
		// Read untrimmed, so "1234 " passes the trimmed blank check and is posted with its space;
		// register later sends this same value as verifycode.
		strcode = smscode.getText().toString();

		if (CommonFunction.IsInternetOn())
		{
			// Closes any progress indicator still open before opening a new one for this request.
			CommonFunction.dismissTProgress();
			CommonFunction.showTProgress(this);
			new Thread()
			{
				@Override
				public void run()
				{
					// Gives the worker thread its own Looper; results still reach the UI only
					// through runOnUiThread.
					Looper.prepare();
					try
					{
						StrictMode.enableDefaults();
						HttpClient httpclient = new DefaultHttpClient();

						HttpPost httppost = new HttpPost(CommonFunction.api
								+ CommonFunction.php_VERIFY_CODE);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);

						// code_mobnum is read here but never assigned in this class, so it must be
						// filled before this screen runs.
						nameValuePairs.add(new BasicNameValuePair("mobileno",
								CommonFunction.code_mobnum));

						System.out.println("smscodeverify="
								+ CommonFunction.code_mobnum);
						nameValuePairs.add(new BasicNameValuePair("code",
								strcode));

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						// BasicResponseHandler throws for an HTTP status of 300 or more, which
						// lands in the catch and shows the generic error.
						String response = httpclient.execute(httppost,
								responseHandler);

						System.out.println("smsresponseverify"
								+ response.toString());

						JSONObject json_data = new JSONObject(response);
						String resultcode = json_data.getString("success");

						System.out.println("resultcode=" + resultcode);

						// "1" leads to registration; "0" or any other number shows the mismatch
						// toast. Non-numeric text or a missing key throws and reaches the catch.
						if (Integer
								.parseInt(resultcode) == 1)
						{

							// The Thread object is never started; runOnUiThread only calls its
							// run(), which runs the wrapped Runnable on the UI thread. register
							// must be entered there because its Handler is built on the calling
							// thread.
							runOnUiThread(new Thread(
									new Runnable()
									{
										public void run()
										{
											CommonFunction.dismissTProgress();
											System.out.println("smscodesuccess");
											register(Key);
										}
									}));

						} else
						{

							runOnUiThread(new Thread(
									new Runnable()
									{
										public void run()
										{
											System.out.println("failure");
											CommonFunction.dismissTProgress();
											cf.DisplayToastMesage(sms_code_verify_Activity.this, getResources().getString(R.string.smsverificationmismatched));

										}
									}));
						}
					} catch (Exception e)
					{
						System.out.println("codeverifyexcep" + e.getMessage());
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								CommonFunction.dismissTProgress();
								cf.DisplayToastMesage(sms_code_verify_Activity.this, getResources().getString(R.string.somethingwentwrong));
							}
						});
					}
				}
			}.start();

		} else
		{
			cf.DisplayToastMesage(this, getResources().getString(R.string.pleaseenableinternetconnection));
		}

	}

	/**
	 * Posts the nine registration fields, then passes the outcome to a UI-thread Handler that
	 * saves the account and routes the user.
	 */
	public void register(final String key)
	{

		if (CommonFunction.IsInternetOn())
		{
			// codeverify has already closed its indicator, so this opens a fresh one that the
			// Handler closes first thing.
			CommonFunction.showTProgress(this);

			// The handler field below is set while this anonymous Thread is built on the UI
			// thread, so Handler() binds to the main Looper and handleMessage runs there.
			new Thread()
			{
				public void run()
				{
					Looper.prepare();

					try
					{
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(CommonFunction.api
								+ CommonFunction.php_RGISTERATION);

						// 2 is only the starting capacity; the list grows to hold all nine pairs
						// added below.
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);

						nameValuePairs.add(new BasicNameValuePair("fname",
								CommonFunction.Fname));
						System.out.println("REG fname== "
								+ CommonFunction.Fname);
						nameValuePairs.add(new BasicNameValuePair("lname",
								CommonFunction.Lname));
						System.out.println("REG lname== "
								+ CommonFunction.Lname);
						nameValuePairs.add(new BasicNameValuePair("email",
								CommonFunction.Email));
						System.out.println("REG email== "
								+ CommonFunction.Email);
						nameValuePairs.add(new BasicNameValuePair("pwd",
								CommonFunction.Pwd));
						nameValuePairs.add(new BasicNameValuePair("phone",
								CommonFunction.code_mobnum));
						System.out.println("REG mob== "
								+ CommonFunction.code_mobnum);
						nameValuePairs.add(new BasicNameValuePair("deviceid",
								deviceId));
						System.out.println("REG deviceid== "
								+ deviceId);
						nameValuePairs.add(new BasicNameValuePair(
								"verifycode", strcode));
						nameValuePairs.add(new BasicNameValuePair(
								"key", key));
						System.out.println("REG Key== "
								+ key);
						nameValuePairs.add(new BasicNameValuePair(
								"facebookid", CommonFunction.FbId));
						System.out.println("REG Facebookid== "
								+ CommonFunction.FbId);
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						String response = httpclient.execute(httppost,
								responseHandler);

						JSONObject json_data = new JSONObject(response);
						result = json_data.getString("success");

						System.out.println("result=" + result);

						// Only "0" counts as failure here; any other number, such as "1", takes
						// the success branch and reads the "product" array.
						if (Integer.parseInt(result) == 0)
						{

							System.out.println("failure");

							str_message = json_data.getString("message");

							show_handler = 2;
							handler.sendEmptyMessage(0);

						} else
						{

							System.out.println("success");

							JSONArray itemArray = json_data
									.getJSONArray("product");
							System.out.println("length=" + itemArray.length());
							// Each element overwrites the same fields, so the last one wins. An
							// empty array leaves them at their earlier values, which are empty
							// strings on a fresh screen.
							for (int i = 0; i < itemArray.length(); i++) {
								JSONObject jsonObject = itemArray
										.getJSONObject(i);

								str_fname = jsonObject
										.getString("fname");
								System.out.println("REG str_fname="
										+ str_fname);

								str_lname = jsonObject
										.getString("lname");
								System.out.println("REG str_lname="
										+ str_lname);

								str_email = jsonObject
										.getString("email");
								System.out.println("REG str_email="
										+ str_email);

								str_pass = jsonObject.getString("pass");

								str_phn = jsonObject.getString("phone");
								System.out.println("REG str_phn="
										+ str_phn);

								str_userid = jsonObject
										.getString("randamno");

								System.out.println("REG str_ranmon="
										+ str_userid);

								str_status = jsonObject
										.getString("status");

								System.out.println("REG str_status="
										+ str_status);

								str_devcid = jsonObject
										.getString("deviceid");

								System.out.println("REG str_devcid="
										+ str_devcid);

								// Taken from the top-level object, not from the array element, so
								// the same message is read on every pass.
								str_message = json_data
										.getString("message");

								System.out.println("REG str_message="
										+ str_message + " res=" + result);

							}

							show_handler = 1;
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						System.out.println("regexcept" + e.getMessage());
						// Also covers HTTP errors, JSON errors and a non-numeric "success"; all of
						// them take the failure path that returns to MainActivity.
						str_message = getResources().getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}

				}

				private Handler handler = new Handler()
				{
					public void handleMessage(Message msg)
					{

						// Closed before either branch so the indicator never outlives the request.
						CommonFunction.dismissTProgress();

						if (show_handler == 1)
						{
							// Reset first so a repeated message cannot save the row or send the
							// notice twice.
							show_handler = 0;
							try
							{
								db.CreateTable(2);

								// A key other than "1" or "2" skips both inserts but still sends
								// the notice and routes the user.
								if (key.equals("2")) //FB
								{
									// The status column gets the raw success string; a response
									// with "success":"1" stores "1".
									db.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,deviceid,fbimage) VALUES (?,?,?,?,?,?,?,?,?)",
											new Object[] { str_userid, str_email, str_pass, result, str_fname,
													str_lname, str_phn, str_devcid, CommonFunction.FbImage });

									System.out.println("Login crd= "+str_userid+"\n"+str_email+"\n"+result+"\n"+str_fname+"\n"+str_lname+"\n"+str_phn+"\n"+str_devcid+"\n"+CommonFunction.FbImage);
								} else if (key.equals("1")) //App
								{
									db.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,deviceid) VALUES (?,?,?,?,?,?,?,?)",
											new Object[] { str_userid, str_email, str_pass, result, str_fname,
													str_lname, str_phn, str_devcid });

									System.out.println("Login crd= "+str_userid+"\n"+str_email+"\n"+result+"\n"+str_fname+"\n"+str_lname+"\n"+str_phn+"\n"+str_devcid);
								}

								// If the insert above throws, the catch skips this toast, the SMS
								// and all the routing, and the user stays on this screen.
								Toast.makeText(getApplicationContext(),
										str_message, Toast.LENGTH_SHORT).show();

								msg_con = getResources().getString(R.string.tv_msgreg);

								sms.sendSms(msg_con, CommonFunction.code_mobnum);// SMS Send

								// Routing by chk_signup: 0 opens MainActivity and closes this
								// screen; 1 books straight away; 2 opens SavedCardsActivity
								// without finishing. Any other value only logs.
								if (CommonFunction.chk_signup == 0) {
									startActivity(new Intent(
											sms_code_verify_Activity.this,
											MainActivity.class));
									finish();
								} else if (CommonFunction.chk_signup == 1) {
									// Cash booking with fixed values: order id "NULL", fare "0",
									// card and pay type "CASH", auto id "0". Distance, date, time
									// and car type come from CurrentPlanActivity statics, and the
									// booking type comes from MainActivity.
									booking("NULL",
											CurrentPlanActivity.str_distance,
											"0", CurrentPlanActivity.str_date,
											CurrentPlanActivity.str_time,
											CurrentPlanActivity.car_Type,
											MainActivity.str_bookType,
											"CASH", "CASH", "0");
								} else if (CommonFunction.chk_signup == 2) {

									Intent i = new Intent(
											sms_code_verify_Activity.this,
											SavedCardsActivity.class);
									// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
									// existing SavedCardsActivity instead of stacking a new copy
									// on them.
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.putExtra("distance",
											CurrentPlanActivity.str_distance);
									i.putExtra("fare",
											CurrentPlanActivity.str_fare);
									i.putExtra("date",
											CurrentPlanActivity.str_date);
									i.putExtra("time",
											CurrentPlanActivity.str_time);
									i.putExtra("cartype",
											CurrentPlanActivity.car_Type);
									i.putExtra("bktype",
											MainActivity.str_bookType);
									i.putExtra("paytype",
											CurrentPlanActivity.paymentType);
									// str_userid is the "randamno" value just returned by
									// registration, not a stored login.
									i.putExtra("userid", str_userid);
									startActivity(i);
								}

								System.out.println("a signup com"
										+ CommonFunction.chk_signup);
								System.out.println("com=" + CommonFunction.com_2);
							} catch (Exception e) {
								System.out.println("REGCatch=" + e.getMessage());
							}

						} else if (show_handler == 2) {
							show_handler = 0;

							Toast.makeText(getApplicationContext(),
									str_message, Toast.LENGTH_SHORT).show();
							startActivity(new Intent(
									sms_code_verify_Activity.this,
									MainActivity.class));
							finish();

						}

					}
				};

			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					""
							+ getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Builds and posts the booking form from the arguments, the pick and drop data in shared
	 * preferences, and the fields registration filled. It then shows a confirmation dialog or
	 * closes the booking through CommonFunction.close_booking.
	 */
	private void booking(final String str_orderid, final String str_distance,
			final String str_fare, final String str_date, final String str_time,
			final String str_cartype, final String str_BookingType,
			final String str_cardtype, final String str_paytype, final String str_autoid) {

		if (CommonFunction.IsInternetOn())
		{

			CommonFunction.showTProgress(this);

			new Thread() {
				@SuppressWarnings("deprecation")
				public void run() {
					Looper.prepare();

					try {

						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(CommonFunction.api
								+ CommonFunction.php_BOOKING);

						// Called before each use of sh_Pref or toEdit in this class, and here
						// before any preference read.
						CommonFunction.SharedPreference();

							// Pick and drop data are copied into CommonFunction statics because
							// the preferences are cleared after the response, while the dialog and
							// TrackRide still need these values.
							CommonFunction.PLs = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_PICK_ADDRESS, "");

							CommonFunction.PLLMs = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_PICK_LANDMARK, "");

							CommonFunction.PLNTs = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_PICK_NOTES, "");

							CommonFunction.DLs = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_DROP_ADDRESS, "");

							CommonFunction.DLLMs = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_DROP_LANDMARK, "");

							CommonFunction.DLNTs = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_DROP_NOTES, "");

						CommonFunction.DTs = str_date;

						CommonFunction.TMs = str_time;

							CommonFunction.DLAT = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_DROP_LAT, "");

							CommonFunction.DLOG = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_DROP_LNG, "");

						CommonFunction.DIST = str_distance;

						CommonFunction.FAR = str_fare;

							CommonFunction.PLAT = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_PICK_LAT, "");

							CommonFunction.PLNG = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_PICK_LNG, "");

						CommonFunction.CAR_TYPE = str_cartype;

						CommonFunction.ORDERID = str_orderid;

						CommonFunction.AUTOID = str_autoid;

						// Unlike the other preference reads, the coupon defaults to null, not "".
						CommonFunction.COUPON = CommonFunction.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);

						System.out.println("Booking ip cfPLocs="
								+ str_userid);
						System.out.println("Booking ip cfPLLMs="
								+ str_fname + str_lname);
						System.out.println("Booking ip cfPLocs="
								+ CommonFunction.PLs);

						System.out.println("Booking ip cfPLLMs="
								+ CommonFunction.PLLMs);

						System.out.println("Booking ip cfPLNTs="
								+ CommonFunction.PLNTs);

						System.out.println("Booking ip cfDLocs="
								+ CommonFunction.DLs);

						System.out.println("Booking ip cfDLLMs="
								+ CommonFunction.DLLMs);

						System.out.println("Booking ip cfDLNTs="
								+ CommonFunction.DLNTs);

						System.out.println("Booking ip cfDTs="
								+ CommonFunction.DTs);
						System.out.println("Booking ip cfTMs="
								+ CommonFunction.TMs);

						System.out.println("Booking ip cfcount="
								+ CommonFunction.count);

						System.out.println("Booking ip cfdroplongtitude="
								+ CommonFunction.DLOG);

						System.out.println("Booking ip cfdroplatitude="
								+ CommonFunction.DLAT);

						System.out.println("Booking ip cfdist="
								+ CommonFunction.DIST);

						System.out.println("Booking ip cfcheckfare=" + CommonFunction.FAR);

						System.out.println("Booking ip cfpicklat="
								+ CommonFunction.PLAT);

						System.out.println("Booking ip cfpicklong="
								+ CommonFunction.PLNG);

						System.out.println("Booking ip cfcartype="
								+ CommonFunction.CAR_TYPE);

						System.out.println("Booking ip cfORDERID="
								+ CommonFunction.ORDERID);

						System.out.println("Booking ip cfAUTOID="
								+ CommonFunction.AUTOID);

						System.out.println("Booking ip cBookingType="
								+ str_BookingType);

						// This local deviceId shadows the field, and both read the same ANDROID_ID
						// setting.
						String deviceId = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);

						CommonFunction.customerdeviceid = deviceId;

						System.out.println("Booking ip customerdeviceid="
								+ CommonFunction.customerdeviceid);

						System.out.println("Booking ip Coupon="
								+ CommonFunction.COUPON);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);

						nameValuePairs.add(new BasicNameValuePair("userid",
								str_userid));

						nameValuePairs.add(new BasicNameValuePair("fname",
								str_fname));

						nameValuePairs.add(new BasicNameValuePair("lname",
								str_lname));

						nameValuePairs.add(new BasicNameValuePair(
								"picklocation", CommonFunction.PLs));
						nameValuePairs.add(new BasicNameValuePair(
								"picklandmark", CommonFunction.PLLMs));
						nameValuePairs.add(new BasicNameValuePair("paddnotes",
								CommonFunction.PLNTs));
						nameValuePairs.add(new BasicNameValuePair(
								"droplocation", CommonFunction.DLs));
						nameValuePairs.add(new BasicNameValuePair(
								"droplandmark", CommonFunction.DLLMs));
						nameValuePairs.add(new BasicNameValuePair("daddnotes",
								CommonFunction.DLNTs));
						nameValuePairs.add(new BasicNameValuePair("pickdate",
								CommonFunction.DTs));
						nameValuePairs.add(new BasicNameValuePair("picktime",
								CommonFunction.TMs));
						// numcars and duration are sent empty, and bookingid is sent as the
						// literal text "null".
						nameValuePairs.add(new BasicNameValuePair("numcars", ""));// Number of Car(s)

						nameValuePairs.add(new BasicNameValuePair("cartype",
								CommonFunction.CAR_TYPE));

						nameValuePairs.add(new BasicNameValuePair("distance",
								CommonFunction.DIST));
						nameValuePairs.add(new BasicNameValuePair("duration", ""));

						nameValuePairs
								.add(new BasicNameValuePair("far", CommonFunction.FAR));

						nameValuePairs.add(new BasicNameValuePair(
								"picklatitude", CommonFunction.PLAT));

						nameValuePairs.add(new BasicNameValuePair(
								"picklongtitude", CommonFunction.PLNG));

						nameValuePairs.add(new BasicNameValuePair(
								"droplatitude", CommonFunction.DLAT));

						nameValuePairs.add(new BasicNameValuePair(
								"droplongtitude", CommonFunction.DLOG));

						nameValuePairs.add(new BasicNameValuePair("bookingid",
								"null"));

						nameValuePairs.add(new BasicNameValuePair("cusdevid",
								CommonFunction.customerdeviceid));

						nameValuePairs.add(new BasicNameValuePair("orderid",
								CommonFunction.ORDERID));

						nameValuePairs.add(new BasicNameValuePair("autoid",
								CommonFunction.AUTOID));

						nameValuePairs.add(new BasicNameValuePair("bktype",
								str_BookingType));

						nameValuePairs.add(new BasicNameValuePair("cardtype",
								str_cardtype));

						nameValuePairs.add(new BasicNameValuePair("paytype",
								str_paytype));

						nameValuePairs.add(new BasicNameValuePair("promo",
								CommonFunction.COUPON));

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));


						System.out.println("Booking  inside");
						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						String response = httpclient.execute(httppost,
								responseHandler);

						System.out.println("Booking  booking responsesr="
								+ response.toString());

						final JSONObject json_data = new JSONObject(response);
						// This local result shadows the field that register stored in
						// Login_Credentials.
						String result = json_data.getString("success");

						System.out.println("Booking  result=" + result);

						// "0" is failure and "1" is success. Any other number matches neither
						// branch, so no message is sent and the Handler never runs.
						if (Integer.parseInt(result) == 0)
						{

							System.out.println("Booking   failure");

							CommonFunction.str_message = json_data
									.getString("message");

							CommonFunction.show_handler = 2;
							handler.sendEmptyMessage(0);

						} else if (Integer.parseInt(result) == 1)
						{

							System.out.println("Booking   success");

							JSONArray itemArray = json_data
									.getJSONArray("product");

							System.out.println("Booking  length="
									+ itemArray.length());

							// Each element overwrites the CommonFunction fields, so the last
							// element supplies the reference id shown in the dialog.
							for (int i = 0; i < itemArray.length(); i++) {

								JSONObject jsonObject = itemArray
										.getJSONObject(i);

								CommonFunction.str_status = jsonObject
										.getString("bstatus");

								CommonFunction.str_cusrefid = jsonObject
										.getString("referanceid");

								CommonFunction.str_message = jsonObject
										.getString("message");

								System.out.println("Booking status response"
										+ CommonFunction.str_status
										+ " "
										+ CommonFunction.str_cusrefid
										+ " "
										+ CommonFunction.str_message);



							}

							CommonFunction.show_handler = 1;
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						System.out
								.println("Booking error" + e.getMessage());
						CommonFunction.str_message = getResources().getString(R.string.somethingwentwrong);
						CommonFunction.show_handler = 2;
						handler.sendEmptyMessage(0);
					}

				}

				// Bound to the UI thread like register's Handler, but it reads
				// CommonFunction.show_handler, not this class's field.
				private Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						if (CommonFunction.show_handler == 1) {
							CommonFunction.show_handler = 0;

							try {
								db.CreateTable(4);

								// An insert failure is only logged, so the confirmation dialog
								// still appears.
								db.salamtaxi_customer
										.execSQL("INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
												new Object[] { CommonFunction.PLs, CommonFunction.PLAT,
														CommonFunction.PLNG, CommonFunction.Str_userId });
								System.out
										.println("recent locations inserted"
												+ CommonFunction.PLs
												+ " "
												+ CommonFunction.PLAT
												+ " "
												+ CommonFunction.PLNG
												+ " "
												+ db.userid);

							} catch (Exception e) {
								System.out
										.println("Booking  recent catch cf"
												+ e.getMessage());
							}

							System.out.println("Booking   last");

							// Clears every entry that toEdit edits; this is safe only because the
							// pick and drop values were copied into statics before the request.
							CommonFunction.SharedPreference();
							CommonFunction.toEdit.clear();
							CommonFunction.toEdit.commit();

							MainActivity.MyLat = null;
							MainActivity.MyLong = null;

							CommonFunction.dismissTProgress();

							try
							{
								final Dialog add_dialog = new Dialog(sms_code_verify_Activity.this, android.R.style.Theme_Translucent_NoTitleBar);
								// Not cancelable, so the OK button is the only way out of the
								// dialog.
								add_dialog.setCancelable(false);
								add_dialog.getWindow().setContentView(
										R.layout.custom_dialog_ok);
								add_dialog.show();
								// Title
								TextView textView1 = (TextView) add_dialog
										.findViewById(R.id.textView1);

								TextView textView2 = (TextView) add_dialog
										.findViewById(R.id.textView2);

								TextView textView3 = (TextView) add_dialog
										.findViewById(R.id.textView3);

								textView1.setText(R.string.adh_Congratz);
								// Example: a reference id of 42 gives the label, " = 42", then the
								// two follow-up lines, each on its own line.
								textView3.setText(getResources().getString(R.string.ad_BookingRefId)
										+ " = " + CommonFunction.str_cusrefid
										+ "\n" + getResources().getString(R.string.ad_ThanksForBook)
										+ "\n" + getResources().getString(R.string.ad_DriverDetailsShortly));
								Button okbtn = (Button) add_dialog
										.findViewById(R.id.okbtn);

								okbtn.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{

										// OK resets the booking state, texts the reference id to
										// str_phn (the phone number from registration), clears the
										// preferences again, and opens TrackRide with the saved
										// pick and drop details.
										CommonFunction.isbooking = true;

										CommonFunction.FAR = "";

										CommonFunction.confirmid = 0;

										msg_con = getResources().getString(R.string.tv_msgbookbegin) + " "
												+ CommonFunction.str_cusrefid + getResources().getString(R.string.tv_msgbookend);

										sms.sendSms(msg_con, str_phn);// SMS Send

										add_dialog.dismiss();

										MainActivity.str_carType = "";
										MainActivity.str_bookType = "";

										CommonFunction.SharedPreference();
										CommonFunction.toEdit.clear();
										CommonFunction.toEdit.commit();

										CommonFunction.INTENT_ID = 0;

										Intent intent = new Intent(
												sms_code_verify_Activity.this,
												TrackRide.class);

										intent.putExtra("driverid", "");
										intent.putExtra("plat",
												CommonFunction.PLAT);
										intent.putExtra("plong",
												CommonFunction.PLNG);
										intent.putExtra("rid",
												CommonFunction.str_cusrefid);
										intent.putExtra("vehiclenum", "");
										intent.putExtra("drivername", "");
										intent.putExtra("bstatus", "0");
										intent.putExtra("drivernumber", "");

										intent.putExtra("image", "");

										intent.putExtra("fare",
												CommonFunction.FAR);
										intent.putExtra("picdate",
												CommonFunction.DTs);
										intent.putExtra("pictime",
												CommonFunction.TMs);
										intent.putExtra("piclocate",
												CommonFunction.PLs);
										intent.putExtra("droplocate",
												CommonFunction.DLs);

										// Clears any activities above an existing TrackRide, and
										// this screen finishes so back cannot return to it.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();

									}
								});
							}catch (Exception e) {
								// A dialog that fails to build shows the exception text, leaving
								// the user on this screen.
								System.out
										.println("booking dlg err "
												+ e.getMessage());
								Toast.makeText(sms_code_verify_Activity.this,
										e.getMessage(), Toast.LENGTH_LONG)
										.show();
							}

						} else if (CommonFunction.show_handler == 2) {
							// The failure path resets the same booking state as the OK button,
							// then resets the flag only after close_booking so it cannot re-enter
							// while closing.
							System.out
									.println("Booking   last");
							CommonFunction.SharedPreference();
							CommonFunction.toEdit.clear();
							CommonFunction.toEdit.commit();

							MainActivity.MyLat = null;
							MainActivity.MyLong = null;

							CommonFunction.isbooking = true;

							CommonFunction.FAR = "";

							CommonFunction.confirmid = 0;

							MainActivity.str_carType = "";
							MainActivity.str_bookType = "";

							CommonFunction.dismissTProgress();

							CommonFunction.close_booking(sms_code_verify_Activity.this);

							CommonFunction.show_handler = 0;

							Toast.makeText(sms_code_verify_Activity.this,
									CommonFunction.str_message, Toast.LENGTH_SHORT)
									.show();
						}

					}
				};

			}.start();

		} else {

			cf.DisplayToastMesage(this, getResources().getString(R.string.pleaseenableinternetconnection));

		}

	}

	/**
	 * Asks the server to issue a code for code_mobnum, then has the UI-thread Handler text it to
	 * that number through sendSms.
	 */
	private void smsmethod()
	{
		if (CommonFunction.IsInternetOn())
		{
			CommonFunction.showTProgress(this);
			new Thread() {
				public void run() {
					Looper.prepare();

					try
					{
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(CommonFunction.api
								+ CommonFunction.php_SIGNUP_CREATE_SMS_VERFICATION_CODE);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("mobileno", CommonFunction.code_mobnum));

						System.out.println("sendphnum" + CommonFunction.code_mobnum);

						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						String response = httpclient.execute(httppost, responseHandler);

						JSONObject json_data = new JSONObject(response);
						String resultsmscode = json_data.getString("success");

						System.out.println("resultsnmscode=" + resultsmscode);

						if (Integer.parseInt(resultsmscode) == 0)
						{
							System.out.println("failure");

							str_message = json_data.getString("message");

							show_handler = 2;
							handler.sendEmptyMessage(0);

						} else {

							System.out.println("success");

							JSONArray itemArray = json_data.getJSONArray("product");
							System.out.println("length=" + itemArray.length());
							for (int i = 0; i < itemArray.length(); i++) {
								JSONObject jsonObject = itemArray.getJSONObject(i);

								// The last element's "result" is the code put into the outgoing
								// text.
								mobres = jsonObject.getString("result");

							}

							show_handler = 1;
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						// Covers network, HTTP status, JSON and number-parse failures alike; the
						// Handler shows this generic message.
						str_message = getResources().getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}

				}

				private Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						if (show_handler == 1) {

							strcode = smscode.getText().toString();

							try {
								// Example: a result of 5821 gives the start text, a space, "5821",
								// a space, then the end text.
								msg_con = getResources().getString(R.string.tv_msgotpbegin) + " " + mobres + " " + getResources().getString(R.string.tv_msgotpend);

								sms.sendSms(msg_con, CommonFunction.code_mobnum);// SMS Send

								cf.DisplayToastMesage(sms_code_verify_Activity.this, getResources().getString(R.string.smsverificationcodesendmobile));

								// Closed only after sendSms returns, so a slow send keeps the
								// indicator showing.
								CommonFunction.dismissTProgress();

								show_handler = 0;
							} catch (Exception e) {
								System.out.println("ERROR"
										+ e.getMessage());
								CommonFunction.dismissTProgress();
							}

						} else if (show_handler == 2) {

							CommonFunction.dismissTProgress();
							show_handler = 0;

							// Only a toast; the user stays here and can go back to sign-up.
							Toast.makeText(sms_code_verify_Activity.this,
									str_message, Toast.LENGTH_SHORT)
									.show();
						}

					}
				};

			}.start();
		} else {
			cf.DisplayToastMesage(this, getResources().getString(R.string.pleaseenableinternetconnection));

		}

	}

	/**
	 * Starts SignupActivity and closes this screen, so the verification screen is left off the
	 * back stack.
	 */
	private void back()
	{
		startActivity(new Intent(this, SignupActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the default back handling does not also run
			// after back().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
