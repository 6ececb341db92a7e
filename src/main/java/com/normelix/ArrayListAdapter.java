/*
 * Binds a list of RoutesData to rows of the routeslist layout, one row per element, showing each
 * element's short name in routesName. A row passed back by the list view is reused instead of
 * inflated again, so only the text is reset on each bind.
 */
package com.normelix;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.RoutesData;
import com.sellevia.mtabustracker.R;

import java.util.ArrayList;

/*
 * ArrayListAdapter show the route list in the list view
 */

public class ArrayListAdapter extends BaseAdapter {
    Context context;
    ArrayList<RoutesData> values;

    public ArrayListAdapter(Context context, ArrayList<RoutesData> values) {
        super();
        this.context = context;
        this.values = values;
        // The list is held by reference; later edits to it reach the screen only after
        // notifyDataSetChanged is called again.
        notifyDataSetChanged();
        Log.e("list size =", "" + values.size());
    }


    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem(3) yields the Integer 3, not a route.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.routeslist, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.routesName);
        textView.setText(values.get(position).getShortname());

        return convertView;
    }

}
