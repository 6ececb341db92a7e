/*
 * Builds service status rows from RSS feed entries: every getView call inflates
 * rssfeedadapter_layout, sets busName from the entry's title and feed_text from its description,
 * and picks the description's color from four status phrases compared without regard to case. It
 * then reads the title as a URL, shows a toast with it and opens a connection; any exception in
 * that try block stops it silently, and the row comes back with the fields set so far.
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

import com.sellevia.mtabustracker.R;
import com.util.RssFeedStructure;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * This mirrors RssReaderListAdapter; BusStatusActivity lists the service status with it.
 */
public class RssReaderListAdapter_Status extends ArrayAdapter<RssFeedStructure> {

    Context context;
    double total;
    int i = 0, j = 0, k = 0, l = 0;
    int Toatal;

    /**
     * Also given to ArrayAdapter; getView indexes this reference, getCount asks ArrayAdapter.
     */
    List<RssFeedStructure> feedItems = null;

    public RssReaderListAdapter_Status(Activity activity,
                                       List<RssFeedStructure> imageAndTexts) {
        // Passing 0 as the resource works because rows are inflated in getView, not by
        // ArrayAdapter.
        super(activity, 0, imageAndTexts);
        feedItems = imageAndTexts;
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The constructor's Activity is what getContext returns, so the cast succeeds.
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

            // Example: "Planned Work" matches the third branch; text outside the four phrases
            // leaves the default color, and a null description throws here with the title already
            // set.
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
                URL imgUrl = new URL(feedItems.get(position).getTitle()
                        .toString());

                Toast.makeText(getContext(), "title " + title, Toast.LENGTH_SHORT)
                        .show();

                if (!imgUrl.toString().equalsIgnoreCase("null")) {
                    HttpURLConnection httpCon = (HttpURLConnection) imgUrl
                            .openConnection();
                    // getInputStream performs the request and throws on a failed connection, which
                    // the catch absorbs.
                    InputStream ioStream = httpCon.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(ioStream);
                }
            }

        } catch (Exception e) {
        }
        return (listItemView);
    }
}
