/*
 * Runs the bus route screen: on start it clears a local cache when the app version changes, loads
 * a banner ad, wires the tab buttons to other screens, and fetches the agency list and then each
 * agency's routes to fill a grid. Tapping a grid cell, or searching by route or stop text, builds
 * a request URL and opens a stop list or stop monitoring screen. A search runs as a chain of
 * background tasks: a route lookup that fails falls back to a second route URL and then to a
 * stop-code lookup. The tasks share the activity's searchString, PDialog and route list fields,
 * and onPause saves the last searchString to preferences.
 */
package com.garranor.newyorkbustracker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.normelix.ArrayListAdapter;
import com.normelix.AutocompleteCustomArrayAdapter;
import com.connection.HttpProcess;
import com.connection.JsonParser;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalrafen.Logger;
import com.galvevio.model.AgencyModel;
import com.galvevio.model.RoutesData;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.util.Common;
import com.galvevio.util.SettingStore;
import com.sellevia.mtabustracker.CustomAutoCompleteView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared as an activity; its own onClick is empty, so every click on this screen goes through
 * the listeners set up in onCreate.
 */
public class HomeFragment extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    public static final String ARG_CATEGORY = "category";
    Menu menu;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * searchString is the current query and is rewritten by each search path and by grid taps;
     * strSearchDataId holds the id tag of the last autocomplete pick, and empty means no pick.
     */
    String searchString, strSearchDataId = "";
    public static String providerLatitude = "", providerLongitude = "";
    private Location location;
    public LocationManager mLocationManager;
    private Location mLastLocation;
    public final String TAG = "HomeFragment";
    String activityContent = "";
    double lat, lng;
    /**
     * Create a store instance.
     */
    private SettingStore ss;
    //Auto-complete search box
    public static CustomAutoCompleteView searchBox;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * Opened only when the stored version differs from the installed one, so that its cache can be
     * cleaned.
     */
    private DataBase db;
    public static ArrayAdapter<SearchObject> myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        // fragment_home also holds the sellevia home's views, which this screen does not show.
        for (int id : new int[] {R.id.ll_placesearch, R.id.txt_searchexp, R.id.txt_tip, R.id.txt_step1, R.id.txt_step2, R.id.txt_step3, R.id.ll_report}) {
            findViewById(id).setVisibility(View.GONE);
        }

        // SettingStore keeps the last seen version name, which is compared below.
        ss = new SettingStore(HomeFragment.this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.txt_toolBar);
        toolBar();
        toolbarText.setText("Bus Time Search");

        /**
         * Clear the cached database when the installed version changes
         */
        PackageManager manager = this.getPackageManager();
        try {
            String version = manager.getPackageInfo(this.getPackageName(), 0).versionName;
            Log.i("App Version", version);
            // Any change of versionName, up or down, clears the cache.
            if (!version.equals(ss.getApp_Version())) {
                Log.i("database Delete", "DataBase Clear");
                try {
                    db = new DataBase(HomeFragment.this).open();
                    // A failure to open or clean is swallowed and the new version is still stored,
                    // so the clean is not tried again on the next start.
                    db.clean();
                } catch (Exception e) {
                }
                ss.setApp_Version(version);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Holds the caller's "Activity" extra, or null when extras exist without that key.
            activityContent = bundle.getString("Activity");

        } else {
            activityContent = "";
        }

        adContainerView = findViewById(R.id.adView_container);
        adView = new AdView(this);

        adContainerView.addView(adView);
        adView = new AdView(this);

        adContainerView.addView(adView);

        // Replace ad unit ID with your own ad unit ID.
        adView.setAdUnitId(AD_UNIT_ID);
        // Must run after the unit id is set on the view just above, since loadBanner sizes and
        // loads that view.
        loadBanner();

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Restores the query that onPause saved, or empty when none was saved.
        getSearchName = prefs.getString("Search", "");
        gridview = (GridView) findViewById(R.id.RoutesName);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Button stopTab = (Button) findViewById(R.id.stopTab);
        // Each tab opens its screen with CLEAR_TOP and no animation and then finishes this one, so
        // switching tabs does not grow the back stack.
        stopTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeFragment.this, SearchFragment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();

            }
        });
        Button fav = (Button) findViewById(R.id.fav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeFragment.this, FavoriteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();

            }
        });
        Button bus = (Button) findViewById(R.id.bus);
        // The bus tab's handler is empty, so tapping it leaves this screen as it is.
        bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Button sbs = (Button) findViewById(R.id.sbs);
        sbs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeFragment.this, SBSActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });
        Button alert = (Button) findViewById(R.id.alert);
        alert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeFragment.this, BusStatusActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });
        nomatch = (TextView) findViewById(R.id.noMatch);

        searchTip = (TextView) findViewById(R.id.tv_searchTip);
        searchTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tip page is a bundled asset, but the network check still gates opening it.
                if (Common.isNetworkAvailable(HomeFragment.this)) {
                    Intent intent = new Intent(HomeFragment.this, DisPlayWebPageActivity.class).putExtra("page_url", "file:///android_asset/search_tips.html");
                    startActivity(intent);
                } else {
                    Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        searchBox = (CustomAutoCompleteView) findViewById(R.id.search);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row is a RelativeLayout whose first child is the name TextView; that view's
                // tag carries the id that performSearch prefers over typed text. A row built from
                // another layout would fail this cast.
                RelativeLayout relativeLayout = (RelativeLayout) arg1;
                TextView txtName = (TextView) relativeLayout.getChildAt(0);
                searchBox.setText(txtName.getText().toString());
                strSearchDataId = txtName.getTag().toString();
                Log.e("", "strSearchDataId " + strSearchDataId);
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action calls performSearch directly, skipping the fixed
                // name mappings that the search icon applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Your piece of code on keyboard search click
                    performSearch();
                    Toast.makeText(HomeFragment.this, "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT).show();

                    return true;
                }
                return false;
            }
        });
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(this, "home"));
        // An empty array gives the box an adapter before any suggestions exist.
        SearchObject[] dummy = {};


        myAdapter = new AutocompleteCustomArrayAdapter(HomeFragment.this, R.layout.list_view_row, dummy);
        searchBox.setAdapter(myAdapter);

        // Set plain text style
        searchBox.setTypeface(null, Typeface.NORMAL);


        ImageView searchImage = (ImageView) findViewById(R.id.searchImage);
        searchImage.setOnClickListener(new View.OnClickListener() {
            private int position = 0;

            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(HomeFragment.this)) {
                    // The text is upper-cased before matching, so "q6" becomes "Q6", is swapped
                    // for its fixed route id on the Q6 branch, and performSearchCustom then uses
                    // that id unchanged.
                    searchString = searchBox.getText().toString().toUpperCase();
                    // These three names take the path that appends "+" to the route code.
                    if (searchString.equals("M23") || searchString.equals("Q70") || searchString.equals("M79")) {
                        performNewSBS_Search();
                    } else if (searchString.equals("Q6")) {
                        searchString = "MTABC_Q06";
                        performSearchCustom();
                    } else if (searchString.equals("SHUTTLE-M1")) {
                        // The shuttle ids contain a space, which the request task encodes as %20
                        // before sending.
                        searchString = "MTA NYCT_MS1";
                        performSearchCustom();
                    } else if (searchString.equals("SHUTTLE-M2")) {
                        searchString = "MTA NYCT_MS2";
                        performSearchCustom();
                    } else if (searchString.equals("SHUTTLE-M3")) {
                        searchString = "MTA NYCT_METJE";
                        performSearchCustom();
                    } else if (searchString.equals("Q7")) {
                        searchString = "MTABC_Q07";
                        performSearchCustom();
                    } else if (searchString.equals("Q8")) {
                        searchString = "MTABC_Q08";
                        performSearchCustom();
                    } else {
                        performSearch();
                    }
                } else {

                    Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Starts the agency fetch, which in turn starts one route fetch per agency.
        new GetAgency().execute("");
    }

    /**
     * Returns the banner width in density-independent pixels, computed as pixels divided by
     * density and truncated; for example, 1080 pixels at density 2.625 give 411.4, so 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds a default request; the ad size has to be on the view before loadAd is called, so the
     * sizing comes first.
     */
    private void loadBanner() {

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequestBuilder.build());
    }

    /**
     * Hides the home and up affordances; getSupportActionBar is non-null here only because
     * onCreate sets the toolbar as the action bar before calling this.
     */
    public void toolBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onClick(View v) {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        this.menu = menu;
// Show menu icons in popup
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        inflater.inflate(R.menu.privacy, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The privacy item opens the policy page in an external browser; the home item
            // finishes this screen, and any other id falls through to the default handling.
            case R.id.privacy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
                startActivity(browserIntent);
                return true;
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Filled from the first stop-route model by the route search tasks and passed as extras to the
     * stop list screen.
     */
    private String Description, Id, ShortName, LongName;
    /**
     * PDialog is shared: GetAgency and GetStopForuriMTANYCT each assign a new dialog to it, and
     * later tasks dismiss whichever dialog it refers to at that moment.
     */
    ProgressDialog PDialog, PDialog2;
    /**
     * routesDatas gathers the routes from every agency fetch; it is sorted and bound to the grid
     * when the task flagged as last finishes.
     */
    ArrayList<RoutesData> routesDatas, routesDatas2;
    ArrayList<RoutesData> arrlistrouts;
    GridView gridview;
    ArrayListAdapter adapter;
    String getSearchName;
    ArrayList<AgencyModel> agencyModels;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    ArrayList<StopsForRoutesModel> stoprouteModels;
    TextView nomatch, searchTip;

    /**
     * Fetches the agency list and fans out to one GetRouteByAgency task per agency; the loading
     * dialog it opens is dismissed by the last route task or by a failure branch.
     */
    public class GetAgency extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(HomeFragment.this, "", "Loading...");
            PDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String strMTAAgencyCovResponse = "";
            try {
                strMTAAgencyCovResponse = HttpProcess.postDataOnServer("http://bustime.mta.info/api/where/agencies-with-coverage.json?key=YOUR_API_KEY");
            } catch (IOException e) {
                e.printStackTrace();
                // "-1" marks a network failure for onPostExecute.
                strMTAAgencyCovResponse = "-1";
            }
            Logger.errorLog("@Response download :: " + strMTAAgencyCovResponse);
            return strMTAAgencyCovResponse;
        }

        @Override
        protected void onPostExecute(final String strMTAAgencyCovResponse) {
            super.onPostExecute(strMTAAgencyCovResponse);

            // A "-1" reply or blank text counts as failure and shows the alert instead of loading
            // routes.
            if (!strMTAAgencyCovResponse.equals("-1") && strMTAAgencyCovResponse != "" && strMTAAgencyCovResponse.trim().length() > 0) {
                agencyModels = JsonParser.readAgencyData(strMTAAgencyCovResponse);
                // A null parse result is handled as a failed connection too.
                if (agencyModels == null) {
                    PDialog.dismiss();
                    Common.showAlertDialog2(HomeFragment.this, "Info", "Failed connecting to the server. Please try again and check your internet connection.", true, false);
                } else {
                    // agencyModels not null
                    for (int ik = 0; ik < agencyModels.size(); ik++) {
                        // Agency ids go into the path as they are; GetRouteByAgency encodes spaces
                        // in the path only.
                        String routeUri = "http://bustime.mta.info/api/where/routes-for-agency/" + agencyModels.get(ik).getId() + ".json?key=YOUR_API_KEY";

                        // Only the task for the last agency in the list is flagged to sort, bind
                        // and dismiss; with three agencies the flags are false, false, true. An
                        // empty agency list starts no route task at all.
                        if (ik == agencyModels.size() - 1) {
                            new GetRouteByAgency(routeUri, true).execute("");
                        } else {
                            new GetRouteByAgency(routeUri, false).execute("");
                        }
                    }
                }
            } else {
                PDialog.dismiss();
                Common.showAlertDialog(HomeFragment.this, "Info", "Failed connecting to the server. Please try again and check your internet connection.", false, false);

            }
        }
    }

    /**
     * Fetches one agency's routes and merges them into the shared routesDatas; isLast marks the
     * task that finishes the grid.
     */
    public class GetRouteByAgency extends AsyncTask<String, Integer, String> {
        String uri;
        boolean isLast;

        public GetRouteByAgency(String uri, boolean isLast) {
            this.uri = uri;
            this.isLast = isLast;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... params) {
            String str = "";
            try {
                Logger.errorLog("@uri :: " + uri);
                // The query, starting with its '?', is split off and kept as it is. The path only
                // has its spaces replaced. For example, ".../routes-for-agency/MTA
                // NYCT.json?key=K" gives the path ".../routes-for-agency/MTA%20NYCT.json",
                // followed by the query.
                String query = uri.substring(uri.indexOf("?"));
                String uriTemp = uri.substring(0, uri.indexOf("?"));
                uriTemp = uriTemp.replace(" ", "%20");
                uri = uriTemp + query;
                Logger.errorLog("@uri :: " + uri);
                // The URI must contain "?": otherwise indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException, which this catch for IOException does not
                // handle.
                str = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The first non-empty result replaces the list and later results are appended to it.
            if (routesDatas != null && routesDatas.size() > 0) {
                routesDatas.addAll(JsonParser.readRoutesData(result));
            } else {
                routesDatas = JsonParser.readRoutesData(result);
            }

            if (isLast) {
                // Sorted by short name, so the grid order and the list order agree.
                Collections.sort(routesDatas, RoutesData.ShortNameComparator);
                adapter = new ArrayListAdapter(HomeFragment.this, routesDatas);
                gridview.setAdapter(adapter);
                Log.e("adapter list size=", "" + adapter.getCount());

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        // The grid position indexes routesDatas directly, which holds because the
                        // adapter was built from the same sorted list.
                        RoutesData route = routesDatas.get(pos);
                        searchString = route.getShortname();
                        // The route id is placed in the path unencoded; the stop list screen gets
                        // this URL along with the route's fields as extras.
                        String routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + route.getId() + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                        Log.e("Long name=", route.getLongname());
                        Log.e("short name=", route.getShortname());
                        Log.e("description=", route.getDescription());
                        Log.e("Uri=", routesUri);
                        Intent intent = new Intent(HomeFragment.this, StopListFragment.class);
                        intent.putExtra("Uri", routesUri);
                        intent.putExtra("StopID", route.getId());
                        intent.putExtra("Description", route.getDescription());
                        intent.putExtra("Id", route.getId().toString());
                        intent.putExtra("LongName", route.getLongname().toString());
                        intent.putExtra("ShortName", route.getShortname().toString());
                        startActivity(intent);
                    }
                });
                // Only the last route task reaches this dismiss, so the loading dialog stays up
                // until the grid is bound.
                if (PDialog != null) {
                    PDialog.dismiss();

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the favorites screen and finishes this one instead of returning to the
        // previous activity, and the event is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Intent intent = new Intent(HomeFragment.this, FavoriteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Second route lookup in a search, started by GetStopForuriMTANYCT when its reply is "-1" or
     * blank. It opens no dialog and dismisses the one the first task opened.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {

        String uriMTABC;

        public GetStopForuriMTABC(String uriMTABC) {
            this.uriMTABC = uriMTABC;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                // Only spaces are percent-encoded; every other character is sent as it is.
                uriMTABC = uriMTABC.replace(" ", "%20");
                str = HttpProcess.postDataOnServer(uriMTABC);


            } catch (IOException e) {

                e.printStackTrace();
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Failure here is "-1" or blank text, and it hands off to the stop-code lookup.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0 && result != null) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    // Each pass reads element 0, so the extras always come from the first model,
                    // however many are returned.
                    for (int ys = 0; ys < stopsForRoutesModels.size(); ys++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    // Redirect to another activity.........
                    if (Common.isNetworkAvailable(HomeFragment.this)) {
                        Intent intent = new Intent(HomeFragment.this, StopListFragment.class);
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
                        Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
            // Reached for any non-failed reply, including one that parsed to no models, in which
            // case no screen opens and only the dialog closes.
            PDialog.dismiss();
            }  else {
                // The stop-code URL is built from the activity's current searchString, not from
                // this task's route URL.
                String routesUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" +
                        searchString ;
                new GetStopCodeUrl(routesUri, searchString).execute("");


            }

        }
    }
    //==============================================================================================


    //==============================================================================================
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {

        /**
         * First route lookup of a search: shows "Please wait...", requests the stops for a route,
         * and on success opens the stop list with the first model's fields.
         */
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared PDialog reference, so this is the dialog the rest of the chain
            // dismisses.
            PDialog = ProgressDialog.show(HomeFragment.this, "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                str = HttpProcess.postDataOnServer(uriMTNYCT);


            } catch (IOException e) {

                e.printStackTrace();
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!result.equals("-1") && result != "" && result.trim().length() > 0 && result != null) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int ys = 0; ys < stopsForRoutesModels.size(); ys++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    // Redirect to another activity.........
                    if (Common.isNetworkAvailable(HomeFragment.this)) {
                        Intent intent = new Intent(HomeFragment.this, StopListFragment.class);
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(intent);

                    } else {
                        Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }
                // Dismissed after navigation starts, and also when the reply parsed to no models.
                PDialog.dismiss();
            } else {
                // On a "-1" or blank reply it retries with the second agency prefix in the string
                // placed before searchString; a query "Q10" gives a path ending in that prefix
                // followed by "Q10.json".
                String routesUri = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" +
                        searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                new GetStopForuriMTABC(routesUri).execute("");

            }


        }
    }

    /**
     * Returns true when the JSON parses down to the MonitoredStopVisit array of the first
     * StopMonitoringDelivery; any missing key, empty delivery array or malformed text throws and
     * leaves false. An empty visit array still yields true.
     */
    public boolean readStopCodeData(String json) {
        boolean isStopCode = false;
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONObject Siri = jsonObj.getJSONObject("Siri");
            JSONObject ServiceDelivery = Siri.getJSONObject("ServiceDelivery");
            JSONArray jsonArray = ServiceDelivery.getJSONArray("StopMonitoringDelivery");
            JSONArray monitoredStopVisit = jsonArray.getJSONObject(0).getJSONArray("MonitoredStopVisit");


            if (monitoredStopVisit != null) {

                int len = monitoredStopVisit.length();
            }

            // Reached only when every lookup above succeeded.
            isStopCode = true;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return isStopCode;
    }

    //==============================================================================================
    public void performSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(HomeFragment.this)) {
            DataBaseHelper searchDb = new DataBaseHelper(HomeFragment.this);


            // An id picked from the autocomplete list takes precedence over the typed text. It is
            // the tag set in the item click handler, cleared when the text changes.
            if(strSearchDataId!=null && strSearchDataId.trim().length()>0){
                searchString = strSearchDataId;
            }else{
                searchString = searchBox.getText().toString();
            }
            Log.e("performSearch", searchString +" :: "+strSearchDataId);

            if (searchString != null && !searchString.isEmpty()) {
                // getSearchType is called once per branch test, so the database can be queried
                // twice for one search.
                if (searchDb.getSearchType(searchString).equalsIgnoreCase("1")) {


                    // The query is used as the whole route id here, with no agency prefix added.
                    String routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Url in search route >> " + routesUri);
                    new GetStopForuriMTANYCT(routesUri).execute("");


                } else if (searchDb.getSearchType(searchString).equalsIgnoreCase("2")) {
                    // Redirect to another activity.........
                    String routesUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Url in search stop >> " + routesUri);
                    // This path opens no dialog, yet GetStopCodeUrl dismisses PDialog, which is
                    // whichever dialog was last assigned to it.
                    new GetStopCodeUrl(routesUri, searchString).execute("");
                } else {
                    performNotRecogniseSearch();

                }
            } else {
                Toast.makeText(HomeFragment.this, "Please key in your route or stop", Toast.LENGTH_SHORT).show();

            }
        } else {

            Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same dispatch as performSearch, but it takes searchString as the caller set it and ignores
     * any autocomplete pick; the search icon calls it after swapping in a fixed route id.
     */
    public void performSearchCustom() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(HomeFragment.this)) {
            DataBaseHelper searchDb = new DataBaseHelper(HomeFragment.this);
            if (searchString != null && !searchString.isEmpty()) {
                if (searchDb.getSearchType(searchString).equalsIgnoreCase("1")) {


                    String routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Url in search route >> " + routesUri);
                    new GetStopForuriMTANYCT(routesUri).execute("");


                } else if (searchDb.getSearchType(searchString).equalsIgnoreCase("2")) {
                    // Redirect to another activity.........
                    String routesUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Url in search stop >> " + routesUri);
                    new GetStopCodeUrl(routesUri, searchString).execute("");
                } else {
                    performNotRecogniseSearch();

                }
            } else {
                Toast.makeText(HomeFragment.this, "Please key in your route or stop", Toast.LENGTH_SHORT).show();

            }
        } else {

            Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Handles text the database does not classify: a display name found in Common.namelist is
     * swapped for the code at the same index of Common.codelist, otherwise the typed text itself
     * is used as a route code; both build a route URL under the first agency prefix.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(HomeFragment.this)) {
            searchString = searchBox.getText().toString();
            // Redirect to another activity.........
            if (searchString != null && !searchString.isEmpty()) {
                if (Common.namelist.contains(searchString)) {
                    // namelist and codelist must stay aligned by index, and the match is
                    // case-sensitive on the untrimmed text.
                    int index = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(index).toUpperCase(Locale.getDefault()).trim();

                    String routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + "MTA NYCT_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                    new GetStopForuriMTANYCT(routesUri).execute("");
                } else {
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    if (searchString != null && searchString.length() > 0) {

                        // A "-SBS" suffix becomes "+"; for example, "M15-SBS" splits into "M15"
                        // and "SBS" and gives "M15+".
                        if (searchString.contains("-SBS")) {
                            String[] tempSplit = searchString.split("-");
                            searchString = tempSplit[0] + "+";
                        }
                        String routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + "MTA NYCT_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                        new GetStopForuriMTANYCT(routesUri).execute("");

                    } else {
                        // Text made only of spaces trims to empty and lands here, showing the
                        // no-match hints.
                        nomatch.setVisibility(View.VISIBLE);
                        searchTip.setVisibility(View.VISIBLE);
                        // "error_search" is what onPause saves in place of the query.
                        searchString = "error_search";

                    }
                }
            } else {
                Toast.makeText(HomeFragment.this, "Please key in route or stop code", Toast.LENGTH_SHORT).show();

            }
        } else {

            Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serves the three names that the search icon routes here: it appends "+" to the upper-cased,
     * trimmed code and picks the agency prefix by name, with Q70 alone taking the second prefix.
     * For example, "m79" becomes "M79" and the path ends in "M79+.json".
     */
    public void performNewSBS_Search() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(HomeFragment.this)) {
            searchString = searchBox.getText().toString();
            // Redirect to another activity.........
            if (searchString != null && !searchString.isEmpty()) {
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    if (searchString != null && searchString.length() > 0) {
                        String routesUri = "";
                        if (searchString.equals("Q70")) {
                            // The "+" sits before ".json", and because only spaces are encoded
                            // later, it is sent as typed.
                            routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + "MTABC_" + searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2";
                        } else {
                            routesUri = "http://bustime.mta.info/api/where/stops-for-route/" + "MTA NYCT_" + searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2";
                        }

                        new GetStopForuriMTANYCT(routesUri).execute("");
                    } else {
                        nomatch.setVisibility(View.VISIBLE);
                        searchTip.setVisibility(View.VISIBLE);
                        searchString = "error_search";

                    }
            } else {
                Toast.makeText(HomeFragment.this, "Please key in route or stop code", Toast.LENGTH_SHORT).show();

            }
        } else {

            Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last step of the search chain: asks the stop monitoring service about the code and opens the
     * monitoring screen when the reply has the expected structure.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        /**
         * This searchString shadows the activity's field, so assignments inside the task change
         * only the task's copy.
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
        protected String doInBackground(String... params) {
            String str = "";
            try {
                uri = uri.replace(" ", "%20");
                str = HttpProcess.postDataOnServer(uri);


            } catch (IOException e) {
                e.printStackTrace();
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!result.equals("-1") && result != "" && result.trim().length() > 0 && result != null) {
                boolean isStopCode = readStopCodeData(result);
                // The reply parsed but lacked the expected structure, so the no-match hints are
                // shown and the screen stays.
                if (!isStopCode) {
                    // if return false means not stop code entered
                    // open the same activity
                    if (PDialog.isShowing()) {
                        PDialog.dismiss();
                    }
                    nomatch.setVisibility(View.VISIBLE);
                    searchTip.setVisibility(View.VISIBLE);
                    // Sets the task's own field rather than the activity's, because of the
                    // shadowing noted above.
                    searchString = "error_search";
                } else {
                    // if true mean stop code is there so continue
                    PDialog.dismiss();

                    if (Common.isNetworkAvailable(HomeFragment.this)) {
                        Intent intent = new Intent(HomeFragment.this, StopMonitoringFragment.class);
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The monitoring screen gets the encoded URL, since doInBackground rewrote
                        // uri, together with the code as it was passed in.
                        intent.putExtra("StopUri", uri);
                        intent.putExtra("Code", searchString);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(intent);

                    } else {
                        Toast.makeText(HomeFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // A network failure or blank reply gets a toast rather than the no-match hints.
                PDialog.dismiss();
                Toast.makeText(HomeFragment.this, "No response from server. Try again later!", Toast.LENGTH_LONG).show();
            }
        }
    }
    //==============================================================================================

    @Override
    public void onPause() {
        /**
         * Set Last searched String on SharedPreferences.
         */
        super.onPause();
        overridePendingTransition(0, 0);

        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        // If no search has run, searchString is null, and a null value removes the key, so the
        // next read in onCreate gives the empty default; commit writes synchronously.
        editor.putString("Search", searchString);
        editor.commit();

    }
}
