/*
 * Lists the user's recent locations, which are Recent_Credentials rows with status '0'. A tap on a
 * row's text chooses it as the pickup or drop point, and the star button marks it as a favourite.
 * onCreateView queries the rows, joins each column with "~", splits the results into static arrays
 * and gives EfficientAdapter only the count. getView binds each row and attaches both click
 * handlers, which read those arrays together with the static con and db set in onCreateView.
 * onCreateView must therefore run before any row is clicked.
 */
package com.quadero.keke_g.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

public class Tab_recent_Activity extends Fragment{
	
	public static CommonFunction cf;
	public static DataBaseHelper db;
	/**
	 * The activity context is kept statically so the static adapter's handlers can start
	 * CurrentPlanActivity and then finish that activity. The cast to Activity requires
	 * getActivity() to return one.
	 */
	static Context con;
	
	/**
	 * These are reset only when rows are found; otherwise their earlier contents remain and are
	 * split again.
	 */
	public static String rec_pickloc = "";
	public static String rec_picklat = "";
	public static String rec_picklong = "";
	public static String rec_userid = "";
	
	public static String[] arr_rec_loc;
	public static String[] arr_rec_lat;
	public static String[] arr_rec_long;
	
	static ListView list;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View rootView=inflater.inflate(R.layout.tab_activity_recentloc, container,false);
		
		con = getActivity();
		cf=new CommonFunction(getActivity());
		db=new DataBaseHelper(getActivity());
		
		list = (ListView)rootView.findViewById(R.id.list_recentloc);
		
		try
		{
			System.out.println("checking inside recent try");
			db.CreateTable(4);
			db.getuserid();
			System.out.println("recent userid=" + db.userid);
			// Status '0' marks a plain recent row. The star handler below changes it to '1', which
			// moves the row to the favourites tab's query.
			Cursor cur = db.salamtaxi_customer.rawQuery("select * from Recent_Credentials where userid = ? and status = '0'", new String[]{String.valueOf(db.userid)});
			System.out.println("recentloc count"+cur.getCount());
			System.out.println("select * from Recent_Credentials where userid = '"+db.userid+"' and status='0'");
			
			if (cur.getCount() > 0) 
			{
				System.out.println("recent inside count");
				if(cur.moveToFirst())
					{
						rec_pickloc 	= "";
						rec_picklat 	= "";
						rec_picklong 	= "";
						rec_userid		= "";
						
						// Values of all rows are joined with "~" and split into the arrays below
						do 
						{
							
							String loca  = cur.getString(cur.getColumnIndex("picklocation"));
							rec_pickloc = rec_pickloc + loca + "~";
							System.out.println("rec pickloc" + rec_pickloc);
							
							String lat  = cur.getString(cur.getColumnIndex("picklatitude"));
							rec_picklat = rec_picklat + lat + "~";
							System.out.println("rec picklat" + rec_picklat);
							
							String lon  = cur.getString(cur.getColumnIndex("picklongitude"));
							rec_picklong = rec_picklong + lon + "~";
							System.out.println("rec picklong" + rec_picklong);
							
							String id  = cur.getString(cur.getColumnIndex("userid"));
							rec_userid = rec_userid + id + "~";
							System.out.println("rec userid" + rec_userid);
							
						} while (cur.moveToNext());
					}
			} 
			else
			{
				// With no rows the list is hidden, but the adapter is still set below with the
				// count from splitting.
				list.setVisibility(View.GONE);
	        }
			
			// Trailing empty pieces are dropped, so "A~B~" splits to ["A","B"]. With no rows, ""
			// splits to one empty element, so the adapter count is 1 while the list is hidden.
			// Lat and long keep their empty entries (limit -1), so each row has its index there.
			arr_rec_loc = rec_pickloc.split("~");
			System.out.println("rec array="+arr_rec_loc);
			arr_rec_lat = rec_picklat.split("~", -1);
			System.out.println("rec array="+arr_rec_lat);
			arr_rec_long = rec_picklong.split("~", -1);
			System.out.println("rec array="+arr_rec_long);
			
			list.setAdapter(new EfficientAdapter(getActivity(),arr_rec_loc.length));
			list.refreshDrawableState();
		}
		catch(Exception e)
		{
			// Errors are only logged, and the view is returned possibly without an adapter.
			System.out.println("Error in get recent loc" + e.getMessage());
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * The row count is fixed at construction, and positions index the outer static arrays
	 * directly.
	 */
	public static class EfficientAdapter extends BaseAdapter 
	{
		
		private static final int IMAGE_MAX_SIZE = 0;
		private LayoutInflater mInflater;
		ViewHolder holder;
		View v2;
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
				// A row is inflated only when there is no recycled view. The holder stored as the
				// tag saves repeated lookups on reused rows.
				v = mInflater.inflate(R.layout.rec_lay, null);
				holder = new ViewHolder();
		
				holder.text = (TextView)v.findViewById(R.id.tv_pickloc);
				// The star button is looked up from the rec_lay row layout.
				holder.star = (Button)v.findViewById(R.id.btnstar);
				
				v.setTag(holder);
			} 
			else 
			{
				holder=(ViewHolder)v.getTag();
			}
			try 
			{
				if(!(arr_rec_loc[position].contains("")) && !(arr_rec_lat[position].contains("")) && !(arr_rec_long[position].contains("")))
				{
					
					holder.text.setText(Html.fromHtml(arr_rec_loc[position]));
					
				}
				else
				{
					// A null column was joined as the text "null". Stripping it and writing it
					// back means the click handlers below store the cleaned strings.
					arr_rec_loc[position] = arr_rec_loc[position].replace("null", "");
					arr_rec_lat[position] = arr_rec_lat[position].replace("null", "");
					arr_rec_long[position] = arr_rec_long[position].replace("null", "");
					
					holder.text.setText(Html.fromHtml(arr_rec_loc[position]));
				}
				// The listeners are reattached on every getView because a recycled row may now
				// show a different position. Each listener captures the final position it was
				// bound with.
				holder.text.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						Intent inPick = new Intent(con,CurrentPlanActivity.class);
						// 0 fills the pickup keys and 1 fills the drop keys. Other values store
						// nothing but still navigate.
						if(CommonFunction.INTENT_ID == 0)
						{
							CommonFunction.SharedPreference();
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, arr_rec_loc[position]);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, arr_rec_lat[position]);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, arr_rec_long[position]);
							CommonFunction.toEdit.commit();
						}
						else if(CommonFunction.INTENT_ID == 1)
						{
							CommonFunction.SharedPreference();
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, arr_rec_loc[position]);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, arr_rec_lat[position]);
							CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, arr_rec_long[position]);
							CommonFunction.toEdit.commit();
						}
						// con is the fragment's activity, so starting from it and then finishing
						// it replaces the picker with CurrentPlanActivity.
						con.startActivity(inPick);
						((Activity)con).finish();
					}
				});
				
				// The star marks a recent location as favourite (status 1)
				holder.star.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						// The location as displayed, after "null" was stripped, is matched exactly
						// against picklocation.
						String loca = arr_rec_loc[position].toString();
						System.out.println("STAR CLICK" + loca);
						
						try
						{
							// db is the static helper from the last onCreateView, and db.userid
							// comes from the getuserid call made there.
							db.CreateTable(4);
							// Only this user's recent rows (status 0) with that text become favourites.
							db.salamtaxi_customer.execSQL("update Recent_Credentials set status ='1' where picklocation=? and userid=? and status='0'", new Object[]{loca, String.valueOf(db.userid)});
							System.out.println("update Recent_Credentials set status ='1' where picklocation='"+loca+"'");
						}
						catch (Exception e) 
						{
							// A failed update is only logged. The list is not reloaded after the
							// update, so the row stays in this tab until the fragment's view is
							// recreated.
							System.out.println("CLIcked loc err"+e.getMessage());
						}
					}
				});
			} 
			catch (Exception e) 
			{
				// Binding errors, such as an index past the lat or long arrays, are logged, and
				// the row is returned without the handlers that come after the failing step.
				System.out.println("EA recentloc catch==" + e.getMessage());
			}
			return v;
		}
		
		static class ViewHolder 
		{
			TextView text;
			Button star;
		}
	}

}
