/*
 * Fetches the payment methods from the server and shows them in a popup list; tapping a row copies
 * the chosen name into the given TextView. doInBackground joins each product's paymethod into a
 * "~"-separated string and splits it into the static array arr_str_paytype. onPostExecute opens
 * the popup at the centre of the layout and binds EfficientAdapter, whose rows read that same
 * static array by position. The result code, message and array are static, so all instances and
 * the adapter share them.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**This is an PayTypeTask extend AyncTask
 * this class is used for getting the paytypename from the server and showing the list on post execute */

public class PayTypeTask extends AsyncTask<String, Void, String> {

	String response = null;
	ListView list = null;
	/**
	 * Static and shared by all instances. onPostExecute reads str_message when the code is not
	 * "1".
	 */
	static String str_message = "", str_result = "";
	public static String str_paytype = "";
	static Context con;
	LinearLayout lay;
	PopupWindow popWin;
	ListView listView ;
	TextView textView,textView2;
	static CommonFunction cf;
	/**
	 * Read by both the adapter and the click listener. The adapter's row count is fixed to this
	 * array's length when it is bound.
	 */
	public static String[] arr_str_paytype;

	// constructor
	public PayTypeTask(Context context,PopupWindow popWin,LinearLayout lay,ListView listView,TextView textView,TextView textView2) {
		con = context;
		this.popWin=popWin;
		this.lay=lay;	
		this.listView=listView;
		this.textView=textView;
		this.textView2=textView2;
		// cf is static, so this assignment replaces the CommonFunction used by every instance.
		this.cf = new CommonFunction(con);
	}

	@Override
	protected String doInBackground(String... params) {
		
		try {
			HttpClient client = new DefaultHttpClient();
			// No entity is set, so the request is a POST with an empty body.
			HttpPost put_paytype = new HttpPost(cf.api + cf.php_PAY_TYPE);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			response = client.execute(put_paytype, responseHandler);
			System.out.println("paytype response" + response.toString());

			JSONObject jObj = new JSONObject(response);
			str_result = jObj.getString("success");
			if (Integer.parseInt(str_result) == 0) {
				System.out.println("paytype failure");
				str_message = jObj.getString("message");

			} else if (Integer.parseInt(str_result) == 1) {
				System.out.println("paytype success");
				
				// Reset before concatenating so that names from an earlier run do not accumulate.
				str_paytype = "";
            	
            	JSONArray jData_Array = jObj.getJSONArray("product");

            	for(int i=0;i<jData_Array.length();i++){
            		JSONObject jo = jData_Array.getJSONObject(i);
        			   
            		// Each name is followed by "~". For example, Cash then Card builds
            		// "Cash~Card~".
            		str_paytype = str_paytype + jo.getString("paymethod") + "~" ;
            		
        		  System.out.println("paytype output value" + str_paytype);
            	} 
            	
            	// split drops trailing empty strings, so "Cash~Card~" becomes ["Cash","Card"] with
            	// length 2. A name containing "~" would split into extra entries.
            	arr_str_paytype= str_paytype.split("~");
			}
		} catch (Exception e) {
			// str_result is not cleared here, so the returned value is whatever it held when the
			// exception was thrown.
			System.out.println("AsyncTask paytype error" + e.getMessage());
		}
		return str_result;
	}

	protected void onPreExecute() {
		cf.showTProgress(con);
	}

	@Override
	protected void onPostExecute(String result) {
		cf.dismissTProgress();

		if (result != null) {
			if (result.equals("1")) {
				try {
					// The popup is shown and its list bound on the UI thread, after the background
					// fetch has completed.
					popWin.showAtLocation(lay, Gravity.CENTER, 0, 0);
			        listView.setAdapter(new EfficientAdapter(con,arr_str_paytype.length));
			        
			        listView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
							// position indexes straight into arr_str_paytype, which matches the
							// adapter's rows because getCount returns that array's length.
							textView.setText(arr_str_paytype[position]);
			
							popWin.dismiss();
							
						}
			        }); 
				} catch (Exception e) {
					System.out.println("cartype post execute" + e.getMessage());
				}
			} else {
				Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(con,
					con.getResources().getString(R.string.somethingwentwrong),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Rows are backed only by positions. The text comes from the outer static arr_str_paytype, and
	 * len is captured at construction.
	 */
	public static class EfficientAdapter extends BaseAdapter {

		
		int len=0, arrlen = 0;
	    View v;
	    ViewHolder holder;
	    private LayoutInflater mInflater;    
	    
	    public EfficientAdapter(Context context,int len) {
	
	    	this.mInflater=LayoutInflater.from(context);	    	
	    	this.len = len;
	    }
	

	    public int getCount() {
	    	
	    		arrlen = len;
	        
	        return arrlen;
	    }
	
	    /**
	     * The item for a row is just its position index.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(final int position, View convertView, ViewGroup parent) { 		
            
            // View-holder pattern: inflate and look up the views once, cache them in the tag, and
            // reuse them when the list recycles a row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listcontent, null);
                holder.text_paytype = (TextView)convertView.findViewById(R.id.tv_categoryname);
                holder.img_carimg = (ImageView)convertView.findViewById(R.id.img_categoryimg);
                convertView.setTag(holder);
            } else {  
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Removes every literal "null" substring, for example "Cashnull" becomes "Cash". The
            // result is written back into the shared array, so the click listener copies the
            // cleaned text. Names are rendered as HTML.
            if(arr_str_paytype[position].contains("null")) {
            	arr_str_paytype[position] = arr_str_paytype[position].replace("null", "");
                holder.text_paytype.setText(Html.fromHtml(arr_str_paytype[position])); 
               
           	} 
            else {
            	holder.text_paytype.setText(Html.fromHtml(arr_str_paytype[position])); 
                
            }

            return convertView;
	    }

		static class ViewHolder {
		    	TextView text_paytype;
		        ImageView img_carimg;
		    }

		
	}
}
