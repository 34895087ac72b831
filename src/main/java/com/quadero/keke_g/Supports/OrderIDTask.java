/*
 * Asks the server for a new order id for a user and, on success, passes that id with the stored
 * trip details to CommonFunction.confirmbooking_new. The constructor writes the booking details
 * into static fields, so all instances share them and the most recently constructed task's values
 * are the ones used. doInBackground posts only the user id, parses the JSON reply and returns its
 * success code. onPostExecute runs on the UI thread, hides the progress shown in onPreExecute, and
 * then either confirms the booking or toasts the server message or a generic error.
 */
package com.quadero.keke_g.Supports;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.quadero.keke_g.R;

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

/**This is an OrderIDTask extend AyncTask
 * this class is used for getting the Orderid from the server and call the confirm booking on post execute,
 * this is a order id from server based orderid is created*/

public class OrderIDTask extends AsyncTask<Void, Void, String> {

	private View mView;
	private int mPosition;
	String response = null;
	CommonFunction cf;
	static String str_message = "", str_result = "";
	static Context con;

	/**
	 * Static, so values set by one instance's constructor are seen by every instance. str_orderid
	 * is filled from the server reply, not from the constructor.
	 */
	public static String str_orderid = "", str_userid = "", str_distance = "",
			str_fare = "", str_date = "", str_time = "", str_cartype = "",
			str_bookingType = "", str_cardtype = "", str_paytype = "",
			str_autoid = "";

	// constructor
	public OrderIDTask(View v, int position, Context context, String str_userid,
			String str_distance, String str_fare, String str_date,
			String str_time, String str_cartype, String str_bookingType,
			String str_cardtype, String str_paytype, String str_autoid) {

		mView = v;
		mPosition = position;
		con = context;
		// this.str_x here writes the static field; there is no per-instance copy.
		this.str_userid = str_userid;
		this.str_distance = str_distance;
		this.str_fare = str_fare;
		this.str_date = str_date;
		this.str_time = str_time;
		this.str_cartype = str_cartype;
		this.str_bookingType = str_bookingType;
		this.str_cardtype = str_cardtype;
		this.str_paytype = str_paytype;
		this.str_autoid = str_autoid;

	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(
					cf.api + cf.php_ORDERID);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid",
					OrderIDTask.str_userid));
			System.out
					.println("orderid input value" + OrderIDTask.str_userid);

			// The form body is UTF-8 encoded and carries only userid=<id>.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body for 2xx statuses and throws for status 300 and
			// above, which lands in the catch below.
			this.response = client.execute(post, responseHandler);
			System.out.println("orderid response" + response.toString());

			JSONObject jObj = new JSONObject(this.response);
			// success is read as a string and compared as an int. A code other than 0 or 1 leaves
			// str_message unchanged and is still returned.
			str_result = jObj.getString("success");
			if (Integer.parseInt(str_result) == 0) {
				System.out.println("orderid failure");
				str_message = jObj.getString("message");

			} else if (Integer.parseInt(str_result) == 1) {
				System.out.println("orderid success");

				// Cleared first, so an empty product array yields "". With several entries the
				// last one wins: [{orderid:"A"},{orderid:"B"}] gives "B".
				str_orderid = "";

				JSONArray orderIdArray = jObj.getJSONArray("product");
				for (int i = 0; i < orderIdArray.length(); i++) {
					JSONObject orderIdObj = orderIdArray.getJSONObject(i);
					str_orderid = orderIdObj.getString("orderid");
					System.out
							.println("orderid output value str_paytypes"
									+ str_orderid);
				}
			}

		} catch (Exception e) {
			// null tells onPostExecute to show the generic error. It covers network, HTTP status,
			// JSON and number-format failures alike.
			str_result = null;
			System.out.println("AsyncTask orderid error" + e.getMessage());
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
			// Only "1" confirms the booking. Another non-null code, such as "0", toasts the
			// server's message.
			if (result.equals("1")) {
				try {
					cf.confirmbooking_new(con, str_orderid, str_distance,
							str_fare, str_date, str_time, str_cartype,str_bookingType, str_cardtype, str_paytype, str_autoid);

				} catch (Exception e) {
					// Failures here are only logged, and the progress indicator has already been
					// dismissed above.
					System.out.println("orderid post execute" + e.getMessage());
				}
			} else {
				Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(con,
					con.getResources().getString(R.string.somethingwentwrong),
					Toast.LENGTH_SHORT).show();
		}
	}

}
