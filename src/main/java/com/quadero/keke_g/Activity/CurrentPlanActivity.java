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

/**
 * Trip confirmation screen showing pick-up, drop-off, date and time, car type, payment and coupon.
 * Many fields are public static so other classes can reach these views and values; they outlive
 * this instance and keep their values between visits.
 */
public class CurrentPlanActivity extends AppCompatActivity {

	public static ListView listvalue;
	Button btn_confirm, btn_cash, btn_creditcard, btn_pos, btn_creditcard_hide,
			btn_pos_hide, btn_promocode, btn_search;
	public static TextView tv_dropAdd, tv_distance, tv_pickdate, tv_picktime,
			tv_pickaddtional, tv_dropadditional, tv_picAdd, tv_fare,
			tv_carType, tv_card_type, tv_pay_mode, tv_add_pickdet,
			tv_add_dropdet, tv_ApplyCoupon;
	ToggleButton switchbtn;
	public static String str_distance = "", str_fare = "", str_promo = "";
	public static LinearLayout lay_cartype, lay_paytype, lay_coupons,
			lay_pick_extraDetails, lay_drop_extraDetails;

	GoogleMap map;

	String[] menulist = null;
	int changedhour, changedmin;
	ActionBar actionBar = null;
	public static TextView text2;
	public static View popupView;
	public static PopupWindow popupWindow;
	public static boolean isPopupshowing;
	public static EditText ed_promo;
	public static LinearLayout lay_later, lay_txtview, lay_datetime;
	public static String cur_Date = "", cur_Time = "", car_Type = "",
			paymentType = "", later_Date = "", later_Time = "", str_date = "",
			str_time = "";
	public static Integer ivales;

	public static Dialog add_dialog;
	Calendar c;
	public static int datetimeid;
	// Variable for storing current date and time
	public static int year, month, day, hour, min;
	public static String estfare = "", format = "", ampm = "";
	String str_bookingType = "now";

	public static Button btn_action_back;
	public static TextView actionTitleTextView;
	public static String JSON_URL_bookingchck = "";
	CommonFunction cf;
	DataBaseHelper db;
	Sms_Global_Mobily sms;
	public static BadgeView badge;
	public static TextView tv_discountfare;
	public static ProgressBar pb_discountfare;
	ProgressBar pb_fare;
	int id;

	/**
	 * One shared click listener for the whole screen, dispatching on the clicked view's id.
	 */
	View.OnClickListener onclick_handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// pick-up address click: back to the map screen
			case R.id.tv_pickAdd:
				// The car type is reset before returning to the map screen.
				CommonFunction.INTENT_ID = 0;
				MainActivity.str_v26_cartype = "";
				Intent intent = new Intent(CurrentPlanActivity.this,
						MainActivity.class);
				// CLEAR_TOP brings back an existing MainActivity and removes the activities above
				// it, so finish() leaves no extra screen on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				break;

			case R.id.tv_dropAdd:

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
				// The date and time picker opens only while the toggle is in later mode, where the
				// toggle listener sets datetimeid to 1.
				if (datetimeid == 1) {
					System.out.println("clicklater time" + datetimeid);
					set_date_Later();
				}

				break;

			case R.id.lay_coupon:

				menulist = getResources().getStringArray(R.array.coupon_items);
				// STR_COUPON is null when no coupon is saved, because getDatas reads it with a
				// null default.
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
				popupView = getLayoutInflater().inflate(
						R.layout.listvalue_type, null);
				listvalue = (ListView) popupView.findViewById(R.id.list_value);

				popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);

				// PopupWindow needs a background drawable for outside touches to dismiss it on
				// older Android versions.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				isPopupshowing = true;
				if (CommonFunction.IsInternetOn()) {
					// The booking type sent with the car type request follows the toggle state at
					// the moment of the click.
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
				// Any status other than "1" shows the login prompt instead of the coupon choice.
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
				// The card and POS buttons toggle each other: the chosen one is swapped for its
				// hidden variant and the other is shown again.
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

				str_fare = tv_fare.getText().toString();
				str_fare = "1";
				str_fare = str_fare.replace(" SAR", "");
				car_Type = MainActivity.str_v26_cartype;

				// A booking for now takes the current clock time. A booking for later takes the
				// date and time chosen on the main screen.
				if (MainActivity.str_bookType.equals("now")) {

					get_calender();

				} else if (MainActivity.str_bookType.equals("later")) {

					str_date = MainActivity.later_Date;
					str_time = MainActivity.later_Time;
					System.out.println("later time" + str_date + str_time);
				}

				mthd_confirm(str_distance, str_fare, str_date, str_time,
						car_Type, MainActivity.str_bookType, "CASH");

				break;

			default:
				break;
			}

		}

		// The calendar is refreshed first so the picker opens at the current date and time.
		private void set_date_Later() {
			get_calender();
			pickDateTime();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the layout is set so distance and fare left in the statics from an
		// earlier visit are not reused.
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

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();

			}
		});

		initClases();
		get_calender();
		System.out.println("CPA cartype" + MainActivity.str_v26_cartype);
		System.out.println("CPA date and time now" + MainActivity.cur_Date + " "
				+ MainActivity.cur_Time);
		System.out.println("CPA date and time later" + MainActivity.later_Date
				+ " " + MainActivity.later_Time);
		System.out.println("CPA booking type" + MainActivity.str_bookType);
		System.out.println("CPA promo" + CommonFunction.STR_COUPON);

		// If the map cannot be obtained, map stays null and the rest of the screen still loads.
		try {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Saved trip data must be loaded before setViews and setDist, which read the
		// CommonFunction fields filled here.
		getDatas();

		cf.getDb(this);
		initMap();
		initViews();
		setViews();
		// setDist must run before the fare request because it fills str_distance.
		setDist();

		new GetFareTask()
				.ip_carType(this, tv_fare, tv_dropAdd,
						MainActivity.str_bookType, str_distance, pb_fare,
						MainActivity.str_v26_cartype);

		switchbtn = (ToggleButton) findViewById(R.id.toggleButton);

		switchbtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							System.out.println("laterdate"+datetimeid);
							// datetimeid is updated after the picker call, so the lay_datetime
							// handler opens the picker only once later mode is on.
							set_date_Later();
							datetimeid = 1;

						} else {
							set_date_Now();
							System.out.println("laterdate2"+datetimeid);
							datetimeid = 0;

						}
					}

					private void set_date_Now() {
						str_bookingType = getResources().getString(
								R.string.Str_NOW);
						new GetFareTask()
								.ip_Dropoff(CurrentPlanActivity.this,
										tv_dropAdd, tv_fare,
										MainActivity.str_v26_cartype,
										MainActivity.str_bookType, str_distance,
										pb_fare);
						get_calender();
						tv_pickdate.setText(cur_Date);
						tv_picktime.setText(cur_Time);

					}

					private void set_date_Later() {
						str_bookingType = getResources().getString(
								R.string.Str_LATER);
						new GetFareTask()
								.ip_Dropoff(CurrentPlanActivity.this,
										tv_dropAdd, tv_fare,
										MainActivity.str_v26_cartype,
										MainActivity.str_bookType, str_distance,
										pb_fare);
						get_calender();
						pickDateTime();

					}
				});

	}

	/**
	 * Resets values that persist across instances because they are static.
	 */
	private void clear() {
		str_distance = "";
		str_fare = "";
		CommonFunction.str_CarCateg = "";

	}

	private void setDist() {

		// The first dropoff_items entry means no drop-off was chosen, and it is also the stored
		// default. In that case it is shown as the distance and str_distance stays empty.
		if (tv_dropAdd.getText().toString()
				.equals(getResources().getStringArray(R.array.dropoff_items)[0]
						.toString())) {
			tv_distance.setText(getResources().getStringArray(
					R.array.dropoff_items)[0].toString());
		} else {
			// distance between pick-up and drop-off in kilometres
			str_distance = String.format(
					"%.2f",
					CommonFunction.findDistance(new LatLng(CommonFunction.DBL_PICK_LAT, CommonFunction.DBL_PICK_LNG),
							new LatLng(CommonFunction.DBL_DROP_LAT, CommonFunction.DBL_DROP_LNG)) / 1000.0);
			System.out.println("kilometertrime11" + str_distance);

			tv_distance.setText(str_distance + " KM");
		}

	}

	private void setViews() {
		tv_picAdd.setText(CommonFunction.STR_PICK_ADDRESS);
		tv_dropAdd.setText(CommonFunction.STR_DROP_ADDRESS);

		tv_pickdate.setText(cur_Date);
		tv_picktime.setText(cur_Time);

		tv_pickaddtional.setText(CommonFunction.STR_PICK_ADD);
		tv_dropadditional.setText(CommonFunction.STR_DROP_ADD);

		// A null coupon shows the select prompt instead.
		if (CommonFunction.STR_COUPON != null) {
			tv_ApplyCoupon.setText(CommonFunction.STR_COUPON);
		} else {
			tv_ApplyCoupon.setText(getResources().getString(R.string.Str_SELECT));
		}

	}

	/**
	 * Copies the saved trip from SharedPreferences into CommonFunction statics. Coordinates are
	 * stored as strings. The "0.0" default lets Double.valueOf parse a missing key, but a
	 * non-numeric saved value throws NumberFormatException.
	 */
	private void getDatas() {

		CommonFunction.SharedPreference();
		CommonFunction.STR_PICK_ADDRESS = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_PICK_ADDRESS, "");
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
		// The null default keeps STR_COUPON null when nothing is saved, and the coupon branches
		// depend on that.
		CommonFunction.STR_COUPON = CommonFunction.sh_Pref.getString(
				CommonFunction.TAG_SHARED_COUPON, null);

		initMap();

	}

}
