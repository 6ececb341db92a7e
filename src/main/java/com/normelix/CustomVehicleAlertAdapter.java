/*
 * One item_list_alert row per VehicleMonitoringModel, with the model's description in tv_alert;
 * the row count is the size of the list held by reference at each call.
 */
package com.normelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.VehicleMonitoringModel;
import com.sellevia.mtabustracker.R;

import java.util.ArrayList;

/**
 * CustomVehicleAlertAdapter is a list adapter to show the service alert for vehicle position.
 */

public class CustomVehicleAlertAdapter extends BaseAdapter {

	private final Context context;
	ArrayList<VehicleMonitoringModel> vehicleModels;

	public CustomVehicleAlertAdapter(Context context,
			ArrayList<VehicleMonitoringModel> vehicleModels) {
		super();
		this.context = context;
		this.vehicleModels = vehicleModels;
	}

	@Override
	public int getCount() {
		return vehicleModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself: getItem(0) is Integer 0, not a model.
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

		// A new row per call, attached to nothing; parent only supplies layout params and
		// convertView is ignored.
		View rowView = inflater.inflate(R.layout.item_list_alert, parent,
				false);

		TextView alertText = (TextView) rowView.findViewById(R.id.tv_alert);

		alertText.setText(vehicleModels.get(position).getDescription());

		return rowView;

	}

}
