/*
 * Shows live bus arrivals for one stop and lets the user search for another route or stop from the
 * same screen. onCreateView reads the stop code and names from the launching intent, builds the
 * SIRI stop-monitoring URL and starts a background fetch. The response is parsed into arrival
 * models, sorted, and laid out as one title row per line followed by one row per bus, while its
 * service alerts fill a separate list. ForMinutes and ForTime work out each row's times and
 * exchange values with addViewInList through shared string fields, so those fields must be set
 * before either is called. A search is classified as a route or a stop through a local database
 * and can run through up to three background requests: a route lookup, a second route lookup under
 * another prefix, then a stop lookup, each of which may end by opening another activity.
 */
package com.sellevia.mtabustracker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.Temp.Shortname;
import com.Temp.peopleAdpter;
import com.normelix.AutocompleteCustomArrayAdapter;
import com.normelix.CustomRoutesForLocationAdapter;
import com.normelix.CustomStopAlertAdapter;
import com.normelix.SaveRouteAdapter;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesData;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.galvevio.util.MyApplication;
import com.galvevio.util.SharedPreferenceUtil;
import com.prinerex.Preferences;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search and alarm icons and receives scroll callbacks; the
 * back, refresh and search-box listeners are anonymous classes set up in onCreateView.
 */
public class StopMonitoringFragment extends Fragment implements OnClickListener, ObservableScrollView.Callbacks {

    /**
     * Key under which newInstant stores the name it is given in the fragment's argument bundle.
     */
    public static final String ARG_CATEGORY = "category";
    /**
     * llMilesAway receives every row that addViewInList inflates; llAlert wraps the alert list and
     * becomes visible only when the response carries at least one situation element.
     */
    LinearLayout llMilesAway, llAlert;
    /**
     * Static, so every instance shares the box bound by the most recent onCreateView.
     */
    public static CustomAutoCompleteView searchBox;

    /**
     * Also static and shared; it starts with an empty SearchObject array.
     */
    public static ArrayAdapter<SearchObject> myAdapter;
    DataBaseHelper dataBaseHelper;
    GridView gridview;
    peopleAdpter peopleAdpter;
    private ListView saveRouteList;
    DataBaseHelper mdatabase;
    CustomRoutesForLocationAdapter adapter;
    Animation rotation;
    Shortname sName;
    ScrollView scrollview;
    ListView listAlert;
    /**
     * Working fields: ShortName and LongName start from the intent and are overwritten by route
     * searches, StopName to present change for each arrival while rows are built, strResTime holds
     * the response timestamp, and ExpectedArrivalTime and OriginAimedDepartureTime carry one
     * arrival's times into ForMinutes and ForTime.
     */
    String LongName, ShortName, Id, StopName, destinationName, publishedLineName,
            present, strResTime, ExpectedArrivalTime, OriginAimedDepartureTime, Description, StrShortname, strLongname;

    String s_name, code, uri;
    String searchString;
    /**
     * Static, so a suggestion picked on one screen stays set for later searches until another pick
     * replaces it; both fields receive the same tag value.
     */
    static String strSearchShortName = "", strSearchDataId = "";
    String agency;
    /**
     * Stop code and short name joined by an underscore; for example, code 123 with short name X1
     * gives 123_X1.
     */
    String agency_stop;
    /**
     * Scratch values that showMyRoutes fills from each saved-route row before copying them into a
     * model.
     */
    private String saveLongName,
            saveDescription,
            saveSr_no,
            saveUri,
            saveId;
    /**
     * Departure clock time written by ForTime in hh:mm a form; empty until ForTime first runs.
     */
    String strDate = "";
    TextView stopName, txt_network;
    private Cursor c;
    private DataBase db;
    TextView tvRoute, route, route2, route3, alert;
    private TextView time;
    private ObservableScrollView mObservableScrollView;
    ArrayList<RoutesForLocationModel> routesForLocationModels;
    private String saveShortName;
    List<RoutesData> mList;

    TextView txt_stopName;
    TextView txt_stopCode;

    LinearLayout ll_text, ll_search;

    private View mPlaceholderView;
    private LinearLayout refresh;
    RoutesData item;
    ImageView iv;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    /**
     * Replaced on every stop-monitoring response, just as stopsForRoutesModels is replaced on
     * every route lookup.
     */
    ArrayList<StopMonitoringModel> stopMonitoringModels;
    ImageView img_refresh, img_back,
            img_search,
            img_setalarm;

    public final String TAG = "StoplistFragment";

    private SavedRouteModel saveRoutesName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    SharedPreferenceUtil mPreferenceSetting;
    /**
     * Stop id from the Id intent extra; it is handed to the task that runs the first load.
     */
    private String stopId = "";
    /**
     * Written by ForTime: HOUR and MINUTE as two-digit 24-hour values and am_pm as AM or PM.
     */
    String HOUR;
    String HOUR2;
    String MINUTE;
    String am_pm;

    /**
     * Whole minutes between expected arrival and response time, written by ForMinutes and read by
     * addViewInList straight after the call.
     */
    int diffmin;
    /**
     * Builds the fragment with the given name saved in its arguments, which the framework restores
     * with the fragment if it is recreated.
     */
    public static StopMonitoringFragment newInstant(String catName) {
        StopMonitoringFragment fragmentCategory = new StopMonitoringFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, catName);

        fragmentCategory.setArguments(bundle);
        return fragmentCategory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The size style from Preferences is applied to the activity theme before inflation, so
        // the views inflated next pick it up.
        getActivity().getTheme().applyStyle(new Preferences(getActivity()).getSize(), true);
        View view = inflater.inflate(R.layout.one_stop_monitoring, container, false);
        // one_stop_monitoring also holds the garranor arrivals' views, which this screen does not show.
        for (int id : new int[] {R.id.back, R.id.favorite2, R.id.refresh_icon, R.id.tvTextBusStop, R.id.ll_stopName, R.id.BusEnroute, R.id.adView_container}) {
            view.findViewById(id).setVisibility(View.GONE);
        }

        llMilesAway = (LinearLayout) view.findViewById(R.id.ll_listMilesAway);

        llAlert = (LinearLayout) view.findViewById(R.id.ll_alert);

        route = (TextView) view.findViewById(R.id.tv_route);
        route2 = (TextView) view.findViewById(R.id.tv_route2);
        route3 = (TextView) view.findViewById(R.id.tv_route3);
        // The font is read from the app's assets; createFromAsset throws if the file is not there.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "MyriadPro-Light.otf");
        listAlert = (ListView) view.findViewById(R.id.listAlert);
        alert = (TextView) view.findViewById(R.id.tv_alert);
        llAlert.setVisibility(View.GONE);
        scrollview = (ScrollView) view.findViewById(R.id.ScrollView);

        db = new DataBase(getActivity().getBaseContext());
        // The launching intent must carry extras, since getExtras returning null here would throw
        // before any view is set up.
        code = getActivity().getIntent().getExtras().getString("Code");
        s_name = getActivity().getIntent().getExtras().getString("stopName");

        tvRoute = (TextView) view.findViewById(R.id.text1);
        gridview = (GridView) view.findViewById(R.id.RoutesName);
        mPreferenceSetting = MyApplication.getInstance(getActivity()).getPreferenceSettings();
        searchBox = (CustomAutoCompleteView) view.findViewById(R.id.edautocompletetext);
        mdatabase = new DataBaseHelper(getActivity());

        ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);

        txt_stopName = (TextView) view.findViewById(R.id.txt_startend);
        txt_stopName.setText(s_name);
        txt_stopCode = (TextView) view.findViewById(R.id.txt_viarout);
        txt_stopCode.setText("Stop Code:" + code);
        dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());

        // Stop-monitoring URL for the stop in the intent; the refresh icon and the offline retry
        // both reuse it.
        StopMonitoringFragment.this.uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_BUSTIME_KEY&MonitoringRef=" + code;

        ShortName = getActivity().getIntent().getExtras().getString("ShortName");
        LongName = getActivity().getIntent().getExtras().getString("stopName");
        agency = getActivity().getIntent().getExtras().getString("LineRef");
        stopId = getActivity().getIntent().getExtras().getString("Id");
        Log.e("agency here>>>", "agency" + agency);
        Log.e("agency here>>>", "agency" + stopId);
        // For example, a code of 123 and a short name of X1 give 123_X1; a null short name turns
        // into the text null.
        agency_stop = code + "_" + ShortName;

        img_setalarm = (ImageView) view.findViewById(R.id.img_setalarm);
        // Clicks on the alarm icon go to this fragment's onClick, which starts SetAlarm.
        img_setalarm.setOnClickListener(this);

        img_back = (ImageView) view.findViewById(R.id.btn_imgback);
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_text.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Only this branch leaves the screen; the first one just closes the search bar.
                    getActivity().finish();
                }
            }
        });

        img_refresh = (ImageView) view.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    // The icon spins until the refresh task's onPostExecute clears its animation.
                    rotation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.drawable.animation);
                    rotation.setRepeatCount(Animation.INFINITE);
                    img_refresh.startAnimation(rotation);
                    // Refresh reads the fragment-level uri, so it always reloads the stop this
                    // screen opened with.
                    new GetStopMonitoringdataRefresh(StopMonitoringFragment.this.uri).execute("");
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        img_search = (ImageView) view.findViewById(R.id.img_search);
        img_search.setOnClickListener(this);

        searchBox.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                // Each suggestion row is expected to be a RelativeLayout whose first child is the
                // TextView carrying the route or stop id in its tag.
                RelativeLayout tempRL = (RelativeLayout) arg1;
                TextView tv = (TextView) tempRL.getChildAt(0);

                searchBox.setText(tv.getText().toString());
                strSearchShortName = tv.getTag().toString();
                // performSearch later prefers this tag over whatever text is in the box.
                strSearchDataId = tv.getTag().toString();
                Log.e("", "strSearchDataId " + strSearchShortName);
            }
        });

        searchBox.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action leaves that action to the default handling.
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchString = searchBox.getText().toString();
                    UpdatedCustomSearchLibrary();
                    handled = true;
                }
                return handled;
            }
        });

        String flag = "Stop";
        // The text-change listener is given the flag Stop, and the adapter it works with starts
        // out empty.
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(), flag));
        SearchObject[] ObjectItemData = new SearchObject[0];

        myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, ObjectItemData);

        searchBox.setAdapter(myAdapter);
        searchBox.setTypeface(font);
        searchBox.setTypeface(null, Typeface.BOLD);

        txt_network = (TextView) view.findViewById(R.id.txt_network_notavailable);
        // Data is fetched only when a network is up; otherwise the scroll view is hidden and the
        // notice offers a tap to retry.
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            txt_network.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
            // The first load goes through GetStopMonitoringdata, which shows and dismisses its own
            // progress dialog.
            new GetStopMonitoringdata(StopMonitoringFragment.this.uri, stopId).execute("");
        } else {
            txt_network.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
            txt_network.setText("Unable to connect to the internet.Please check your connection and try to tap here for refreshing the page.");
            txt_network.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        txt_network.setVisibility(View.GONE);
                        scrollview.setVisibility(View.VISIBLE);
                        rotation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.drawable.animation);
                        rotation.setRepeatCount(Animation.INFINITE);
                        img_refresh.startAnimation(rotation);
                        // The retry uses the refresh task, which also stops the icon's spin once
                        // the response is handled.
                        new GetStopMonitoringdataRefresh(StopMonitoringFragment.this.uri).execute("");
                    }
                }
            });
        }

        return view;
    }

    /**
     * Routes the typed text from the keyboard's search action: M23, Q70 and M79, in any case, go
     * to performNewSBS_Search; q6 to q9 become their MTABC_ route ids and go to
     * performSearchCustom, so Q7 becomes MTABC_Q07; any other text goes to performSearch.
     */
    private void UpdatedCustomSearchLibrary() {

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

    public void performNewSBS_Search() {
        // Focus is dropped and the soft keyboard hidden before any request starts.
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            // The text is read again from the box instead of using the value the caller set in
            // searchString.
            searchString = searchBox.getText().toString();
            if (searchString == null || searchString.isEmpty()) {
                Toast.makeText(getActivity().getBaseContext(), "Please key in route or stop code", Toast.LENGTH_SHORT).show();
            } else {
                // Upper-casing and trimming make m23 and " M23 " build the same route id.
                searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();

                if (searchString != null && searchString.length() > 0) {
                    String uriMTNYCT;
                    // Q70 takes the MTABC_ prefix and the other routes MTA NYCT_, both with +
                    // before .json; for example m23 gives stops-for-route/MTA NYCT_M23+.json,
                    // whose space the task later turns into %20.
                    if (searchString.equals("Q70")) {
                        uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + "+.json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                    } else {
                        uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + "+.json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                    }

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else {
                    // Reached only when the text is all spaces; the marker error_search is stored
                    // after the fallback search returns.
                    performNotRecogniseSearch();

                    searchString = "error_search";
                }
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks that a response has the path Siri, ServiceDelivery, first StopMonitoringDelivery,
     * MonitoredStopVisit; it returns false only when that walk throws, so a stop whose visit list
     * is empty still counts as valid.
     */
    public boolean readStopCodeData(String response) {
        boolean isValid = true;
        try {
            JSONObject jsonObjParent = new JSONObject(response);
            JSONObject jsonObjSiri = jsonObjParent.getJSONObject("Siri");

            JSONObject jsonObjService = jsonObjSiri.getJSONObject("ServiceDelivery");
            JSONArray jsArryStopDelivery = jsonObjService.getJSONArray("StopMonitoringDelivery");
            JSONObject jsObjStopDelivery = jsArryStopDelivery.getJSONObject(0);
            JSONArray jsArrMonitoredStopVisit = jsObjStopDelivery.getJSONArray("MonitoredStopVisit");
            if (jsArrMonitoredStopVisit != null && jsArrMonitoredStopVisit.length() > 0) {
                isValid = true;
            } else {
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Saves ResponseTimestamp in strResTime, then turns each PtSituationElement of the first
     * SituationExchangeDelivery into a model for the alert list. It has to run before arrival rows
     * are built, since ForMinutes reads strResTime. Any exception leaves the alert panel as it
     * was, and strResTime keeps its old value when the failure comes before the timestamp is read.
     */
    public void readStopAlertData(String response) {
        try {
            JSONObject jsonObjParent = new JSONObject(response);
            JSONObject jsonObjSiri = jsonObjParent.getJSONObject("Siri");
            JSONObject jsonObjServiceDelivery = jsonObjSiri.getJSONObject("ServiceDelivery");

            strResTime = jsonObjServiceDelivery.getString("ResponseTimestamp");

            JSONArray jsonArraySituation = jsonObjServiceDelivery.getJSONArray("SituationExchangeDelivery");
            // An empty situation array hides the panel and clears the alert text.
            if (jsonArraySituation != null && jsonArraySituation.length() > 0) {
                JSONArray jsonArrayElement = jsonArraySituation.getJSONObject(0).getJSONObject("Situations").getJSONArray("PtSituationElement");
                ArrayList<StopMonitoringModel> alerts = new ArrayList<StopMonitoringModel>();
                for (int i = 0; i < jsonArrayElement.length(); i++) {
                    JSONObject jsonObj = jsonArrayElement.getJSONObject(i);
                    alerts.add(new StopMonitoringModel(jsonObj));
                    // The panel becomes visible as soon as one element has been read.
                    llAlert.setVisibility(View.VISIBLE);
                }

                CustomStopAlertAdapter adp = new CustomStopAlertAdapter(getActivity().getBaseContext(), alerts);
                listAlert.setAdapter(adp);
            } else {
                llAlert.setVisibility(View.GONE);
                alert.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads arrivals from a given URL when the refresh icon or the offline notice is tapped,
     * using the fragment-level PDialog. Unlike the first load, it clears old rows when no buses
     * come back and stops the refresh icon's spin at the end.
     */
    public class GetStopMonitoringdataRefresh extends AsyncTask<String, Integer, String> {
        String uri;

        public GetStopMonitoringdataRefresh(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the shared field, so it takes the place of any dialog reference another
            // task left there.
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result;
            try {
                // Spaces become %20, which is the only encoding applied before the request.
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                // The value -1 marks an IOException for onPostExecute; other exception types are
                // not caught here.
                result = "-1";
            }
            Logger.errorLog("result :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both parsers read the same body: first the arrivals, then the alerts and the
            // response time.
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);
            String tmpPublishedLineName = "";
            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {
                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                // Sorting should place equal line names side by side, which the header check below
                // relies on.
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);

                llMilesAway.removeAllViews();
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();
                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + tmpPublishedLineName.trim());
                    // A header row is added each time the trimmed line name differs from the
                    // previous one; for example, lines B1, B1, B2 give header B1, two rows, header
                    // B2, one row.
                    if (!(publishedLineName.trim().equals(tmpPublishedLineName.trim()))) {
                        Logger.errorLog("equals ::  :: In title is true");
                        tmpPublishedLineName = publishedLineName.trim();

                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i), false);
                }
                // After the loop StopName holds the last arrival's stop name; if it is empty, the
                // name from the intent stays on screen.
                route.setText("Buses en-route:");
                if (StopName.length() > 0) {
                    txt_stopName.setText(StopName);
                }
            } else {
                // Rows of an earlier load are gone with the buses.
                llMilesAway.removeAllViews();
                // The message uses whichever names came from the intent or a route search: short
                // and long name, long name alone, or the stop code; with a short name but no long
                // name, none of the three texts is set.
                if (ShortName == null && LongName != null) {
                    route2.setVisibility(View.VISIBLE);

                    route2.setText("No buses en-route to this stop for:");
                    route.setVisibility(View.VISIBLE);

                    route.setText(" to " + LongName);
                    route3.setVisibility(View.VISIBLE);

                    route3.setText("(check back shortly for an update)");

                } else if (LongName != null && ShortName != null) {
                    route2.setVisibility(View.VISIBLE);

                    route2.setText("No buses en-route to this stop for:");
                    route.setVisibility(View.VISIBLE);

                    route.setText(ShortName + " to " + LongName);
                    route3.setVisibility(View.VISIBLE);

                    route3.setText("(check back shortly for an update)");
                } else if (ShortName == null && LongName == null) {
                    route2.setVisibility(View.VISIBLE);

                    route2.setText("No buses en-route to this stop for:");
                    route.setVisibility(View.VISIBLE);

                    route.setText("to " + code);
                    route3.setVisibility(View.VISIBLE);

                    route3.setText("(check back shortly for an update)");
                }
            }

            // Stops the spin started by the refresh icon or the retry tap.
            if (img_refresh != null) {
                img_refresh.clearAnimation();
                img_refresh.invalidate();
            }

            if (PDialog != null) {
                PDialog.dismiss();
            }
        }
    }

    /**
     * Progress dialog shared by the refresh task and the route-search tasks; GetStopCodeUrl
     * dismisses it without ever showing one.
     */
    ProgressDialog PDialog;

    /**
     * First load of arrivals, started from onCreateView. Its own PDialog field hides the
     * fragment-level one, so the dialog it dismisses is exactly the one it showed.
     */
    public class GetStopMonitoringdata extends AsyncTask<String, Integer, String> {
        ProgressDialog PDialog;
        String uri, stopId;

        public GetStopMonitoringdata(String uri, String stopId) {
            this.uri = uri;
            this.stopId = stopId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The URL is rebuilt here from the code field, so the uri passed to the constructor is
            // replaced before use.
            uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_BUSTIME_KEY&MonitoringRef=" + code;
            String result;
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
            String tmpPublishedLineName = "";
            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {
                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);

                llMilesAway.removeAllViews();
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();
                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + tmpPublishedLineName.trim());
                    if (!(publishedLineName.trim().equals(tmpPublishedLineName.trim()))) {
                        Logger.errorLog("equals ::  :: In title is true");
                        tmpPublishedLineName = publishedLineName.trim();

                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i), false);
                }
                route.setText("Buses en-route:");
                if (StopName.length() > 0) {
                    txt_stopName.setText(StopName);
                }
            } else {
                // When nothing comes back, any rows already in llMilesAway stay, which differs
                // from the refresh task.
                if (ShortName == null && LongName != null) {
                    route2.setVisibility(View.VISIBLE);

                    route2.setText("No buses en-route to this stop for:");
                    route.setVisibility(View.VISIBLE);

                    route.setText(" to " + LongName);
                    route3.setVisibility(View.VISIBLE);

                    route3.setText("(check back shortly for an update)");
                } else if (LongName != null && ShortName != null) {
                    route2.setVisibility(View.VISIBLE);

                    route2.setText("No buses en-route to this stop for:");
                    route.setVisibility(View.VISIBLE);

                    route.setText(ShortName + " to " + LongName);
                    route3.setVisibility(View.VISIBLE);

                    route3.setText("(check back shortly for an update)");
                } else if (ShortName == null && LongName == null) {
                    route2.setVisibility(View.VISIBLE);

                    route2.setText("No buses en-route to this stop for:");
                    route.setVisibility(View.VISIBLE);

                    route.setText("to " + code);
                    route3.setVisibility(View.VISIBLE);

                    route3.setText("(check back shortly for an update)");
                }
            }

            // A failing dismiss is ignored, for example when the dialog's window has already gone.
            try {
                PDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores in diffmin the minutes between ExpectedArrivalTime and strResTime. Both strings are
     * parsed with the same pattern and zone, and SimpleDateFormat.parse reads only the leading
     * part of the text, so any trailing offset is ignored. The difference is taken as an absolute
     * value and truncated: arrival 10:07:30.000 with response 10:00:00.000 gives 450000 ms, which
     * is 7 minutes.
     */
    private void ForMinutes() {
        // it shows minutes left of bus becoming on our stop

        // firstdate = timestamp when bus will came to this stop i.e expected arrival date from script

        //seconddate = current server timestamp i.e strResTime

        String firstdate = ExpectedArrivalTime;
        String seconddate = strResTime;

        // The pattern requires milliseconds, so a timestamp without the .SSS part fails to parse
        // and its Date stays null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        // for get eastern date and time
        TimeZone tz = TimeZone.getTimeZone("America/New_York");
        // Both values are read in this zone, so it changes their difference only across a
        // daylight-saving change.
        simpleDateFormat.setTimeZone(tz);
        Date arrivalDate = null;
        try {
            arrivalDate = simpleDateFormat.parse(firstdate);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        Date responseDate = null;
        try {
            responseDate = simpleDateFormat.parse(seconddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("DAte1", arrivalDate + "");
        Log.e("DAte2", responseDate + "");


        Log.e("DAte1", arrivalDate.getTime() + "");
        Log.e("DAte2", responseDate.getTime() + "");

        // Find the difference i.e timedifference in expected arrival time of bus and current srever timestamp

        long diff = arrivalDate.getTime() - responseDate.getTime();

        // it difference is less then zero then change position of parameter
        if (diff < 0) {
            diff = responseDate.getTime() - arrivalDate.getTime();
        }

        //convert in minute
        diffmin = (int) (diff / (60 * 1000));
        Log.e("diff", diffmin + "");


    }

    /**
     * Turns OriginAimedDepartureTime into a clock time on the device: it is parsed as New York
     * time, formatted and parsed back in the default zone, and written to strDate as hh:mm a, with
     * HOUR, MINUTE and am_pm set alongside. For example, 13:05:00.000 on a device set to New York
     * gives 01:05 PM, HOUR 13, MINUTE 05 and am_pm PM.
     */
    private void ForTime() {

        String strorgdate = OriginAimedDepartureTime;

        String pat = "yyyy-MM-dd'T'HH:mm:ss.SSS";

        DateFormat originalFormat = new SimpleDateFormat(pat);
        // for get eastern date and time
        TimeZone tz = TimeZone.getTimeZone("America/New_York");
        originalFormat.setTimeZone(tz);
        Date date = null;
        try {
            date = originalFormat.parse(strorgdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Log.e("Date a ", originalFormat.format(date));

        // Formatting and parsing in the same default zone keeps the same instant, which only
        // passes through a string on the way.
        DateFormat targetFormat = new SimpleDateFormat(pat);
        TimeZone tz2 = TimeZone.getDefault();
        targetFormat.setTimeZone(tz2);
        String gotDate = targetFormat.format(date);

        Date datenew = null;

        // format should me in yyyy-MM-dd'T'HH:mm:ss.SSS formate
        try {
            datenew = targetFormat.parse(gotDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Log.e("Final Date", datenew + "");
        Calendar cal = Calendar.getInstance();
        cal.setTime(datenew);


        Date newDate = cal.getTime();

        // hh gives a 12-hour value from 01 to 12, and a prints AM or PM in the default locale's
        // wording.
        DateFormat format = new SimpleDateFormat("hh:mm a");
        strDate = format.format(newDate);
        Log.e("", "strDate >> " + strDate);

        DecimalFormat formatter = new DecimalFormat("00");


        HOUR = "" + formatter.format(cal.get(Calendar.HOUR_OF_DAY));

        MINUTE = "" + formatter.format(cal.get(Calendar.MINUTE));


        Log.e("hour + MINUTE", HOUR + MINUTE);

        Log.e("HOUR_OF_DAY", cal.get(Calendar.HOUR_OF_DAY) + "");
        Log.e("MINUTE", cal.get(Calendar.MINUTE) + "");
        Log.e("SECOND", cal.get(Calendar.SECOND) + "");

        // Hours 12 to 23 give PM and hours 0 to 11 give AM; the local hour values are computed but
        // not stored.
        if (cal.get(Calendar.HOUR_OF_DAY) > 12) {

            int hour = cal.get(Calendar.HOUR_OF_DAY) - 12;
            am_pm = "PM";

        } else if (cal.get(Calendar.HOUR_OF_DAY) == 0) {

            int hour = cal.get(Calendar.HOUR_OF_DAY) + 12;
            am_pm = "AM";

        } else if (cal.get(Calendar.HOUR_OF_DAY) == 12) {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            am_pm = "PM";

        } else {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            am_pm = "AM";
        }


        Log.e("am_pm", am_pm);
    }

    /**
     * Inflates one row into llMilesAway: either a title row for a line and destination, which
     * opens that route's stop list when tapped, or an arrival row whose text depends on the bus's
     * progress rate and status. Any exception drops the row, since addView is the last step in the
     * try.
     */
    public void addViewInList(final StopMonitoringModel model, boolean isTitle) {
        View itemList = null;

        try {
            if (isTitle) {
                itemList = getActivity().getLayoutInflater().inflate(R.layout.item_title_one_stop, llMilesAway, false);
                TextView tv_title = (TextView) itemList.findViewById(R.id.tv_stop_title);

                tv_title.setText(model.getPublishedLineName() + " " + model.getDestinationName());
                tv_title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (Common.isNetworkAvailable(getContext())) {
                                // StrShortname and strLongname keep the tapped line for the
                                // branches below, which build different stops-for-route URLs.
                                StrShortname = model.getPublishedLineName();

                                strLongname = model.getDestinationName();

                                if (ShortName != null && agency != null && StrShortname == null) {
                                    String uri = "http://bustime.mta.info/api/where/stops-for-route/" + agency + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                                    Intent intent = new Intent(getContext(), StopListActivity.class);
                                    intent.putExtra("Uri", uri);
                                    intent.putExtra("StopID", agency);
                                    intent.putExtra("Description", Description);
                                    intent.putExtra("dataId", agency);
                                    intent.putExtra("LongName", LongName);
                                    intent.putExtra("ShortName", ShortName);
                                    startActivity(intent);
                                } else {
                                    if (agency != null) {
                                        // Without a matching first case, the route id is the
                                        // agency from the intent when there is one; otherwise it
                                        // comes from mdatabase.getselecteditem for the tapped line
                                        // name, and that value fills both the URL and the StopID
                                        // extra.
                                        String code = String.valueOf(mdatabase.getselecteditem(StrShortname));
                                        Log.e("test", code + "");
                                        String uri = "http://bustime.mta.info/api/where/stops-for-route/" + agency + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                                        Intent intent = new Intent(getContext(), StopListActivity.class);
                                        intent.putExtra("Uri", uri);
                                        intent.putExtra("StopID", agency);
                                        intent.putExtra("Description", Description);
                                        intent.putExtra("dataId", agency);
                                        intent.putExtra("LongName", LongName);
                                        intent.putExtra("ShortName", StrShortname);
                                        startActivity(intent);
                                    } else {
                                        String code = String.valueOf(mdatabase.getselecteditem(StrShortname));
                                        Log.e("test", code + "");
                                        String uri = "http://bustime.mta.info/api/where/stops-for-route/" + code + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                                        Intent intent = new Intent(getContext(), StopListActivity.class);
                                        intent.putExtra("Uri", uri);
                                        intent.putExtra("StopID", code);
                                        intent.putExtra("Description", Description);
                                        intent.putExtra("dataId", code);
                                        intent.putExtra("LongName", strLongname);
                                        intent.putExtra("ShortName", StrShortname);
                                        startActivity(intent);
                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // Each arrival's times are copied into fields because ForMinutes and ForTime read
                // them from there.
                itemList = getActivity().getLayoutInflater().inflate(R.layout.item_list_one_stop, llMilesAway, false);
                TextView distance = (TextView) itemList.findViewById(R.id.tv_milesAway);

                ExpectedArrivalTime = model.getExpectedArrivalTime();
                OriginAimedDepartureTime = model.getOriginAimedDepartureTime();
                Log.e("ResponseTime", strResTime);
                Log.e("DepartureTime", model.getOriginAimedDepartureTime());
                Log.e("PresentableDistance", model.getPresentableDistance());
                Log.e("ProgressRate", model.getProgressRate());
                Log.e("ProgressStatus", model.getProgressStatus());
                Log.e("ExpectedArrivalTime", model.getExpectedArrivalTime());
                //(Expected arrives in x minutes (based on ExpectedArrivalTime and ResponseTime))
                if (model.getProgressRate().equalsIgnoreCase("normalProgress")) {
                    //fun called to show  time difference between expected arraval and current server time
                    if (!ExpectedArrivalTime.equals("")) {
                        // Minutes are shown only when an expected arrival time is present;
                        // otherwise the row shows just the distance.
                        ForMinutes();

                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, </b>" + model.getPresentableDistance().trim()));
                    } else {
                        distance.setText(model.getPresentableDistance().trim());
                    }
                }

                //progressRate=”normalProgress” && progressStatus=”prevTrip”
                if (model.getProgressRate().equalsIgnoreCase("normalProgress") && (model.getProgressStatus().equalsIgnoreCase("prevTrip"))) {
                    // For prevTrip this block overwrites the text set just above, since both
                    // blocks match normalProgress.
                    if (!OriginAimedDepartureTime.equals("")) {
                        ForTime();


                        distance.setText(model.getPresentableDistance().trim() + " (+scheduled layover, departing the terminal at " + strDate + ")");
                    } else if (OriginAimedDepartureTime.equals("")) {
                        distance.setText(model.getPresentableDistance().trim() + " (+scheduled layover at terminal)");
                    }
                }

                //progressRate=”noProgress” && progressStatus=”layover”
                if (model.getProgressRate().equalsIgnoreCase("noProgress") && (model.getProgressStatus().equalsIgnoreCase("layover"))) {
                    // Each mix of present and empty times picks its own text; for example, a
                    // departure time alone gives the distance plus the time the bus is expected to
                    // leave the terminal.
                    if (!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        ForTime();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, </b>" + model.getPresentableDistance().trim() + " (at the terminal, expected to depart at " + strDate + ")"));
                    } else if (ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " (at the terminal, expected to depart at " + strDate + ")");
                    } else if (!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        ForMinutes();

                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, </b>" + model.getPresentableDistance().trim()));
                    } else if (ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {

                        distance.setText(model.getPresentableDistance().trim());
                    }
                }

                //progressRate=”noProgress” && progressStatus=”layover,prevTrip”
                //bus is still at the terminal
                if (model.getProgressRate().equalsIgnoreCase("noProgress") && (model.getProgressStatus().equalsIgnoreCase("layover,prevTrip"))) {
                    // Handles the same four cases as the layover block with scheduled wording; a
                    // rate or status matching none of the blocks leaves the row with its layout's
                    // text.
                    if (!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        ForTime();

                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, </b>" + model.getPresentableDistance().trim() + " (at terminal, scheduled to depart at " + strDate + ")"));
                    } else if (ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForTime();

                        distance.setText(model.getPresentableDistance().trim() + " (at terminal, scheduled to depart at " + strDate + ")");
                    } else if (!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        ForMinutes();

                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, </b>" + model.getPresentableDistance().trim()));
                    } else if (ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {

                        distance.setText(model.getPresentableDistance().trim());
                    }
                }
            }
            // Title rows and arrival rows go into the same container in the order the caller adds
            // them.
            llMilesAway.addView(itemList);
        } catch (Exception e) {
        }

    }

    /**
     * Shows the saved routes in a dialog.
     */

    public void showMyRoutes(final Context context) {
        // The database is opened for this call; it and the cursor are closed at the end while the
        // dialog stays open.
        db = new DataBase(context);
        db.open();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);
        // The dialog is shown before the query so that an empty table can dismiss it at once.
        dialog.show();

        saveRoutesNameModels = new ArrayList<SavedRouteModel>();
        // Reads tbl_saveRoute with argument 1; columns are taken by index: 0 serial number, 1
        // route name, 2 long name, 3 description, 4 URI, 5 short name, 6 id.
        c = db.fetchAllAlerts("tbl_saveRoute", 1);

        if (c == null || c.getCount() <= 0) {
            dialog.dismiss();
            Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        } else if (c.moveToFirst()) {
            // Walks the cursor getCount times, moving to the next row after each one is copied.
            for (int i = 0; i < c.getCount(); i++) {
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
                c.moveToNext();

                // The adapter is rebuilt after every row, so the one set after the last row holds
                // them all.
                if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {
                    SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);
                    saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
                    saveRouteList.setAdapter(adapter);
                }
            }
        }

        if (c != null) {
            c.close();
        }
        db.close();
    }

    /**
     * Moves the refresh view by the larger of the placeholder's top and the scroll position: a top
     * of 200 with a scroll of 50 gives 200, and a scroll of 300 gives 300. When that value is not
     * positive, the raw scroll is used instead. Any exception is swallowed.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        try {
            float flexibleRange = mPlaceholderView.getTop();
            float y = Math.max(flexibleRange, scrollY);
            if (y > 0)
                refresh.setTranslationY(y);
            else
                refresh.setTranslationY(scrollY);
        } catch (Exception e) {
        }
    }

    /**
     * Down, up and cancel events need no handling on this screen.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    /**
     * The search icon opens the search bar and searches any text already typed; the alarm icon
     * opens SetAlarm for this stop.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search:
                ll_search.setVisibility(View.VISIBLE);
                ll_text.setVisibility(View.GONE);
                if (searchBox.getText().length() > 0) {
                    searchString = searchBox.getText().toString();

                    // Here m23 becomes the full id MTA NYCT_M23+ and goes through
                    // performSearchCustom, while q6 to q8 map to MTABC_ ids as on the keyboard
                    // path.
                    if (searchString.equals("m23") || searchString.equals("M23")) {
                        searchString = "MTA NYCT_M23+";
                        performSearchCustom();
                    } else if (searchString.equals("q6") || searchString.equals("Q6")) {
                        searchString = "MTABC_Q06";

                        performSearchCustom();
                    } else if (searchString.equals("q7") || searchString.equals("Q7")) {
                        searchString = "MTABC_Q07";

                        performSearchCustom();
                    } else if (searchString.equals("q8") || searchString.equals("Q8")) {
                        searchString = "MTABC_Q08";

                        performSearchCustom();
                    } else {
                        performSearch();
                    }
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Insert place to Search", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.img_setalarm:
                // Id is set only by a route search task, so it is null until one has run.
                Intent intent = new Intent(getActivity().getBaseContext(), SetAlarm.class);
                intent.putExtra("code", code);
                intent.putExtra("id", Id);
                intent.putExtra("ShortName", ShortName);
                intent.putExtra("StopName", s_name);
                startActivity(intent);
                break;
        }
    }

    /**
     * Classifies the query with getSearchType: 1 sends a stops-for-route request, 2 a
     * stop-monitoring request, and any other value goes to the name-based fallback. A suggestion
     * tag picked from the list is used in place of the typed text.
     */
    public void performSearch() {
        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());

            // A non-blank picked tag wins even when the box now holds different text.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
                searchString = strSearchDataId;
            } else {
                searchString = searchBox.getText().toString();
            }
            Log.e("performSearch", searchString + " :: " + strSearchDataId);
            if (searchString == null || searchString.isEmpty()) {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to search", Toast.LENGTH_SHORT).show();
            } else {
                // getSearchType is queried again for each branch test, each time with the same
                // text.
                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Search route >> " + searchString);
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_BUSTIME_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Search stop >> " + searchString);
                    new GetStopCodeUrl(stopCodeUri, searchString).execute("");
                } else {
                    performNotRecogniseSearch();
                }
            }

        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks a stop code against stop monitoring and, when the response has the expected path,
     * opens StopMonitoringActivity with the encoded URL and the code. It shows no dialog of its
     * own but dismisses the shared one.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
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
            String result;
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
            // A fragment that has left its activity (the screen was rotated or closed) opens nothing.
            if (getActivity() == null) {
                return;
            }

            // A result of -1 or a blank result means the request failed, and the task only
            // dismisses the shared dialog.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                boolean isValid = readStopCodeData(result);

                if (!isValid) {
                    if (PDialog != null) {
                        PDialog.dismiss();
                    }
                } else {

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent stopIntent = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                        stopIntent.putExtra("StopUri", uri);
                        stopIntent.putExtra("Code", searchString);

                        // If StopMonitoringActivity is already in the task, the activities above
                        // it are closed instead of a new copy being stacked on top.
                        stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(stopIntent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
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
     * Fetches a route's stops and opens StopListActivity with the first entry's description, id
     * and names. A failed or blank response starts GetStopForuriMTABC on the fragment's
     * searchString under the MTABC_ prefix; a response that parses to no entries ends the search
     * without opening a screen.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown through the shared field, which the later tasks in the chain may dismiss.
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result;
            try {
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uriMTNYCT);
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
            // A fragment that has left its activity (the screen was rotated or closed) opens nothing.
            if (getActivity() == null) {
                return;
            }
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        // Every pass reads element 0, so these fields end up holding the first
                        // route entry's values.
                        Description = stopsForRoutesModels.get(0).getDescription();

                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        StrShortname = stopsForRoutesModels.get(0).getShortName();
                        strLongname = stopsForRoutesModels.get(0).getLongName();
                        // The first branch leaves out the StopID extra and adds CLEAR_TOP; the
                        // second passes the id as both StopID and dataId.
                        if (ShortName != null && agency != null && StrShortname == null) {
                            Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                            intent.putExtra("Uri", uriMTNYCT);
                            intent.putExtra("Description", Description);
                            intent.putExtra("dataId", Id);
                            intent.putExtra("LongName", LongName);
                            intent.putExtra("ShortName", ShortName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), StopListActivity.class);
                            intent.putExtra("Uri", uriMTNYCT);
                            intent.putExtra("StopID", Id);
                            intent.putExtra("Description", Description);
                            intent.putExtra("dataId", Id);
                            intent.putExtra("LongName", LongName);
                            intent.putExtra("ShortName", StrShortname);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
                PDialog.dismiss();
            } else {
                PDialog.dismiss();
                // The retry uses the fragment's searchString, not this task's URL; for example Q10
                // becomes stops-for-route/MTABC_Q10.json.
                String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_MTA_BUSTIME_KEY_2&includePolylines=false&version=2";
                new GetStopForuriMTABC(uriMTABC).execute("");
            }
        }
    }

    /**
     * Second route lookup, handled like GetStopForuriMTANYCT, except that a failed or blank
     * response falls through to GetStopCodeUrl, which treats the same text as a stop code. It
     * shows no dialog of its own.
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
            String result;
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
            // A fragment that has left its activity (the screen was rotated or closed) opens nothing.
            if (getActivity() == null) {
                return;
            }
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        StrShortname = stopsForRoutesModels.get(0).getShortName();
                        strLongname = stopsForRoutesModels.get(0).getLongName();
                        if (ShortName != null && agency != null && StrShortname == null) {
                            Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                            intent.putExtra("Uri", uriMTABC);
                            intent.putExtra("Description", Description);
                            intent.putExtra("dataId", Id);
                            intent.putExtra("LongName", LongName);
                            intent.putExtra("ShortName", ShortName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), StopListActivity.class);
                            intent.putExtra("Uri", uriMTABC);
                            intent.putExtra("StopID", Id);
                            intent.putExtra("Description", Description);
                            intent.putExtra("dataId", Id);
                            intent.putExtra("LongName", LongName);
                            intent.putExtra("ShortName", StrShortname);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }

                PDialog.dismiss();
            } else {
                // Last step of the chain: the same searchString is tried as a stop code.
                String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_BUSTIME_KEY&MonitoringRef=" + searchString;
                new GetStopCodeUrl(stopCodeUri, searchString).execute("");
            }
        }
    }

    /**
     * Runs the same lookup as performSearch, but on searchString as the caller set it, such as
     * MTABC_Q07, ignoring the box text and any picked suggestion.
     */
    public void performSearchCustom() {
        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());

            if (searchString == null || searchString.isEmpty()) {
                Toast.makeText(getActivity().getBaseContext(), "Please key in your route or stop", Toast.LENGTH_SHORT).show();
            } else {
                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Search route >> " + searchString);
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_BUSTIME_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Search stop >> " + searchString);
                    new GetStopCodeUrl(stopCodeUri, searchString).execute("");
                } else {
                    performNotRecogniseSearch();
                }
            }

        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fallback for text the database does not classify. An exact match in Common.namelist maps to
     * the code at the same index in Common.codelist; otherwise the upper-cased text is used, with
     * a -SBS suffix turned into +. Either way the result is searched as a route under the MTA
     * NYCT_ prefix.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            searchString = searchBox.getText().toString();

            String uri;
            if (searchString == null || searchString.isEmpty()) {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            } else {
                // The match is exact and case-sensitive on the untrimmed text.
                if (Common.namelist.contains(searchString)) {
                    // Find a match
                    int position = Common.namelist.indexOf(searchString);

                    // namelist and codelist are parallel lists, so position i in one pairs with
                    // position i in the other.
                    searchString = Common.codelist.get(position).toString().toUpperCase(Locale.getDefault()).trim();

                    uri = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";

                    new GetStopForuriMTANYCT(uri).execute("");
                } else {
                    // No match here
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    // Text made only of spaces trims to empty and starts no request.
                    if (searchString != null && searchString.length() > 0) {
                        // For example, m15-sbs becomes M15-SBS, splits at the dash into M15, and
                        // is sent as M15+.
                        if (searchString.contains("-SBS")) {
                            String[] parts = searchString.split("-");
                            String first = parts[0];

                            searchString = first + "+";
                        }

                        uri = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_MTA_BUSTIME_KEY&includePolylines=false&version=2";

                        new GetStopForuriMTANYCT(uri).execute("");

                    }
                }
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }
}
