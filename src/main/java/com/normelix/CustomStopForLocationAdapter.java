/*
 * Lists stops for a location by code: each StopForLocationModel becomes a row of the routeslist
 * layout, the same one used for routes, with its code in routesName.
 */
package com.normelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.StopForLocationModel;
import com.sellevia.mtabustracker.R;

import java.util.ArrayList;

public class CustomStopForLocationAdapter extends BaseAdapter {

	private final Context context;
	ArrayList<StopForLocationModel> stopForLocationModels;

	public CustomStopForLocationAdapter(Context context,
			ArrayList<StopForLocationModel> stops) {
		super();
		this.context = context;
		this.stopForLocationModels = stops;
	}

	@Override
	public int getCount() {
		return stopForLocationModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, so getItem(4) is Integer 4.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Builds a fresh row each call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.routeslist, parent, false);

		TextView stopcode = (TextView) rowView.findViewById(R.id.routesName);
		// The code, not a name, fills the routesName field.
		stopcode.setText(stopForLocationModels.get(position).getCode());

		return rowView;
	}

}
