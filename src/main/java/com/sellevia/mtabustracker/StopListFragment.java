/*
 * Shows the stops of one bus route in both directions as a scrollable list, marks where live
 * vehicles are and shows service alerts, and lets the user search for another route or stop from
 * the same screen. onCreateView reads the route from the hosting activity's intent and starts
 * GetStopForRoute. That task fills the two direction maps through readStopRouteData and
 * genStopHash, then chains GetDistance, whose response annotates the stops and alerts before
 * setList rebuilds every row. Searches pass through UpdatedCustomSearchLibrary, performSearch,
 * performSearchCustom, performNewSBS_Search or performNotRecogniseSearch and end in tasks that
 * either open StopMonitoringActivity for a stop or relaunch StopListActivity for a route. All
 * tasks share the PDialog field and the direction maps, so each task that shows a dialog replaces
 * the reference the others will dismiss.
 */
package com.sellevia.mtabustracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelix.AutocompleteCustomArrayAdapter;
import com.normelix.CustomVehicleAlertAdapter;
import com.normelix.SaveRouteAdapter;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesData;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.prinerex.Preferences;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") public
class StopListFragment extends Fragment implements View.OnClickListener,ObservableScrollView.Callbacks
{

	/**
	 * img_refresh spins while GetStopForRouteRefresh and GetDistance run, and only
	 * GetDistance.onPostExecute stops it; img_search opens the search panel.
	 */
	ImageView			img_refresh, img_search;

	/**
	 * Stop ids of the direction whose group id is not "0", in the order the server lists them;
	 * setList walks this list because hashStopRight has no order.
	 */
	private ArrayList<String>	Right_values;
	/**
	 * Stop ids of the direction whose group id is "0", in server order, used by setList the same
	 * way for hashStopLeft.
	 */
	private ArrayList<String>	Left_values;
	/**
	 * Opened in onCreateView, reopened and closed around each save in addReminderDataInDatabase,
	 * and replaced by showMyRoutes with an instance built on the context it is given.
	 */
	private DataBase			db;

	/**
	 * Stop id to StopModel for each direction. genStopHash creates entries that hold only the id,
	 * readStopRouteData adds code and name, and readVehicleMoniteringData adds the presentable
	 * distance. Each genStopHash call builds a new map for its side, so a refresh drops old
	 * distances.
	 */
	private HashMap<String, StopModel>	hashStopRight, hashStopLeft;
	/**
	 * Current search term; the search methods rewrite it into prefixed route ids or converted
	 * codes, and GetStopForuriMTANYCT and GetStopForuriMTABC read it again in their fallbacks.
	 */
	private String						searchString;

	/**
	 * Alerts parsed by readVehicleAlertData; replaced whenever a response holds a situation
	 * delivery.
	 */
	private ArrayList<VehicleMonitoringModel>	vehicleMonitoringModels;

	private ListView							listAlert;

	private TextView							tvAlert;

	/**
	 * Made visible by readVehicleAlertData in both its branches, whether or not any alert exists.
	 */
	RelativeLayout				hiddenlayout;
	LinearLayout				ll_text, ll_search, yellowlayout, bluelayout;
	TextView					txt_viarout, txt_startEnd, textViewTitle, textviewDescription, longnamescroll1,
								longnamescroll2;
	ImageButton					btn_back;
	/**
	 * Static, so every instance shares one reference: the view set by the most recent
	 * onCreateView.
	 */
	public static CustomAutoCompleteView		searchBox;

	private Toolbar				toolbar;
	/**
	 * Bundle key under which newInstant stores the category name in the fragment arguments.
	 */
	public static final String	ARG_CATEGORY	= "category";

	/**
	 * Reports scroll changes to this fragment through the Callbacks interface; onScrollChanged
	 * moves the refresh bar from them.
	 */
	private ObservableScrollView mObservableScrollView;
	private View mPlaceholderView;
	private LinearLayout llList, llAlert;
	/**
	 * Identity of the shown route. ShortName, LongName and dataId start from the intent extras;
	 * dataId is the route id sent as LineRef to vehicle monitoring and passed to SetAlarm and
	 * StopMonitoringActivity. The route-search tasks overwrite these before relaunching.
	 */
	private String				LineRef			= "", ShortName = "", LongName = "", dataId = "";
	private Button				remind, saveRoute;
	/**
	 * Uri is the stops-for-route address from the intent that GetStopForRoute and
	 * GetStopForRouteRefresh fetch; it must contain "?" for their path/query split.
	 */
	private String				Uri, Description;
	/**
	 * Static search state shared by all instances. The two search fields take the tag of a picked
	 * suggestion; the two tags mark the direction title rows so the jump bars can find them with
	 * findViewWithTag.
	 */
	static String				strSearchShortName = "", Tag_Stop_Right = "Stop_right",
								Tag_Stop_Left = "Stop_left",strSearchDataId="";

	/**
	 * Single progress dialog slot for every task. The latest onPreExecute overwrites it, so a
	 * dismiss in one task closes whichever dialog was shown last.
	 */
	private ProgressDialog		PDialog;
	/**
	 * Cursor over saved routes, filled and closed inside showMyRoutes.
	 */
	private Cursor				c;
	DataBaseHelper				mdatabase;
	/**
	 * Static like searchBox; onCreateView sets it to an adapter over an empty array.
	 */
	public static ArrayAdapter<SearchObject>	myAdapter;
	/**
	 * Parsed by JsonParser.readStopRouteData in the route-search tasks; only its first element is
	 * read.
	 */
	private ArrayList<StopsForRoutesModel> stopsForRoutesModels = null;
	public final String	TAG = "StoplistFragment";
	/**
	 * The numeric "code" field of the last stops-for-route response, or 0 when the field is empty
	 * or not a number.
	 */
	private int responsCode = 0;
	DataBaseHelper mDatabaseHelper;
	/**
	 * Direction names taken from the stop group "name" objects; used in the title rows, the jump
	 * bars and the via splitting in addViewInList.
	 */
	private String titleRight,titleLeft;
	List<RoutesData> mList;
	private Animation rotation;
	private ListView saveRouteList;
	private ArrayList<SavedRouteModel> saveRoutesNameModels;
	/**
	 * Scratch values for the row being read from the saved-route cursor in showMyRoutes.
	 */
	private SavedRouteModel saveRoutesName;
	private String saveSr_no, saveShortName, saveLongName, saveDescription,saveUri;
	/**
	 * Parts of the direction titles split at "via" in addViewInList.
	 */
	String leftStation,rightStation,leftVia,rightVia;
	private String saveId;

	/**
	 * Puts the category name into the arguments bundle under ARG_CATEGORY before returning the new
	 * fragment.
	 */
	public static StopListFragment newInstant(String catName) {
		Log.e("categoryname in category fragment =", catName);
		StopListFragment fragmentCategory = new StopListFragment();
		Log.e("los", "ssss");
		Bundle bundle = new Bundle();
		bundle.putString(ARG_CATEGORY, catName);
		fragmentCategory.setArguments(bundle);
		return fragmentCategory;
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	/**
	 * Builds the screen, wires the scroll, jump-bar, search and button listeners, reads the route
	 * extras and starts the first load. The view is returned before any data arrives; rows appear
	 * when GetDistance calls setList.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Applied before inflate so the inflated views resolve their attributes with the chosen
		// size style; the true flag lets it override values already in the theme.
		getActivity().getTheme().applyStyle(new Preferences(getActivity()).getSize(),true);
		View view = inflater.inflate(R.layout.frag_stop_list, container, false);
		// Left open after this method; addReminderDataInDatabase opens it again and closes it.
		db = new DataBase(getActivity().getBaseContext());
		db.open();
		toolbar = (Toolbar) view.findViewById(R.id.app_bar);
		mDatabaseHelper = new DataBaseHelper(getActivity());

		// The host must be an AppCompatActivity or this cast throws.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.setSupportActionBar(toolbar);
		hiddenlayout = (RelativeLayout) view.findViewById(R.id.hiddenlayout);
		llList = (LinearLayout) view.findViewById(R.id.ll_list);
		llAlert = (LinearLayout) view.findViewById(R.id.ll_alert);
		yellowlayout = (LinearLayout) view.findViewById(R.id.yellowlayout);
		bluelayout = (LinearLayout) view.findViewById(R.id.bluelayout);
		listAlert = (ListView) view.findViewById(R.id.listAlert);
		textViewTitle = (TextView) view.findViewById(R.id.temp1);
		textviewDescription = (TextView) view.findViewById(R.id.temp2);
		longnamescroll1 = (TextView) view.findViewById(R.id.longnamescroll1);
		longnamescroll2 = (TextView) view.findViewById(R.id.longnamescroll2);
		mObservableScrollView = (ObservableScrollView)view.findViewById(R.id.ScrollView);
		// Re-runs onScrollChanged on every layout pass so the refresh bar is placed for the
		// current scroll even before the user scrolls; the listener is never removed.
		mObservableScrollView.setCallbacks(this);
		mObservableScrollView.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrollChanged(mObservableScrollView.getScrollY());
					 }
				});
		mdatabase = new DataBaseHelper(getActivity());
		// Both jump bars stay hidden until setList finds stops for that direction and adds the
		// tagged title row they scroll to.
		yellowlayout.setVisibility(View.GONE);
		bluelayout.setVisibility(View.GONE);
		// getY of the title row is relative to llList, which is assumed to start at the top of the
		// scroll content, so scrolling to it brings that direction's header to the top.
		longnamescroll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View viewRight =llList.findViewWithTag(Tag_Stop_Right);
				mObservableScrollView.scrollTo(0,Math.round(viewRight.getY()));

			}
		});
		longnamescroll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View viewLeft =llList.findViewWithTag(Tag_Stop_Left);
				mObservableScrollView.scrollTo(0,Math.round(viewLeft.getY()));
			}
		});
		tvAlert = (TextView) view.findViewById(R.id.tv_alert);
		txt_startEnd = (TextView) view.findViewById(R.id.txt_startend);
		txt_viarout = (TextView) view.findViewById(R.id.txt_viarout);
		img_search = (ImageView) view.findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		img_refresh = (ImageView) view.findViewById(R.id.img_refresh);
		img_refresh.setOnClickListener(this);
		btn_back = (ImageButton) view.findViewById(R.id.btn_imgback);
		btn_back.setOnClickListener(this);
		ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		// Extras come from the hosting activity's intent, not from the fragment arguments;
		// getExtras must be non-null, and a missing key leaves the field null.
		LongName = this.getActivity().getIntent().getExtras().getString("LongName");
		ShortName = this.getActivity().getIntent().getExtras().getString("ShortName");
		dataId = this.getActivity().getIntent().getExtras().getString("dataId");
		Description = this.getActivity().getIntent().getExtras().getString("Description");
		Uri = this.getActivity().getIntent().getExtras().getString("Uri");
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "MyriadPro-Light.otf");
		searchBox = (CustomAutoCompleteView) view.findViewById(R.id.edautocompletetext);
		mdatabase = new DataBaseHelper(getActivity());
		// The picked row's first child is a TextView whose tag holds the id; both static fields
		// get that same tag, and performSearch later prefers strSearchDataId over the typed text.
		searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
									int pos, long id) {
				RelativeLayout sr = (RelativeLayout) arg1;
				TextView tv = (TextView) sr.getChildAt(0);
				searchBox.setText(tv.getText().toString());
				strSearchShortName = tv.getTag().toString();
				strSearchDataId =tv.getTag().toString();
				Log.e("","strSearchDataId "+strSearchShortName);
			}
		});
		// Only the keyboard's search action starts a search, through UpdatedCustomSearchLibrary;
		// other actions return false so the default handling still runs.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString = searchBox.getText().toString();
					UpdatedCustomSearchLibrary();

					return true;
				}

				return false;
			}
		});

		// Two watchers are attached: this custom one with the "list" argument, and the anonymous
		// one below that only resizes the text.
		String list = "list";
		searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(), list));
		// The adapter starts with no items.
		SearchObject[] ObjectItemData = new SearchObject[0];
		myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, ObjectItemData);
		searchBox.setAdapter(myAdapter);
		searchBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Pixels are the unit that getDimensionPixelSize gives. The
				// hint size is used while empty and the text size once anything is typed.
				searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.edt_hint));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.edt_hint));
			}

			// beforeTextChanged and onTextChanged both set the hint size first, so this callback,
			// which runs last, decides the size that stays.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
				{
					searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.edt_text));
				}
				else
				{
					searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.edt_hint));
				}
			}
		});
		searchBox.setTypeface(font);
		searchBox.setTypeface(null, Typeface.BOLD);

		// Starts the load chain GetStopForRoute, then GetDistance, then setList.
		new GetStopForRoute(Uri).execute("");
		return view;
	}

	/**
	 * Chooses the search path for a typed term. "M23", "Q70" and "M79" in any case go to
	 * performNewSBS_Search; "q6" to "q9" or "Q6" to "Q9" become zero-padded prefixed ids for
	 * performSearchCustom, for example "q7" gives "MTABC_Q07"; mixed forms outside these lists,
	 * and everything else, go to performSearch.
	 */
	private void UpdatedCustomSearchLibrary()
	{
		if(searchString.equalsIgnoreCase("M23") || searchString.equalsIgnoreCase("Q70") || searchString.equalsIgnoreCase("M79")) {
			performNewSBS_Search();
		}
		else	if (searchString.equals("q6") || searchString.equals("Q6"))
		{
			searchString = "MTABC_Q06";
			performSearchCustom();
		}
		else if (searchString.equals("q7") || searchString.equals("Q7"))
		{
			searchString = "MTABC_Q07";
			performSearchCustom();
		}
		else if (searchString.equals("q8") || searchString.equals("Q8"))
		{
			searchString = "MTABC_Q08";
			performSearchCustom();
		}
		else if (searchString.equals("q9") || searchString.equals("Q9"))
		{
			searchString = "MTABC_Q09";
			performSearchCustom();
		}
		else {

			performSearch();
		}
	}

	/**
	 * The values order matters: showMyRoutes reads route name, long name, description, uri, short
	 * name and id back from cursor columns 1 to 6 in this same order, with column 0 as the serial
	 * number. The database is closed again afterwards.
	 */
	public void addReminderDataInDatabase(String routeNameDatabase) {
	String[] values = { routeNameDatabase, LongName, Description, Uri,
			ShortName, dataId };
	db.open();
	db.createAlert("tbl_saveRoute", 1, values);
	db.close();
	Toast.makeText(getActivity().getBaseContext(), "Your Route Saved",
			Toast.LENGTH_LONG).show();
	}
	/**
	 * Request code 1 turns the reminder button orange when the result is OK and back to the plain
	 * tone when cancelled; other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// setBackground exists only from API 16, so older versions use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone_orange));
				else
					remind.setBackground(getResources().getDrawable(R.drawable.remind_tone_orange));
			}
			if (resultCode == Activity.RESULT_CANCELED)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone));
				else
					remind.setBackground(getResources().getDrawable(R.drawable.remind_tone));
			}
		}
	}


	/**
	 * Search for the special route names. Hides the keyboard, re-reads the box, upper-cases and
	 * trims it, then fetches stops for the route id with "+" appended before ".json". "Q70" takes
	 * the alternate prefix and the rest the default prefix, which contains a space;
	 * GetStopForuriMTANYCT later sends the space as %20 and the plus as %2B.
	 */
	public void performNewSBS_Search()
	{
		searchBox.clearFocus();
		InputMethodManager in = (InputMethodManager) getActivity().getBaseContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

		if (Common.isNetworkAvailable(getActivity().getBaseContext()))
		{
			searchString = searchBox.getText().toString();
			// This check runs on the raw text, so whitespace-only input passes it and is caught by
			// the trimmed check below.
			if (searchString == null || searchString.isEmpty())
			{
				Toast.makeText(getActivity().getBaseContext(), "Please key in route or stop code", Toast.LENGTH_SHORT).show();
				return;
			}
			// For example " m23 " becomes "M23".
			searchString = searchBox.getText().toString()
					.toUpperCase(Locale.getDefault()).trim();
			if (searchString == null || searchString.length() <= 0)
			{
				performNotRecogniseSearch();
				searchString = "error_search";
			}
			else {
				// A whitespace-only term reaches performNotRecogniseSearch first, which re-reads
				// the box itself, and searchString is set to "error_search" only after that call
				// returns.
				String uriMTNYCT = "";
				if (searchString.equals("Q70")) {
					uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2";
				} else {
					uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2";
				}
				new GetStopForuriMTANYCT(uriMTNYCT).execute("");
			}
		}

		else {
			Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

		}
	}
	/**
	 * Follows Siri, ServiceDelivery, StopMonitoringDelivery[0] and MonitoredStopVisit and returns
	 * true when that path parses, whether the visit array has entries or is empty. It returns
	 * false only when a key is missing or the body is not valid JSON.
	 */
	public boolean readStopCodeData(String response)
	{
		boolean isValid = true;
		try {
			JSONObject jsonObjMain = new JSONObject(response);
			JSONObject jsonObjSiri = jsonObjMain.getJSONObject("Siri");
			JSONObject jsonObjServiceDelivery = jsonObjSiri
					.getJSONObject("ServiceDelivery");
			JSONArray jsonArrStopMonitoringDelivery = jsonObjServiceDelivery
					.getJSONArray("StopMonitoringDelivery");
			JSONObject jsonObjstop = jsonArrStopMonitoringDelivery
					.getJSONObject(0);
			JSONArray jsonArrMonitoredStopVisit = jsonObjstop
					.getJSONArray("MonitoredStopVisit");
			if (jsonArrMonitoredStopVisit != null&& jsonArrMonitoredStopVisit.length() > 0)
			{
				return isValid;
			}

		} catch (Exception e) {
			e.printStackTrace();
			isValid = false;
		}
		return isValid;
	}
	/**
	 * Rebuilds the direction maps from a stops-for-route body in two passes: the first
	 * stopGrouping's stopGroups create the ids through genStopHash, then references.stops fills in
	 * code and name. The order matters because the second pass only updates ids already present;
	 * references to other stops are ignored. Returns false on any parse error, including a body
	 * that is not a JSON object.
	 */
	public boolean readStopRouteData(String response)
	{
		boolean isValid = true;

		try
		{
			JSONObject jsonObjMain = new JSONObject(response);


			// A missing, blank or non-numeric "code" sets responsCode to 0 without failing the
			// parse.
			if (jsonObjMain.has("code"))
			{
				try
				{
					String strResponsCode = jsonObjMain.getString("code");
					if (strResponsCode != null	&& strResponsCode.trim().length() > 0)
					{
						responsCode = Integer.parseInt(strResponsCode.trim());
					} else {
						responsCode = 0;
					}

				} catch (Exception e) {
					responsCode = 0;
				}

			}

			// The data, entry and stopGroupings keys must all exist, otherwise the whole parse is
			// reported invalid.
			JSONObject jsonObjData = jsonObjMain.getJSONObject("data");

			JSONObject jsonObjEntry = jsonObjData.getJSONObject("entry");
			JSONArray jsonArrStopGroupings = jsonObjEntry
					.getJSONArray("stopGroupings");
			if (jsonArrStopGroupings != null&& jsonArrStopGroupings.length() > 0)
			{
				JSONObject jsonObjstopGroupings = jsonArrStopGroupings
						.getJSONObject(0);
				JSONArray jsonArrStopGroup = jsonObjstopGroupings.getJSONArray("stopGroups");
				for (int i = 0; i < jsonArrStopGroup.length(); i++)
				{
					JSONObject jsonObjJouney = jsonArrStopGroup.getJSONObject(i);
					genStopHash(jsonObjJouney);
				}
			}

			// A stop listed in both directions gets code and name set on both of its models.
			JSONObject jsonObjreferences = jsonObjData.getJSONObject("references");
			JSONArray jsonArrStops = jsonObjreferences.getJSONArray("stops");
			for (int i = 0; i < jsonArrStops.length(); i++)
			{
				JSONObject jsonObjStops = jsonArrStops.getJSONObject(i);
				String idStop = jsonObjStops.getString("id").trim();

				if (hashStopLeft != null && hashStopLeft.containsKey(idStop)) {
					StopModel stopModel = hashStopLeft.get(idStop);
					stopModel.setCode(jsonObjStops.getString("code"));
					stopModel.setName(jsonObjStops.getString("name"));
					hashStopLeft.put(idStop, stopModel);
				}
				if (hashStopRight != null && hashStopRight.containsKey(idStop))
				{
					StopModel stopModel = hashStopRight.get(idStop);
					stopModel.setCode(jsonObjStops.getString("code"));
					stopModel.setName(jsonObjStops.getString("name"));
					hashStopRight.put(idStop, stopModel);
				}

			}


		} catch (Exception e) {
			e.printStackTrace();
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Builds one direction from a stop group. Group id "0" fills the left side and any other id
	 * the right, so with more than two groups the last non-zero group wins. Each call replaces
	 * that side's map and list. A missing key before the reset leaves the side unchanged; an error
	 * inside the loop leaves it partly filled. Ids are trimmed so they match the trimmed reference
	 * ids.
	 */
	public void genStopHash(JSONObject jsonObjJouney) {
		try {
			String id = jsonObjJouney.getString("id");
			JSONObject name = jsonObjJouney.getJSONObject("name");
			JSONArray jsonArrStops = jsonObjJouney.getJSONArray("stopIds");

			if (id.equalsIgnoreCase("0"))
			{
				titleLeft =	name.getString("name");
				hashStopLeft = new HashMap<String, StopModel>();
				Left_values = new ArrayList<String>();

				if (jsonArrStops != null && jsonArrStops.length() > 0)
				{
					for (int i = 0; i < jsonArrStops.length(); i++)
					{
						StopModel stopModel = new StopModel();
						Left_values.add(jsonArrStops.getString(i).trim());
						stopModel.setId(jsonArrStops.getString(i).trim());
						hashStopLeft.put(jsonArrStops.getString(i).trim(), stopModel);
					}
				}

			} else
			{
				titleRight = name.getString("name");
				hashStopRight = new HashMap<String, StopModel>();
				Right_values = new ArrayList<String>();
				if (jsonArrStops != null && jsonArrStops.length() > 0)
				{
					for (int i = 0; i < jsonArrStops.length(); i++)
					{
						StopModel stopModel = new StopModel();
						Right_values.add(jsonArrStops.getString(i).trim());
						stopModel.setId(jsonArrStops.getString(i).trim());
						hashStopRight.put(jsonArrStops.getString(i).trim(), stopModel);
					}

				}
			}


		} catch (Exception e) {
		}
	}
	/**
	 * Marks where vehicles are: for each VehicleActivity it takes the stop in
	 * MonitoredCall.StopPointRef and that call's PresentableDistance and stores the text on the
	 * matching stop in either direction. When two vehicles report the same stop, the later one's
	 * distance stays. An exception ends the loop but keeps the distances already stored.
	 */
	public void readVehicleMoniteringData(String response)
	{

		try
		{
			JSONObject jsonObjMain = new JSONObject(response);
			JSONObject jsonObjSiri = jsonObjMain.getJSONObject("Siri");
			JSONObject jsonObjServiceDelivery = jsonObjSiri
					.getJSONObject("ServiceDelivery");
			JSONArray jsonArrVehicleMonitoringDelivery = jsonObjServiceDelivery
					.getJSONArray("VehicleMonitoringDelivery");
			if (jsonArrVehicleMonitoringDelivery != null
					&& jsonArrVehicleMonitoringDelivery.length() > 0)
			{
				JSONObject jsonObjstop = jsonArrVehicleMonitoringDelivery
						.getJSONObject(0);
				JSONArray jsonArrVehicleActivity = jsonObjstop
						.getJSONArray("VehicleActivity");

				for (int j = 0; j < jsonArrVehicleActivity.length(); j++)
				{

					JSONObject jsonObjVehicle = jsonArrVehicleActivity	.getJSONObject(j);

					JSONObject jsonObjMonitoredCall = jsonObjVehicle.getJSONObject("MonitoredVehicleJourney").getJSONObject("MonitoredCall");

					String	StopPointRef = jsonObjMonitoredCall.getString("StopPointRef").trim();
					String PresentableDistance = jsonObjMonitoredCall.getJSONObject("Extensions").
							getJSONObject("Distances").getString("PresentableDistance");

					if (hashStopLeft != null && hashStopLeft.containsKey(StopPointRef))	{
						StopModel stopModel = hashStopLeft.get(StopPointRef);
						stopModel.setPresentableDistance(PresentableDistance);
						hashStopLeft.put(StopPointRef, stopModel);
					}


					if (hashStopRight != null && hashStopRight.containsKey(StopPointRef))
					{
						StopModel stopModel = hashStopRight.get(StopPointRef);
						stopModel.setPresentableDistance(PresentableDistance);
						hashStopRight.put(StopPointRef, stopModel);
					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	/**
	 * Reads service alerts from the same vehicle-monitoring body. When SituationExchangeDelivery
	 * has entries, every PtSituationElement becomes a model in the alert list and the alert panel
	 * is shown once at least one element exists; an empty element array binds an empty adapter and
	 * leaves the panel's visibility as it was. An empty delivery array hides the panel and clears
	 * tvAlert; a missing key changes nothing.
	 */
	public void readVehicleAlertData(String response) {


		try {
			JSONObject jsonObjMain = new JSONObject(response);
			JSONObject jsonObjSiri = jsonObjMain.getJSONObject("Siri");
			JSONObject jsonObjServiceDelivery = jsonObjSiri.getJSONObject("ServiceDelivery");
			JSONArray jsonArrSituationExchangeDelivery = jsonObjServiceDelivery.getJSONArray("SituationExchangeDelivery");
			if (jsonArrSituationExchangeDelivery != null && jsonArrSituationExchangeDelivery.length() > 0) {
				JSONObject jsonObjSituationExchangeDelivery = jsonArrSituationExchangeDelivery.getJSONObject(0);
				JSONObject jsonObjSituations = jsonObjSituationExchangeDelivery.getJSONObject("Situations");
				JSONArray jsonArrPtSituationElement = jsonObjSituations.getJSONArray("PtSituationElement");
				vehicleMonitoringModels = new ArrayList<VehicleMonitoringModel>();
				for (int i = 0; i < jsonArrPtSituationElement.length(); i++) {
					JSONObject jsonObj = jsonArrPtSituationElement.getJSONObject(i);
					vehicleMonitoringModels.add(new VehicleMonitoringModel(jsonObj));
					llAlert.setVisibility(View.VISIBLE);
					hiddenlayout.setVisibility(View.VISIBLE);
					Log.i("Alert", jsonObj.getString("Description"));
				}
				CustomVehicleAlertAdapter adp = new CustomVehicleAlertAdapter(getActivity().getBaseContext(), vehicleMonitoringModels);
				listAlert.setAdapter(adp);
			} else {
				llAlert.setVisibility(View.GONE);
				hiddenlayout.setVisibility(View.VISIBLE);
				tvAlert.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	/**
	 * Rebuilds every row from scratch: the non-"0" direction first, then the "0" direction, each
	 * as a title row followed by its stops in server order. The first stop gets isFirst and the
	 * last gets isLast so the connecting line is hidden at both ends. Runs after each GetDistance,
	 * on first load and on refresh.
	 */
	public void setList()
	{
		llList.removeAllViews();
		if (Right_values != null && Right_values.size() > 0)
		{
			String title = ShortName + " to " + titleRight;
			addViewInList(null, true, true, title, false, false);
			longnamescroll1.setText(titleRight);
			if(longnamescroll1!=null) {
				yellowlayout.setVisibility(View.VISIBLE);
			}
			// With one stop, index 0 takes the first branch, so that stop gets isFirst but not
			// isLast.
			for (int i = 0; i < Right_values.size(); i++) {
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
				String title = ShortName + " to " + titleLeft;
				addViewInList(null, true, false, title, false, false);
				longnamescroll2.setText(titleLeft);
				if (longnamescroll2 != null) {
					bluelayout.setVisibility(View.VISIBLE);
				}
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
		// The header texts are set even when neither direction has stops.
		txt_startEnd.setText(ShortName + " " + LongName);
		txt_viarout.setText(Description);
		textViewTitle.setText(ShortName + " " + LongName);
		textviewDescription.setText(Description);
	}


	/**
	 * Inflates one row into llList. Title rows get the direction tag. Stop rows show the name,
	 * plus a bus icon and the distance text when a distance is known, and carry a "code,name" tag
	 * on the row and on its inner view for the click listeners. Any exception is swallowed and
	 * that row is skipped: a null model throws when the name is built, so no row is added for it.
	 */
	@SuppressLint("ResourceAsColor") public
	void addViewInList(StopModel stopNameModel, boolean isTitle, boolean isRight, String title, boolean isFirst, boolean isLast)
	{
		try
		{
			View itemList = null;
			if (isTitle)
			{
				if (isRight)
				{
					itemList = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_title_right, llList, false);
					itemList.setTag(Tag_Stop_Right);

					String right = titleRight;
					// For example "North End via Main St" splits into "North End " and " Main St",
					// with the spaces kept.
					if (right.contains("via")) {
						String segments[] = right.split("via");
						 rightStation = segments[0];
						 rightVia = segments[1];
					}
					else {
						 rightStation =titleRight;
						 rightVia = "";
					}

						Log.e("right",""+title);
				}
				else
				{
					itemList = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_title_left, llList, false);
					itemList.setTag(Tag_Stop_Left);
					String left = titleLeft;
					if (left.contains("via")) {
						String segments[] = left.split("via");
						leftStation = segments[0];
						leftVia = segments[1];
						Log.e("ABC", leftStation + leftVia);

					} else {
						leftStation = titleRight;
						leftVia = "";
					}

				}
				TextView tv_title = (TextView) itemList.findViewById(R.id.tv_title);
				tv_title.setText(title);
			}
			else
			{

				// The name is bold with two non-breaking spaces after it; the distance is bold
				// black.
				String Name = "<b>" + stopNameModel.getName().trim() + "&nbsp;&nbsp;</b>";
				String distance = "<font color='#000000'><b>"+stopNameModel.getPresentableDistance()+"</b></font>";
				View view;

				if (isRight)
				{
					itemList = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_right, llList, false);
					TextView tv_name = (TextView) itemList.findViewById(R.id.tv_name);
					view = itemList.findViewById(R.id.view);
					if(stopNameModel!=null){
						// The builder ends as name, a space drawn as the bus icon, another space,
						// then the distance text; without a distance only the plain trimmed name
						// is shown.
						SpannableStringBuilder builder = new SpannableStringBuilder();
						if (stopNameModel.getPresentableDistance() != null	&& stopNameModel.getPresentableDistance().trim().length() > 0)
						{
							builder.append(Html.fromHtml(Name));
						}else
						{
							builder.append(stopNameModel.getName().trim());
						}
						if (stopNameModel.getPresentableDistance() != null	&& stopNameModel.getPresentableDistance().trim().length() > 0)
						{
							builder.append(" ");
							// The ImageSpan covers the single space just appended, so the icon
							// replaces that character.
							builder.setSpan(new ImageSpan(getActivity().getBaseContext(), R.drawable.bus_iconsmall2),builder.length() - 1, builder.length(), 0);
							builder.append(" ");
							builder.append(Html.fromHtml(distance));
						}
						// The first row hides the line above its marker and the last row hides the
						// line below it.
						if (isFirst) {
							itemList.findViewById(R.id.view_up).setBackgroundColor(android.R.color.transparent);
						}
						if (isLast) {
							itemList.findViewById(R.id.view_down).setBackgroundColor(android.R.color.transparent);
						}
						tv_name.setText(builder);
						// setAlarm reads this "code,name" tag from the inner view and
						// clickListenerOnListItem reads it from the row.
						view.setTag(stopNameModel.getCode() + "," + stopNameModel.getName());
						itemList.setTag(stopNameModel.getCode() + "," + stopNameModel.getName());

					}
				}
				else
				{
					itemList = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_left, llList, false);
					view = itemList.findViewById(R.id.view);
					// Holds ShortName until a non-null model overwrites it with the "code,name"
					// tag below.
					view.setTag(ShortName);
					TextView tv_name = (TextView) itemList.findViewById(R.id.tv_name);
					if (stopNameModel != null) {
						SpannableStringBuilder builder = new SpannableStringBuilder();
						if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0)
						{
							builder.append(Html.fromHtml(Name) + " ");
						} else
						{

							builder.append(stopNameModel.getName().trim() + " ");
						}
						if (stopNameModel.getPresentableDistance() != null	&& stopNameModel.getPresentableDistance().trim().length() > 0)
						{
							builder.append(" ");
							builder.setSpan(new ImageSpan(getActivity().getBaseContext(), R.drawable.bus_iconsmall2),builder.length() - 1, builder.length(), 0);
							builder.append(" ");
							builder.append(Html.fromHtml(distance));
						}
						tv_name.setText(builder);
						view.setTag(stopNameModel.getCode() + "," + stopNameModel.getName());
						itemList.setTag(stopNameModel.getCode() + "," + stopNameModel.getName());
						if (isFirst)
						{
							itemList.findViewById(R.id.view_up).setBackgroundColor(android.R.color.transparent);
						}
						if (isLast)
						{
							itemList.findViewById(R.id.view_down).setBackgroundColor(android.R.color.transparent);
						}
					}
				}
				// Tapping the row opens stop monitoring; tapping the inner view opens the alarm
				// screen.
				itemList.setOnClickListener(clickListenerOnListItem);
				view.setOnClickListener(setAlarm);
			}
			// Rows are appended in call order, so the order of setList's calls is the display
			// order.
			llList.addView(itemList);
		} catch (Exception e) {
		}
	}


	/**
	 * Splits the "code,name" tag and opens SetAlarm with the stop code, the route id, the short
	 * name and the stop name. Without a comma both values stay empty; a name containing a comma is
	 * cut at it, for example "401,Main St, East" gives code "401" and name "Main St".
	 */
	View.OnClickListener setAlarm = new View.OnClickListener() {
		@Override public
		void onClick(View v)
		{
			String tags = v.getTag().toString();
			String code = "";
			String stopName = "";
			if (tags.contains(","))
			{
				String[] segments = tags.split(",");
				code = segments[0];
				stopName = segments[1];

			}
			Intent intent = new Intent(getActivity().getBaseContext(), SetAlarm.class);
			intent.putExtra("code", code);
			intent.putExtra("id", dataId);
			intent.putExtra("ShortName", ShortName);
			intent.putExtra("StopName", stopName);
			startActivity(intent);
		}
	};
	/**
	 * Shows the saved routes in a dialog. Every row of tbl_saveRoute becomes a SavedRouteModel;
	 * with no rows the dialog is dismissed and a toast is shown instead. The cursor and the
	 * database are closed at the end in both cases.
	 */
	public
	void showMyRoutes(Context mContext)
	{
		db = new DataBase(mContext);
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.save_route_name);
		dialog.show();
		saveRoutesNameModels = new ArrayList<SavedRouteModel>();
		db.open();
		// Column indexes follow the order addReminderDataInDatabase writes: 0 serial number, then
		// name, long name, description, uri, short name and id.
		c = db.fetchAllAlerts("tbl_saveRoute", 1);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					String routeName = c.getString(1); // get column-2 value
					saveShortName = c.getString(5);
					saveSr_no = c.getString(0);
					saveLongName = c.getString(2);
					saveDescription = c.getString(3);
					saveUri = c.getString(4);
					saveId = c.getString(6);


					Log.i("Route Name ::", routeName);
					Log.i("dataId ::", saveSr_no);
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

					// A new adapter is bound after each row, so the one left bound holds every row
					// read.
					if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {
						SaveRouteAdapter adapter = new SaveRouteAdapter(mContext, saveRoutesNameModels);
						saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
						saveRouteList.setAdapter(adapter);
					}
				} while (c.moveToNext());
			}
		} else {
			dialog.dismiss();
			Toast.makeText(mContext, "Your Route Saved list is Empty",Toast.LENGTH_LONG).show();
		}
		if (c != null)
			c.close();
		db.close();

	}

	/**
	 * Opens StopMonitoringActivity for the tapped stop, parsing the "code,name" tag as setAlarm
	 * does. The line reference is the activity intent's "StopID" extra, or dataId when that extra
	 * is absent.
	 */
	View.OnClickListener clickListenerOnListItem = new View.OnClickListener() {
		@Override public
		void onClick(View v)
		{
			String tags = v.getTag().toString();
			String code = "";
			String stopName = "";
			if (tags.contains(","))
			{
				String[] segments = tags.split(",");
				code = segments[0];
				stopName = segments[1];

			}
			{
				LineRef = getActivity().getIntent().getExtras().getString("StopID");
				Intent stopIntent = new Intent(v.getContext(), StopMonitoringActivity.class);
				stopIntent.putExtra("Code", code);
				stopIntent.putExtra("stopName", stopName);
				stopIntent.putExtra("ShortName", ShortName);
				if (LineRef != null)
					stopIntent.putExtra("LineRef", LineRef);
				else
				{
					String Linkref = "MTA NYCT_" + ShortName;
					stopIntent.putExtra("LineRef", dataId);
				}

				startActivity(stopIntent);

			}

		}
	};
	// === ObservableScrollView ====================================================================
	@Override
	public void onScrollChanged(int scrollY) {
		// Keeps the refresh bar at the placeholder's top until scrolling passes it, then moves it
		// with the scroll so it stays pinned. For example, with the placeholder top at 300,
		// scrollY 100 puts the bar at 300 and scrollY 500 puts it at 500. Any exception is ignored
		// and the bar stays where it was.
		try {
			float barY = Math.max(mPlaceholderView.getTop(), scrollY);
			if (barY > 0) {
				refresh
						.setTranslationY(barY);
			} else {
				refresh
						.setTranslationY(scrollY);
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}
	private LinearLayout			refresh;
	/**
	 * Back closes the search panel when it is open and otherwise finishes the activity; refresh
	 * reloads the route while spinning its icon; search opens the panel and dispatches the term.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_imgback:
				if (ll_search.getVisibility() == View.VISIBLE)
				{
					ll_text.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.GONE);
				} else
				{
					getActivity().finish();
				}
				break;
			case R.id.img_refresh:
				if (Common.isNetworkAvailable(getActivity().getBaseContext()))
				{
					// The spin repeats forever until GetDistance clears the animation, so a
					// refresh that fails before GetDistance leaves it spinning.
					rotation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.drawable.animation);
					rotation.setRepeatCount(Animation.INFINITE);
					img_refresh.startAnimation(rotation);
					new GetStopForRouteRefresh(Uri).execute("");
				} else
				{
					Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

				}
				break;
			// This mapping differs from UpdatedCustomSearchLibrary: "M23" becomes a prefixed id
			// with "+" for performSearchCustom, and "Q9", "Q70" and "M79" go to performSearch. The
			// case then falls through to default, which only breaks.
			case R.id.img_search:
				ll_search.setVisibility(View.VISIBLE);
				ll_text.setVisibility(View.GONE);

				if (searchBox.getText().length() > 0)
				{
					searchString = searchBox.getText().toString();
					if (searchString.equals("m23") || searchString.equals("M23"))
					{
						searchString = "MTA NYCT_M23+";
						performSearchCustom();
					}
					else if (searchString.equals("q6") || searchString.equals("Q6"))
					{
						searchString = "MTABC_Q06";
						performSearchCustom();
					}
					else if (searchString.equals("q7") || searchString.equals("Q7"))
					{
						searchString = "MTABC_Q07";
						performSearchCustom();
					}
					else if (searchString.equals("q8") || searchString.equals("Q8"))
					{
						searchString = "MTABC_Q08";
						performSearchCustom();
					}
					else
					{
						performSearch();
					}
				} else
				{
					Toast.makeText(getActivity(), "Insert place to Search", Toast.LENGTH_SHORT).show();
				}
			default:
				break;
		}
	}
	/**
	 * Searches with searchString as already set, usually a prefixed id. getSearchType decides the
	 * path: "1" fetches stops for the route, "2" fetches stop monitoring for the term as a stop
	 * code, and anything else goes to performNotRecogniseSearch. The term goes into the URL
	 * unescaped here; the task escapes spaces and plus signs.
	 */
	public void performSearchCustom() {
		searchBox.clearFocus();
		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

		if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
			DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity()
					.getBaseContext());
			// Check if search string is valid
			if (searchString == null || searchString.isEmpty()) {
				Toast.makeText(getActivity().getBaseContext(),
						"Please key in your route or stop", Toast.LENGTH_SHORT).show();
				return;
			}

			// Check if search string is a stop or a route
			if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
				String uriMTNYCT = "";

				uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/"
						+ searchString
						+ ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
				Log.e("StoplistFragment", "Url in search route >> " + uriMTNYCT);
				new GetStopForuriMTANYCT(uriMTNYCT).execute("");
			} else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
				String stopCodeUri = "";
				stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="
						+ searchString;
				Log.e("StoplistFragment", "Url in search stop >> " + stopCodeUri);
				new GetStopCodeUrl(stopCodeUri, searchString)
						.execute("");
			} else {
				performNotRecogniseSearch();
			}
		} else {
			Toast.makeText(getActivity().getBaseContext(),
					"Unable to access server. Please check your Internet Connection.",
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Same dispatch as performSearchCustom, but the term comes from the picked suggestion's id
	 * when there is one, else from the box text.
	 */
	public void performSearch() {
		searchBox.clearFocus();
		InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
			DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());
			// Once a suggestion has been picked, strSearchDataId takes priority over the text,
			// until the text changes.
			if(strSearchDataId!=null && strSearchDataId.trim().length()>0) {
				// The static id survives until another pick sets it, so the next search uses it
				// even if the user has typed something else.
				searchString = strSearchDataId;
			}
			else {
				searchString = searchBox.getText().toString();
			}
			Log.e("performSearch",searchString +" :: "+strSearchDataId);
			// Check if search string is valid
			if (searchString == null || searchString.isEmpty()) {
				Toast.makeText(getActivity().getBaseContext(),
						"Please enter place to serach", Toast.LENGTH_SHORT).show();
				return;
			}

			// Check if search string is a stop or a route
			if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
				String uriMTNYCT = "";

				uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/"
						+ searchString
						+ ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
				Log.e("StoplistFragment", "Url in search route >> " + uriMTNYCT);
				new GetStopForuriMTANYCT(uriMTNYCT).execute("");
			} else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
				String stopCodeUri = "";
				stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="
						+ searchString;
				Log.e("StoplistFragment", "Url in search stop >> " + stopCodeUri);
				new GetStopCodeUrl(stopCodeUri, searchString)
						.execute("");
			} else {
				performNotRecogniseSearch();
			}
		} else {
			Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

		}
	} public void performNotRecogniseSearch() {
		searchBox.clearFocus();
		InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

		if (Common.isNetworkAvailable(getActivity().getBaseContext()))
		{
			searchString = searchBox.getText().toString();
			if (searchString != null && !searchString.isEmpty())
			{ if (Common.namelist.contains(searchString))
			{
				int i =	Common.namelist.indexOf(searchString);
				searchString = Common.codelist.get(i).toString().toUpperCase(Locale.getDefault()).trim();

				String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
				new GetStopForuriMTANYCT(uriMTNYCT).execute("");
			}
			else
			{
				searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
				if (searchString != null && searchString.length() > 0)
				{
					if (searchString.contains("-SBS"))
					{
						String parts[] = searchString.split("-");
						searchString = parts[0] + "+";
					}
					String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
					new GetStopForuriMTANYCT(uriMTNYCT).execute("");
				}
			}
			} else
			{
					Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();

				}

		}
		else
		{
			Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Checks a stop code and opens StopMonitoringActivity for it. The whole uri, query included,
	 * has spaces and plus signs escaped before the request. A failed download or an unparseable
	 * body only dismisses the dialog, with no message.
	 */
	public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
		String uri, searchString;

		public GetStopCodeUrl(final String uri, String searchString) {
			this.uri = uri;
			this.searchString = searchString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// "-1" is the failure sentinel onPostExecute checks; an IOException also yields it.
			String result = "-1";
			try {
				uri = uri.replace(" ", "%20");
				if (uri.contains("+")) {
					uri = uri.replace("+", "%2B");
				}
				result = HttpProcess.postDataOnServer(uri);
			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				try {
					PDialog.dismiss();

				} catch (Exception ex) {

				}
			} else {
				boolean isValid = readStopCodeData(result);
				if (!isValid) {
					PDialog.dismiss();
				} else {
					// The activity gets the escaped uri, the stop code and the current short name,
					// with CLEAR_TOP so an existing instance is reused.
					if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
						Intent stopIntent = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
						stopIntent.putExtra("StopUri", uri);
						stopIntent.putExtra("Code", searchString);
						stopIntent.putExtra("ShortName", ShortName);
						stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(stopIntent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),
								"Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
								.show();

					}
					PDialog.dismiss();
				}
			}
		}

	}


	// ---------------------- Api Calls ---------------------------- //
	public class GetStopForRoute extends AsyncTask<String, Integer, String>
	{
		/**
		 * Loads the shown route's stops. On success it hands off to GetDistance, which dismisses
		 * the dialog; on failure it retries with the alternate route prefix.
		 */
		String uri;
		public GetStopForRoute(final String uri) {
			this.uri = uri;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
				PDialog.show();
			} catch (Exception ex)
			{
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "-1";
			try {

				String query = uri
						.substring(uri.indexOf("?"));
				String url = uri.substring(0,
						uri.indexOf("?"));
				url = url.replace(" ", "%20");
				if (url.contains("+"))
				{
					url = url.replace("+", "%2B");
				}
				// The query part, leading "?" included, is sent as it is while the path keeps its
				// own escapes. For example "…/MTA NYCT_M23+.json?key=k&v=2" becomes
				// "…/MTA%20NYCT_M23%2B.json?key=k&v=2". The uri must contain "?" or the
				// substring calls above throw.
				uri = url + query;
				Logger.errorLog("@uri :: " + uri);
				result = HttpProcess.postDataOnServer(uri);

			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}

			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed here, but the failed result still reaches readStopRouteData,
			// which cannot parse "-1" or an empty body, so a failed download ends in the same
			// retry as a bad body.
			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				try {
					PDialog.dismiss();
				} catch (Exception ex) {
				}

			}
			boolean isValid = readStopRouteData(result);
			if (!isValid)
			{
				try {
					PDialog.dismiss();
				} catch (Exception ex) {

				}
				// The retry builds the route id from the upper-cased ShortName with the alternate
				// prefix.
				if (ShortName != null) {
					String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + ShortName.toUpperCase() + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
					new GetStopForuriMTABCnew(uriMTABC).execute("");
				} else {
					Toast.makeText(getActivity(),
							"No route Available", Toast.LENGTH_SHORT).show();

				}
			} else {
				// The dialog stays up; GetDistance dismisses it after setList.
				new GetDistance().execute("");
			}

		}
	}

	/**
	 * Alternate-prefix retry for the shown route. A usable response resolves the route and
	 * relaunches StopListActivity with it and CLEAR_TOP; a failed download tries ShortName with
	 * the same prefix as a stop code through GetStopCodeUrl. A response that parses to no models
	 * only dismisses the dialog.
	 */
	public class GetStopForuriMTABCnew extends AsyncTask<String, Integer, String>
	{
		String uriMTABC =   "";
		public GetStopForuriMTABCnew(final String uriMTABC) {
			this.uriMTABC = uriMTABC;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "-1";
			try {

				uriMTABC = uriMTABC.replace(" ", "%20");
				if (uriMTABC.contains("+")) {
					uriMTABC = uriMTABC.replace("+", "%2B");
				}
				result = HttpProcess.postDataOnServer(uriMTABC);
				Log.e("uriMTABC", uriMTABC);

			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}

			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				try {
					PDialog.dismiss();

				} catch (Exception ex) {

				}
				// ShortName is non-null here because GetStopForRoute only starts this task when it
				// is.
				searchString = "MTABC_" + ShortName.toUpperCase() ;

				String stopCodeUri = "";
				stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="
						+ searchString;

				new GetStopCodeUrl(stopCodeUri, searchString)
						.execute("");

			} else {
				stopsForRoutesModels = JsonParser.readStopRouteData(result);
				if (stopsForRoutesModels != null	&& stopsForRoutesModels.size() > 0) {

					// Only the first model is read; each pass repeats the same assignment.
					for (int i = 0; i < stopsForRoutesModels.size(); i++) {

						Description = stopsForRoutesModels.get(0).getDescription();
						dataId = stopsForRoutesModels.get(0).getId();
						LongName = stopsForRoutesModels.get(0).getLongName();
						ShortName = stopsForRoutesModels.get(0).getShortName();
					}
					// The new activity gets the escaped URL that succeeded, so its own
					// GetStopForRoute fetches the same route.
					if (Common.isNetworkAvailable(getActivity().getBaseContext())) // get your route from above and go through search
					{
						Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);

						intent.putExtra("Uri", uriMTABC);
						intent.putExtra("Description", Description);
						intent.putExtra("dataId", dataId);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),
								"Unable to access server. Please check your Internet Connection.",
								Toast.LENGTH_LONG).show();

					}
				}
				PDialog.dismiss();
			}
		}
	}
	/**
	 * Second step of a route search. It shows no dialog of its own, so its dismiss acts on
	 * whatever dialog PDialog last held. A failed download tries searchString as a stop code; a
	 * resolved route relaunches StopListActivity.
	 */
	public class GetStopForuriMTABC extends AsyncTask<String, Integer, String>
	{
		String uriMTABC =   "";
		public GetStopForuriMTABC(final String uriMTABC) {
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
				if (uriMTABC.contains("+")) {
					uriMTABC = uriMTABC.replace("+", "%2B");
				}
				result = HttpProcess.postDataOnServer(uriMTABC);
				Log.e("uriMTABC search", uriMTABC);

			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}

			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				try {
					PDialog.dismiss();

				} catch (Exception ex) {

				}
				// searchString is read from the fragment at this point, so a search started in
				// between changes which code is tried.
				String stopCodeUri = "";
				stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="
						+ searchString;

				new GetStopCodeUrl(stopCodeUri, searchString)
						.execute("");
			} else {
				stopsForRoutesModels = JsonParser.readStopRouteData(result);
				if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {

					for (int i = 0; i < stopsForRoutesModels.size(); i++) {

						Description = stopsForRoutesModels.get(0).getDescription();
						dataId = stopsForRoutesModels.get(0).getId();
						LongName = stopsForRoutesModels.get(0).getLongName();
						ShortName = stopsForRoutesModels.get(0).getShortName();
					}
					if (Common.isNetworkAvailable(getActivity().getBaseContext())) // get your route from above and go through search
					{
						Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);

						intent.putExtra("Uri", uriMTABC);
						intent.putExtra("Description", Description);
						intent.putExtra("dataId", dataId);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),
								"Unable to access server. Please check your Internet Connection.",
								Toast.LENGTH_LONG).show();

					}
				}
				PDialog.dismiss();
			}
		}
	}
	/**
	 * First step of a route search: fetches stops for the given route URL after escaping spaces
	 * and plus signs. A resolved route relaunches StopListActivity with the escaped URL and
	 * CLEAR_TOP; a failed download retries searchString with the alternate prefix through
	 * GetStopForuriMTABC, which can in turn fall back to a stop-code lookup.
	 */
	public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String>
	{
		String uriMTNYCT =  "";
		public GetStopForuriMTANYCT(final String uriMTNYCT) {
			this.uriMTNYCT = uriMTNYCT;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
			 PDialog.show();

		}
		@Override
		protected String doInBackground(String... params) {
			String result = "-1";
			try {

				uriMTNYCT = uriMTNYCT.replace(" ", "%20");
				if (uriMTNYCT.contains("+"))
				{
					uriMTNYCT = uriMTNYCT.replace("+", "%2B");
				}
				result = HttpProcess.postDataOnServer(uriMTNYCT);

			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}

			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result.equals("-1") || result == "" || result.trim().length() <= 0)
			{
				try {
					PDialog.dismiss();
				} catch (Exception ex) {
				}
				String uriMTABC = "";
				// For example, after performNewSBS_Search searchString is "M23" without the "+",
				// so this retry asks for the alternate-prefix id "M23".
				uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
				new GetStopForuriMTABC(uriMTABC).execute("");

			} else {
				// A body that parses to no models only dismisses the dialog, with no message.
				stopsForRoutesModels = JsonParser.readStopRouteData(result);
				if (stopsForRoutesModels != null	&& stopsForRoutesModels.size() > 0)
				{
					for (int i = 0; i < stopsForRoutesModels.size(); i++) {
						Description = stopsForRoutesModels.get(0).getDescription();
						dataId = stopsForRoutesModels.get(0).getId();
						LongName = stopsForRoutesModels.get(0).getLongName();
						ShortName = stopsForRoutesModels.get(0).getShortName();					}
					if (Common.isNetworkAvailable(getActivity().getBaseContext())) // get your route from above and go through search
					{
						Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
						intent.putExtra("Uri", uriMTNYCT);
						intent.putExtra("Description", Description);
						intent.putExtra("dataId", dataId);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),		"Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
					}
				}
				PDialog.dismiss();
			}
		}
	}

	/**
	 * Fetches vehicle monitoring for the route in dataId and uses the one response for both
	 * distances and alerts, then rebuilds the list, stops the refresh spin and dismisses the
	 * dialog. On a failed download setList still runs, so the rows show names without distances.
	 */
	public class GetDistance extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "-1";
			try {
				// dataId must be non-null here, otherwise the trim throws before the request is
				// sent.
				String Url = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_API_KEY&LineRef="
						+ dataId.trim();
				Url = Url.replace(" ", "%20");
				if (Url.contains("+")) {
					Url = Url.replace("+", "%2B");
				}
				result = HttpProcess.postDataOnServer(Url);
			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An IOException gives "-1" and skips both parsers; any other body is handed to them,
			// and each one copes with bad JSON by itself.
			if (!result.equals("") && !result.equals("-1"))
			{
				readVehicleMoniteringData(result);
				readVehicleAlertData(result);
			}
			setList();
			if (img_refresh != null) {
				img_refresh.clearAnimation();
				img_refresh.invalidate();
			}
			if (PDialog != null)
				PDialog.dismiss();
		}
	}


	/**
	 * Reload triggered by the refresh icon. It uses the same path and query split as
	 * GetStopForRoute, but a failed download or a bad body shows an info dialog instead of
	 * retrying with the alternate prefix. Success continues to GetDistance, which redraws the
	 * list.
	 */
	public class GetStopForRouteRefresh extends AsyncTask<String, Integer, String> {
		String uri;

		public GetStopForRouteRefresh(final String uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PDialog = ProgressDialog.show(getActivity(), "",
					"Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "-1";
			try {
				String query = uri.substring(uri.indexOf("?"));
				String url = uri.substring(0, uri.indexOf("?"));
				url = url.replace(" ", "%20");
				if (url.contains("+")) {
					url = url.replace("+", "%2B");
				}
				uri = url + query;

				Logger.errorLog("@uri :: " + uri);
				result = HttpProcess.postDataOnServer(uri);
			} catch (final IOException ex) {
				ex.printStackTrace();
				result = "-1";
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On this path GetDistance never runs, so the refresh icon keeps spinning.
			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				PDialog.dismiss();
				Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", false, false);
			} else {
				boolean isValid = readStopRouteData(result);
				if (!isValid) {
					PDialog.dismiss();
					Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", true, false);
				} else {
					// The new dialog stays up until GetDistance dismisses it.
					new GetDistance().execute("");
				}
			}

		}
	}
}
