/*
 * Loads the payment types for a given pay method from the server in the background and lists them
 * in a popup whose choice is handed on for a card payment. onPreExecute shows a progress dialog,
 * doInBackground posts the pay method and splits the reply into parallel name and image arrays,
 * and onPostExecute opens the popup anchored on the add-new button and binds the nested adapter.
 * The arrays, context, helper and trip values are all static, so the adapter and click handler use
 * what the latest constructed or run task stored.
 */
package com.quadero.keke_g.Supports;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
 * Worker thread class which loads the payment types from the server.
 *
 * purpose of this class -
 *      Payment screen popup --> lists the card types; the chosen one is used for the payment.
 *
 */
public class CardTypeTask extends AsyncTask<String, Void, String> {
    /**
     * Shared helper and context, replaced by each constructor; the static adapter uses con for
     * Picasso.
     */
    static CommonFunction cf;
    static Context con;
    static String str_result = "";
    /**
     * Parallel arrays: index i of each is one payment type's name and image URL; the row count
     * comes from arr_str_paytype.
     */
    public static String[] arr_str_paytype, arr_str_payImg;
    /**
     * '~'-joined names and image URLs built while parsing, e.g. two types give "Visa~Cash~".
     */
    public static String str_paytypes = "", str_payImg = "";
    static String str_message = "";
    /**
     * Trip values set by the constructor; being static, each new task replaces them, and the click
     * handler passes them to the payment call.
     */
    public static String str_time = "", str_cartype = "", str_date = "",
            str_paytype = "", str_fare = "", str_bookingType = "",
            str_distance = "";
    ListView list = null;
    String response = null;
    PopupWindow popWin;
    Button btn_addnew;
    ListView listView;

    /* constructor */

    public CardTypeTask(Context c, PopupWindow popw, Button btnaddnew, ListView lv, String distance,
            String amount, String date, String time, String cartype, String bookingtype, String paytype)
    {
        super();
        con = c;
        this.popWin = popw;
        this.btn_addnew = btnaddnew;
        this.listView = lv;
        // Distance, amount, date, time, car type and booking type are passed to Payment_byCard on
        // a click; the pay method also goes out as the request's paymethod field.
        this.str_distance = distance;
        this.str_fare = amount;
        this.str_date = date;
        this.str_time = time;
        this.str_cartype = cartype;
        this.str_bookingType = bookingtype;

        this.str_paytype = paytype;

        cf = new CommonFunction(con);
    }

    @Override
    protected String doInBackground(String... urls)
    {

        try {
            // Defined URL  where to send data
			HttpClient httpClient = new DefaultHttpClient();
            String URL = cf.api+ cf.php_PAY_TYPE;
            HttpPost httpPost = new HttpPost(URL);

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The single form field paymethod carries the pay method given to the constructor,
            // URL-encoded as UTF-8.
            BasicNameValuePair bNameValuePair = new BasicNameValuePair("paymethod", this.str_paytype);

            System.out.println("cardtype input value"+ this.str_paytype);

            nameValuePairs.add(bNameValuePair);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above, ending in the catch.
            this.response = httpClient.execute(httpPost, responseHandler);
            System.out.println("cardtype response"+this.response.toString());

            JSONObject jsonResponse = new JSONObject(this.response);
            str_result = jsonResponse.getString("success");

            // A non-numeric success throws NumberFormatException and ends in the catch; "0" stores
            // the server message for the toast.
            if (Integer.parseInt(str_result) == 0) {
                System.out.println("cardtype failure");
                str_message = jsonResponse.getString("message");
            } else if (Integer.parseInt(str_result) == 1) {
                System.out.println("cardtype success");
                // Cleared so this run's rows do not append to an earlier run's.
                str_paytypes="";
                str_payImg="";
                JSONArray products = jsonResponse.getJSONArray("product");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject c = products.getJSONObject(i);
                    // Each value gets a trailing '~'; a missing paytype or paytypeimg key throws
                    // JSONException and ends the parse in the catch.
                    str_paytypes = str_paytypes + c.getString("paytype") + "~";
                    str_payImg = str_payImg + c.getString("paytypeimg") + "~";

                    System.out.println("cardtype output value str_paytypes" + str_paytypes);
                    System.out.println("cardtype output value str_payImg" + str_payImg);
                }
                // split drops trailing empty strings, so "Visa~Cash~" gives ["Visa","Cash"] and an
                // empty product list gives [""], a single row.
                arr_str_paytype = str_paytypes.split("~");
                arr_str_payImg = str_payImg.split("~");
            }
        } catch (Exception e) {
            System.out.println("AsyncTask cardtype error" + e.getMessage());
        }

        return str_result;
    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground; the progress dialog is closed first thing
        // in onPostExecute.
        cf.showTProgress(con);
    }
    /**
     * Holds only the row count and reads the static arrays on each getView, so it must be bound
     * after a successful parse, as onPostExecute does.
     */
    public static class EfficientAdapter extends BaseAdapter
    {
        View v;
        private LayoutInflater mInflater;
        static class ViewHolder
        {
            TextView text_cardtype;
            ImageView img;
        }


        ViewHolder holder;

        public EfficientAdapter(Context context, int length)
        {
            mInflater = LayoutInflater.from(context);
            len = length;
        }

        int len = 0, arrlen = 0;

        public int getCount()
        {
            arrlen = len;
            return arrlen;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {


                // Views are looked up only when a new row is inflated; recycled rows carry their
                // holder as the tag.
                if (convertView == null)
                {
                    holder = new ViewHolder();

                    convertView = mInflater.inflate(R.layout.listcontent, null);
                    holder.text_cardtype = (TextView) convertView.findViewById(R.id.tv_categoryname);
                    holder.img = (ImageView) convertView.findViewById(R.id.img_categoryimg);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (EfficientAdapter.ViewHolder) convertView.getTag();
                }


                try
                {

                    // A field containing the text "null" has it removed in place from both arrays,
                    // e.g. "nullCash" becomes "Cash", so later calls see the cleaned value; both
                    // branches then render alike.
                    if (arr_str_paytype[position].contains("null") || arr_str_payImg[position].contains("null")) {
                        arr_str_paytype[position] = arr_str_paytype[position].replace("null", "");
                        arr_str_payImg[position] = arr_str_payImg[position].replace("null", "");
                        holder.text_cardtype.setText(Html.fromHtml(arr_str_paytype[position]));
                        if (arr_str_payImg[position] != null) {
                            Picasso.with(con).load(arr_str_payImg[position])
                                    .into(holder.img);
                        }
                    } else {
                        holder.text_cardtype.setText(Html.fromHtml(arr_str_paytype[position]));
                        if (arr_str_payImg[position] != null) {
                            Picasso.with(con).load(arr_str_payImg[position])
                                    .into(holder.img);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    @Override
    protected void onPostExecute(String result)
    {

        cf.dismissTProgress();

        if (result != null)
        {
            // Only "1" opens the popup; any other non-null value shows the static str_message.
            if (result.equals("1"))
            {
                try
                {
                    // Shown centered in the window holding the add-new button, then filled with
                    // one row per payment type.
                    popWin.showAtLocation(btn_addnew, Gravity.CENTER, 0, 0);

                    listView.setAdapter(new EfficientAdapter(con, arr_str_paytype.length));
                    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Hands the chosen type's name and the stored trip values to the
                            // helper's Payment_byCard, then closes the popup.
                            cf.Payment_byCard(arr_str_paytype[position],str_distance,str_fare,str_date,str_time,str_cartype,str_bookingType,str_paytype);
                            popWin.dismiss();
                        }
                    });
                }
                catch (Exception e)
                {
                    System.out.println("cardtype post execute"+e.getMessage());
                }
            }
            else
            {
                Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }
}
