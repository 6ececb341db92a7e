/*
 * Refreshes the suggestion list of a search box as the user types. Each text change queries
 * DataBaseHelper.readSearchData with the whole current text and installs the results as a new
 * AutocompleteCustomArrayAdapter on the static searchBox of the screen that flag names.
 */
package com.garranor.newyorkbustracker;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.normelix.AutocompleteCustomArrayAdapter;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.model.SearchObject;

public class CustomAutoCompleteTextChangedListener implements TextWatcher {

	public static final String TAG = "CustomAutoCompleteTextChangedListener.java";
	Activity mActivity;
	 DataBaseHelper db;
	String flag="";

	// flag selects which screen's search box receives the suggestions
	public CustomAutoCompleteTextChangedListener(Activity activity,String flag) {
		this.flag=flag;
		this.mActivity=activity;
		db = new DataBaseHelper(mActivity);
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before, int count) {

		SearchObject[] custom_names;
		try {
			Log.e(TAG, "User input: " + userInput);

			// Runs the database query synchronously in the text callback, once per change.
			custom_names = db.readSearchData(userInput.toString());

			// == compares references, so a branch runs only when the constructor received that
			// same String instance, such as an identical literal, which Java interns.
			if(flag=="home"){
				// Any change of the text forgets the suggestion picked before it; picking one sets
				// the text first and the id after.
				((HomeFragment) mActivity).strSearchDataId = "";
				HomeFragment.myAdapter.notifyDataSetChanged();
				HomeFragment.myAdapter = new AutocompleteCustomArrayAdapter(mActivity, R.layout.list_view_row, custom_names);
				HomeFragment.searchBox.setAdapter(HomeFragment.myAdapter);
			}
			if(flag=="stopList"){
				StopListFragment.myAdapter = new AutocompleteCustomArrayAdapter(mActivity, R.layout.list_view_row, custom_names);
				StopListFragment.searchBox.setAdapter(StopListFragment.myAdapter);
				StopListFragment.myAdapter.notifyDataSetChanged();
			}
			if(flag=="stopMonitoring"){

				StopMonitoringFragment.myAdapter = new AutocompleteCustomArrayAdapter(mActivity, R.layout.list_view_row, custom_names);
				StopMonitoringFragment.searchBox.setAdapter(StopMonitoringFragment.myAdapter);
				StopMonitoringFragment.myAdapter.notifyDataSetChanged();

			}
		}catch (NullPointerException e) {

			// Any failure, including a null static searchBox or adapter, is printed and stops the
			// update at the failing step.
			e.printStackTrace();
		}
		catch (Exception e) {

			e.printStackTrace();
		}

	}
}
