/*
 * Sends a profile change to the server and, on success, copies the server's returned user details
 * into the local Login_Credentials table, then reopens UpdateProfileActivity. inputs records the
 * user id and starts the nested AsyncTask with an endpoint path, an api type and three values.
 * Type "1" sends first name, last name and phone; type "2" sends password and email. Every outcome
 * becomes a numeric code string: "1" success, "2" from the server, "999" offline, "65" after an
 * exception. onPostExecute maps the code to a database update and navigation, or to a toast.
 */
package com.quadero.keke_g.Supports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadero.keke_g.Activity.UpdateProfileActivity;
import com.quadero.keke_g.DataBase.DataBaseHelper;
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

public class ProfileUpdateTask {
	Context con;
	CommonFunction cf;
	DataBaseHelper db;
	String struserid="";
	/**
	 * The code and the reply fields are written in doInBackground and read in onPostExecute, which
	 * AsyncTask runs afterwards.
	 */
	String str_result="65",str_message="",res_str_fname="",
			res_str_lname="",res_str_phone="",res_str_email="",res_str_pass="";
	/** Creating constructor */
	public ProfileUpdateTask(Context ctx) {
		this.con = ctx;
		cf = new CommonFunction(con);
		db = new DataBaseHelper(con);
	
	}

	/**
	 * For apitype "1", value1 to value3 are first name, last name and phone. For "2", value1 is
	 * the password and value2 the email.
	 */
	public void inputs(String dynamicurl,String apitype,String userid,String value1,String value2,String value3)	
	{		
		// Stored before the task starts because onPostExecute uses it as the WHERE key of the
		// local update.
		struserid = userid;
		try {
			// value1 is replaced with *** for type "2" because it carries the password.
			System.out.println("profile update task inputs"+dynamicurl+" "+apitype+" "+userid+" "+("2".equals(apitype)?"***":value1)+" "+value2+" "+value3);

			// A null user id toasts an error and sends no request. An empty id is not checked.
			if(userid!=null)
			{
				new update_profile().execute(dynamicurl,apitype,userid,value1,value2,value3);
			}
		
			else
			{
				Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong),
						Toast.LENGTH_SHORT).show();
			}
			
		}
		catch(Exception e)
		{
			System.out.println("profile update task input error"+e.getMessage());
			e.printStackTrace();
		}
		
	}
	class update_profile extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... args) {
			// Offline short-circuits to "999" without attempting a request.
			if (cf.IsInternetOn() == true) {
				String dynamicurl = args[0];
				String api = args[1];
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(cf.api + dynamicurl);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// An api value other than "1" or "2" adds no parameters, so an empty form is
					// posted.
					if (api.equals("1")) {
						param.add(new BasicNameValuePair("userid", args[2]));
						param.add(new BasicNameValuePair("fname", args[3]));
						param.add(new BasicNameValuePair("lname", args[4]));
						param.add(new BasicNameValuePair("phone", args[5]));
						System.out.println("update_task input" + args[0]
								+ "api=" + args[1] + "userid=" + args[2]
								+ "fname=" + args[3] + "lname=" + args[4]
								+ "phone=" + args[5]);

					} else if (api.equals("2")) {
						
						param.add(new BasicNameValuePair("userid", args[2]));
						param.add(new BasicNameValuePair("pass", args[3]));
						param.add(new BasicNameValuePair("email", args[4]));
						System.out.println("update_task input" + args[0]
								+ "api=" + args[1] + "userid=" + args[2]
								+ "pwd=***" + "email=" + args[4]);

					}

					httpPost.setEntity(new UrlEncodedFormEntity(param,
							HTTP.UTF_8));

					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String response = httpClient.execute(httpPost,
							responseHandler);

					// The regex replaces the JSON "pass" string value, including escaped
					// characters, with *** before logging.
					System.out.println("update_task reponse=" + response.replaceAll("\"pass\":\"(\\\\.|[^\"\\\\])*\"", "\"pass\":\"***\""));

					JSONObject jObj = new JSONObject(response);
					str_result = jObj.getString("success");

					// A server code of "2" matches neither branch and is returned as is, which
					// produces the email-exists toast.
					if (Integer.parseInt(str_result) == 0) {

						System.out.println("failure");

						str_message = jObj.getString("message");

					} else if (Integer.parseInt(str_result) == 1) {

						System.out.println("success");
						JSONArray Jarray = jObj.getJSONArray("product");

						// Only the last product entry's values are kept. message is read inside
						// the loop, so an empty array leaves str_message unchanged.
						for (int i = 0; i < Jarray.length(); i++) {

							JSONObject Jasonobject = Jarray.getJSONObject(i);

							res_str_fname = Jasonobject.getString("fname");
							res_str_lname = Jasonobject
									.getString("lname");
							res_str_phone = Jasonobject.getString("phone");
							res_str_email = Jasonobject.getString("email");
							res_str_pass = Jasonobject.getString("pass");

							str_message = jObj.getString("message");
						}

					}

				} catch (Exception e) {
					// Covers network, HTTP status, JSON and a non-numeric success value. All of
					// them become the generic error.
					str_result = "65";

				}
			} else {
				str_result = "999";
			}

			return str_result;
		}

		@Override
		protected void onPreExecute() {
			cf.showTProgress(con);

		}

		@Override
		protected void onPostExecute(String result) {
			cf.dismissTProgress();

			// result is always numeric here, because doInBackground's own parseInt turns a
			// non-numeric code into "65".
			if(Integer.parseInt(result) == 1)
			{
					
				try {

					// Called before the UPDATE, on the same helper whose database handle runs the
					// statement.
					db.CreateTable(2);
					
					// Bound arguments keep quotes in the values from breaking the SQL. If no row
					// has struserid, nothing changes.
					db.salamtaxi_customer
							.execSQL("UPDATE Login_Credentials set firstname=?,lastname=?,phonenum=?,email=?,password=? where  userid=?",
									new Object[] { res_str_fname, res_str_lname,
											res_str_phone, res_str_email,
											res_str_pass, struserid });
					System.out.println("update_task UPDATE Login_Credentials set firstname='"
									+ res_str_fname +"',lastname='"
									+ res_str_lname + "',phonenum='"
									+res_str_phone+"',email='"+
									res_str_email +"',password='***' where  userid='"
									+ struserid+"'");

					Toast.makeText(con, con.getResources().getString(R.string.changedsuccess), Toast.LENGTH_SHORT).show();
					// CLEAR_TOP reuses an existing UpdateProfileActivity and clears activities
					// above it. con must be an Activity for the finish cast; otherwise the cast
					// exception falls to the catch toast.
					Intent intent = new Intent(con, UpdateProfileActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					con.startActivity(intent);
					((Activity) con).finish();
				} catch (Exception e) {
					Toast.makeText(con, "Error.." + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

			}			
			else if (Integer.parseInt(result) == 2) {
				 // Server code 2 shows the email-already-exists message.
				 Toast.makeText(con, con.getResources().getString(R.string.emailalreadyexitsplsprovidemobinum), Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(result) == 999) {
				// Matches the "999" set when the connection check fails.
				Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection),
						Toast.LENGTH_SHORT).show();

			} else{
				
				Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong),
						Toast.LENGTH_SHORT).show();
				
			}
		}

	}


}
