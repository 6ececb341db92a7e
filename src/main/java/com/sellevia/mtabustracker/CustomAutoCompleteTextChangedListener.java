package com.sellevia.mtabustracker;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.normelix.AutocompleteCustomArrayAdapter;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.model.SearchObject;

/**
 * Rebuilds the suggestion list of one screen's search box on every text change. The flag chosen at
 * construction picks which screen's static adapter and search box are replaced.
 */
public class CustomAutoCompleteTextChangedListener implements TextWatcher {
	public static final String TAG = "CustomAutoCompleteTextChangedListener.java";
	Activity context;
	DataBaseHelper db;  
	String flag;

	public CustomAutoCompleteTextChangedListener(Activity context,String flag) { 
		this.flag=flag;
		this.context = context;
		db = new DataBaseHelper(context);  
	}




	@Override
	public void afterTextChanged(Editable s) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before,
			int count) {

		try {
			Log.e(TAG, "User input: " + userInput);

			// Suggestions come from a fresh database read on each change, using the whole current
			// text rather than only the typed character.
			SearchObject[] searchData = db.readSearchData(userInput.toString());	

			// Each branch swaps in a new adapter instead of updating the old one. The flag values
			// handled are "home", "fav", "list" and "Stop"; any other flag queries the database
			// but changes no screen. Any change of the text forgets the suggestion picked before
			// it; picking one sets the text first and the id after.
			if(flag=="home"){
				HomeFragment.strSearchDataId = "";
				HomeFragment.myAdapter.notifyDataSetChanged();
				HomeFragment.myAdapter = new AutocompleteCustomArrayAdapter(context,R.layout.list_view_row, searchData); 
				HomeFragment.searchBox.setAdapter(HomeFragment.myAdapter); 	
			}

			if(flag=="fav"){  
				Favourites_myplaces.strSearchDataId = "";

				Favourites_myplaces.myAdapter = new AutocompleteCustomArrayAdapter(context,R.layout.list_view_row, searchData); 
				Favourites_myplaces.searchBox.setAdapter(Favourites_myplaces.myAdapter);

			}
			if(flag=="list"){
				StopListFragment.strSearchDataId = "";

				StopListFragment.myAdapter = new AutocompleteCustomArrayAdapter(context,R.layout.list_view_row, searchData); 
				StopListFragment.searchBox.setAdapter(StopListFragment.myAdapter);

			}
			if(flag=="Stop"){
				StopMonitoringFragment.strSearchDataId = "";


				StopMonitoringFragment.myAdapter = new AutocompleteCustomArrayAdapter(context,R.layout.list_view_row, searchData);
				StopMonitoringFragment.searchBox.setAdapter(StopMonitoringFragment.myAdapter);

			}
		}catch (NullPointerException e) {
			// Any failure, including a screen whose static adapter or box is not set yet, is only
			// printed, and the previous suggestions stay shown.
			e.printStackTrace(); 
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


}
