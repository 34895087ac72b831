/*
 * Shows the user's favourite locations, which are Recent_Credentials rows with status '1', and
 * lets a tap choose one as the pickup or drop point. onCreateView queries the rows, joins each
 * column into a "~"-separated string, splits those strings into the static arrays and passes only
 * the row count to EfficientAdapter. getView and the click listener then index the same static
 * arrays by list position. A tap writes the chosen address and coordinates under the pick or drop
 * keys selected by CommonFunction.INTENT_ID, opens CurrentPlanActivity and finishes the host
 * activity.
 */
package com.quadero.keke_g.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

public class Tab_favorites_Activity extends Fragment{
	
	/**
	 * These are static, so each onCreateView replaces them for every instance of this fragment.
	 */
	public static CommonFunction cf;
	public static DataBaseHelper db;
	
	/**
	 * These accumulate the "~"-joined column values. They are reset only when the query returns
	 * rows, so with no rows they keep whatever an earlier load left.
	 */
	public static String fav_pickloc = "";
	public static String fav_picklat = "";
	public static String fav_picklong = "";
	public static String fav_userid = "";
	
	/**
	 * These are parallel arrays indexed by list position. The adapter and the click listener read
	 * them directly, not through getItem.
	 */
	public static String[] arr_fav_loc;
	public static String[] arr_fav_lat;
	public static String[] arr_fav_long;
	
	ListView list;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View rootView=inflater.inflate(R.layout.tab_activity_favloc, container,false);
		
		cf=new CommonFunction(getActivity());
		db=new DataBaseHelper(getActivity());
		
		list = (ListView)rootView.findViewById(R.id.list_favloc);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				Intent inPick = new Intent(getActivity(),CurrentPlanActivity.class);
				// INTENT_ID selects the slot the tap fills: 0 fills the pickup keys and 1 fills
				// the drop keys. Any other value stores nothing but still opens
				// CurrentPlanActivity.
				if(CommonFunction.INTENT_ID == 0)
				{
					// SharedPreference() must run before toEdit is used. commit() then writes all
					// three values synchronously.
					CommonFunction.SharedPreference();
					CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, arr_fav_loc[position]);
					CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, arr_fav_lat[position]);
					CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, arr_fav_long[position]);
					CommonFunction.toEdit.commit();
				}
				else if(CommonFunction.INTENT_ID == 1)
				{
					CommonFunction.SharedPreference();
					CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, arr_fav_loc[position]);
					CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, arr_fav_lat[position]);
					CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, arr_fav_long[position]);
					CommonFunction.toEdit.commit();
				}
				startActivity(inPick);
				// The host activity is finished, so CurrentPlanActivity replaces this picker
				// rather than stacking on top of it.
				getActivity().finish();
			}
		});
		
		try
		{
			System.out.println("checking inside fav try");
			// CreateTable and getuserid run before the query. db.userid, read after getuserid(),
			// is bound as the single ? parameter.
			db.CreateTable(4);
			db.getuserid();
			System.out.println("recent userid=" + db.userid);
			// Only status '1' rows count as favourites. The recent tab reads status '0' rows from
			// the same table.
			Cursor cur = db.salamtaxi_customer.rawQuery("select * from Recent_Credentials where userid = ? and status = '1'", new String[]{String.valueOf(db.userid)});
			System.out.println("recentloc count"+cur.getCount());
			System.out.println("select * from Recent_Credentials where userid = '"+db.userid+"' and status='0'");
			
			if (cur.getCount() > 0) 
			{
				System.out.println("fav inside count");
				if(cur.moveToFirst())
					{
						fav_pickloc 	= "";
						fav_picklat 	= "";
						fav_picklong 	= "";
						fav_userid		= "";
						
						// Values of all rows are joined with "~" and split into the arrays below
						do 
						{
							
							String loca  = cur.getString(cur.getColumnIndex("picklocation"));
							fav_pickloc = fav_pickloc + loca + "~";
							System.out.println("fav pickloc" + fav_pickloc);
							
							String lat  = cur.getString(cur.getColumnIndex("picklatitude"));
							fav_picklat = fav_picklat + lat + "~";
							System.out.println("fav picklat" + fav_picklat);
							
							String lon  = cur.getString(cur.getColumnIndex("picklongitude"));
							fav_picklong = fav_picklong + lon + "~";
							System.out.println("fav picklong" + fav_picklong);
							
							String id  = cur.getString(cur.getColumnIndex("userid"));
							fav_userid = fav_userid + id + "~";
							System.out.println("fav userid" + fav_userid);
							
						} while (cur.moveToNext());
					}
			} 
			else
			{
				// With no rows only the list is hidden; the split and the adapter setup below
				// still run.
				list.setVisibility(View.GONE);
	        }
			
			// split drops trailing empty strings, so "A~B~" gives ["A","B"], length 2. An empty
			// string gives one empty element, so with no rows the hidden list still gets a count
			// of 1. Lat and long keep their empty entries (limit -1), so an empty last value
			// still has its index.
			arr_fav_loc = fav_pickloc.split("~");
			System.out.println("fav array="+arr_fav_loc);
			arr_fav_lat = fav_picklat.split("~", -1);
			System.out.println("fav array="+arr_fav_lat);
			arr_fav_long = fav_picklong.split("~", -1);
			System.out.println("fav array="+arr_fav_long);
			
			// The count comes from the location array only, so lat and long must be at least as
			// long.
			list.setAdapter(new EfficientAdapter(getActivity(),arr_fav_loc.length));
		}
		catch(Exception e)
		{
			// Any failure in the query or the splitting is only logged. The view is still
			// returned, possibly without an adapter.
			System.out.println("Error in get recent loc" + e.getMessage());
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * This adapter knows only a row count. Row text comes from the outer static arrays, so those
	 * must be filled before the list draws.
	 */
	public static class EfficientAdapter extends BaseAdapter 
	{
		
		private static final int IMAGE_MAX_SIZE = 0;
		private LayoutInflater mInflater;
		ViewHolder holder;
		View v2;
		/**
		 * len is the row count fixed at construction; getCount copies it into arrlen and returns
		 * it.
		 */
		int len=0;
		int arrlen=0;

		public EfficientAdapter(Context context,int len) 
		{
			mInflater = LayoutInflater.from(context);
			this.len= len;
		}

		public int getCount() 
		{
			arrlen = len;
			return arrlen;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v=convertView;
			if (v == null)
			{
				// A row is inflated only when there is no recycled view. The ViewHolder stored as
				// the tag avoids repeating findViewById on reused rows.
				v = mInflater.inflate(R.layout.fav_lay, null);
				holder = new ViewHolder();
		
				holder.text = (TextView)v.findViewById(R.id.tv_pickloc);
				
				v.setTag(holder);
			} 
			else 
			{
				holder=(ViewHolder)v.getTag();
			}
			try 
			{
				if(!(arr_fav_loc[position].contains("")) && !(arr_fav_lat[position].contains("")) && !(arr_fav_long[position].contains("")))
				{
					
					// Html.fromHtml renders the stored location as HTML, so any tags or entities
					// in it are interpreted.
					holder.text.setText(Html.fromHtml(arr_fav_loc[position]));
					
				}
				else
				{
					// A null column was joined as the text "null". It is stripped here and the
					// cleaned values are written back into the shared arrays, so a later tap
					// stores them without it. For example, a lat of "null" becomes "".
					arr_fav_loc[position] = arr_fav_loc[position].replace("null", "");
					arr_fav_lat[position] = arr_fav_lat[position].replace("null", "");
					arr_fav_long[position] = arr_fav_long[position].replace("null", "");
					
					holder.text.setText(Html.fromHtml(arr_fav_loc[position]));
				}
			} 
			catch (Exception e) 
			{
				// Binding errors, such as an index past the lat or long arrays, are logged, and
				// the row is returned as it is.
				System.out.println("EA recentloc catch==" + e.getMessage());
			}
			return v;
		}
		
		/**
		 * This holds one row's views. Only text is looked up in this adapter; star stays unset.
		 */
		static class ViewHolder 
		{
			TextView text;
			Button star;
		}
	}

}
