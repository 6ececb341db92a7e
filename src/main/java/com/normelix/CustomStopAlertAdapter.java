/*
 * Each StopMonitoringModel in the held list yields one item_list_alert row whose tv_alert text is
 * the model's description; count and binding read the same list by index.
 */
package com.normelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.StopMonitoringModel;
import com.sellevia.mtabustracker.R;

import java.util.ArrayList;

/**
 * CustomStopAlertAdapter set the service alert data at stop list.
 */

public class CustomStopAlertAdapter extends BaseAdapter {

	private final Context context;
	ArrayList<StopMonitoringModel> stopModels;

	public CustomStopAlertAdapter(Context context,
			ArrayList<StopMonitoringModel> stopModels) {
		super();
		this.context = context;
		this.stopModels = stopModels;
	}

	@Override
	public int getCount() {
		// Reads the live list size, so edits made through the shared list reference change the
		// count on the next call.
		return stopModels.size();
	}

	@Override
	public Object getItem(int position) {
		// The index stands in for the item: getItem(1) returns Integer 1.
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

		// Inflated anew per call and not attached to parent; convertView is ignored.
		View rowView = inflater.inflate(R.layout.item_list_alert, parent,
				false);

		TextView alertText = (TextView) rowView.findViewById(R.id.tv_alert);

		alertText.setText(stopModels.get(position).getDescription());

		return rowView;
	}

}
