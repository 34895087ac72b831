/*
 * Lets the user pick a place from a list and saves it as the booking's pick-up or drop point. Each
 * list row carries name, address, latitude and longitude in its own TextViews. Tapping a row
 * writes the address and coordinates to CommonFunction's shared-preference editor under the key
 * set chosen by CommonFunction.INTENT_ID, then opens CurrentPlanActivity and finishes. The search
 * button checks for input, strips spaces and shows the progress bar.
 */
package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadero.keke_g.Gps_Tracker.GPSTracker;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.google.android.gms.maps.model.LatLng;

public class search_places_Activity extends AppCompatActivity{

	Button btn_searchPlace; ProgressBar pb; CommonFunction cf;
	ListView list;
	 EditText et_place;
    GPSTracker gp;
    LatLng latLng=null;
    public static ActionBar actionBar;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_place_search);
        cf = new CommonFunction(search_places_Activity.this);
        // The device position is read from GPSTracker once, at creation, and does not update while
        // the screen is open.
        gp=new GPSTracker(this);
        latLng=new LatLng(gp.getLatitude(),gp.getLongitude());
		et_place=(EditText)findViewById(R.id.et_searchPlace);
		btn_searchPlace=(Button)findViewById(R.id.btn_searchPlace);
		list=(ListView)findViewById(R.id.place_list);
		pb=(ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		  Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        actionBar = getSupportActionBar();
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()

	         {
	             @Override public void onClick(View v) {
	  		 	    back();
	             }
	         });


		btn_searchPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; a field of just spaces passes this
				// check.
				if (et_place.getText().toString().equals("")) {
					Snackbar.make(et_place, "Please enter some places name", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
				}else{
					String serchPlace=et_place.getText().toString();
					// Every space is removed, so "New York" becomes "NewYork".
					if (serchPlace.contains(" ")){
						serchPlace=serchPlace.replace(" ","");
					}
					// latLng is assigned earlier in onCreate, before this listener can fire, so
					// any non-empty input shows the progress bar.
					if(latLng!=null){
						pb.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        public void onItemClick(AdapterView<?> parent,final View view,final int position, long id) {
	              TextView txtName =(TextView) view.findViewById(R.id.listText);
	              TextView txtaddress = (TextView) view.findViewById(R.id.TextView04);
	              // Joined with a comma and no space, so name "Park" and address "Main St" give
	              // "Park,Main St".
	              String address = txtName.getText().toString()+","+txtaddress.getText().toString();

                TextView lat_Tv = (TextView) view.findViewById(R.id.latTV);
                final String lat = lat_Tv.getText().toString();
                System.out.println("lat=="+lat);
                TextView lng_Tv = (TextView) view.findViewById(R.id.lngTV);
                final String lng = lng_Tv.getText().toString();
                System.out.println("lng=="+lng);
                // Parsing happens only when both strings are non-empty; the raw strings, not the
                // parsed doubles, are what get saved below.
                if((!lat.equals(""))&&(!lng.equals(""))){
                    Double latD=Double.parseDouble(lat);
                    System.out.println("latD"+latD);
                    Double lngD=Double.parseDouble(lng);
                    System.out.println("lngD"+lngD);
                 }

                try {
                    Intent it = new Intent(search_places_Activity.this,CurrentPlanActivity.class);
                    // INTENT_ID 0 stores the pick-up location, 1 the drop location
                    if(CommonFunction.INTENT_ID==0){
                        CommonFunction.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS,address);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT,lat);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG,lng);
                        CommonFunction.toEdit.commit();
                    }else if(CommonFunction.INTENT_ID==1){
                        CommonFunction.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS,address);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT,lat);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG,lng);
                        CommonFunction.toEdit.commit();
                    }
                    // Starting the next screen and finishing this one removes the search screen
                    // from the back stack. An exception earlier in the try skips both, and it is
                    // swallowed.
                    startActivity(it);
                    finish();
                } catch (Exception e) {

                }
            }

        });

	}
	public void back() {
		finish();
	}
	/**
	 * The back key finishes the activity through back() and returns false, so the event is
	 * reported as not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
            back();
	        return false;
	    } 

	    return super.onKeyDown(keyCode, event);
	}

}
