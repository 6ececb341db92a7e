/*
 * Shows saved routes as rows of dialog_save_list, each with the saved name and a cancel button.
 * Tapping the name builds an Intent carrying the entry's names, id, description and uri, and
 * starts it only when Common.isNetworkAvailable reports a connection, else shows a toast. Tapping
 * cancel deletes the entry from the DataBase save-route table by its sr_no, removes it from the
 * held list and calls notifyDataSetChanged so the list redraws one row shorter.
 */
package com.normelix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.DataBase;
import com.galvevio.model.SavedRouteModel;
import com.sellevia.mtabustracker.R;
import com.garranor.newyorkbustracker.StopListFragment;
import com.garranor.newyorkbustracker.StopMonitoringFragment;
import com.galvevio.util.Common;

import java.util.ArrayList;

/*
 * SaveRouteAdapter is used to add the saved route in a listview
 */

public class SaveRouteAdapter extends BaseAdapter {

    private ArrayList<SavedRouteModel> values;
    private Context context;
    /**
     * Created and opened on each cancel tap, then closed right after the delete.
     */
    private DataBase db;

    public SaveRouteAdapter(Context context, ArrayList<SavedRouteModel> values) {
        this.context = context;
        this.values = values;
        Log.e("list size =", "" + values.size());
    }


    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {

        // Rows are reused, but both listeners are replaced on every bind, so the captured pos
        // always matches the row's current position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dialog_save_list, null);
        }


        TextView tvSavedRouteName = (TextView) convertView.findViewById(R.id.tv_saveRouteName);
        tvSavedRouteName.setText(values.get(pos).getSaveRouteName());

        tvSavedRouteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // a numeric id opens stop monitoring, any other id opens the stop list
                if (values.get(pos).getId().matches("[0-9]+")) {
                    // Example: id "501234" passes the whole-string match and is sent under the key
                    // Code; "X27" or an empty id fails it and goes to the other branch under the
                    // key Id.
                    intent = new Intent(context, StopMonitoringFragment.class);
                    intent.putExtra("LongName", values.get(pos).getLongName());
                    intent.putExtra("ShortName", values.get(pos).getShortName());
                    intent.putExtra("Code", values.get(pos).getId());
                    intent.putExtra("Description", values.get(pos)
                            .getDescription());
                    intent.putExtra("Uri", values.get(pos).getUri());
                    // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the
                    // activities above it are finished rather than stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The intent is built first, but when offline only the toast shows.
                    if (Common.isNetworkAvailable(context)) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(
                                context,
                                "Unable to access server. Please check your Internet Connection.",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    intent = new Intent(context, StopListFragment.class);
                    intent.putExtra("LongName", values.get(pos).getLongName());
                    intent.putExtra("ShortName", values.get(pos).getShortName());
                    intent.putExtra("Id", values.get(pos).getId());
                    intent.putExtra("Description", values.get(pos)
                            .getDescription());
                    intent.putExtra("Uri", values.get(pos).getUri());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Log.i("Uri", values.get(pos).getUri());
                    Log.i("Short", values.get(pos).getShortName());
                    if (Common.isNetworkAvailable(context)) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(
                                context,
                                "Unable to access server. Please check your Internet Connection.",
                                Toast.LENGTH_LONG).show();
                    }

                }


            }
        });
        Button cancel = (Button) convertView.findViewById(R.id.btnCancle);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(">>>getIdno>>>>>>", values.get(pos).getSr_no().trim());
                db = new DataBase(context);
                // open must come before deleteAlert and close after it; if deleteAlert throws, the
                // list keeps the entry.
                db.open();
                // The condition quotes the trimmed sr_no, so an sr_no of " 7 " deletes where
                // sr_no='7'.
                db.deleteAlert(DataBase.SaveRoute_table, DataBase.SaveRoute_Int, "sr_no='" + values.get(pos).getSr_no().trim() + "'");
                db.close();
                // Removes the first element equal to the one at pos, then notifyDataSetChanged
                // rebinds rows so later taps use the shortened list.
                values.remove(values.get(pos));
                notifyDataSetChanged();

            }
        });

        return convertView;
    }

}
