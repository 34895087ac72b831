/*
 * Loads the car categories from the server in the background and lists them in a popup whose
 * choice sets the car type and starts a fare request. onPreExecute shows a progress dialog and
 * swaps the fare text for a spinner, doInBackground posts to the car-type endpoint and splits the
 * JSON reply into three parallel arrays, and onPostExecute opens the popup and binds the nested
 * adapter to them. The arrays, context, helper, booking type and distance are static, so the
 * adapter and click handler use what the latest constructed or run task stored.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.R;
import com.squareup.picasso.Picasso;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker thread class which loads the car types from the server
 * and shows them in a popup list.
 */
public class CarTypeTask extends AsyncTask<String, Void, String>
{
    /**
     * Category id, name and image URL of each product joined with '~' while parsing, e.g. two
     * products give "3~5~"; the booking type and distance are set by the constructor and passed on
     * to the fare request.
     */
    public static String str_category = "", str_category_name = "", str_category_img = "",str_BookingType = "",str_Distance="0";
    /**
     * Parallel arrays: index i of each describes one product, and the popup's row count is
     * arr_str_category.length.
     */
    public static String arr_str_category[], arr_str_category_name[], arr_str_category_img[];
    static CommonFunction cf;
    /**
     * Static so the static adapter can hand it to Picasso; each constructor replaces it along with
     * cf.
     */
    static Context con;
    // Json message and result
    static String str_message = "",str_result = "";
    ListView list = null;
    String response = null;
    PopupWindow popWin;
    LinearLayout lay;
    ListView listView;
    ProgressBar pb_fare;
    TextView tv_cartype,tv_fare,tv_dropAdd;


    /**
     * The views passed here are used only from onPreExecute, onPostExecute and the item click
     * handler, all on the UI thread.
     */
    public CarTypeTask(Context c, PopupWindow popw, LinearLayout l, ListView lv, TextView tv,TextView tvfare,TextView tvdropadd,String BookingType,String Distance,ProgressBar pbfare)
    {
        super();
        this.con = c;
        this.popWin = popw;
        this.lay = l;
        this.listView = lv;
        this.tv_cartype = tv;
        this.tv_fare=tvfare;
        this.tv_dropAdd=tvdropadd;
        this.pb_fare=pbfare;
        this.str_BookingType= BookingType;
        this.str_Distance= Distance;

        cf = new CommonFunction(con);
    }
    @Override
    protected String doInBackground(String... urls) {

        try {
            // Defined URL  where to send data
            HttpClient httpClient = new DefaultHttpClient();
            String URL = cf.api+ cf.php_CAR_TYPE;
            HttpPost httpPost = new HttpPost(URL);

            // Send data
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above, which the catch turns into a null result.
            this.response = httpClient.execute(httpPost, responseHandler);
            System.out.println("cartype response"+this.response.toString());
            JSONObject jsonResponse = new JSONObject(this.response);
            str_result = jsonResponse.getString("success");

            // A non-numeric "success" throws NumberFormatException, which the catch below
            // takes as a failure.
            if (Integer.parseInt(str_result) == 0)
            {
                System.out.println("cartype failure");
                str_message = jsonResponse.getString("message");
            }
            else if (Integer.parseInt(str_result) == 1)
            {
                System.out.println("cartype success");
                // Cleared so the joins start empty instead of appending to an earlier run's rows.
                str_category="";
                str_category_name="";
                str_category_img="";
                JSONArray products = jsonResponse.getJSONArray("product");
                for (int i = 0; i < products.length(); i++)
                {
                    JSONObject c = products.getJSONObject(i);

                    // Each value gets a trailing '~', e.g. cate 3 adds "3~"; a missing cate, type
                    // or carimg key throws JSONException and the load fails.
                    str_category = str_category + c.getString("cate") + "~";
                    str_category_name = str_category_name + c.getString("type") + "~";
                    str_category_img = str_category_img + c.getString("carimg") + "~";
                    System.out.println("cartype output value"+str_category+" "+str_category_name+" "+str_category_img);
                }
                // split drops trailing empty strings: "a~b~" gives ["a","b"] and an empty product
                // array gives [""] of length 1. The name and image arrays keep them (limit -1), so
                // an empty last name or image still has its entry; they are read only up to the
                // row count taken from arr_str_category.
                arr_str_category = str_category.split("~");
                arr_str_category_name = str_category_name.split("~", -1);
                arr_str_category_img = str_category_img.split("~", -1);
            }
        }
        catch (Exception e)
        {
            // Any failure, also after "success" was read, returns null, which onPostExecute shows
            // as somethingwentwrong; the static str_result must not keep an earlier run's "1".
            str_result = null;
            System.out.println("AsyncTask cartype error" + e.getMessage());
        }

        return str_result;
    }
    /**
     * Runs on the UI thread before doInBackground; the progress dialog it opens is closed first in
     * onPostExecute.
     */
    @Override
    protected void onPreExecute()
    {
        cf.showTProgress(con);
        pb_fare.setVisibility(View.VISIBLE);
        tv_fare.setVisibility(View.GONE);
    }

    /**
     * Holds only the row count and reads the static arrays on each getView, so it is bound only
     * after a successful parse fills them, as onPostExecute does.
     */
    public static class EfficientAdapter extends BaseAdapter
    {
        View v;
        private LayoutInflater mInflater;
        static class ViewHolder
        {
            TextView text_cartype;
            ImageView img_carimg;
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

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Views are looked up only when a new row is inflated; a recycled row carries its
                // holder as the tag.
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = mInflater.inflate(R.layout.listcontent, null);
                    holder.text_cartype = (TextView) convertView.findViewById(R.id.tv_categoryname);
                    holder.img_carimg = (ImageView) convertView.findViewById(R.id.img_categoryimg);

                    convertView.setTag(holder);
                } else {
                    holder = (CarTypeTask.EfficientAdapter.ViewHolder) convertView.getTag();
                }

                try
                {
                    // If any of the three fields contains the text "null", that text is removed
                    // from the name and image in place, e.g. "nullSedan" becomes "Sedan", written
                    // back into the static arrays so later calls see it cleaned; both branches
                    // then render the same way.
                    if (arr_str_category[position].contains("null") || arr_str_category_name[position].contains("null") || arr_str_category_img[position].contains("null")) {
                        arr_str_category_name[position] = arr_str_category_name[position].replace("null", "");
                        arr_str_category_img[position] = arr_str_category_img[position].replace("null", "");
                        // Html.fromHtml renders markup in the name, e.g. "&amp;" shows as "&".
                        holder.text_cartype.setText(Html.fromHtml(arr_str_category_name[position]));
                        if (arr_str_category_img[position] != null) {
                            Picasso.with(con).load(arr_str_category_img[position])
                                    .into(holder.img_carimg);
                        }
                    } else {
                        holder.text_cartype.setText(Html.fromHtml(arr_str_category_name[position]));
                        if (arr_str_category_img[position] != null) {
                            Picasso.with(con).load(arr_str_category_img[position])
                                    .into(holder.img_carimg);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }
    @Override
    protected void onPostExecute(String result) {

        cf.dismissTProgress();

        if (result != null)
        {
            // Only "1" opens the popup; "0" toasts the message just stored, and any other non-null
            // value toasts str_message as an earlier run left it, or "" if none did.
            if (result.equals("1"))
            {
                try
                {
                    popWin.showAtLocation(lay, Gravity.CENTER, 0, 0);

                    // The click handler below reads the same static arrays at the clicked
                    // position.
                    listView.setAdapter(new EfficientAdapter(con, arr_str_category.length));
                    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            tv_cartype.setText(arr_str_category_name[position]);
                            popWin.dismiss();

                            // The car type text is set and the popup closed even offline; only the
                            // fare request needs a connection.
                            if (cf.IsInternetOn()) {
                                if (str_BookingType != null)
                                {
                                    if (arr_str_category[position] != null && arr_str_category_name[position] != null) {
                                        cf.str_CarCateg = arr_str_category[position];
                                        // The plan screen's fare requests and booking read the car type here.
                                        MainActivity.str_carType = cf.str_CarCateg;

                                            // Calls GetFareTask's ip_Dropoff with the chosen
                                            // category id, the drop-off and fare views, booking
                                            // type, distance and fare spinner.
                                            new GetFareTask().ip_Dropoff(con,tv_dropAdd,tv_fare,arr_str_category[position],str_BookingType,str_Distance,pb_fare);
                                    }
                                }
                            } else {
                                Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    System.out.println("cartype post execute" + e.getMessage());
                }
            }
            else
            {
                Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Reached when doInBackground hit an exception and returned null.
            Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }
}
