/*
 * Lists stop names: each StopModel in the held list becomes one item_list_stop_left row with its
 * name in tv_titleright. getCount and getView read the same list, so positions 0 through size
 * minus one each map to one stop.
 */
package com.normelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.StopModel;
import com.sellevia.mtabustracker.R;

import java.util.ArrayList;

public class CustomStopAdapter extends BaseAdapter {

    private final Context context;
    ArrayList<StopModel> stopnamearray;


    public CustomStopAdapter(Context context, ArrayList<StopModel> stopnamearray) {
        super();
        this.context = context;
        this.stopnamearray = stopnamearray;
    }

    @Override
    public int getCount() {
        return stopnamearray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the StopModel, so getItem(0) is 0.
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
        // get selected entry
        StopModel model = stopnamearray.get(position);

        // A new row is built on every call; convertView goes unused, and parent only lends layout
        // params.
        View rowView = inflater.inflate(R.layout.item_list_stop_left,
                parent, false);

        TextView stopName = (TextView) rowView
                .findViewById(R.id.tv_titleright);

        stopName.setText(model.getName());

        return rowView;
    }

}
