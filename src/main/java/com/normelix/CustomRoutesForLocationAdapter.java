/*
 * Lists routes for a location: one row per RoutesForLocationModel, each a new routeslist layout
 * whose routesName shows the model's short name. The list is held by reference, so its size when
 * getCount runs decides how many rows exist.
 */
package com.normelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.RoutesForLocationModel;
import com.sellevia.mtabustracker.R;

import java.util.ArrayList;

public class CustomRoutesForLocationAdapter extends BaseAdapter {

    private final Context context;
    ArrayList<RoutesForLocationModel> routesForLocationModels;


    public CustomRoutesForLocationAdapter(Context context, ArrayList<RoutesForLocationModel> routes) {
        super();
        this.context = context;
        this.routesForLocationModels = routes;
    }

    @Override
    public int getCount() {
        return routesForLocationModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index; getItem(2) gives Integer 2 and getItemId(2) gives 2.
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

        // Parent supplies layout params only; the row is not attached, and convertView is never
        // reused.
        View rowView = inflater.inflate(R.layout.routeslist, parent, false);

        TextView routeName = (TextView) rowView.findViewById(R.id.routesName);
        routeName.setText(routesForLocationModels.get(position).getShortname());

        return rowView;
    }

}
