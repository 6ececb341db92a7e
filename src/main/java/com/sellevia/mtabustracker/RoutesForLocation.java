/*
 * Shows the routes returned for one location in a grid, and opens the stop list for a route the
 * user taps. onCreate reads the request address from the "Uri" extra and starts a background
 * download, with a progress dialog shown until the grid is built. The parsed list is kept in a
 * field, so each tapped grid position picks the matching route. From that route the code builds a
 * stops-for-route address and passes it, along with the route's names and description, to
 * StopListActivity.
 */
package com.sellevia.mtabustracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelix.CustomRoutesForLocationAdapter;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesForLocationModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.prinerex.Preferences;

import java.io.IOException;
import java.util.ArrayList;

public class RoutesForLocation extends Activity {
	ProgressDialog PDialog;
	CustomRoutesForLocationAdapter adapter;

	Preferences prefs;
	ArrayList<RoutesForLocationModel> routesForLocationModels;
	GridView gridview;
	TextView tvRoute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The text-size style from Preferences is applied to the theme before setContentView
		// inflates the layout, so the views pick it up.
		getTheme().applyStyle(new Preferences(this).getSize(), true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routess);
		prefs = new Preferences(this);
		tvRoute = (TextView) findViewById(R.id.text1);
		Typeface font = Typeface.createFromAsset(getAssets(), "MyriadPro-Light.otf");
		tvRoute.setTypeface(font);
		tvRoute.setTypeface(null, Typeface.BOLD);
		gridview = (GridView) findViewById(R.id.RoutesName);
		Bundle bundle = getIntent().getExtras();
		// Requires the starting intent to carry extras with a "Uri" entry; without extras,
		// getExtras returns null and this line throws.
		String uri = bundle.getString("Uri");

		new GetRoutesNearLocation(uri).execute("");
	}

	/**
	 * Downloads the address given to the constructor on a background thread and fills the grid on
	 * the main thread when it is done.
	 */
	public class GetRoutesNearLocation extends AsyncTask<String, Integer, String> {
		String uri;

		public GetRoutesNearLocation(String uri) {
			this.uri = uri;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PDialog = ProgressDialog.show(RoutesForLocation.this, "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// If the request throws IOException, "-1" stays in response and is handed on to the
			// parser.
			String response = "-1";
			try {

				// Only spaces are encoded, as %20; every other character in the address is sent
				// unchanged.
				uri = uri.replace(" ", "%20");
				response = HttpProcess.postDataOnServer(uri);

			} catch (IOException e) {
				e.printStackTrace();

			}
			Logger.errorLog("@Response download :: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The list goes into a field because the click listener below reads it by grid
			// position, matching the order given to the adapter.
			routesForLocationModels = JsonParser.readRoutesForLocationData(result);
			adapter = new CustomRoutesForLocationAdapter(RoutesForLocation.this, routesForLocationModels);
			gridview.setAdapter(adapter);
			Log.e("adapter list size=", adapter.getCount() + "");

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					// The network is checked at tap time, and when it is down only a toast appears
					// and no activity starts.
					if (Common.isNetworkAvailable(RoutesForLocation.this)) {
						RoutesForLocationModel routesDatabean = routesForLocationModels.get(position);

						// The tapped route's id becomes the path segment of the stops-for-route
						// address, which StopListActivity receives as "Uri".
						String uri = "http://bustime.mta.info/api/where/stops-for-route/" + routesDatabean.getId()
								+ ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";

						Log.e("Long name=", routesDatabean.getLongname());
						Log.e("short name=", routesDatabean.getShortname());
						Log.e("description=", routesDatabean.getDescription());
						Log.e("Uri=", uri);

						Intent intent = new Intent(RoutesForLocation.this, StopListActivity.class);

						intent.putExtra("Uri", uri);
						intent.putExtra("StopID", routesDatabean.getId());

						intent.putExtra("Description", routesDatabean.getDescription());
						intent.putExtra("dataId", routesDatabean.getId().toString());
						intent.putExtra("LongName", routesDatabean.getLongname().toString());
						intent.putExtra("ShortName", routesDatabean.getShortname().toString());

						startActivity(intent);
					} else {
						Toast.makeText(RoutesForLocation.this,
								"Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
								.show();
					}
				}
			});

			// The dialog is closed only after the adapter and listener are in place.
			if (PDialog != null)

			{
				PDialog.dismiss();
			}
		}
	}
}
