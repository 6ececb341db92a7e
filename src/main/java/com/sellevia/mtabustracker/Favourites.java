/*
 * Shows the user's saved favourites from the tbl_saveRoute table: one home entry (Type 0), one
 * office entry (Type 1) and any number of extra entries (Type 2), which appear as rows inflated
 * into a container. onResume fills the screen from the table. Tapping a filled entry looks its
 * record up again and opens StopListActivity or StopMonitoringActivity; tapping an add control
 * opens Favourites_myplaces to pick one. The pick returns with request code 3 and is placed
 * according to the routeType field the tap set. The database handle opens in onCreateView and
 * closes in onDestroy.
 */
package com.sellevia.mtabustracker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.model.SearchObject;
import com.prinerex.Preferences;

public class Favourites extends Fragment implements View.OnClickListener {

	ImageView img_home, img_office;
	TextView txt_bringHome, txt_bringOffice, txt_addmoreroute;
	LinearLayout linear_bringHome, linear_toWork;
	RelativeLayout relative_addMoreRoute;
	/**
	 * Static, so each onCreateView replaces it and any class can read the latest instance.
	 */
	public static Preferences prefs;
	Context context;
	LinearLayout linear_newRoute_container;
	boolean isBringHome;
	private DataBase db;
	private SearchObject searchModel;
	/**
	 * The slot the last tap aimed at: 0 home, 1 office, 2 extra list. onActivityResult reads it
	 * later through showPickedRoute, so it must still hold the tapped slot when the pick returns;
	 * before any tap it is 0.
	 */
	int routeType;
	DataBaseHelper dataBaseHelper;
	/**
	 * Shared by getSavedRoutes and getRouteDetails; each overwrites it and closes it before
	 * returning.
	 */
	Cursor cursor;
	TextView txt_disphome, txt_dispoffice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favourites_frag, container, false); 
		prefs = new Preferences(getActivity());  
		db = new DataBase(getActivity().getBaseContext());
		dataBaseHelper = new DataBaseHelper(getActivity());
		// The font is loaded from assets once and given to each label below.
		Typeface font = Typeface.createFromAsset(getActivity().getBaseContext().getAssets(), "MyriadPro-Light.otf");
		txt_bringHome = (TextView) view.findViewById(R.id.txtbringmebackhome);
		txt_bringHome.setOnClickListener(this);
		img_home = (ImageView) view.findViewById(R.id.imghome);
		img_home.setOnClickListener(this);
		img_office = (ImageView) view.findViewById(R.id.img_office); 
		img_office.setOnClickListener(this); 
		txt_bringOffice = (TextView) view.findViewById(R.id.txt_tooffice);  
		txt_bringOffice.setOnClickListener(this); 
		txt_addmoreroute = (TextView) view.findViewById(R.id.txtaddmoreroutes); 
		linear_bringHome = (LinearLayout) view.findViewById(R.id.container_bringhome);
		linear_bringHome.setOnClickListener(this);
		linear_toWork = (LinearLayout) view.findViewById(R.id.container_towork);
		linear_toWork.setOnClickListener(this);
		relative_addMoreRoute = (RelativeLayout) view.findViewById(R.id.container_addmoreroute);
		relative_addMoreRoute.setOnClickListener(this);
		linear_newRoute_container = (LinearLayout) view.findViewById(R.id.container_moreroutes);
		txt_disphome= (TextView) view.findViewById(R.id.txt_bringhome);
		txt_disphome.setOnClickListener(this);
		txt_dispoffice= (TextView) view.findViewById(R.id.txt_bringoffice);
		txt_dispoffice.setOnClickListener(this);
		

		txt_disphome.setTypeface(font);
		txt_disphome.setTypeface(null, Typeface.BOLD);
		txt_dispoffice.setTypeface(font);
		txt_dispoffice.setTypeface(null, Typeface.BOLD);
		txt_bringHome.setTypeface(font);
		txt_bringHome.setTypeface(null, Typeface.BOLD);
		txt_bringOffice.setTypeface(font);
		txt_bringOffice.setTypeface(null, Typeface.BOLD);
		txt_addmoreroute.setTypeface(font);
		txt_addmoreroute.setTypeface(null, Typeface.BOLD);

		// Opened here so the queries in onResume, which runs after onCreateView, have a live
		// handle; onDestroy closes it.
		db.open();
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Home and office only overwrite a label, so they need no clearing. The extra list is
		// emptied first because getSavedRoutes(2) appends one row per record, and each resume
		// would otherwise repeat every row.
		getSavedRoutes(0);
		getSavedRoutes(1);
		linear_newRoute_container.removeAllViews();
		getSavedRoutes(2);
	} 

	private void getSavedRoutes(int type) {
		// The type goes in as a quoted literal, e.g. type 2 gives the filter Type='2'.
		cursor = db.fetchAlert("tbl_saveRoute", 1,"Type='"+type+"'");

		if(cursor != null && cursor.getCount() > 0){

			// Home and office show only the first matching record. If its IsStop column equals
			// "false" (any case), the label gets the shortName column; any other value gives the
			// code column.
			if(type==0){
				cursor.moveToFirst();
				String nicName=cursor.getString(cursor.getColumnIndex("saveRouteName"));
				String shortName;
				if(cursor.getString(cursor.getColumnIndex("IsStop")).equalsIgnoreCase("false")){
					shortName =cursor.getString(cursor.getColumnIndex("shortName"));
				}
				else {
					shortName =cursor.getString(cursor.getColumnIndex("code"));
				}

				Log.e("0", "nicName>"+nicName);
				Log.e("0", "shortName>"+shortName);
				txt_bringHome.setText(shortName);
			}
			else if(type==1){
				cursor.moveToFirst();
				String nicName=cursor.getString(cursor.getColumnIndex("saveRouteName"));
				String shortName;
				if(cursor.getString(cursor.getColumnIndex("IsStop")).equalsIgnoreCase("false")){
					shortName =cursor.getString(cursor.getColumnIndex("shortName"));
				}
				else {
					shortName =cursor.getString(cursor.getColumnIndex("code"));
				}

				Log.e("1", "nicName>"+nicName);
				Log.e("1", "shortName>"+shortName);
				txt_bringOffice.setText(shortName);
			}
			else if(type==2){

				// Every Type 2 record becomes one row through addView, carrying its saveRouteName
				// as the nickname and the chosen name as the tag.
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					do {
						String nicName=cursor.getString(cursor.getColumnIndex("saveRouteName"));
						String shortName;
						if(cursor.getString(cursor.getColumnIndex("IsStop")).equalsIgnoreCase("false")){
							shortName =cursor.getString(cursor.getColumnIndex("shortName"));
						}
						else {
							shortName =cursor.getString(cursor.getColumnIndex("code"));
						}

						Log.e("2", "nicName>"+nicName);
						Log.e("2", "shortName>"+shortName);
						addView(nicName,shortName);
					} while (cursor.moveToNext());
				}
			}
		}
		// Reached on every path, including an empty result, so the cursor never outlives this
		// call.
		if(cursor!=null)
			cursor.close();
	} 

	@Override
	public void onClick(View v) {
		// The home and office icons and the txt_bringhome and txt_bringoffice labels open the
		// entry whose name txt_bringHome or txt_bringOffice shows. Tapping txt_bringHome or
		// txt_bringOffice themselves, or the add-more container, skips the lookup and opens a new
		// pick.
		switch (v.getId()) {
		case R.id.imghome:
			routeType=0;
			getRouteDetails(routeType,txt_bringHome.getText().toString());
			break;
		case R.id.txt_bringhome:
			routeType=0;
			getRouteDetails(routeType,txt_bringHome.getText().toString());
			break;
		case R.id.img_office:
			routeType=1;
			getRouteDetails(routeType,txt_bringOffice.getText().toString());

			break;
		case R.id.txt_bringoffice:
			routeType=1;
			getRouteDetails(routeType,txt_bringOffice.getText().toString()); 
			break;

		case R.id.txt_tooffice:
			routeType=1;
			favouriteRouteSearch(routeType);
			break;

		case R.id.txtbringmebackhome:
			routeType=0;
			favouriteRouteSearch(routeType); 
			break;

		case R.id.container_addmoreroute: 

			routeType=2;
			favouriteRouteSearch(routeType);
			break;

		default:
			break;
		}
	} 

	public void getRouteDetails(int routeType, String shortName) {

		// Matches the shown text against the code column for that type. Single quotes are doubled,
		// so a name like O'Hare becomes O''Hare and stays one SQL string literal.
		cursor=db.fetchAlert("tbl_saveRoute", 1, "Type='"+routeType+"' AND code='"+shortName.replace("'", "''")+"'");
	
		// One activity is started for each matching record. With no match, the user is sent to
		// pick a route for this slot instead.
		if(cursor != null && cursor.getCount() > 0){ 
			if (cursor.moveToFirst()) {
				do {
					// If column 8 equals "false" in any case, the route's stop list opens, using
					// the uri, ids and names from columns 2 to 6. Any other value opens stop
					// monitoring for the code in column 9.
					if(cursor.getString(8).equalsIgnoreCase("false")){
						String uri =cursor.getString(4);
						Log.e("uri", ""+uri);
						Intent intent=new Intent(getActivity().getBaseContext(),StopListActivity.class);
						intent.putExtra("Uri",cursor.getString(4));
						intent.putExtra("StopID",cursor.getString(6));
						intent.putExtra("Description",cursor.getString(3));
						intent.putExtra("dataId",cursor.getString(6));
						intent.putExtra("LongName",cursor.getString(2));
						intent.putExtra("ShortName",cursor.getString(5));
						startActivity(intent);
					}
					else{
						Intent intent=new Intent(getActivity().getBaseContext(),StopMonitoringActivity.class);
						intent.putExtra("Code",cursor.getString(9));
						intent.putExtra("s_name",cursor.getString(5));
						intent.putExtra("stopName", cursor.getString(2));
						startActivity(intent);
					}
				} while (cursor.moveToNext());
			}
		} 
		else{
			favouriteRouteSearch(routeType);
		} 
		if(cursor!=null)
			cursor.close();
	}

	public void favouriteRouteSearch(int routeType) {
		Intent i = new Intent(getActivity().getBaseContext(), Favourites_myplaces.class);
		i.putExtra("routeType", routeType);
		// Request code 3 is the one onActivityResult matches to display the pick.
		startActivityForResult(i, 3);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2) {
			if (data != null) {
				String routeNameDatabase = data.getStringExtra("routeName");
			}
		}

		if (requestCode == 3) {
			// A cancelled pick returns null data and leaves the screen unchanged. routeName
			// carries the display name and shortName the name kept for lookups.
			if (data != null) {
				String routeNameDisplay = data.getStringExtra("routeName");
				String routeNameDatabase = data.getStringExtra("shortName");
				showPickedRoute(routeNameDisplay, routeNameDatabase);

			}
		}
	} 



	public void showPickedRoute(String routeNameDisplay,String routeNameDatabase) {

		 
			// Home falls back to a fixed label when no short name came back. Office takes whatever
			// came back. Type 2 appends a new row without reading the table.
			if (routeType == 0) {
				if (routeNameDatabase != null) { 
					txt_bringHome.setText(routeNameDatabase);
				} else
					txt_bringHome.setText("B100");

			} 
			else if (routeType == 1) { 
			txt_bringOffice.setText(routeNameDatabase);
			} 
			else if (routeType == 2) {
				addView(routeNameDisplay,routeNameDatabase); 
			}
		 
	}
	
	/**
	 * Builds one extra-route row. The nickname is shown when it is non-empty, otherwise the short
	 * name. The short name goes into the tags of the label, delete icon, location icon and
	 * container, so each listener finds its record through v.getTag() rather than through captured
	 * state.
	 */
	private void addView(String nicName , final String shortname) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View addView = layoutInflater.inflate( R.layout.item_add_route, null);
		TextView txt_newRoute = (TextView) addView.findViewById(R.id.txt_routename);

		if (nicName != null && !nicName.equals("")) {
			txt_newRoute.setText(nicName);
		} else {
			txt_newRoute.setText(shortname);
		}
		txt_newRoute.setTag(shortname);
		ImageView img_delete = (ImageView) addView.findViewById(R.id.img_deleteroute);
		img_delete.setTag(shortname);
		// The row is attached before its listeners are set; taps cannot arrive until this method
		// returns on the UI thread, so the order does not matter.
		linear_newRoute_container.addView(addView); 
		ImageView img_location = (ImageView) addView.findViewById(R.id.imageView1);
		img_location.setTag(shortname);
		RelativeLayout ll_container = (RelativeLayout) addView.findViewById(R.id.ll_container);
		ll_container.setTag(shortname);

		// Deletes every Type 2 record with this short name, quotes doubled as in getRouteDetails,
		// then removes just this row's view.
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = v.getTag().toString();
				db.deleteAlert("tbl_saveRoute", 1, "Type='2' AND shortName='" + name.replace("'", "''") + "'");
				linear_newRoute_container.removeView(addView);
			}
		});

		// The location icon, the container and the label all re-query Type 2 records by short name
		// and branch on column 8 as getRouteDetails does. The location icon alone leaves out the
		// StopID extra.
		img_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = v.getTag().toString();
				Cursor cursor = db.fetchAlert("tbl_saveRoute", 1,"Type='2' AND shortName='" + v.getTag().toString().replace("'", "''") + "'");

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {						

							String uri =cursor.getString(4);
							Log.e("uri", ""+uri);

							if(cursor.getString(8).equalsIgnoreCase("false")){
								Intent intent=new Intent(getActivity().getBaseContext(),StopListActivity.class);
								intent.putExtra("Uri",cursor.getString(4));
								intent.putExtra("Description",cursor.getString(3));
								intent.putExtra("dataId",cursor.getString(6));
								intent.putExtra("LongName",cursor.getString(2));
								intent.putExtra("ShortName",cursor.getString(5));
								startActivity(intent);
							}
							else{
								Intent intent=new Intent(getActivity().getBaseContext(),StopMonitoringActivity.class);
								intent.putExtra("Code",cursor.getString(9));
								intent.putExtra("s_name",cursor.getString(5));
								intent.putExtra("stopName", cursor.getString(2));
								startActivity(intent);
							} 
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
			}
		});

		ll_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = v.getTag().toString();
				Cursor cursor = db.fetchAlert("tbl_saveRoute", 1,"Type='2' AND shortName='" + v.getTag().toString().replace("'", "''") + "'");

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {	
							String uri =cursor.getString(4);
							Log.e("uri", ""+uri); 

							if(cursor.getString(8).equalsIgnoreCase("false")){
								Intent intent=new Intent(getActivity().getBaseContext(),StopListActivity.class);
								intent.putExtra("Uri",cursor.getString(4));
								intent.putExtra("StopID",cursor.getString(6));
								intent.putExtra("Description",cursor.getString(3));
								intent.putExtra("dataId",cursor.getString(6));
								intent.putExtra("LongName",cursor.getString(2));
								intent.putExtra("ShortName",cursor.getString(5));
								startActivity(intent);
							}
							else{
								Intent intent=new Intent(getActivity().getBaseContext(),StopMonitoringActivity.class);
								intent.putExtra("Code",cursor.getString(9));
								intent.putExtra("s_name",cursor.getString(5));
								intent.putExtra("stopName", cursor.getString(2));
								startActivity(intent);
							}
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
			}
		});

		txt_newRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				Cursor cursor = db.fetchAlert("tbl_saveRoute", 1,"Type='2' AND shortName='" + v.getTag().toString().replace("'", "''") + "'");
				if (cursor != null && cursor.getCount() > 0) {
					
					if (cursor.moveToFirst()) {
						do {						

							String uri =cursor.getString(4);
							Log.e("uri", ""+uri);

							if(cursor.getString(8).equalsIgnoreCase("false")){
								Intent intent=new Intent(getActivity().getBaseContext(),StopListActivity.class);
								intent.putExtra("Uri",cursor.getString(4));
								intent.putExtra("StopID",cursor.getString(6));
								intent.putExtra("Description",cursor.getString(3));
								intent.putExtra("dataId",cursor.getString(6));
								intent.putExtra("LongName",cursor.getString(2));
								intent.putExtra("ShortName",cursor.getString(5));
								startActivity(intent);
							}
							else{
								Intent intent=new Intent(getActivity().getBaseContext(),StopMonitoringActivity.class);
								intent.putExtra("Code",cursor.getString(9));
								intent.putExtra("s_name",cursor.getString(5));
								intent.putExtra("stopName", cursor.getString(2));
								startActivity(intent);
							}

						} while (cursor.moveToNext());
					}
				}
				cursor.close();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreateView, after the superclass teardown.
		db.close();
	}

}
