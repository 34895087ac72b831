/*
 * Offers two ways to share the app: a Facebook ShareButton preloaded with a link to the app's
 * site, and a button that sends a text to WhatsApp. onCreateView sets con from the host activity
 * when the no-argument constructor left it null, because the SDK initialisation and cf need it.
 * Going back starts MainActivity.
 */
package com.quadero.keke_g.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

/**
 * The two-argument constructor takes the context and user id. The system re-creates the fragment
 * through the empty one, and onCreateView then takes the host activity as con.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareFragment extends Fragment {
	Context con;
	CommonFunction cf;
	String str_message = "", Userid = "";
	int show_handler = 0;

	public ShareFragment() {
	}

	public ShareFragment(Context con, String id) {
		this.con = con;
		this.Userid = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (con == null) {
			con = getActivity();
		}
		// The SDK is initialised before inflation because the layout contains the SDK's
		// ShareButton, which needs it ready when the button is created.
		FacebookSdk.sdkInitialize(con);

		final View rootView = inflater.inflate(R.layout.frag_share, container, false);
		cf = new CommonFunction(con);


		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("http://www.app-site.example/"))
				.build();

		ShareButton shareButton = (ShareButton)rootView.findViewById(R.id.share_button);

		shareButton.setShareContent(linkContent);
		Button btn_whatsapp = (Button)rootView.findViewById(R.id.btn_whatsapp);
		btn_whatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				// setPackage limits the share to WhatsApp, so no chooser appears; without that app
				// installed, startActivity throws ActivityNotFoundException and the toast below is
				// shown.
				sendIntent.setPackage("com.whatsapp");
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.content_whatsapp));
				sendIntent.setType("text/plain");
				try{
					startActivity(sendIntent);
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(),"please install whatsapp application on your device", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	
	/**
	 * Starts MainActivity as a new activity. onBackPressed is not a Fragment callback, so it runs
	 * only when a caller invokes it.
	 */
	private void back() {
		startActivity(new Intent(getActivity().getBaseContext(),MainActivity.class));

	}
	public void onBackPressed() {
		back();
	}
}
