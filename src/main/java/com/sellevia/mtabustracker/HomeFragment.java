/*
 * Runs the bus tracker's home search screen: a typed or picked route or stop code is classified
 * against the local database and sent to the bus-time web API by background tasks, whose results
 * open the stop list or stop monitoring screen. Route lookups form a chain: GetStopForuriMTANYCT
 * shows the progress dialog and tries the route id, on failure GetStopForuriMTABC retries with the
 * MTABC_ prefix, and on failure GetStopCodeUrl treats the text as a stop code. The search methods
 * and tasks share searchString, searchModel, strSearchDataId and PDialog as fields, so a fallback
 * step reads whatever the last search stored there. A nearby-routes button asks for runtime
 * permissions, takes the network provider's last known location and hands a location query to
 * another screen; other controls send a prefilled feedback email and list saved routes from the
 * local database.
 */
package com.sellevia.mtabustracker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Temp.Adpterauto;
import com.Temp.Shortname;
import com.Temp.codeAdpter;
import com.normelix.AutocompleteCustomArrayAdapter;
import com.normelix.SaveRouteAdapter;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesData;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopsForRoutesModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.garranor.newyorkbustracker.DisPlayWebPageActivity;
import com.galvevio.util.MyApplication;
import com.galvevio.util.SettingStore;
import com.galvevio.util.SharedPreferenceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three Google API client callbacks implemented here all have empty bodies, and the
 * View.OnClickListener method does nothing either; every click the screen handles goes through the
 * anonymous listeners set in onCreateView.
 */
@SuppressWarnings("ALL")
public class HomeFragment extends Fragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Key under which newInstant stores the category name in the fragment arguments; onCreateView
     * does not read it back.
     */
    public static final String ARG_CATEGORY = "category";
    private DrawerLayout mDrawerLayout;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    private SearchObject searchModel;
    /**
     * Static, so each newly built view replaces the box that every other reader of this field
     * sees; the search methods and tasks all read the text from here.
     */
    public static CustomAutoCompleteView searchBox;
    /**
     * Created only in GetStopForuriMTANYCT.onPreExecute and dismissed by whichever task finishes
     * the lookup chain; it stays null until the first route lookup, and a stop-code lookup started
     * directly from a search sees the dialog of an earlier lookup or null.
     */
    ProgressDialog PDialog;
    /**
     * Working search text shared by the search methods and the fallback tasks; GetStopCodeUrl
     * keeps its own field of the same name, which hides this one inside that task.
     */
    String searchString;
    static ListView routeListView;
    /**
     * Filled from the first parsed stop-route model by the route tasks and put straight into the
     * StopListActivity extras.
     */
    private String Description, Id, LongName, ShortName;
    private String agency;
    public static String providerLatitude = "", providerLongitude = "";
    ArrayList<RoutesData> productlist;
    TextView txt_searchexp, nomatch, txt_tip, txt_step1, txt_step2, txt_step3;
    TextView img_search;
    /**
     * Cursor over saved routes, open only while showMyRoutes reads it.
     */
    private Cursor c;
    /**
     * Scratch values for one saved-route row in showMyRoutes; after the loop they hold the last
     * row read.
     */
    private String saveSr_no, saveDescription, saveUri, saveLongName, saveShortName, saveId;
    private SavedRouteModel saveRoutesName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    private ListView saveRouteList;
    private SettingStore ss;
    TextView searchTip;
    public static DataBaseHelper mDatabaseHelper;
    public final String TAG = "HomeFragment";

    RoutesListActivity routesListActivity;
    Adpterauto adpterauto;
List<RoutesData> mList;
/**
 * Rebuilt with an empty array every time onCreateView runs; being public and static, it is the
 * adapter other code sees for the search box.
 */
public static ArrayAdapter<SearchObject> myAdapter;

    ArrayList<RoutesData> routesDatas;

    codeAdpter stopAdpter;
    SharedPreferenceUtil mPreferenceSetting;
    Shortname sName;

    private DataBase db;
    DataBaseHelper mdatabase;

    /**
     * Data id taken from the tag of a picked suggestion; performSearch prefers it to the typed
     * text whenever it is non-blank. Being static, it survives new instances of this fragment, and
     * this file sets it only in the item click listener.
     */
    static String strSearchDataId = "";
    public static final int REQUEST_FOR_LOCATION = 1000;
    /**
     * Coordinates sent in the nearby-routes query. On the branch without the permission path they
     * are sent as they stand, which is 0.0 and 0.0 until a lookup on the other branch has filled
     * them.
     */
    double lat, lng;
    private Location mLastLocation;
    private Location location;
     /**
      * Kept in a field only so onDestroy can unregister the GPS listener; it is null until the
      * nearby-routes button has reached the lookup step.
      */
     public LocationManager mLocationManager;

    /**
     * Builds the fragment through its arguments bundle instead of a constructor argument, so the
     * category survives when the framework recreates the fragment with the empty constructor.
     */
    public static HomeFragment newInstant(String catName) {
        HomeFragment fragmentCategory = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, catName);
        fragmentCategory.setArguments(bundle);
        return fragmentCategory;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole screen: after hiding the unused views it opens the local database,
        // records the installed version, styles the text views and attaches every click, editor
        // and item listener. All searching starts later from those listeners.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // fragment_home also holds the garranor home's views, which this screen does not show.
        for (int id : new int[] {R.id.app_bar, R.id.stopTab, R.id.ll_routesearch, R.id.RoutesName, R.id.adView_container, R.id.ll_tabs}) {
            view.findViewById(id).setVisibility(View.GONE);
        }


        routesListActivity = new RoutesListActivity();
        ss = new SettingStore(getActivity().getBaseContext());
        db = new DataBase(getActivity().getBaseContext());
        // Opened for the fragment's context; showMyRoutes later replaces this field with a
        // connection for the context it is given.
        db.open();

        PackageManager manager = getActivity().getBaseContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getBaseContext().getPackageName(), 0);
            String version = info.versionName;
            Log.i("App Version", version);
            // When the installed version name differs from the stored one, or is null, the new
            // name is written to SettingStore; nothing else is reset here despite the log text.
            if (version == null || !version.equals(ss.getApp_Version())) {
                Log.i("database Delete", "DataBase Clear");
                ss.setApp_Version(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mPreferenceSetting = MyApplication.getInstance(getActivity()).getPreferenceSettings();
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "MyriadPro-Light.otf");
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        ImageView routlist = (ImageView) view.findViewById(R.id.img_routlist);

        txt_searchexp = (TextView) view.findViewById(R.id.txt_searchexp);
        txt_searchexp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        txt_tip = (TextView) view.findViewById(R.id.txt_tip);

        txt_step1 = (TextView) view.findViewById(R.id.txt_step1);

        txt_step2 = (TextView) view.findViewById(R.id.txt_step2);

        txt_step3 = (TextView) view.findViewById(R.id.txt_step3);


        txt_tip.setTypeface(font);
        txt_tip.setTypeface(null, Typeface.BOLD);

        txt_step1.setTypeface(font);
        txt_step1.setTypeface(null, Typeface.BOLD);
        txt_step2.setTypeface(font);
        txt_step2.setTypeface(null, Typeface.BOLD);
        txt_step3.setTypeface(font);
        txt_step3.setTypeface(null, Typeface.BOLD);
        nomatch = (TextView) view.findViewById(R.id.noMatch);
        searchTip = (TextView) view.findViewById(R.id.tv_searchTip);

        // Opens the dialog built by speedyResponse, whose button sends the same prefilled report
        // mail as the sendnow button below.
        RelativeLayout speedyResponse = (RelativeLayout) view.findViewById(R.id.bugsButton);
        speedyResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedyResponse();
            }
        });

        RelativeLayout sendnow = (RelativeLayout) view.findViewById(R.id.sendnow);
        sendnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String[] aEmailList = {"support@busapp.example"}; // define recipient
                // The intent is aimed at one mail app's compose class by name, carries the
                // recipient and subject, and is wrapped in a chooser titled "Send Email With".
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Top NYC MTA Bus Tracker: Missing stops, routes or intersection Bugs Report " );
                startActivity(Intent.createChooser(sendIntent, "Send Email With"));
            }
        });

        searchTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search tips ship with the app and open in the web page screen.
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent intent = new Intent(getActivity().getBaseContext(), DisPlayWebPageActivity.class).putExtra("page_url", "file:///android_asset/search_tips.html");
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Assigned to the static field, so the search methods below always work on the box of the
        // most recently created view.
        searchBox = (CustomAutoCompleteView) view.findViewById(R.id.edautocompletetext);

        mdatabase = new DataBaseHelper(getActivity());

        // When a suggestion is picked, its visible text goes into the box and its tag, the data
        // id, goes into strSearchDataId for performSearch to use.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                RelativeLayout rl=((RelativeLayout) arg1);
                // Requires each suggestion row to be a RelativeLayout whose first child is a
                // TextView carrying a tag; another row layout would make these casts or getTag()
                // fail.
                TextView tv = (TextView)rl.getChildAt(0);
                searchBox.setText(tv.getText().toString());
                strSearchDataId = tv.getTag().toString();
                Log.e("","strSearchDataId " + strSearchDataId );
            }

        });


        // Only the keyboard's search action is handled and consumed; returning false for any other
        // action lets the box do its default handling.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchString = searchBox.getText().toString();

                    // Dispatch on the typed text: M23, Q70 and M79 in any case go to
                    // performNewSBS_Search; q6 to q9 in lower or upper case become a fixed id,
                    // e.g. "q7" becomes "MTABC_Q07", and go to performSearchCustom; anything else
                    // goes to performSearch. Surrounding spaces break the exact matches, so " Q6"
                    // goes to performSearch.
                    if (searchString.equalsIgnoreCase("M23") || searchString.equalsIgnoreCase("Q70") || searchString.equalsIgnoreCase("M79")) {
                        performNewSBS_Search();
                    } else if (searchString.equals("q6") || searchString.equals("Q6")) {
                        searchString = "MTABC_Q06";
                        performSearchCustom();
                    } else if (searchString.equals("q7") || searchString.equals("Q7")) {
                        searchString = "MTABC_Q07";
                        performSearchCustom();
                    } else if (searchString.equals("q8") || searchString.equals("Q8")) {
                        searchString = "MTABC_Q08";
                        performSearchCustom();
                    } else if (searchString.equals("q9") || searchString.equals("Q9")) {
                        searchString = "MTABC_Q09";
                        performSearchCustom();
                    } else {
                        performSearch();
                    }
                    return true;
                }
                return false;
            }
        });

        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(),"home"));

        // The adapter starts with an empty array; suggestions appear only once the text-changed
        // listener above has supplied some.
        SearchObject[] ObjectItemData = new SearchObject[0];
       myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, ObjectItemData);
        searchBox.setAdapter(myAdapter);

        searchBox.setTypeface(font);
        searchBox.setTypeface(null, Typeface.BOLD);
        txt_searchexp.setTypeface(font);
        txt_searchexp.setTypeface(null, Typeface.BOLD);

        // A stored logged-in flag is turned off every time this screen is built; any failure while
        // writing it is ignored.
        if (SharedPreferenceUtil.getInstance(getActivity()).isUserLoggedIn()) {
            try {
                SharedPreferenceUtil.getInstance(getActivity()).setIsUserLoggedIn(false);
            } catch (Exception e) {
            }

        }


        ImageView search = (ImageView) view.findViewById(R.id.imgsearch);

        // The search icon repeats the keyboard dispatch exactly, so a change to the routing rules
        // must be made in both listeners.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchString = searchBox.getText().toString();

                if (searchString.equalsIgnoreCase("M23") || searchString.equalsIgnoreCase("Q70") || searchString.equalsIgnoreCase("M79")) {
                    performNewSBS_Search();
                } else if (searchString.equals("q6") || searchString.equals("Q6")) {
                    searchString = "MTABC_Q06";
                    performSearchCustom();
                } else if (searchString.equals("q7") || searchString.equals("Q7")) {
                    searchString = "MTABC_Q07";
                    performSearchCustom();
                } else if (searchString.equals("q8") || searchString.equals("Q8")) {
                    searchString = "MTABC_Q08";
                    performSearchCustom();
                } else if (searchString.equals("q9") || searchString.equals("Q9")) {
                    searchString = "MTABC_Q09";
                    performSearchCustom();
                } else {
                    performSearch();
                }

            }
        });


        // The full route list opens only when a network is available; otherwise a toast explains
        // why nothing happened.
        routlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                  Intent intent = new Intent(getActivity().getBaseContext(), RoutesListActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });


        ImageView routeForLocation = (ImageView) view.findViewById(R.id.img_nearbyrouts);
        routeForLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MyApplication.VERSION_OS.checkVersion() is true the runtime permission path
                // runs first; otherwise the query is built at once from the stored lat and lng
                // fields.
                if(MyApplication.VERSION_OS.checkVersion())
                {
                    List<String> permissionsNeeded = new ArrayList<String>();

                    final List<String> permissionsList = new ArrayList<String>();
                    // permissionsList collects every permission not yet granted, while
                    // permissionsNeeded gets a label only when addPermission returned false, that
                    // is for a missing permission whose rationale should not be shown.
                    if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                        permissionsNeeded.add("GPS");
                    if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        permissionsNeeded.add("Read Contacts");
                    if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                        permissionsNeeded.add("Write Contacts");

                    // Any missing permission ends this click after the request is made. The
                    // location lookup below runs on a later click once everything is granted, and
                    // onRequestPermissionsResult does its own lookup before opening the screen.
                    if (permissionsList.size() > 0) {
                        // With at least one label, the request waits for OK in a dialog and Cancel
                        // sends none; without labels the request goes out at once. Labels A and B
                        // give the message "You need to grant access to A, B".
                        if (permissionsNeeded.size() > 0) {
                            // Need Rationale
                            String message = "You need to grant access to " + permissionsNeeded.get(0);
                            for (int i = 1; i < permissionsNeeded.size(); i++)
                                message = message + ", " + permissionsNeeded.get(i);
                            showMessageOKCancel(message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                    REQUEST_FOR_LOCATION);
                                        }
                                    });
                            return;
                        }
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_FOR_LOCATION);
                        return;
                    } else {

                            // Used to set an interval between updates in milliseconds.
                            int LOCATION_REFRESH_TIME = 1000 * 1;
                            // Used to set an interval between updates in meters.
                            int LOCATION_REFRESH_DISTANCE = 5;
                            // The manager is stored in the field so onDestroy can unregister
                            // mLocationListener from it.
                            mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                            // Register the listener with the Location Manager to receive location updates
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // Registers for GPS updates every second or every five metres;
                                // registering the same listener again on a later click replaces
                                // its earlier request instead of adding one.
                                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                        LOCATION_REFRESH_TIME,
                                        LOCATION_REFRESH_DISTANCE,
                                        mLocationListener);

                                if (mLocationManager != null) {
                                    // The fix comes from the network provider's last known
                                    // location, not from the GPS updates requested just above.
                                    // When it is null, the user is told and no request goes out.
                                    location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    if (location != null) {

                                        // These fields are read by the URL built just below and by
                                        // the fallback branch of a later click.
                                        lat = location.getLatitude();
                                        lng = (location.getLongitude());
                                        Log.e("Lat" + lat, " Long " + lng);

                                    } else {
                                        Toast.makeText(getActivity(), "Location can't be retrieved", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }


                                // lon carries the longitude as it is, e.g. lon=-73.98. The doubles
                                // are written in Java's default text form, e.g. 40.75.
                                String uri = "http://bustime.mta.info/api/where/routes-for-location.json?key=YOUR_MTA_API_KEY&lat=" + lat + "&lon=" + lng;
                                // RoutesForLocation receives the finished query URL in the "Uri"
                                // extra and does the request itself; this screen never calls the
                                // API for nearby routes.
                                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                                    Intent intent = new Intent(getActivity().getBaseContext(), RoutesForLocation.class);
                                    intent.putExtra("Uri", uri);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                                }
                            }

                    }
                }
                else
                {
                    // No permission check or location lookup on this branch: lat and lng go out as
                    // they stand, giving lat=0.0&lon=0.0 unless an earlier lookup filled them.
                    String uri = "http://bustime.mta.info/api/where/routes-for-location.json?key=YOUR_MTA_API_KEY&lat=" + lat + "&lon=" + lng;
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent intent = new Intent(getActivity().getBaseContext(), RoutesForLocation.class);
                        intent.putExtra("Uri", uri);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;

    }

    /**
     * Searches one of the three codes routed here by the dispatch: the text is re-read,
     * upper-cased and trimmed, given an agency prefix and a trailing "+" and sent to the route
     * task, so "m23" becomes the route id "MTA NYCT_M23+".
     */
    public void performNewSBS_Search() {

        // Clearing focus and hiding the keyboard before the request lets the progress dialog and
        // the next screen appear without the keyboard over them.
        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            searchString = searchBox.getText().toString();
            if (searchString != null && !searchString.isEmpty()) {

                searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                // Cleared so the route task takes its names from the response and not from the
                // database match of an earlier search.
                searchModel = null;

                if (searchString != null && searchString.length() > 0) {

                    String uriMTNYCT;
                    // Only Q70 gets the MTABC_ prefix, e.g. "MTABC_Q70+"; M23 and M79 get "MTA
                    // NYCT_". The route task encodes only spaces, so the "+" goes out as it is.
                    if (searchString.equals("Q70")) {
                        uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + "MTABC_" + searchString + "+.json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
                    } else {
                        uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + "MTA NYCT_" + searchString + "+.json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
                    }

                    // The string argument to execute is ignored; doInBackground reads only the URL
                    // given to the constructor.
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                } else {

                    performNotRecogniseSearch();
                    searchString = "error_search";
                }

            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please key in route or stop code", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds the permission to the list when it is not granted, and returns false only in that case
     * when no rationale should be shown; a granted permission, or a missing one with a rationale,
     * returns true. Calls the activity's own checkSelfPermission, so it is used only on the
     * permission path.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * OK runs the given listener, which makes the permission request; Cancel has no listener and
     * only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Empty connection callbacks; the search and location paths never wait on them.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the nearby-routes request code is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {
            case REQUEST_FOR_LOCATION: {
                // Initialize the Map
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Results from this request overwrite the defaults. A permission missing from the
                // arrays keeps its default of granted, because addPermission only requested
                // permissions that were not yet granted. If the request is interrupted and both
                // arrays are empty, all three stay granted and the place is looked up as on a grant.
                for (int i = 0; i < permissions.length; i++){
                    // The two arrays run in parallel, so permissions[i] is matched with
                    // grantResults[i].
                    perms.put(permissions[i], grantResults[i]);
                }

                // All three permissions must be granted before launching. The permission path
                // returned before any location lookup, so the place is looked up here.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The manager is fetched fresh and not stored, and no GPS updates are
                    // registered on this path, so onDestroy has nothing to remove for it.
                    location = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location == null) {
                        Toast.makeText(getActivity(), "Location can't be retrieved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored in the fields as on the click path, so the branch without the
                    // permission path can reuse them on a later click.
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    String uri = "http://bustime.mta.info/api/where/routes-for-location.json?key=YOUR_MTA_API_KEY&lat=" + lat + "&lon=" + lng;
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent intent = new Intent(getActivity().getBaseContext(), RoutesForLocation.class);
                        intent.putExtra("Uri", uri);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // Device dependent listener registration
    private final LocationListener mLocationListener = new LocationListener() {
        // Each callback only prints its own name; nothing here writes lat or lng, which come from
        // getLastKnownLocation instead.
        @Override
        public void onLocationChanged(final Location location) {
            System.out.println("onLocationChanged");

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            System.out.println("onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            System.out.println("onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            System.out.println("onProviderDisabled");
        }
    };


    /**
     * Shows a one-off dialog from the speedy_reponse layout; its subscribeButton sends the
     * prefilled report mail and then closes the dialog.
     */
    private void speedyResponse() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speedy_reponse);
        dialog.setTitle("Custom Dialog");
        RelativeLayout yearlyButton = (RelativeLayout) dialog.findViewById(R.id.subscribeButton);
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String[] aEmailList = {"support@busapp.example"}; // define recipient
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Top NYC MTA Bus Tracker: Missing stops, routes or intersection Bugs Report ");
                startActivity(Intent.createChooser(sendIntent, "Send Email With"));

                // Dismissed after startActivity so the dialog does not remain when the user
                // returns from the mail screen.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells whether a stop-monitoring response has the expected shape: it returns true when the
     * JSON parses and the Siri, ServiceDelivery, StopMonitoringDelivery[0] and MonitoredStopVisit
     * path exists, with or without visits, and false on any exception. For example
     * {"Siri":{"ServiceDelivery":{"StopMonitoringDelivery":[]}}} gives false, because reading
     * element 0 of an empty array throws.
     */
    public boolean readStopCodeData(String data) {
        boolean isValid;
        try {

            JSONObject json = new JSONObject(data);

            // Each step throws on a missing key or a wrong type, which sends control to the catch
            // and the result to false.
            JSONArray monitoredStopVisit = json.getJSONObject("Siri").
                    getJSONObject("ServiceDelivery").
                    getJSONArray("StopMonitoringDelivery").
                    getJSONObject(0).
                    getJSONArray("MonitoredStopVisit");

            if (monitoredStopVisit != null && monitoredStopVisit.length() > 0) {
                return true;
            }
            // a parsable response counts as valid even without visits
            isValid = true;

        } catch (Exception exc) {
            exc.printStackTrace();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Lists saved routes in a dialog: a new database connection for the given context replaces the
     * db field, the dialog is shown before the query, and an empty or null result closes it again
     * with a toast.
     */
    public void showMyRoutes(Context context) {

        db = new DataBase(context);
        db.open();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);

        dialog.show();

        saveRoutesNameModels = new ArrayList<SavedRouteModel>();

        c = db.fetchAllAlerts("tbl_saveRoute", 1);

        // A null cursor and a cursor with no rows are handled alike; the close at the end still
        // runs for a non-null empty cursor.
        if (c == null || !(c.getCount() > 0)) {
            dialog.dismiss();
            Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        } else if (c.moveToFirst()) {
            do {
                // Column layout as read here: 0 serial number, 1 route name, 2 long name, 3
                // description, 4 URI, 5 short name, 6 id.
                String routeName = c.getString(1);
                saveShortName = c.getString(5);
                saveSr_no = c.getString(0);
                saveLongName = c.getString(2);
                saveDescription = c.getString(3);
                saveUri = c.getString(4);
                saveId = c.getString(6);

                Log.i("Route Name ::", routeName);
                Log.i("Id ::", saveSr_no);
                Log.i("shortname :: ", saveShortName);


                saveRoutesName = new SavedRouteModel();

                saveRoutesName.setSaveRouteName(routeName);
                saveRoutesName.setSr_no(saveSr_no);
                saveRoutesName.setDescription(saveDescription);
                saveRoutesName.setLongName(saveLongName);
                saveRoutesName.setShortName(saveShortName);
                saveRoutesName.setUri(saveUri);
                saveRoutesName.setId(saveId);

                saveRoutesNameModels.add(saveRoutesName);

                // A new adapter over the growing list is set after every row, so after the last
                // row the list view shows all of them.
                if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {
                    SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);

                    saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);

                    saveRouteList.setAdapter(adapter);
                }
            } while (c.moveToNext());
        }
        // The cursor is closed on both the empty and the filled path once reading is done; the
        // models keep copies of the strings.
        if(c!=null){
            c.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The GPS updates that the nearby-routes button asked for end with the screen.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Searches by data id or typed text: the database match decides the call, type "1" asks for
     * the stops of that route id and type "2" asks stop monitoring with the text as MonitoringRef.
     * A missing match or any other type goes to performNotRecogniseSearch, which reads the box
     * again.
     */
    public void performSearch() {

        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());
            // A picked suggestion's id wins over the typed text whenever strSearchDataId is
            // non-blank.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0)
            {
                searchString = strSearchDataId;
            }
            else
            {
                searchString = searchBox.getText().toString();
            }

            Log.e("performSearch", searchString + " :: " + strSearchDataId);
            if (searchString != null && !searchString.isEmpty()) {

                // The model stays in the field, so the route task later takes the data id and
                // names for StopListActivity from it.
                searchModel = dataBaseHelper.getSearchModel(searchString);

                if(searchModel!=null  && searchModel.getType().equalsIgnoreCase("1")){
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
                    Log.e("HomeFragment","Url in search route >> "  + uriMTNYCT);
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                }else if(searchModel!=null  && searchModel.getType().equalsIgnoreCase("2")){
                    // The search text is used unchanged as MonitoringRef; GetStopCodeUrl encodes
                    // spaces and plus signs before sending.
                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef=" + searchString;
                    Log.e("HomeFragment","Url in search stop >> "  + stopCodeUri);
                    new GetStopCodeUrl(stopCodeUri,searchString).execute("");
                }else{
                    performNotRecogniseSearch();
                }

            } else {

                Toast.makeText(getActivity().getBaseContext(), "Please key in place to search", Toast.LENGTH_SHORT).show();

            }

        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same two-way dispatch as performSearch, but driven by the already rewritten searchString and
     * by getSearchType instead of a full model; the type lookup runs again for the second test.
     */
    public void performSearchCustom() {

        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());

            if (searchString != null && !searchString.isEmpty()) {

                // Relies on the caller having already stored the agency-prefixed id, e.g.
                // "MTABC_Q06", in searchString. A model of an earlier search is forgotten, so the
                // route task's extras come from the response.
                searchModel = null;
                // An unrecognised type falls through to performNotRecogniseSearch, which reads the
                // box text again, e.g. "q6" instead of "MTABC_Q06".
                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {

                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
                    Log.e("HomeFragment","Url in search route >> "  + uriMTNYCT);

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                } else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {

                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef=" + searchString;
                    Log.e("HomeFragment","Url in search stop >> "  + stopCodeUri);
                    new GetStopCodeUrl(stopCodeUri,searchString).execute("");


                } else {

                    performNotRecogniseSearch();

                }

            } else {

                Toast.makeText(getActivity().getBaseContext(), "Please key in your route or stop", Toast.LENGTH_SHORT).show();

            }

        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last attempt for unmatched text: a known route name is swapped for its code, other text is
     * upper-cased and trimmed, and either becomes a "MTA NYCT_" route id for the route task chain.
     */
    public void performNotRecogniseSearch() {

        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            // searchString is taken from the box again here, so a rewritten value set by a caller
            // is dropped.
            searchString = searchBox.getText().toString();
            String uriMTNYCT;

            if (searchString != null && !searchString.isEmpty()) {


                // Requires Common.codelist to line up with Common.namelist by index, since the
                // code is taken at the position where the name was found.
                if (Common.namelist.contains(searchString)) {


                    int position = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(position).toString().toUpperCase(Locale.getDefault()).trim();

                    uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + "MTA NYCT_" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");


                } else {

                    // Text that is not empty but only spaces, e.g. "  ", passes the check above,
                    // trims to "" here and leads to the no-match views below.
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();



                    if (searchString != null && searchString.length() > 0) {


                        // An "-SBS" suffix is replaced by "+": "m15-sbs" becomes "M15-SBS", splits
                        // to "M15" and is sent as "MTA NYCT_M15+". Because the text is upper-cased
                        // first, a lower-case suffix is caught too.
                        if (searchString.contains("-SBS")) {
                            String[] parts = searchString.split("-");

                            String first = parts[0];
                            searchString = first + "+";
                        }

                        uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + "MTA NYCT_" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";

                        new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                    } else {

                        // Shows the no-match notice and search tips; no request is made.
                        nomatch.setVisibility(View.VISIBLE);
                        searchTip.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please key in place to search", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Stop-code lookup and last step of the route chain: it encodes and fetches the
     * stop-monitoring URL off the main thread, checks the response shape with readStopCodeData,
     * and then either shows the no-match views or opens StopMonitoringActivity.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        /**
         * uri is rewritten in doInBackground, so onPostExecute passes the encoded form on as
         * StopUri.
         */
        String uri,searchString;

        public GetStopCodeUrl(String uri, String searchString) {
            this.uri = uri;
            this.searchString=searchString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response;
            try {
                // Spaces become %20 and plus signs %2B, e.g. "MTA NYCT_M15+" becomes
                // "MTA%20NYCT_M15%2B"; doing spaces first cannot create a new "+".
                uri = uri.replace(" ", "%20");

                if (uri.contains("+")) {
                    uri = uri.replace("+", "%2B");
                }

                // An IOException turns into the marker "-1", which onPostExecute treats as a
                // failed download.
                response = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                response = "-1";
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment that has left its activity (the screen was rotated or closed) opens nothing.
            if (getActivity() == null) {
                return;
            }

            // The marker "-1" and a blank body both skip parsing and only close the dialog, so
            // nothing else is shown for them.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                // A body that parses but lacks the SIRI path counts as not valid and shows the
                // no-match views instead of opening a screen.
                boolean isValid=readStopCodeData(result);
                if (!isValid) {
                    if (PDialog != null) {
                        PDialog.dismiss();
                    }
                    nomatch.setVisibility(View.VISIBLE);
                    searchTip.setVisibility(View.VISIBLE);

                } else {


                    // The network is checked again because the user may have gone offline while
                    // the request ran.
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent stopIntent = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);

                        // With a database match, Code gets the short name, and both stopName and
                        // StopID get the long name; without one only Code is set, to the searched
                        // text.
                        if (searchModel != null) {

                            stopIntent.putExtra("Code", searchModel.getShortName());

                            stopIntent.putExtra("stopName", searchModel.getLongName());

                            stopIntent.putExtra("StopID", searchModel.getLongName());
                        } else {
                            stopIntent.putExtra("Code", searchString);


                        }

                        stopIntent.putExtra("StopUri", uri);
                        // If StopMonitoringActivity is already in the task, the activities above
                        // it are finished and that instance is brought forward.
                        stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(stopIntent);

                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                    // The dialog exists only when a route task ran earlier; the try lets a null or
                    // already closed dialog pass silently.
                    try {
                        PDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

            } else {
                try {
                    PDialog.dismiss();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Second step of the route chain, retrying the route id with the MTABC_ prefix: on a usable
     * response it opens StopListActivity with names from the response, and on a failed download it
     * falls back to GetStopCodeUrl with the shared searchString.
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

            String response;
            try {
                // Same encoding as the stop-code task: spaces to %20, then plus signs to %2B.
                uriMTABC = uriMTABC.replace(" ", "%20");

                if (uriMTABC.contains("+")) {
                    uriMTABC = uriMTABC.replace("+", "%2B");
                }
                response = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
                response = "-1";
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment that has left its activity (the screen was rotated or closed) opens nothing.
            if (getActivity() == null) {
                return;
            }

            // Only a failed download or a blank body leads to the stop-code fallback; a body that
            // parses to an empty list closes the dialog and opens nothing.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                // hear Call the json parcing......
                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {

                    // Every pass reads element 0, so the extras always describe the first parsed
                    // model.
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();

                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        intent.putExtra("Uri", uriMTABC);
                        intent.putExtra("Description", Description);
                        intent.putExtra("dataId", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }

                // Closing the dialog here ends the chain on this path; on the fallback path the
                // dialog stays open for GetStopCodeUrl to close.
                PDialog.dismiss();

            } else {

                // Reads the fragment's shared searchString at the time the response arrives, e.g.
                // "M15+" from performNotRecogniseSearch, which GetStopCodeUrl then encodes as
                // "M15%2B".
                String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef=" + searchString;

                new GetStopCodeUrl(stopCodeUri,searchString).execute("");

            }

        }
    }

    /**
     * First step of the route chain: it shows the progress dialog, fetches the stops for the given
     * route URL, and opens StopListActivity; on a failed download it retries with the MTABC_
     * prefix through GetStopForuriMTABC.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each new lookup replaces the PDialog reference, so the later tasks close the dialog
            // of the newest lookup.
            PDialog = ProgressDialog.show(getActivity(),"","Please wait...");

            PDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String response;
            try {
                // Only spaces are encoded here; a "+" in the route id, as from
                // performNewSBS_Search, is sent as a literal plus.
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");

             response = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
                response = "-1";
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment that has left its activity (the screen was rotated or closed) opens nothing.
            if (getActivity() == null) {
                return;
            }

            // "-1" from an IOException and a blank body both go to the MTABC_ retry below; a body
            // that parses to an empty list only closes the dialog.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                // hear Call the json parcing......
                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {

                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();

                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        // searchModel holds the database match from performSearch;
                        // performSearchCustom and performNewSBS_Search clear it first, so their
                        // searches take the data id and names from the response.
                        if (searchModel!=null)
                        {
                            intent.putExtra("dataId", searchModel.getDataId());
                            intent.putExtra("LongName", searchModel.getLongName());
                            intent.putExtra("ShortName", searchModel.getShortName());
                        }
                        else
                        {
                            intent.putExtra("dataId", Id);
                            intent.putExtra("LongName", LongName);
                            intent.putExtra("ShortName", ShortName);
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }

                // Dismissed whether or not a screen was opened, ending the chain on this path.
                PDialog.dismiss();

            } else {

                // Builds the retry from the shared searchString, e.g. "B63" from
                // performNotRecogniseSearch gives the route id "MTABC_B63"; the dialog stays open
                // while the retry runs.
                String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/" + "MTABC_" + searchString + ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";

                new GetStopForuriMTABC(uriMTABC).execute("");
            }

        }
    }

}
