/*
 * Fetches the user's booked rides from the server and shows them in an expandable list, with one
 * group row per booking and one detail child row under it. list() posts the user id on a worker
 * thread, joins each JSON ride's fields into "~"-separated strings, and splits them into parallel
 * static arrays. It then hands control back to the main thread through a Handler that reads
 * show_handler. EfficientAdapter reads those arrays by row index. Track and cancel store a pending
 * action and a row index in static fields and call list() again; the first row view built from the
 * reloaded data carries out the action.
 */
package com.quadero.keke_g.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.TrackRide;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is static, so all instances and their adapters share one set of ride arrays and
 * flags. The lint check is suppressed because the class also has a non-default constructor, which
 * Android cannot call when it re-creates a fragment.
 */
@SuppressLint("ValidFragment")
public class BookedRide extends Fragment {
	static CommonFunction cf;
	/**
	 * Static so the Handler inside the static list() can attach the adapter. It always holds the
	 * list from the most recent onCreateView.
	 */
	private static ExpandableListView expandableList;
	/**
	 * Context used for every toast, dialog, resource lookup and startActivity in this class. The
	 * server-failure path in list() casts it to Activity, so it must be an activity when that path
	 * runs.
	 */
	static Context con;
	/**
	 * Sent as the "userid" form field in both the booked-ride request and the cancel request.
	 */
	static String userId = "";
	/**
	 * Accumulators that list() extends by one "~"-terminated value per ride and then splits into
	 * the arr_ arrays. Only some of them take part in that join.
	 */
	static String str_refid = "";
	static String str_lname = "";
	static String str_picklocation = "";
	static String str_droplocation = "";
	static String str_driverid = "";
	static String str_drivername = "";
	static String str_drivlat = "";
	static String str_drivlng = "";
	static String str_bstatus = "";
	static String str_plat = "";
	static String str_plong = "";
	static String str_drivnum = "";
	static String str_getbstatus = "";
	static String str_tracking = "";
	static String str_pickdate = "";
	static String str_picktime = "";
	static String str_orderid="";
	static String str_vehicleno="";
	static String str_estfare="";
	static String str_image="";
	static int arrreflen = 0;
	static int arrdroplen = 0;
	static int arrpickdlen = 0;
	static int arrpicktlen = 0;
	static int arrblen = 0;
	static String deviceid = "";
	/**
	 * Outcome code that a worker thread sets just before it messages its Handler: 1 for success, 2
	 * for failure. The handler sets it back to 0 after acting. list() and both canceltrip methods
	 * share this one field.
	 */
	static int show_handler;
	static int arrlen = 0;
	/**
	 * Pending row action for the next view the adapter builds: 1 means track, 2 means cancel, 0
	 * means none. A row button sets it just before calling list(), and the first getGroupView or
	 * getChildView call that sees it clears it.
	 */
	static int clickid;
	/**
	 * Group position of the booking being cancelled. It is read when the confirm dialog opens and
	 * read again by canceltrip when it sends "referanceid".
	 */
	static int track_can;
	/**
	 * Group position whose details are passed to TrackRide. It indexes the reloaded arrays, so it
	 * names the same booking only if the server returns rides in the same order.
	 */
	static int track_pos;
	/**
	 * Set to 1 together with clickid; the view code acts on a pending action only while the
	 * matching one of these is nonzero. Only auto_trackid is reset after use.
	 */
	static int auto_cancelid;
	static int auto_trackid;
	/**
	 * Text sent as the "cancel" form field, built from the chosen reasons and the typed note. For
	 * reason code 0 it holds the toast text instead.
	 */
	public static String can_result = "";
	/**
	 * Parallel arrays in which index n is the nth ride in server order. The views strip "null" and
	 * "N/A" from them in place, so the stripped values are what later readers and the TrackRide
	 * extras see.
	 */
	static String[] arr_lname, arr_refid, arr_picktime, arr_pickdate,
			arr_picklocation, arr_droplocation, arr_driverid, arr_bstatus,
			arr_driver, arr_plat,arr_plong,
			arr_drivnum, arr_tracking,arr_orderid,arrvehicle,arr_estfare,arr_image;
	/**
	 * The server's "message" text when a request reports failure, or the generic error text set in
	 * canceltrip's catch. clearString empties it at the start of each load.
	 */
	static String str_message = "";
	/**
	 * Number of entries in the last successful response's "product" array. A value of 0 makes the
	 * handler show the no-booking toast instead of setting an adapter.
	 */
	static int ridecount;
	/**
	 * reason holds the code for the ticked cancel boxes: the digits of the ticked boxes in
	 * ascending order (boxes 1 and 3 give 13). It is 0 when nothing is ticked or typed and 4161
	 * when only text is typed. First to Fourth only ever receive 1 to 4.
	 */
	public static Integer First, Second, Third, Fourth, reason;
	static String sts = "";
	/**
	 * The typed cancellation note prefixed with "5.. ", or "" when the text box is empty; it is
	 * appended to the end of can_result.
	 */
	public static String str_can="";
	static String dl="";

	/**
	 * Used by the framework to re-create the fragment; the static userId is kept and onCreateView
	 * sets con to the new activity.
	 */
	public BookedRide() {
	}

	/**
	 * Both values go into static fields, so the last constructed instance supplies userId and con
	 * for every static method.
	 */
	@SuppressLint("ValidFragment")
	public BookedRide(String userId, Context con) {
		this.userId = userId;
		this.con = con;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated without attaching it to container, because the fragment framework
		// adds the returned view itself.
		View view = inflater.inflate(R.layout.frag_list_item, container, false);
		expandableList = (ExpandableListView) view
				.findViewById(R.id.expandableListView);

		// con is set again here, so a fragment re-created through the no-argument constructor
		// still gets a live activity. con and cf must be set before list(), which uses both
		// straight away.
		con = getActivity();
		cf = new CommonFunction(getActivity());
		// The request below prints deviceid, read from the ANDROID_ID secure setting, in its log
		// line but sends only userid.
		deviceid = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		// list() returns before any data arrives, so the view is first returned empty. The handler
		// sets the adapter later, on the main thread.
		list();
		return view;
	}

	/** For getting BookedRide details **/

	private static void list() {
		// This must run first: list() only ever appends to the str_ fields, so without the reset a
		// reload would keep the previous rides and repeat them.
		clearString();
		// When cf.IsInternetOn() is false, the only effect is a toast. No request is made and the
		// list keeps its current adapter.
		if (cf.IsInternetOn()) {
			// The progress indicator opened here is dismissed by the handler on both the success
			// and the failure path.
			cf.showTProgress(con);
			@SuppressWarnings("deprecation")
			Thread thrd = new Thread() {
				// This field initializer runs while the Thread object is being built, on the
				// thread that called list(). Every caller in this class is on the main thread, so
				// handleMessage can touch views and show toasts.
				private Handler handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						cf.dismissTProgress();
						// Success path: show_handler is set back to 0 first, so a stale value
						// cannot re-run this branch.
						if (show_handler == 1) {
							show_handler = 0;
							// With no rides every str_ field is still "", and "".split("~")
							// returns one empty string, so arr_refid.length would be 1 and a blank
							// booking would appear. ridecount is set from the product array's length in
							// run(), so it gates the adapter instead.
							if(ridecount!=0){
							// A new adapter is built on every load. Setting it rebuilds the rows,
							// and that rebuild is what picks up a pending track or cancel action.
							expandableList.setAdapter(new EfficientAdapter(con,arr_refid.length));
							}
							else{
								Toast.makeText(con,con.getResources().getString(R.string.nobooking), Toast.LENGTH_SHORT).show();
							}
							} else if (show_handler == 2) {
							show_handler = 0;
							Toast.makeText(con, str_message, Toast.LENGTH_SHORT)
									.show();
							// With CLEAR_TOP, if MainActivity is already in the task, the
							// activities above it are closed and it comes to the front, rather
							// than a second copy opening on top.
							Intent i=new Intent(con,MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							con.startActivity(i);
							((Activity) con).finish();
						}
					};
				};

				public void run() {
					// The worker thread gets its own looper here, but the handler above stays
					// bound to the thread that built this Thread object.
					Looper.prepare();

					try {

						// BasicResponseHandler returns the response body as a string. For any HTTP
						// status of 300 or above it throws, which sends control to the catch block
						// and the failure path.
						HttpClient client = new DefaultHttpClient();
						HttpPost post = null;

						post = new HttpPost(cf.api
								+ cf.php_GET_BOOKED_RIDE_LIST_DATAS);
					List<NameValuePair> apiparams = new ArrayList<NameValuePair>();
					// The booked-ride request sends only userid; the server works out which rides
					// belong to that user.
					apiparams.add(new BasicNameValuePair("userid", userId));
						post.setEntity(new UrlEncodedFormEntity(apiparams,
								HTTP.UTF_8));
						System.out.println("userId="+userId+"deviceid"+deviceid);
						String response = client.execute(post,
								new BasicResponseHandler());
						System.out.println("responsebookedride"+response.toString());
						// The body must be a JSON object with a numeric "success" field. Non-JSON
						// text or a non-numeric value throws and ends in the failure path.
						JSONObject jobj = new JSONObject(response);
						String result = jobj.getString("success");
						System.out.println("result=" + result);
						// Only the value 0 counts as failure; any other integer is treated as
						// success and the "product" array is read.
						if (Integer.parseInt(result) == 0) {
							System.out.println("failure");
							str_message = jobj.getString("message");

							show_handler = 2;
							handler.sendEmptyMessage(0);

						} else {
							System.out.println("success");
							// A success response without a "product" array throws here, so the
							// whole load falls into the failure path.
							JSONArray localJSONArray = jobj
									.getJSONArray("product");
							// ridecount is stored before the loop because the handler uses it, not
							// the array lengths, to decide whether there is anything to show.
							ridecount = localJSONArray.length();
							System.out.println("dddddd==="+String.valueOf(ridecount));
							System.out.println("length="
									+ localJSONArray.length());
							// Each key is read with getString, which throws if a key is missing
							// and abandons the whole load. On Android a JSON null comes back from
							// getString as the text "null", which the row views later strip.
							for (int n = 0; n < ridecount; n++) {
								JSONObject localJSONObject = localJSONArray
										.getJSONObject(n);
								dl = localJSONObject.getString("droplocation");
								// An empty drop location is shown as the guide-the-driver text.
								if(dl.equals("")){
								dl="Customer will guide the driver";
								}
								str_droplocation += dl + "~";
								 System.out.println("ch"+str_droplocation);
								// Pickup, date, time and reference id are stored as the server
								// sent them. Only drop location and the driver fields get
								// substitutes for empty values.
								str_picklocation += localJSONObject.getString(
										"picklocation").toString()
										+ "~";
								System.out.println("str_picklocation="
										+ str_picklocation);
								str_pickdate += localJSONObject.getString(
										"pickdate").toString()
										+ "~";
								System.out.println("=str_pickdate="
										+ str_pickdate);
								str_picktime += localJSONObject.getString(
										"picktime").toString()
										+ "~";
								System.out.println("str_picktime="
										+ str_picktime);
								str_refid += localJSONObject.getString(
										"referanceid").toString()
										+ "~";
								System.out.println("str_refid=" + str_refid);
								String d = localJSONObject.getString(
										"driverid");
								// Empty values are replaced by "N/A", which the list views blank
								// again for display.
								if (d.equals("")) {
									d = "N/A";
								}
								str_driverid += d + "~";
								String name = localJSONObject.getString(
										"drivername");
								if (name.equals("")) {
									name = "N/A";
								}
								str_drivername += name + "~";
								String ph = localJSONObject.getString(
										"phonenum");
								if (ph.equals("")) {
									ph = "N/A";
								}
								str_drivnum += ph + "~";
								String v = localJSONObject.getString(
										"vehicleno");
								if (v.equals("")) {
									v = "N/A";
								}
								str_vehicleno += v + "~";
								// The status value is also stored in sts; arr_tracking later shows
								// the same values as the status line.
								sts = localJSONObject.getString(
										"bstatus").toString();
								str_bstatus += sts + "~";
								System.out.println("ch"+str_bstatus);
								str_plat += localJSONObject.getString(
										"picklatitude").toString()
										+ "~";
								System.out.println("ch"+str_plat);
								str_plong += localJSONObject.getString(
										"picklongtitude").toString()+ "~";
								System.out.println("ch"+str_plong);
								str_orderid += localJSONObject.getString(
										"orderid").toString()+ "~";
								System.out.println("ch"+str_orderid);
								str_estfare += localJSONObject.getString(
										"far").toString()+ "~";
								System.out.println("ch"+str_estfare);
								str_image += localJSONObject.getString(
										"image").toString()+ "~";
								System.out.println("str_image=" + str_image);								
								

							}
							// Each field was joined with a trailing "~", so splitting gives one
							// entry per ride, and index n in every array is the same ride.
							// String.split drops trailing empty strings, so arr_refid (never
							// empty) gives the ride count and the others keep them (limit -1):
							// two rides whose last value is empty join to "A~~", which splits to
							// ["A","",""], one entry past the rides that is never read. Values
							// must not contain "~", or one ride's value spreads over several
							// entries and shifts every later index.
							arr_refid = str_refid.split("~");
							arr_picklocation = str_picklocation.split("~", -1);
							arr_droplocation = str_droplocation.split("~", -1);
							arr_pickdate = str_pickdate.split("~", -1);
							arr_picktime = str_picktime.split("~", -1);
							arr_driverid = str_driverid.split("~", -1);
							arr_driver = str_drivername.split("~", -1);
							arrvehicle=str_vehicleno.split("~", -1);
							arr_plat=str_plat.split("~", -1);
							arr_plong=str_plong.split("~", -1);
							arr_drivnum = str_drivnum.split("~", -1);
							arr_bstatus = str_bstatus.split("~", -1);
							// This copies the reference, not the values: arr_tracking and
							// arr_bstatus are one array, and a change through either name shows
							// through both.
							arr_tracking = arr_bstatus;
							arr_orderid = str_orderid.split("~", -1);
							arr_estfare = str_estfare.split("~", -1);
							arr_image = str_image.split("~", -1);
							
							// show_handler is written before the message is sent, so the handler
							// always reads 1 for this load.
							show_handler = 1;
							handler.sendEmptyMessage(0);

						}
					} catch (Exception error) {
						// Network, HTTP and JSON errors all end here. str_message is not set on
						// this path, so the toast shows whatever clearString left in it before
						// MainActivity opens.
						System.out.println("booked ride" + error.getMessage());
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				};
			};
			// The thread runs on its own; list() returns at once, and results come back only
			// through the handler.
			thrd.start();
		} else {
			Toast.makeText(con,
					con.getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
		}
	}

	/*** Clear string ***/
	private static void clearString() {
		// str_message is cleared too, so a message from an earlier failed request does not appear
		// in a later toast.
		str_message = "";
		str_refid = "";
		str_lname = "";
		str_picklocation = "";
		str_droplocation = "";
		str_driverid = "";
		str_drivlat = "";
		str_drivlng = "";
		str_drivnum = "";
		str_pickdate = "";
		str_picktime = "";
		str_bstatus = "";
		str_tracking = "";
		str_getbstatus = "";
		str_drivername="";
		str_vehicleno="";
		str_plat = "";
		str_plong = "";
		str_orderid="";
		str_estfare="";
		str_image="";
		arrlen = 0;
		arrlen = 0;
		arrreflen = 0;
		arrdroplen = 0;
		arrpickdlen = 0;
		arrpicktlen = 0;
		arrblen = 0;
	}

	/**
	 * One holder class serves both row types. Group rows fill rellay, text and datetext; child
	 * rows fill the pickup, drop, driver, vehicle and status views plus the track button and
	 * cancel layout. The fields a row type does not use stay null.
	 */
	static class ViewHolder {
		TextView tracktext;
		TextView text, text2, text3, text4, text5,text6,datetext,vehicletext,drivertext;
		Button track,cancel;
		LinearLayout picklay,droplay,cancellay,lindriver;
		RelativeLayout rellay;
	}

	/**
	 * Static nested adapter with no reference to a fragment instance. It keeps no copy of the data
	 * and reads the shared static arrays on every view request, using the group position as the
	 * index.
	 */
	public static class EfficientAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		/**
		 * len is the group count fixed when the adapter is built. Inside the adapter the name
		 * arrlen means this field, which hides BookedRide.arrlen.
		 */
		int len=0, arrlen=0;
		/**
		 * One holder field serves both getGroupView and getChildView and is overwritten on each
		 * call. The click listeners capture position, not holder.
		 */
		ViewHolder holder;
		View v2;

		public EfficientAdapter(Context context,int len) {

			mInflater = LayoutInflater.from(context);
			this.len=len;

		}

		public int getCount() {
			// Returns the length of the shared arr_refid array, which is the same value list()
			// passes to the constructor as len.
			return arr_refid.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// No data objects back the rows; both view methods read the static arrays by group
			// position directly.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int position, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child view is inflated only when none is passed in to reuse. Its looked-up
			// views are cached in a holder stored as the view's tag, so a recycled view skips
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.frag_bookedride_childview, null);
				holder.picklay=(LinearLayout)convertView.findViewById(R.id.pickdet);
				holder.droplay=(LinearLayout)convertView.findViewById(R.id.dropdet);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
				holder.text3 = (TextView) convertView.findViewById(R.id.TextView03);
				holder.text4 = (TextView) convertView.findViewById(R.id.TextView04);
				holder.text5 = (TextView) convertView.findViewById(R.id.TextView05);
				holder.track = (Button) convertView.findViewById(R.id.track);
				holder.lindriver = (LinearLayout) convertView.findViewById(R.id.driverlin);
				holder.drivertext = (TextView) convertView.findViewById(R.id.drivername);
				holder.vehicletext = (TextView) convertView.findViewById(R.id.vehicleno);
				holder.cancellay = (LinearLayout) convertView.findViewById(R.id.cancellayout);
				holder.text6 = (TextView) convertView.findViewById(R.id.TextView06);

			convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			System.out.println("position="+position+arr_bstatus[position]);
			// If any field of this row contains "null", or a driver field contains "N/A", every
			// occurrence is removed from all fourteen fields, even inside a longer word. For
			// example a driver name of "N/A" becomes "", so the label reads "Driver Name : " with
			// nothing after it. The status line text6 is written only in this branch.
			if((arr_refid[position].contains("null"))|| (arr_picklocation[position].contains("null"))||(arr_droplocation[position].contains("null"))||(arr_pickdate[position].contains("null"))
					||(arr_picktime[position].contains("null"))||(arr_driverid[position].contains("N/A"))||(arr_driver[position].contains("N/A"))||(arrvehicle[position].contains("N/A"))||(arr_plat[position].contains("null"))
					||(arr_plong[position].contains("null"))||(arr_drivnum[position].contains("N/A"))||(arr_orderid[position].contains("null"))||(arr_estfare[position].contains("null"))||(arr_image[position].contains("null"))){
				arr_refid[position] = arr_refid[position].replace("null", "");
				arr_driverid[position] = arr_driverid[position].replace("N/A", "");
				arr_picklocation[position] = arr_picklocation[position].replace("null", "");
				arr_droplocation[position] = arr_droplocation[position].replace("null", "");
				arr_pickdate[position] = arr_pickdate[position].replace("null", "");
				arr_picktime[position] = arr_picktime[position].replace("null", "");
				arr_driver[position] = arr_driver[position].replace("N/A", "");
				arrvehicle[position] = arrvehicle[position].replace("N/A", "");
				arr_plat[position] = arr_plat[position].replace("null", "");
				arr_plong[position] = arr_plong[position].replace("null", "");
				arr_drivnum[position] = arr_drivnum[position].replace("N/A", "");
				arr_orderid[position] = arr_orderid[position].replace("null", "");
				arr_estfare[position] = arr_estfare[position].replace("null", "");
				arr_image[position] = arr_image[position].replace("null", "");
				// Adding " " to the Spanned that Html.fromHtml returns turns it into a plain
				// String, so any styling in the label resource is lost on this line.
				holder.text2.setText(Html.fromHtml(con.getResources().getString(R.string.tv_PickupDetails))+" ");
				holder.text3.setText(Html.fromHtml(con.getResources().getString(R.string.tv_DropoffDetails))+" ");
				holder.text4.setText(arr_picklocation[position]);
				// The drop location goes through Html.fromHtml, so markup in it is rendered. The
				// pickup location on the line above is shown as raw text.
				holder.text5.setText(Html.fromHtml(arr_droplocation[position]));
				holder.drivertext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_DriverName)+" : "+arr_driver[position]));
				holder.vehicletext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_VehicleNo)+" : "+arrvehicle[position]));
				holder.text6.setText(Html.fromHtml(con.getResources().getString(R.string.tv_Status)+" : "+arr_tracking[position]));
			}
			else{
				// When no field holds a placeholder, the arrays are left as they are and the same
				// texts are shown, apart from the status line.
				holder.text2.setText(Html.fromHtml(con.getResources().getString(R.string.tv_PickupDetails))+" ");
				holder.text3.setText(Html.fromHtml(con.getResources().getString(R.string.tv_DropoffDetails))+" ");
				holder.text4.setText(arr_picklocation[position]);
				holder.text5.setText(Html.fromHtml(arr_droplocation[position]));
				holder.drivertext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_DriverName)+" : "+arr_driver[position]));
				holder.vehicletext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_VehicleNo)+" : "+arrvehicle[position]));
			}
			// clickid is cleared before acting, so only the first view built after the reload
			// opens TrackRide, even though every row view passes through this check.
			if(clickid==1){
				clickid=0;
                // auto_trackid must also be set. It is cleared here, so a later reload without a
                // new track tap does not open TrackRide again.
                if(auto_trackid!=0){
				auto_trackid=0;
				String trackid = "", driverid = "", drivername = "", plat = "", plong = "", dropLoc = "", pickLoc = "",picDate="",picTime="",
						vehicleno="",bstatus="",drivernum="",fare="",image="";
				// If the reloaded list is shorter than track_pos, the index throws. The empty
				// catch then drops the exception and no activity starts.
				try{
					driverid=arr_driverid[track_pos];
					drivername=arr_driver[track_pos];
					plat=arr_plat[track_pos];
					plong=arr_plong[track_pos];
					trackid=arr_refid[track_pos];
					vehicleno=arrvehicle[track_pos];
					bstatus=arr_bstatus[track_pos];
					drivernum=arr_drivnum[track_pos];
					image=arr_image[track_pos];
					picDate=arr_pickdate[track_pos];
					picTime=arr_picktime[track_pos];
					fare=arr_estfare[track_pos];
					pickLoc=arr_picklocation[track_pos];
					dropLoc=arr_droplocation[track_pos];
                   
					 // Fourteen extras carry the tracked ride to TrackRide. Each value is taken
					 // after any placeholder stripping already done to that row.
					 Intent i = new Intent(con, TrackRide.class);
						i.putExtra("driverid", driverid);
						i.putExtra("plat", plat);
						i.putExtra("plong", plong);
						i.putExtra("rid", trackid);
						i.putExtra("vehiclenum", vehicleno);
						i.putExtra("drivername", drivername);
						i.putExtra("bstatus", bstatus);
						i.putExtra("drivernumber", drivernum);
						i.putExtra("image", image);
						i.putExtra("fare", fare);
						i.putExtra("picdate", picDate);
						i.putExtra("pictime", picTime);
						i.putExtra("piclocate", pickLoc);
						i.putExtra("droplocate", dropLoc);
						System.out.println("qwerty"+pickLoc+dropLoc);
						con.startActivity(i);
				
				}catch(Exception e){}
				}
			}
			else if (clickid == 2) {
				// The pending cancel is consumed here. auto_cancelid keeps its value of 1, so from
				// now on clickid alone decides whether the dialog opens.
				clickid = 0;
				if (auto_cancelid != 0) {
					// rid, oid and far are taken from track_can when the dialog opens; rid is only
					// logged. canceltrip reads the reference id again from arr_refid when it sends
					// the request.
					String rid,oid,far;
					rid=arr_refid[track_can];
					oid=arr_orderid[track_can];
					far=arr_estfare[track_can];
                       System.out.println("new prameters refid="+rid+" oid=="+oid+"pos"+position+"fare=="+far+"pos"+position);
					// The translucent, no-title dialog cannot be closed with back or an outside
					// tap, so the user has to choose one of its buttons.
					final Dialog add_dialog = new Dialog(con,
							android.R.style.Theme_Translucent_NoTitleBar);
					add_dialog.setCancelable(false);
					add_dialog.getWindow().setContentView(
							R.layout.custom_dialog);

					add_dialog.show();

					TextView title = (TextView) add_dialog
							.findViewById(R.id.textView1);
					TextView body = (TextView) add_dialog
							.findViewById(R.id.textView2);
					TextView msg = (TextView) add_dialog
							.findViewById(R.id.textView3);
					// Only the title and message views are filled; the body view is looked up but
					// left as the layout defines it.
					title.setText(R.string.adh_confirm);
					msg.setText(R.string.msg_cancel);

					// In this confirm dialog cancelbtn goes on to the reason form, while okbtn
					// only closes the dialog and keeps the booking.
					Button cancelbtn = (Button) add_dialog
							.findViewById(R.id.cancelbtn);
					cancelbtn
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									add_dialog.dismiss();
									// The reason form also cannot be closed with back, so it ends
									// only through its own OK (when a reason is valid) or Cancel
									// button.
									final Dialog dialog = new Dialog(
											con,
											android.R.style.Theme_Translucent_NoTitleBar);
									dialog.setCancelable(false);
									dialog.getWindow()
											.setContentView(
													R.layout.alert_cancel_form);
									dialog.show();

									final CheckBox chk1 = (CheckBox) dialog
											.findViewById(R.id.chk_1);
									final CheckBox chk2 = (CheckBox) dialog
											.findViewById(R.id.chk_2);
									final CheckBox chk3 = (CheckBox) dialog
											.findViewById(R.id.chk_3);
									final CheckBox chk4 = (CheckBox) dialog
											.findViewById(R.id.chk_4);
									final EditText et_cancel = (EditText) dialog
											.findViewById(R.id.et_cancel);
									Button canc_ok = (Button) dialog
											.findViewById(R.id.btn_ok);
									Button canc_cancel = (Button) dialog
											.findViewById(R.id.btn_cancel);

									canc_ok.setOnClickListener(new OnClickListener() {

										@SuppressWarnings("unused")
										@Override
										public void onClick(View v) {
											// An empty box gives ""; a note such as "driver late"
											// becomes "5.. driver late", which is later appended
											// after the chosen reason texts.
											if (et_cancel.getText()
													.toString()
													.equals("")) {
												str_can = "";
											} else {
												str_can = "5.. "
														+ et_cancel
																.getText()
																.toString();
											}
											// Each ticked box overwrites reason in turn. With
											// several boxes the last single digit stands until the
											// combination checks below replace it.
											if (chk1.isChecked()) {
												First = 1;
												reason = First;
											}
											if (chk2.isChecked()) {
												Second = 2;
												reason = Second;
											}
											if (chk3.isChecked()) {
												Third = 3;
												reason = Third;
											}
											if (chk4.isChecked()) {
												Fourth = 4;
												reason = Fourth;
											}
											// The checks run in order of size: pairs, then
											// triples, then all four. The last match holds every
											// ticked box. For boxes 1, 2 and 4, reason goes 1, 2,
											// 4, then 12, 14, 24, and ends at 124.
											if ((chk1.isChecked())
													&& (chk2.isChecked())) {
												reason = 12;
											}
											if ((chk1.isChecked())
													&& (chk3.isChecked())) {
												reason = 13;
											}
											if ((chk1.isChecked())
													&& (chk4.isChecked())) {
												reason = 14;
											}
											if ((chk2.isChecked())
													&& (chk3.isChecked())) {
												reason = 23;
											}
											if ((chk2.isChecked())
													&& (chk4.isChecked())) {
												reason = 24;
											}
											if ((chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 34;
											}
											if ((chk1.isChecked())
													&& (chk2.isChecked())
													&& (chk3.isChecked())) {
												reason = 123;
											}
											if ((chk1.isChecked())
													&& (chk2.isChecked())
													&& (chk4.isChecked())) {
												reason = 124;
											}
											if ((chk1.isChecked())
													&& (chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 134;
											}
											if ((chk2.isChecked())
													&& (chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 234;
											}
											if ((chk1.isChecked())
													&& (chk2.isChecked())
													&& (chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 1234;
											}
											// With nothing ticked and nothing typed, code 0 makes
											// the switch show a toast and leaves the form open.
											if (!chk1.isChecked()
													&& !chk2.isChecked()
													&& !chk3.isChecked()
													&& !chk4.isChecked()
													&& et_cancel
															.getText()
															.toString()
															.equals("")) {
												reason = 0;
											}
											// With nothing ticked but text typed, the code is
											// 4161. This and the previous check cover the no-box
											// case, so reason is always assigned before the switch
											// unboxes it.
											if (!chk1.isChecked()
													&& !chk2.isChecked()
													&& !chk3.isChecked()
													&& !chk4.isChecked()
													&& et_cancel.length() > 0) {
												reason = 4161;
											}
											// Each case joins the reason texts of the ticked boxes
											// with spaces, then adds " " and str_can. For boxes 2
											// and 3 with no note that gives reason2 + " " +
											// reason3 + " ", ending in a space. Every case except
											// 0 sends the request and closes the form.
											switch (reason) {
											case 0:
												can_result = con.getResources().getString(R.string.pleaseselectanyonereason);
												Toast.makeText(con,can_result, Toast.LENGTH_SHORT).show();
												break;
											case 1:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 2:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 3:
												can_result = con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 4:
												can_result = con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 12:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 13:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 14:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);

												dialog.dismiss();
												break;
											case 23:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 24:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 34:
												can_result = con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 123:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 124:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 134:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 234:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 1234:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											// Text-only cancellation: the "5.. "-prefixed note
											// alone becomes the cancel description.
											case 4161:
												can_result = str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											// Every code the checks above can produce has its own
											// case, so this branch is reached only if that code
											// changes.
											default:
												Toast.makeText(con,con.getResources().getString(R.string.selectanyoption), Toast.LENGTH_SHORT).show();
												break;
											}
										}
									});

									// Cancel on the reason form only closes it. No request is sent
									// and the booking stays as listed.
									canc_cancel
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});

								}

								// Helper inside the cancelbtn listener, called from the reason
								// form's OK button. It posts the cancellation on a worker thread,
								// and canres becomes the "cancel" form field.
								private void canceltrip(final String canres) {
									if (cf.IsInternetOn()) {
										cf.showTProgress(con);
										@SuppressWarnings("deprecation")
										Thread thrd = new Thread() {

											// Built on the main thread during the OK tap, so the
											// toasts and the list() call in handleMessage run on
											// the main thread.
											private Handler handler = new Handler() {
												public void handleMessage(
														android.os.Message msg) {
													cf.dismissTProgress();
													// Success: show the confirmation, then reload so the
													// list shows the server's updated bookings.
													if (show_handler == 1) {
														show_handler = 0;

														Toast.makeText(
																con,
																con.getResources()
																		.getString(
																				R.string.successfullycanceltrip),
																Toast.LENGTH_SHORT)
																.show();
														// Here the name arrlen resolves to the adapter's own
														// field, which getGroupCount overwrites from len on
														// its next call.
														arrlen = 0;
														str_picklocation = "";
														str_droplocation = "";
														str_bstatus = "";
														str_pickdate = "";
														str_picktime = "";
														str_refid = "";
														arrlen = 0;
														arrreflen = 0;
														arrdroplen = 0;
														arrpickdlen = 0;
														arrpicktlen = 0;
														arrblen = 0;
														// list() clears every accumulator again and replaces
														// the adapter with one built from the fresh
														// response.
														list();

													} else if (show_handler == 2) {
														show_handler = 0;
														Toast.makeText(con,
																str_message,
																Toast.LENGTH_SHORT)
																.show();
													}
												};
											};

											public void run() {
												Looper.prepare();

												try {

													HttpClient client = new DefaultHttpClient();
													HttpPost post = null;

													post = new HttpPost(
															cf.api
																	+ cf.php_CANCEL_RIDE);
													List<NameValuePair> apiparams = new ArrayList<NameValuePair>();
													apiparams
															.add(new BasicNameValuePair(
																	"userid",
																	userId));
													// The reference id is read from arr_refid[track_can]
													// when the request is sent, while orderid and fare
													// keep the values captured when the confirm dialog
													// opened.
													apiparams.add(new BasicNameValuePair("referanceid",arr_refid[track_can]));
													System.out.println("cancel ride input "+ userId + arr_refid[position]+"orderid="+oid+"fare="+far+" cancel desc"+canres);
													apiparams.add(new BasicNameValuePair("orderid",oid));
													apiparams.add(new BasicNameValuePair("far",far));
													apiparams
															.add(new BasicNameValuePair(
																	"cancel",
																	canres));

													post.setEntity(new UrlEncodedFormEntity(
															apiparams,
															HTTP.UTF_8));
													String response = client
															.execute(
																	post,
																	new BasicResponseHandler());
													System.out.println("cancel ride response"+response.toString());
													JSONObject jobj = new JSONObject(
															response);
													String result = jobj
															.getString("success");
													System.out
															.println("cancel ride result="
																	+ result);

													// As in the list request, only a "success" of 0
													// counts as failure, and any other integer counts as
													// cancelled.
													if (Integer
															.parseInt(result) == 0) {
														System.out
																.println("cancel ride failure");
														str_message = jobj
																.getString("message");

														show_handler = 2;
														handler.sendEmptyMessage(
																0);

													}

													else {
														System.out
																.println("cancel ride success");

														show_handler = 1;
														handler.sendEmptyMessage(
																0);
													}

												} catch (Exception error) {
													// Any exception is shown as the generic error text,
													// so the user never sees a blank toast here.
													System.out.println("cancel ride=="+
															error.getMessage());
													str_message = con.getResources().getString(R.string.somethingwentwrong);
													show_handler = 2;
													handler.sendEmptyMessage(0);
												}
											};
										};
										// The thread is started and the OK handler returns; the
										// reason form is dismissed right after this call, without
										// waiting for the result.
										thrd.start();
									} else {
										Toast.makeText(
												con,
												con.getResources().getString(R.string.pleaseenableinternetconnection),
												Toast.LENGTH_SHORT).show();
									}
								}
							});

					Button okbtn = (Button) add_dialog
							.findViewById(R.id.okbtn);
					okbtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							add_dialog.dismiss();

						}
					});
				}
			
			
		    }				

	      // Tracking starts with a reload rather than reading the current arrays. TrackRide opens
	      // only if that reload succeeds with at least one ride, because the adapter is set only
	      // then.
	      holder.track.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					auto_trackid=1;
					clickid=1;
					track_pos=position;
					System.out.println("UP POS"+track_pos);
					list();
				}
			});
			// The whole cancel layout is the touch target. It records the row and reloads, and the
			// confirm dialog appears from the rebuilt view.
			holder.cancellay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					auto_cancelid=1;
					clickid=2;
					track_can=position;
					list();
				}
			});
			
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns null because nothing here calls getGroup; group views read the arrays by
			// position instead.
			return null;
		}

		@Override
		public int getGroupCount() {
			// The group count is the len given to the constructor, so it changes only when list()
			// builds a new adapter.
			arrlen  = len;
			return arrlen ;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The group position serves as the id, so an id follows the row slot, not the booking
			// in it.
			return groupPosition; 
		}

		@Override
		public View getGroupView(final int position, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			// Group rows use their own layout; their holder fills only the layout, title and date
			// views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.frag_bookedride_groupview, null);
				holder.rellay=(RelativeLayout)convertView.findViewById(R.id.mainlayout);
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);
				holder.datetext = (TextView) convertView.findViewById(R.id.date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			System.out.println("position="+position+arr_bstatus[position]);
			// The group version tests eleven fields and leaves orderid, fare and image alone.
			// Because the arrays are shared, stripping done here is already in place when the
			// child row or the TrackRide extras read the same index.
			if((arr_refid[position].contains("null"))|| (arr_picklocation[position].contains("null"))||(arr_droplocation[position].contains("null"))||(arr_pickdate[position].contains("null"))
					||(arr_picktime[position].contains("null"))||(arr_driverid[position].contains("N/A"))||(arr_driver[position].contains("N/A"))||(arrvehicle[position].contains("N/A"))||(arr_plat[position].contains("null"))
					||(arr_plong[position].contains("null"))||(arr_drivnum[position].contains("N/A"))){
				arr_refid[position] = arr_refid[position].replace("null", "");
				arr_driverid[position] = arr_driverid[position].replace("N/A", "");
				arr_picklocation[position] = arr_picklocation[position].replace("null", "");
				arr_droplocation[position] = arr_droplocation[position].replace("null", "");
				arr_pickdate[position] = arr_pickdate[position].replace("null", "");
				arr_picktime[position] = arr_picktime[position].replace("null", "");
				arr_driver[position] = arr_driver[position].replace("N/A", "");
				arrvehicle[position] = arrvehicle[position].replace("N/A", "");
				arr_plat[position] = arr_plat[position].replace("null", "");
				arr_plong[position] = arr_plong[position].replace("null", "");
				arr_drivnum[position] = arr_drivnum[position].replace("N/A", "");
				// The header shows the booking reference. The second line joins the pickup date
				// and time with their labels, for example "Date : d Time : t".
				holder.text.setText(Html.fromHtml(con.getResources().getString(R.string.tv_BookingIdHash)+" "+arr_refid[position]));
				holder.datetext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_Date)+" : "+arr_pickdate[position]+" "+con.getResources().getString(R.string.tv_Time)+" : "+arr_picktime[position]));
				
			}
			else{
				holder.text.setText(Html.fromHtml(con.getResources().getString(R.string.tv_BookingIdHash)+" "+arr_refid[position]));
				holder.datetext.setText(Html.fromHtml(con.getResources().getString(R.string.tv_Date)+" : "+arr_pickdate[position]+" "+con.getResources().getString(R.string.tv_Time)+" : "+arr_picktime[position]));
			}
			// The same pending-track handling as in getChildView. Group views are requested even
			// for collapsed rows, so a tap on a row's track button can be consumed here.
			if (clickid == 1) {
				clickid = 0;
				if (auto_trackid != 0) {
					auto_trackid = 0;
					String trackid = "", driverid = "", drivername = "", plat = "", plong = "", dropLoc = "", pickLoc = "",picDate="",picTime="",
							vehicleno="",bstatus="",drivernum="",fare="",image="";
					try {
						// These reads use track_pos, not this row's position, so whichever group
						// is being drawn, the extras describe the tapped booking.
						driverid = arr_driverid[track_pos];
						drivername = arr_driver[track_pos];
						plat = arr_plat[track_pos];
						plong = arr_plong[track_pos];
						trackid = arr_refid[track_pos];
						vehicleno = arrvehicle[track_pos];
						bstatus = arr_bstatus[track_pos];
						drivernum = arr_drivnum[track_pos];
						image = arr_image[track_pos];
						fare = arr_estfare[track_pos];
						picDate = arr_pickdate[track_pos];
						picTime = arr_picktime[track_pos];
						pickLoc = arr_picklocation[track_pos];
						dropLoc = arr_droplocation[track_pos];

						Intent i = new Intent(con, TrackRide.class);
						i.putExtra("driverid", driverid);
						i.putExtra("plat", plat);
						i.putExtra("plong", plong);
						i.putExtra("rid", trackid);
						i.putExtra("vehiclenum", vehicleno);
						i.putExtra("drivername", drivername);
						i.putExtra("bstatus", bstatus);
						i.putExtra("drivernumber", drivernum);
						i.putExtra("image", image);
						i.putExtra("fare", fare);
						i.putExtra("picdate", picDate);
						i.putExtra("pictime", picTime);
						i.putExtra("piclocate", pickLoc);
						i.putExtra("droplocate", dropLoc);
						System.out.println("qwerty"+pickLoc+dropLoc);
						con.startActivity(i);
					} catch (Exception e) {
					}

				}
			}
			
			else if (clickid == 2) {
				clickid = 0;
				// The pending cancel is handled here the same way as in the child view, using the
				// stored track_can rather than this group's position.
				if (auto_cancelid != 0) {
					String rid,oid,far;
					rid=arr_refid[track_can];
					oid=arr_orderid[track_can];
					far=arr_estfare[track_can];
                       System.out.println("new prameters refid="+rid+" oid=="+oid+"pos"+position+"fare=="+far+"pos"+position);
					// Opening the dialog while group views are being built means it appears during
					// the list layout pass that follows the reload.
					final Dialog add_dialog = new Dialog(con,
							android.R.style.Theme_Translucent_NoTitleBar);
					add_dialog.setCancelable(false);
					add_dialog.getWindow().setContentView(
							R.layout.custom_dialog);

					add_dialog.show();

					TextView title = (TextView) add_dialog
							.findViewById(R.id.textView1);
					TextView body = (TextView) add_dialog
							.findViewById(R.id.textView2);
					TextView msg = (TextView) add_dialog
							.findViewById(R.id.textView3);
					title.setText(R.string.adh_confirm);
					msg.setText(R.string.msg_cancel);

					Button cancelbtn = (Button) add_dialog
							.findViewById(R.id.cancelbtn);
					cancelbtn
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The confirm dialog closes before the reason form opens, so
									// only one of the two is on screen at a time.
									add_dialog.dismiss();
									final Dialog dialog = new Dialog(
											con,
											android.R.style.Theme_Translucent_NoTitleBar);
									dialog.setCancelable(false);
									dialog.getWindow()
											.setContentView(
													R.layout.alert_cancel_form);
									dialog.show();

									final CheckBox chk1 = (CheckBox) dialog
											.findViewById(R.id.chk_1);
									final CheckBox chk2 = (CheckBox) dialog
											.findViewById(R.id.chk_2);
									final CheckBox chk3 = (CheckBox) dialog
											.findViewById(R.id.chk_3);
									final CheckBox chk4 = (CheckBox) dialog
											.findViewById(R.id.chk_4);
									final EditText et_cancel = (EditText) dialog
											.findViewById(R.id.et_cancel);
									Button canc_ok = (Button) dialog
											.findViewById(R.id.btn_ok);
									Button canc_cancel = (Button) dialog
											.findViewById(R.id.btn_cancel);

									canc_ok.setOnClickListener(new OnClickListener() {

										@SuppressWarnings("unused")
										@Override
										public void onClick(View v) {
											// str_can is static, so a note typed here overrides
											// any value left from an earlier cancellation attempt.
											if (et_cancel.getText()
													.toString()
													.equals("")) {
												str_can = "";
											} else {
												str_can = "5.. "
														+ et_cancel
																.getText()
																.toString();
											}
											// This block also fills First to Fourth; only reason
											// is read by the switch below.
											if (chk1.isChecked()) {
												First = 1;
												reason = First;
											}
											if (chk2.isChecked()) {
												Second = 2;
												reason = Second;
											}
											if (chk3.isChecked()) {
												Third = 3;
												reason = Third;
											}
											if (chk4.isChecked()) {
												Fourth = 4;
												reason = Fourth;
											}
											// Pair codes always list the two box numbers in
											// ascending order, matching the case labels below.
											if ((chk1.isChecked())
													&& (chk2.isChecked())) {
												reason = 12;
											}
											if ((chk1.isChecked())
													&& (chk3.isChecked())) {
												reason = 13;
											}
											if ((chk1.isChecked())
													&& (chk4.isChecked())) {
												reason = 14;
											}
											if ((chk2.isChecked())
													&& (chk3.isChecked())) {
												reason = 23;
											}
											if ((chk2.isChecked())
													&& (chk4.isChecked())) {
												reason = 24;
											}
											if ((chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 34;
											}
											if ((chk1.isChecked())
													&& (chk2.isChecked())
													&& (chk3.isChecked())) {
												reason = 123;
											}
											if ((chk1.isChecked())
													&& (chk2.isChecked())
													&& (chk4.isChecked())) {
												reason = 124;
											}
											if ((chk1.isChecked())
													&& (chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 134;
											}
											if ((chk2.isChecked())
													&& (chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 234;
											}
											if ((chk1.isChecked())
													&& (chk2.isChecked())
													&& (chk3.isChecked())
													&& (chk4.isChecked())) {
												reason = 1234;
											}
											// 0 and 4161 are the only codes produced when no box
											// is ticked.
											if (!chk1.isChecked()
													&& !chk2.isChecked()
													&& !chk3.isChecked()
													&& !chk4.isChecked()
													&& et_cancel
															.getText()
															.toString()
															.equals("")) {
												reason = 0;
											}
											if (!chk1.isChecked()
													&& !chk2.isChecked()
													&& !chk3.isChecked()
													&& !chk4.isChecked()
													&& et_cancel.length() > 0) {
												reason = 4161;
											}
											// The reason strings come from resources on each tap,
											// so the sent text follows the device's current
											// language.
											switch (reason) {
											case 0:
												can_result = con.getResources().getString(R.string.pleaseselectanyonereason);
												Toast.makeText(con,can_result, Toast.LENGTH_SHORT).show();
												break;
											case 1:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 2:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 3:
												can_result = con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 4:
												can_result = con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 12:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 13:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 14:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);

												dialog.dismiss();
												break;
											case 23:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 24:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 34:
												can_result = con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 123:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 124:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 134:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 234:
												can_result = con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											case 1234:
												can_result = con.getResources().getString(R.string.cancellation_reason1) + " "
														+ con.getResources().getString(R.string.cancellation_reason2) + " "
														+ con.getResources().getString(R.string.cancellation_reason3) + " "
														+ con.getResources().getString(R.string.cancellation_reason4) + " " + str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											// The note is sent on its own, still carrying the "5..
											// " prefix.
											case 4161:
												can_result = str_can;
												canceltrip(can_result);
												dialog.dismiss();
												break;
											default:
												Toast.makeText(con,con.getResources().getString(R.string.selectanyoption), Toast.LENGTH_SHORT).show();
												break;
											}
										}
									});

									canc_cancel
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});

								}

								// Helper inside the group view's cancelbtn listener. It sends the
								// same five form fields as the child view's canceltrip.
								private void canceltrip(final String canres) {
									if (cf.IsInternetOn()) {
										cf.showTProgress(con);
										@SuppressWarnings("deprecation")
										Thread thrd = new Thread() {

											private Handler handler = new Handler() {
												public void handleMessage(
														android.os.Message msg) {
													cf.dismissTProgress();
													if (show_handler == 1) {
														show_handler = 0;

														Toast.makeText(
																con,
																con.getResources()
																		.getString(
																				R.string.successfullycanceltrip),
																Toast.LENGTH_SHORT)
																.show();
														// These resets touch only some accumulators; the
														// list() call below clears the rest before
														// appending.
														arrlen = 0;
														str_picklocation = "";
														str_droplocation = "";
														str_bstatus = "";
														str_pickdate = "";
														str_picktime = "";
														str_refid = "";
														arrlen = 0;
														arrreflen = 0;
														arrdroplen = 0;
														arrpickdlen = 0;
														arrpicktlen = 0;
														arrblen = 0;
														list();

													} else if (show_handler == 2) {
														show_handler = 0;
														Toast.makeText(con,
																str_message,
																Toast.LENGTH_SHORT)
																.show();
													}
												};
											};

											public void run() {
												Looper.prepare();

												try {

													HttpClient client = new DefaultHttpClient();
													HttpPost post = null;

													post = new HttpPost(
															cf.api
																	+ cf.php_CANCEL_RIDE);
													List<NameValuePair> apiparams = new ArrayList<NameValuePair>();
													apiparams
															.add(new BasicNameValuePair(
																	"userid",
																	userId));
													// userid, referanceid, orderid, far and cancel are
													// posted as a UTF-8 URL-encoded form.
													apiparams.add(new BasicNameValuePair("referanceid",arr_refid[track_can]));
													System.out.println("cancel ride input "+ userId + arr_refid[position]+"orderid="+oid+"fare="+far+" cancel desc"+canres);
													apiparams.add(new BasicNameValuePair("orderid",oid));
													apiparams.add(new BasicNameValuePair("far",far));
													apiparams
															.add(new BasicNameValuePair(
																	"cancel",
																	canres));

													post.setEntity(new UrlEncodedFormEntity(
															apiparams,
															HTTP.UTF_8));
													String response = client
															.execute(
																	post,
																	new BasicResponseHandler());
													System.out.println("cancel ride response"+response.toString());
													JSONObject jobj = new JSONObject(
															response);
													String result = jobj
															.getString("success");
													System.out
															.println("cancel ride result="
																	+ result);

													if (Integer
															.parseInt(result) == 0) {
														System.out
																.println("cancel ride failure");
														str_message = jobj
																.getString("message");

														show_handler = 2;
														handler.sendEmptyMessage(
																0);

													}

													else {
														System.out
																.println("cancel ride success");

														show_handler = 1;
														handler.sendEmptyMessage(
																0);
													}

												} catch (Exception error) {
													System.out.println("cancel ride=="+
															error.getMessage());
													// The generic error text is loaded from resources on
													// the worker thread, before the handler shows it.
													str_message = con.getResources().getString(R.string.somethingwentwrong);
													show_handler = 2;
													handler.sendEmptyMessage(0);
												}
											};
										};
										thrd.start();
									} else {
										Toast.makeText(
												con,
												con.getResources().getString(R.string.pleaseenableinternetconnection),
												Toast.LENGTH_SHORT).show();
									}
								}
							});

					Button okbtn = (Button) add_dialog
							.findViewById(R.id.okbtn);
					okbtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// okbtn closes the confirm dialog and keeps the booking; no request is
							// made.
							add_dialog.dismiss();

						}
					});
				}
			
			
		    }				

			// The group view is returned whether or not a pending action ran while it was built.
			return convertView;
		
			
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which are not tied to a booking across reloads.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows do not take selection; their track button and cancel layout still get
			// their own click listeners.
			return false;
		}
	}
}
