/*
 * Renders search suggestions: each row is inflated from the layout id given to the constructor, or
 * reused when one is passed back, and shows an item's short and long names joined by a slash, with
 * the item's data id as the text view's tag.
 */
package com.normelix;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevio.model.SearchObject;
import com.sellevia.mtabustracker.R;

/*
 *  AutocompleteCustomArrayAdapter show the suggestions that we search in the search box
 */
public class AutocompleteCustomArrayAdapter extends ArrayAdapter<SearchObject> {

    final String TAG = "AutocompleteCustomArrayAdapter.java";
    Activity mActivity;
    int layoutResourceId;
    SearchObject data[] = null;

    /**
     * The same array goes to ArrayAdapter and is kept here; getView reads ArrayAdapter's item at
     * the position, which follows its filter.
     */
    public AutocompleteCustomArrayAdapter(Activity mActivity, int layoutResourceId,
                                          SearchObject[] data) {

        super(mActivity, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mActivity = mActivity;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            if (row == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
            }

            SearchObject objSearchObject = getItem(position);
            TextView textViewItem = (TextView) row.findViewById(R.id.textViewItem);

            // Example: short name "X1" and long name "Main St" give "X1 / Main St"; a null name is
            // concatenated as the text null.
            String shortNamePart = objSearchObject.getShortName() + " / ";

            String rowText = shortNamePart + objSearchObject.getLongName();


            textViewItem.setText(rowText);
            // The id rides on the view, readable from the tag without looking the item up by
            // position.
            textViewItem.setTag(objSearchObject.getDataId());

            Log.e(TAG, rowText);
            textViewItem.setBackgroundColor(Color.WHITE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Any exception above is printed and the row is still returned; it is null only if no view
        // was passed in and inflation threw.
        return row;
    }

}
