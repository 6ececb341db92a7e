/*
 * Turns RSS feed entries into status rows: each call inflates rssfeedadapter_layout, puts the
 * entry's title in busName and its description in feed_text, and colors the description by
 * matching it, ignoring case, against four status phrases. The same pass then treats the title as
 * a URL, shows a toast with the title and opens a connection to it. Any exception in that block
 * ends it quietly, and the row is returned with whatever was set before.
 */
package com.normelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.util.RssFeedStructure;
import com.sellevia.mtabustracker.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/*
 *  Create RssReader list for Service Status
 */
public class RssReaderListAdapter extends ArrayAdapter<RssFeedStructure> {

    Context context;
    double total;
    int i = 0, j = 0, k = 0, l = 0;
    int Toatal;

    /**
     * The list handed to ArrayAdapter is kept here too; getView indexes this reference while
     * getCount uses ArrayAdapter's count.
     */
    List<RssFeedStructure> feedItems = null;

    public RssReaderListAdapter(Activity activity,
                                List<RssFeedStructure> imageAndTexts) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(activity, 0, imageAndTexts);
        feedItems = imageAndTexts;
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getContext returns the Activity passed to the constructor, so the cast holds.
        Activity activity = (Activity) getContext();
        View listItemView = activity.getLayoutInflater().inflate(
                R.layout.rssfeedadapter_layout, null);
        TextView feed = (TextView) listItemView.findViewById(R.id.feed_text);
        TextView busName = (TextView) listItemView.findViewById(R.id.busName);

        try {
            Log.d("rssfeed",
                    "feedItems.get(position).getImgLink() :: "
                            + feedItems.get(position).getImgLink() + " :: "
                            + feedItems.get(position).getTitle());

            String title = feedItems.get(position).getTitle();

            String feedText = feedItems.get(position).getDescription();
            feed.setText(feedText);

            String feedType = feedItems.get(position).getDescription();

            String busNameTxt = feedItems.get(position).getTitle();
            busName.setText(busNameTxt);

            // Example: "delays" matches the fourth branch; any other text keeps the layout's
            // color, and a null description throws here after the title is already shown.
            if (feedType.equalsIgnoreCase("Good service")) {
                feed.setTextColor(Color.parseColor("#FF3AAF2B"));
            } else if (feedType.equalsIgnoreCase("SERVICE CHANGE")) {
                feed.setTextColor(Color.parseColor("#FFB90D27"));
            } else if (feedType.equalsIgnoreCase("PLANNED WORK")) {
                feed.setTextColor(Color.parseColor("#FFFF6A06"));
            } else if (feedType.equalsIgnoreCase("DELAYS")) {
                feed.setTextColor(Color.parseColor("#FF7F0200"));
            }
            if (feedItems.get(position).getTitle() != null) {
                // A title that is not a valid URL throws here, so no toast appears and no
                // connection is made.
                URL imgUrl = new URL(feedItems.get(position).getTitle()
                        .toString());

                Toast.makeText(getContext(), "title " + title, Toast.LENGTH_SHORT)
                        .show();

                if (!imgUrl.toString().equalsIgnoreCase("null")) {
                    HttpURLConnection httpCon = (HttpURLConnection) imgUrl
                            .openConnection();
                    InputStream ioStream = httpCon.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(ioStream);
                }
            }

        } catch (Exception e) {
        }
        return (listItemView);
    }
}
