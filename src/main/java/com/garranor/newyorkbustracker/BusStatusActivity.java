/*
 * Shows the transit service status feed as a list, with a sort-mode button, a manual refresh and a
 * letter grade computed from a saved percentage. Each resume, refresh click or sort click starts
 * an RssFeedTask. The task downloads and parses the feed into the shared feedItems field in the
 * background. Then, on the main thread, it sorts the list by sortMode, advances sortMode and
 * rebuilds the list adapter. The tab buttons open sibling screens and finish this one.
 */
package com.garranor.newyorkbustracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.normelix.RssReaderListAdapter_Status;
import com.galvevio.util.Common;
import com.galvevio.util.MyApplication;
import com.util.ReverseOrder;
import com.util.RssFeedStructure;
import com.galvevio.util.SharedPreferenceUtil;
import com.util.SortingOrder;
import com.util.XmlHandler;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BusStatusActivity extends AppCompatActivity {
    public static final String ARG_CATEGORY = "Status";
    private static int progress;
    TextView TextViewreminderPer;
    String grade;
    List<JSONObject> jobs;
    Context context;
    float per;
    ProgressBar progressBar;
    RssReaderListAdapter_Status rssReaderListAdapter;
    List<RssFeedStructure> feedItems;
    private ProgressDialog Dialog;
    private RssReaderListAdapter_Status _adapter;
    String sortMode = "";
    Button sort_Btn;
    ListView _rssFeedListView;
    TextView TextviewTime;
    ImageView refreshStatus;
    SharedPreferenceUtil mPreferenceSetting;
    String mode="";
    int progressStatus = 0;
    private int counter = 0;
    private Handler handler = new Handler();
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_status2);
        SharedPreferenceUtil.getInstance(this).setKEY_ISSTATUS(false);
        mPreferenceSetting = MyApplication.getInstance(this).getPreferenceSettings();
        _rssFeedListView = (ListView) findViewById(R.id.rssfeed_listview);
        refreshStatus = (ImageView) findViewById(R.id.refreshStatus);
        TextviewTime=(TextView)findViewById(R.id.TextviewTime);
        TextViewreminderPer=(TextView)findViewById(R.id.txt_reminderstng2);
        Dialog = new ProgressDialog(this);
        // Read here for the log only; onPostExecute reads it again before colouring and grading.
        per = mPreferenceSetting.getPercentage();
        Log.e("percentage ", "percentage >>>:" + per + ".");
        progress = 0;

        // Stamps the creation time, not the time the feed arrives; onResume fetches without
        // changing it.
        String updateTime = DateFormat.getTimeInstance().format(new Date());
        TextviewTime.setText("Updated @ " + updateTime);
        Button Fav = (Button) findViewById(R.id.fav);
        Fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab button opens its screen with no animation and CLEAR_TOP, then finishes
                // this activity, so going back does not return here.
                Intent i = new Intent(BusStatusActivity.this, FavoriteActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(i);
                finish();
            }
        });
        Button bus = (Button) findViewById(R.id.bus);
        bus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BusStatusActivity.this, HomeFragment.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(i);
                finish();
            }
        });
        Button sbs = (Button) findViewById(R.id.sbs);
        sbs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BusStatusActivity.this, SBSActivity.class);
                overridePendingTransition(0, 0);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(i);
                finish();
            }
        });

        Button alert = (Button) findViewById(R.id.alert);
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        refreshStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // execute returns at once, so this dialog closes right after the task starts, and
                // the timestamp marks when the fetch began. The separate five-second dialog from
                // Progress is what stays visible. Offline, the dialog just closes and nothing is
                // fetched.
                Dialog.setMessage("Loading...");
                Dialog.show();
                if (Common.isConnectedToInternet(BusStatusActivity.this)) {
                    new RssFeedTask().execute();
                    String updateTime = DateFormat.getTimeInstance().format(new Date());
                    TextviewTime.setText("Updated @ " + updateTime);
                    Dialog.dismiss();
                    Progress();
                } else {
                    Dialog.dismiss();
                }
            }
        });

        toolbar=   (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        TextView title=(TextView)toolbar.findViewById(R.id.txt_toolBar);
        // Must follow setSupportActionBar; before it, getSupportActionBar returns null.
        toolBar();
        title.setText("NYC Bus Status");
        sort_Btn = (Button) findViewById(R.id.sort);
        sort_Btn.setText("Change Sorting Mode");
        sort_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every RssFeedTask run applies the current sortMode and then advances it: "" or
                // "sort" sorts with SortingOrder, "reverse" with ReverseOrder, and "normal" leaves
                // the order unsorted. The label set here names the mode the next click gives. The
                // onResume fetch advances sortMode too.
                if(sortMode.equalsIgnoreCase("")){
                    sortMode="sort";
                }

                // Trace: on the first click sortMode is "", becomes "sort", the label reads
                // "Change Reverse Mode", and the task sorts and sets "reverse". The next click
                // finds "reverse", and that task reverse-sorts and sets "normal".
                if (sortMode.equalsIgnoreCase("sort")) {
                    sortMode="sort";
                    sort_Btn.setText("Change Reverse Mode");
                    new RssFeedTask().execute();
                } else if (sortMode.equalsIgnoreCase("reverse")) {
                    sortMode="reverse";
                    sort_Btn.setText("Change Normal Mode");
                    new RssFeedTask().execute();
                } else if (sortMode.equalsIgnoreCase("normal")) {
                    // sortMode is left at "normal" here; the task then leaves the list in feed
                    // order and resets the mode to "".
                    sort_Btn.setText("Change Sorting Mode");
                    new RssFeedTask().execute();
                }
            }
        });
    }
    public void toolBar(){
        ActionBar ab=getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
    }
    public void Progress() {
        // Shows a cancelable, indeterminate dialog and closes it from a worker thread after 5000
        // ms, however long the fetch takes; an interrupt only ends the wait early.
        final ProgressDialog pd = ProgressDialog.show(this, "Please wait ...", "Downloading  ...", true);
        pd.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                }
                pd.dismiss();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on first start as well as on every return to the screen, so each resume reloads
            // the feed; any exception while starting the task is ignored.
            if (Common.isConnectedToInternet(this)) {
                new RssFeedTask().execute();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Fills the shared feedItems field. response is always "", so onPostExecute does not use its
     * result.
     */
    private class RssFeedTask extends AsyncTask<String, Void, String> {
        String response = "";

        private ProgressDialog Dialog;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Network and parsing happen here, off the main thread; only feedItems is written,
                // and onPostExecute reads it after this returns.
                XmlHandler xmlHandler = new XmlHandler();
                // On any failure feedItems keeps its earlier value, which is null if no fetch has
                // succeeded yet.
                feedItems = xmlHandler.getLatestArticles("http://web.mta.info/status/serviceStatus.txt");
                // If getLatestArticles returned null, size() throws and the catch below absorbs
                // it, leaving feedItems null.
                Log.e("", "size" + feedItems.size());
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so sortMode and feedItems are read and
            // changed here in turn with the click handlers, which run on that thread too.
            if (sortMode.equalsIgnoreCase("sort")) {
                sortMode="reverse";
                if (feedItems != null) Collections.sort(feedItems, new SortingOrder());
            } else if (sortMode.equalsIgnoreCase("reverse")) {
                sortMode="normal";
                Collections.reverseOrder();
                if (feedItems != null) Collections.sort(feedItems, new ReverseOrder());
            } else {
                sortMode="";
            }
            // Without a successful fetch feedItems stays null and only sortMode changes; the list
            // and grade keep their previous contents.
            if (feedItems != null) {
                try {
                    // A new adapter replaces the old one on every run, so the list shows the
                    // latest feedItems in the order just set.
                    _adapter = new RssReaderListAdapter_Status(BusStatusActivity.this, feedItems);
                    _rssFeedListView.setAdapter(_adapter);

                    Log.e("percentage", " " + mPreferenceSetting.getPercentage() + "%");
                    // Re-read on each run so a percentage changed elsewhere shows without
                    // recreating the screen.
                    per = mPreferenceSetting.getPercentage();

                    // The colour cut-off, 57, sits apart from the grade bands: 57.5 shows green
                    // yet grades C+, and 58 is green with B-.
                    if(per<= 57){
                        TextViewreminderPer.setTextColor(Color.parseColor("#c81e0d"));
                    }else{
                        TextViewreminderPer.setTextColor(Color.parseColor("#228B22"));
                    }

                    // Bands run top-down, each lower bound inclusive: 66 fails 80 and 67, meets
                    // 64, and gives B+; 45 gives C; anything under 45, including negative values
                    // and NaN, since every comparison with NaN is false, gives D.
                    if (per >= 80) {
                        grade = "A+";
                    } else if (per < 80 && per >= 67)
                    {
                        grade = "A";

                    } else if (per < 67 && per >= 64) {
                        grade = "B+";

                    } else if (per < 64 && per >= 61) {
                        grade = "B";

                    } else if (per < 61 && per >= 58) {
                        grade = "B-";

                    } else if (per < 58 && per >= 53) {
                        grade = "C+";

                    } else if (per < 53 && per >= 45) {
                        grade = "C";

                    } else {
                        grade = "D";

                    }
                    TextViewreminderPer.setText(grade);

                } catch (Exception e) {
                }
            }
        }

    }
}
