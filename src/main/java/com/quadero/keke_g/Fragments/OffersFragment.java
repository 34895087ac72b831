/*
 * Lists the user's promotional offers fetched from the server. onCreateView checks connectivity
 * and starts offertask, which posts the user id and email on a background thread and returns the
 * product array only when success is 1. onPostExecute, back on the UI thread, spreads each offer's
 * fields into eight parallel arrays held by the fragment and gives EfficientAdapter just the row
 * count. getView then reads those arrays by position. A failed or empty fetch makes tv_msgNo
 * visible instead.
 */
package com.quadero.keke_g.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three-argument constructor takes the context, user id and email. The system re-creates the
 * fragment through the empty one, and onCreateView then takes the host activity and the logged-in
 * user's id and email, as MainActivity passes them.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OffersFragment extends Fragment {
	Context con;
	CommonFunction cf;

	/**
	 * Each str_ field builds a tilde-joined list of one offer field, and the matching arr_ array
	 * splits it back, so index i in every array belongs to the same offer.
	 */
	String str_message = "", Userid = "", str_email = "",
			str_promocode = "", str_promoMsg = "", str_promoDesc = "",
			str_usedCount = "", str_totalCount = "",
			str_expDate = "", str_amt = "", str_Benifit = "";
	String[] arr_promocode = null, arr_promoMsg = null,
			arr_promoDesc = null, arr_usedCount = null, arr_totalCount = null,
			arr_expDate = null, arr_amt = null, arr_Benifit = null;


	public OffersFragment() {
	}

	public OffersFragment(Context con, @NonNull String str_id,@NonNull String str_email) {
		this.con = con;
		Userid = str_id;
		this.str_email=str_email;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A null con marks an instance built by the no-argument constructor; the logged-in user's
		// static values then fill the fields the constructor would set.
		if (con == null) {
			con = getActivity();
			Userid = CommonFunction.Str_userId;
			str_email = CommonFunction.Str_email;
		}
		final View rootView = inflater.inflate(R.layout.frag_offers, container, false);
		// cf must be set before offertask starts, since doInBackground reads the endpoint from it.
		cf = new CommonFunction(con);

		final ListView list = (ListView) rootView.findViewById(R.id.listView);
		final TextView tv_msgNo = (TextView) rootView.findViewById(R.id.tv_msg);
		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb_savedcard);



		// The request is sent only when connected; otherwise the no-internet text is shown instead.
		if (cf.IsInternetOn()){
			// The id and email reach doInBackground as params[0] and params[1], in that order.
			new offertask(list,tv_msgNo,progressBar).execute(Userid,str_email);

		}else{
			tv_msgNo.setText(con.getResources().getString(R.string.ab_NoInterNet));
			tv_msgNo.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	// ======= Class for Adapter========
	class EfficientAdapter extends BaseAdapter {
		private Context context;
		/**
		 * length is the row count taken from the reply; the row data lives in the fragment's arr_
		 * arrays, not in the adapter.
		 */
		int length = 0;
		private LayoutInflater inflater;
		View cnView;
		/**
		 * holder and cnView are overwritten on every getView call, so they only ever refer to the
		 * row being built.
		 */
		OffersFragment.EfficientAdapter.ViewHolder holder;

		class ViewHolder {
			ImageView img_offer;
			TextView tv_code, tv_title, tv_message;
		}

		public EfficientAdapter(Context cont, int arrcount) {
			context = cont;
			length = arrcount;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return length;

		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than offer data; a caller wanting the offer
			// indexes the arr_ arrays with it.
			return position;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			// A new row inflates offers_listitem and caches its views in a ViewHolder tag. A
			// recycled row reuses that tag and keeps the text and image it last showed until they
			// are set below.
			if (convertView == null) {
				holder = new OffersFragment.EfficientAdapter.ViewHolder();


				convertView = inflater.inflate(R.layout.offers_listitem, null);

				holder.img_offer = (ImageView) convertView
						.findViewById(R.id.img_offer);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);

				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);


				convertView.setTag(holder);
				cnView = convertView;
			} else {
				holder = (OffersFragment.EfficientAdapter.ViewHolder) convertView.getTag();
				cnView = convertView;
			}
			// When any field of this offer contains the text null, every field of that offer has
			// it replaced: the counts become 0 so they parse below, and the other fields become
			// empty. The result is written back, so later calls for the same row find no null.
			if (arr_promocode[position].contains("null")
					|| arr_promoMsg[position].contains("null")
					|| arr_promoDesc[position].contains("null")
					|| arr_usedCount[position].contains("null")
					|| arr_totalCount[position].contains("null")
					|| arr_expDate[position].contains("null")
					|| arr_amt[position].contains("null")
					|| arr_Benifit[position].contains("null")){

				arr_promocode[position] = arr_promocode[position].replace("null", "");
				arr_promoMsg[position] = arr_promoMsg[position].replace("null", "");
				arr_promoDesc[position] = arr_promoDesc[position].replace("null", "");
				arr_usedCount[position] = arr_usedCount[position].replace("null", "0");
				arr_totalCount[position] = arr_totalCount[position].replace("null", "0");
				arr_expDate[position] = arr_expDate[position].replace("null", "");
				arr_amt[position] = arr_amt[position].replace("null", "");
				arr_Benifit[position] = arr_Benifit[position].replace("null", "");

				// A row is filled only while the offer has uses left: usecount 2 with totalcount 5
				// shows it, but 5 with 5 leaves the row unset. After replacement, usecount null
				// with totalcount 3 compares as 0 < 3 and shows.
				if ((Integer.parseInt(arr_usedCount[position])) < (Integer.parseInt(arr_totalCount[position])))  {

					holder.tv_title.setText(Html.fromHtml(arr_promoMsg[position]));
					holder.tv_message.setText(Html.fromHtml(arr_promoDesc[position]));

					// The image URL is a fixed path followed by the promo code and .png, passed
					// with the row's ImageView to cf.image.
					cf.image(context, "http://www.offers-host.example/apps/webportal/promo/offers/"+arr_promocode[position]+".png", holder.img_offer);


				}

			}else{
				// Same remaining-uses rule as above, for offers with no null field.
				if ((Integer.parseInt(arr_usedCount[position])) < (Integer.parseInt(arr_totalCount[position])))  {

					holder.tv_title.setText(Html.fromHtml(arr_promoMsg[position]));
					holder.tv_message.setText(Html.fromHtml(arr_promoDesc[position]));

					cf.image(context, "http://www.offers-host.example/apps/webportal/promo/offers/"+arr_promocode[position]+".png", holder.img_offer);

				}

			}
			return cnView;
		}
	}

	/**
	 * The constructor shows the progress bar, so the task must be created on the UI thread;
	 * onPostExecute hides the bar whatever the result.
	 */
	private class offertask extends AsyncTask<String, Void, JSONArray> {

		ListView list;
		TextView tv_msgNo;
		ProgressBar progressBar;

		public offertask(ListView list, TextView tv_msgNo, ProgressBar progressBar) {
			this.list = list;
			this.tv_msgNo = tv_msgNo;
			this.progressBar = progressBar;
			this.progressBar.setVisibility(View.VISIBLE);

		}
		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				String varifyURL = cf.api+cf.php_GET_OFFER_DETAILS;
				HttpPost post = new HttpPost(varifyURL);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair("userid",params[0]));
				pairs.add(new BasicNameValuePair("emailid",params[1]));
				System.out.println("Offers task params[0]= "+params[0]);
				System.out.println("Offers task params[1]= "+params[1]);


				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				// BasicResponseHandler returns the body as a string and throws for an HTTP status
				// of 300 or above, which ends in the catch below with a null result.
				String responseBody = client.execute(post, new BasicResponseHandler());
				System.out.println("Offers task response= "+responseBody);
				JSONObject json = new JSONObject(responseBody);

				// Only success 1 yields offers; 0, any other number and every exception caught
				// below all come back as null.
				if ((Integer.parseInt(json.getString("success"))) == 1) {

					return json.getJSONArray("product");

				} else if ((Integer.parseInt(json.getString("success"))) == 0)
					return null;
				else
					return null;
			} catch (Exception exc) {
				System.out.println("Offers task Exception="+exc.getMessage());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(JSONArray response) {
			super.onPostExecute(response);
			// The bar is hidden first, so it disappears for null, empty and failing replies alike.
			progressBar.setVisibility(View.GONE);
			if (response != null) {
				try {
					System.out.println("Offers task post exc= "+response);
					// Cleared first, so a run for a re-created view does not append the offers
					// again.
					str_promocode = str_promoMsg = str_promoDesc = str_usedCount = "";
					str_totalCount = str_expDate = str_amt = str_Benifit = "";
					for (int i = 0; i < response.length(); i++) {
						// A field holding JSON null arrives here as the text null, which getView
						// later replaces; a missing field throws and ends in the catch below.
						JSONObject obj = response.getJSONObject(i);

						str_promocode =  str_promocode+obj.getString("procode")+"~";
						str_promoMsg = str_promoMsg+obj.getString("msg")+"~";
						str_promoDesc = str_promoDesc+obj.getString("prodesc")+"~";
						str_usedCount = str_usedCount+obj.getString("usecount")+"~";
						str_totalCount = str_totalCount+obj.getString("totalcount")+"~";
						str_expDate = str_expDate+obj.getString("expdate")+"~";
						str_amt = str_amt+obj.getString("amt")+"~";
						str_Benifit = str_Benifit+obj.getString("benifts")+"~";


					}

					// The limit -1 keeps empty strings, so every array has one entry per offer plus
					// an empty last one. Example: "A~~" gives ["A", "", ""].
					arr_promocode = str_promocode.split("~", -1);
					arr_promoMsg = str_promoMsg.split("~", -1);
					arr_promoDesc = str_promoDesc.split("~", -1);
					arr_usedCount = str_usedCount.split("~", -1);
					arr_totalCount = str_totalCount.split("~", -1);
					arr_expDate = str_expDate.split("~", -1);
					arr_amt = str_amt.split("~", -1);
					arr_Benifit = str_Benifit.split("~", -1);
					// The row count is the number of offers in the reply.
					list.setAdapter(new EfficientAdapter(getActivity(),response.length()));
					// An empty product array still sets an adapter with no rows, and tv_msgNo is
					// shown beside it.
					if (response.length() == 0)
					{
						tv_msgNo.setVisibility(View.VISIBLE);
					}
					// The click listener has an empty body, so tapping an offer does nothing.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view,
												final int position, long id) {
						}
					});
				} catch (Exception e) {
					// If any offer lacks a field, the adapter is not set and tv_msgNo stays
					// hidden, which leaves the list empty.
					System.out.println("Offers task= "+e.getMessage());
				}
			} else {

				// A null result covers both a failed fetch and a success value other than 1.
				tv_msgNo.setVisibility(View.VISIBLE);
			}
		}

	}


}
