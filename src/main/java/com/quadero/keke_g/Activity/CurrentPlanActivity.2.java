package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Booking screen that shows pickup and drop on the map, the distance and the ride-later date and
 * time. Many fields are public static so other classes can read or update them while this screen
 * exists.
 */
public class CurrentPlanActivity extends AppCompatActivity
{
    GoogleMap         map;
    DataBaseHelper    db;
    Calendar          c;
    public static TextView tv_picAdd, tv_dropAdd, tv_fare, tv_carType, tv_pickdate, tv_picktime, tv_pickaddtional, tv_dropadditional, tv_distance, tv_ApplyCoupon, tv_add_pickdet, tv_add_dropdet, tv_pay_mode;
    public static LinearLayout lay_pick_extraDetails, lay_drop_extraDetails, lay_coupons,lay_later;
    public static int     year, month, day, hour, min;
    public static Integer ivales;
    public static LinearLayout lay_cartype, lay_paytype, lay_datetime;
    CommonFunction      cf;
    public static         String      cur_Date   = "", cur_Time = "", later_Date = "", later_Time = "", format = "", ampm = "", str_distance = "", str_date = "", str_time = "";
    Button btn_confirm,btn_creditcard_hide,btn_pos_hide,btn_creditcard,btn_pos,btn_promocode,btn_search,btn_cash;
    ToggleButton switchbtn;
    int changedhour, changedmin;
    int id;
    ProgressBar pb_fare;
    public static ProgressBar pb_discountfare;
    public static TextView tv_discountfare;

    /**
     * Opens a full-screen dialog for picking a ride-later date and time. Only its own OK and
     * Cancel buttons close it, because it is not cancellable.
     */
    protected void pickDateTime() {
        final Dialog add_dialog = new Dialog(this, R.style.AppTheme_NoActionBar);
        add_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_dialog.setCancelable(false);
        add_dialog.getWindow().setContentView(R.layout.activity_datetime);

        final DatePicker dp = (DatePicker) add_dialog.findViewById(R.id.datePicker1);
        final TimePicker tp = (TimePicker) add_dialog.findViewById(R.id.timePicker1);
        // Blocks focus on the picker's child fields so the date is changed only by the spinners or
        // calendar, not by typed text.
        dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // Keep the picker from going before today's date
        dp.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
               // Any date before today's year, month and day is snapped back to today. The later
               // checks only apply within the same year, or the same year and month.
               if(i <year){
                   datePicker.updateDate(year, month, day);
               }
                if (i2 <month && i == year){
                    datePicker.updateDate(year, month, day);
                }
                if (i3 <day && i== year && i2 ==month){
                    datePicker.updateDate(year, month, day);

                }
            }
        });





        Button ok = (Button) add_dialog.findViewById(R.id.ok);
        Button cancle = (Button) add_dialog.findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling turns the ride-later toggle off, because no later time was chosen.
                switchbtn.setChecked(false);
                add_dialog.cancel();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Set before the chosen time is checked, so it stays 2 even when the time is
                // rejected and the dialog stays open.
                cf.laterbuttonclick=2;
                // The deprecated Date(int,int,int) constructor wants the year minus 1900 and a
                // 0-based month, which is what DatePicker.getMonth() already gives.
                Date d = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                later_Date = df.format(d);
                timepicker();

                // For any date after today the dialog closes at once. For today it closes only if
                // the chosen time is strictly after now, so the same hour and minute is rejected
                // with a toast.
                if (year  == dp.getYear() && month == dp.getMonth()  && day == dp.getDayOfMonth()) {
                    // The picker hour and the Calendar hour are both 0-23, so they compare
                    // directly.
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

                // Rebuilds later_Time from the values read in timepicker(). The date and time
                // labels below are updated whether or not the dialog closed.
                showTime(changedhour, changedmin);

                tv_pickdate.setText(later_Date);
                tv_picktime.setText(later_Time);
                System.out.println("aDate=" + later_Date);
                System.out.println("aTime=" + later_Time);

            }



            /**
             * Reads the time chosen in the time picker
             */
            private void timepicker() {
                // getCurrentHour() returns 0-23 even when the picker shows a 12-hour clock.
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
                // Hour 0 becomes 12AM, 12 stays 12PM, and 13-23 lose 12. For example, 15 and 30
                // give "3:30PM". This writes the static format field.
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
    private void initClases()
    {

        cf = new CommonFunction(this);
        db = new DataBaseHelper(this);
    }

    /**
     * Draws the pickup marker and, when drop coordinates are set, the drop marker, distance, zoom
     * and route. Any exception is printed and the map is left as far as it got.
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
            // Clears old markers so repeated calls do not stack them.
            map.clear();

            if (CommonFunction.DBL_PICK_LAT != null
                    && CommonFunction.DBL_PICK_LNG != null)
            {

                // Zooms to 19 on the pickup. When a drop point exists, the camera is moved again
                // below to fit the trip.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        CommonFunction.DBL_PICK_LAT,
                        CommonFunction.DBL_PICK_LNG), 19.0f));
                map.addMarker(new MarkerOptions()
                        .title(getResources().getString(R.string.tv_PICKUP))
                        .position(new LatLng(CommonFunction.DBL_PICK_LAT,
                                CommonFunction.DBL_PICK_LNG))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bigmarker)));

            }
            // The guide-to-driver choice stores 0.0 for both drop coordinates. A zero pair skips
            // the drop marker, zoom and route.
            if (CommonFunction.DBL_DROP_LAT != 0.0&& CommonFunction.DBL_DROP_LNG!= 0.0)
            {
                try {
                    double distance = CommonFunction.findDistance(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), new LatLng(CommonFunction.DBL_DROP_LAT,CommonFunction.DBL_DROP_LNG));


                    // Treated as metres. For example, 2534 becomes 2.534, shown as "2.53" in
                    // str_distance and as 2 in ivales.
                    distance = distance / 1000;
                    str_distance = String.format("%.2f", distance);
                    System.out.println("kilometertrime1" + str_distance);


                    Double doubles = distance;
                    // intValue() truncates, so 3.9 km gives 3 and falls in the 1-3 band.
                    ivales = doubles.intValue();

                    System.out.println("kmintvalues" + ivales);
                    System.out.println("kilometertrime" + str_distance);

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Zoom out further the longer the trip is
                System.out.println("dropzoom"+ivales);
                // Longer trips get a lower zoom, from 14 for up to 1 km down to 4 for up to 500
                // km. Beyond 500 km the camera stays at the pickup zoom of 19.
                if(ivales<=1){
                    System.out.println("dropzoom7"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 14.0f));
                }
                else if(ivales>1 && ivales<=3){
                    System.out.println("dropzoom15"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 13.0f));
                }
                else if(ivales>3 && ivales<=5){
                    System.out.println("dropzoom15"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 11.0f));
                }
                else if(ivales>5 && ivales<=10){
                    System.out.println("dropzoom25"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 10.0f));
                }
                else if(ivales>10 && ivales<=20){
                    System.out.println("dropzoom55"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 9.0f));
                }
                else if(ivales>20 && ivales<=55){
                    System.out.println("dropzoom100"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 8.0f));
                }
                else if(ivales>55 && ivales<=155){
                    System.out.println("dropzoom155"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 7.0f));
                }
                else if(ivales>155 && ivales<=300){
                    System.out.println("dropzoom300"+ivales);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            CommonFunction.DBL_PICK_LAT,
                            CommonFunction.DBL_PICK_LNG), 6.0f));
                }
                else if(ivales>300 && ivales<=500){
                    System.out.println("dropzoom300"+ivales);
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
     * Binds every view and routes all clicks through onclick_handler. The car type and payment
     * labels start as the "select" text.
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

        tv_carType.setText(getResources().getString(R.string.Str_SELECT));
        tv_pay_mode.setText(getResources().getString(R.string.Str_SELECT));

        tv_fare.setText("");
        tv_picAdd.setOnClickListener(onclick_handler);
        tv_dropAdd.setOnClickListener(onclick_handler);
        tv_carType.setOnClickListener(onclick_handler);
        tv_pay_mode.setOnClickListener(onclick_handler);
        tv_distance.setOnClickListener(onclick_handler);
        tv_dropAdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first dropoff_items entry is the guide-to-driver choice. Picking it stores
                // empty drop details before the distance is recomputed.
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
                // Called first so that toEdit can be used below.
                CommonFunction.SharedPreference();
                CommonFunction.toEdit.putString(
                        CommonFunction.TAG_SHARED_DROP_ADDRESS,
                        getResources().getStringArray(R.array.dropoff_items)[0]
                                .toString());
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LANDMARK, "");
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_NOTES, "");
                // Stored as the text "0.0", which is the zero pair that initMap() skips.
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, "0.0");
                CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, "0.0");
                // commit() writes synchronously, so the values are saved before getDatas() runs.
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
     * Reads the current date and time. Calendar months are 0-based like DatePicker's, so dp.init()
     * and the checks in pickDateTime() can use them as is.
     */
    private void get_calender()
    {
        // The locale sets calendar rules only; the time zone is still the device default.
        c = Calendar.getInstance(Locale.US);
        cur_Date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(c.getTime());

        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        day = c.get(Calendar.DAY_OF_MONTH);

        // AM_PM is 0 for AM and 1 for PM.
        if (c.get(Calendar.AM_PM) == 0)
        {
            ampm = "AM";
        } else if (c.get(Calendar.AM_PM) == 1)
        {
            ampm = "PM";
        }

        showTimee(hour, min, ampm);
    }
    // Formats the current time as 12-hour text and resets the ride-later values
    private void showTimee(int hour, int minn, String apm)
    {
        // This local variable hides the static format field, so the field is left unchanged here.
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
        // Minutes 0-9 get a leading zero, so 9 and 5 give "9:05AM".
        if(minn<=9){
            cur_Time = hour + ":0" + minn + format;
        }
        else
        cur_Time = hour + ":" + minn + format;


        // Clearing the ride-later values and copying the current date and time into str_date and
        // str_time makes "now" the default booking time.
        later_Date = "";
        later_Time = "";
        System.out.println("orginal" + hour + later_Time);
        str_date = cur_Date;
        str_time = cur_Time;
        System.out.println("curent time" + str_date + str_time);
    }
}
