/*
 * Shows live bus arrivals for one stop: onCreate reads the stop code from the launching Intent,
 * builds a SIRI stop-monitoring URL and starts GetStopMonitoringdata, whose onPostExecute parses
 * the visits, sorts them and fills llMilesAway with title and arrival rows through addViewInList.
 * addViewInList hands data to ForMinutes and ForTime through shared fields (ExpectedArrivalTime,
 * OriginAimedDepartureTime, strResTime in; diffmin, sbArrivalTime, showMinutesColor, strDate,
 * HOUR, MINUTE, am_pm out), so these must run in that order for each row. A CountDownTimer started
 * from onResume and cancelled in onPause reloads the same URL every 15 seconds through
 * GetStopMonitoringdataRefresh. The favorite button adds or deletes a tbl_saveRoute row keyed by
 * the stop code. Three lookup tasks form a chain in which each one, on a failed or empty response,
 * starts the next and leaves the shared progress dialog open for it.
 */
package com.garranor.newyorkbustracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelix.CustomStopAlertAdapter;
import com.normelix.SaveRouteAdapter;
import com.connection.HttpProcess;
import com.connection.JsonParser;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalrafen.Logger;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.util.Common;
import com.sellevia.mtabustracker.CustomAutoCompleteView;
import com.sellevia.mtabustracker.ObservableScrollView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopMonitoringFragment extends Activity implements View.OnClickListener, ObservableScrollView.Callbacks {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_CATEGORY = "category";
    public static CustomAutoCompleteView searchBox;
    public static ArrayAdapter<SearchObject> myAdapter;
    TextView stopName, tvTimerRefresh, txt_stopName, route, alert, countdownTimer, txt_stopCode, txt_network;
    ImageView backButton;
    /**
     * Shared scratch state: the load loops and addViewInList write the per-visit strings,
     * ForMinutes and ForTime read and write the time strings, and readStopAlertData sets
     * strResTime; each new row overwrites the previous row's values.
     */
    String searchString, stopUri, code, StopName, publishedLineName, destinationName, present, ShortName, LongName,
            Description, Id, OriginAimedDepartureTime, ExpectedArrivalTime, HOUR, MINUTE, showMinutesColor = "", am_pm,
            strResTime, strSearchDataId = "", strDate = "";
    /**
     * Holds the columns of the cursor row currently being read in showMyRoutes; each row
     * overwrites them.
     */
    private String saveSr_no, saveId, saveUri, saveShortName, saveDescription, saveLongName;
    double lat, lng;
    LinearLayout llMilesAway, llAlert;
    private LinearLayout refresh, ll_stopName, ll_no_schedule;
    private TextView tvTextBusStop, busEnroute;
    private Button refreshButton;
    /**
     * Replaced on every load or refresh with the newly parsed list of monitored stop visits.
     */
    ArrayList<StopMonitoringModel> stopMonitoringModels;
    public final String TAG = "StopListFragment";

    Animation rotation;
    ListView listAlert;
    private ListView saveRouteList;
    private SavedRouteModel saveRoutesName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    DataBaseHelper mdatabase;
    /**
     * Opened and closed around each query; showMyRoutes replaces it with an instance on the
     * context it is given.
     */
    private DataBase db;
    /**
     * Cursor shared by onCreate, the favorite click and showMyRoutes; each use closes it before
     * the next query reassigns it.
     */
    private Cursor c;
    private EditText RouteName;
    private FrameLayout adContainerView;
    private AdView adView;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Progress dialog shared by the lookup chain: GetStopForuriMTANYCT shows it and whichever task
     * ends the chain dismisses it.
     */
    ProgressDialog PDialog;
    private ObservableScrollView mObservableScrollView;
    private View mPlaceholderView;
    /**
     * Assigned by each timerStart call and cancelled in onPause.
     */
    private CountDownTimer timer;
    /**
     * Set just before a timed refresh starts and cleared again in that refresh's onPreExecute.
     */
    private boolean autoRefresh = false;
    /**
     * Milliseconds left until the next refresh, updated on every tick so onResume restarts from
     * where onPause stopped; the starting 15000 makes the first resume wait a full 15 seconds.
     */
    long timeleft = 15000;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    String Uri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_stop_monitoring);
        // one_stop_monitoring also holds the sellevia arrivals' views, which this screen does not show.
        for (int id : new int[] {R.id.btn_imgback, R.id.img_setalarm, R.id.img_refresh, R.id.img_search, R.id.ll_text}) {
            findViewById(id).setVisibility(View.GONE);
        }
        db = new DataBase(getBaseContext());
        llMilesAway = (LinearLayout) findViewById(R.id.ll_listMilesAway);
        llAlert = (LinearLayout) findViewById(R.id.ll_alert);
        ll_stopName = (LinearLayout) findViewById(R.id.ll_stopName);
        ll_no_schedule = (LinearLayout) findViewById(R.id.ll_no_schedule);
        busEnroute = (TextView) findViewById(R.id.BusEnroute);
        iv = (ImageView) findViewById(R.id.refresh_icon);
        route = (TextView) findViewById(R.id.tv_route);
        listAlert = (ListView) findViewById(R.id.listAlert);
        alert = (TextView) findViewById(R.id.tv_alert);
        stopName = (TextView) findViewById(R.id.StopName);
        llAlert.setVisibility(View.GONE);
        // The launching Intent must carry extras with a "Code" string; code is dereferenced just
        // below and in every favorite query.
        code = getIntent().getExtras().getString("Code");
        getIntent().getExtras().getString("stopName");
        // This URL is reused by every timed refresh and stored with the favorite.
        stopUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + code;
        // May be null when the extra is absent; addReminderDataInDatabase stores whatever value it
        // holds, and the lookup tasks overwrite it.
        ShortName = getIntent().getExtras().getString("ShortName");
        tvTextBusStop = (TextView) findViewById(R.id.tvTextBusStop);
        // Strips the agency prefix for display, so "MTA_308209" shows as "Bus Stop: 308209"; a
        // code without the prefix is shown unchanged.
        if (code.contains("MTA_")) {
            tvTextBusStop.setText("Bus Stop: " + (code.replace("MTA_", "")));
        } else {
            tvTextBusStop.setText("Bus Stop: " + (code));
        }
        // The task's onPostExecute runs on the main thread only after onCreate returns, so the
        // views and fields assigned below are ready when it fills the list.
        new GetStopMonitoringdata(stopUri).execute("");

        @SuppressLint("SimpleDateFormat") String currentTimeStamp = new SimpleDateFormat("hh:mm:ss a").format(new Date());
        mObservableScrollView = (ObservableScrollView) findViewById(R.id.ScrollView);
        // The callback methods of this class are empty, so scrolling only reaches no-op handlers.
        mObservableScrollView.setCallbacks(this);
        backButton = (ImageView) findViewById(R.id.back);
        adContainerView = findViewById(R.id.adView_container);

        adView = new AdView(this);
        adContainerView.addView(adView);
        adView = new AdView(this);
        adContainerView.addView(adView);
        // The ad unit and size must both be set before loadAd; loadBanner sets the size and then
        // loads.
        adView.setAdUnitId(AD_UNIT_ID);
        loadBanner();
        // Calls onScrollChanged with the current offset on every layout pass; here that handler
        // does nothing.
        mObservableScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScrollChanged(mObservableScrollView.getScrollY());
                    }
                });

        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageButton favorite = (ImageButton) findViewById(R.id.favorite2);
        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click reopens the database and looks for a tbl_saveRoute row whose Id is
                // this stop code; single quotes are doubled so that a code such as A'B stays
                // inside the SQL literal as 'A''B'.
                db.open();
                c = db.fetchAlert("tbl_saveRoute", 1, "Id=" + "'" + code.replace("'", "''") + "'");
                // Building Dialog
                if (c != null && c.getCount() > 0) {
                    db.deleteAlert("tbl_saveRoute", 1, "Id=" + "'" + code.replace("'", "''") + "'");
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
                    // deprecated setBackgroundDrawable.
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon1));
                    } else {
                        favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon1));
                    }
                    Toast.makeText(StopMonitoringFragment.this, "Removed favorite", Toast.LENGTH_LONG)
                            .show();
                } else {
                    final Dialog dialog = new Dialog(StopMonitoringFragment.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialogsave);
                    TextView text = (TextView) dialog.findViewById(R.id.text1);
                    text.setText("Set Stop Name");

                    dialog.show();
                    RouteName = (EditText) dialog.findViewById(R.id.RouteName);
                    // The name field is prefilled with the raw stop code, so saving without
                    // editing stores the code as the name.
                    RouteName.setText(code);

                    Button btnSaveName = (Button) dialog.findViewById(R.id.btnsave);
                    btnSaveName.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The icon turns filled only after a save; dismissing the dialog any
                            // other way leaves the row absent and the icon empty.
                            String RouteNameSave = RouteName.getText().toString();
                            addReminderDataInDatabase(RouteNameSave);
                            dialog.dismiss();
                            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                            if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon2));
                            } else {
                                favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon2));
                            }
                        }
                    });
                }
                // Runs as soon as the dialog is shown, before any save click, so
                // addReminderDataInDatabase opens the database again itself.
                c.close();
                db.close();
            }

        });

        mdatabase = new DataBaseHelper(this);
        // Sets the initial icon with the same Id query as the click handler: filled when a row
        // exists, empty otherwise.
        db.open();
        c = db.fetchAlert("tbl_saveRoute", 1, "Id=" + "'" + code.replace("'", "''") + "'");
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon2));
            } else {
                favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon2));
            }
        } else {
            if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon1));
            } else {
                favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon1));
            }
        }
        c.close();
        db.close();

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive banner; for example 1080 px at density 2.625
        // gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * First step of the lookup chain: on a usable route response it opens StopListFragment; on a
     * failed or empty response it starts GetStopForuriMTABC.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uri) {
            this.uriMTNYCT = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared field rather than a local so that a later task in the chain can
            // dismiss it.
            PDialog = ProgressDialog.show(StopMonitoringFragment.this, "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = "";
            try {
                // Only spaces are encoded; every other character is sent as it stands.
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
                // "-1" marks a network failure for onPostExecute, which treats it like an empty
                // body.
                result = "-1";
            }
            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    // Description, Id and both names are taken from the first parsed model.
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }
                    // Navigation is skipped with a toast when no network is reported, and the
                    // dialog is still dismissed below.
                    if (Common.isNetworkAvailable(StopMonitoringFragment.this)) {
                        Intent intent = new Intent(StopMonitoringFragment.this, StopListFragment.class);
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        // CLEAR_TOP makes an existing StopListFragment in the task the top of the
                        // stack, removing the activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    } else {
                        Toast.makeText(StopMonitoringFragment.this, "Unable to access server. Please check your Internet Connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                // Reached for any non-empty response, including one that parses to no models, in
                // which case nothing else happens.
                PDialog.dismiss();
            } else {
                // Falls through to the MTABC route lookup with the same search text; the dialog
                // stays open for that task.
                String strUrl = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                new GetStopForuriMTABC(strUrl).execute("");
            }
        }
    }

    /**
     * Second step of the chain: the same handling as the first step but for MTABC routes, falling
     * back to treating the search text as a stop code.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
        String uriMTABC;

        public GetStopForuriMTABC(String uri) {
            this.uriMTABC = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = "";
            try {
                uriMTABC = uriMTABC.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
                result = "-1";
            }
            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }
                    if (Common.isNetworkAvailable(StopMonitoringFragment.this)) {
                        Intent intent = new Intent(StopMonitoringFragment.this, StopListFragment.class);
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("Uri", uriMTABC);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    } else {
                        Toast.makeText(StopMonitoringFragment.this, "Unable to access server. Please check your Internet Connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                PDialog.dismiss();
            } else {
                // Treats the search text as a stop code and checks it against the stop-monitoring
                // endpoint.
                String strUrl = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;

                new GetStopCodeUrl(strUrl, searchString).execute("");
            }
        }
    }

    /**
     * Last step of the chain: when the response parses as a stop-monitoring reply, it restarts
     * this activity for that stop code.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        /**
         * This searchString shadows the activity's field, so the value passed to the constructor
         * is the one that is used.
         */
        String uri, searchString;

        public GetStopCodeUrl(String uri, String searchString) {
            this.uri = uri;
            this.searchString = searchString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = "";
            try {
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                result = "-1";
            }
            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                // Returns false when the reply lacks the expected JSON path; the dialog is then
                // closed and nothing opens.
                boolean hasStopCode = readStopCodeData(result);
                if (!hasStopCode) {
                    PDialog.dismiss();
                    return;
                } else {
                    if (Common.isNetworkAvailable(StopMonitoringFragment.this)) {
                        // CLEAR_TOP with this same class brings back or recreates this activity
                        // with the new Code extra, which onCreate reads to load that stop.
                        Intent intent = new Intent(StopMonitoringFragment.this, StopMonitoringFragment.class);
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("StopUri", uri);
                        intent.putExtra("Code", searchString);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    } else {
                        Toast.makeText(StopMonitoringFragment.this, "Unable to access server. Please check your Internet Connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                // Dismissal is wrapped so that a dialog that is already gone cannot throw here.
                try {
                    PDialog.dismiss();
                } catch (Exception e) {

                }
            } else {
                PDialog.dismiss();
            }
        }
    }

    /**
     * The refresh icon view; assigned in onCreate.
     */
    ImageView iv;

    /**
     * Initial load of the stop: shows its own progress dialog, fills the arrival list, and
     * switches to the no-schedule panel when nothing is parsed.
     */
    public class GetStopMonitoringdata extends AsyncTask<String, Integer, String> {
        /**
         * Shadows the activity's PDialog, so this dialog and the lookup chain's dialog are shown
         * and dismissed independently.
         */
        ProgressDialog PDialog;
        String uri;

        public GetStopMonitoringdata(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(StopMonitoringFragment.this, "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = "";
            try {
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                result = "-1";
            }
            Logger.errorLog("result :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // readStopAlertData sets strResTime, which ForMinutes subtracts from each arrival time
            // while the rows below are built.
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);
            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {
                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                // A title row is added each time the line name changes, so visits of one line
                // share a single heading only if this sort places them next to each other.
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);
                // Clears the previous rows so that a reload replaces the list instead of appending
                // to it.
                llMilesAway.removeAllViews();
                ll_stopName.setVisibility(View.VISIBLE);
                ll_no_schedule.setVisibility(View.GONE);
                // Starts empty so that the first visit always gets a title whenever its trimmed
                // line name is not empty.
                String verifyTitle = "";
                // For sorted lines B1, B1, B3 this adds: title B1, row, row, title B3, row.
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();

                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + verifyTitle.trim());
                    // A title row is added whenever the line name changes
                    if (!publishedLineName.trim().equals(verifyTitle.trim())) {
                        Logger.errorLog("equals ::  :: In title is true");
                        verifyTitle = publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i), false);
                }
                route.setText("Buses en-route:");
                // Shows the stop point name of the last visit in the loop.
                stopName.setText(StopName);
            } else {
                // A null or empty parse, including the "-1" failure marker, shows the no-schedule
                // panel and hides the en-route label.
                ll_stopName.setVisibility(View.GONE);
                ll_no_schedule.setVisibility(View.VISIBLE);
                busEnroute.setVisibility(View.GONE);
            }

            PDialog.dismiss();
        }
    }

    /**
     * Timed reload: the same list building as the initial load but with no progress dialog, so the
     * periodic refresh never blocks the screen.
     */
    public class GetStopMonitoringdataRefresh extends AsyncTask<String, Integer, String> {
        String uri;

        public GetStopMonitoringdataRefresh(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (autoRefresh) {
                autoRefresh = false;
            }

            String currentTimeStamp = new SimpleDateFormat("hh:mma").format(new Date());
            if (currentTimeStamp.contains("00:")) {
                currentTimeStamp = currentTimeStamp.replace("00:", "12:");
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = "";
            try {
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                result = "-1";
            }
            Logger.errorLog("result :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);
            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {
                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);
                llMilesAway.removeAllViews();
                ll_stopName.setVisibility(View.VISIBLE);
                ll_no_schedule.setVisibility(View.GONE);
                // Shows the en-route label again in case an earlier empty result hid it.
                busEnroute.setVisibility(View.VISIBLE);
                String verifyTitle = "";
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();

                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + verifyTitle.trim());
                    if (!publishedLineName.trim().equals(verifyTitle.trim())) {
                        Logger.errorLog("equals ::  :: In title is true");
                        verifyTitle = publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i), false);
                }

                route.setText("Buses en-route:");
                stopName.setText(StopName);
            } else {
                ll_stopName.setVisibility(View.GONE);
                ll_no_schedule.setVisibility(View.VISIBLE);
                busEnroute.setVisibility(View.GONE);
            }

            String currentTimeStamp1 = new SimpleDateFormat("hh:mm:ss a").format(new Date());
        }

    }

    /**
     * Returns true when the reply contains the Siri, ServiceDelivery, StopMonitoringDelivery[0],
     * MonitoredStopVisit path; a missing key makes org.json throw, and the catch leaves the result
     * false.
     */
    public boolean readStopCodeData(String responseStr) {
        boolean hasStopId = false;
        try {
            JSONObject response = new JSONObject(responseStr);
            JSONObject siri = response.getJSONObject("Siri");
            JSONObject ServiceDelivery = siri.getJSONObject("ServiceDelivery");
            JSONArray stopMonitoringDelivery = ServiceDelivery.getJSONArray("StopMonitoringDelivery");
            JSONObject delivery = stopMonitoringDelivery.getJSONObject(0);
            JSONArray monitoredStopVisit = delivery.getJSONArray("MonitoredStopVisit");
            hasStopId = monitoredStopVisit != null ? monitoredStopVisit.length() >= 0 : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasStopId;

    }

    /**
     * Reads ResponseTimestamp into strResTime, and then the service alerts from the first
     * SituationExchangeDelivery only. Each PtSituationElement is added to a list of alert models,
     * which is handed to the alert adapter. Any JSON error is swallowed. If
     * ResponseTimestamp is missing, strResTime keeps its previous value.
     */
    public void readStopAlertData(String strResponse) {
        try {

            JSONObject jobj = new JSONObject(strResponse);
            JSONObject jobjSiri = jobj.getJSONObject("Siri");
            JSONObject jobjServiceDelevery = jobjSiri.getJSONObject("ServiceDelivery");
            // getString throws when the timestamp key is absent, which skips the alert handling as
            // well.
            strResTime = jobjServiceDelevery.getString("ResponseTimestamp");
            JSONArray situtionExchangeDelivery = jobjServiceDelevery.getJSONArray("SituationExchangeDelivery");

            if (situtionExchangeDelivery != null && situtionExchangeDelivery.length() > 0) {

                JSONObject situtionObj = situtionExchangeDelivery.getJSONObject(0);
                JSONObject situations = situtionObj.getJSONObject("Situations");
                JSONArray ptSituationElement = situations.getJSONArray("PtSituationElement");
                ArrayList<StopMonitoringModel> alertModels = new ArrayList<StopMonitoringModel>();
                for (int i = 0; i < ptSituationElement.length(); i++) {
                    JSONObject situation = ptSituationElement.getJSONObject(i);
                    alertModels.add(new StopMonitoringModel(situation));

                    // The panel is made visible once per element, so an empty PtSituationElement
                    // array leaves it as it was.
                    llAlert.setVisibility(View.VISIBLE);
                }
                // The adapter is replaced on each call, so alerts from an earlier load are
                // dropped.
                CustomStopAlertAdapter adapter = new CustomStopAlertAdapter(this, alertModels);
                listAlert.setAdapter(adapter);

            } else {
                // An empty delivery array hides the panel; a missing key throws instead and leaves
                // the panel unchanged.
                llAlert.setVisibility(View.GONE);
                alert.setText("");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row in llMilesAway: a heading with the line and destination, or an arrival row
     * whose text is chosen from ProgressRate and ProgressStatus. Any exception drops the row
     * silently, because addView is inside the try.
     */
    public void addViewInList(StopMonitoringModel stopMonitoringModel, boolean isTitle) {
        try {
            View convertView = null;
            if (isTitle) {
                // Inflated against llMilesAway for its layout params but not attached (false); the
                // single addView at the end attaches it.
                convertView = getLayoutInflater().inflate(R.layout.item_title_one_stop, llMilesAway, false);
                TextView tv_stop_title = (TextView) convertView.findViewById(R.id.tv_stop_title);
                tv_stop_title.setText(stopMonitoringModel.getPublishedLineName() + " " + stopMonitoringModel.getDestinationName());
            } else {
                Log.e("ISTITLE", " " + isTitle);
                convertView = getLayoutInflater().inflate(R.layout.item_list_one_stop, llMilesAway, false);
                TextView tv_milesAway = (TextView) convertView.findViewById(R.id.tv_milesAway);
                // These go into fields because ForMinutes and ForTime read the times from there
                // rather than from parameters.
                ExpectedArrivalTime = stopMonitoringModel.getExpectedArrivalTime();
                OriginAimedDepartureTime = stopMonitoringModel.getOriginAimedDepartureTime();

                Log.e("ResponseTime", " " + strResTime);
                Log.e("DepartureTime", " " + stopMonitoringModel.getOriginAimedDepartureTime());
                Log.e("PresentableDistance", " " + stopMonitoringModel.getPresentableDistance());
                Log.e("ProgressRate", " " + stopMonitoringModel.getProgressRate());
                Log.e("ProgressStatus", " " + stopMonitoringModel.getProgressStatus());
                Log.e("ExpectedArrivalTime", " " + stopMonitoringModel.getExpectedArrivalTime());
                String showVehicleRef = "";
                String estimatedPassengerCount = "";
                // Turns a vehicle ref such as "MTA NYCT_7123" into "Vehicle 7123" in grey; a ref
                // with neither prefix shows nothing.
                if (stopMonitoringModel.getVehicleRef().trim().contains("MTA NYCT_")) {
                    showVehicleRef = ("<font color='#7A7A7A'>  " + stopMonitoringModel.getVehicleRef().trim().replace("MTA NYCT_", "Vehicle "));
                } else if (stopMonitoringModel.getVehicleRef().trim().contains("MTABC_")) {
                    showVehicleRef = ("<font color='#7A7A7A'>  " + stopMonitoringModel.getVehicleRef().trim().replace("MTABC_", "Vehicle "));
                }

                // An empty count shows nothing, "1" uses the singular form, and any other value,
                // including "0", uses the plural.
                if (stopMonitoringModel.getEstimatedPassengerCount().trim().equals("")) {
                    estimatedPassengerCount = "";
                } else if (stopMonitoringModel.getEstimatedPassengerCount().trim().equals("1")) {
                    estimatedPassengerCount = (stopMonitoringModel.getEstimatedPassengerCount().trim() + " passenger on vehicle");
                } else {
                    estimatedPassengerCount = (stopMonitoringModel.getEstimatedPassengerCount().trim() + " passengers on vehicle");
                }

                // showMinutesColor opens a font and bold tag that the "</b></font>" after the
                // minute count closes, so minutes appear red or green and bold.
                if (stopMonitoringModel.getProgressRate().equalsIgnoreCase("normalProgress")) {
                    if (!ExpectedArrivalTime.equals("")) {
                        ForMinutes();
                        tv_milesAway.setText(Html.fromHtml("" + showMinutesColor + "" + diffmin + " MINUTES, </b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> (Arrival: " + sbArrivalTime + ") " + estimatedPassengerCount + showVehicleRef));
                    } else {
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> " + estimatedPassengerCount + showVehicleRef));
                    }

                }

                // Runs after the block above and overwrites its text, so a normalProgress visit on
                // its previous trip shows the terminal layover departure instead of minutes.
                if (stopMonitoringModel.getProgressRate().equalsIgnoreCase("normalProgress") && stopMonitoringModel.getProgressStatus().equalsIgnoreCase("prevTrip")) {
                    if (!OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim()
                                + " (+ layover, scheduled to depart terminal at " + HOUR + ":" + MINUTE + " " + am_pm + ") " + estimatedPassengerCount + showVehicleRef));
                    } else if (OriginAimedDepartureTime.equals("")) {
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br>\n (Scheduled layover at terminal) " + estimatedPassengerCount + showVehicleRef));
                    }
                }

                // Each of the four branches covers one combination of empty and non-empty arrival
                // and departure times, so exactly one of them sets the text.
                if (stopMonitoringModel.getProgressRate().equalsIgnoreCase("noProgress") && stopMonitoringModel.getProgressStatus().equalsIgnoreCase("layover")) {
                    if (!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        ForTime();
                        tv_milesAway.setText(Html.fromHtml("" + showMinutesColor + "" + diffmin + " MINUTES, </b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> (At the terminal, expected departure: " + strDate + "<br> Arrival: " + sbArrivalTime + ") " + estimatedPassengerCount + showVehicleRef));
                    } else if (ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> (At the terminal)\nExpected Departure: " + strDate + ") " + estimatedPassengerCount + showVehicleRef));
                    } else if (!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        tv_milesAway.setText(Html.fromHtml("" + showMinutesColor + "" + diffmin + " MINUTES, </b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br>Arrival: " + sbArrivalTime + " " + estimatedPassengerCount + showVehicleRef));
                    } else if (ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> " + estimatedPassengerCount + showVehicleRef));
                    }
                }
                // The status must equal "layover,prevTrip" exactly; any rate and status pair that
                // no block matches keeps the layout's default text.
                if (stopMonitoringModel.getProgressRate().equalsIgnoreCase("noProgress") && stopMonitoringModel.getProgressStatus().equalsIgnoreCase("layover,prevTrip")) {
                    if (!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        ForTime();
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + " (At terminal)<br>Scheduled Departure: " + strDate + "<br> Arrival: " + sbArrivalTime + " " + estimatedPassengerCount + showVehicleRef));
                    } else if (ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> (At terminal)\nScheduled Departure: " + strDate + "  " + estimatedPassengerCount + showVehicleRef));
                    } else if (!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        tv_milesAway.setText(Html.fromHtml("" + showMinutesColor + "" + diffmin + " MINUTES, </b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br>Arrival: " + sbArrivalTime + " " + estimatedPassengerCount + showVehicleRef));
                    } else if (ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        tv_milesAway.setText(Html.fromHtml("</b></font>" + stopMonitoringModel.getPresentableDistance().trim() + "<br> " + estimatedPassengerCount + showVehicleRef));
                    }
                }

            }
            // Rows are appended in call order, which is why the caller adds a title before the
            // first row of each line.
            llMilesAway.addView(convertView);
        } catch (Exception e) {
        }
    }

    /**
     * Outputs of ForMinutes; only read in branches that call ForMinutes first for the same row.
     */
    StringBuilder sbArrivalTime;
    int diffmin;

    /**
     * Sets diffmin to the whole minutes between ExpectedArrivalTime and strResTime, adds them to
     * the device clock to give the arrival clock time, and picks the colour.
     */
    private void ForMinutes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS");
        // Both timestamps are parsed with this one format and zone, so the zone cancels out in the
        // difference; DateFormat.parse(String) stops after the milliseconds, so any zone offset
        // that follows is not read.
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        Date arrivalDate = null, responseDate = null;
        try {
            // If either parse fails its Date stays null and the getTime calls below throw;
            // addViewInList's catch then drops the row.
            arrivalDate = format.parse(ExpectedArrivalTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            responseDate = format.parse(strResTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("DAte1", "" + arrivalDate);
        Log.e("DAte2", "" + responseDate);
        Log.e("DAte1", "" + arrivalDate.getTime());
        Log.e("DAte2", "" + responseDate.getTime());
        long diff = arrivalDate.getTime() - responseDate.getTime();
        // Takes the absolute difference, so an arrival already past the response time still shows
        // a positive count.
        if (diff < 0) {
            diff = responseDate.getTime() - arrivalDate.getTime();
        }

        // Truncates to whole minutes: 450000 ms (7.5 min) gives 7, and anything under 60000 ms
        // gives 0.
        diffmin = (int) (diff / (60 * 1000));
        Log.e("diff", "" + diffmin);
        DecimalFormat f = new DecimalFormat("00");
        Calendar c = Calendar.getInstance();
        Log.e("Current Time", "Current time : " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        // The minutes are added to the device's current time, not to the response time; at 13:55
        // with diffmin 7 the result is 14:02.
        c.add(Calendar.MINUTE, diffmin);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);

        sbArrivalTime = new StringBuilder();
        // 24-hour to 12-hour: 0 gives 12 AM, 12 gives 12 PM, 14 gives 2 PM; minutes are padded, so
        // 14:02 becomes "2:02 PM".
        if (h >= 12) {
            sbArrivalTime.append(h == 12 ? 12 : h - 12).append(":").append(f.format(m)).append(" PM");
        } else {
            sbArrivalTime.append(h == 0 ? 12 : h).append(":").append(f.format(m)).append(" AM");
        }
        // 0 to 4 minutes is shown in red, 5 or more in green.
        if (diffmin < 5) {
            showMinutesColor = "<font color='#FF0000'><b>";
        } else {
            showMinutesColor = "<font color='#228B22'><b>";
        }
    }

    /**
     * Parses the terminal departure time as New York time and formats it again in the device zone.
     * Parsing that text back gives the same instant. HOUR is the 12-hour value, zero-padded. For
     * 14:05 this gives HOUR "02", MINUTE "05", am_pm "PM" and strDate "02:05 PM".
     */
    private void ForTime() {
        DateFormat newYorkFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        newYorkFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        Date date1 = null;
        try {
            // A failed parse leaves date1 null, and the format call below then throws into
            // addViewInList's catch, dropping the row.
            date1 = newYorkFormat.parse(OriginAimedDepartureTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Date a ", newYorkFormat.format(date1));
        DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        localFormat.setTimeZone(TimeZone.getDefault());
        String parsedDate = localFormat.format(date1);
        Date date2 = null;
        try {
            date2 = localFormat.parse(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Final Date", "" + date2);
        Calendar now = Calendar.getInstance();
        now.setTime(date2);
        Date currentLocalTime = now.getTime();
        // Uses the device zone with a padded 12-hour field, so 14:05 local gives "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        strDate = sdf.format(currentLocalTime);
        Log.e("", "strDate >> " + strDate);
        DecimalFormat f = new DecimalFormat("00");
        // Calendar.HOUR is 0 at noon and midnight, which is shown as 12.
        HOUR = "" + f.format(now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR));
        MINUTE = "" + f.format(now.get(Calendar.MINUTE));
        Log.e("hour + MINUTE", HOUR + MINUTE);
        Log.e("HOUR_OF_DAY", "" + now.get(Calendar.HOUR_OF_DAY));
        Log.e("MINUTE", "" + now.get(Calendar.MINUTE));
        Log.e("SECOND", "" + now.get(Calendar.SECOND));

        int h;
        // HOUR_OF_DAY 0 gives AM, 12 gives PM, 13 to 23 give PM and 1 to 11 give AM.
        if (now.get(Calendar.HOUR_OF_DAY) > 12) {// Checking if the time is in AM or PM
            am_pm = "PM";
            h = now.get(Calendar.HOUR_OF_DAY);
        } else if (now.get(Calendar.HOUR_OF_DAY) == 0) {
            am_pm = "AM";
            h = now.get(Calendar.HOUR_OF_DAY);
        } else if (now.get(Calendar.HOUR_OF_DAY) == 12) {
            am_pm = "PM";
            h = now.get(Calendar.HOUR_OF_DAY);
        } else {
            am_pm = "AM";
            h = now.get(Calendar.HOUR_OF_DAY);
        }
        Log.e("am_pm", am_pm);
    }

    @SuppressLint("ResourceAsColor")
    public void showMyRoutes(final Context mContext) {
        db = new DataBase(mContext);
        db.open();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);

        dialog.show();
        saveRoutesNameModels = new ArrayList<>();
        // Column indexes read below: 0 serial number, 1 name, 2 long name, 3 description, 4 URI, 5
        // short name, 6 id.
        c = db.fetchAllAlerts("tbl_saveRoute", 1);
        if (c != null && c.getCount() > 0) {

            if (c.moveToFirst()) {
                do {
                    String saveRouteName = c.getString(1);
                    saveShortName = c.getString(5);
                    saveSr_no = c.getString(0);
                    saveLongName = c.getString(2);
                    saveDescription = c.getString(3);
                    saveUri = c.getString(4);
                    saveId = c.getString(6);

                    Log.i("Route Name ::", saveRouteName);
                    Log.i("Id ::", saveSr_no);
                    Log.i("shortname :: ", saveShortName);

                    saveRoutesName = new SavedRouteModel();
                    saveRoutesName.setSaveRouteName(saveRouteName);
                    saveRoutesName.setSr_no(saveSr_no);
                    saveRoutesName.setDescription(saveDescription);
                    saveRoutesName.setLongName(saveLongName);
                    saveRoutesName.setShortName(saveShortName);
                    saveRoutesName.setUri(saveUri);
                    saveRoutesName.setId(saveId);


                    saveRoutesNameModels.add(saveRoutesName);

                    // Each pass builds a new adapter over the growing list, so the one set last
                    // holds every row.
                    if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {

                        SaveRouteAdapter adapter = new SaveRouteAdapter(mContext, saveRoutesNameModels);
                        saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
                        saveRouteList.setAdapter(adapter);

                    }

                } while (c.moveToNext());
            }

        } else {
            dialog.dismiss();
            Toast.makeText(mContext, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        }
        if (c != null) {
            c.close();
        }

        db.close();
    }

    public void addReminderDataInDatabase(String RouteNameSave) {
        // LongName and Description are null unless a lookup task set them; code goes last, and
        // onCreate and the favorite click look rows up by Id equal to the stop code.
        String[] columnInstances = {RouteNameSave, LongName, Description, stopUri, ShortName, code};
        db.open();
        db.createAlert("tbl_saveRoute", 1, columnInstances);
        db.close();
        Toast.makeText(getBaseContext(), "Your favorite bus stop has been saved", Toast.LENGTH_LONG).show();
    }

    // Counts down to the next refresh, then reloads the stop data and restarts with 15 seconds
    private void timerStart(long timeLengthMilli) {
        // Ticks once per second only to keep timeleft current; the refresh itself happens in
        // onFinish.
        timer = new CountDownTimer(timeLengthMilli, 1000) {

            @Override
            public void onTick(long milliTillFinish) {
                timeleft = milliTillFinish;
            }

            @Override
            public void onFinish() {
                if (Common.isNetworkAvailable(StopMonitoringFragment.this)) {
                    autoRefresh = true;
                    new GetStopMonitoringdataRefresh(stopUri).execute("");
                } else {
                    Toast.makeText(StopMonitoringFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
                // Restarts even when the network check fails, so a retry follows every 15 seconds
                // until onPause cancels the timer.
                timerStart(15 * 1000);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always runs before onPause, so timer has been assigned here; timeleft keeps the
        // last tick's value for the next resume.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate, timeleft is still 15000, so the first automatic
        // refresh comes 15 seconds after the initial load.
        timerResume();
    }

    private void timerResume() {
        timerStart(timeleft);
    }

    @Override
    public void onScrollChanged(int scrollY) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each callback only prints its own name to standard output.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            System.out.println("onLocationChanged");
        }

        @Override
        public void onProviderDisabled(String provider) {
            System.out.println("onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            System.out.println("onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            System.out.println("onStatusChanged");
        }
    };
    private Location mLastLocation;

    private Location location;

    public LocationManager mLocationManager;
}
