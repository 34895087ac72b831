/*
 * A screen that shows a fixed layout and offers three exits: the close icon, the "got it" text and
 * the back button. Each exit runs the same steps, resetting the shared booking fields in
 * CommonFunction and MainActivity, clearing the stored preferences, then returning to MainActivity
 * and finishing this activity.
 */
package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

public class RideLaterActivity extends AppCompatActivity {

	CommonFunction cf;
	ImageView img_close;
	TextView tv_gotit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ridelater);

		cf = new CommonFunction(this);

		img_close = (ImageView) findViewById(R.id.img_close);
		tv_gotit = (TextView) findViewById(R.id.tv_gotit);

		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset the shared booking state to its starting values, so MainActivity does not
				// reuse the choices from the booking that just ended.
				CommonFunction.isbooking = true;
				CommonFunction.FAR = "";
				CommonFunction.confirmid = 0;
				MainActivity.str_carType = "";
				MainActivity.str_bookType = "";

				// SharedPreference() is called before toEdit is used, and clear() only takes
				// effect once commit() runs.
				CommonFunction.SharedPreference();
				CommonFunction.toEdit.clear();
				CommonFunction.toEdit.commit();
				CommonFunction.INTENT_ID = 0;
				Intent iHome = new Intent(RideLaterActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and drops the
				// screens above it rather than stacking a new one.
				iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iHome);
				finish();
			}
		});

		tv_gotit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonFunction.isbooking = true;
				CommonFunction.FAR = "";
				CommonFunction.confirmid = 0;
				MainActivity.str_carType = "";
				MainActivity.str_bookType = "";

				CommonFunction.SharedPreference();
				CommonFunction.toEdit.clear();
				CommonFunction.toEdit.commit();
				CommonFunction.INTENT_ID = 0;
				Intent iHome = new Intent(RideLaterActivity.this, MainActivity.class);
				iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iHome);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {

		// The back button does the same reset and return to MainActivity as the two click
		// handlers.
		CommonFunction.isbooking = true;
		CommonFunction.FAR = "";
		CommonFunction.confirmid = 0;
		MainActivity.str_carType = "";
		MainActivity.str_bookType = "";

		CommonFunction.SharedPreference();
		CommonFunction.toEdit.clear();
		CommonFunction.toEdit.commit();
		CommonFunction.INTENT_ID = 0;
		Intent iHome = new Intent(RideLaterActivity.this, MainActivity.class);
		iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iHome);
		finish();

	}
}
