package com.quadero.keke_g.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.quadero.keke_g.DataBase.DataBaseHelper;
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

public class CurrentPlanActivity extends AppCompatActivity {
	CommonFunction cf;
	public static Dialog add_dialog;
	DataBaseHelper db;
	int id;

	// Submits a later-scheduled booking: reads the saved pick-up and drop-off
	// details, posts them to the server, and then shows the result to the user.
	private void bookinglater(final String str_orderid, final String str_distance, final String str_fare, final String str_date, final String str_time, final String str_cartype, final String str_BookingType, final String str_cardtype, final String str_paytype, final String str_autoid) {

		// Without a connection no thread or request is started; only a toast appears.
		if (CommonFunction.IsInternetOn()) {
			CommonFunction.showTProgress(CurrentPlanActivity.this);
			new Thread() {
				public void run() {
					// The Handler below is a field of this Thread subclass, so it is created when
					// the thread object is constructed, on the thread that calls bookinglater, and
					// handleMessage runs there. The dialog, toasts and finish() depend on that.
					Looper.prepare(); //For Preparing Message Pool for the child Thread
					HttpClient client = new DefaultHttpClient();
					JSONObject json;
					try {
						HttpPost post = new HttpPost(cf.api + cf.php_BOOKING);
						cf.SharedPreference();
						
						cf.PLs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_ADDRESS, "");
						cf.PLLMs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LANDMARK, "");
						cf.PLNTs = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_NOTES, "");
						cf.DLs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_ADDRESS, "");
						cf.DLLMs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LANDMARK, "");
						cf.DLNTs = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_NOTES, "");
						cf.DTs = str_date;
						cf.TMs = str_time;
						cf.DLAT = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LAT, "");
						cf.DLOG = cf.sh_Pref.getString(cf.TAG_SHARED_DROP_LNG, "");
						cf.DIST = str_distance;
						cf.FAR = str_fare;

						cf.PLAT = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LAT, "");
						cf.PLNG = cf.sh_Pref.getString(cf.TAG_SHARED_PICK_LNG, "");
						cf.CAR_TYPE = str_cartype;
						cf.ORDERID = str_orderid;

						cf.AUTOID = str_autoid;

						// With no saved coupon this is null rather than "", unlike the other
						// preference reads.
						cf.COUPON = cf.sh_Pref.getString(cf.TAG_SHARED_COUPON, null);
						System.out.println("Booking ip cfPLocs=" + cf.Str_userId);
						System.out.println("Booking ip cfPLLMs=" + cf.Str_fname + cf.Str_lname);
						System.out.println("Booking ip cfPLocs=" + cf.PLs);
						System.out.println("Booking ip cfPLLMs=" + cf.PLLMs);
						System.out.println("Booking ip cfPLNTs=" + cf.PLNTs);
						System.out.println("Booking ip cfDLocs=" + cf.DLs);
						System.out.println("Booking ip cfDLLMs=" + cf.DLLMs);
						System.out.println("Booking ip cfDLNTs=" + cf.DLNTs);
						System.out.println("Booking ip cfDTs=" + cf.DTs);
						System.out.println("Booking ip cfTMs=" + cf.TMs);
						System.out.println("Booking ip cfcount=" + cf.count);
						System.out.println("Booking ip cfdroplongtitude=" + cf.DLOG);
						System.out.println("Booking ip cfdroplatitude=" + cf.DLAT);
						System.out.println("Booking ip cfdist=" + cf.DIST);
						System.out.println("Booking ip cfcheckfare=" + cf.FAR);
						System.out.println("Booking ip cfpicklat=" + cf.PLAT);
						System.out.println("Booking ip cfpicklong=" + cf.PLNG);
						System.out.println("Booking ip cfcartype=" + cf.CAR_TYPE);
						System.out.println("Booking ip cfORDERID=" + cf.ORDERID);
						System.out.println("Booking ip cfAUTOID=" + cf.AUTOID);

						System.out.println("Booking ip cBookingType=" + str_BookingType);

						// The device's ANDROID_ID is sent as cusdevid together with the booking.
						cf.customerdeviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						System.out.println("Booking ip customerdeviceid=" + cf.customerdeviceid);
						System.out.println("Booking ip Coupon=" + cf.COUPON);
						System.out.println("Booking ip country=" + MainActivity.CountryName);


						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", cf.Str_userId));
						params.add(new BasicNameValuePair("fname", cf.Str_fname));
						params.add(new BasicNameValuePair("lname", cf.Str_lname));
						params.add(new BasicNameValuePair("picklocation", cf.PLs));
						params.add(new BasicNameValuePair("picklandmark", cf.PLLMs));
						params.add(new BasicNameValuePair("paddnotes", cf.PLNTs));
						params.add(new BasicNameValuePair("droplocation", cf.DLs));
						params.add(new BasicNameValuePair("droplandmark", cf.DLLMs));
						params.add(new BasicNameValuePair("daddnotes", cf.DLNTs));
						params.add(new BasicNameValuePair("pickdate", cf.DTs));
						params.add(new BasicNameValuePair("picktime", cf.TMs));
						// numcars and duration are always sent as empty strings from this screen.
						params.add(new BasicNameValuePair("numcars", ""));
						params.add(new BasicNameValuePair("cartype", cf.CAR_TYPE));
						params.add(new BasicNameValuePair("distance", cf.DIST));
						params.add(new BasicNameValuePair("duration", ""));
						params.add(new BasicNameValuePair("far", cf.FAR));
						params.add(new BasicNameValuePair("picklatitude", cf.PLAT));
						params.add(new BasicNameValuePair("picklongtitude", cf.PLNG));
						params.add(new BasicNameValuePair("droplatitude", cf.DLAT));
						params.add(new BasicNameValuePair("droplongtitude", cf.DLOG));
						// The server receives the four-character text "null" here, not a missing
						// value.
						params.add(new BasicNameValuePair("bookingid", "null"));
						params.add(new BasicNameValuePair("cusdevid", cf.customerdeviceid));
						params.add(new BasicNameValuePair("orderid", cf.ORDERID));
						params.add(new BasicNameValuePair("autoid", cf.AUTOID));
						params.add(new BasicNameValuePair("bktype", str_BookingType));
						params.add(new BasicNameValuePair("cardtype", str_cardtype));
						params.add(new BasicNameValuePair("paytype", str_paytype));
						params.add(new BasicNameValuePair("promo", cf.COUPON));
						params.add(new BasicNameValuePair("country", MainActivity.CountryName));

						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						System.out.println("Booking  inside");
						ResponseHandler<String> res = new BasicResponseHandler();
						String response1 = client.execute(post, res);
						System.out.println("Booking  booking responsesr=" + response1.toString());
						json = new JSONObject(response1);
						String result;
						result = json.getString("success");
						System.out.println("Booking  result=" + result);

						// A non-numeric "success" throws here and ends in the catch below. Only 0
						// and 1 send a message; any other value shows nothing and leaves the
						// progress indicator up.
						if (Integer.parseInt(result) == 0) {
							System.out.println("Booking   failure");
							cf.str_message = json.getString("message");

							// Set show_handler before sending, because the handler branches on
							// this shared field and the message itself is always the empty message
							// 0.
							cf.show_handler = 2;
							handler.sendEmptyMessage(0);
						} else if (Integer.parseInt(result) == 1) {
							System.out.println("Booking   success");
							JSONArray jArray = json.getJSONArray("product");
							System.out.println("Booking  length=" + jArray.length());

							// Each entry overwrites the same fields, so with several entries only
							// the last one's status, reference id and message are kept. An empty
							// array keeps whatever values were there before.
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject e = jArray.getJSONObject(i);
								cf.str_status = e.getString("bstatus");
								cf.str_cusrefid = e.getString("referanceid");
								cf.str_message = e.getString("message");

								System.out.println("Booking status response" + cf.str_status + " " + cf.str_cusrefid + " " + cf.str_message);
							}
							cf.show_handler = 1;
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						cf.dismissTProgress();
						System.out.println("Booking   error=" + e.getMessage());
					}
				}

				private Handler handler = new Handler() {

					public void handleMessage(Message msg) {
						if (cf.show_handler == 1) {
							// Reset first so that a second delivery of the message falls through
							// both branches and does not insert or show the dialog twice.
							cf.show_handler = 0;
							try {
								db.CreateTable(4);
								// Each new row's status is written as the literal '0'. The other
								// values are bound as parameters from the fields filled in before
								// the request.
								db.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials"
										+ "(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, ?, ?, ?,'0')",
										new Object[]{cf.PLs, cf.PLAT, cf.PLNG, cf.Str_userId});
								System.out.println("recent locations inserted" + cf.PLs + " " + cf.PLAT + " " + cf.PLNG + " " + db.userid);
							} catch (Exception e) {
								System.out.println("Booking  recent catch cf" + e.getMessage());

							}
							System.out.println("Booking   last");
							cf.SharedPreference();
							// Clearing the preferences does not affect cf.PLs, cf.PLAT and the
							// other fields. They were copied out before the request and are still
							// read by the insert and the intent extras.
							cf.toEdit.clear();
							cf.toEdit.commit();
							MainActivity.MyLat = null;
							MainActivity.MyLong = null;
							cf.dismissTProgress();

							try {
								// This local dialog hides the static add_dialog field, which this
								// method never assigns.
								final Dialog add_dialog = new Dialog(CurrentPlanActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
								// The dialog cannot be cancelled, so its OK button is the only way
								// forward, and that button always leaves this screen.
								add_dialog.setCancelable(false);
								add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
								add_dialog.show();
								TextView hi = (TextView) add_dialog.findViewById(R.id.textView1);
								TextView msgView = (TextView) add_dialog.findViewById(R.id.textView2);
								TextView checking = (TextView) add_dialog.findViewById(R.id.textView3);

								hi.setText(R.string.adh_Congratz);

								checking.setText(getResources().getString(R.string.ad_BookingRefId) + " = " + cf.str_cusrefid + "\n"
										+ getResources().getString(R.string.ad_ThanksForBook) + "\n"
										+ getResources().getString(R.string.ad_DriverDetailsShortly));
								Button Ok_button = (Button) add_dialog.findViewById(R.id.okbtn);
								Ok_button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cf.isbooking = true;
										// cf.FAR is emptied here, before the intent is built, so
										// the "fare" extra below is always "".
										cf.FAR = "";
										cf.confirmid = 0;

										String str_message = getResources().getString(R.string.tv_msgbookbegin)+" "+cf.str_cusrefid+getResources().getString(R.string.tv_msgbookend);
										add_dialog.dismiss();
										MainActivity.str_v26_cartype = "";
										MainActivity.str_bookType = "";
										cf.SharedPreference();
										cf.toEdit.clear();
										cf.toEdit.commit();
                                        cf.INTENT_ID = 0;
                                        cf.laterbuttonclick = 0;
										Intent intent = new Intent(CurrentPlanActivity.this, TrackRide.class);
										intent.putExtra("driverid", "");
										intent.putExtra("plat", cf.PLAT);
										intent.putExtra("plong", cf.PLNG);
										intent.putExtra("rid", cf.str_cusrefid);
										intent.putExtra("vehiclenum", "");
										intent.putExtra("drivername", "");
										intent.putExtra("bstatus","0");
										intent.putExtra("drivernumber", "");
										intent.putExtra("image", "");
										intent.putExtra("fare", cf.FAR);
										intent.putExtra("picdate", cf.DTs);
										intent.putExtra("pictime", cf.TMs);
										intent.putExtra("piclocate", cf.PLs);
										intent.putExtra("droplocate", cf.DLs);

										startActivity(intent);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										finish();
									}
								});
							} catch (Exception e) {
								System.out.println("booking dlg err " + e.getMessage());
								Toast.makeText(CurrentPlanActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
							}
						} else if (cf.show_handler == 2) {
							System.out.println("Booking   last");
							cf.SharedPreference();
							cf.toEdit.clear();
							cf.toEdit.commit();
							MainActivity.MyLat = null;
							MainActivity.MyLong = null;
							cf.isbooking = true;

							cf.FAR = "";
							cf.confirmid = 0;
							MainActivity.str_v26_cartype = "";
							MainActivity.str_bookType = "";
							cf.dismissTProgress();
							cf.close_booking(CurrentPlanActivity.this);
							cf.show_handler = 0;
							Toast.makeText(CurrentPlanActivity.this,cf.str_message, Toast.LENGTH_SHORT).show();

						}
					}
				};
			}.start();
		} else {
			Toast.makeText(CurrentPlanActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
		}
	}

}
