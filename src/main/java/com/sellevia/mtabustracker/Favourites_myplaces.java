/*
 * Lets the user look up a bus route or stop code, shows that route's stops in both directions with
 * live bus distances (or a stop's upcoming arrivals), and saves the result as a favourite row. A
 * search starts in UpdatedCustomSearchLibrary, which picks performNewSBS_Search,
 * performSearchCustom or performSearch. These start a chain of AsyncTasks: GetStopForuriMTANYCT,
 * then GetStopForRoute, then GetDistance, which draws the list. A failed route request falls back
 * to GetStopForuriMTABC and then to GetStopCodeUrl, which leads to GetStopMonitoringdata. The
 * tasks share activity fields: the route fields, the two direction maps, stopUri, searchObject and
 * the progress dialog PDialog. Saving runs onClick, then checkDB, then fetchAlert, which returns
 * result code 3 and finishes the activity.
 */
package com.sellevia.mtabustracker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Temp.Shortname;
import com.Temp.peopleAdpter;
import com.normelix.AutocompleteCustomArrayAdapter;
import com.normelix.CustomStopAlertAdapter;
import com.normelix.CustomVehicleAlertAdapter;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesData;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopModel;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.galvevio.util.MyApplication;
import com.galvevio.util.SharedPreferenceUtil;
import com.prinerex.Preferences;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that searches for a route or stop, renders its stops into llList, and saves a favourite.
 * Each search and save step reads the activity fields written by the step before it, so the order
 * of the AsyncTask callbacks matters.
 */
public class Favourites_myplaces extends AppCompatActivity implements OnClickListener {

    public final String TAG = "Favourites";

    private Toolbar toolbar;
    private ImageView iv;
    /**
     * Static, so the one box is shared by every instance of this screen and can be reached from
     * other classes.
     */
    public static CustomAutoCompleteView searchBox;
    private View mPlaceholderView;
    private TextView time, alert;
    private EditText RouteName;
    private ObservableScrollView mObservableScrollView;
    private LinearLayout llAlert, llList;
    private Animation rotation;
    private Button saveRoute, remind;
    private LinearLayout refresh;
    private ListView saveRouteList;
    Preferences pref;
    /**
     * The current query. Search methods rewrite it (upper case, an MTABC_ prefix, a trailing "+").
     * The save branch and the GetStopForuriMTANYCT fallback read whatever value it holds at that
     * moment.
     */
    String searchString;

    DataBaseHelper mdatabase;
    SharedPreferenceUtil mPreferenceSetting;
    peopleAdpter peopleAdpter;
    /**
     * Progress dialog shown by GetStopForuriMTANYCT and dismissed by whichever later task in the
     * chain finishes or fails. GetStopMonitoringdata declares its own field of the same name, so
     * its dialog is a separate one.
     */
    ProgressDialog PDialog;
    Shortname sName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    List<RoutesData> mList;
    /**
     * Static suggestion adapter. It starts with a zero-length array, so no suggestions show until
     * it holds data.
     */
    public static ArrayAdapter<SearchObject> myAdapter;
    ImageButton img_back;
    ImageButton btn_back;
    ImageView img_search;
    TextView txt_searchResult, txt_addfav, txt_name, txt_note, txt_notedetail;
    EditText edt_cangedName;
    Button btn_save;
    String changedName, publishedLineName, present, destinationName;

    /**
     * Stop id to StopModel for the direction whose stop group id is "0". genStopHash creates the
     * entries, readStopRouteData adds code and name, and readVehicleMoniteringData adds the
     * distance.
     */
    private HashMap<String, StopModel> hashStopLeft;
    /**
     * Same as hashStopLeft for every stop group whose id is not "0".
     */
    private HashMap<String, StopModel> hashStopRight;
    /**
     * Stop ids in the order the response lists them. setList walks this list because the HashMap
     * keeps no order.
     */
    private ArrayList<String> Left_values;
    private ArrayList<String> Right_values;
    /**
     * These four come from the first model of the last successful stops-for-route response.
     * GetDistance sends Id as the LineRef, and the save and list titles use ShortName.
     */
    private String Description;
    private String Id;
    private String LongName;
    private String ShortName;
    /**
     * Tag of the last suggestion the user tapped. performSearch uses it in place of the box text
     * while it is non-blank.
     */
    static String strSearchDataId = "";
    private int position = 0;
    private String Stop_right = "";
    private String Stop_left = "";
    private String LineRef = "";
    TextView noMatch;
    String strSearchShortName = "";
    private Cursor c;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    ArrayList<StopMonitoringModel> stopMonitoringModels;
    private String saveDescription;
    private String saveId;
    private String saveLongName;
    private String saveShortName;
    private String saveSr_no;
    private String saveUri;
    private DataBase db;
    /**
     * Search model found by performSearch. UpdatedCustomSearchLibrary clears it to null. When it
     * is not null, a save uses its type to choose between the route and stop branches.
     */
    private SearchObject searchObject;
    private String itemMiles;
    private String Uri;
    /**
     * Favourite slot taken from the "routeType" extra. With no extras it keeps the int default 0.
     * Values 0 and 1 lock the name field, and fetchAlert treats 2 as insert-only.
     */
    int routeType;
    /**
     * Code of the stop to save. GetStopCodeUrl sets it after a valid stop lookup, and
     * clickListenerOnListItem sets it from a tapped row.
     */
    String stopCode;
    private SavedRouteModel saveRoutesName;
    private ListView listAlert;
    private ArrayList<VehicleMonitoringModel> vehicleMonitoringModels;
    String stopDescription, leftStation, rightStation, leftVia, rightVia, StopName;
    Spinner spnr_reminderByMiles;
    /**
     * Stop-monitoring request for the chosen stop. When it is non-empty, the save branch without a
     * search model stores a stop instead of a route.
     */
    String stopUri;

    /**
     * applyStyle runs before setContentView, so every view inflated from the layout picks up the
     * text-size style returned by pref.getSize().
     */
    protected void onCreate(Bundle savedInstanceState) {
        Preferences pref = new Preferences(this);
        getTheme().applyStyle(pref.getSize(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_myplaces);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        Preferences preferences = new Preferences(this);

        mdatabase = new DataBaseHelper(getApplicationContext());

        // One font is loaded from the assets and handed to each label below.
        Typeface font = Typeface.createFromAsset(getAssets(), "MyriadPro-Light.otf");

        btn_back = (ImageButton) findViewById(R.id.btn_imgback);
        btn_back.setOnClickListener(this);

        txt_searchResult = (TextView) findViewById(R.id.txt_searchtxt);
        txt_searchResult.setTypeface(font);
        txt_searchResult.setTypeface(null, Typeface.BOLD);

        txt_addfav = (TextView) findViewById(R.id.txt_addfav);
        txt_addfav.setTypeface(font);
        txt_addfav.setTypeface(null, Typeface.BOLD);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setTypeface(font);
        txt_name.setTypeface(null, Typeface.BOLD);

        txt_note = (TextView) findViewById(R.id.txt_note);
        txt_note.setTypeface(font);
        txt_note.setTypeface(null, Typeface.BOLD);

        txt_notedetail = (TextView) findViewById(R.id.txt_notedetail);
        txt_notedetail.setTypeface(font);
        txt_notedetail.setTypeface(null, Typeface.BOLD);

        searchBox = (CustomAutoCompleteView) findViewById(R.id.edautocompletetext);
        // The keyboard's search key runs the same search as tapping img_search. Returning true
        // only for IME_ACTION_SEARCH leaves every other action to the default handling.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchString = searchBox.getText().toString();
                    UpdatedCustomSearchLibrary();
                    handled = true;
                }
                return handled;
            }
        });

        mPreferenceSetting = MyApplication.getInstance(this).getPreferenceSettings();
        mdatabase = new DataBaseHelper(getApplicationContext());

        // Expects each suggestion row to be a RelativeLayout whose first child is a TextView
        // holding the label as text and the data id as tag. A row built any other way fails the
        // casts.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                RelativeLayout rl = (RelativeLayout) arg1;
                TextView tv = (TextView) rl.getChildAt(0);

                searchBox.setText(tv.getText().toString());

                // Later read by performSearch, which then searches by this id rather than by the
                // visible label.
                strSearchDataId = tv.getTag().toString();
                Log.e("", "strSearchDataId " + strSearchDataId);
            }
        });
        String flag = "fav";
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(this, flag));
        SearchObject[] ObjectItemData = new SearchObject[0];
        // Starts with an empty array, so the drop-down has nothing to show at first.
        myAdapter = new AutocompleteCustomArrayAdapter(this, R.layout.list_view_row, ObjectItemData);

        searchBox.setAdapter(myAdapter);

        // Sizes the box text: hint size while it is empty, text size once it holds characters. The
        // first two callbacks set hint size, and afterTextChanged makes the final choice. For
        // example, typing "M" leaves length 1, which switches to edt_text.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.edt_hint));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.edt_hint));

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.edt_text));
                } else {
                    searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.edt_hint));
                }
            }
        });
        searchBox.setTypeface(font);
        searchBox.setTypeface(null, Typeface.BOLD);

        img_search = (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(this);

        noMatch = (TextView) findViewById(R.id.noMatch);
        llList = (LinearLayout) findViewById(R.id.ll_list);
        llAlert = (LinearLayout) findViewById(R.id.ll_alert);
        listAlert = (ListView) findViewById(R.id.listAlert);
        alert = (TextView) findViewById(R.id.tv_alert);

        edt_cangedName = (EditText) findViewById(R.id.edt_changedname);
        edt_cangedName.setTypeface(font);
        edt_cangedName.setTypeface(null, Typeface.BOLD);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        db = new DataBase(this);
        db.open();

        // Without extras, routeType stays 0 and the screen behaves as the "Bring me back home"
        // slot.
        Bundle b = getIntent().getExtras();

        if (b != null) {

            routeType = b.getInt("routeType");
        }

        // Slots 0 and 1 get a fixed, non-editable name. Any other routeType leaves the field for
        // the user to fill in.
        if (routeType == 0) {

            edt_cangedName.setText("Bring me back home");
            edt_cangedName.setFocusable(false);
            edt_cangedName.setFocusableInTouchMode(false);
            edt_cangedName.setClickable(false);
        }

        if (routeType == 1) {

            edt_cangedName.setText("Bring me to work");
            edt_cangedName.setFocusable(false);
            edt_cangedName.setFocusableInTouchMode(false);
            edt_cangedName.setClickable(false);
        }
    }

    /**
     * Returns true without inflating any items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here without any further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Three clickable views come here: back closes the screen, save stores a favourite, and
        // the search icon runs a search.
        switch (v.getId()) {

        case R.id.btn_imgback:
            finish();
            break;
            case R.id.btn_save:

                // The press animation starts first and runs whatever the checks below decide.
                Animation animAlpha = AnimationUtils.loadAnimation(Favourites_myplaces.this, R.animator.anim_1);
                v.startAnimation(animAlpha);

                // searchString is only set by a search or by the search key, so saving before any
                // search shows the toast instead.
                if (searchString != null && !searchString.isEmpty()) {

                    // An empty name field falls back to the route's ShortName from the last route
                    // response.
                    if (edt_cangedName.getText().toString().length() > 0) {

                        changedName = edt_cangedName.getText().toString();
                    } else {
                        changedName = ShortName;
                    }

                    if (searchObject != null) {
                        // Type "1" is a route. searchString here is the data id taken from the
                        // search model, so it goes straight into the stops-for-route path, with
                        // spaces turned into %20.
                        if (searchObject.getType().equalsIgnoreCase("1")) {

                            String uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/" + searchString
                                    + ".json?key=YOUR_API_KEY&includePolylines=false&version=2").replace(" ", "%20");
                            checkDB(changedName, searchObject.getShortName(), searchObject.getLongName(), Description, searchObject.getDataId(), uriMTNYCT, routeType, "false");

                        } else if (searchObject.getType().equalsIgnoreCase("2")) {

                            // Type "2" is a stop. It is saved with an empty uri and IsStop "true",
                            // and its name and short name come from the search model.
                            checkDB(changedName, searchObject.getShortName(), searchObject.getLongName(), Description, searchObject.getDataId(), "", routeType, "true");
                        }

                    } else {

                        // Without a search model, the save re-reads the box in upper case. For
                        // example, " m15 " becomes "M15".
                        searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();

                        if (searchString != null && searchString.length() > 0) {

                            // A select-bus name is reduced to the route plus "+". For example,
                            // "M15-SBS" splits on "-" into "M15", and the result is "M15+".
                            if (searchString.contains("-SBS")) {
                                String[] parts = searchString.split("-");
                                searchString = parts[0] + "+";
                            }

                            if (edt_cangedName.getText().toString().length() > 0) {

                                changedName = edt_cangedName.getText().toString();
                            } else {
                                changedName = ShortName;
                            }
                            String uriMTNYCT;

                            // A stop picked from a search or a tapped row wins over the route. Its
                            // code, name and description become the saved fields.
                            if (stopUri != null && !stopUri.isEmpty()) {
                                uriMTNYCT = stopUri.replace(" ", "%20");
                                checkDB(changedName, stopCode, StopName, stopDescription, "", uriMTNYCT, routeType, "true");
                            } else {

                                // These special cases mirror UpdatedCustomSearchLibrary. "M23"
                                // becomes "M23+" under the "MTA NYCT_" prefix. "Q6" becomes "Q06"
                                // through replace, under the "MTABC_" prefix. Every other name
                                // uses the "MTA NYCT_" prefix with its space sent as %20.
                                if (searchString.equalsIgnoreCase("M23") || (searchString.equalsIgnoreCase("Q70"))
                                        || searchString.equalsIgnoreCase("M79")) {
                                    searchString = searchString + "+";
                                    uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTA%20NYCT_"
                                            + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2").replace(" ", "%20");
                                } else if (searchString.equalsIgnoreCase("Q6") || searchString.equalsIgnoreCase("Q7") ||
                                        searchString.equalsIgnoreCase("Q8") || searchString.equalsIgnoreCase("Q9")) {
                                    searchString = searchString.replace("Q", "Q0");
                                    uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTABC_"
                                            + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
                                } else {
                                    uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_"
                                            + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2").replace(" ", "%20");
                                }
                                // Saves as a route (IsStop "false") with the route fields from the
                                // last stops-for-route response.
                                checkDB(changedName, ShortName, LongName, Description, Id, uriMTNYCT, routeType, "false");
                            }
                        } else {
                            // The box holds only spaces. The no-match text is shown and the stop
                            // list is hidden.
                            noMatch.setVisibility(View.VISIBLE);
                            txt_searchResult.setVisibility(View.VISIBLE);
                            llList.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill up route or stop number", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_search:

                searchString = searchBox.getText().toString();
                UpdatedCustomSearchLibrary();

                break;
        }
    }

    /**
     * Routes a query by its text. M23, Q70 and M79, in any case, go to the select-bus search.
     * Exactly "q6" to "q9" or "Q6" to "Q9" become zero-padded ids such as "MTABC_Q07" for
     * performSearchCustom. Everything else goes to performSearch.
     */
    private void UpdatedCustomSearchLibrary() {
        // A new search forgets the stop and the search model of the one before, so a save keeps
        // to what this search finds.
        stopUri = null;
        searchObject = null;
        if (searchString.equalsIgnoreCase("M23") || (searchString.equalsIgnoreCase("Q70"))
                || searchString.equalsIgnoreCase("M79")) {
            performNewSBS_Search();
        } else if (searchString.equals("q6") || searchString.equals("Q6")) {
            // Q6-Q9 are looked up under their zero-padded MTABC ids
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

        }

        else {
            performSearch();
        }
    }

    /**
     * Walks Siri, then ServiceDelivery, then the first StopMonitoringDelivery, then
     * MonitoredStopVisit. A non-JSON body, a missing key or an empty delivery array throws and
     * yields false. Once the visit array is present, the result is true whether it holds entries
     * or is empty.
     */
    public boolean readStopCodeData(String response) {

        boolean isValid = true;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jsonSiri = json.getJSONObject("Siri");
            JSONObject jsonServiceDelivery = jsonSiri.getJSONObject("ServiceDelivery");
            JSONArray jaStopMonitoringDelivery = jsonServiceDelivery.getJSONArray("StopMonitoringDelivery");
            JSONObject jsonMonitoredStopVisit = jaStopMonitoringDelivery.getJSONObject(0);
            JSONArray jaMonitoredStopVisit = jsonMonitoredStopVisit.getJSONArray("MonitoredStopVisit");
            if (jaMonitoredStopVisit != null && jaMonitoredStopVisit.length() > 0) {
                return true;
            } else {
                return isValid = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns false when any required key is missing or the body is not JSON. The "code" key is
     * optional, and a value that is not a number stores 0 in responsCode.
     */
    public boolean readStopRouteData(String response) {

        boolean isValid = true;
        try {
            JSONObject json = new JSONObject(response);

            if (json.has("code")) {
                try {
                    String strCode = json.getString("code").trim();
                    responsCode = Integer.parseInt(strCode);
                } catch (Exception ex) {
                    responsCode = 0;
                }
            }
            // The stops are found under data, then entry, then stopGroupings. The names and codes
            // come from data, then references, then stops.
            JSONObject jsonData = json.getJSONObject("data");
            JSONObject jsonEntry = jsonData.getJSONObject("entry");
            JSONArray jaStopGroupings = jsonEntry.getJSONArray("stopGroupings");
            // Both directions start empty, so a side this route lacks keeps no stops of the route
            // read before it.
            hashStopLeft = new HashMap<String, StopModel>();
            hashStopRight = new HashMap<String, StopModel>();
            Left_values = new ArrayList<String>();
            Right_values = new ArrayList<String>();
            // Only the first stop grouping is used. Each of its groups is sent to genStopHash,
            // which fills one direction.
            if (jaStopGroupings != null && jaStopGroupings.length() > 0) {
                JSONArray jaStopGroups = jaStopGroupings.getJSONObject(0).getJSONArray("stopGroups");
                for (int j = 0; j < jaStopGroups.length(); j++) {
                    genStopHash(jaStopGroups.getJSONObject(j));
                }
            }
            // Every stop reference whose id appears in a direction map gets its code and name
            // there. A stop listed in both directions is filled in both maps, and references for
            // ids in neither map are ignored.
            JSONArray info = jsonData.getJSONObject("references").getJSONArray("stops");
            for (int j = 0; j < info.length(); j++) {

                JSONObject objStop = info.getJSONObject(j);

                String idStop = objStop.getString("id").trim();

                if (hashStopLeft.containsKey(idStop)) {

                    StopModel stopModel = hashStopLeft.get(idStop);
                    stopModel.setCode(objStop.getString("code"));
                    stopModel.setName(objStop.getString("name"));
                    hashStopLeft.put(idStop, stopModel);
                }

                if (hashStopRight.containsKey(idStop)) {

                    StopModel stopModel = hashStopRight.get(idStop);
                    stopModel.setCode(objStop.getString("code"));
                    stopModel.setName(objStop.getString("name"));
                    hashStopRight.put(idStop, stopModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    int responsCode = 0;

    /**
     * Group id "0" fills the left direction and its title. Any other id fills the right one. id,
     * name and stopIds are all read before any field changes, so a group missing one of them is
     * skipped whole.
     */
    public void genStopHash(JSONObject object) {
        try {
            String id = object.getString("id");
            JSONObject name = object.getJSONObject("name");
            JSONArray stopIds = object.getJSONArray("stopIds");
            if (id.equalsIgnoreCase("0")) {
                titleLeft = name.getString("name");
                // Each call replaces that side's map and list. If two groups both have ids other
                // than "0", only the last one's stops remain on the right.
                hashStopLeft = new HashMap<String, StopModel>();
                Left_values = new ArrayList<String>();
                if (stopIds != null && stopIds.length() > 0) {
                    for (int i = 0; i < stopIds.length(); i++) {
                        StopModel stopModel = new StopModel();
                        // Ids are trimmed once and used both as list entries and as map keys, so
                        // readStopRouteData and readVehicleMoniteringData must look them up
                        // trimmed too.
                        Left_values.add(stopIds.getString(i).trim());
                        stopModel.setId(stopIds.getString(i).trim());
                        hashStopLeft.put(stopIds.getString(i).trim(), stopModel);
                    }
                }
            } else {
                titleRight = name.getString("name");
                hashStopRight = new HashMap<String, StopModel>();
                Right_values = new ArrayList<String>();
                if (stopIds != null && stopIds.length() > 0) {
                    for (int i = 0; i < stopIds.length(); i++) {
                        StopModel stopModel = new StopModel();
                        Right_values.add(stopIds.getString(i).trim());
                        stopModel.setId(stopIds.getString(i).trim());
                        hashStopRight.put(stopIds.getString(i).trim(), stopModel);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * For each VehicleActivity, takes the stop the bus is calling at and its PresentableDistance,
     * and writes that distance to the matching stop in either direction. If two vehicles call at
     * the same stop, the later one's distance wins. A missing key in any activity ends the loop,
     * and the stops not reached keep no distance.
     */
    public void readVehicleMoniteringData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jsonSiri = json.getJSONObject("Siri");
            JSONObject jsonServiceDelivery = jsonSiri.getJSONObject("ServiceDelivery");
            JSONArray vehicledelivery = jsonServiceDelivery.getJSONArray("VehicleMonitoringDelivery");
            if (vehicledelivery != null && vehicledelivery.length() > 0) {

                JSONArray vehicleActivity = vehicledelivery.getJSONObject(0).getJSONArray("VehicleActivity");

                for (int j = 0; j < vehicleActivity.length(); j++) {
                    JSONObject jsonObj = vehicleActivity.getJSONObject(j);
                    JSONObject jsonMonitoredVehicleJourney = jsonObj.getJSONObject("MonitoredVehicleJourney");
                    JSONObject jsonMonitoredCall = jsonMonitoredVehicleJourney.getJSONObject("MonitoredCall");
                    String StopPointRef = jsonMonitoredCall.getString("StopPointRef").trim();
                    JSONObject jsonExtension = jsonMonitoredCall.getJSONObject("Extensions");
                    JSONObject jsonDistances = jsonExtension.getJSONObject("Distances");
                    String PresentableDistance = jsonDistances.getString("PresentableDistance");

                    // The null checks let this run even when no route data has been parsed yet.
                    if (hashStopLeft != null && hashStopLeft.containsKey(StopPointRef)) {
                        StopModel stopModel = hashStopLeft.get(StopPointRef);
                        stopModel.setPresentableDistance(PresentableDistance);
                        hashStopLeft.put(StopPointRef, stopModel);
                    }

                    if (hashStopRight != null && hashStopRight.containsKey(StopPointRef)) {
                        StopModel stopModel = hashStopRight.get(StopPointRef);
                        stopModel.setPresentableDistance(PresentableDistance);
                        hashStopRight.put(StopPointRef, stopModel);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then builds the request from the upper-cased box text with "+" added
     * after the route name. "Q70" goes under "MTABC_" and the other names under "MTA NYCT_".
     * GetStopForuriMTANYCT turns the space in that prefix into %20.
     */
    public void performNewSBS_Search() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(this)) {


            searchString = searchBox.getText().toString();

            if (searchString != null && !searchString.isEmpty()) {

                searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();

                // Text made only of spaces trims to empty. It is passed to
                // performNotRecogniseSearch, and searchString is then marked "error_search".
                if (searchString != null && searchString.length() > 0) {

                    String uriMTNYCT;
                    if (searchString.equals("Q70")) {

                        uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTABC_"
                                + searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2");

                    } else {
                        uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_"
                                + searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2");
                    }

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                } else {

                    performNotRecogniseSearch();
                    searchString = "error_search";
                }
            } else {

                Toast.makeText(this, "Please key in route or stop code", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Fetches live vehicle positions for the route Id set by the stops-for-route task, then draws
     * the stop list. It runs only after GetStopForRoute has filled the direction maps.
     */
    public class GetDistance extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "-1";

            try {
                String uri = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_API_KEY&LineRef=" + Id.trim();

                // Route ids can end in "+", as in "M23+". Sending it as %2B keeps the server from
                // reading it as a space in the query.
                uri = uri.replace(" ", "%20").replace("+", "%2B");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A "-1" (failed request) or an empty body skips the distances and alerts. The stop
            // list is still drawn, without bus positions.
            if (!result.equals("") && !result.equals("-1")) {
                readVehicleMoniteringData(result);
                readVehicleAlertData(result);
            }


            txt_searchResult.setVisibility(View.VISIBLE);
            setList();
            btn_save.setVisibility(View.VISIBLE);
            noMatch.setVisibility(View.GONE);
            txt_searchResult.setVisibility(View.VISIBLE);
            llList.setVisibility(View.VISIBLE);

            // Closes the dialog opened by GetStopForuriMTANYCT, which ends the route search chain.
            if (PDialog != null) {
                PDialog.dismiss();
            }

        }
    }

    /**
     * Builds one VehicleMonitoringModel per situation element and shows them in listAlert. An
     * empty SituationExchangeDelivery array hides the alert block. A missing key leaves the block
     * as it was.
     */
    public void readVehicleAlertData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jSiri = json.getJSONObject("Siri");
            JSONObject jServiceDelivery = jSiri.getJSONObject("ServiceDelivery");
            JSONArray jaSituatinExchange = jServiceDelivery.getJSONArray("SituationExchangeDelivery");
            if (jaSituatinExchange != null && jaSituatinExchange.length() > 0) {
                JSONArray PtSituationElement = jaSituatinExchange.getJSONObject(0).getJSONObject("Situations").getJSONArray("PtSituationElement");
                vehicleMonitoringModels = new ArrayList<>();
                for (int i = 0; i < PtSituationElement.length(); i++) {
                    JSONObject jsonObj = PtSituationElement.getJSONObject(i);
                    vehicleMonitoringModels.add(new VehicleMonitoringModel(jsonObj));
                    llAlert.setVisibility(View.VISIBLE);
                    Log.i("Alert", jsonObj.getString("Description"));
                }
                CustomVehicleAlertAdapter adp = new CustomVehicleAlertAdapter(Favourites_myplaces.this, vehicleMonitoringModels);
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
     * Rebuilds llList: the right direction first, then the left. Each has a "ShortName to title"
     * header followed by its stops in response order.
     */
    public void setList() {
        llList.removeAllViews();

        if (Right_values != null && Right_values.size() > 0) {
            addViewInList(null, true, true, ShortName + " to " + titleRight, false, false);
            for (int i = 0; i < Right_values.size(); i++) {
                // The first stop drops its top connector and the last stop drops its bottom one.
                // With three stops, i=0 is first, i=2 is last and i=1 keeps both. With a single
                // stop, i=0 takes the first branch only, so its bottom connector stays.
                if (i == 0) {
                    addViewInList(hashStopRight.get(Right_values.get(i)), false, true, "", true, false);
                } else if (i == Right_values.size() - 1) {
                    addViewInList(hashStopRight.get(Right_values.get(i)), false, true, "", false, true);
                } else {
                    addViewInList(hashStopRight.get(Right_values.get(i)), false, true, "", false, false);
                }

            }
        }

        if (Left_values != null && Left_values.size() > 0) {

            addViewInList(null, true, false, ShortName + " to " + titleLeft, false, false);
            for (int i = 0; i < Left_values.size(); i++) {
                if (i == 0) {
                    addViewInList(hashStopLeft.get(Left_values.get(i)), false, false, "", true, false);
                } else if (i == Left_values.size() - 1) {
                    addViewInList(hashStopLeft.get(Left_values.get(i)), false, false, "", false, true);
                } else {
                    addViewInList(hashStopLeft.get(Left_values.get(i)), false, false, "", false, false);
                }
            }
        }
        // Dismissing here as well covers callers other than GetDistance that build the list.
        if (PDialog != null) {
            PDialog.dismiss();
        }
    }

    /**
     * Only stop rows get this listener. Title rows and arrival rows from a stop search never
     * change the chosen stop.
     */
    OnClickListener clickListenerOnListItem = new OnClickListener() {

        @Override
        public void onClick(View v) {

            String strCode = "";
            String strName = "";
            String tag = v.getTag().toString();
            String[] strRepSplit;
            // tag is "code,name"
            if (tag.contains(",")) {
                // Splitting on every comma means a name that contains a comma keeps only its first
                // piece. For example, "123,Main St, Ave" gives the name "Main St".
                strRepSplit = tag.split(",");
                strCode = strRepSplit[0];
                strName = strRepSplit[1];
            }

            // stopUri, stopCode and StopName come from the tapped stop, and a tag without a comma
            // leaves strCode empty. A later save then stores the favourite as a stop.
            stopUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + strCode;
            stopCode = strCode;
            StopName = strName;

            Log.e("stop Uri", stopUri);
        }
    };

    /**
     * Direction headings written by genStopHash for groups "0" and other ids. They are read by
     * setList and addViewInList.
     */
    String titleLeft, titleRight;


    /**
     * Inflates one row into llList. Header rows use the direction's layout and title. Stop rows
     * show the stop name, a bus icon and the distance when a bus is reported there, and carry
     * "code,name" as their tag.
     */
    @SuppressLint("ResourceAsColor")
    public void addViewInList(StopModel stopNameModel, boolean isTitle,
                              boolean isRight, String title, boolean isFirst, boolean isLast) {

        try {
            View itemList;
            if (isTitle) {
                if (isRight) {
                    itemList = getLayoutInflater().inflate(R.layout.item_list_stop_title_right, llList, false);
                    itemList.setTag(Stop_right);

                    // The heading is split at the first and second "via". For example, "Downtown
                    // via 5 Av" gives the station "Downtown " and the via part " 5 Av". A heading
                    // without "via" keeps the whole text as the station.
                    String right = titleRight;
                    if (right.contains("via")) {
                        String parts[] = right.split("via");
                        rightStation = parts[0];
                        rightVia = parts[1];
                    } else {
                        rightStation = titleRight;
                        rightVia = "";
                    }
                    Log.e("right", "" + title);
                } else {
                    itemList = getLayoutInflater().inflate(R.layout.item_list_stop_title_left, llList, false);
                    itemList.setTag(Stop_left);

                    String left = titleLeft;
                    if (left.contains("via")) {
                        String Lparts[] = left.split("via");
                        leftStation = Lparts[0];
                        leftVia = Lparts[1];
                        Log.e("ABC", leftStation + leftVia);
                    } else {
                        leftStation = titleLeft;
                        leftVia = "";
                    }

                }

                TextView tv_title = (TextView) itemList.findViewById(R.id.tv_title);
                tv_title.setText(title);

            } else {
                // Built before the null checks, so a stop id missing from the map makes getName
                // throw. The catch at the end then drops the row.
                String Name = "<b>" + stopNameModel.getName().trim() + "&nbsp;&nbsp;</b>";
                String distance = "<font color='#000000'><b>" + stopNameModel.getPresentableDistance() + "</b></font>";

                if (isRight) {
                    itemList = getLayoutInflater().inflate(R.layout.item_list_stop_right, llList, false);
                    TextView tv_name = (TextView) itemList.findViewById(R.id.tv_name);
                    View view = itemList.findViewById(R.id.view);

                    if (stopNameModel != null) {

                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        // Without a distance, the name is plain text. With one, it is bold,
                        // followed by two non-breaking spaces.
                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            builder.append(Html.fromHtml(Name));

                        } else {

                            builder.append(stopNameModel.getName().trim());

                        }


                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            // The space just appended is the one character the ImageSpan covers,
                            // which turns it into the bus icon. The second space separates the
                            // icon from the bold distance. The result reads like "Main St  [bus] 2
                            // stops away".
                            builder.append(" ");

                            builder.setSpan(new ImageSpan(Favourites_myplaces.this, R.drawable.bus_iconsmall2), builder.length() - 1, builder.length(), 0);
                            builder.append(" ");

                            builder.append(Html.fromHtml(distance));
                        }

                        if (isFirst) {
                            itemList.findViewById(R.id.view_up).setBackgroundColor(android.R.color.transparent);
                        }

                        if (isLast) {
                            itemList.findViewById(R.id.view_down).setBackgroundColor(android.R.color.transparent);
                        }


                        tv_name.setText(builder);
                        view.setTag(stopNameModel.getCode());
                        // clickListenerOnListItem splits this tag back into code and name.
                        itemList.setTag(stopNameModel.getCode() + "," + stopNameModel.getName());
                    }
                } else {
                    itemList = getLayoutInflater().inflate(R.layout.item_list_stop_left, llList, false);
                    View view = itemList.findViewById(R.id.view);
                    // This tag is replaced by the stop code a few lines below whenever the model
                    // is not null.
                    view.setTag(ShortName);
                    TextView tv_name = (TextView) itemList.findViewById(R.id.tv_name);

                    if (stopNameModel != null) {

                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            // Left rows add one more trailing space than right rows before the
                            // icon.
                            builder.append(Html.fromHtml(Name) + " ");

                        } else {

                            builder.append(stopNameModel.getName().trim() + " ");

                        }


                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            builder.append(" ");

                            builder.setSpan(new ImageSpan(Favourites_myplaces.this, R.drawable.bus_iconsmall2), builder.length() - 1, builder.length(), 0);
                            builder.append(" ");

                            builder.append(Html.fromHtml(distance));
                        }

                        tv_name.setText(builder);
                        view.setTag(stopNameModel.getCode());
                        itemList.setTag(stopNameModel.getCode() + "," + stopNameModel.getName());
                        if (isFirst) {
                            itemList.findViewById(R.id.view_up).setBackgroundColor(android.R.color.transparent);

                        }

                        if (isLast) {
                            itemList.findViewById(R.id.view_down).setBackgroundColor(android.R.color.transparent);

                        }


                    }

                }
                // Set only on stop rows. Header rows get no listener.
                itemList.setOnClickListener(clickListenerOnListItem);
            }
            // Any exception while building the row skips this call, so that row is never added.
            llList.addView(itemList);
        } catch (Exception e) {

        }
    }


    /**
     * Looks for a saved row with the same short name in the same slot. If one exists, only a toast
     * is shown. Otherwise fetchAlert stores the favourite. A null ShortName is concatenated into
     * the selection as the text null.
     */
    public void checkDB(String changedName, String ShortName, String longName, String Description, String Id, String Uri, int type, String IsStop) {

        // quotes are doubled so the name cannot break the raw selection
        String safeShortName = ShortName == null ? null : ShortName.replace("'", "''");
        c = db.fetchAlert("tbl_saveRoute", 1, "shortName='" + safeShortName + "' AND Type='" + type + "'");

        // The cursor is closed on both branches before the next query reuses the field.
        if (c != null && c.getCount() > 0) {
            c.close();
            Toast.makeText(Favourites_myplaces.this, "Your Route is already Saved", Toast.LENGTH_LONG).show();
        } else {
            if (c != null) {
                c.close();
            }
            fetchAlert(changedName, ShortName, longName, Description, Id, Uri, type, IsStop);
        }
    }

    /**
     * The saved values are, in order: display name, long name, description, request uri, short
     * name, id, slot type, stop flag, and the short name again.
     */
    private void fetchAlert(String changedName, String ShortName, String longName, String Description, String Id, String Uri, int type, String IsStop) {

        String[] values;
        if (IsStop.equalsIgnoreCase("false")) {
            values = new String[]{changedName, longName, Description, Uri, ShortName, Id, String.valueOf(type), IsStop, ShortName};
        } else {
            values = new String[]{changedName, longName, Description, Uri, ShortName, Id, String.valueOf(type), IsStop, ShortName};
        }

        c = db.fetchAlert("tbl_saveRoute", 1, "Type='" + type + "'");

        // Slot 2 always adds a new row. The other slots replace the row the query returns for that
        // type, or add one when there is none.
        if (type == 2) {

            db.createAlert("tbl_saveRoute", 1, values);
            c.close();

        } else if (c != null && c.getCount() > 0) {
            String id = c.getString(c.getColumnIndex("sr_no"));
            db.updateAlert("tbl_saveRoute", 1, Long.parseLong(id), values);
            c.close();
            Toast.makeText(this, "Your Route Saved", Toast.LENGTH_LONG).show();

        } else {
            db.createAlert("tbl_saveRoute", 1, values);
            c.close();
        }

        // Every branch returns result code 3 with the display name and finishes. Stop saves return
        // the stopCode field as "shortName", not the ShortName argument.
        if (type == 0 || type == 1) {

            if (IsStop.equalsIgnoreCase("true")) {
                Intent intent = new Intent();
                intent.putExtra("routeName", changedName);
                intent.putExtra("shortName", stopCode);
                setResult(3, intent);
                finish();

            } else {
                Intent intent = new Intent();
                intent.putExtra("routeName", changedName);
                intent.putExtra("shortName", ShortName);
                setResult(3, intent);
                finish();
            }

        } else {

            if (IsStop.equalsIgnoreCase("true")) {
                Intent intent = new Intent();
                intent.putExtra("routeName", changedName);
                intent.putExtra("shortName", stopCode);
                setResult(3, intent);
                finish();

            } else {
                Intent intent = new Intent();
                intent.putExtra("routeName", changedName);
                intent.putExtra("shortName", ShortName);
                setResult(3, intent);
                finish();
            }
        }

    }

    /**
     * Fetches a stop's upcoming visits and draws one header per line followed by its visit rows.
     * It is started by GetStopCodeUrl after the stop code has been checked.
     */
    public class GetStopMonitoringdata extends AsyncTask<String, Integer, String> {
        ProgressDialog PDialog;
        String uri;

        public GetStopMonitoringdata(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog belongs to the task's own field, not the activity's PDialog.
            PDialog = ProgressDialog.show(Favourites_myplaces.this, "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "-1";
            try {
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.errorLog("result :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Alerts are read from the same response before the visits are drawn, so a stop with
            // no visits can still show its alerts.
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            String tmpPublishedLineName = "";
            readStopAlertData(result);
            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {

                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());

                // Sorting by short name groups each line's visits together. That lets the loop
                // print a header only when the line name changes. For example, lines B1, B1, B3
                // give header B1, two rows, header B3, one row.
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);
                llList.removeAllViews();

                for (int i = 0; i < stopMonitoringModels.size(); i++) {

                    // These fields are overwritten on every pass. After the loop they hold the
                    // last visit in sorted order, and the save uses those values for StopName and
                    // stopDescription.
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();
                    stopDescription = stopMonitoringModels.get(i).getDescription();

                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + tmpPublishedLineName.trim());
                    if (!publishedLineName.trim().equals(tmpPublishedLineName.trim())) {
                        Logger.errorLog("equals :: " + " :: In title is true");
                        tmpPublishedLineName = publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }

                    addViewInList(stopMonitoringModels.get(i), false);

                    noMatch.setVisibility(View.GONE);
                    txt_searchResult.setVisibility(View.VISIBLE);
                    llList.setVisibility(View.VISIBLE);
                    btn_save.setVisibility(View.VISIBLE);
                    PDialog.dismiss();
                }
            } else {

                // Save stays visible even with no visits, so a stop can be saved while nothing is
                // running.
                noMatch.setText("No scheduled service at this time");
                noMatch.setVisibility(View.VISIBLE);
                txt_searchResult.setVisibility(View.VISIBLE);
                llList.setVisibility(View.GONE);
                btn_save.setVisibility(View.VISIBLE);

                try {
                    PDialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Handles the Q6 to Q9 ids that UpdatedCustomSearchLibrary already rewrote. The local
     * database's search type decides between a route lookup ("1") and a stop lookup ("2"). Any
     * other type goes to performNotRecogniseSearch.
     */
    public void performSearchCustom() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getBaseContext())) {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(getBaseContext());

            if (searchString != null && !searchString.isEmpty()) {

                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {

                    String uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/" + searchString
                            + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
                    Log.e(TAG, "Url in search route >> " + uriMTNYCT);
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                } else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {

                    String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Url in search stop >> " + uri);
                    new GetStopCodeUrl(uri, searchString).execute("");

                } else {
                    // performNotRecogniseSearch re-reads the box, so the MTABC_ rewrite is dropped
                    // there. For example, a box holding "Q7" is requested as "MTA NYCT_Q7".
                    performNotRecogniseSearch();
                }
            } else {
                Toast.makeText(getBaseContext(), "Please key in your route or stop", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Searches by the tapped suggestion's id when there is one, otherwise by the box text. The
     * search model found is kept in searchObject for the save.
     */
    public void performSearch() {

        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(this)) {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(this);

            // A suggestion picked from the list wins over the text it put in the box.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
                searchString = strSearchDataId;
            } else {
                searchString = searchBox.getText().toString();
            }
            Log.e("performSearch", searchString + " :: " + strSearchDataId);
            if (searchString != null && !searchString.isEmpty()) {
                // A route id from the model is used whole in the path. A stop id is sent as
                // MonitoringRef to the stop-monitoring request.
                searchObject = dataBaseHelper.getSearchModel(searchString);
                if (searchObject != null && searchObject.getType().equalsIgnoreCase("1")) {

                    String uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/" + searchString
                            + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
                    Log.e(TAG, "Url in search route >> " + uriMTNYCT);
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                } else if (searchObject != null && searchObject.getType().equalsIgnoreCase("2")) {

                    String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Url in search stop >> " + uri);
                    new GetStopCodeUrl(uri, searchString).execute("");

                } else {
                    performNotRecogniseSearch();
                }
            } else {
                Toast.makeText(this, "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last resort for text the local database does not know. A box text that exactly equals a name
     * in Common.namelist is swapped for the code at the same index in Common.codelist. Anything
     * else is upper-cased, with the "-SBS" rule applied, and tried as a route under "MTA NYCT_".
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(this)) {

            searchString = searchBox.getText().toString();

            if (searchString != null && !searchString.isEmpty()) {

                if (Common.namelist.contains(searchString)) {

                    int position = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(position).toString().toUpperCase(Locale.getDefault()).trim();

                    String uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_"
                            + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else {

                    // Text made only of spaces trims to empty and sends no request and shows no
                    // message.
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();

                    if (searchString != null && searchString.length() > 0) {

                        if (searchString.contains("-SBS")) {
                            String[] parts = searchString.split("-");
                            searchString = parts[0] + "+";
                        }
                        String uriMTNYCT = ("http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_"
                                + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
                        new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                    }
                }
            } else {
                Toast.makeText(this, "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step for a route. It fetches the same stops-for-route uri, fills the direction maps
     * through readStopRouteData, and hands over to GetDistance for the bus positions.
     */
    public class GetStopForRoute extends AsyncTask<String, Integer, String> {
        String uri;

        public GetStopForRoute(String uri) {

            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "-1";

            try {

                // The query, from "?" on, is sent as it is, while the path only gets spaces
                // turned into %20. The uri must contain "?", because indexOf returning -1 makes
                // substring throw.
                String query = uri.substring(uri.indexOf("?"));
                String path = uri.substring(0, uri.indexOf("?")).replace(" ", "%20");
                uri = path + query;

                Logger.errorLog("@uri :: " + uri);
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                boolean isValid = readStopRouteData(result);

                if (!isValid) {
                    PDialog.dismiss();

                    Common.showAlertDialog2(Favourites_myplaces.this, "Info", "Bad response form server. Please try again.", true, false);

                } else {
                    // GetDistance draws the list and dismisses PDialog, so the dialog stays up
                    // between these two tasks.
                    new GetDistance().execute("");
                }

            } else {
                PDialog.dismiss();
                Common.showAlertDialog(Favourites_myplaces.this, "Info", "Bad response form server. Please try again.", false, false);
            }
        }
    }


    /**
     * Checks that a stop code returns a readable stop-monitoring response, then loads its visits.
     * Its searchString is the code given to it, separate from the activity's field.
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
            String result = "-1";

            try {
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A failed request only dismisses the dialog, so the screen keeps what it showed
            // before, with no message.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {


                boolean isValid = readStopCodeData(result);

                if (!isValid) {
                    if (PDialog != null) {
                        PDialog.dismiss();
                    }

                    // A response that cannot be parsed counts as no match. The list is hidden and
                    // the no-match text shown.
                    noMatch.setVisibility(View.VISIBLE);
                    txt_searchResult.setVisibility(View.VISIBLE);
                    llList.setVisibility(View.GONE);

                } else {
                    if (Common.isNetworkAvailable(Favourites_myplaces.this)) {

                        // Keeping this uri and code makes a later save store the favourite as
                        // this stop instead of a route.
                        stopUri = uri;
                        stopCode = searchString;
                        new GetStopMonitoringdata(uri).execute("");

                    } else {
                        Toast.makeText(Favourites_myplaces.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }
            } else {


                try {
                    PDialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Fallback for a route that the "MTA NYCT_" request could not fetch. It retries under
     * "MTABC_". On success it fills the route fields and continues with GetStopForRoute on the
     * same uri. On failure it treats the query as a stop code.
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
            String result = "-1";

            try {

                uriMTABC = uriMTABC.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                // The route fields always come from the first model in the response.
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }


                    if (Common.isNetworkAvailable(Favourites_myplaces.this)) {

                        new GetStopForRoute(uriMTABC).execute("");

                    } else {
                        Toast.makeText(Favourites_myplaces.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
                PDialog.dismiss();
            } else {
                // A failed "MTABC_" request ends the route attempts. The query is then tried as a
                // stop code through GetStopCodeUrl.
                String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                new GetStopCodeUrl(uri, searchString).execute("");
            }
        }
    }

    /**
     * First request of a route search. It opens the shared PDialog that later tasks dismiss, then
     * either fills the route fields and starts GetStopForRoute, or falls back to the "MTABC_"
     * prefix when the request fails.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;


        public GetStopForuriMTANYCT(String uriMTNYCT) {

            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the activity field, so GetDistance, GetStopForRoute and GetStopCodeUrl can
            // close it later.
            PDialog = ProgressDialog.show(Favourites_myplaces.this, "", "Please wait...");
            PDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "-1";

            try {
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.errorLog("@Response download :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                // A readable response with no route models starts no further request. The dialog
                // is dismissed below and the list is left as it was.
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    if (Common.isNetworkAvailable(Favourites_myplaces.this)) {

                        PDialog.dismiss();
                        new GetStopForRoute(uriMTNYCT).execute("");

                    } else {
                        Toast.makeText(Favourites_myplaces.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }
                PDialog.dismiss();
            } else {

                PDialog.dismiss();
                // The fallback uses the activity's searchString as it stands. Any "+" that was
                // added only inside the original uri is not carried over.
                String uriMTABC = ("http://bustime.mta.info/api/where/stops-for-route/MTABC_"
                        + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
                new GetStopForuriMTABC(uriMTABC).execute("");
            }
        }
    }


    /**
     * Situations fill the alert list, apart from the visits in stopMonitoringModels. With no
     * situations, the alert block is hidden.
     */
    public void readStopAlertData(String response) {
        // A missing Siri, ServiceDelivery or SituationExchangeDelivery key is caught here and
        // leaves the alert block as it was.
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jSiri = json.getJSONObject("Siri");
            JSONObject jServiceDelivery = jSiri.getJSONObject("ServiceDelivery");
            JSONArray jaSituatinExchange = jServiceDelivery.getJSONArray("SituationExchangeDelivery");
            if (jaSituatinExchange != null && jaSituatinExchange.length() > 0) {
                JSONArray PtSituationElement = jaSituatinExchange.getJSONObject(0).getJSONObject("Situations").getJSONArray("PtSituationElement");
                ArrayList<StopMonitoringModel> alerts = new ArrayList<StopMonitoringModel>();
                // A present but empty element list shows no rows and does not change the block's
                // visibility.
                for (int i = 0; i < PtSituationElement.length(); i++) {
                    JSONObject jsonObj = PtSituationElement.getJSONObject(i);
                    alerts.add(new StopMonitoringModel(jsonObj));
                    llAlert.setVisibility(View.VISIBLE);

                }
                CustomStopAlertAdapter adp = new CustomStopAlertAdapter(Favourites_myplaces.this, alerts);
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
     * Adds one row for a stop visit. A header shows the line name and destination joined by a
     * space, and a visit row shows only the trimmed distance. Neither kind gets a click listener,
     * and any exception drops the row.
     */
    public void addViewInList(StopMonitoringModel model, boolean isTitle) {
        try {
            View itemList;
            if (isTitle) {
                itemList = getLayoutInflater().inflate(R.layout.item_title_one_stop, llList, false);
                TextView tv_title = (TextView) itemList.findViewById(R.id.tv_stop_title);
                tv_title.setText(model.getPublishedLineName() + " " + model.getDestinationName());
            } else {
                itemList = getLayoutInflater().inflate(R.layout.item_list_one_stop, llList, false);
                TextView distance = (TextView) itemList.findViewById(R.id.tv_milesAway);
                distance.setText(model.getPresentableDistance().trim());
            }
            llList.addView(itemList);
        } catch (Exception e) {
        }
    }

}
