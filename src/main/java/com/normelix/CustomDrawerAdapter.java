/*
 * Fills drawer rows from a list of DrawerItem: every call inflates a new row from the given layout
 * and writes the item's category name into drawer_itemName. The same list goes to ArrayAdapter for
 * counting, while getView reads the held reference by position.
 */
package com.normelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevio.model.DrawerItem;
import com.sellevia.mtabustracker.R;

import java.util.List;

/*
 * CustomDrawerAdapter is an adapter used in the left drawer
 */

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
	Context context;
	List<DrawerItem> drawerItemList;
	int layoutResID;
	Activity activity;

	public CustomDrawerAdapter(Context context, Activity activity,
			int layoutResourceId, List<DrawerItem> listItems) {

		super(context, layoutResourceId, listItems);

		this.context = context;
		drawerItemList = listItems;
		layoutResID = layoutResourceId;
		this.activity = activity;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflated through the activity, not the stored context; convertView is ignored.
		LayoutInflater inflater = activity.getLayoutInflater();
		DrawerItemHolder drawerHolder = new DrawerItemHolder();

		View view = inflater.inflate(layoutResID, parent, false);
		drawerHolder.ItemName = (TextView) view
				.findViewById(R.id.drawer_itemName);

		// The holder travels with the row as its tag, holding the name view found just above.
		view.setTag(drawerHolder);
		DrawerItem dItem = drawerItemList.get(position);
		drawerHolder.ItemName.setText(dItem.getCatName());

		Log.d("Getview", "Passed5");
		return view;
	}

	private static class DrawerItemHolder {
		TextView ItemName;
	}
}
