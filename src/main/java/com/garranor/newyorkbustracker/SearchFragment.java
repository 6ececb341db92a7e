/*
 * Screen that looks up a bus stop code or route name against the MTA Bus Time web API and opens a
 * result screen. A typed code goes from performSearch to GetStopCodeUrl, which queries stop
 * monitoring and opens StopMonitoringFragment when readStopCodeData finds the expected JSON path.
 * performNotRecogniseSearch turns the text into a route code and starts a chain of tasks.
 * GetStopForuriMTANYCT runs first, then GetStopForuriMTABC if that response is empty, then
 * GetStopCodeUrl if that one is empty too. A route hit opens StopListFragment. The tasks share the
 * PDialog field and the route fields, and four tab buttons and the back key switch to other
 * screens and finish this one.
 */
package com.garranor.newyorkbustracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.connection.HttpProcess;
import com.connection.JsonParser;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.jalrafen.Logger;
import com.galvevio.model.RoutesData;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.util.Common;
import com.galvevio.util.MyApplication;
import com.galvevio.util.SettingStore;
import com.galvevio.util.SharedPreferenceUtil;
import com.sellevia.mtabustracker.CustomAutoCompleteView;
import com.sellevia.mtabustracker.RoutesForLocation;
import com.sellevia.mtabustracker.RoutesListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Activity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    public final static int REQUEST_FOR_LOCATION = 1000;
    public static final String ARG_CATEGORY = "category";
    public static String providerLatitude = "" ;
    public static String providerLongitude = "" ;
    public LocationManager mLocationManager;
    /**
     * Progress dialog shared by all three tasks. One task may leave it open for the next:
     * GetStopForuriMTANYCT does this on an empty response, and GetStopForuriMTABC then dismisses
     * it.
     */
    ProgressDialog PDialog;
    double lat , lng ;
    TextView searchTip;
    private Location location;
    private Location mLastLocation;
    private DrawerLayout mDrawerLayout;
    /**
     * Route details copied from the first parsed stops-for-route model and forwarded to
     * StopListFragment as extras.
     */
    private String agency, LongName, Description, ShortName, Id;
    SharedPreferenceUtil mPreferenceSetting;
    private SettingStore ss;
    ArrayList<RoutesData> routesDatas;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    private SavedRouteModel saveRoutesName;
    private String saveDescription, saveLongName, saveShortName, saveId, saveSr_no, saveUri;
    private ListView saveRouteList;
    private Cursor c;
    private DataBase db;
    TextView txt_tip;
    TextView txt_step1;
    TextView txt_step2;
    TextView txt_step3;
    /**
     * Current search text. performNotRecogniseSearch rewrites it to the uppercased route code, and
     * the fallback URLs built by the route tasks reuse that rewritten value.
     */
    String searchString;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    TextView nomatch;
    RoutesListActivity routesListActivity;
    public static DataBaseHelper mDatabaseHelper;
    DataBaseHelper mdatabase;
    static ListView l1;
    public static ArrayAdapter<SearchObject> myAdapter;
    public static CustomAutoCompleteView searchBox;
    /**
     * Tag of the last picked suggestion row, set by the search box item listener.
     */
    String strSearchDataId="";

    public final String TAG = "HomeFragment";
    /**
     * When non-null, its names replace the typed code or the parsed route details in the extras
     * sent to the result screens.
     */
    private SearchObject searchModel;

    List<RoutesData> mList;
    ArrayList<RoutesData> productlist;
    TextView img_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        routesListActivity = new RoutesListActivity();
        ss = new SettingStore(SearchFragment.this);

        // Opened here and closed in onDestroy, so the database stays open for the whole life of
        // the screen.
        db = new DataBase(this);
        db.open();



        // Each working tab button starts its screen with no animation and CLEAR_TOP, then finishes
        // this screen so it doesn't stay on the back stack.
        Button routeTab = (Button) findViewById(R.id.routeTab);
        routeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFragment.this, HomeFragment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });

        Button btnFav = (Button) findViewById(R.id.fav);
        btnFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFragment.this, FavoriteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });

        Button bus = (Button) findViewById(R.id.bus);
        bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button sbs = (Button) findViewById(R.id.sbs);
        sbs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFragment.this, SBSActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });

        Button btnAlert = (Button) findViewById(R.id.alert);
        btnAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFragment.this, BusStatusActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });

        // Saves the installed version name whenever it differs from the one stored in
        // SettingStore, so a later launch of the same version finds them equal and skips the log
        // line.
        PackageManager packageManager = getBaseContext().getPackageManager();
        String versionName = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getBaseContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
            Log.i("App Version", versionName);
            if (!versionName.equals(ss.getApp_Version())) {
                Log.i("database Delete", "DataBase Clear");
                ss.setApp_Version(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        mPreferenceSetting = MyApplication.getInstance(this).getPreferenceSettings();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        txt_tip = (TextView) findViewById(R.id.txt_tip);
        nomatch = (TextView) findViewById(R.id.noMatch);

        searchTip = (TextView) findViewById(R.id.tv_searchTip);

        searchTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips page is a bundled asset, yet it only opens when a network is reported
                // available; otherwise a toast is shown.
                if (Common.isNetworkAvailable(getBaseContext())) {
                    Intent intent = new Intent(getBaseContext(), DisPlayWebPageActivity.class).putExtra("page_url", "file:///android_asset/search_tips.html");
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


//search box text
        searchBox = (CustomAutoCompleteView) findViewById(R.id.edautocompletetext);

        mdatabase = new DataBaseHelper(SearchFragment.this);


        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each suggestion row must be a RelativeLayout whose first child is a TextView
                // carrying a tag. Its text fills the box and its tag becomes strSearchDataId.
                TextView name_tv = (TextView) ((RelativeLayout) view).getChildAt(0);
                searchBox.setText(name_tv.getText().toString());
                strSearchDataId = name_tv.getTag().toString();
                Log.e("","strSearchDataId "+strSearchDataId);

            }
        });




        // Reset the logged-in flag

        if (SharedPreferenceUtil.getInstance(this).isUserLoggedIn()) {
            try {

                // Clears the flag every time this screen is created while it is set; any failure
                // while writing it is ignored.
                SharedPreferenceUtil.getInstance(SearchFragment.this).setIsUserLoggedIn(false);
            } catch (Exception e) {

            }
        }


        Button searchBtn= (Button) findViewById(R.id.btnSearch);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The box text is read at click time and stored before performSearch builds the
                // URL from it.
                searchString = searchBox.getText().toString();
                performSearch();

            }
        });


    }

    /**
     * Shows a dark-themed dialog in which OK runs okListener and Cancel only closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case REQUEST_FOR_LOCATION:
                // All three permissions start as granted and are overwritten by the returned
                // results, so a permission absent from this request counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Longitude is sent as it is: a New York lng of -73.98 goes out as lon=-73.98.
                    String url ="http://bustime.mta.info/api/where/routes-for-location.json?key=YOUR_MTA_API_KEY&lat="+lat+"&lon="+lng;
                    // With all three granted and a network available, the URL goes to
                    // RoutesForLocation in the Uri extra; otherwise a toast explains why nothing
                    // opened.
                    if (Common.isNetworkAvailable(this)) {
                        Intent intent = new Intent(this, RoutesForLocation.class);
                        intent.putExtra("Uri", url);
                        startActivity(intent);
                    } else
                    {
                        Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returns true only if the text parses and the path Siri, ServiceDelivery, first
     * StopMonitoringDelivery, MonitoredStopVisit resolves to an array. A missing key or non-JSON
     * text throws, is caught, and leaves false. An empty MonitoredStopVisit array still returns
     * true, since only the path is tested.
     */
    public boolean readStopCodeData(String jsonStringData) {
        boolean isData = false;

        try {
            JSONObject rootObj = new JSONObject(jsonStringData);
            JSONArray monitoredStopVisit = rootObj.getJSONObject("Siri").getJSONObject("ServiceDelivery").getJSONArray("StopMonitoringDelivery")
                    .getJSONObject(0).getJSONArray("MonitoredStopVisit");
            int length = 0;
            if (monitoredStopVisit != null) {
                length = monitoredStopVisit.length();

            }
            // the response has the stop monitoring structure
            isData = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isData;
    }


    /**
     * Hides the keyboard, then sends searchString unchanged as the MonitoringRef of a
     * stop-monitoring request. With no network it only shows a toast.
     */
    public void performSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(this)) {
            String url = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef=" + searchString;
            Log.e(TAG, "Url in search stop >> " + url);
            new GetStopCodeUrl(url, searchString).execute("");
        } else {
            Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the box text to a route code and starts the stops-for-route chain under the MTA
     * NYCT_ prefix. Text found in Common.namelist maps by position to Common.codelist: a name at
     * index 3 uses the code at index 3, uppercased and trimmed. Other text is used as typed,
     * uppercased and trimmed. An empty box gives a toast, and text of only spaces trims to empty
     * and shows the no-match views.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(this)) {
            searchString = searchBox.getText().toString();

            if (searchString != null && !searchString.isEmpty()) {
                if (Common.namelist.contains(searchString)) {

                    int index = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(index).toUpperCase(Locale.getDefault()).trim();

                    // The route id has a space after MTA, which the task turns into %20 before
                    // sending.
                    String url = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";

                    new GetStopForuriMTANYCT(url).execute("");
                } else {

                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    if (searchString != null && searchString.length() > 0) {
                        // An -SBS suffix becomes a plus sign: M15-SBS splits on the dash into M15
                        // and SBS, giving M15+.
                        if (searchString.contains("-SBS")) {
                            String[] strarry = searchString.split("-");
                            searchString = strarry[0] + "+";
                        }

                        String url = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
                        new GetStopForuriMTANYCT(url).execute("");
                    } else {
                        nomatch.setVisibility(View.VISIBLE);
                        searchTip.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(this, "Please key in place to search", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Suppresses the exit animation each time the screen pauses, matching the no-animation
        // flags used when switching screens.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        db.close();
    }


    /**
     * Back opens FavoriteActivity and finishes this screen instead of doing the default back
     * action. Returning true consumes the key so the superclass never sees it, and other keys fall
     * through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, FavoriteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Fetches stop-monitoring data for a stop code on a background thread and opens
     * StopMonitoringFragment when the response has the expected structure. Its searchString field
     * shadows the activity's, so the code sent on is the one given at construction.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {

        String uri;
        String searchString;

        public GetStopCodeUrl(String uri, String searchString) {
            this.uri = uri;
            this.searchString = searchString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns the shared PDialog so onPostExecute, or a later task, can dismiss it.
            PDialog = ProgressDialog.show(SearchFragment.this, "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The string -1 is the failure sentinel, returned when the request throws IOException.
            String response = "-1";
            try {
                // Encodes spaces and plus signs, so a code M15+ goes out as M15%2B. The encoded
                // URI is also what is passed on as StopUri.
                uri = uri.replace(" ", "%20");
                if (uri.contains("+")) {
                    uri = uri.replace("+", "%2B");
                }

                response = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A sentinel, empty or blank response only closes the dialog, with no message to the
            // user.
            if (s.equals("-1") || s == "" || s.trim().length() <= 0) {
                try {
                    PDialog.dismiss();
                } catch (Exception e) {
                }
                return;
            }
            // Text reaching here is non-blank; readStopCodeData decides whether it is
            // stop-monitoring data, and a no sends the user to the no-match label and search tip.
            boolean isDataReceived = readStopCodeData(s);
            if (!isDataReceived) {
                // Search finds nothing
                PDialog.dismiss();

                nomatch.setVisibility(View.VISIBLE);
                searchTip.setVisibility(View.VISIBLE);
                return;
            }

            if (Common.isNetworkAvailable(SearchFragment.this)) {
                Intent intent = new Intent(SearchFragment.this, StopMonitoringFragment.class);
                // Without a searchModel only the code is sent, and the stop name and ID extras are
                // left out.
                if (searchModel != null) {
                    intent.putExtra("Code", searchModel.getShortName());
                    intent.putExtra("stopName", searchModel.getLongName());
                    intent.putExtra("StopID", searchModel.getLongName());
                } else {
                    intent.putExtra("Code", searchString);
                }
                intent.putExtra("StopUri", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else {
                Toast.makeText(SearchFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

            }
            // Any exception from dismissing the dialog is ignored.
            try {
                PDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Fetches the stops of a route under the MTA NYCT_ prefix and opens StopListFragment when
     * JsonParser yields models. A sentinel, empty or blank response falls through to
     * GetStopForuriMTABC with the same route code, leaving PDialog open for that task to dismiss.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {

        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(SearchFragment.this, "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "-1";
            try {
                // Only spaces are encoded here, so MTA NYCT_M15 becomes MTA%20NYCT_M15. The
                // encoded URL is what StopListFragment receives as Uri.
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                response = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!s.equals("-1") && s != "" && s.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(s);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    // Every pass reads item 0, so the fields hold the first model's details
                    // whatever the list size.
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();

                    }

                    if (Common.isNetworkAvailable(SearchFragment.this)) {
                        Intent intent = new Intent(SearchFragment.this, StopListFragment.class);
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        // Prefer the selected search model's details when one is set
                        if(searchModel!=null)
                        {
                            intent.putExtra("Id", searchModel.getDataId());
                            intent.putExtra("LongName", searchModel.getLongName());
                            intent.putExtra("ShortName", searchModel.getShortName());
                        }
                        else
                        {
                            intent.putExtra("Id", Id);
                            intent.putExtra("LongName", LongName);
                            intent.putExtra("ShortName", ShortName);
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SearchFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

                    }

                }
                // Reached for any non-blank response, including one that parsed to no models, in
                // which case nothing opens.
                PDialog.dismiss();
            } else {
                // The fallback uses the activity's current searchString, the route code built by
                // performNotRecogniseSearch.
                String url = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
                new GetStopForuriMTABC(url).execute("");
            }

        }
    }


    /**
     * Second step of the route chain: the same request under the MTABC_ prefix, with plus signs
     * also encoded as %2B. It shows no dialog of its own and dismisses the one left open by
     * GetStopForuriMTANYCT. A failed response falls back to a stop-monitoring lookup of the same
     * text.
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
            String response = "-1";
            try {
                uriMTABC = uriMTABC.replace(" ", "%20");
                if (uriMTABC.contains("+")) {
                    uriMTABC = uriMTABC.replace("+", "%2B");
                }
                response = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!s.equals("-1") && s != "" && s.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(s);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();

                    }

                    if (Common.isNetworkAvailable(SearchFragment.this)) {
                        Intent intent = new Intent(SearchFragment.this, StopListFragment.class);
                        intent.putExtra("Uri", uriMTABC);
                        intent.putExtra("Description", Description);
                        // Unlike the NYCT task, this one always sends the parsed route details and
                        // never consults searchModel.
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SearchFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

                    }

                }

                PDialog.dismiss();
            } else {
                // The dialog is closed before GetStopCodeUrl opens a new one in its onPreExecute.
                PDialog.dismiss();
                String url = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef=" + searchString;
                new GetStopCodeUrl(url, searchString).execute("");
            }

        }
    }


}
