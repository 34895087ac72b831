/*
 * Shows a feedback screen whose submit button posts the typed complaint, with the user id, code
 * and stored phone number, to the server through Volley, plus buttons to clear the text, phone
 * customer care and go back. onCreateView fills c, Userid and Code when the no-argument
 * constructor left c null. It then creates cf, which CustomerComplaint reads for the endpoint.
 * Submitting runs CustomerComplaint, whose listeners close the progress indicator, toast the
 * outcome and, on success, clear the field and open MainActivity. Going back also starts
 * MainActivity rather than popping the fragment.
 */
package com.quadero.keke_g.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the three-argument constructor sets c, Userid and Code. An instance the system re-creates
 * through the empty constructor takes them in onCreateView from the host activity and the
 * logged-in user, as MainActivity passes them.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomerCareFragment extends Fragment {
	Context c;

	CommonFunction cf;

	String str_message = "", Userid = "", Code = "";

	int show_handler = 0;

	public CustomerCareFragment() {

	}

	/**
	 * c is used for the toasts, dialogs, the CommonFunction instance and the request queue.
	 */
	public CustomerCareFragment(Context con, String id, String code) {
		this.c = con;
		Userid = id;
		Code = code;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A null c marks an instance built by the no-argument constructor; the static
		// CommonFunction values then supply what the constructor would have set.
		if (c == null) {
			c = getActivity();
			Userid = CommonFunction.Str_userId;
			Code = CommonFunction.Str_ccode;
		}
		final View rootView = inflater.inflate(R.layout.frag_customercare,
				container, false);
		// cf must exist before any click, since the submit listener, the call button and
		// CustomerComplaint all read it.
		cf = new CommonFunction(c);

		String android_id = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		final EditText ettext = (EditText) rootView.findViewById(R.id.customeredit);
		Button btnsubmit = (Button) rootView.findViewById(R.id.btnsubmit);

		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty text is rejected; a message made only of spaces passes and
				// is sent.
				if (ettext.getText().toString().equals("")) {
					cf.DisplayToastMesage(c, getResources().getString(R.string.pleaseenterfeedback));
					ettext.requestFocus();
				} else {
					// The EditText is passed along so the success handler can clear it after the
					// server accepts the complaint.
					CustomerComplaint(Userid, Code, ettext.getText().toString(),ettext);
				}
			}
		});

		Button btnclear = (Button) rootView.findViewById(R.id.btnclear);

		btnclear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ettext.setText("");
				CommonFunction.HideKeyboard(ettext);
			}
		});

		Button iv_call = (Button) rootView.findViewById(R.id.iv_call);
		iv_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is not cancelable, so the back key does not close it; only its
				// buttons' handlers can.
				final Dialog add_dialog = new Dialog(c,android.R.style.Theme_Translucent_NoTitleBar);
				add_dialog.setCancelable(false);
				add_dialog.getWindow().setContentView(R.layout.custom_dialog);
				add_dialog.show();
				final TextView txt = (TextView) add_dialog
						.findViewById(R.id.textView1);
				final TextView txt1 = (TextView) add_dialog
						.findViewById(R.id.textView2);
				final TextView txt2 = (TextView) add_dialog
						.findViewById(R.id.textView3);
				txt.setText(getResources().getString(R.string.adh_Alert));
				txt2.setText(getResources().getString(R.string.doyouwantcallcustomercare));
				Button cancelbtn = (Button) add_dialog
						.findViewById(R.id.cancelbtn);
				// cancelbtn places the call: ACTION_CALL dials cf.customercare at once, and any
				// failure, such as a SecurityException when the call permission is missing, is
				// only printed. The dialog stays open afterwards.
				cancelbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent call = new Intent(Intent.ACTION_CALL);
							call.setData(Uri.parse(cf.customercare));
							c.startActivity(call);
						} catch (Exception e) {
							System.out.println("logouterror=" + e.getMessage());
						}
					}
				});
				Button okbtn = (Button) add_dialog.findViewById(R.id.okbtn);
				// okbtn only closes the dialog and places no call.
				okbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						add_dialog.dismiss();

					}
				});
			}
		});

		Button back = (Button) rootView.findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		return rootView;
	}

	/**
	 * Sends one complaint as a POST form and reports the result asynchronously; the progress
	 * indicator shown here is closed by whichever listener Volley calls, response or error.
	 */
	private void CustomerComplaint(final String userid, final String code,
			final String msg,final EditText ettext) {

		CommonFunction.showTProgress(c);

		String varifyURL = cf.api+cf.php_customercomplaint;

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonFunction.dismissTProgress();
				System.out.println("CUSTOMER COMPLAINT resp"+ response.toString());
				try {

					JSONObject json = new JSONObject(response);
					// success arrives as a string and is parsed as an integer: 0 means failure,
					// and any other number counts as success, so "1" or "2" both clear the field
					// and open MainActivity.
					if ((Integer.parseInt(json.getString("success"))) == 0){
						System.out.println("CUSTOMER COMPLAINT FAILURE ");
						Toast.makeText(c, str_message, Toast.LENGTH_SHORT).show();
					}
					else {
						System.out.println("CUSTOMER COMPLAINT SUCCESS ");
						Toast.makeText(c,c.getResources().getString(R.string.yourfeedbackhasbeensuccesssubmit),
								Toast.LENGTH_SHORT).show();
						ettext.setText("");
						c.startActivity(new Intent(c, MainActivity.class));
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks success is only logged; the progress
					// indicator was already closed above, and the field keeps its text.
					e.printStackTrace();
					System.out.println("CUSTOMER COMPLAINT Excep "+ e.getMessage());
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				CommonFunction.dismissTProgress();

				// Only a missing connection gets a toast; timeouts and server errors close the
				// progress indicator without any message.
				if (error instanceof NoConnectionError) {
					Toast.makeText(
							c,
							c.getResources().getString(
									R.string.pleaseenableinternetconnection),
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		StringRequest strReq = new StringRequest(Request.Method.POST, varifyURL,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("cusid", userid);
				params.put("ccode", code);
				params.put("complaint", msg);
				params.put("mobile", CommonFunction.Str_phone);
				System.out.println("CUSTOMER COMPLAINTS INPUT "+ userid + " " + code + " " + msg + " "
										+ CommonFunction.Str_phone);
				return params;
			}
		};

		// A new request queue is created for every submission, with c as its context.
		RequestQueue requestQueue = Volley.newRequestQueue(c);
		requestQueue.add(strReq);

	}

	/**
	 * Opens MainActivity as a new activity instead of popping the fragment back stack.
	 */
	private void back() {
		startActivity(new Intent(getActivity().getBaseContext(),MainActivity.class));

	}
	/**
	 * Fragment declares no onBackPressed, so this runs only when a caller invokes it directly.
	 */
	public void onBackPressed() {
		back();
	}
}
