/*
 * Lets the user pick a nearby place as the pickup or drop point. onCreateView works out a current
 * position, preferring MainActivity's coordinates and falling back to GPSTracker, then wires a
 * click listener on list_near. A tap reads the place name, location, latitude and longitude from
 * TextViews inside the tapped row. It stores them under the pick or drop keys chosen by
 * CommonFunction.INTENT_ID, opens CurrentPlanActivity and finishes the host activity.
 */
package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadero.keke_g.Gps_Tracker.GPSTracker;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.google.android.gms.maps.model.LatLng;

public class Tab_nearby_Activity extends Fragment{
	
	ListView list;
	CommonFunction cf;
	GPSTracker gp;
	LatLng latLng=null;	
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		cf=new CommonFunction(getActivity());
		gp=new GPSTracker(getActivity());
		
		// Prefer the position known to MainActivity, otherwise ask the GPS tracker
		if(MainActivity.MyLat!=null && MainActivity.MyLong!=null && MainActivity.MyLat != 0 && MainActivity.MyLong != 0)
		{
            // MyLat and MyLong are boxed. Null means the position is not known, and 0 is treated
            // as unknown too, so (0.0, 7.4) falls back to GPS.
            latLng=new LatLng(MainActivity.MyLat, MainActivity.MyLong);
        }
		else
		{
			latLng=new LatLng(gp.getLatitude(), gp.getLongitude());
		}
		
		View rootView=inflater.inflate(R.layout.tab_activity_nearbyloc, container,false);
		
		ProgressBar progbar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		list = (ListView)rootView.findViewById(R.id.list_near);
		if(latLng!=null)
		{
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					
					// The row layout must contain listText, TextView04, latTV and lngTV. The
					// address joins name and location with a comma, for example "Airport,Main
					// Road".
					String listtext = ((TextView)view.findViewById(R.id.listText)).getText().toString();
					String location = ((TextView)view.findViewById(R.id.TextView04)).getText().toString();
					
					String address = listtext+","+location;
					
					String lat = ((TextView)view.findViewById(R.id.latTV)).getText().toString();
					System.out.println("lat=="+lat);
					String lng = ((TextView)view.findViewById(R.id.lngTV)).getText().toString();
					System.out.println("lng=="+lng);
					
					Double latD;
					Double lngD;
					// The coordinates are parsed only when both fields have text. The values
					// stored below are the original strings, not the parsed doubles.
					if(!lat.isEmpty() && !lng.isEmpty())
					{
						latD = Double.parseDouble(lat);
						System.out.println("latD"+latD);
						lngD = Double.parseDouble(lng);
						System.out.println("lngD"+lngD);
					}
	        		
	        		try 
	        		{
						Intent inPick = new Intent(getActivity(),CurrentPlanActivity.class);
						// INTENT_ID 0 fills the pickup keys and 1 fills the drop keys. The lat and
						// lng strings are stored even when empty, and any other INTENT_ID stores
						// nothing but still navigates.
						if(CommonFunction.INTENT_ID == 0)
						{
							CommonFunction.SharedPreference();
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, address);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, lat);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, lng);
							CommonFunction.toEdit.commit();
						}
						else if(CommonFunction.INTENT_ID == 1)
						{
							CommonFunction.SharedPreference();
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, address);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, lat);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, lng);
							CommonFunction.toEdit.commit();
						}
						startActivity(inPick);
						getActivity().finish();
					} 
	        		catch (Exception e) 
	        		{
					}
				}
			});
		}
		return rootView;
	}
}
