/*
 * Lists the user's saved payment cards for a pending ride booking, and lets the user book with one
 * of them or add a new card. onCreate copies the trip details from the launching Intent into
 * string fields, then starts task. task posts the user id on a background thread and, back on the
 * UI thread, splits the returned card records into parallel arrays indexed by list position.
 * EfficientAdapter draws each row from those arrays. Tapping a row opens a confirmation dialog
 * whose cancelbtn starts OrderIDTask with the trip fields and that row's brand and autoid. The
 * add-new button builds a popup list and passes it, with the trip fields, to CardTypeTask.
 */
package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CardTypeTask;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.OrderIDTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SavedCardsActivity extends AppCompatActivity {
    CommonFunction cf;
    public static ListView listvalue;
    Button btn_addnew;
    /**
     * The str_ fields collect one "~"-terminated value per card while the response is read. The
     * arr_ fields hold those values split back out, so index i in every arr_ array refers to the
     * same card.
     */
    private String str_Brand = "", str_name = "", str_alies = "", str_cvc = "", str_expDate = "", str_cardNumber = "", str_autoid = "";
    String[] arr_Brand = null, arr_name = null, arr_alies = null, arr_cvc = null, arr_expDate = null, arr_cardNumber = null, arr_autoid = null;
    public static ActionBar actionBar;
    /**
     * Trip details copied from the Intent in onCreate and passed unchanged to CardTypeTask and
     * OrderIDTask.
     */
    String str_distance = "", str_fare = "", str_date = "", str_time = "", str_cartype = "", str_bookingType = "", str_cardtype = "", str_paytype = "";
    /**
     * Static, so the popup and its inner list built by the add-new click stay reachable after the
     * click handler returns.
     */
    public static PopupWindow popupWindow;
    public static View popupView;
    public static boolean isPopupshowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null for an absent key, so each toString() here throws unless the
        // launching Intent supplies all eight extras.
        str_distance = getIntent().getStringExtra("distance").toString();
        str_fare = getIntent().getStringExtra("fare").toString();
        str_date = getIntent().getStringExtra("date").toString();
        str_time = getIntent().getStringExtra("time").toString();
        str_cartype = getIntent().getStringExtra("cartype").toString();
        str_bookingType = getIntent().getStringExtra("bktype").toString();
        str_paytype = getIntent().getStringExtra("paytype").toString();
        // Kept in the static CommonFunction.Str_userId, which both the saved-cards request and the
        // OrderIDTask call read.
        CommonFunction.Str_userId = getIntent().getStringExtra("userid").toString();
        setContentView(R.layout.activity_saved_cards);
        cf = new CommonFunction(SavedCardsActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_savedcards);
        TextView tv_msgNo = (TextView) findViewById(R.id.tv_msg);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_savedcard);
        btn_addnew = (Button) findViewById(R.id.btn_addnew);
        // With no connection the list is never requested and the progress bar stays hidden,
        // because only task's constructor makes it visible.
        if (cf.IsInternetOn()) {
            new task(listView, tv_msgNo, progressBar).execute(CommonFunction.Str_userId);
        } else {
            cf.snack_bar_Internet(listView, SavedCardsActivity.this);
        }

        btn_addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cf.onbtvib(getApplicationContext(), CommonFunction.Vib_Onclick_Ms);
                    // inflate the layout of the popup window
                    LayoutInflater inflater = (LayoutInflater)
                            SavedCardsActivity.this.getLayoutInflater();
                    // Inflated with a null parent, so the root layout params of listvalue_type are
                    // ignored and the window size comes from the WRAP_CONTENT values below.
                    popupView = inflater.inflate(R.layout.listvalue_type, null);
                    listvalue = (ListView)
                            popupView.findViewById(R.id.list_value);
                    // create the popup window
                    popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setTouchable(true);
                    // On older platform versions, a popup needs a non-null background drawable
                    // before setOutsideTouchable lets an outside tap dismiss it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    isPopupshowing = true;
                    if (cf.IsInternetOn()) {
                        // The popup is not shown here; CardTypeTask receives the window, the
                        // anchor button and the inner list along with the trip fields.
                        new CardTypeTask(SavedCardsActivity.this, popupWindow, btn_addnew, listvalue, str_distance, str_fare, str_date, str_time, str_cartype, str_bookingType, str_paytype).execute();
                    } else {
                        Toast.makeText(SavedCardsActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.println("Adding card alert exception=" + e.getMessage());
                }
            }
        });
    }

    /**
     * Closes this screen, which returns to whatever activity launched it.
     */
    public void back() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen is finished directly, so the default back handling never runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Row count is fixed at construction. Each row is read from the outer arr_ arrays, which must
     * already be filled when the adapter is set. getItem and getItemId both return the position
     * itself.
     */
    class EfficientAdapter extends BaseAdapter {
        ViewHolder holder;
        Context context;
        LayoutInflater inflater;
        /**
         * Set to obj.length(). Each arr_ array holds one extra trailing empty element left by the
         * final "~", and that element is never shown.
         */
        int length = 0;
        View cnView;

        public EfficientAdapter(Context context, int index) {
            this.context = context;
            this.length = index;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; a recycled view brings
            // its ViewHolder back through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_savedcard, null);

                holder.img_back = (ImageView) convertView.findViewById(R.id.img_backk);
                holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
                holder.tv_cardNumber = (TextView) convertView.findViewById(R.id.tv_cardNumber);

                convertView.setTag(holder);
                cnView = convertView;
            } else {
                holder = (ViewHolder) convertView.getTag();
                cnView = convertView;
            }
            // This is a substring test, so any of the five fields containing "null" anywhere sends
            // the row to the else branch. org.json's getString returns the text "null" for a JSON
            // null. The else branch strips every "null" substring from this row's fields in place
            // before showing them. For example, brand "null" becomes "", giving an empty label and
            // an image URL ending at the folder path. Because the stripping changes the arrays
            // themselves, OrderIDTask later receives the stripped values.
            if (!(arr_Brand[position].contains("null")) && !(arr_cardNumber[position].contains("null")) && !(arr_autoid[position].contains("null")) && !(arr_name[position].contains("null")) && !(arr_expDate[position].contains("null"))) {
                holder.tv_brand.setText(Html.fromHtml(arr_Brand[position]));
                holder.tv_cardNumber.setText(Html.fromHtml(arr_cardNumber[position]));

                // Spaces are percent-encoded for the URL, so "American Express" becomes
                // "American%20Express" before it is appended to the image folder path.
                String str_imageBrand = arr_Brand[position].replace(" ", "%20");
                System.out.println("image url " + str_imageBrand);

                cf.image(context, "http://www.payimages.example/images/pay/" + str_imageBrand, holder.img_back);
            } else {
                arr_Brand[position] = arr_Brand[position].replace("null", "");
                arr_cardNumber[position] = arr_cardNumber[position].replace("null", "");
                arr_autoid[position] = arr_autoid[position].replace("null", "");
                arr_name[position] = arr_name[position].replace("null", "");
                arr_expDate[position] = arr_expDate[position].replace("null", "");

                holder.tv_brand.setText(Html.fromHtml(arr_Brand[position]));
                holder.tv_cardNumber.setText(Html.fromHtml(arr_cardNumber[position]));

                String str_imageBrand = arr_Brand[position].replace(" ", "%20");
                System.out.println("image url " + str_imageBrand);

                cf.image(context, "http://www.payimages.example/images/pay/" + str_imageBrand, holder.img_back);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img_back;
            TextView tv_brand, tv_cardNumber;
        }
    }

    /**
     * The constructor shows the progress bar. doInBackground posts the user id and returns the
     * card array, or null. onPostExecute hides the bar, then either fills the list and its tap
     * handler or shows the no-cards message.
     */
    private class task extends AsyncTask<String, Void, JSONArray> {
        ListView list;
        TextView tv_msgNo;
        ProgressBar progressBar;

        public task(ListView list, TextView tv_msgNo, ProgressBar progressBar) {
            this.list = list;
            this.tv_msgNo = tv_msgNo;
            this.progressBar = progressBar;
            // Runs on the thread that creates the task, which is the UI thread in onCreate.
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... sstr) {
            JSONArray jsonArray = null;
            try {
                HttpClient httppost = new DefaultHttpClient();
                HttpPost post = new HttpPost(cf.api + cf.php_SAVED_CARDS);
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("userid", sstr[0]));

                System.out.println("saved card task params[0]= " + sstr[0]);

                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                // BasicResponseHandler returns the body as a string and throws for any status of
                // 300 or above. The catch below turns that into a null result.
                String response = httppost.execute(post, new BasicResponseHandler());

                JSONObject jsonObject = new JSONObject(response);

                // A "success" of "1" returns the "product" array. A "0", or any other number,
                // leaves jsonArray null. A non-numeric value throws and is caught, so the result
                // is also null.
                switch (Integer.parseInt(jsonObject.getString("success"))) {
                    case 1:
                        jsonArray = jsonObject.getJSONArray("product");
                        break;
                    case 0:
                        break;
                }
                return jsonArray;
            } catch (Exception e) {
                System.out.println("saved card task Exception=" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray obj) {
            super.onPostExecute(obj);
            progressBar.setVisibility(View.GONE);
            // Null covers a failed request, success 0 and any parse error; all of them show the
            // no-cards message.
            if (obj != null) {
                try {
                    System.out.println("saved card task post exc= " + obj.length());
                    // Each value gets a "~" appended, so two cards branded Visa and Master build
                    // "Visa~Master~". A missing key makes getString throw, which skips the adapter
                    // setup entirely.
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject lJsonObj = obj.getJSONObject(i);
                        str_Brand = str_Brand + lJsonObj.getString("brand") + "~";
                        str_alies = str_alies + lJsonObj.getString("alias") + "~";
                        str_name = str_name + lJsonObj.getString("name") + "~";
                        str_cvc = str_cvc + lJsonObj.getString("cvc") + "~";
                        str_expDate = str_expDate + lJsonObj.getString("expdate") + "~";
                        str_cardNumber = str_cardNumber + lJsonObj.getString("cardno") + "~";
                        str_autoid = str_autoid + lJsonObj.getString("autoid") + "~";
                    }

                    // The -1 limit keeps trailing empty strings, so indices stay aligned. For
                    // example, "Visa~~" splits into ["Visa","",""]; the default limit would give
                    // ["Visa"], and reading index 1 would fail.
                    arr_Brand = str_Brand.split("~", -1);
                    arr_alies = str_alies.split("~", -1);
                    arr_name = str_name.split("~", -1);
                    arr_cvc = str_cvc.split("~", -1);
                    arr_expDate = str_expDate.split("~", -1);
                    arr_cardNumber = str_cardNumber.split("~", -1);
                    arr_autoid = str_autoid.split("~", -1);

                    list.setAdapter(new EfficientAdapter(SavedCardsActivity.this, obj.length()));

                    // An empty product array still gets an adapter with zero rows, and the message
                    // is shown as well.
                    if (obj.length() == 0) {
                        tv_msgNo.setVisibility(View.VISIBLE);
                    }
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            try {
                                // The dialog is non-cancelable, so only its two buttons close it.
                                final Dialog add_dialog = new Dialog(SavedCardsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                add_dialog.setCancelable(false);
                                add_dialog.getWindow().setContentView(R.layout.custom_dialog);
                                add_dialog.show();

                                TextView title_txt = (TextView) add_dialog.findViewById(R.id.textView1);
                                TextView detail_text = (TextView) add_dialog.findViewById(R.id.textView2);
                                TextView q_txt = (TextView) add_dialog.findViewById(R.id.textView3);

                                title_txt.setText("ALERT!!!");
                                q_txt.setText("Do you want to confirm booking?");

                                // Dismisses the dialog and, if the device is online, starts
                                // OrderIDTask for the tapped position. The array values are read
                                // at click time, after any in-place stripping by the adapter.
                                final Button cancel_btn = (Button) add_dialog.findViewById(R.id.cancelbtn);
                                cancel_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            add_dialog.dismiss();
                                            if (cf.IsInternetOn()) {
                                                new OrderIDTask(view, position, SavedCardsActivity.this, CommonFunction.Str_userId, str_distance, str_fare, str_date, str_time, str_cartype, str_bookingType, arr_Brand[position], str_paytype, arr_autoid[position]).execute();
                                            } else {
                                                Toast.makeText(SavedCardsActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception w) {
                                            System.out.println("calling booking method error=" + w.getMessage());
                                        }
                                    }
                                });
                                // okbtn only dismisses the dialog; no booking request is made from
                                // it.
                                Button INSTALL_BTN = (Button) add_dialog.findViewById(R.id.okbtn);
                                INSTALL_BTN.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        add_dialog.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                                System.out.println("booking confirmation alerterror" + e.getMessage());
                                Toast.makeText(SavedCardsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    System.out.println("saved card task= " + e.getMessage());
                }
            } else {
                tv_msgNo.setVisibility(View.VISIBLE);
            }
        }
    }
}
