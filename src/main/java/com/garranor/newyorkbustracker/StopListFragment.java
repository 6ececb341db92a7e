/*
 * Shows the stops of one bus route as two scrolling direction lists, marks stops that a bus is
 * approaching, and lets the user favorite the route or search for another route or stop. onCreate
 * reads the route's Uri, Id and names from the launching intent and starts GetStopForRoute. Its
 * JSON fills the per-direction id lists and StopModel maps through readStopRouteData and
 * genStopHash; GetDistance then fetches vehicle monitoring for the route Id, adds distances and
 * service alerts, and setList rebuilds the rows. A CountDownTimer started in onResume and
 * cancelled in onPause repeats the fetch every 15 seconds through GetStopForRouteRefresh. Route
 * searches go through GetStopForuriMTANYCT, which on an empty reply falls through to an MTABC_
 * route lookup and then a stop-code lookup, ending in a relaunch of this activity or in
 * StopMonitoringFragment.
 */
package com.garranor.newyorkbustracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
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

import androidx.appcompat.app.AlertDialog;

import com.normelix.CustomVehicleAlertAdapter;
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
import com.galvevio.model.StopModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;
import com.galvevio.util.Common;
import com.sellevia.mtabustracker.CustomAutoCompleteView;
import com.sellevia.mtabustracker.ObservableScrollView;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scroll callbacks from the ObservableScrollView drive the refresh bar's position through
 * onScrollChanged; the two motion callbacks do nothing.
 */
@SuppressLint("NewApi")
public class StopListFragment extends Activity implements ObservableScrollView.Callbacks, View.OnClickListener {

	/**
	 * Holds the integer "code" field of the last stops-for-route reply. It is set to 0 when the
	 * text does not parse and is left unchanged when the reply has no "code".
	 */
	private int responsCode;
	public final String TAG = "StopListFragment";
	/**
	 * Every clickable stop row carries its stop code as its tag (set in addViewInList), and that
	 * code is passed on as "Code" to StopMonitoringFragment.
	 */
	View.OnClickListener clickListenerOnListItem = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			String tagData = v.getTag().toString();
			// LineRef is reread from the "StopID" extra on each click; Bundle.getString gives null
			// when the intent carried no such key, so null is then passed on.
			LineRef = getIntent().getExtras().getString("StopID");

			Intent intent = new Intent(v.getContext(), StopMonitoringFragment.class);
			overridePendingTransition(0, 0);
			// REORDER_TO_FRONT brings an existing StopMonitoringFragment instance forward instead
			// of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("Code", tagData);
			intent.putExtra("ShortName", ShortName);
			intent.putExtra("LineRef", LineRef);

			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	};
	private ImageView iv;
	private Animation rotation;
	private ProgressDialog PDialog;
	private View mPlaceholderView;
	private LinearLayout llList, refresh;
	private TextView tv_titleright, tv_titleleft;
	private ObservableScrollView mObservableScrollView;

	/**
	 * Filled by the two search tasks from JsonParser; only element 0 supplies the route fields
	 * they pass on.
	 */
	private ArrayList<StopsForRoutesModel> stopsForRoutesModels;

	/**
	 * Stop ids in route order for group "0"; setList walks this list, so it fixes the row order.
	 * Replaced wholesale by each genStopHash call for that group.
	 */
	private ArrayList<String> Right_values;
	/**
	 * Stop ids in route order for every group whose id is not "0"; the last such group parsed
	 * wins.
	 */
	private ArrayList<String> Left_values;

	/**
	 * Maps a trimmed stop id to its StopModel. genStopHash creates the entries with ids,
	 * readStopRouteData adds code and name, and readVehicleMoniteringData adds the presentable
	 * distance.
	 */
	private HashMap<String, StopModel> hashStopRight;
	private HashMap<String, StopModel> hashStopLeft;

	/**
	 * Route identity from the launching intent. ShortName keys the favorites table and the list
	 * titles, and Id is the LineRef for vehicle monitoring.
	 */
	private String LineRef = "", ShortName = "", LongName = "", Id = "";
	private String Description, Uri;
	private String titleRight;
	private String titleLeft;
	private String Stop_right = "", Stop_left = "";
	private String searchString;
	/**
	 * Scratch values for the cursor row currently being copied in showMyRoutes.
	 */
	private String saveLongName, saveShortName, saveId, saveUri, saveDescription;
	private String saveSr_no;
	/**
	 * Tags on the two direction header rows; changeDirection finds the headers by these tags.
	 */
	String Tag_Stop_Right = "Stop_right";
	String Tag_Stop_Left = "Stop_left";
	/**
	 * When non-blank, performSearch searches for this value instead of the search box text.
	 */
	String strSearchDataId = "";
	private boolean autoRefresh = false;
	public static final String ARG_CATEGORY = "category";
	ImageButton alertButton;
	private CountDownTimer timer;
	/**
	 * Milliseconds left before the next auto refresh. onTick keeps it current so onResume restarts
	 * from the remainder: paused with 6000 left, the next refresh comes about 6 s after resume,
	 * then every 15000.
	 */
	long timeleft = 15000;
	private TextView time;
	private TextView alert;
	private ListView listAlert, saveRouteList;
	private LinearLayout llAlert;
	/**
	 * True when the last alert parse found situations; it picks the alert or service-resumed icon
	 * in the alert dialog.
	 */
	boolean showServiceAlertDialog = true;
	/**
	 * Which header the next changeDirection tap scrolls to: true means the right-direction header.
	 */
	boolean Right = true;
	private ArrayList<VehicleMonitoringModel> vehicleMonitoringModels;
	/**
	 * Message for the alert dialog. It holds the Description of the last situation parsed, or the
	 * service-resumed text when there are none.
	 */
	String Summary = "";
	private Location location;
	private EditText RouteName;
	private Button saveRoute;
	private Button remind;
	public LocationManager mLocationManager;
	double lat;
	double lng;
	/**
	 * One cursor field is shared by onCreate, the favorite button and showMyRoutes; each closes it
	 * before the next use reassigns it.
	 */
	private Cursor c;
	private Location mLastLocation;
	DataBaseHelper mdatabase;
	private FrameLayout adContainerView;
	private AdView adView;

	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";


	/**
	 * Each callback only prints its name to standard output and changes no state.
	 */
	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location) {
			System.out.println("onLocationChanged");
		}

		@Override
		public void onStatusChanged(final String s, final int i, Bundle bundle) {
			System.out.println("onStatusChanged");
		}

		@Override
		public void onProviderEnabled(final String s) {
			System.out.println("onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(final String s) {
			System.out.println("onProviderDisabled");
		}

	};
	/**
	 * Opened and closed around each read or write. showMyRoutes replaces it with a DataBase on the
	 * context it is given.
	 */
	private DataBase db;

	@Override
	public void onStop() {
		super.onStop();
		db.close();
	}

	/**
	 * The extras must be read before GetStopForRoute starts, since that task requests Uri and its
	 * follow-up GetDistance uses Id.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_list);

		db = new DataBase(getBaseContext());
		llList = (LinearLayout) findViewById(R.id.ll_list);
		llAlert = (LinearLayout) findViewById(R.id.ll_alert);
		listAlert = (ListView) findViewById(R.id.listAlert);
		iv = (ImageView) findViewById(R.id.refresh_icon);
		alert = (TextView) findViewById(R.id.tv_alert);
		TextView viaDescription = (TextView) findViewById(R.id.viaDescription);

		// Search tasks relaunch this activity with these same five keys: Uri, Description, Id,
		// LongName, ShortName.
		LongName = getIntent().getExtras().getString("LongName");
		ShortName = getIntent().getExtras().getString("ShortName");
		Id = getIntent().getExtras().getString("Id");
		Description = getIntent().getExtras().getString("Description");
		Uri = getIntent().getExtras().getString("Uri");

		TextView tv_ShortLongName = (TextView) findViewById(R.id.ShortLongName);
		tv_ShortLongName.setText(ShortName + " " + LongName);
		// Shows the progress dialog and starts the load chain: stops-for-route, then vehicle
		// monitoring, then setList, which fills llList.
		new GetStopForRoute(Uri).execute("");

		mdatabase = new DataBaseHelper(this);

		// Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
		adContainerView = (FrameLayout) findViewById(R.id.adView_container);

		adView = new AdView(this);
		adContainerView.addView(adView);
		adView = new AdView(this);
		adContainerView.addView(adView);
		adView.setAdUnitId(AD_UNIT_ID);

		// Call the method that loads the ad.
		loadBanner();

		viaDescription.setText(Description);
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.ScrollView);
		mObservableScrollView.setCallbacks(this);
		refresh = (LinearLayout) findViewById(R.id.refresh);
		// A 12-hour clock with AM/PM, such as 03:07:09 PM; GetDistance writes the same label after
		// each load.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
		String currentTime = sdf.format(new Date());
		time = (TextView) findViewById(R.id.tv_refresh_time);
		time.setText("REFRESH (UPDATED " + currentTime + ")");

		mPlaceholderView = findViewById(R.id.placeholder);
		// Re-applies the refresh bar position after every layout pass, so the bar stays placed
		// after setList changes the list height.
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrollChanged(mObservableScrollView.getScrollY());
			}
		});

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				StopListFragment.this.finish();
			}
		});

		alertButton = (ImageButton) findViewById(R.id.alertButton);
		alertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Summary may hold HTML; concatenating the Spanned from Html.fromHtml with ""
				// keeps only its plain text, so the tags are stripped and no styling is shown.
				AlertDialog.Builder builder = new AlertDialog.Builder(StopListFragment.this);

				builder.setTitle("Bus Service Alert");
				builder.setMessage("" + Html.fromHtml(Summary));

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

				if (!showServiceAlertDialog) {
					builder.setIcon(R.drawable.service_resume_icon);
				} else {
					builder.setIcon(R.drawable.alert_icon);
				}

				builder.show();
			}
		});

		final ImageButton favorite = (ImageButton) findViewById(R.id.favorite);
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A tbl_saveRoute row matching this short name means the route is already a
				// favorite, so a tap removes it; otherwise the tap opens the naming dialog.
				db.open();
				c = db.fetchAlert("tbl_saveRoute", 1, shortNameClause(ShortName));
				if (c != null && c.getCount() > 0) {

					db.deleteAlert("tbl_saveRoute", 1, shortNameClause(ShortName));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon1));
					} else {
						favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon1));
					}

					Toast.makeText(StopListFragment.this, "Removed favorite", Toast.LENGTH_LONG).show();

				} else {
					// Nothing is saved until the dialog's save button is pressed; closing the
					// dialog another way leaves the route unsaved and the icon unchanged.
					final Dialog dialog = new Dialog(StopListFragment.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialogsave);
					dialog.show();

					RouteName = (EditText) dialog.findViewById(R.id.RouteName);
					RouteName.setText(ShortName);

					Button save = (Button) dialog.findViewById(R.id.btnsave);
					save.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// The user-edited label, prefilled with ShortName, becomes the first
							// stored value of the favorite row.
							String Search_name = RouteName.getText().toString();

							addReminderDataInDatabase(Search_name);
							dialog.dismiss();

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon2));
							} else {
								favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon2));
							}
						}
					});
				}
				// The cursor and database are closed right after the dialog is shown; a later save
				// opens the database again inside addReminderDataInDatabase.
				c.close();
				db.close();
			}
		});

		ImageButton changeDirection = (ImageButton) findViewById(R.id.changeDirection);
		changeDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The first tap scrolls to the right-direction header, which setList places after
				// all left-direction stops. The next tap returns to the left header, and taps keep
				// alternating. A tap before the header is listed does nothing.
				if (Right) {
					View item = llList.findViewWithTag(Tag_Stop_Right);
					if (item == null) return;
					mObservableScrollView.scrollTo(0, Math.round(item.getY()));
					Right = false;
				} else {
					View item = llList.findViewWithTag(Tag_Stop_Left);
					if (item == null) return;
					mObservableScrollView.scrollTo(0, Math.round((item.getY() + 295)));
					Right = true;
				}

			}
		});

		// Sets the starting favorite icon from the table: favorite_icon2 when a row for this short
		// name exists, favorite_icon1 when none does.
		db.open();
		c = db.fetchAlert("tbl_saveRoute", 1, shortNameClause(ShortName));
		int sdk = Build.VERSION.SDK_INT;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
				favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon2));
			} else {
				favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon2));
			}
		} else {
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
				favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_icon1));
			} else {
				favorite.setBackground(getResources().getDrawable(R.drawable.favorite_icon1));
			}
		}
		c.close();
		db.close();

	}

	/**
	 * Builds the WHERE fragment for this route's favorite rows. sqlEscapeString quotes the value
	 * and doubles inner quotes, so B41 gives shortName='B41' and O'Neil gives shortName='O''Neil';
	 * String.valueOf turns a null name into the text "null".
	 */
	private static String shortNameClause(final String shortName) {
		return "shortName=" + DatabaseUtils.sqlEscapeString(String.valueOf(shortName));
	}

	/**
	 * Gets an ad size based on the current orientation and device width.
	 *
	 * @return An ad size.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in pixels divided by density gives the width in dp: 1080 px at density
		// 2.625 gives 411.43, cast down to 411.
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Loads a banner ad using an anchored adaptive banner.
	 */
	private void loadBanner() {
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Get the adaptive ad size.
		AdSize adSize = getAdSize();
		// Set the adaptive ad size on the ad view.
		adView.setAdSize(adSize);

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	/**
	 * Continues the countdown from the remaining timeleft instead of a full 15 seconds.
	 */
	private void timerResume() {
		timerStart(timeleft);
	}

	/**
	 * Ticks each second; each finish starts a refresh and then a new full-length timer, so
	 * refreshes repeat until onPause cancels the timer held in the field at that time.
	 */
	private void timerStart(final long timeleft) {

		timer = new CountDownTimer(timeleft, 1000) {

			@Override
			public void onTick(final long timeleft) {
				// The tick parameter shadows the field, so the outer instance is named to store
				// the remaining time.
				StopListFragment.this.timeleft = timeleft;

			}

			@Override
			public void onFinish() {
				if (Common.isNetworkAvailable(StopListFragment.this)) {
					autoRefresh = true;
					new GetStopForRouteRefresh(Uri).execute("");
				} else {
					Toast.makeText(StopListFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
							.show();
				}
				// The next cycle always starts with the full 15000 ms, whether or not the network
				// was reachable.
				timerStart(15000);
			}
		}.start();

	}

	/**
	 * Stores the values in the order label, LongName, Description, Uri, ShortName, Id;
	 * showMyRoutes reads them back from columns 1 to 6, with column 0 as the row's serial number.
	 */
	public void addReminderDataInDatabase(final String savedroute) {

		String[] strsave = new String[]{savedroute, LongName, Description, Uri, ShortName, Id};

		db.open();
		db.createAlert("tbl_saveRoute", 1, strsave);
		db.close();
		Toast.makeText(getBaseContext(), "Your favorite route already saved", Toast.LENGTH_LONG).show();
	}

	/**
	 * Only request code 1 is handled: RESULT_OK shows the orange reminder icon, RESULT_CANCELED
	 * the plain one, and any other result leaves the button as it is.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone_orange));
				} else {
					remind.setBackground(getResources().getDrawable(R.drawable.remind_tone_orange));
				}
			}
			if (resultCode == RESULT_CANCELED) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone));
				} else {
					remind.setBackground(getResources().getDrawable(R.drawable.remind_tone));
				}
			}
		}

	}

	/**
	 * Returns true only when the whole path Siri, ServiceDelivery, StopMonitoringDelivery[0],
	 * MonitoredStopVisit exists; a missing key throws JSONException, which is caught and gives
	 * false. The visits themselves are not kept.
	 */
	public boolean readStopCodeData(final String result) {
		boolean ret = false;
		try {
			JSONObject root = new JSONObject(result);
			JSONObject siri = root.getJSONObject("Siri");
			JSONObject serviceDelivery = siri.getJSONObject("ServiceDelivery");
			JSONArray StopMonitoringDelivery = serviceDelivery.getJSONArray("StopMonitoringDelivery");
			JSONObject sData = StopMonitoringDelivery.getJSONObject(0);
			JSONArray MonitoredStopVisit = sData.getJSONArray("MonitoredStopVisit");
			if (MonitoredStopVisit != null) {
				MonitoredStopVisit.length();
			}
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Works in two passes: the stop groups of the first grouping set up the direction lists and
	 * maps, then references.stops fills in each mapped stop's code and name. Returns false if any
	 * required key is missing, which can leave the maps half filled.
	 */
	public boolean readStopRouteData(final String result) {
		boolean ret = false;
		try {
			JSONObject root = new JSONObject(result);

			// "200" parses to 200 after trimming; any text that is not an integer, such as "ok",
			// stores 0.
			if (root.has("code")) {
				final String responsCodetext = root.getString("code");
				try {
					responsCode = Integer.parseInt(responsCodetext.trim());
				} catch (final Exception e) {
					responsCode = 0;
				}
			}

			JSONObject Data = root.getJSONObject("data");
			JSONObject Entry = Data.getJSONObject("entry");
			JSONArray stopGroupings = Entry.getJSONArray("stopGroupings");
			// Only stopGroupings[0] is read; any further groupings in the reply are ignored.
			if (stopGroupings != null && stopGroupings.length() > 0) {
				JSONObject loopstopGroupings = stopGroupings.getJSONObject(0);
				JSONArray stopGroups = loopstopGroupings.getJSONArray("stopGroups");
				for (int i = 0; i < stopGroups.length(); i++) {
					genStopHash(stopGroups.getJSONObject(i));
				}
			}
			JSONObject references = Data.getJSONObject("references");
			JSONArray stops = references.getJSONArray("stops");
			// Reference stops not listed in either direction are skipped; a stop listed in both
			// directions gets its code and name in both maps.
			for (int k = 0; k < stops.length(); k++) {
				JSONObject loopstops = stops.getJSONObject(k);
				final String id = loopstops.getString("id").trim();
				if (hashStopLeft != null && hashStopLeft.containsKey(id)) {
					StopModel s = hashStopLeft.get(id);
					s.setCode(loopstops.getString("code"));
					s.setName(loopstops.getString("name"));
					hashStopLeft.put(id, s);
				}
				if (hashStopRight != null && hashStopRight.containsKey(id)) {
					StopModel s = hashStopRight.get(id);
					s.setCode(loopstops.getString("code"));
					s.setName(loopstops.getString("name"));
					hashStopRight.put(id, s);
				}
			}

			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A group with id "0" becomes the left direction and any other id becomes the right, so for
	 * groups "0" and "1" each side gets one. Each call builds a fresh map and list, which drops
	 * distances from earlier loads. All three keys are read before any field changes, so a group
	 * missing one throws, is ignored, and leaves the previous data for that side.
	 */
	public void genStopHash(final JSONObject jsonObject) {
		try {
			final String id = jsonObject.getString("id");
			JSONObject title = jsonObject.getJSONObject("name");
			JSONArray stopIds = jsonObject.getJSONArray("stopIds");

			if (id.equalsIgnoreCase("0")) {
				titleLeft = title.getString("name");
				hashStopLeft = new HashMap<String, StopModel>();
				Left_values = new ArrayList<String>();
				if (stopIds != null && stopIds.length() > 0) {
					for (int l = 0; l < stopIds.length(); l++) {
						StopModel s = new StopModel();
						// Ids are trimmed so they match the trimmed ids from references.stops and
						// the StopPointRef values in vehicle monitoring.
						Left_values.add(stopIds.getString(l).trim());
						s.setId(stopIds.getString(l).trim());
						hashStopLeft.put(stopIds.getString(l).trim(), s);
					}
				}
			} else {
				titleRight = title.getString("name");
				hashStopRight = new HashMap<String, StopModel>();
				Right_values = new ArrayList<String>();
				if (stopIds != null && stopIds.length() > 0) {
					for (int l = 0; l < stopIds.length(); l++) {
						StopModel s = new StopModel();
						Right_values.add(stopIds.getString(l).trim());
						s.setId(stopIds.getString(l).trim());
						hashStopRight.put(stopIds.getString(l).trim(), s);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Every vehicle activity writes its PresentableDistance onto the stop its MonitoredCall names.
	 * When two vehicles call at the same stop, the one later in the array wins. A missing key in
	 * any activity throws out of the loop, so later vehicles are not applied.
	 */
	public void readVehicleMoniteringData(final String result) {
		try {
			JSONObject root = new JSONObject(result);
			JSONObject data = root.getJSONObject("Siri");
			JSONObject serviceData = data.getJSONObject("ServiceDelivery");
			JSONArray vehicleMonitoiringDeli = serviceData.getJSONArray("VehicleMonitoringDelivery");
			if (vehicleMonitoiringDeli != null && vehicleMonitoiringDeli.length() > 0) {
				JSONObject VehicleMonitoringDelivery = vehicleMonitoiringDeli.getJSONObject(0);
				JSONArray VehicleActivity = VehicleMonitoringDelivery.getJSONArray("VehicleActivity");
				for (int i = 0; i < VehicleActivity.length(); i++) {
					JSONObject loopVehicleActivity = VehicleActivity.getJSONObject(i);
					JSONObject MonitoredVehicleJourney = loopVehicleActivity.getJSONObject("MonitoredVehicleJourney");
					JSONObject MonitoredCall = MonitoredVehicleJourney.getJSONObject("MonitoredCall");
					String StopPointRef = MonitoredCall.getString("StopPointRef").trim();
					JSONObject Extensions = MonitoredCall.getJSONObject("Extensions");
					JSONObject Distances = Extensions.getJSONObject("Distances");
					String presentableDistance = Distances.getString("PresentableDistance");
					if (hashStopLeft != null && hashStopLeft.containsKey(StopPointRef)) {
						StopModel s = hashStopLeft.get(StopPointRef);
						s.setPresentableDistance(presentableDistance);
						hashStopLeft.put(StopPointRef, s);
					}
					if (hashStopRight != null && hashStopRight.containsKey(StopPointRef)) {
						StopModel s = hashStopRight.get(StopPointRef);
						s.setPresentableDistance(presentableDistance);
						hashStopRight.put(StopPointRef, s);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the same vehicle-monitoring reply for service alerts. A non-empty
	 * SituationExchangeDelivery fills the alert list and sets the alert icon. An empty array
	 * switches to the service-resumed state, and a missing key changes nothing.
	 */
	public void readVehicleAlertData(final String result) {
		try {
			JSONObject root = new JSONObject(result);
			JSONObject data = root.getJSONObject("Siri");
			JSONObject serviceDelivery = data.getJSONObject("ServiceDelivery");
			JSONArray situationExDeli = serviceDelivery.getJSONArray("SituationExchangeDelivery");
			if (situationExDeli != null && situationExDeli.length() > 0) {
				JSONObject situationExData = situationExDeli.getJSONObject(0);
				JSONObject situations = situationExData.getJSONObject("Situations");
				JSONArray ptSituationElm = situations.getJSONArray("PtSituationElement");
				vehicleMonitoringModels = new ArrayList<VehicleMonitoringModel>();
				for (int k = 0; k < ptSituationElm.length(); k++) {
					JSONObject ptSituationElement = ptSituationElm.getJSONObject(k);

					VehicleMonitoringModel vehicleMonitoringModel = new VehicleMonitoringModel(ptSituationElement);

					vehicleMonitoringModels.add(vehicleMonitoringModel);
					// Overwritten on each pass, so the dialog text is the Description of the last
					// situation in the array.
					Summary = ptSituationElement.getString("Description");
					Log.i("Alert", ptSituationElement.getString("Description"));

				}
				CustomVehicleAlertAdapter adapter = new CustomVehicleAlertAdapter(this, vehicleMonitoringModels);
				listAlert.setAdapter(adapter);
				showServiceAlertDialog = true;
				alertButton.setBackgroundResource(R.drawable.alert_icon);
				alertButton.setVisibility(View.VISIBLE);
			} else {
				showServiceAlertDialog = false;
				alertButton.setBackgroundResource(R.drawable.service_resume_icon);
				alertButton.setVisibility(View.VISIBLE);
				Summary = "Good service! Bus service has been resumed. ";
				llAlert.setVisibility(View.GONE);
				alert.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds llList from scratch: the left header and left stops come first, then the right
	 * header and right stops, which is why the right header sits below every left stop. With three
	 * stops the flags run first, middle, last. A single stop matches i == 0 first, so it is marked
	 * first and not last.
	 */
	public void setList() {
		// Adding data to scroll view
		llList.removeAllViews();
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
		if (Right_values != null && Right_values.size() > 0) {
			addViewInList(null, true, true, ShortName + " to " + titleRight, false, false);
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
	}

	/**
	 * Title rows get a direction tag and no click listener. Stop rows show the name in bold, a bus
	 * icon and a green distance when a distance is known, and are tagged with their stop code for
	 * the click handler. Any exception, such as a null stopModel failing at the name line, is
	 * caught, and that row is not added.
	 */
	@SuppressLint("ResourceAsColor")
	public void addViewInList(final StopModel stopModel, final boolean isTitle, final boolean isRight, final String title, final boolean isFirst,
							  final boolean isLast) {
		try {
			View rootView = null;
			if (isTitle) {
				if (isRight) {
					rootView = getLayoutInflater().inflate(R.layout.item_list_stop_title_right, llList, false);
					rootView.setTag(Tag_Stop_Right);
					tv_titleright = (TextView) rootView.findViewById(R.id.tv_titleright);
					tv_titleright.setText(title);
				} else {
					rootView = getLayoutInflater().inflate(R.layout.item_list_stop_title_left, llList, false);
					rootView.setTag(Tag_Stop_Left);
					tv_titleleft = (TextView) rootView.findViewById(R.id.tv_titleleft);

					tv_titleleft.setText(title);
				}
			} else {
				String name = "<b>" + stopModel.getName().trim() + "&nbsp;&nbsp;</b>";
				String distance = "<font color='#228B22'><b>" + stopModel.getPresentableDistance() + "</b></font>";
				if (isRight) {
					rootView = getLayoutInflater().inflate(R.layout.item_list_stop_right, llList, false);
					TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);

					if (stopModel != null) {
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						if (stopModel.getPresentableDistance() != null && stopModel.getPresentableDistance().trim().length() > 0) {
							// fromHtml turns the two &nbsp; into non-breaking spaces, and the
							// ImageSpan below replaces the last of them with the bus icon.
							ssb.append(Html.fromHtml(name));
						} else {
							ssb.append(stopModel.getName().trim());
						}

						if (stopModel.getPresentableDistance() != null && stopModel.getPresentableDistance().trim().length() > 0) {
							ssb.setSpan(new ImageSpan(this, R.drawable.bus_iconsmall2), ssb.length() - 1, ssb.length(), 0);
							ssb.append(" ");
							ssb.append(Html.fromHtml(distance));
						}
						tv_name.setText(ssb);
						rootView.setTag(stopModel.getCode());
					}
				} else {
					rootView = getLayoutInflater().inflate(R.layout.item_list_stop_left, llList, false);
					TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);

					if (stopModel != null) {
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						if (stopModel.getPresentableDistance() != null && stopModel.getPresentableDistance().trim().length() > 0) {
							// Concatenating with " " turns the Spanned into a plain String, so the
							// bold is not kept, and the ImageSpan below covers that added trailing
							// space.
							ssb.append(Html.fromHtml(name) + " ");
						} else {
							ssb.append(stopModel.getName().trim() + " ");
						}
						if (stopModel.getPresentableDistance() != null && stopModel.getPresentableDistance().trim().length() > 0) {
							ssb.setSpan(new ImageSpan(this, R.drawable.bus_iconsmall2), ssb.length() - 1, ssb.length(), 0);
							ssb.append(" ");
							ssb.append(Html.fromHtml(distance));

						}
						tv_name.setText(ssb);
						rootView.setTag(stopModel.getCode());
					}
				}
				// The rows' alarm mark belongs to the sellevia stop list.
				rootView.findViewById(R.id.view).setVisibility(View.GONE);
				// Only stop rows are clickable; the listener reads the code tag set above.
				rootView.setOnClickListener(clickListenerOnListItem);
			}

			llList.addView(rootView);
		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(final View v) {

	}

	/**
	 * Lists every saved favorite in a dialog. The adapter is rebuilt and set after each row, so
	 * the list ends up showing all rows. With no rows the dialog is dismissed and a toast says the
	 * list is empty.
	 */
	public void showMyRoutes(final Context context) {

		db = new DataBase(context);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.save_route_name);
		dialog.show();

		saveRoutesNameModels = new ArrayList<SavedRouteModel>();

		db.open();
		c = db.fetchAllAlerts("tbl_saveRoute", 1);

		if (c != null && c.getCount() > 0) {

			if (c.moveToFirst()) {
				do {
					// Column indexes follow the insert order of addReminderDataInDatabase, with
					// column 0 as the serial number.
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
					if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {

						SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);
						saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
						saveRouteList.setAdapter(adapter);
					}
				} while (c.moveToNext());
			}
		} else {
			dialog.dismiss();
			Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
		}

		if (c != null) {
			c.close();
		}
		db.close();
	}

	/**
	 * Keeps the refresh bar at whichever is lower, the placeholder's top or the scroll offset:
	 * with the top at 120, scrolling to 40 leaves the bar at 120, and scrolling to 300 moves it to
	 * 300 so it stays at the top of the visible area. Exceptions are ignored.
	 */
	@Override
	public void onScrollChanged(final int scrollY) {
		try {
			final float barY = Math.max(mPlaceholderView.getTop(), scrollY);
			if (barY > 0.0) {
				refresh.setTranslationY(barY);
			} else {
				refresh.setTranslationY(scrollY);
			}

		} catch (final Exception e) {
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	/**
	 * Static and not assigned in this class; performSearch and performNotRecogniseSearch read it,
	 * so it must be set before either is called.
	 */
	public static CustomAutoCompleteView searchBox;
	public static ArrayAdapter<SearchObject> myAdapter;
	public static final String MY_PREFS_NAME = "MyPrefsFile";
	private SavedRouteModel saveRoutesName;
	private ArrayList<SavedRouteModel> saveRoutesNameModels;

	/**
	 * Needs network access and a non-empty query. DataBaseHelper.getSearchType decides the path:
	 * "1" looks up the query as a route id, "2" as a stop code, and anything else goes to
	 * performNotRecogniseSearch.
	 */
	public void performSearch() {

		searchBox.clearFocus();
		// hide virtual keyboard
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		String uri;
		if (Common.isNetworkAvailable(StopListFragment.this)) {
			DataBaseHelper dataBaseHelper = new DataBaseHelper(StopListFragment.this);
			if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
				searchString = strSearchDataId;
			} else {
				searchString = searchBox.getText().toString();
			}
			Log.e("performSearch", searchString + " :: " + strSearchDataId);
			if (searchString != null && !searchString.isEmpty()) {
				if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
					uri = "http://bustime.mta.info/api/where/stops-for-route/" + searchString
							+ ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
					// split("key")[0] logs only the text before the first "key", so the query
					// parameters are left out of the log.
					Log.e(TAG, "Url in search route >> " + uri.split("key")[0]);
					new GetStopForuriMTANYCT(uri).execute("");
				} else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {

					uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef="
							+ searchString;
					Log.e(TAG, "Url in search stop >> " + uri.split("key")[0]);
					new GetStopCodeUrl(uri, searchString).execute("");
				} else {
					performNotRecogniseSearch();
				}
			} else {
				Toast.makeText(this, "Please key in your route or stop", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Resolves typed text to a route: a known name maps by index from Common.namelist to
	 * Common.codelist, which must stay parallel. Other text is uppercased, and an "-SBS" suffix
	 * becomes "+", so "M15-SBS" gives "M15+". The path prefix has a space, which the task encodes
	 * as %20.
	 */
	public void performNotRecogniseSearch() {

		searchBox.clearFocus();
		// hide virtual keyboard
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		String uri;
		if (Common.isNetworkAvailable(StopListFragment.this)) {
			searchString = searchBox.getText().toString();
			if (searchString != null && !searchString.isEmpty()) {
				if (Common.namelist.contains(searchString)) {
					int index = Common.namelist.indexOf(searchString);

					searchString = Common.codelist.get(index).toUpperCase(Locale.getDefault()).trim();
					uri = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString
							+ ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
					new GetStopForuriMTANYCT(uri).execute("");

				} else {
					searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
					if (searchString != null && searchString.length() > 0) {
						if (searchString.contains("-SBS")) {
							String[] searchSplit = searchString.split("-");
							searchString = searchSplit[0] + "+";
						}

						uri = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString
								+ ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
						new GetStopForuriMTANYCT(uri).execute("");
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
	 * Checks a stop code and opens StopMonitoringFragment when the reply parses. It shows no
	 * progress dialog of its own and dismisses PDialog on each outcome, so one must already be
	 * showing from an earlier task.
	 */
	public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
		String uri, searchString;

		public GetStopCodeUrl(final String uri, final String searchString) {

			this.uri = uri;
			this.searchString = searchString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params) {
			// "-1" marks a failed request; onPostExecute treats it like an empty reply.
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
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				PDialog.dismiss();

			} else if (!readStopCodeData(result)) {
				PDialog.dismiss();
			} else {
				if (Common.isNetworkAvailable(StopListFragment.this)) {
					Intent intent = new Intent(StopListFragment.this, StopMonitoringFragment.class);

					overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("StopUri", uri);
					intent.putExtra("Code", searchString);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					overridePendingTransition(0, 0);
					startActivity(intent);
				} else {
					Toast.makeText(StopListFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
							.show();
				}
				PDialog.dismiss();
			}
		}
	}

	/**
	 * The initial load: it shows the progress dialog and, on a parsed reply, hands off to
	 * GetDistance, which builds the list and dismisses the dialog.
	 */
	public class GetStopForRoute extends AsyncTask<String, Integer, String> {
		String uri;

		public GetStopForRoute(final String uri) {

			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PDialog = ProgressDialog.show(StopListFragment.this, "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(final String... params) {
			String result = "-1";
			try {
				// Only the path before '?' has its spaces encoded, and the query is appended
				// unchanged: "…/MTA NYCT_B41.json?key=…" becomes "…/MTA%20NYCT_B41.json?key=…".
				// The uri must contain '?', since only IOException is caught here.
				String query = uri.substring(uri.indexOf("?"));
				uri = uri.substring(0, uri.indexOf("?"));
				uri = uri.replace(" ", "%20") + query;
				Logger.errorLog("@uri :: " + uri.split("key")[0]);
				result = HttpProcess.postDataOnServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				PDialog.dismiss();

				Common.showAlertDialog(StopListFragment.this, "Info",
						"Failed connecting to the server. Please try again and check your internet connection.", false, false);

			} else {
				boolean ret = readStopRouteData(result);
				if (!ret) {
					PDialog.dismiss();

					Common.showAlertDialog2(StopListFragment.this, "Info",
							"Failed connecting to the server. Please try again and check your internet connection.", true, false);

					return;
				} else {
					// The dialog stays up here; GetDistance dismisses it after setList runs.
					new GetDistance().execute("");
					return;

				}
			}
		}
	}

	/**
	 * The timer-driven reload. It shows no dialog of its own, and on success it reparses the
	 * stops, which resets their distances until GetDistance refills them.
	 */
	public class GetStopForRouteRefresh extends AsyncTask<String, Integer, String> {
		String uri;

		public GetStopForRouteRefresh(final String uri) {

			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params) {
			String result = "-1";
			try {
				String query = uri.substring(uri.indexOf("?"));
				uri = uri.substring(0, uri.indexOf("?"));
				uri = uri.replace(" ", "%20") + query;
				Logger.errorLog("@uri :: " + uri.split("key")[0]);
				result = HttpProcess.postDataOnServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				PDialog.dismiss();
				Common.showAlertDialog(StopListFragment.this, "Info",
						"Failed connecting to the server. Please try again and check your internet connection.", false, false);
			} else {
				boolean ret = readStopRouteData(result);
				if (!ret) {
					PDialog.dismiss();
					Common.showAlertDialog(StopListFragment.this, "Info",
							"Failed connecting to the server. Please try again and check your internet connection.", true, false);
					return;
				} else {
					new GetDistance().execute("");
					return;

				}
			}
		}
	}

	/**
	 * Looks up the search as a route by its full uri. An empty reply falls through to
	 * GetStopForuriMTABC with the same searchString field. PDialog stays up through that chain
	 * until a later task dismisses it.
	 */
	public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
		String uriMTNYCT;

		public GetStopForuriMTANYCT(final String uri) {

			uriMTNYCT = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PDialog = ProgressDialog.show(StopListFragment.this, "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(final String... params) {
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
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				// Not an NYCT route: retry the lookup as an MTABC route
				String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString
						+ ".json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2";
				new GetStopForuriMTABC(uriMTABC).execute("");

			} else {
				stopsForRoutesModels = JsonParser.readStopRouteData(result);

				if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
					for (int i = 0; i < stopsForRoutesModels.size(); i++) {
						// Every pass reads element 0, so the route fields always come from the
						// first parsed model.
						Description = stopsForRoutesModels.get(0).getDescription();
						Id = stopsForRoutesModels.get(0).getId();
						LongName = stopsForRoutesModels.get(0).getLongName();
						ShortName = stopsForRoutesModels.get(0).getShortName();
					}

					if (Common.isNetworkAvailable(StopListFragment.this)) {
						// Relaunches this activity for the found route with the already encoded
						// uri, whose path then has no spaces left to encode in GetStopForRoute.
						Intent intent = new Intent(StopListFragment.this, StopListFragment.class);

						overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Uri", uriMTNYCT);
						intent.putExtra("Description", Description);
						intent.putExtra("Id", Id);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						overridePendingTransition(0, 0);
						startActivity(intent);
					} else {
						Toast.makeText(StopListFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
								.show();
					}

				}

				// With an empty parse no screen opens and only the dialog is dismissed.
				PDialog.dismiss();

			}
		}
	}

	/**
	 * The second route lookup, under the MTABC_ prefix; an empty reply makes the search a
	 * stop-code lookup through GetStopCodeUrl.
	 */
	public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
		String uriMTABC;

		public GetStopForuriMTABC(final String uri) {

			uriMTABC = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params) {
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
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (result.equals("-1") || result == "" || result.trim().length() <= 0) {
				// Not a route at all: treat the search as a stop code
				String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_MTA_API_KEY&MonitoringRef="
						+ searchString;
				new GetStopCodeUrl(uri, searchString).execute("");

			} else {
				stopsForRoutesModels = JsonParser.readStopRouteData(result);

				if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
					for (int i = 0; i < stopsForRoutesModels.size(); i++) {
						Description = stopsForRoutesModels.get(0).getDescription();
						Id = stopsForRoutesModels.get(0).getId();
						LongName = stopsForRoutesModels.get(0).getLongName();
						ShortName = stopsForRoutesModels.get(0).getShortName();
					}

					if (Common.isNetworkAvailable(StopListFragment.this)) {
						Intent intent = new Intent(StopListFragment.this, StopListFragment.class);

						overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Uri", uriMTABC);
						intent.putExtra("Description", Description);
						intent.putExtra("Id", Id);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						overridePendingTransition(0, 0);
						startActivity(intent);
					} else {
						Toast.makeText(StopListFragment.this, "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
								.show();
					}

				}

				PDialog.dismiss();

			}
		}
	}

	/**
	 * Fetches vehicle monitoring for the route Id, then applies distances and alerts and rebuilds
	 * the list even when the fetch fails.
	 */
	public class GetDistance extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params) {
			String result = "-1";
			try {
				String uri = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_MTA_API_KEY&LineRef="
						+ Id.trim();
				// Spaces are encoded before '+', so an Id of "MTA NYCT_M15+" is sent as
				// "MTA%20NYCT_M15%2B".
				uri = uri.replace(" ", "%20");
				if (uri.contains("+")) {
					uri = uri.replace("+", "%2B");
				}
				result = HttpProcess.postDataOnServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// On failure the list is still rebuilt, with names only; only "-1" or "" count as
			// failure here.
			if (result.equals("-1") || result.equals("")) {
				setList();
			} else {
				// Both readers parse the same reply, and both run before setList so the new rows
				// show distances and the alert state.
				readVehicleMoniteringData(result);
				readVehicleAlertData(result);
				setList();
			}

			if (iv != null) {
				iv.clearAnimation();
				iv.invalidate();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
			String currentTime = sdf.format(new Date());
			time.setText("REFRESH (UPDATED " + currentTime + ")");
			// PDialog is null only if no task has created one yet.
			if (PDialog != null) {
				PDialog.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the route's short name under "Search"; commit writes it synchronously.
		SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
		editor.putString("Search", ShortName);
		editor.commit();
		// onResume always runs before onPause, so timer has been assigned; cancelling keeps the
		// remaining milliseconds in timeleft for the next resume.
		timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume timeleft still holds its initial 15000, so the first auto refresh
		// comes 15 seconds later.
		timerResume();
	}

}
