/*
 * Drives the ride-confirmation screen. It loads the pick-up, drop-off and coupon saved in shared
 * preferences into CommonFunction's static fields and marks them on the map, zooming out further
 * for longer trips. The rider can then change the drop-off, car type, payment mode, promo code or
 * a later pick-up time. Much of the state lives in static fields of this class, CommonFunction and
 * MainActivity, so the helper tasks, the dialogs and the following screens read and write the same
 * values. Confirming opens a dialog and then booking or bookinglater, which post on a worker
 * thread and report back to a UI-thread Handler through CommonFunction.show_handler. The nested
 * AsyncTasks check promo codes, switch a booking's car type and check it again 30 seconds later,
 * and draw a route polyline.
 */
package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.BadgeView;
import com.quadero.keke_g.Supports.CarTypeTask;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.GetFareTask;
import com.quadero.keke_g.Supports.PayTypeTask;
import com.quadero.keke_g.Supports.Sms_Global_Mobily;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.Calendar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.quadero.keke_g.Supports.GetDiscountFareTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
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
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.quadero.keke_g.Supports.Directions_JSONParser;
import com.quadero.keke_g.Supports.VolleySingleton;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Nothing is restored from savedInstanceState. Each onCreate rebuilds the screen from preferences
 * and from static fields. The static fields of this class keep their values between instances,
 * which is why onCreate calls clear() before anything else.
 */
public class CurrentPlanActivity extends AppCompatActivity {

	/**
	 * Reassigned each time a car-type or pay-type popup is inflated. The list inside the newest
	 * popup is the one handed to CarTypeTask or PayTypeTask.
	 */
	public static ListView listvalue;
	Button btn_confirm, btn_cash, btn_creditcard, btn_pos, btn_creditcard_hide,
			btn_pos_hide, btn_promocode, btn_search;
	/**
	 * These labels are static, so they keep pointing at the views of the most recently created
	 * screen until initViews binds them again. The fare tasks receive several of them as arguments
	 * and read or fill them there.
	 */
	public static TextView tv_dropAdd, tv_distance, tv_pickdate, tv_picktime,
			tv_pickaddtional, tv_dropadditional, tv_picAdd, tv_fare,
			tv_carType, tv_card_type, tv_pay_mode, tv_add_pickdet,
			tv_add_dropdet, tv_ApplyCoupon;
	ToggleButton switchbtn;
	/**
	 * str_distance is set by setDist and initMap as kilometre text with two decimals, or "" after
	 * clear(). setDist leaves it unchanged while the drop-off is the first dropoff_items entry.
	 * str_fare is the fare label with " SAR" removed, and str_promo is the last text typed into
	 * the promo dialog.
	 */
	public static String str_distance = "", str_fare = "", str_promo = "";
	/**
	 * lay_cartype and lay_paytype are passed, together with the popup they open, to CarTypeTask
	 * and PayTypeTask.
	 */
	public static LinearLayout lay_cartype, lay_paytype, lay_coupons,
			lay_pick_extraDetails, lay_drop_extraDetails;

	/**
	 * Stays null when the map fragment yields no map. Every use sits inside initMap's try block,
	 * which absorbs the resulting exception, or inside ParserTask.
	 */
	GoogleMap map;

	/**
	 * Filled from a string array just before the drop-off or coupon menu opens. Those menus act
	 * only on positions 0 and 1.
	 */
	String[] menulist = null;
	/**
	 * Hour (0-23) and minute last read from the time picker in pickDateTime. They are compared
	 * with hour and min to reject a time earlier than the snapshot on the current day.
	 */
	int changedhour, changedmin;
	ActionBar actionBar = null;
	/**
	 * text2, ed_promo, lay_txtview and add_dialog are bound by promoalert to the promo dialog.
	 * They are static so that CheckPromoTask.onPostExecute can write the check result into that
	 * dialog and close it.
	 */
	public static TextView text2;
	public static View popupView;
	public static PopupWindow popupWindow;
	public static boolean isPopupshowing;
	public static EditText ed_promo;
	public static LinearLayout lay_later, lay_txtview, lay_datetime;
	/**
	 * cur_Date and cur_Time hold the current time from get_calender. later_Date and later_Time
	 * come from the picker and are emptied by every get_calender call. str_date and str_time are
	 * the values btn_confirm sends: a copy of the current time, or MainActivity's later values for
	 * a later booking.
	 */
	public static String cur_Date = "", cur_Time = "", car_Type = "",
			paymentType = "", later_Date = "", later_Time = "", str_date = "",
			str_time = "";
	/**
	 * Trip length in whole kilometres. Only initMap sets it, for its zoom bands, so it stays null
	 * until a distance has been computed there.
	 */
	public static Integer int_distance;

	/**
	 * Holds the promo dialog created by promoalert. The local add_dialog variables in the other
	 * methods shadow it and do not replace it.
	 */
	public static Dialog add_dialog;
	/**
	 * Holds the Calendar from the latest get_calender call. The numeric snapshot fields below are
	 * read from it.
	 */
	Calendar c;
	/**
	 * 1 while the ride-later toggle is on and 0 otherwise. lay_datetime reopens the picker only at
	 * 1, and clear() sets it back to 0 on each onCreate.
	 */
	public static int datetimeid;
	// Variable for storing current date and time
	public static int year, month, day, hour, min;
	/**
	 * estfare is the fare text without " SAR", saved when a promo code is accepted and reused by
	 * Coupon_Method when the code is removed. format and ampm hold the AM/PM suffix last computed
	 * by showTime and get_calender.
	 */
	public static String estfare = "", format = "", ampm = "";
	/**
	 * Booking type text passed to CarTypeTask. The toggle listener and the car-type and drop-off
	 * menus set it from Str_LATER or Str_NOW, based on the toggle; it starts as "now".
	 */
	String str_bookingType = "now";

	public static Button btn_action_back;
	public static TextView actionTitleTextView;
	/**
	 * GET URL built by bookingcheck from the booking reference and the pick-up coordinates.
	 */
	public static String JSON_URL_bookingchck = "";
	/**
	 * Created in initClases. Many members reached through cf, such as INTENT_ID, show_handler and
	 * PLs, are static in CommonFunction (this file also reads them as CommonFunction.INTENT_ID and
	 * so on). They are therefore shared by every user of CommonFunction, not kept per instance.
	 */
	CommonFunction cf;
	DataBaseHelper db;
	Sms_Global_Mobily sms;
	public static BadgeView badge;
	public static TextView tv_discountfare;
	public static ProgressBar pb_discountfare;
	ProgressBar pb_fare;
	int id;

	/**
	 * One listener shared by the clickable views bound in initViews. It dispatches on the view id;
	 * an id without a case here reaches default and does nothing.
	 */
	View.OnClickListener onclick_handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// pick-up address click: back to the map screen
			case R.id.tv_pickAdd:
				// Resets the shared INTENT_ID and the chosen car type before returning to
				// MainActivity. CLEAR_TOP closes the screens above an existing MainActivity
				// instead of stacking a new one, and finish removes this screen.
				CommonFunction.INTENT_ID = 0;
				MainActivity.str_carType = "";
				Intent intent = new Intent(CurrentPlanActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				break;

			case R.id.tv_dropAdd:

				// Drop_Method handles both menu positions: 0 stores the first entry as the
				// drop-off, and 1 sends the rider back to MainActivity to choose a drop-off point.
				menulist = getResources().getStringArray(R.array.dropoff_items);
				Drop_Method(menulist, tv_dropAdd, CurrentPlanActivity.this);
				break;

			case R.id.lay_pick_extraDetails:
				CommonFunction.AddExtraDetails(
						CurrentPlanActivity.this,
						getResources().getString(
								R.string.tv_PickUpLocationDetails),
						tv_pickaddtional);
				break;

			case R.id.lay_datetime:
				// Reacts only while the later toggle is on. It re-reads the clock and reopens the
				// picker without touching the booking type or the fare, unlike the toggle's own
				// set_date_Later.
				if (datetimeid == 1) {
					System.out.println("clicklater time" + datetimeid);
					set_date_Later();
				}

				break;

			case R.id.lay_coupon:

				// With no saved coupon the rider only gets an alert. With one, Coupon_Method
				// offers to enter a new code (position 0) or remove the current one (position 1).
				menulist = getResources().getStringArray(R.array.coupon_items);
				if (CommonFunction.STR_COUPON == null) {
					cf.customizealert(CurrentPlanActivity.this, "ALERT",
							"APPLY PROMO CODE");
					System.out.println("coupon selected");
				} else {

					Coupon_Method(menulist, btn_promocode,
							CurrentPlanActivity.this);

				}

				break;

			case R.id.lay_car_type:
				// Each tap builds a new popup and list and stores them in the static popupView,
				// listvalue and popupWindow, so only the most recent popup can be reached through
				// those fields.
				popupView = getLayoutInflater().inflate(
						R.layout.listvalue_type, null);
				listvalue = (ListView) popupView.findViewById(R.id.list_value);

				popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);

				// The background drawable is set alongside setOutsideTouchable so that a touch
				// outside the popup can dismiss it on platform versions that need a background for
				// this.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				isPopupshowing = true;
				if (CommonFunction.IsInternetOn()) {
					// The booking type sent with the car-type request is taken from the toggle
					// here, not from MainActivity.str_bookType, and goes out with the current
					// str_distance.
					if (switchbtn.isChecked()) {
						str_bookingType = getResources().getString(
								R.string.Str_LATER);
					} else {
						str_bookingType = getResources().getString(
								R.string.Str_NOW);
					}
					new CarTypeTask(CurrentPlanActivity.this, popupWindow,
							lay_cartype, listvalue, tv_carType, tv_fare,
							tv_dropAdd, str_bookingType, str_distance,
							pb_fare).execute();

				} else {
					Toast.makeText(CurrentPlanActivity.this,
							getResources().getString(R.string.pleaseenableinternetconnection),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.btn_promocode:
				// Promo codes need a logged-in rider, marked by Str_status "1". With no saved
				// coupon the entry dialog opens directly; otherwise the change-or-remove menu
				// opens.
				if (CommonFunction.Str_status.equals("1")) {

					menulist = getResources().getStringArray(
							R.array.coupon_items);
					if (CommonFunction.STR_COUPON == null) {
						promoalert();
					} else {
						Coupon_Method(menulist, btn_promocode,
								CurrentPlanActivity.this);

					}
				} else {
					Toast.makeText(CurrentPlanActivity.this,
							getResources().getString(R.string.pleaselogin),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.lay_pay_type:
				popupView = getLayoutInflater().inflate(
						R.layout.listvalue_type, null);
				listvalue = (ListView) popupView.findViewById(R.id.list_value);

				popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);

				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				isPopupshowing = true;

				if (CommonFunction.IsInternetOn()) {
					new PayTypeTask(CurrentPlanActivity.this, popupWindow,
							lay_paytype, listvalue, tv_pay_mode, tv_card_type)
							.execute();
				} else {
					Toast.makeText(CurrentPlanActivity.this,
							getResources().getString(R.string.pleaseenableinternetconnection),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.btn_creditcard:
				// The two card buttons behave as a pair of toggles. Each tap hides the tapped
				// button, shows its _hide twin, restores the other pair and records the choice in
				// paymentType.
				paymentType = "CARD";
				btn_creditcard.setVisibility(View.GONE);
				btn_creditcard_hide.setVisibility(View.VISIBLE);
				btn_pos.setVisibility(View.VISIBLE);
				btn_pos_hide.setVisibility(View.GONE);
				break;

			case R.id.btn_pos:
				paymentType = "(POS) CARD SWIPE";
				btn_pos.setVisibility(View.GONE);
				btn_pos_hide.setVisibility(View.VISIBLE);
				btn_creditcard.setVisibility(View.VISIBLE);
				btn_creditcard_hide.setVisibility(View.GONE);

				break;

			case R.id.btn_confirm:

				// Removing " SAR" leaves plain number text, so for example "25.50 SAR" becomes
				// "25.50".
				str_fare = tv_fare.getText().toString();
				str_fare = str_fare.replace(" SAR", "");
				// The car type comes from MainActivity's selection, not from the tv_carType label.
				car_Type = MainActivity.str_carType;

				// A booking for now takes the current clock time. A booking for later takes the
				// date and time chosen on the main screen or with this screen's later toggle.
				if (MainActivity.str_bookType.equals("now")) {

					get_calender();

				} else if (MainActivity.str_bookType.equals("later")) {

					str_date = MainActivity.later_Date;
					str_time = MainActivity.later_Time;
					System.out.println("later time" + str_date + str_time);
				}

				// If str_bookType is neither "now" nor "later", for example "" after a finished
				// booking, str_date and str_time keep the values get_calender last set, since
				// onCreate always calls it. The pay type passed here is the literal "CASH".
				mthd_confirm(str_distance, str_fare, str_date, str_time,
						car_Type, MainActivity.str_bookType, "CASH");

				break;

			default:
				break;
			}

		}

		// Refreshes the snapshot first, because pickDateTime uses it as the earliest allowed date
		// and time. This also clears later_Date and later_Time until the picker's OK sets them
		// again.
		private void set_date_Later() {
			get_calender();
			pickDateTime();
		}

	};

	/**
	 * The order of steps matters. clear() resets static state left by an earlier instance, and
	 * initClases creates cf and db before anything uses them. The map is fetched before getDatas
	 * because getDatas draws through initMap. initViews binds the views before setViews, setDist
	 * and the fare request read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clear();

		setContentView(R.layout.activity_plan);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		sms = new Sms_Global_Mobily(this);

		// The toolbar's up arrow goes through back(), the same path the hardware back key takes in
		// onKeyDown.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();

			}
		});

		initClases();
		// Takes the first snapshot so that cur_Date and cur_Time are ready when setViews puts them
		// on the labels.
		get_calender();
		System.out.println("CPA cartype" + MainActivity.str_carType);
		System.out.println("CPA date and time now" + MainActivity.cur_Date + " "
				+ MainActivity.cur_Time);
		System.out.println("CPA date and time later" + MainActivity.later_Date
				+ " " + MainActivity.later_Time);
		System.out.println("CPA booking type" + MainActivity.str_bookType);
		System.out.println("CPA promo" + CommonFunction.STR_COUPON);

		// If the fragment lookup or getMap fails, the exception is printed and map may stay null.
		// initMap's try block then stops before drawing anything.
		try {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getDatas();

		cf.getDb(this);
		// initMap runs here a second time, after getDatas has already called it. map.clear at its
		// start keeps the markers from doubling.
		initMap();
		initViews();
		// setViews assigns tv_dropAdd, which fires the TextWatcher attached in initViews. So
		// setDist, and mthd_guide_to_driver when the first dropoff_items entry is shown, already
		// run inside this call.
		setViews();
		setDist();

		// Asks for a fare for the car type and booking type chosen on the map screen, using the
		// distance setDist has just computed.
		new GetFareTask()
				.ip_carType(this, tv_fare, tv_dropAdd,
						MainActivity.str_bookType, str_distance, pb_fare,
						MainActivity.str_carType);

		// The toggle is bound only here, after initViews. The car-type case and Drop_Method read
		// switchbtn, so they rely on onCreate having reached this point.
		switchbtn = (ToggleButton) findViewById(R.id.toggleButton);

		switchbtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Turning the toggle on switches to a later booking and opens the picker;
						// turning it off goes back to a booking for now. datetimeid is assigned
						// after the picker is already showing; the picker itself does not read it.
						if (isChecked) {
							System.out.println("laterdate"+datetimeid);
							set_date_Later();
							datetimeid = 1;

						} else {
							set_date_Now();
							System.out.println("laterdate2"+datetimeid);
							datetimeid = 0;

						}
					}

					// Restores a booking for now. It updates the shared booking type and clears
					// laterbuttonclick, so confirmbooking_POS calls booking instead of
					// bookinglater. It then requests a new fare and puts the current date and time
					// back on the labels.
					private void set_date_Now() {
						str_bookingType = getResources().getString(
								R.string.Str_NOW);
						MainActivity.str_bookType = str_bookingType;
						cf.laterbuttonclick = 0;
						new GetFareTask()
								.ip_Dropoff(CurrentPlanActivity.this,
										tv_dropAdd, tv_fare,
										MainActivity.str_carType,
										MainActivity.str_bookType, str_distance,
										pb_fare);
						get_calender();
						tv_pickdate.setText(cur_Date);
						tv_picktime.setText(cur_Time);

					}

					// Marks the booking as later and requests a fare before the time is chosen.
					// laterbuttonclick is left as it is until OK is pressed in pickDateTime.
					private void set_date_Later() {
						str_bookingType = getResources().getString(
								R.string.Str_LATER);
						MainActivity.str_bookType = str_bookingType;
						new GetFareTask()
								.ip_Dropoff(CurrentPlanActivity.this,
										tv_dropAdd, tv_fare,
										MainActivity.str_carType,
										MainActivity.str_bookType, str_distance,
										pb_fare);
						get_calender();
						pickDateTime();

					}
				});

	}

	/**
	 * Static fields survive when the activity is created again, so these are reset at the start of
	 * onCreate. The toggle mode starts at 0 and the distance at "" until setDist or initMap fills
	 * it.
	 */
	private void clear() {
		str_distance = "";
		str_fare = "";
		datetimeid = 0;
		CommonFunction.str_CarCateg = "";

	}

	/**
	 * Shows either the first dropoff_items entry, when the drop-off label equals it, or the
	 * distance CommonFunction.findDistance returns between the pick-up and drop-off coordinates.
	 * The TextWatcher on tv_dropAdd calls it after every label change.
	 */
	private void setDist() {

		if (tv_dropAdd.getText().toString()
				.equals(getResources().getStringArray(R.array.dropoff_items)[0]
						.toString())) {
			tv_distance.setText(getResources().getStringArray(
					R.array.dropoff_items)[0].toString());
		} else {
			// distance between pick-up and drop-off in kilometres
			str_distance = String.format(Locale.US,
					"%.2f",
					CommonFunction.findDistance(new LatLng(CommonFunction.DBL_PICK_LAT, CommonFunction.DBL_PICK_LNG),
							new LatLng(CommonFunction.DBL_DROP_LAT, CommonFunction.DBL_DROP_LNG)) / 1000.0);
			System.out.println("kilometertrime11" + str_distance);

			tv_distance.setText(str_distance + " KM");
		}

	}

	/**
	 * Copies the values loaded by getDatas onto the labels. The coupon label falls back to the
	 * Str_SELECT text when no coupon is saved.
	 */
	private void setViews() {
		tv_picAdd.setText(CommonFunction.STR_PICK_ADDRESS);
		tv_dropAdd.setText(CommonFunction.STR_DROP_ADDRESS);

		tv_pickdate.setText(cur_Date);
		tv_picktime.setText(cur_Time);

		tv_pickaddtional.setText(CommonFunction.STR_PICK_ADD);
		tv_dropadditional.setText(CommonFunction.STR_DROP_ADD);

		if (CommonFunction.STR_COUPON != null) {
			tv_ApplyCoupon.setText(CommonFunction.STR_COUPON);
		} else {
			tv_ApplyCoupon.setText(getResources().getString(R.string.Str_SELECT));
		}

	}

	/**
	 * Reloads the pick-up, drop-off and coupon from preferences into CommonFunction's static
	 * fields, then redraws the map. Coordinates are stored as strings and default to "0.0", so
	 * Double.valueOf has a number to parse when a key is missing.
	 */
	private void getDatas() {

		CommonFunction.SharedPreference();
		CommonFunction.STR_PICK_ADDRESS = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_ADDRESS, "");
		// A missing drop-off address defaults to the first dropoff_items entry, and the drop-off
		// coordinates below default to 0.0, so initMap draws no drop-off marker for it.
		CommonFunction.STR_DROP_ADDRESS = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_DROP_ADDRESS,
				getResources().getStringArray(R.array.dropoff_items)[0]
						.toString());

		CommonFunction.STR_PICK_LAT = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_LAT, "0.0");
		CommonFunction.STR_PICK_LNG = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_LNG, "0.0");
		CommonFunction.STR_DROP_LAT = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_DROP_LAT, "0.0");
		CommonFunction.STR_DROP_LNG = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_DROP_LNG, "0.0");

		CommonFunction.DBL_PICK_LAT = Double
				.valueOf(CommonFunction.STR_PICK_LAT);
		CommonFunction.DBL_PICK_LNG = Double
				.valueOf(CommonFunction.STR_PICK_LNG);
		CommonFunction.DBL_DROP_LAT = Double
				.valueOf(CommonFunction.STR_DROP_LAT);
		CommonFunction.DBL_DROP_LNG = Double
				.valueOf(CommonFunction.STR_DROP_LNG);

		CommonFunction.STR_PICK_ADD = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_ADD, "");
		CommonFunction.STR_DROP_ADD = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_DROP_ADD, "");

		CommonFunction.STR_PICK_NOTES = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_NOTES, "");
		CommonFunction.STR_PICK_LM = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_LANDMARK, "");
		CommonFunction.STR_DROP_NOTES = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_DROP_NOTES, "");
		CommonFunction.STR_DROP_LM = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_DROP_LANDMARK, "");
		// A null default keeps STR_COUPON null when no code is saved. The click handlers, setViews
		// and onResume test for null to tell the two states apart.
		CommonFunction.STR_COUPON = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_COUPON, null);

		initMap();

	}


    /**
     * Shows a full-screen, non-cancellable date and time dialog whose lower bound is the snapshot
     * in year, month, day, hour and min, so callers run get_calender first. OK writes the choice
     * to later_Date, later_Time, the pick labels and MainActivity's later fields; Cancel turns the
     * toggle off instead.
     */
    protected void pickDateTime() {
        // This local add_dialog shadows the static field of the same name, so the promo dialog
        // stored there is left alone.
        final Dialog add_dialog = new Dialog(this, R.style.AppTheme_NoActionBar);
        add_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_dialog.setCancelable(false);
        add_dialog.getWindow().setContentView(R.layout.activity_datetime);

        final DatePicker dp = (DatePicker) add_dialog.findViewById(R.id.datePicker1);
        final TimePicker tp = (TimePicker) add_dialog.findViewById(R.id.timePicker1);
        // Stops the picker's inner text fields from taking focus, so the date is changed by
        // scrolling rather than by typing.
        dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // Keep the picker from going before today's date
        dp.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int mYear, int mMonth, int mDay) {
               // For example, if today is the 10th, picking the 9th of the same month meets the
               // third test and the picker snaps back to today. Picking an earlier month of next
               // year meets none of the tests, because the month and day tests also require the
               // same year.
               if(mYear <year){
                   datePicker.updateDate(year, month, day);
               }
                if (mMonth <month && mYear == year){
                    datePicker.updateDate(year, month, day);
                }
                if (mDay <day && mYear== year && mMonth ==month){
                    datePicker.updateDate(year, month, day);

                }
            }
        });





        Button ok = (Button) add_dialog.findViewById(R.id.ok);
        Button cancle = (Button) add_dialog.findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the toggle fires its listener, which calls set_date_Now and sets
                // datetimeid back to 0.
                switchbtn.setChecked(false);
                add_dialog.cancel();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Set before the chosen time is checked, so it stays 1 even when the time is
                // rejected and the dialog stays open; cancelling turns the toggle off, which resets
                // it to 0.
                cf.laterbuttonclick=1;
                // The deprecated Date constructor counts years from 1900 and months from 0.
                // Subtracting 1900 matches the first, and DatePicker's month is already 0-based,
                // matching the second.
                Date d = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
                // This formatter uses the device's default locale, while get_calender formats
                // cur_Date with Locale.ENGLISH.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                later_Date = df.format(d);
                timepicker();

                // Only a pick for the snapshot's own day needs the time check; any later day is
                // accepted at once. With a snapshot of 14:20, choosing 14:25 closes the dialog,
                // while 14:20 or 13:50 shows the enterfuturetime toast and leaves it open.
                if (year  == dp.getYear() && month == dp.getMonth()  && day == dp.getDayOfMonth()) {
                    if(hour == changedhour || hour>changedhour){
                        System.out.println("user chose current time");
                        if (hour == changedhour) {
                            if (min < changedmin) {
                                add_dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.enterfuturetime),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (hour > changedhour) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.enterfuturetime),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        add_dialog.dismiss();
                    }
                } else {
                    add_dialog.dismiss();
                }

                // These lines run whether or not the time was accepted, so the labels and
                // MainActivity's later fields show the last values submitted.
                showTime(changedhour, changedmin);

                tv_pickdate.setText(later_Date);
                tv_picktime.setText(later_Time);
                MainActivity.later_Date = later_Date;
                MainActivity.later_Time = later_Time;
                System.out.println("aDate=" + later_Date);
                System.out.println("aTime=" + later_Time);

            }



            /**
             * Reads the time chosen in the time picker
             */
            private void timepicker() {
                // getCurrentHour returns 0-23 even when the picker shows a 12-hour clock, which is
                // what the comparison in the OK handler and showTime expect.
                changedhour = tp.getCurrentHour();
                changedmin = tp.getCurrentMinute();
                System.out.println("hours" +changedhour);
                showTime(changedhour, changedmin);
            }

            /**
             * Formats the chosen time as 12-hour text into later_Time
             * @param hour
             * @param min
             */
            private void showTime(int hour, int min) {
                // The parameters shadow the hour and min fields, so the snapshot is not changed.
                // For example 0:45 becomes "12:45AM", 12:10 keeps 12 with PM, and 18:30 becomes
                // "6:30PM".
                if (hour == 0) {
                    hour += 12;
                    format = "AM";
                } else if (hour == 12) {
                    format = "PM";
                } else if (hour > 12) {
                    hour -= 12;
                    format = "PM";
                } else {
                    format = "AM";
                }
                later_Time = hour + ":" + min + format;
                System.out.println("orginal"+hour+later_Time);
            }

        });

        add_dialog.setCancelable(false);
        add_dialog.show();

    }
    /**
     * Creates the CommonFunction and DataBaseHelper instances that cf and db point to. onCreate
     * calls it before getDatas, cf.getDb and any handler that uses them.
     */
    private void initClases()
    {

        cf = new CommonFunction(this);
        db = new DataBaseHelper(this);
    }

    /**
     * Resets the map and centres it on the pick-up. When the drop-off has non-zero coordinates, it
     * also computes the trip length, picks a zoom band, adds the drop-off marker and passes both
     * points to MainActivity.getDirectionsUrl. The whole body sits in one try block, so a null map
     * or any failure stops the drawing and only prints the trace.
     */
    private void initMap()
    {
        try
        {
            map.setMyLocationEnabled(false);
            map.setTrafficEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.clear();

            // The DBL_ fields are Double objects, hence the null test. After getDatas they hold
            // whatever Double.valueOf parsed.
            if (CommonFunction.DBL_PICK_LAT != null
                    && CommonFunction.DBL_PICK_LNG != null)
            {

                // Zoom 19 is a close street-level view. The drop-off block below moves the camera
                // to a wider view when there is a drop-off point.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        CommonFunction.DBL_PICK_LAT,
                        CommonFunction.DBL_PICK_LNG), 19.0f));
                map.addMarker(new MarkerOptions()
                        .title(getResources().getString(R.string.tv_PICKUP))
                        .position(new LatLng(CommonFunction.DBL_PICK_LAT,
                                CommonFunction.DBL_PICK_LNG))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bigmarker)));

            }
            // An exact 0.0 in both drop-off coordinates means no drop-off point.
            // mthd_guide_to_driver stores that value, and getDatas uses it as the preference
            // default.
            if (CommonFunction.DBL_DROP_LAT != 0.0&& CommonFunction.DBL_DROP_LNG!= 0.0)
            {
                try {
                    double distance = CommonFunction.findDistance(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), new LatLng(CommonFunction.DBL_DROP_LAT,CommonFunction.DBL_DROP_LNG));


                    // Treated as metres. For example, 2534 becomes 2.534, shown as "2.53" in
                    // str_distance and as 2 in int_distance.
                    distance = distance / 1000;
                    str_distance = String.format(Locale.US, "%.2f", distance);
                    System.out.println("kilometertrime1" + str_distance);


                    // The cast truncates, so 3.9 km gives 3 and falls in the 1-3 band.
                    int_distance = (int) distance;

                    System.out.println("kmintvalues" + int_distance);
                    System.out.println("kilometertrime" + str_distance);

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Zoom out further the longer the trip is
                System.out.println("dropzoom"+int_distance);
                // For example, 7 km falls in the 5-10 band and gets zoom 10, and 0 km falls in the
                // first band and gets zoom 14. Above 500 km no band matches, and the camera keeps
                // the zoom-19 pick-up view set above.
                if(int_distance<=1){
                    System.out.println("dropzoom7"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 14.0f));
                }
                else if(int_distance>1 && int_distance<=3){
                    System.out.println("dropzoom15"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 13.0f));
                }
                else if(int_distance>3 && int_distance<=5){
                    System.out.println("dropzoom15"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 11.0f));
                }
                else if(int_distance>5 && int_distance<=10){
                    System.out.println("dropzoom25"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 10.0f));
                }
                else if(int_distance>10 && int_distance<=20){
                    System.out.println("dropzoom55"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 9.0f));
                }
                else if(int_distance>20 && int_distance<=55){
                    System.out.println("dropzoom100"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 8.0f));
                }
                else if(int_distance>55 && int_distance<=155){
                    System.out.println("dropzoom155"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 7.0f));
                }
                else if(int_distance>155 && int_distance<=300){
                    System.out.println("dropzoom300"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 6.0f));
                }
                else if(int_distance>300 && int_distance<=500){
                    System.out.println("dropzoom300"+int_distance);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 4.0f));
                }

                map.addMarker(new MarkerOptions()
                        .title(getResources().getString(R.string.tv_DROPOFF))
                        .position(new LatLng(CommonFunction.DBL_DROP_LAT,
                                CommonFunction.DBL_DROP_LNG))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bigmarker)));

                MainActivity.getDirectionsUrl(new LatLng(
                        CommonFunction.DBL_PICK_LAT, CommonFunction.DBL_PICK_LNG),
                        new LatLng(CommonFunction.DBL_DROP_LAT,
                                CommonFunction.DBL_DROP_LNG));

            }

        } catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field and registers onclick_handler on the clickable ones. It must run
     * before setViews, setDist and the toggle code, which all read these fields.
     */
    private void initViews()
    {

        tv_picAdd = (TextView) findViewById(R.id.tv_pickAdd);
        tv_dropAdd = (TextView) findViewById(R.id.tv_dropAdd);
        tv_pickdate = (TextView) findViewById(R.id.tv_pickdate);
        tv_picktime = (TextView) findViewById(R.id.tv_picktime);
        tv_fare = (TextView) findViewById(R.id.tv_fare);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_carType = (TextView) findViewById(R.id.tv_carType);
        tv_pay_mode = (TextView) findViewById(R.id.tv_pay_mode);
        tv_pickaddtional = (TextView) findViewById(R.id.tv_pickAdditional);
        tv_dropadditional = (TextView) findViewById(R.id.tv_dropAdditional);
        tv_ApplyCoupon = (TextView) findViewById(R.id.tv_ApplyCoupon);
        lay_later = (LinearLayout)findViewById(R.id.ride_later_lay);
        lay_pick_extraDetails = (LinearLayout) findViewById(R.id.lay_pick_extraDetails);
        lay_drop_extraDetails = (LinearLayout) findViewById(R.id.lay_drop_extraDetails);
        lay_coupons = (LinearLayout) findViewById(R.id.lay_coupon);
        lay_cartype = (LinearLayout) findViewById(R.id.lay_car_type);
        lay_paytype = (LinearLayout) findViewById(R.id.lay_pay_type);
        lay_datetime = (LinearLayout) findViewById(R.id.lay_datetime);
        pb_fare = (ProgressBar)findViewById(R.id.pb_fare);
        pb_discountfare = (ProgressBar)findViewById(R.id.pb_discountfare);
        tv_discountfare = (TextView)findViewById(R.id.tv_discountfare);
        RelativeLayout layout=(RelativeLayout) findViewById(R.id.top_layout_main);

        // Both selectors start at the Str_SELECT text. Drop_Method compares tv_carType with that
        // same text to decide whether a fare can be requested yet.
        tv_carType.setText(getResources().getString(R.string.Str_SELECT));
        tv_pay_mode.setText(getResources().getString(R.string.Str_SELECT));

        // tv_fare starts empty. btn_confirm and CheckPromoTask later read whatever text it then
        // holds.
        tv_fare.setText("");
        tv_picAdd.setOnClickListener(onclick_handler);
        tv_dropAdd.setOnClickListener(onclick_handler);
        tv_carType.setOnClickListener(onclick_handler);
        tv_pay_mode.setOnClickListener(onclick_handler);
        tv_distance.setOnClickListener(onclick_handler);
        // The watcher runs after every change to the drop-off label, including the setText calls
        // in setViews and Drop_Method, so the distance follows the label.
        tv_dropAdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the label becomes the first dropoff_items entry, the drop-off preferences
                // are overwritten with that entry and 0.0 coordinates before setDist runs.
                if (tv_dropAdd.getText().toString().equals(
                        getResources().getStringArray(R.array.dropoff_items)[0]
                                .toString())
                        ) {
                    mthd_guide_to_driver();

                }
                setDist();

            }
            // Stores the "guide the driver" drop-off with no coordinates
            private void mthd_guide_to_driver() {
                CommonFunction.SharedPreference();
                CommonFunction.toEdit.putString(
                        CommonFunction.TAG_SHARED_DROP_ADDRESS,
                        getResources().getStringArray(R.array.dropoff_items)[0]
                                .toString());
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LANDMARK, "");
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_NOTES, "");
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, "0.0");
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, "0.0");
                // commit returns only after the values are written, so the getDatas call right
                // after reads them back, and initMap redraws without a drop-off marker.
                CommonFunction.toEdit.commit();
                getDatas();
            }
        });

        lay_pick_extraDetails.setOnClickListener(onclick_handler);
        lay_drop_extraDetails.setOnClickListener(onclick_handler);
        lay_cartype.setOnClickListener(onclick_handler);
        lay_paytype.setOnClickListener(onclick_handler);
        lay_coupons.setOnClickListener(onclick_handler);
        lay_datetime.setOnClickListener(onclick_handler);


        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(onclick_handler);

        tv_add_pickdet = (TextView) findViewById(R.id.tv_add_pickdet);
        tv_add_dropdet = (TextView) findViewById(R.id.tv_add_dropdet);

        btn_creditcard = (Button) findViewById(R.id.btn_creditcard);
        btn_pos = (Button) findViewById(R.id.btn_pos);
        btn_promocode = (Button) findViewById(R.id.btn_promocode);

        btn_creditcard.setOnClickListener(onclick_handler);
        btn_pos.setOnClickListener(onclick_handler);
        btn_promocode.setOnClickListener(onclick_handler);

        btn_creditcard_hide = (Button) findViewById(R.id.btn_creditcard_hide);
        btn_pos_hide = (Button) findViewById(R.id.btn_pos_hide);

        btn_creditcard_hide.setOnClickListener(onclick_handler);
        btn_pos_hide.setOnClickListener(onclick_handler);


        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(onclick_handler);

        btn_cash = (Button) findViewById(R.id.btn_cash);
        btn_cash.setOnClickListener(onclick_handler);
    }


    /**
     * Takes a snapshot of the current time in the default time zone. It sets cur_Date as
     * dd/MM/yyyy with ASCII digits, the numeric fields pickDateTime uses as its lower bound, and,
     * through showTimee, cur_Time, str_date and str_time.
     */
    private void get_calender()
    {
        // The Locale.US argument only selects the calendar's week rules; the time itself comes
        // from the default time zone.
        c = Calendar.getInstance(Locale.US);
        cur_Date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(c.getTime());

        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        day = c.get(Calendar.DAY_OF_MONTH);

        if (c.get(Calendar.AM_PM) == Calendar.AM)
        {
            ampm = "AM";
        } else if (c.get(Calendar.AM_PM) == Calendar.PM)
        {
            ampm = "PM";
        }

        showTimee(hour, min, ampm);
    }
    // Formats the current time as 12-hour text and resets the ride-later values
    private void showTimee(int hour, int minn, String apm)
    {
        String format;
        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }
        // Minutes under 10 get a leading zero, so 9:05 becomes "9:05AM" and 13:07 becomes
        // "1:07PM".
        if(minn<=9){
            cur_Time = hour + ":0" + minn + format;
        }
        else
        cur_Time = hour + ":" + minn + format;


        // Clearing these values means every snapshot throws away an earlier later choice until
        // pickDateTime's OK sets new ones.
        later_Date = "";
        later_Time = "";
        System.out.println("orginal" + hour + later_Time);
        // str_date and str_time take the current values, which btn_confirm sends for a booking for
        // now.
        str_date = cur_Date;
        str_time = cur_Time;
        System.out.println("curent time" + str_date + str_time);
    }

    /**
     * Shows the drop-off menu built from str. Position 0 puts its text on txt and may refresh the
     * fare; position 1 sends the rider back to MainActivity with INTENT_ID 1. The dialog closes
     * after either choice and cannot be dismissed by touching outside it.
     */
    public void Drop_Method(final String str[], final TextView txt, Context context) {
        final Dialog add_dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        add_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_dialog.getWindow().setContentView(R.layout.alert_menu_list);
        final ListView list = (ListView) add_dialog
                .findViewById(R.id.list_menu);
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, str) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view.findViewById(android.R.id.text1);


                // The first two rows get their own text colours, and any further rows keep the
                // default.
                if (position == 0) {
                    tv.setTextColor(getResources().getColor(R.color.black));

                } else if (position == 1) {
                    tv.setTextColor(getResources().getColor(R.color.textHeadings));
                }
                return view;
            }
        };
        list.setAdapter(itemsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (position == 0) {
                    String selectedItem = list.getItemAtPosition(position)
                            .toString();
                    if (txt != null) {
                        // Setting tv_dropAdd here fires its TextWatcher, which stores the entry
                        // with 0.0 coordinates and updates the distance before the fare request
                        // below.
                        txt.setText(selectedItem);
                    }

                    if (switchbtn.isChecked()) {
                        str_bookingType = getResources().getString(
                                R.string.Str_LATER);

                    } else {
                        str_bookingType = getResources().getString(
                                R.string.Str_NOW);
                    }


                    // A fare is requested only once a car type has been chosen, that is, when
                    // tv_carType no longer shows the Str_SELECT text.
                    if (!tv_carType
                            .getText()
                            .toString()
                            .equals(getResources().getString(R.string.Str_SELECT))) {
                        new GetFareTask().ip_Dropoff(CurrentPlanActivity.this,
                                tv_dropAdd, tv_fare, MainActivity.str_carType,
                                MainActivity.str_bookType, str_distance, pb_fare);
                    }
                } else if (position == 1) {

                    // INTENT_ID 1 is the value back() later tests: with anything other than 0 the
                    // saved coupon is kept when the rider leaves.
                    cf.INTENT_ID = 1;
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                add_dialog.dismiss();
            }
        });
        add_dialog.setCanceledOnTouchOutside(false);
        add_dialog.show();
    }

    /**
     * Offers to enter a new code at position 0, through promoalert, or to remove the saved one at
     * position 1.
     */
    public void Coupon_Method(final String str[],
                              final Button text_coupon, Context context) {
        final Dialog add_dialog = new Dialog(context,
                android.R.style.Theme_DeviceDefault_Dialog);
        add_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_dialog.getWindow().setContentView(R.layout.alert_menu_list);

        final ListView list = (ListView) add_dialog
                .findViewById(R.id.list_menu);

        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, android.R.id.text1, str);
        list.setAdapter(itemsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (position == 0) {
                    promoalert();
                } else if (position == 1) {

                    cf.SharedPreference();
                    // putString with a null value removes the key, so the getString with a null
                    // default below makes STR_COUPON null again.
                    cf.toEdit.putString(cf.TAG_SHARED_COUPON, null);
                    cf.toEdit.commit();
                    cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON,
                            null);
                    text_coupon.setText(getResources().getString(
                            R.string.btn_promocode));

                    // The discount is worked out again from estfare, the fare saved when a code
                    // was accepted, now with the null coupon.
                    new GetDiscountFareTask().ip_type(CurrentPlanActivity.this,
                            estfare, tv_discountfare, pb_discountfare,
                            cf.STR_COUPON);

                }

                add_dialog.dismiss();
            }
        });

        add_dialog.setCanceledOnTouchOutside(false);
        add_dialog.show();
    }

    /**
     * Opens the promo-entry dialog and keeps it and its views in static fields so CheckPromoTask
     * can report the result inside it. Cancel removes any saved coupon. OK validates the input
     * and, for a logged-in rider, saves the code and starts CheckPromoTask with the user id, code
     * and email.
     */
    public void promoalert() {
        add_dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        add_dialog.setCancelable(false);
        add_dialog.getWindow().setContentView(R.layout.alert_promo);
        add_dialog.show();
        TextView text1 = (TextView) add_dialog.findViewById(R.id.textView1);
        ed_promo = (EditText) add_dialog.findViewById(R.id.ed_prcode);
        text2 = (TextView) add_dialog.findViewById(R.id.textView2);

        lay_txtview = (LinearLayout) add_dialog.findViewById(R.id.lay_txtview);

        Button cancelbtn = (Button) add_dialog.findViewById(R.id.cancelbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cf.SharedPreference();
                cf.toEdit.putString(cf.TAG_SHARED_COUPON, null);
                cf.toEdit.commit();
                cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON,
                        null);
                btn_promocode.setText(getResources().getString(
                        R.string.btn_promocode));
                add_dialog.dismiss();
            }
        });
        Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("CPA value" + cf.Str_status);
                // Without an Internet connection the OK tap does nothing: no toast is shown and
                // the dialog stays open.
                if (cf.IsInternetOn()) {
                    str_promo = ed_promo.getText().toString();
                    // Input that is only whitespace counts as empty, but str_promo keeps the text
                    // exactly as typed.
                    if (ed_promo.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.pleaseentercode),
                                Toast.LENGTH_SHORT).show();
                        ed_promo.requestFocus();
                    } else {
                        if (cf.Str_status.equals("1")) {
                            // The code is saved to preferences before the server answers. On
                            // success CheckPromoTask calls onResume, which reads it back and puts
                            // it on btn_promocode.
                            cf.SharedPreference();
                            cf.toEdit.putString(cf.TAG_SHARED_COUPON,
                                    str_promo);
                            cf.toEdit.commit();
                            System.out.println("Promoo==" + str_promo + " "
                                    + cf.Str_userId + " " + cf.Str_email);
                            new CheckPromoTask().execute(cf.Str_userId,
                                    str_promo, cf.Str_email);
                        } else {
                            // A rider who is not logged in gets a register-or-login dialog
                            // instead, and both of its choices finish this screen.
                            final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_new);
                            add_dialog.show();
                            final TextView text1 = (TextView) add_dialog.findViewById(R.id.textView1);
                            TextView text2 = (TextView) add_dialog.findViewById(R.id.textView2);
                            final TextView text3 = (TextView) add_dialog.findViewById(R.id.textView3);
                            text1.setText(getResources().getString(R.string.adh_Register));

                            text3.setText(getResources().getString(R.string.ad_content));
                            Button signupbtn = (Button) add_dialog.findViewById(R.id.signupbtn);
                            signupbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    startActivity(new Intent(CurrentPlanActivity.this, SignupActivity.class));
                                    finish();
                                }
                            });
                            Button signinbtn = (Button) add_dialog.findViewById(R.id.signinbtn);
                            signinbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    startActivity(new Intent(CurrentPlanActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });

                            Button closebtn = (Button) add_dialog.findViewById(R.id.btn_close);
                            closebtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    add_dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the whole body of a GET on strUrl into one string, joining lines with no separator.
     * Any failure while connecting or reading is printed and yields whatever was gathered, usually
     * "". Only closing the stream can throw IOException out of this method.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            System.out.println("Exception while downloading url"
                    + e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
        return data;
    }

    // Manual booking: no order id and zero fare; the last argument is used as both card type and pay type
    protected void mthd_confirm(String distance, String fare,
                                String date, String time, String cartype,
                                String bookingtype, String paytype) {
        // The order id is passed as the literal text "NULL", not a Java null.
        confirmbooking_POS("NULL", distance, "0",
                date, time, cartype,
                bookingtype, paytype, paytype);
    }

    /**
     * Asks the rider to confirm. The button with id cancelbtn is the one that proceeds. For a
     * logged-in rider it calls bookinglater when pickDateTime's OK has set laterbuttonclick to 1,
     * and booking otherwise, passing "0" as autoid. Otherwise it shows the register-or-login
     * dialog. The okbtn only closes the dialog.
     */
    private void confirmbooking_POS(final String order_id_manual,
                                    final String distance_manual, final String fare_manual,
                                    final String date_manual, final String time_manual,
                                    final String cartype_manual, final String bookingtype_manual,
                                    final String cardtype_manual, final String paytype_manual) {

        try {
            final Dialog add_dialog = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar);
            add_dialog.setCancelable(false);
            add_dialog.getWindow().setContentView(R.layout.custom_dialog);
            add_dialog.show();
            final TextView text1 = (TextView) add_dialog
                    .findViewById(R.id.textView1);
            final TextView text2 = (TextView) add_dialog
                    .findViewById(R.id.textView2);
            final TextView text3 = (TextView) add_dialog
                    .findViewById(R.id.textView3);
            text1.setText(R.string.adh_Alert);
            text3.setText(R.string.msg_confirm);
            Button cancelbtn = (Button) add_dialog.findViewById(R.id.cancelbtn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        add_dialog.dismiss();
                        System.out.println("comm" + cf.Str_status);
                        if (cf.Str_status.equals("1")) {
                            if (cf.laterbuttonclick == 1) {
                                System.out.println("latersatus"
                                        + cf.laterbuttonclick);
                                bookinglater(order_id_manual, distance_manual,
                                        fare_manual, date_manual,
                                        time_manual, cartype_manual,
                                        bookingtype_manual, cardtype_manual,
                                        paytype_manual, "0");
                            } else {
                                System.out.println("latersatuselse"
                                        + cf.laterbuttonclick);

                                booking(order_id_manual, distance_manual,
                                        fare_manual, date_manual,
                                        time_manual, cartype_manual,
                                        bookingtype_manual, cardtype_manual,
                                        paytype_manual, "0");

                            }
                        } else {
                            final Dialog add_dialog = new Dialog(
                                    CurrentPlanActivity.this,
                                    android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(
                                    R.layout.custom_dialog_new);
                            add_dialog.show();
                            final TextView text1 = (TextView) add_dialog
                                    .findViewById(R.id.textView1);
                            TextView text2 = (TextView) add_dialog
                                    .findViewById(R.id.textView2);
                            final TextView text3 = (TextView) add_dialog
                                    .findViewById(R.id.textView3);
                            text1.setText(getResources().getString(
                                    R.string.adh_Register));

                            text3.setText(getResources().getString(
                                    R.string.ad_msg));
                            Button signupbtn = (Button) add_dialog
                                    .findViewById(R.id.signupbtn);
                            signupbtn
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            // Sign-up sets chk_signup to 1, and sign-in sets both
                                            // chk_login and chk_signup to 1, before this screen
                                            // finishes.
                                            cf.chk_signup = 1;
                                            System.out.println("b com="
                                                    + cf.chk_signup);
                                            startActivity(new Intent(
                                                    CurrentPlanActivity.this,
                                                    SignupActivity.class));
                                            finish();
                                        }
                                    });
                            Button signinbtn = (Button) add_dialog
                                    .findViewById(R.id.signinbtn);
                            signinbtn
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            cf.chk_login = 1;
                                            System.out.println("b com="
                                                    + cf.chk_login);
                                            cf.chk_signup = 1;
                                            System.out.println("b com="
                                                    + cf.chk_signup);
                                            startActivity(new Intent(
                                                    CurrentPlanActivity.this,
                                                    LoginActivity.class));
                                            finish();
                                        }
                                    });
                            Button closebtn = (Button) add_dialog
                                    .findViewById(R.id.btn_close);
                            closebtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    add_dialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        System.out.println("calling booking method error"
                                + "=" + e.getMessage());
                    }
                }
            });
            Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);
            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    add_dialog.dismiss();
                }
            });
        } catch (Exception e) {
            System.out.println("booking confirmation alert" + "error"
                    + e.getMessage());
        }
    }



	// Submits a later-scheduled booking: reads the saved pick-up and drop-off
	// details, posts them to the server, and then shows the result to the user.
	private void bookinglater(final String str_orderid, final String str_distance, final String str_fare, final String str_date, final String str_time, final String str_cartype, final String str_BookingType, final String str_cardtype, final String str_paytype, final String str_autoid) {

		// The progress indicator shown here is dismissed in both handler branches and in the catch
		// block.
		if (CommonFunction.IsInternetOn()) {
			CommonFunction.showTProgress(CurrentPlanActivity.this);
			// The handler field of this anonymous Thread is initialised when the thread object is
			// constructed, on the calling UI thread, so its messages are handled there.
			// Looper.prepare only gives the worker thread a queue of its own.
			new Thread() {
				public void run() {
					Looper.prepare(); //For Preparing Message Pool for the child Thread
					HttpClient client = new DefaultHttpClient();
					JSONObject json;
					try {
						// The URL is the api base plus php_BOOKING. The str_ parameters of this
						// method shadow the activity's static fields of the same names.
						HttpPost post = new HttpPost(cf.api + cf.php_BOOKING);
						cf.SharedPreference();
						
						// The booking fields are written into CommonFunction's static members on
						// this worker thread before any message is sent. The handler and the
						// TrackRide extras then read those same values.
						cf.PLs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_ADDRESS, "");
						cf.PLLMs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LANDMARK, "");
						cf.PLNTs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_NOTES, "");
						cf.DLs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_ADDRESS, "");
						cf.DLLMs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LANDMARK, "");
						cf.DLNTs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_NOTES, "");
						cf.DTs = str_date;
						cf.TMs = str_time;
						cf.DLAT = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LAT, "");
						cf.DLOG = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LNG, "");
						cf.DIST = str_distance;
						cf.FAR = str_fare;

						cf.PLAT = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LAT, "");
						cf.PLNG = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LNG, "");
						cf.CAR_TYPE = str_cartype;
						cf.ORDERID = str_orderid;

						cf.AUTOID = str_autoid;

						cf.COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);
						System.out.println("Booking ip cfPLocs=" + cf.Str_userId);
						System.out.println("Booking ip cfPLLMs=" + cf.Str_fname + cf.Str_lname);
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

						System.out.println("Booking ip cBookingType=" + str_BookingType);

						// ANDROID_ID identifies this device to the server and is sent as cusdevid.
						cf.customerdeviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						System.out.println("Booking ip customerdeviceid=" + cf.customerdeviceid);
						System.out.println("Booking ip Coupon=" + cf.COUPON);
						System.out.println("Booking ip country=" + MainActivity.CountryName);


						// The fields go out as a UTF-8 form body in this order. numcars and
						// duration are empty strings, bookingid is the text "null", and
						// bookinglater is the only booking method here that also sends country.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", cf.Str_userId));
						params.add(new BasicNameValuePair("fname", cf.Str_fname));
						params.add(new BasicNameValuePair("lname", cf.Str_lname));
						params.add(new BasicNameValuePair("picklocation", cf.PLs));
						params.add(new BasicNameValuePair("picklandmark", cf.PLLMs));
						params.add(new BasicNameValuePair("paddnotes", cf.PLNTs));
						params.add(new BasicNameValuePair("droplocation", cf.DLs));
						params.add(new BasicNameValuePair("droplandmark", cf.DLLMs));
						params.add(new BasicNameValuePair("daddnotes", cf.DLNTs));
						params.add(new BasicNameValuePair("pickdate", cf.DTs));
						params.add(new BasicNameValuePair("picktime", cf.TMs));
						params.add(new BasicNameValuePair("numcars", ""));
						params.add(new BasicNameValuePair("cartype", cf.CAR_TYPE));
						params.add(new BasicNameValuePair("distance", cf.DIST));
						params.add(new BasicNameValuePair("duration", ""));
						params.add(new BasicNameValuePair("far", cf.FAR));
						params.add(new BasicNameValuePair("picklatitude", cf.PLAT));
						params.add(new BasicNameValuePair("picklongtitude", cf.PLNG));
						params.add(new BasicNameValuePair("droplatitude", cf.DLAT));
						params.add(new BasicNameValuePair("droplongtitude", cf.DLOG));
						params.add(new BasicNameValuePair("bookingid", "null"));
						params.add(new BasicNameValuePair("cusdevid", cf.customerdeviceid));
						params.add(new BasicNameValuePair("orderid", cf.ORDERID));
						params.add(new BasicNameValuePair("autoid", cf.AUTOID));
						params.add(new BasicNameValuePair("bktype", str_BookingType));
						params.add(new BasicNameValuePair("cardtype", str_cardtype));
						params.add(new BasicNameValuePair("paytype", str_paytype));
						params.add(new BasicNameValuePair("promo", cf.COUPON));
						params.add(new BasicNameValuePair("country", MainActivity.CountryName));

						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						System.out.println("Booking  inside");
						ResponseHandler<String> res = new BasicResponseHandler();
						// BasicResponseHandler returns the body as text and throws for an HTTP
						// status of 300 or more. That lands in the catch below, along with network
						// and JSON errors, and shows the somethingwentwrong toast.
						String response1 = client.execute(post, res);
						System.out.println("Booking  booking responsesr=" + response1.toString());
						json = new JSONObject(response1);
						String result;
						result = json.getString("success");
						System.out.println("Booking  result=" + result);

						// A success value of 0 means the server refused, and its message is kept
						// for the toast. A value of 1 comes with a product array; if it has
						// several entries, the last one's status, reference id and message are the
						// ones kept.
						if (Integer.parseInt(result) == 0) {
							System.out.println("Booking   failure");
							cf.str_message = json.getString("message");

							cf.show_handler = 2;
							handler.sendEmptyMessage(0);
						} else if (Integer.parseInt(result) == 1) {
							System.out.println("Booking   success");
							JSONArray jArray = json.getJSONArray("product");
							System.out.println("Booking  length=" + jArray.length());

							for (int i = 0; i < jArray.length(); i++) {
								JSONObject e = jArray.getJSONObject(i);
								cf.str_status = e.getString("bstatus");
								cf.str_cusrefid = e.getString("referanceid");
								cf.str_message = e.getString("message");

								System.out.println("Booking status response" + cf.str_status + " " + cf.str_cusrefid + " " + cf.str_message);
							}
							cf.show_handler = 1;
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						cf.dismissTProgress();
						System.out.println("Booking   error=" + e.getMessage());
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				private Handler handler = new Handler() {

					public void handleMessage(Message msg) {
						// The branch is picked by the shared show_handler flag. It is reset to 0
						// so that a later message does not replay the same branch.
						if (cf.show_handler == 1) {
							cf.show_handler = 0;
							try {
								// The pick-up is saved as a recent location row with status '0'. A
								// failure here is only printed, and the booking flow continues.
								db.CreateTable(4);
								db.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials"
										+ "(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?,'0')",
										new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});
								System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
							} catch (Exception e) {
								System.out.println("Booking  recent catch cf" + e.getMessage());

							}
							System.out.println("Booking   last");
							cf.SharedPreference();
							// Clearing the preferences drops the saved pick-up, drop-off and
							// coupon, so the next booking starts empty. The static PLs, PLAT and
							// similar fields still hold this booking's values for the dialog and
							// TrackRide.
							cf.toEdit.clear();
							cf.toEdit.commit();
							MainActivity.MyLat = null;
							MainActivity.MyLong = null;
							cf.dismissTProgress();

							try {
								final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
								add_dialog.setCancelable(false);
								add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
								add_dialog.show();
								TextView hi = (TextView) add_dialog.findViewById(R.id.textView1);
								TextView msgView = (TextView) add_dialog.findViewById(R.id.textView2);
								TextView checking = (TextView) add_dialog.findViewById(R.id.textView3);

								hi.setText(R.string.adh_Congratz);

								checking.setText(getResources().getString(R.string.ad_BookingRefId) + " = " + cf.str_cusrefid + "\n"
										+ getResources().getString(R.string.ad_ThanksForBook) + "\n"
										+ getResources().getString(R.string.ad_DriverDetailsShortly));
								Button Ok_button = (Button) add_dialog.findViewById(R.id.okbtn);
								Ok_button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The OK tap resets the shared booking state, including
										// laterbuttonclick so the next confirmation goes to
										// booking. It then opens TrackRide with bstatus "0" and
										// empty driver fields.
										cf.isbooking = true;
										cf.FAR = "";
										cf.confirmid = 0;

										String str_message = getResources().getString(R.string.tv_msgbookbegin)+" "+cf.str_cusrefid+getResources().getString(R.string.tv_msgbookend);
										add_dialog.dismiss();
										MainActivity.str_carType = "";
										MainActivity.str_bookType = "";
										cf.SharedPreference();
										cf.toEdit.clear();
										cf.toEdit.commit();
                                        cf.INTENT_ID = 0;
                                        cf.laterbuttonclick = 0;
										Intent intent = new Intent(CurrentPlanActivity.this, TrackRide.class);
										intent.putExtra("driverid", "");
										intent.putExtra("plat", cf.PLAT);
										intent.putExtra("plong", cf.PLNG);
										intent.putExtra("rid", cf.str_cusrefid);
										intent.putExtra("vehiclenum", "");
										intent.putExtra("drivername", "");
										intent.putExtra("bstatus","0");
										intent.putExtra("drivernumber", "");
										intent.putExtra("image", "");
										intent.putExtra("fare", cf.FAR);
										intent.putExtra("picdate", cf.DTs);
										intent.putExtra("pictime", cf.TMs);
										intent.putExtra("piclocate", cf.PLs);
										intent.putExtra("droplocate", cf.DLs);

										startActivity(intent);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										finish();
									}
								});
							} catch (Exception e) {
								System.out.println("booking dlg err " + e.getMessage());
								Toast.makeText(CurrentPlanActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
							}
						} else if (cf.show_handler == 2) {
							// A refused booking also clears the preferences and resets the shared
							// state. Then close_booking is called and the server's message is
							// shown.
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
							cf.dismissTProgress();
							cf.close_booking(CurrentPlanActivity.this);
							cf.show_handler = 0;
							Toast.makeText(CurrentPlanActivity.this,cf.str_message, Toast.LENGTH_SHORT).show();

						}
					}
				};
			}.start();
		} else {
			Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
		}
	}


    /**
     * Sends the same booking form as booking, but through Volley. Volley builds the body by
     * calling getParams when the request is sent, and delivers onResponse and onErrorResponse on
     * the main thread. The worker thread only creates a new request queue and adds the request to
     * it.
     */
    private void booking_volley(final String str_orderid, String date, String time, String distance, String fare, final String str_cartype, final String str_BookingType, final String str_cardtype, final String str_paytype, final String str_autoid) {
        if (CommonFunction.IsInternetOn())
        {
            CommonFunction.showTProgress(this);

            // show_handler: 1 = booking accepted, 2 = booking refused by the server
            final Handler handler = new Handler()
            {
                // This Handler is created without a Looper argument, so it is bound to the thread
                // that calls booking_volley, normally the UI thread. The message itself carries
                // nothing: the branch is chosen by CommonFunction.show_handler and the text by
                // CommonFunction.str_message, so both must be set before each sendEmptyMessage.
                @Override
                public void handleMessage(Message msg) {
                    if (CommonFunction.show_handler==1)
                    {
                        CommonFunction.show_handler=0;
                        try {

                            db.CreateTable(4);

                            DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) "+"VALUES (?, ?, ?, ?,'0')",
                                    new Object[]{CommonFunction.PLs, CommonFunction.PLAT, CommonFunction.PLNG, CommonFunction.Str_userId});

                            System.out.println("recent locations inserted" +CommonFunction.PLs+" "+CommonFunction.PLAT+" "+CommonFunction.PLNG+" "+db.userid);

                        } catch (Exception e) {
                            System.out.println("Booking  recent catch cf" + e.getMessage());
                        }

                        System.out.println("Booking   last");

                        CommonFunction.SharedPreference();

                        CommonFunction.toEdit.clear();
                        CommonFunction.toEdit.commit();
                        MainActivity.MyLat=null;
                        MainActivity.MyLong=null;

                        CommonFunction.dismissTProgress();
                        try
                        {
                            final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                            add_dialog.show();
                            TextView text1=(TextView) add_dialog.findViewById(R.id.textView1);
                            TextView text2=(TextView) add_dialog.findViewById(R.id.textView2);
                            TextView text3=(TextView) add_dialog.findViewById(R.id.textView3);
                            text1.setText(R.string.adh_Congratz);
                            text3.setText(getResources().getString(R.string.ad_BookingRefId)+ " = "+ CommonFunction.str_cusrefid+"\n"+getResources().getString(R.string.ad_ThanksForBook)+"\n"+getResources().getString(R.string.ad_DriverDetailsShortly));
                            Button btn_okay=(Button) add_dialog.findViewById(R.id.okbtn);
                            btn_okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonFunction.isbooking=true;
                                    CommonFunction.FAR="";
                                    CommonFunction.confirmid=0;

                                    String str_booktrackmsg=getResources().getString(R.string.tv_msgbookbegin)+" "+CommonFunction.str_cusrefid+getResources().getString(R.string.tv_msgbookend);
                                    add_dialog.dismiss();

                                    MainActivity.str_carType="";
                                    MainActivity.str_bookType="";

                                    CommonFunction.SharedPreference();

                                    CommonFunction.toEdit.clear();
                                    CommonFunction.toEdit.commit();

                                    CommonFunction.INTENT_ID=0;
                                    Intent intent=new Intent(CurrentPlanActivity.this,TrackRide.class);
                                    intent.putExtra("driverid", "");
                                    intent.putExtra("plat", CommonFunction.PLAT);
                                    intent.putExtra("plong", CommonFunction.PLNG);
                                    intent.putExtra("rid", CommonFunction.str_cusrefid);
                                    intent.putExtra("vehiclenum", "");
                                    intent.putExtra("drivername", "");
                                    intent.putExtra("bstatus", "0");
                                    intent.putExtra("drivernumber", "");
                                    intent.putExtra("image", "");
                                    intent.putExtra("fare", CommonFunction.FAR);
                                    intent.putExtra("picdate", CommonFunction.DTs);
                                    intent.putExtra("pictime",CommonFunction.TMs);
                                    intent.putExtra("piclocate",CommonFunction.PLs);
                                    intent.putExtra("droplocate",CommonFunction.DLs);
                                    startActivity(intent);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    finish();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            System.out.println("booking dlg err "+e.getMessage());
                            Toast.makeText(CurrentPlanActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (CommonFunction.show_handler==2)
                    {
                        System.out.println("Booking   last");

                        CommonFunction.SharedPreference();

                        CommonFunction.toEdit.clear();
                        CommonFunction.toEdit.commit();
                        MainActivity.MyLat=null;
                        MainActivity.MyLong=null;

                        CommonFunction.isbooking=true;
                        CommonFunction.FAR="";
                        CommonFunction.confirmid=0;
                        MainActivity.str_carType="";
                        MainActivity.str_bookType="";

                        CommonFunction.dismissTProgress();
                        CommonFunction.close_booking(CurrentPlanActivity.this);

                        CommonFunction.show_handler=0;

                        Toast.makeText(CurrentPlanActivity.this, CommonFunction.str_message,Toast.LENGTH_SHORT).show();
                    }
                }
            };

            new Thread()
            {
                @Override
                public void run() {
                    // A new RequestQueue is created for each call, so each booking sent this way
                    // gets its own queue.
                    Looper.prepare();
                    String url = CommonFunction.api + CommonFunction.php_BOOKING;
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // The progress is dismissed before parsing. A JSON error only prints
                            // its trace, and a success value other than 0 or 1 sends no message.
                            CommonFunction.dismissTProgress();
                            try {
                                JSONObject jobj = new JSONObject(response);
                                String str_result = jobj.getString("success");
                                System.out.println("Booking  result=" + str_result);

                                if (Integer.parseInt(str_result) == 0) {
                                    System.out.println("Booking   failure");
                                    CommonFunction.str_message = jobj.getString("message");
                                    CommonFunction.show_handler=2;
                                    handler.sendEmptyMessage(0);

                                } else if (Integer.parseInt(str_result) == 1) {
                                    System.out.println("Booking   success");
                                    JSONArray products = jobj.getJSONArray("product");

                                    System.out.println("Booking  length=" + products.length());
                                    for (int i = 0; i < products.length(); i++) {

                                        JSONObject obj = products.getJSONObject(i);
                                        CommonFunction.str_status = obj.getString("bstatus");
                                        CommonFunction.str_cusrefid = obj.getString("referanceid");
                                        CommonFunction.str_message = obj.getString("message");

                                        System.out.println("Booking status response" + CommonFunction.str_status + " " + CommonFunction.str_cusrefid + " " + CommonFunction.str_message);
                                    }
                                    // bookingcheck runs before the handler message. It uses the
                                    // reference id from the loop above and the pick-up coordinates
                                    // stored by getParams.
                                    bookingcheck();

                                    CommonFunction.show_handler=1;
                                    handler.sendEmptyMessage(0);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonFunction.dismissTProgress();

                            // Every Volley error, including timeouts and server errors, shows the
                            // same connection toast and leaves show_handler untouched.
                            Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();

                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {

                            cf.getDb(CurrentPlanActivity.this);
                            CommonFunction.SharedPreference();

                            CommonFunction.PLs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_ADDRESS, "");
                            CommonFunction.PLLMs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_LANDMARK, "");
                            CommonFunction.PLNTs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_NOTES, "");
                            CommonFunction.DLs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_ADDRESS, "");
                            CommonFunction.DLLMs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_LANDMARK, "");
                            CommonFunction.DLNTs = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_NOTES, "");
                            // str_date, str_time, str_distance and str_fare here are the
                            // activity's static fields. They are read when Volley calls getParams,
                            // not taken from booking_volley's date, time, distance and fare
                            // arguments.
                            CommonFunction.DTs=str_date;
                            CommonFunction.TMs=str_time;

                            CommonFunction.DLAT = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_LAT, "");
                            CommonFunction.DLOG = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_DROP_LNG, "");

                            CommonFunction.DIST=str_distance;
                            CommonFunction.FAR = str_fare;

                            CommonFunction.PLAT = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_LAT, "");
                            CommonFunction.PLNG = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_PICK_LNG, "");

                            CommonFunction.CAR_TYPE=str_cartype;
                            CommonFunction.ORDERID=str_orderid;
                            CommonFunction.AUTOID=str_autoid;

                            // When no coupon is stored, this default is "", because Volley cannot
                            // encode a null value in the map under "promo".
                            CommonFunction.COUPON = CommonFunction.sh_Pref.getString(CommonFunction.TAG_SHARED_COUPON, "");

                            System.out.println("Booking ip cfPLocs=" + CommonFunction.Str_userId);
                            System.out.println("Booking ip cfPLLMs=" + CommonFunction.Str_fname+ CommonFunction.Str_lname);
                            System.out.println("Booking ip cfPLocs=" + CommonFunction.PLs);
                            System.out.println("Booking ip cfPLLMs=" + CommonFunction.PLLMs);
                            System.out.println("Booking ip cfPLNTs=" + CommonFunction.PLNTs);
                            System.out.println("Booking ip cfDLocs=" + CommonFunction.DLs);
                            System.out.println("Booking ip cfDLLMs=" + CommonFunction.DLLMs);
                            System.out.println("Booking ip cfDLNTs=" + CommonFunction.DLNTs);
                            System.out.println("Booking ip cfDTs=" + CommonFunction.DTs);
                            System.out.println("Booking ip cfTMs=" + CommonFunction.TMs);
                            System.out.println("Booking ip cfcount=" + CommonFunction.count);
                            System.out.println("Booking ip cfdroplongtitude=" + CommonFunction.DLOG);
                            System.out.println("Booking ip cfdroplatitude=" + CommonFunction.DLAT);
                            System.out.println("Booking ip cfdist=" + CommonFunction.DIST);
                            System.out.println("Booking ip cfcheckfare=" + CommonFunction.FAR);
                            System.out.println("Booking ip cfpicklat=" + CommonFunction.PLAT);
                            System.out.println("Booking ip cfpicklong=" + CommonFunction.PLNG);
                            System.out.println("Booking ip cfcartype=" + CommonFunction.CAR_TYPE);
                            System.out.println("Booking ip cfORDERID=" + CommonFunction.ORDERID);
                            System.out.println("Booking ip cfAUTOID=" + CommonFunction.AUTOID);
                            System.out.println("Booking ip cBookingType=" + str_BookingType);

                            // ANDROID_ID is sent as cusdevid, as in the other booking methods.
                            CommonFunction.customerdeviceid = Settings.Secure.getString(
                                    CurrentPlanActivity.this.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            System.out.println("Booking ip customerdeviceid=" + CommonFunction.customerdeviceid);
                            System.out.println("Booking ip Coupon=" + CommonFunction.COUPON);

                            System.out.println("Booking ip country="+MainActivity.CountryName);

                            // A HashMap keeps no fixed order, so these form fields may be sent in
                            // any order. The keys match the ones booking sends, with no country
                            // field.
                            Map<String, String> hashmapObj = new HashMap<String, String>();
                            hashmapObj.put("userid", CommonFunction.Str_userId);
                            hashmapObj.put("fname", CommonFunction.Str_fname);
                            hashmapObj.put("lname", CommonFunction.Str_lname);
                            hashmapObj.put("picklocation", CommonFunction.PLs);
                            hashmapObj.put("picklandmark", CommonFunction.PLLMs);
                            hashmapObj.put("paddnotes", CommonFunction.PLNTs);
                            hashmapObj.put("droplocation", CommonFunction.DLs);
                            hashmapObj.put("droplandmark", CommonFunction.DLLMs);

                            System.out.println("inputvally1"+CommonFunction.Str_userId+CommonFunction.Str_fname+CommonFunction.Str_lname+CommonFunction.PLs+CommonFunction.PLLMs+CommonFunction.PLNTs+CommonFunction.DLs+CommonFunction.DLLMs);

                            hashmapObj.put("daddnotes", CommonFunction.DLNTs);
                            hashmapObj.put("pickdate", CommonFunction.DTs);
                            hashmapObj.put("picktime", CommonFunction.TMs);
                            hashmapObj.put("numcars", "");
                            hashmapObj.put("cartype", CommonFunction.CAR_TYPE);
                            hashmapObj.put("distance", CommonFunction.DIST);
                            hashmapObj.put("duration", "");
                            hashmapObj.put("far", CommonFunction.FAR);

                            System.out.println("inputvally2"+CommonFunction.DLNTs+CommonFunction.DTs+CommonFunction.TMs+CommonFunction.CAR_TYPE+CommonFunction.DIST+CommonFunction.FAR);

                            hashmapObj.put("picklatitude", CommonFunction.PLAT);
                            hashmapObj.put("picklongtitude", CommonFunction.PLNG);
                            hashmapObj.put("droplatitude", CommonFunction.DLAT);
                            hashmapObj.put("droplongtitude", CommonFunction.DLOG);

                            hashmapObj.put("bookingid", "null");

                            hashmapObj.put("cusdevid", CommonFunction.customerdeviceid);

                            hashmapObj.put("orderid", CommonFunction.ORDERID);

                            hashmapObj.put("autoid", CommonFunction.AUTOID);

                            hashmapObj.put("bktype",str_BookingType);
                            hashmapObj.put("cardtype", str_cardtype);
                            hashmapObj.put("paytype", str_paytype);
                            hashmapObj.put("promo", CommonFunction.COUPON);

                            System.out.println("inputvally"+CommonFunction.PLAT+CommonFunction.PLNG+CommonFunction.DLAT+CommonFunction.DLOG+CommonFunction.customerdeviceid+CommonFunction.ORDERID+CommonFunction.AUTOID+str_BookingType+str_cardtype+str_paytype+CommonFunction.COUPON);

                            return hashmapObj;

                        }
                    };
                    // Adding request to request queue

                    Volley.newRequestQueue(CurrentPlanActivity.this).add(strReq);

                }
            }.start();

        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Posts a booking with the Apache HTTP client on a worker thread and shows the outcome through
     * its handler field. It follows the same steps as bookinglater, except that it calls
     * bookingcheck after a success, leaves laterbuttonclick alone on OK, and sends no country.
     */
    private void booking(final String str_orderid, final String str_distance, final String str_fare, final String str_date, final String str_time, final String str_cartype, final String str_BookingType, final String str_cardtype, final String str_paytype, final String str_autoid)  {


        // check the internet connection
        if (cf.IsInternetOn()) {
            //show progress
            cf.showTProgress(CurrentPlanActivity.this);
            new Thread() {
                // This handler is built together with the thread object on the calling thread, so
                // handleMessage runs on that thread's looper even though run sends its messages
                // from the worker.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {


                        if (cf.show_handler == 1) {
                            cf.show_handler = 0;

                            try {
                                // Saving the recent pick-up is best effort: an exception is
                                // printed and the success flow carries on.
                                db.CreateTable(4);
                                db.salamtaxi_customer.execSQL(
                                        "INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                                        new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});
                                System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
                            } catch (Exception e) {
                                System.out.println("Booking  recent catch cf" + e.getMessage());
                            }


                            System.out.println("Booking   last");
                            //clear destination shared preference
                            cf.SharedPreference();
                            // The preferences are cleared before the dialog opens, so even if the
                            // rider never taps OK the next booking starts from an empty store.
                            cf.toEdit.clear();
                            cf.toEdit.commit();
                            MainActivity.MyLat = null;
                            MainActivity.MyLong = null;
                            //dismiss progress diloag
                            cf.dismissTProgress();

                            try {
                                //Display a dialog with the booking refence Id

                                final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                add_dialog.setCancelable(false);
                                add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                                add_dialog.show();
                                TextView adh_congrats = (TextView) add_dialog
                                        .findViewById(R.id.textView1);
                                TextView tv_msg = (TextView) add_dialog
                                        .findViewById(R.id.textView2);
                                TextView tv_refid = (TextView) add_dialog
                                        .findViewById(R.id.textView3);

                                adh_congrats.setText(R.string.adh_Congratz);
                                String str_bookId = getResources().getString(
                                        R.string.ad_BookingRefId);

                                String str_BookingRefId = str_bookId + " = "
                                        + cf.str_cusrefid
                                        + "\n"
                                        + getResources().getString(
                                        R.string.ad_ThanksForBook)

                                        + "\n"
                                        + getResources().getString(
                                        R.string.ad_DriverDetailsShortly);

                                tv_refid.setText(str_BookingRefId);
                                //ok button click

                                final Button ok_button = (Button) add_dialog
                                        .findViewById(R.id.okbtn);
                                ok_button
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // FAR, confirmid and isbooking are reset in the
                                                // shared CommonFunction state before TrackRide
                                                // opens. Only INTENT_ID is reset among the
                                                // navigation flags.
                                                cf.isbooking = true;
                                                cf.FAR = "";
                                                cf.confirmid=0;

                                                String msg = getResources().getString(
                                                        R.string.tv_msgbookbegin)
                                                        + " "
                                                        + cf.str_cusrefid
                                                        + getResources().getString(
                                                        R.string.tv_msgbookend);
                                                add_dialog.dismiss();
                                                MainActivity.str_carType = "";
                                                MainActivity.str_bookType = "";
                                                //clear  shared preference
                                                cf.SharedPreference();
                                                cf.toEdit.clear();
                                                cf.toEdit.commit();
                                                //change booking status id
                                                cf.INTENT_ID = 0;

                                                Intent intent = new Intent(CurrentPlanActivity.this, TrackRide.class);
                                                    intent.putExtra("driverid","");
                                                    intent.putExtra("plat",cf.PLAT);
                                                    intent.putExtra("plong",cf.PLNG);
                                                    intent.putExtra("rid",cf.str_cusrefid);
                                                    intent.putExtra("vehiclenum","");
                                                    intent.putExtra("drivername","");
                                                    intent.putExtra("bstatus","0");
                                                    intent.putExtra("drivernumber","");
                                                    intent.putExtra("image","");
                                                    intent.putExtra("fare", cf.FAR);
                                                    intent.putExtra("picdate", cf.DTs);
                                                    intent.putExtra("pictime", cf.TMs);
                                                    intent.putExtra("piclocate", cf.PLs);
                                                    intent.putExtra("droplocate", cf.DLs);
                                                startActivity(intent);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                finish();
                                            }
                                        });

                            } catch (Exception e) {
                                System.out.println("booking dlg err "
                                        + e.getMessage());
                                Toast.makeText(CurrentPlanActivity.this, e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else if (cf.show_handler == 2) {
                            System.out.println("Booking   last");
                            cf.SharedPreference();
                            cf.toEdit.clear();
                            cf.toEdit.commit();
                            MainActivity.MyLat = null;
                            MainActivity.MyLong = null;
                            cf.isbooking = true;
                            cf.FAR = "";
                            cf.confirmid=0;
                            MainActivity.str_carType = "";
                            MainActivity.str_bookType = "";
                            //dimiss progress diloag
                            cf.dismissTProgress();
                            //close the booking window
                            cf.close_booking(CurrentPlanActivity.this);

                            cf.show_handler = 0;
                            // show toast
                            Toast.makeText(CurrentPlanActivity.this, cf.str_message,
                                    Toast.LENGTH_SHORT).show();
                        }


                    }

                };

                public void run() {

                    // The handler above was bound when the thread was constructed, so this queue
                    // belongs to the worker alone and is not used by that handler.
                    Looper.prepare();
                    try {
                        HttpClient client = new DefaultHttpClient();
                        String postURL = cf.api + cf.php_BOOKING;
                        HttpPost post = new HttpPost(postURL);
                        // The pick-up and drop-off values are read from preferences at send time,
                        // so a change made on this screen just before confirming is included.
                        cf.SharedPreference();
                        cf.PLs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_ADDRESS, "");
                        cf.PLLMs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_LANDMARK, "");
                        cf.PLNTs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_NOTES, "");
                        cf.DLs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_ADDRESS, "");
                        cf.DLLMs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_LANDMARK, "");
                        cf.DLNTs = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_NOTES, "");
                        cf.DTs = str_date;
                        cf.TMs = str_time;
                        cf.DLAT = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_LAT, "");
                        cf.DLOG = cf.sh_Pref.getString(
                                cf.TAG_SHARED_DROP_LNG, "");
                        cf.DIST = str_distance;
                        cf.FAR = str_fare;
                        cf.PLAT = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_LAT, "");
                        cf.PLNG = cf.sh_Pref.getString(
                                cf.TAG_SHARED_PICK_LNG, "");
                        cf.CAR_TYPE = str_cartype;
                        cf.ORDERID = str_orderid;
                        cf.AUTOID = str_autoid;

                        // With no saved code the coupon is null, and the promo pair is built with
                        // that null value.
                        cf.COUPON = cf.sh_Pref.getString(
                                cf.TAG_SHARED_COUPON, null);

                        System.out.println("Booking ip cfPLocs=" + cf.Str_userId);
                        System.out.println("Booking ip cfPLLMs=" + cf.Str_fname + cf.Str_lname);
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
                        System.out.println("Booking ip cBookingType=" + str_BookingType);
                        cf.customerdeviceid = Settings.Secure.getString(CurrentPlanActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                        System.out.println("Booking ip customerdeviceid=" + cf.customerdeviceid);
                        System.out.println("Booking ip Coupon=" + cf.COUPON);
                        System.out.println("Booking ip country=" + MainActivity.CountryName);

                        // add nameValuePair
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("userid",
                                cf.Str_userId));
                        nameValuePairs
                                .add(new BasicNameValuePair("fname",
                                        cf.Str_fname));
                        nameValuePairs
                                .add(new BasicNameValuePair("lname",
                                        cf.Str_lname));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklocation", cf.PLs));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklandmark", cf.PLLMs));
                        nameValuePairs.add(new BasicNameValuePair("paddnotes",
                                cf.PLNTs));
                        nameValuePairs.add(new BasicNameValuePair(
                                "droplocation", cf.DLs));
                        nameValuePairs.add(new BasicNameValuePair("droplandmark",
                                cf.DLLMs));
                        nameValuePairs.add(new BasicNameValuePair("daddnotes",
                                cf.DLNTs));
                        nameValuePairs.add(new BasicNameValuePair("pickdate",
                                cf.DTs));
                        nameValuePairs.add(new BasicNameValuePair("picktime",
                                cf.TMs));
                        nameValuePairs
                                .add(new BasicNameValuePair("numcars", ""));
                        nameValuePairs.add(new BasicNameValuePair("cartype",
                                cf.CAR_TYPE));

                        nameValuePairs.add(new BasicNameValuePair("distance",
                                cf.DIST));
                        nameValuePairs.add(new BasicNameValuePair("duration", ""));
                        nameValuePairs.add(new BasicNameValuePair("far", cf.FAR));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklatitude", cf.PLAT));
                        nameValuePairs.add(new BasicNameValuePair(
                                "picklongtitude", cf.PLNG));

                        nameValuePairs.add(new BasicNameValuePair(
                                "droplatitude", cf.DLAT));
                        nameValuePairs.add(new BasicNameValuePair(
                                "droplongtitude", cf.DLOG));
                        nameValuePairs.add(new BasicNameValuePair("bookingid",
                                "null"));
                        nameValuePairs.add(new BasicNameValuePair(
                                "cusdevid",
                                cf.customerdeviceid));
                        nameValuePairs.add(new BasicNameValuePair("orderid", cf.ORDERID));
                        nameValuePairs.add(new BasicNameValuePair("autoid", cf.AUTOID));
                        nameValuePairs.add(new BasicNameValuePair("bktype", str_BookingType));
                        nameValuePairs.add(new BasicNameValuePair("cardtype", str_cardtype));
                        nameValuePairs.add(new BasicNameValuePair("paytype", str_paytype));
                        nameValuePairs.add(new BasicNameValuePair("promo", cf.COUPON));

                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                                HTTP.UTF_8));

                        System.out.println("Booking  inside");
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        // As in bookinglater, a status of 300 or more makes BasicResponseHandler
                        // throw into the catch below.
                        String response = client.execute(post, responseHandler);
                        System.out.println("Booking  booking responsesr="
                                + response.toString());
                        JSONObject json1 = new JSONObject(response);
                        String res_check = json1.getString("success");
                        System.out.println("Booking  result=" + res_check);
                        // A success value of 0 keeps the server's message and selects the refusal
                        // branch. A value of 1 reads the product array below, and any other value
                        // sends no message.
                        if (Integer.parseInt(res_check) == 0) {
                            System.out.println("Booking   failure");
                            // failure
                            cf.str_message = json1.getString("message");

                            cf.show_handler = 2;
                            handler.sendEmptyMessage(0);

                        } else if (Integer.parseInt(res_check) == 1) {
                            System.out.println("Booking   success");
                            // success
                            JSONArray jarray = json1.getJSONArray("product");
                            System.out.println("Booking  length="
                                    + jarray.length());

                            // If the product array holds several entries, the values of the last
                            // one stay in the shared fields.
                            for (int j = 0; j < jarray.length(); j++) {
                                JSONObject json2 = jarray.getJSONObject(j);
                                cf.str_status = json2.getString("bstatus");
                                cf.str_cusrefid = json2
                                        .getString("referanceid");

                                cf.str_message = json2.getString("message");

                                System.out.println("Booking status response"
                                        + cf.str_status + " " + cf.str_cusrefid
                                        + " " + cf.str_message);

                            }
                            // bookingcheck is called on this worker thread. It only queues a
                            // Volley request with VolleySingleton, so it returns at once, before
                            // the handler message is sent.
                            bookingcheck();
                            cf.show_handler = 1;
                            handler.sendEmptyMessage(0);

                        }
                    } catch (Exception e) {
                        // Network, HTTP-status and JSON errors all end here: the handler shows the
                        // failure toast, and no dialog appears and preferences are not cleared.
                        cf.dismissTProgress();
                        System.out.println("Booking   error=" + e.getMessage());
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            // No Internet Connection message
            Toast.makeText(CurrentPlanActivity.this,
                    getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Generic throw helper. T is inferred at the call site and the cast is unchecked, so any
     * Throwable, checked or not, leaves here without a throws clause. The RuntimeException return
     * type lets a caller write "throw rethrow(e)" so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Sends a GET to the booking service with the reference id and pick-up coordinates in the
     * query string. The reply is only logged: errorCode 0 prints the status and 1 prints a
     * failure, and errors are ignored. Nothing on screen changes.
     */
    private void bookingcheck() {

        try {

            // For example, reference 1001 with pick-up 10.5, 20.25 gives the booking base followed
            // by newbooking?bookingId=1001&latitude=10.5&longitude=20.25.
            JSON_URL_bookingchck = cf.booking + "newbooking?bookingId=" + cf.str_cusrefid + "&latitude=" + cf.PLAT + "&longitude=" + cf.PLNG;
            System.out.println("ACCEPT URL "+JSON_URL_bookingchck);

            StringRequest strreq = new StringRequest(Request.Method.GET, JSON_URL_bookingchck, new Response.Listener<String>() {


                public void onResponse(String response) {

                    String str_status, str_errorCode;
                    System.out.println("ACCEPT book" + response.toString());
                    try {
                        JSONObject jobj = new JSONObject(response);
                        str_errorCode = jobj.getString("errorCode");
                        // errorCode is parsed as an integer, so a value that is not a number
                        // throws NumberFormatException, which this JSONException catch does not
                        // handle.
                        if(Integer.parseInt(str_errorCode)==0)
                        {
                            str_status = jobj.getString("status");
                            System.out.println("ACCEPT SUCCESS "+str_status.toString());
                        }
                        else if(Integer.parseInt(str_errorCode)==1)
                        {
                            System.out.println("ACCEPT  FAILURE");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("ACCEPT Excep " + e.getMessage());


                    }


                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError volleyError) {

                    if (volleyError instanceof NoConnectionError) {

                    }

                }
            }) {


                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");

                    return headers;
                }


            };

            // Uses a 5000 ms initial timeout with Volley's default retry count and backoff
            // multiplier.
            strreq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(strreq);


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("not run:" + e.getMessage());
        }


    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        System.out.println("plan destroy");
    }


    /**
     * INTENT_ID 0 means leaving the flow: the car type and any saved coupon are dropped before
     * returning. With any other value, as after Drop_Method's position 1, only the navigation
     * happens. Either way MainActivity is brought forward with CLEAR_TOP and this screen finishes.
     */
    private void back() {
        System.out.println("CPA back" + cf.INTENT_ID);
        try {
            // The exception catch around this block only prints, so a failure here leaves the
            // rider on this screen.
            if (cf.INTENT_ID == 0) {

                MainActivity.str_carType = "";
                cf.SharedPreference();
                cf.toEdit.putString(cf.TAG_SHARED_COUPON, null);
                cf.toEdit.commit();
                cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);
                btn_promocode.setText(getResources().getString(R.string.btn_promocode));
                Intent in = new Intent(CurrentPlanActivity.this, MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            } else {
                Intent in = new Intent(CurrentPlanActivity.this, MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }

        } catch (Exception e) {
            System.out.println("CPA excep" + e.getMessage());
        }
    }

    /**
     * The back key is consumed and always goes through back() instead of the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the coupon and the additional-details labels from saved state each time the screen
     * comes back. It relies on sh_Pref having been set by getDatas during onCreate. CheckPromoTask
     * also calls it directly to refresh the promo button.
     */
    @Override
    protected void onResume() {
        System.out.println("onResume");
        // STR_COUPON is read again so that a code saved in promoalert appears on btn_promocode.
        cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);
        tv_pickaddtional.setText(cf.STR_PICK_ADD);
        tv_dropadditional.setText(cf.STR_DROP_ADD);
        if (cf.STR_COUPON != null) {
            btn_promocode.setText(cf.STR_COUPON);
        } else {
            btn_promocode.setText(getResources().getString(R.string.btn_promocode));
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }


    // CHECK NEW DRIVER AVAILABLE,AFTER 30s
    private class CheckNewDriverTask extends AsyncTask<String, Void, String> {
        String response = "";
        String str_result = "";
        String str_message = "";
        String str_car = "";
        String current_cartype = "";


        /**
         * Takes the user id, the booking reference and a car code, and posts them to
         * php_check_booking. The code is sent as given; only its display name is mapped, A to
         * BUSINESS, B to SUV and C to ECONOMY. Any other code is shown as it is. Returns the
         * success text, or "" when any step fails.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = cf.api + cf.php_check_booking;
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                pairs.add(new BasicNameValuePair("userid", params[0]));
                pairs.add(new BasicNameValuePair("referanceid", params[1]));
                pairs.add(new BasicNameValuePair("cartype", params[2]));

                System.out.println("check book input refid" + params[1] + " userid " + params[0] + " car type" + params[2]);
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                // current_cartype is only used to build the warning text in onPostExecute.
                current_cartype = params[2];

                if (current_cartype.equals("A")) {

                    current_cartype = "BUSINESS";
                } else if (current_cartype.equals("B")) {
                    current_cartype = "SUV";
                } else if (current_cartype.equals("C")) {
                    current_cartype = "ECONOMY";
                }

                response = httpClient.execute(httpPost, new BasicResponseHandler());

                System.out.println("check book response" + response.toString());
                JSONObject jsonObject = new JSONObject(response);
                str_result = jsonObject.getString("success");

                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("check book failure");
                    str_message = jsonObject.getString("message");
                    // When no car of the requested type is free, the server's suggested cartype is
                    // kept in str_car for the warning dialog and for the next UpdateBooking.
                    str_car = jsonObject.getString("cartype");


                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("check book success");

                }
            } catch (Exception e) {
                System.out.println("AsyncTask check book error" + e.getMessage());
            }
            return str_result;
        }

        /**
         * result is never null, since str_result starts as "". A "" or any value other than "1"
         * and "0" only dismisses the progress.
         */
        @Override
        protected void onPostExecute(String result) {

            cf.dismissTProgress();
            if (result != null) {
                // Success repeats the steps of the booking handlers: a recent-location row,
                // cleared preferences and a congratulations dialog. Here, though, OK only closes
                // the booking and does not open TrackRide.
                if (result.equals("1")) {
                    try {

                        // Insert the recent credentials into the DB

                        db.CreateTable(4);
                        db.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials"
                                + "(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?, '0')",
                                new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});

                        System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
                    } catch (Exception e) {
                        System.out.println("Booking  recent catch cf" + e.getMessage());
                    }
                    System.out.println("Booking   last");
                    cf.SharedPreference();
                    cf.toEdit.clear();
                    cf.toEdit.commit();
                    // Empty location values after successful booking
                    MainActivity.MyLat = null;
                    MainActivity.MyLong = null;

                    cf.dismissTProgress();
                    try {
                        Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        add_dialog.setCancelable(false);
                        add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                        add_dialog.show();
                        TextView tv_msg_title = (TextView) add_dialog.findViewById(R.id.textView1);
                        TextView tv_msg_title_msg = (TextView) add_dialog.findViewById(R.id.textView2);
                        TextView tv_msg = (TextView) add_dialog.findViewById(R.id.textView3);

                        tv_msg_title.setText(R.string.adh_Congratz);
                        tv_msg.setText(getResources().getString(R.string.ad_BookingRefId) + " = " + cf.str_cusrefid + "\n" + getResources().getString(R.string.ad_ThanksForBook) + "\n" + getResources().getString(R.string.ad_DriverDetailsShortly));
                        Button btnclose = (Button) add_dialog.findViewById(R.id.okbtn);
                        btnclose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                cf.isbooking = true;
                                cf.FAR = "";
                                cf.confirmid = 0;
                                add_dialog.dismiss();
                                // close_booking is called with this activity once the dialog is
                                // dismissed, the same call the booking handlers make on refusal.
                                cf.close_booking(CurrentPlanActivity.this);


                            }
                        });

                    } catch (Exception e) {
                        System.out.println("booking dlg err " + e.getMessage());
                        Toast.makeText(CurrentPlanActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else if (result.equals("0")) {


                    try {
                        Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        add_dialog.setCancelable(false);
                        add_dialog.getWindow().setContentView(R.layout.custom_dialog);
                        add_dialog.show();
                        TextView tv_msg_title = (TextView) add_dialog.findViewById(R.id.textView1);
                        TextView tv_msg_title_msg = (TextView) add_dialog.findViewById(R.id.textView2);
                        TextView tv_msg = (TextView) add_dialog.findViewById(R.id.textView3);

                        tv_msg_title.setText(getResources().getString(R.string.adh_Warning));

                        // For example, a requested C with a suggested SUV gives "Sorry, No ECONOMY
                        // cars are available at your location. Would you like to try SUV type of
                        // cars?".
                        tv_msg.setText("Sorry, No " + current_cartype + " cars are available at your location. Would you like to try " + str_car + " type of cars?");
                        // The cancelbtn here accepts the suggestion. It starts UpdateBooking with
                        // the suggested type, which schedules another check 30 seconds later, so
                        // the two tasks can alternate as long as the rider keeps accepting.
                        Button btnclose = (Button) add_dialog.findViewById(R.id.cancelbtn);
                        btnclose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    add_dialog.dismiss();
                                    UpdateBooking UB = new UpdateBooking();
                                    UB.execute(cf.Str_userId, cf.str_cusrefid, str_car);
                                } catch (Exception e) {
                                    System.out.println("accepting=" + e.getMessage());

                                }

                            }
                        });

                        // The okbtn only closes the warning and leaves the booking as it is.
                        Button btnclose1 = (Button) add_dialog.findViewById(R.id.okbtn);
                        btnclose1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                add_dialog.dismiss();


                            }
                        });

                    } catch (Exception e) {
                        System.out.println("Booking alert excep" + e.getMessage());
                    }

                }
            }
        }
    }


    // Parses the directions JSON and draws the route on the map
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        List<List<HashMap<String, String>>> routes = null;

        /**
         * Parsing runs off the UI thread. Bad or empty JSON is printed and leaves routes null.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            try {

                JSONObject jObject = new JSONObject(jsonData[0]);
                Directions_JSONParser parser = new Directions_JSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return routes;
        }


        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Nothing is drawn when parsing failed.
            if (result == null) {
                return;
            }
            ArrayList points;
            PolylineOptions lineOptions = null;

            points = new ArrayList();
            lineOptions = new PolylineOptions();


            // Every route's points go into the one PolylineOptions, which is drawn once below in
            // blue with width 10.
            for (int i = 0; i < result.size(); i++) {
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point map carries its coordinates as decimal strings under the keys
                    // "lat" and "lng".
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    System.out.println("lat=" + lat + "lng=" + lng);
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);
                lineOptions.color(Color.BLUE);

            }

            // addPolyline must run on the UI thread, which onPostExecute provides.
            map.addPolyline(lineOptions);

        }

    }

    /**
     * Fetches the URL given as the first argument on a background thread and hands the text to a
     * new ParserTask. A failed download passes "" on, which ParserTask turns into no route.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // downloadUrl already catches most failures itself; this catch only sees an
                // IOException thrown while closing.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    // UpdateBooking  Task


    private class UpdateBooking extends AsyncTask<String, Void, String> {
        String response = "";
        String str_message = "";
        String str_result = "";
        String str_next_currentcar = "";

        /**
         * Takes the user id, the booking reference and a car type name, which it maps to a letter:
         * BUSINESS to A, SUV to B, ECONOMY to C. Other values pass through unchanged. It posts
         * them to php_update_booking and returns the success text, or "" when any step fails.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                String url = cf.api + cf.php_update_booking;
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                // str_next_currentcar ends up holding the letter code, which onPostExecute passes
                // on to CheckNewDriverTask.
                str_next_currentcar = params[2];

                if (str_next_currentcar.equals("BUSINESS")) {

                    str_next_currentcar = "A";

                } else if (str_next_currentcar.equals("SUV")) {

                    str_next_currentcar = "B";
                } else if (str_next_currentcar.equals("ECONOMY")) {

                    str_next_currentcar = "C";
                }


                pairs.add(new BasicNameValuePair("userid", params[0]));

                pairs.add(new BasicNameValuePair("referanceid", params[1]));
                pairs.add(new BasicNameValuePair("cartype", str_next_currentcar));

                System.out.println("update book input refid" + params[1] + " userid " + params[0] + " car type" + str_next_currentcar);

                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                response = httpClient.execute(httpPost, new BasicResponseHandler());

                System.out.println("update book response" + response.toString());
                JSONObject jsonObject = new JSONObject(response);
                str_result = jsonObject.getString("success");

                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("update book failure");
                    str_message = jsonObject.getString("message");


                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("update book success");

                }
            } catch (Exception e) {
                System.out.println("AsyncTask update book error" + e.getMessage());
            }
            return str_result;
        }

        protected void onPreExecute() {
            // The progress shown here stays up through the 30 s wait. It is dismissed in
            // CheckNewDriverTask.onPostExecute, or in onPostExecute below when the update fails.
            cf.showTProgress(CurrentPlanActivity.this);
        }

        /**
         * On success, a check is scheduled 30000 ms later on a Handler created here on the UI
         * thread. It uses the current reference id and the new car code.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null && result.equals("1")) {
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            CheckNewDriverTask CNDTask = new CheckNewDriverTask();
                            CNDTask.execute(cf.Str_userId, cf.str_cusrefid, str_next_currentcar);
                        }
                    }, 30000);
            } else {

                // A failed request ("") or a refused update ("0") ends the wait here.
                cf.dismissTProgress();
                Toast.makeText(CurrentPlanActivity.this, CurrentPlanActivity.this.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();


            }
        }
    }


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
         * Posts the user id, the code and the email to php_check_valid_promocodes and returns the
         * success text. On any failure the text stays "".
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
                response = httpClient.execute(httpPost, new BasicResponseHandler());
                System.out.println("promos==" + response.toString());
                JSONObject jsonObj = new JSONObject(response);
                str_result = jsonObj.getString("success");
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("promos checkfailure");
                    str_message = jsonObj.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("promos check success");
                }

            } catch (Exception e) {
                System.out.println("AsyncTask update book error" + e.getMessage());
            }
            return str_result;
        }

        /**
         * Handles result codes 1 (accepted), 3 (limit crossed), 4 (expired), 5 (invalid) and 6
         * (login needed); other numbers change nothing. res is never null here, and "" makes
         * parseInt throw, so after a failed request the catch below ends the method and the promo
         * dialog stays open.
         */
        @Override
        protected void onPostExecute(String res) {
            //DISMISS LOADING FROM DIALOGUE
            cf.dismissTProgress();
            System.out.println("Res==" + res);
            try {
                if (res != null) {
                    if (Integer.parseInt(res) == 1) {
                        // onResume reads the saved coupon again and puts it on btn_promocode.
                        onResume();
                        lay_txtview.setVisibility(View.VISIBLE);
                        text2.setText(getResources().getString(R.string.msg_promosuccess));
                        ed_promo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tick), null);
                        // add_dialog is the static promo dialog set by promoalert, so closing it
                        // also hides the success text set just above.
                        add_dialog.dismiss();

                        // For example, a fare label of "30 SAR" becomes "30" and is kept in
                        // estfare, so Coupon_Method can work out the fare again when the code is
                        // removed.
                        estfare = tv_fare.getText().toString();
                        if (estfare.contains(" SAR")) {
                            estfare = estfare.replace(" SAR", "");
                        }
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
