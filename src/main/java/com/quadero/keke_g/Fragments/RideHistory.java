/*
 * Shows the signed-in user's past rides as an expandable list, with one group row per ride and one
 * detail row under it, and lets the user see a promo code's description and rate a ride. list()
 * posts the user id on a worker thread, appends each ride's fields to "~"-joined strings and
 * splits them into static parallel arrays. It then passes the ride count to EfficientAdapter
 * through a Handler built on the calling thread. The adapter and the ShowCoupon, Feedback and
 * SubmitFeedback tasks all read the static context, user id, CommonFunction instance and arrays,
 * so the constructor or onCreateView must set these first. Feedback asks the server whether a ride
 * was already rated, then shows either the stored rating or a form whose stars SubmitFeedback
 * posts.
 */
package com.quadero.keke_g.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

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
 * Most state is held in static fields, so the static nested adapter and task classes can reach it
 * without a reference to the fragment; each new instance overwrites what an earlier one stored.
 */
@SuppressLint("ValidFragment")
public class RideHistory extends Fragment {
    /**
     * Assigned in onCreateView, and given a new adapter each time a fetch succeeds.
     */
    private static ExpandableListView expandableListView;

    ListView list;
    /**
     * Created in onCreateView; the adapter's tasks build their request URLs through it, while
     * list() names the same parts through the class.
     */
    static CommonFunction cf;

    /**
     * Shared result slots: Feedback and SubmitFeedback store the raw response here, and list(),
     * Feedback and SubmitFeedback store the server's or a fallback message for their toasts.
     */
    static String response = "";
    static String str_message = "";


    String str_fname = "";
    String str_lname = "";
    String str_picklocation = "";
    String str_droplocation = "";
    String str_fare = "";
    String str_bookingid = "";
    String str_curcode = "";
    String str_dist = "";
    String str_dur = "";
    String str_waiting = "";
    String str_pickdate = "";
    String str_picktime = "";
    String str_bstatus = "";
    String str_tracking = "";
    String customerdeviceid = "";
    /**
     * User id posted to the history and feedback endpoints; set by the constructor, or from
     * CommonFunction.Str_userId when the fragment is re-created without a context.
     */
    static String userId = "";

    /**
     * Success flag last read by Feedback or SubmitFeedback; the history fetch and ShowCoupon use
     * their own variables of the same name instead.
     */
    static String str_result = "";


    /**
     * Parallel arrays filled from one history response, where index i in each array refers to the
     * same ride. The adapter reads them by group position and may rewrite an entry in place when
     * it strips "null" text from it.
     */
    static String[] arr_fname;
    static String[] arr_lname;
    static String[] arr_pickloc;
    static String[] arr_droploc;
    static String[] arr_fare;
    static String[] arr_bookingid;
    static String[] arr_ccode;
    static String[] arr_dist;
    static String[] arr_dur;
    static String[] arr_waiting;
    static String[] arr_pickdate;
    static String[] arr_picktime;
    static String[] arr_bstatus;
    static String[] arr_tracking;
    static String[] arr_promocode;
    static String[] arr_total;
    static String[] arr_discounttot;


    /**
     * Outcome flag passed from the worker thread to the handler: 1 means the arrays are ready and
     * 2 means show str_message; the handler sets it back to 0 after acting.
     */
    int show_handler = 0;
    /**
     * Number of rides in the last successful response; it becomes the adapter's group count.
     */
    int arrlen = 0;
    String str_promocode = "";
    String str_total = "";
    String str_discounttot = "";
    /**
     * Booking id of the ride whose feedback button was pressed last, copied from arr_bookingid
     * before the check request starts.
     */
    static String book_id = "";
    /**
     * Rating text being submitted: first the star count as text such as "3.0", then the mapped
     * server value.
     */
    static String str_rate1 = "";

    /**
     * Context used for dialogs, toasts, progress indicators and string lookups by every nested
     * class here.
     */
    static Context con;

    public RideHistory() {
        // The system re-creates the fragment through this one, and onCreateView then takes the
        // host activity and the logged-in user.
        this(null, null);
    }

    /**
     * Stores both arguments in the static fields, so they apply to every adapter and task built
     * afterwards, whichever instance builds them.
     */
    @SuppressLint("ValidFragment")

    public RideHistory(String userId,Context con) {
        this.userId = userId;
        this.con = con;

    }

    /**
     * Inflates the layout, fills in a missing context and user id, and starts the history fetch;
     * the list stays empty until the fetch's handler attaches an adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The user id is replaced only when the context is null, so a call that passes a non-null
        // context keeps whatever id came with it.
        if (con == null) {
            con = getActivity();
            userId = CommonFunction.Str_userId;
        }
        View rootView = inflater.inflate(R.layout.frag_list_item,
                container, false);
        expandableListView = (ExpandableListView) rootView
                .findViewById(R.id.expandableListView);
        // Built before list() runs, so the static instance exists by the time rows and their
        // buttons can be used.
        cf = new CommonFunction(getActivity());

        customerdeviceid = Settings.Secure
                .getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // Starts the fetch last, after expandableListView has been assigned, because the handler
        // sets the adapter on it.
        list();
        return rootView;
    }

    /**
     * Fetches the user's ride history off the main thread and then, through the handler, either
     * attaches a new adapter or shows a message. Without a connection it only shows a toast and
     * leaves the list as it was.
     */
    private void list() {              // list datas

        // Clears the accumulators because each ride is appended with +=; without this, a second
        // call would keep the previous response's rides ahead of the new ones.
        str_fname = "";
        str_lname = "";
        str_picklocation = "";
        str_droplocation = "";
        str_pickdate = "";
        str_picktime = "";
        str_tracking = "";
        str_fare = "";
        str_bookingid = "";
        str_dur = "";
        str_dist = "";
        str_waiting = "";
        str_promocode = "";
        str_total = "";
        str_discounttot = "";

        arrlen = 0;
        str_curcode = "";

        // Checked before the progress indicator is shown, so the offline branch has nothing to
        // dismiss.
        if (CommonFunction.IsInternetOn()) {
            // Dismissed only in handleMessage, which each path of the worker reaches by sending a
            // message.
            CommonFunction.showTProgress(con);
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    // Gives the worker its own Looper. The handler is not tied to it, because the
                    // handler field is set up when the Thread object is built on the calling
                    // thread, and so it posts to that thread.
                    Looper.prepare();
                    try {
                        HttpClient httpclient;
                        // The endpoint is CommonFunction.api followed by the history script name;
                        // the only form field is userid, sent URL-encoded in UTF-8.
                        String url = CommonFunction.api
                                + CommonFunction.php_GET_RIDE_HISTORY_LIST_DATAS;
                        httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(url);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                        nameValuePairs.add(new BasicNameValuePair("userid", userId));
                        System.out .println ("ride history "+userId + MainActivity.CountryName);

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                                HTTP.UTF_8));

                        ResponseHandler<String> rh = new BasicResponseHandler();
                        // BasicResponseHandler returns the body as text and throws for an HTTP
                        // status of 300 or above, which lands in the catch below. This local
                        // response, like the local str_result, hides the static field of the same
                        // name, so this fetch leaves those fields unchanged.
                        String response = httpclient.execute(httppost, rh);
                        System.out.println("ride history response" + response.toString());

                        // The body must be a JSON object with a success field; a value that is not
                        // a number makes parseInt throw, and that is reported as the generic
                        // error.
                        JSONObject object = new JSONObject(response);
                        String str_result = object.getString("success");
                        System.out.println("ride history result=" + str_result);

                        // Only 0 counts as failure; any other number, such as 1 or 2, takes the
                        // success path and expects a product array.
                        if (Integer.parseInt(str_result) == 0) {
                            System.out.println("ride history failure");
                            str_message = object.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);

                        } else {
                            System.out.println("ride history success");

                            // A missing key in any ride makes getString throw, so a single
                            // incomplete ride sends the whole fetch to the generic error. A JSON
                            // null comes back from getString as the text "null", which the adapter
                            // later tests for.
                            JSONArray arr = object.getJSONArray("product");
                            System.out.println("length=" + arr.length());
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject child = arr.getJSONObject(i);
                                // Each value is appended with a trailing "~"; for rides named A
                                // and B the name string becomes "A~B~".
                                str_fname += child.getString("fname") + "~";
                                str_picklocation += child
                                        .getString("picklocation") + "~";
                                // An empty drop location is replaced with a fixed sentence before
                                // joining, so the detail row shows that text instead of a blank.
                                String str_droploc=child.getString("droplocation");
                                if(str_droploc.equals("")){
                                    str_droploc = "Customer will guide the driver";
                                }
                                str_droplocation+=str_droploc+"~";
                                System.out.println("ridehis"+str_droplocation);
                                str_pickdate += child.getString("pickdate") + "~";
                                str_picktime += child.getString("picktime") + "~";
                                str_tracking += child.getString("tracking") + "~";
                                str_fare += child.getString("totalfar") + "~";
                                System.out.println("ridehisfare" +str_fare);
                                str_bookingid += child.getString("referanceid") + "~";
                                str_curcode += child.getString("ccode") + "~";
                                System.out.println("ridehis" + str_bookingid);
                                System.out.println("country" + str_curcode);

                                // Empty duration, distance and waiting time become "0", so the
                                // detail row shows a number.
                                String str_duration = child
                                        .getString("totduration");
                                if (str_duration.equals("")) {
                                    str_duration = "0";
                                }
                                str_dur += str_duration + "~";

                                String str_distance = child
                                        .getString("totdistance");
                                if (str_distance.equals("")) {
                                    str_distance = "0";
                                }
                                str_dist += str_distance + "~";

                                String str_waitingtime = child
                                        .getString("waitingtime");
                                if (str_waitingtime.equals("")) {
                                    str_waitingtime = "0";
                                }
                                str_waiting += str_waitingtime + "~";

                                str_promocode += child.getString("promo_code") + "~";
                                System.out.println("ridehiscode" + str_promocode);
                                str_total += child.getString("total") + "~";
                                System.out.println("ridehistot" + str_total);
                                str_discounttot += child.getString("discount_total") + "~";
                                System.out.println("ridehisdis" + str_discounttot);


                            }

                            // Each accumulator holds one value per ride joined by "~", and
                            // splitting restores one array entry per ride in the same order. A
                            // value that itself contains "~" would split into extra entries and
                            // shift every later ride in that array. The limit -1 keeps empty
                            // strings, so an empty value on the last ride keeps its entry, and
                            // each array ends with one extra empty entry. The group count is
                            // therefore the number of rides, so an empty product array shows no
                            // group.
                            arrlen = arr.length();
                            // Worked example: "A~B~" splits into ["A", "B", ""], three entries, of
                            // which the adapter reads only the first arrlen = 2.
                            arr_fname = str_fname.split("[~]", -1);
                            arr_pickloc = str_picklocation.split("[~]", -1);
                            arr_droploc = str_droplocation.split("[~]", -1);
                            arr_pickdate = str_pickdate.split("[~]", -1);
                            arr_picktime = str_picktime.split("[~]", -1);
                            arr_tracking = str_tracking.split("[~]", -1);
                            arr_fare = str_fare.split("[~]", -1);
                            arr_bookingid = str_bookingid.split("[~]", -1);
                            arr_ccode = str_curcode.split("[~]", -1);
                            arr_dur = str_dur.split("[~]", -1);
                            arr_dist = str_dist.split("[~]", -1);
                            arr_waiting = str_waiting.split("[~]", -1);
                            arr_promocode = str_promocode.split("[~]", -1);
                            arr_total = str_total.split("[~]", -1);
                            arr_discounttot = str_discounttot.split("[~]", -1);


                            // The arrays are assigned before the flag is set and the message is
                            // sent, so the handler sees complete arrays when it builds the
                            // adapter.
                            show_handler = 1;
                            handler.sendEmptyMessage(0);
                        }

                    } catch (Exception e) {
                        // Any exception from the network, the JSON or parseInt ends here and shows
                        // the generic text; the resource lookup needs con to be non-null at this
                        // point.
                        System.out.println("ride history " + e.getMessage());
                        str_message = con.getResources().getString(R.string.somethingwentwrong);
                        show_handler = 2;
                        handler.sendEmptyMessage(0);
                    }

                }

                // Runs on the thread that created the Thread object, so it may touch views; it
                // always dismisses the progress indicator first, then acts on show_handler.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        CommonFunction.dismissTProgress();
                        // The flag is reset before acting, so a second message that arrives
                        // without a new result does nothing.
                        if (show_handler == 1) {
                            show_handler = 0;
                            // The group count is the number of rides, and the adapter indexes
                            // every array it reads by the same position, so all of them must
                            // have at least that length.
                            expandableListView
                                    .setAdapter(new EfficientAdapter(con, arrlen));

                        } else if (show_handler == 2) {
                            // The message is either the server's failure text or the generic error
                            // set in the catch.
                            show_handler = 0;
                            Toast.makeText(con, str_message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                };
            };
            mThread.start();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the description of a promo code and shows it in a dialog with only an OK button, or
     * shows a toast on failure. Its own response, result and message fields hide the static ones,
     * so it leaves the feedback tasks' shared state alone.
     */
    private static class ShowCoupon extends AsyncTask<String, Void, String> {
        String response = null;
        String str_result = "";
        String str_message = "";
        String str_coupon_content = "";


        /**
         * Runs on the main thread before doInBackground; the matching dismiss is the first step of
         * onPostExecute.
         */
        protected void onPreExecute() {
            CommonFunction.showTProgress(con);
        }

        /**
         * Posts the code as the coupon field and returns whatever success text was read before any
         * exception, starting from the empty string; a "0" response also saves the server message.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpclient;
                String url = cf.api + cf.php_applied_coupon;
                HttpPost httppost = new HttpPost(url);
                httpclient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("coupon",
                        params[0]));
                System.out.print("Applied coupon input" + params[0]);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));
                ResponseHandler<String> rh = new BasicResponseHandler();
                response = httpclient.execute(httppost, rh);
                System.out.println("Applied coupon response"
                        + response.toString());

                JSONObject object = new JSONObject(response);
                str_result = object.getString("success");

                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("Applied coupon failure");
                    str_message = object.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("Applied coupon success");
                    JSONArray arr = object.getJSONArray("product");
                    // When several products come back, each one overwrites the previous, so only
                    // the last promo_message is shown.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject child = arr.getJSONObject(i);
                        str_coupon_content = child.getString("promo_message");
                    }
                }

            } catch (Exception e) {
                System.out.println("AsyncTask cartype error"
                        + e.getMessage());
            }
            return str_result;
        }

        /**
         * Only "1" opens the dialog; "0", an empty result and any other value lead to a toast of
         * str_message, which stays empty unless the server sent a message.
         */
        protected void onPostExecute(String result) {
            CommonFunction.dismissTProgress();

            if (result != null) {
                if (result.equals("1")) {

                    try {
                        // Not cancellable, so the OK button is the only way to close it; the
                        // translucent no-title theme gives the custom layout the whole window.
                        final Dialog add_dialog = new Dialog(con, android.R.style.Theme_Translucent_NoTitleBar);
                        add_dialog.setCancelable(false);
                        add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                        add_dialog.show();
                        TextView tv_alert = (TextView) add_dialog.findViewById(R.id.textView1);
                        TextView tv_content1 = (TextView) add_dialog.findViewById(R.id.textView2);
                        TextView tv_content2 = (TextView) add_dialog.findViewById(R.id.textView3);

                        // The title comes from a string resource and the promo text goes in the
                        // third text view; the middle one keeps what the layout defines.
                        tv_alert.setText(R.string.adh_Coupon);
                        tv_content2.setText(str_coupon_content);

                        Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);
                        okbtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                add_dialog.dismiss();

                            }
                        });
                    } catch (Exception e) {
                        System.out.println("alert excep" + e.getMessage());
                    }
                } else {
                    Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One holder type serves both row layouts: group rows fill rellay, text, datetext and fare,
     * and detail rows fill text3 to text7, the three amount views, promolay, lay_pro_coupon and
     * btn_feedback. Fields that a layout does not look up stay null.
     */
    static class ViewHolder {
        TextView text, datetext, fare;
        TextView text0, text1, text2, text3, text4, text5, text6, text7;
        LinearLayout rellay, picklay, droplay, cancellay;
        Button btn_feedback;
        TextView tv_promo, tv_total, tv_discount;
        LinearLayout promolay;
        LinearLayout lay_pro_coupon, lindriver;
    }

    /**
     * Adapter with one group per ride and exactly one detail row per group. It keeps only the
     * count; every view is bound straight from RideHistory's static arrays, so the count and the
     * arrays must come from the same response.
     */
    public static class EfficientAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        View v2;
        /**
         * Group count passed in by the handler; arrlen only copies it when getGroupCount runs.
         */
        int len = 0;
        int arrlen = 0;
        /**
         * Set again at the start of every getGroupView and getChildView call, so it refers to the
         * row being bound in the current call.
         */
        ViewHolder holder;

        public EfficientAdapter(Context context, int arr) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            len = arr;
        }

        /**
         * Binds the detail row of a ride: pickup, drop, distance, duration and waiting time, plus
         * promo code, discount and total. It replaces the promo and feedback click listeners on
         * every bind, so a recycled row acts for its current ride.
         */
        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            // A recycled view already carries its holder as a tag; the layout is inflated only
            // when there is no view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ridehistory_childview,
                        null);
                holder.text3 = (TextView) convertView
                        .findViewById(R.id.pickdeta);
                holder.text4 = (TextView) convertView
                        .findViewById(R.id.dropdeta);
                holder.text5 = (TextView) convertView
                        .findViewById(R.id.distance);
                holder.text6 = (TextView) convertView
                        .findViewById(R.id.duration);
                holder.text7 = (TextView) convertView
                        .findViewById(R.id.waitingtime);
                holder.tv_promo = (TextView) convertView.findViewById(R.id.tv_promo);
                holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);

                holder.promolay = (LinearLayout) convertView.findViewById(R.id.promolayout);
                holder.lay_pro_coupon = (LinearLayout) convertView.findViewById(R.id.lay_pro_coupon);
                holder.btn_feedback = (Button) convertView.findViewById(R.id.btn_feedback);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Looks for the substring "null" anywhere in any field of this ride, which is how
            // getString renders a JSON null; a value that merely contains those four letters also
            // counts.
            if (!arr_pickloc[groupPosition].contains("null")
                    && !arr_droploc[groupPosition].contains("null")
                    && !arr_pickdate[groupPosition].contains("null")
                    && !arr_picktime[groupPosition].contains("null")
                    && !arr_fare[groupPosition].contains("null")
                    && !arr_bookingid[groupPosition].contains("null")
                    && !arr_ccode[groupPosition].contains("null")
                    && !arr_dist[groupPosition].contains("null")
                    && !arr_dur[groupPosition].contains("null")
                    && !arr_waiting[groupPosition].contains("null")
                    && !arr_tracking[groupPosition].contains("null")
                    && !arr_discounttot[groupPosition].contains("null")
                    && !arr_total[groupPosition].contains("null")
                    && !arr_promocode[groupPosition].contains("null")) {
                // The promo row is hidden when this ride has no code and shown when it has one.
                if (arr_promocode[groupPosition].equals("")) {
                    System.out.println("gone");
                    holder.promolay.setVisibility(View.GONE);
                } else {
                    System.out.println("visible");
                    holder.promolay.setVisibility(View.VISIBLE);
                }
                // Values pass through Html.fromHtml, so HTML tags and entities in server text are
                // rendered instead of shown as written.
                holder.text3.setText(Html.fromHtml(arr_pickloc[groupPosition]));
                holder.text4.setText(Html.fromHtml(arr_droploc[groupPosition]));
                holder.text5.setText(Html.fromHtml(arr_dist[groupPosition]));
                holder.text6.setText(Html.fromHtml(arr_dur[groupPosition]));
                holder.text7.setText(Html.fromHtml(arr_waiting[groupPosition]));
                holder.tv_promo.setText(Html
                        .fromHtml(arr_promocode[groupPosition]));
                // Only the discount amount goes through fromHtml and the currency code is appended
                // afterwards, which makes the result a plain string; the total line converts
                // amount and code together.
                holder.tv_discount.setText(Html
                        .fromHtml(arr_discounttot[groupPosition])
                        + arr_ccode[groupPosition]);
                holder.tv_total.setText(Html
                        .fromHtml(arr_total[groupPosition]
                                + arr_ccode[groupPosition]));

            } else {
                // Strips every "null" from each field of this ride and writes the result back into
                // the static arrays. Later binds, the group row and the button handlers then all
                // see the stripped text, and a JSON null becomes the empty string.
                arr_pickloc[groupPosition] = arr_pickloc[groupPosition].replace(
                        "null", "");
                arr_droploc[groupPosition] = arr_droploc[groupPosition]
                        .replace("null", "");
                arr_pickdate[groupPosition] = arr_pickdate[groupPosition]
                        .replace("null", "");
                arr_picktime[groupPosition] = arr_picktime[groupPosition]
                        .replace("null", "");
                arr_tracking[groupPosition] = arr_tracking[groupPosition]
                        .replace("null", "");
                arr_fare[groupPosition] = arr_fare[groupPosition].replace(
                        "null", "");
                arr_bookingid[groupPosition] = arr_bookingid[groupPosition]
                        .replace("null", "");
                arr_ccode[groupPosition] = arr_ccode[groupPosition].replace(
                        "null", "");
                arr_dist[groupPosition] = arr_dist[groupPosition].replace(
                        "null", "");
                arr_dur[groupPosition] = arr_dur[groupPosition].replace("null",
                        "");
                arr_waiting[groupPosition] = arr_waiting[groupPosition]
                        .replace("null", "");
                arr_discounttot[groupPosition] = arr_discounttot[groupPosition]
                        .replace("null", "");
                arr_promocode[groupPosition] = arr_promocode[groupPosition]
                        .replace("null", "");
                arr_total[groupPosition] = arr_total[groupPosition].replace(
                        "null", "");
                // After stripping, a promo code that was just "null" is empty, so its row is
                // hidden.
                if (arr_promocode[groupPosition].equals("")) {
                    System.out.println("gone");
                    holder.promolay.setVisibility(View.GONE);
                } else {
                    System.out.println("visible");
                    holder.promolay.setVisibility(View.VISIBLE);
                }
                holder.text3.setText(Html.fromHtml(arr_pickloc[groupPosition]));
                holder.text4.setText(Html.fromHtml(arr_droploc[groupPosition]));
                holder.text5.setText(Html.fromHtml(arr_dist[groupPosition]));
                holder.text6.setText(Html.fromHtml(arr_dur[groupPosition]));
                holder.text7.setText(Html.fromHtml(arr_waiting[groupPosition]));
                holder.tv_promo.setText(Html
                        .fromHtml(arr_promocode[groupPosition]));
                holder.tv_discount.setText(Html
                        .fromHtml(arr_discounttot[groupPosition])
                        + arr_ccode[groupPosition]);
                holder.tv_total.setText(Html
                        .fromHtml(arr_total[groupPosition]
                                + arr_ccode[groupPosition]));
            }

            // The code is read from the array when the click happens, so it reflects any stripping
            // done after the listener was set.
            holder.lay_pro_coupon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String str_coupon_title = arr_promocode[groupPosition];
                    System.out.println("coupon title" + str_coupon_title);
                    // One fixed code gets a description built into the app; every other code is
                    // looked up through ShowCoupon.
                    if (str_coupon_title.equals("stc.com.sa")) {
                        try {
                            final Dialog add_dialog = new Dialog(con, android.R.style.Theme_Translucent_NoTitleBar);
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                            add_dialog.show();
                            TextView tv_alert = (TextView) add_dialog.findViewById(R.id.textView1);
                            TextView tv_content1 = (TextView) add_dialog.findViewById(R.id.textView2);
                            TextView tv_content2 = (TextView) add_dialog.findViewById(R.id.textView3);

                            tv_alert.setText(R.string.adh_Coupon);
                            tv_content2.setText("Get 15% offer for every new ride");

                            Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);
                            okbtn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    add_dialog.dismiss();

                                }
                            });
                        } catch (Exception e) {
                            System.out.println("alert excep" + e.getMessage());
                        }
                    } else {
                        // A new task is created for each click because an AsyncTask instance can
                        // be executed only once.
                        new ShowCoupon().execute(str_coupon_title);
                    }

                }
            });

            // Builds the feedback dialog but does not show it; Feedback shows it after its check
            // request and chooses which of the three panels is visible.
            holder.btn_feedback.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // requestWindowFeature is called before the content view is set, which Android
                    // requires for window features.
                    final Dialog add_dialog = new Dialog(con,android.R.style.Theme_Translucent_NoTitleBar);
                    add_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    add_dialog.getWindow().setContentView(R.layout.alert_feedback_form);
                    add_dialog.setCanceledOnTouchOutside(false);

                    RatingBar rate1 = (RatingBar) add_dialog
                            .findViewById(R.id.feed_rate1);
                    Button btn_ok = (Button) add_dialog.findViewById(R.id.btn_ok);
                    Button btn_cancel = (Button) add_dialog
                            .findViewById(R.id.btn_cancel);
                    LinearLayout lay_feed = (LinearLayout) add_dialog
                            .findViewById(R.id.lay_feed);
                    LinearLayout lay_noresp = (LinearLayout) add_dialog
                            .findViewById(R.id.lay_noresp);
                    TextView tv_no_resp = (TextView) add_dialog
                            .findViewById(R.id.tv_feed_noresp);
                    Button btn_ok_noresp = (Button) add_dialog
                            .findViewById(R.id.btn_ok_noresp);

                    LinearLayout lay_disfeed = (LinearLayout) add_dialog
                            .findViewById(R.id.lay_disfeed);
                    RatingBar disrate1 = (RatingBar) add_dialog
                            .findViewById(R.id.disfeed_rate1);
                    Button btn_disok = (Button) add_dialog
                            .findViewById(R.id.btn_disok);

                    // The id is read when the button is pressed, after any "null" stripping of
                    // this ride.
                    book_id = arr_bookingid[groupPosition].toString();
                    Feedback fb = new Feedback(rate1, btn_ok, btn_cancel,
                            add_dialog, lay_feed, lay_noresp, tv_no_resp,
                            btn_ok_noresp, disrate1, btn_disok, lay_disfeed);
                    // The id is passed as the task's parameter and kept in fb_orderid, so a later
                    // press that changes book_id does not affect a request already running.
                    fb.execute(book_id);
                }
            });
            return convertView;
        }

        /**
         * Checks whether a ride already has a stored rating, then shows the dialog in one of three
         * states: that rating read-only, a form to rate the ride, or an error panel.
         */
        private class Feedback extends AsyncTask<String, Void, String> {
            RatingBar rate1;
            Button btn_cancel, btn_ok;
            Dialog add_dialog;
            LinearLayout lay_feed, lay_noresp;
            TextView tv_no_resp;
            Button btn_ok_noresp;
            /**
             * Order id that this check ran for; the form's OK button submits the rating against
             * it.
             */
            String fb_orderid = "";

            // Disable Feedback
            RatingBar disrate1;
            Button btn_disok;
            LinearLayout lay_disfeed;

            /**
             * Stored rating value from the server, if there is one, and the star count derived
             * from it.
             */
            String s_rate1 = "";
            float f_rb1;

            public Feedback(RatingBar rate1, Button btn_ok,
                            Button btn_cancel, Dialog dialog, LinearLayout lay_feed,
                            LinearLayout lay_noresp, TextView tv_no_resp,
                            Button btn_ok_noresp, RatingBar disrate1,
                            Button btn_disok, LinearLayout lay_disfeed) {
                this.rate1 = rate1;
                this.btn_ok = btn_ok;
                this.btn_cancel = btn_cancel;
                this.btn_ok_noresp = btn_ok_noresp;
                this.add_dialog = dialog;
                this.lay_feed = lay_feed;
                this.lay_noresp = lay_noresp;
                this.tv_no_resp = tv_no_resp;
                this.disrate1 = disrate1;
                this.btn_disok = btn_disok;
                this.lay_disfeed = lay_disfeed;
            }

            protected void onPreExecute() {
                CommonFunction.showTProgress(con);
            }

            /**
             * Posts the order id and returns the success text, or null on any exception; with
             * several products the last rate1 wins. It writes the static response, str_result and
             * str_message, which SubmitFeedback also uses.
             */
            @Override
            protected String doInBackground(String... params) {
                try {
                    fb_orderid = params[0];
                    String url;
                    // This local only shadows the static field by name; both refer to the same
                    // instance.
                    CommonFunction cf = RideHistory.cf;
                    url = cf.api + cf.php_checkfb;

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("orderid",
                            params[0]));

                    System.out.println("checkfb input value" + params[0]);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                            HTTP.UTF_8));
                    ResponseHandler<String> rh = new BasicResponseHandler();
                    response = httpclient.execute(httppost, rh);
                    System.out.println("checkfb response"
                            + response.toString());
                    JSONObject object = new JSONObject(response);
                    str_result = object.getString("success");
                    if (Integer.parseInt(str_result) == 0) {
                        System.out.println("checkfb failure");
                        str_message = object.getString("message");
                    } else if (Integer.parseInt(str_result) == 1) {
                        System.out.println("checkfb success");
                        JSONArray arr = object.getJSONArray("product");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject child = arr.getJSONObject(i);
                            s_rate1 = child.getString("rate1");
                            System.out.println("checkfb output value" + s_rate1);
                        }

                    }
                } catch (Exception e) {
                    System.out.println("AsyncTask checkfb error"
                            + e.getMessage());
                    return null;
                }
                return str_result;
            }

            @Override
            protected void onPostExecute(String result) {

                CommonFunction.dismissTProgress();
                // The dialog appears once the check finishes, and each branch below makes exactly
                // one of its three panels visible.
                add_dialog.show();
                if (result != null) {
                    // Any success value other than "1", including "0", is treated as not yet rated
                    // and shows the form.
                    if (result.equals("1")) {
                        CommonFunction.dismissTProgress();
                        lay_feed.setVisibility(View.GONE);
                        lay_noresp.setVisibility(View.GONE);
                        lay_disfeed.setVisibility(View.VISIBLE);
                        System.out.println("fb msg" + str_message);

                        // Rating Start1
                        if (s_rate1.equals("50")) {
                            // Server values map to stars as 50 to 1, 60 to 2, 80 to 3, 90 to 4 and
                            // 100 to 5, the reverse of the table used when submitting; any other
                            // value leaves the read-only bar as the layout sets it.
                            f_rb1 = 1.0f;
                            disrate1.setRating(f_rb1);
                        } else if (s_rate1.equals("60")) {
                            f_rb1 = 2.0f;
                            disrate1.setRating(f_rb1);
                        } else if (s_rate1.equals("80")) {
                            f_rb1 = 3.0f;
                            disrate1.setRating(f_rb1);
                        } else if (s_rate1.equals("90")) {
                            f_rb1 = 4.0f;
                            disrate1.setRating(f_rb1);
                        } else if (s_rate1.equals("100")) {
                            f_rb1 = 5.0f;
                            disrate1.setRating(f_rb1);
                        }



                        // The read-only panel only offers a button that closes the dialog.
                        btn_disok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                add_dialog.dismiss();
                            }
                        });
                    } else {
                        CommonFunction.dismissTProgress();
                        lay_feed.setVisibility(View.VISIBLE);
                        lay_disfeed.setVisibility(View.GONE);
                        lay_noresp.setVisibility(View.GONE);

                        // Cancel closes the dialog without sending anything.
                        btn_cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                add_dialog.dismiss();
                            }
                        });

                        btn_ok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                // getRating returns a float, so the text looks like "3.0". Whole
                                // stars from 1 to 5 map to 50, 60, 80, 90 and 100, so three stars
                                // are sent as "80". A value that matches none of them, such as
                                // "0.0" or "2.5", closes the dialog and sends no request.
                                str_rate1 = String.valueOf(rate1
                                        .getRating());

                                if (str_rate1
                                        .equals("")) {
                                    Toast.makeText(con,
                                            con.getResources().getString(R.string.pleasegivefeedback),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    add_dialog.dismiss();
                                    System.out.println("RATING STAR"
                                            + str_rate1);

                                    // Each branch starts a new SubmitFeedback with the static user
                                    // id, this check's order id and the mapped rating, in that
                                    // parameter order.
                                    if (str_rate1.equals("1.0")) {
                                        str_rate1 = "50";
                                        new SubmitFeedback().execute(
                                                userId, fb_orderid,
                                                str_rate1
                                        );
                                    } else if (str_rate1.equals("2.0")) {
                                        str_rate1 = "60";
                                        new SubmitFeedback().execute(
                                                userId, fb_orderid,
                                                str_rate1
                                        );
                                    } else if (str_rate1.equals("3.0")) {
                                        str_rate1 = "80";
                                        new SubmitFeedback().execute(
                                                userId, fb_orderid,
                                                str_rate1
                                        );
                                    } else if (str_rate1.equals("4.0")) {
                                        str_rate1 = "90";
                                        new SubmitFeedback().execute(
                                                userId, fb_orderid,
                                                str_rate1
                                        );
                                    } else if (str_rate1.equals("5.0")) {
                                        str_rate1 = "100";
                                        new SubmitFeedback().execute(
                                                userId, fb_orderid,
                                                str_rate1
                                        );
                                    }




                                }

                            }
                        });
                    }
                } else {
                    // Reached when the check threw an exception; this panel shows fixed English
                    // text instead of a string resource.
                    CommonFunction.dismissTProgress();
                    lay_feed.setVisibility(View.GONE);
                    lay_disfeed.setVisibility(View.GONE);
                    lay_noresp.setVisibility(View.VISIBLE);
                    tv_no_resp
                            .setText("Something went wrong, please try again later");
                    btn_ok_noresp.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            add_dialog.dismiss();
                        }
                    });
                }
            }

        }

        /**
         * Sends one rating and reports the outcome in a toast; the parameters must be user id,
         * order id and rating, in that order.
         */
        private class SubmitFeedback extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                CommonFunction.showTProgress(con);
            }

            /**
             * Returns the success text, or null if anything throws; a "0" response also saves the
             * server message for the toast.
             */
            @Override
            protected String doInBackground(String... params) {
                try {
                    String url;
                    CommonFunction cf = RideHistory.cf;
                    url = cf.api + cf.php_feedback;
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("userid",
                            params[0]));
                    nameValuePairs.add(new BasicNameValuePair("orderid",
                            params[1]));
                    nameValuePairs.add(new BasicNameValuePair("rate1",
                            params[2]));

                    System.out.println("feedback input value" + params[0] + " "
                            + params[1] + " " + params[2]);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                            HTTP.UTF_8));
                    ResponseHandler<String> rh = new BasicResponseHandler();
                    response = httpclient.execute(httppost, rh);
                    System.out.println("feedback response"
                            + response.toString());
                    JSONObject object = new JSONObject(response);
                    str_result = object.getString("success");
                    if (Integer.parseInt(str_result) == 0) {
                        System.out.println("feedback failure");
                        str_message = object.getString("message");
                    } else if (Integer.parseInt(str_result) == 1) {
                        System.out.println("feedback success");
                    }
                } catch (Exception e) {
                    System.out.println("AsyncTask feedback error"
                            + e.getMessage());
                    return null;
                }
                return str_result;
            }

            /**
             * A "1" shows the thank-you resource; any other success value shows the static
             * str_message, and null shows the generic error.
             */
            protected void onPostExecute(String result) {
                CommonFunction.dismissTProgress();
                if (result != null) {
                    if (result.equals("1")) {
                        Toast.makeText(con,
                                con.getResources().getString(R.string.thanksforvaluablefeedback),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(con, str_message, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(con,
                            con.getResources().getString(R.string.somethingwentwrong),
                            Toast.LENGTH_SHORT).show();
                }

            }

        }

        /**
         * Also copies len into arrlen; the count itself was fixed when the adapter was built.
         */
        @Override
        public int getGroupCount() {
            arrlen = len;
            return arrlen;
        }

        /**
         * Every ride has exactly one detail row.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        /**
         * No item objects are exposed; every view is bound from the static arrays by position.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        /**
         * Group ids are simply positions, and hasStableIds reports false to match.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Binds the collapsed row of a ride: booking id, pickup date and time, and total with
         * currency code, each behind a label from the string resources.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ridehistory_groupview,
                        null);

                holder.rellay = (LinearLayout) convertView
                        .findViewById(R.id.mainlayout);
                holder.text = (TextView) convertView
                        .findViewById(R.id.TextView01);
                holder.datetext = (TextView) convertView.findViewById(R.id.date);
                holder.fare = (TextView) convertView.findViewById(R.id.TextView02);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Same "null" test as the detail row; the two views share the arrays, so whichever is
            // bound first strips the ride's fields for the other.
            if (!arr_pickloc[groupPosition].contains("null")
                    && !arr_droploc[groupPosition].contains("null")
                    && !arr_pickdate[groupPosition].contains("null")
                    && !arr_picktime[groupPosition].contains("null")
                    && !arr_fare[groupPosition].contains("null")
                    && !arr_bookingid[groupPosition].contains("null")
                    && !arr_ccode[groupPosition].contains("null")
                    && !arr_dist[groupPosition].contains("null")
                    && !arr_dur[groupPosition].contains("null")
                    && !arr_waiting[groupPosition].contains("null")
                    && !arr_tracking[groupPosition].contains("null")
                    && !arr_discounttot[groupPosition].contains("null")
                    && !arr_promocode[groupPosition].contains("null")
                    && !arr_total[groupPosition].contains("null")) {
                // The amount label shows the total field followed by the currency code, not the
                // fare field.
                holder.text.setText(Html.fromHtml(con.getResources().getString(R.string.tv_BookingIdHash)+" "+arr_bookingid[groupPosition]));
                holder.datetext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_Date)+" : "+arr_pickdate[groupPosition]
                        + " " + con.getResources().getString(R.string.tv_Time)+" : "+arr_picktime[groupPosition]));
                holder.fare.setText(Html
                        .fromHtml(con.getResources().getString(R.string.tv_Amt)+" : "+arr_total[groupPosition]
                                + arr_ccode[groupPosition]));

            } else {
                arr_pickloc[groupPosition] = arr_pickloc[groupPosition]
                        .replace("null", "");
                arr_droploc[groupPosition] = arr_droploc[groupPosition]
                        .replace("null", "");
                arr_pickdate[groupPosition] = arr_pickdate[groupPosition]
                        .replace("null", "");
                arr_picktime[groupPosition] = arr_picktime[groupPosition]
                        .replace("null", "");
                arr_tracking[groupPosition] = arr_tracking[groupPosition]
                        .replace("null", "");
                arr_fare[groupPosition] = arr_fare[groupPosition].replace(
                        "null", "");
                arr_bookingid[groupPosition] = arr_bookingid[groupPosition]
                        .replace("null", "");
                arr_ccode[groupPosition] = arr_ccode[groupPosition].replace(
                        "null", "");
                arr_dist[groupPosition] = arr_dist[groupPosition].replace(
                        "null", "");
                arr_dur[groupPosition] = arr_dur[groupPosition].replace("null",
                        "");
                arr_waiting[groupPosition] = arr_waiting[groupPosition]
                        .replace("null", "");
                arr_discounttot[groupPosition] = arr_discounttot[groupPosition]
                        .replace("null", "");
                arr_promocode[groupPosition] = arr_promocode[groupPosition]
                        .replace("null", "");
                arr_total[groupPosition] = arr_total[groupPosition].replace(
                        "null", "");


                // Same text as the branch above, built from the stripped values.
                holder.text.setText(Html.fromHtml(con.getResources().getString(R.string.tv_BookingIdHash)+" "+arr_bookingid[groupPosition]));
                holder.datetext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_Date)+" : "+arr_pickdate[groupPosition]
                        + " " + con.getResources().getString(R.string.tv_Time)+" : "+arr_picktime[groupPosition]));
                holder.fare.setText(Html
                        .fromHtml(con.getResources().getString(R.string.tv_Amt)+" : "+arr_total[groupPosition]
                                + arr_ccode[groupPosition]));
            }
            return convertView;
        }

        /**
         * Detail rows are not selectable; their own buttons handle the clicks.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

}
