package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.GetDiscountFareTask;
import com.quadero.keke_g.Supports.GetFareTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Booking-plan screen holding the drop-off, coupon and booking-confirmation dialogs. Many views
 * and values are public static so code outside this class can reach them, and they hold whatever
 * the latest dialog or instance assigned.
 */
public class CurrentPlanActivity extends AppCompatActivity {
    CommonFunction cf;
    String str_bookingType = "now";
    public static LinearLayout lay_txtview;

    public static TextView tv_dropAdd;

    public static TextView tv_carType;
    public static TextView tv_fare;
    public static String str_promo = "";
    public static String str_distance = "";
    public static String estfare = "";

    public static TextView tv_discountfare;
    public static ProgressBar pb_discountfare;

    public static Dialog add_dialog;
    Button btn_promocode;
    public static EditText ed_promo;
    public static TextView text2;

    ToggleButton switchbtn;
    ProgressBar pb_fare;
    int id;

    /**
     * Two-row chooser. Row 0 applies the picked text to txt and may re-fetch the fare. Row 1 goes
     * back to MainActivity. This local add_dialog hides the static field of the same name, so that
     * field is left untouched.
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


                // Only the first two rows get a colour; any further rows keep the layout's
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
                        txt.setText(selectedItem);
                    }

                    // The switch's checked state maps to the LATER string and unchecked to NOW.
                    if (switchbtn.isChecked()) {
                        str_bookingType = getResources().getString(
                                R.string.Str_LATER);

                    } else {
                        str_bookingType = getResources().getString(
                                R.string.Str_NOW);
                    }


                    // The fare is only requested once a car type has replaced the SELECT
                    // placeholder text; until then the fare view stays as it is.
                    if (!tv_carType
                            .getText()
                            .toString()
                            .equals(getResources().getString(R.string.Str_SELECT))) {
                        new GetFareTask().ip_Dropoff(CurrentPlanActivity.this,
                                tv_dropAdd, tv_fare, MainActivity.str_v26_cartype,
                                MainActivity.str_bookType, str_distance, pb_fare);
                    }
                } else if (position == 1) {

                    // Set before MainActivity starts so it can read the value. CLEAR_TOP removes
                    // activities stacked above an existing MainActivity, and finish() closes this
                    // screen too.
                    cf.INTENT_ID = 1;
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                // Runs after either branch, so picking any row closes the chooser.
                add_dialog.dismiss();
            }
        });
        // Only outside touches are blocked; the dialog can still be cancelled in other ways, such
        // as the back key.
        add_dialog.setCanceledOnTouchOutside(false);
        add_dialog.show();
    }

    /**
     * Two-row coupon menu. Row 0 opens promo entry. Row 1 clears the stored coupon, resets the
     * button label and recomputes the discounted fare without a coupon.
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
                    // Writing null removes the coupon. Reading it back then gives the null
                    // default, so cf.STR_COUPON ends up null rather than empty.
                    cf.toEdit.putString(cf.TAG_SHARED_COUPON, null);
                    cf.toEdit.commit();
                    cf.STR_COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON,
                            null);
                    text_coupon.setText(getResources().getString(
                            R.string.btn_promocode));

                    // estfare must already hold the estimate. It starts as "" if nothing set it.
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
     * Promo-code entry. The dialog cannot be cancelled, so it closes only through its cancel
     * button or through code holding the static add_dialog. Its views are published in the static
     * fields for use after this method returns.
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
                // Cancelling also drops any coupon saved earlier, not just the text typed here.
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
                // When offline, the tap does nothing and shows no message.
                if (cf.IsInternetOn()) {
                    // The raw text is kept, but emptiness is tested on the trimmed text.
                    // Whitespace-only input is rejected, while a code with surrounding spaces is
                    // stored with those spaces.
                    str_promo = ed_promo.getText().toString();
                    if (ed_promo.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.pleaseentercode),
                                Toast.LENGTH_SHORT).show();
                        ed_promo.requestFocus();
                    } else {
                        if (cf.Str_status.equals("1")) {
                            // The code is saved before CheckPromoTask has checked it, so the
                            // stored coupon holds it even if the check rejects it.
                            cf.SharedPreference();
                            cf.toEdit.putString(cf.TAG_SHARED_COUPON,
                                    str_promo);
                            cf.toEdit.commit();
                            System.out.println("Promoo==" + str_promo + " "
                                    + cf.Str_userId + " " + cf.Str_email);
                            new CheckPromoTask().execute(cf.Str_userId,
                                    str_promo, cf.Str_email);
                        } else {
                            // Shown when cf.Str_status is not "1". This inner dialog hides the
                            // promo dialog, so its close button dismisses only itself and the
                            // promo entry stays open beneath it.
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

                                    // Sign-up and sign-in both finish this activity, dropping the
                                    // current plan screen.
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
     * Returns the whole response body with line breaks removed, because readLine strips them and
     * lines are joined directly. Any failure in opening or reading, including a response whose
     * input stream throws, is logged and gives "". Only an IOException from the close in the
     * finally block reaches the caller.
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
    protected void mthd_confirm(final String datetime, String timeR,
                                final String cartypS, String fare_maunaly, String date,
                                String time, String bookingstatus) {
        // Passed as the literal text "NULL", not a Java null.
        final String order_id_manual = "NULL";
        final String distance_manual = datetime;
        final String fare_manual = "0";
        final String card_manual = bookingstatus;
        final String bookingtype_manual = time;
        final String cartype_manual = date;
        final String time_manual = fare_maunaly;
        final String schedule_manual = cartypS;
        final String paytype_manual = bookingstatus;
        confirmbooking_POS(order_id_manual, distance_manual, fare_manual,
                schedule_manual, time_manual, cartype_manual,
                bookingtype_manual, card_manual, paytype_manual);
    }

    /**
     * The last argument to booking and bookinglater is always "0" here.
     */
    private void confirmbooking_POS(final String order_id_manual,
                                    final String distance_manual, final String fare_manual,
                                    final String card_manual, final String schedule_manual,
                                    final String time_manual, final String bookingtype_manual,
                                    final String cartype_manual, final String paytype_manual) {

        // Any exception while building the dialog is logged and swallowed, so no confirmation
        // appears and nothing is booked.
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
            // The booking goes ahead from the cancel button's handler; the ok button only
            // dismisses the dialog.
            text1.setText(R.string.adh_Alert);
            text3.setText(R.string.msg_confirm);
            Button cancelbtn = (Button) add_dialog.findViewById(R.id.cancelbtn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        add_dialog.dismiss();
                        System.out.println("comm" + cf.Str_status);
                        // Only a cf.Str_status of "1" proceeds to booking. Anything else opens the
                        // register/sign-in prompt instead.
                        if (cf.Str_status.equals("1")) {
                            // A cf.laterbuttonclick of 1 selects the scheduled path; any other
                            // value books immediately.
                            if (cf.laterbuttonclick == 1) {
                                System.out.println("latersatus"
                                        + cf.laterbuttonclick);
                                bookinglater(order_id_manual, distance_manual,
                                        fare_manual, card_manual,
                                        schedule_manual, time_manual,
                                        bookingtype_manual, cartype_manual,
                                        paytype_manual, "0");
                            } else {
                                System.out.println("latersatuselse"
                                        + cf.laterbuttonclick);

                                booking(order_id_manual, distance_manual,
                                        fare_manual, card_manual,
                                        schedule_manual, time_manual,
                                        bookingtype_manual, cartype_manual,
                                        paytype_manual, "0");

                            }
                        } else {
                            // This dialog hides the confirmation dialog above, which has already
                            // been dismissed.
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
                                            // Set before leaving so the sign-up screen sees it on
                                            // start. The sign-in path sets both chk_login and
                                            // chk_signup.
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


}
