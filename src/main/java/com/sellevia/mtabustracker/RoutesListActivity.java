/*
 * Lists every bus route for all agencies in one sorted grid. GetAgency downloads the agency list
 * and then starts one GetRouteByAgency task per agency, and only the task for the last agency is
 * flagged isLast. Each task appends its parsed routes to the shared routesDatas field. On newer
 * platforms, AsyncTask.execute runs tasks one at a time in order, so the flagged task finishes
 * last. It then sorts the list by short name, builds the grid and click listener, and dismisses
 * the dialog that GetAgency opened. A tapped route opens StopListActivity with its stops-for-route
 * address and details.
 */
package com.sellevia.mtabustracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.normelix.ArrayListAdapter;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.AgencyModel;
import com.galvevio.model.RoutesData;
import com.galvevio.model.StopsForRoutesModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class RoutesListActivity extends Activity {

	ProgressDialog PDialog;
	ArrayListAdapter adapter;

	ArrayList<AgencyModel> agencyModels;
	ArrayList<RoutesData> routesDatas;
	GridView gridview;
	TextView tvRoute;
	ArrayList<StopsForRoutesModel> stoprouteModels;
	ArrayList<RoutesData> arrlistrouts;
	private static Context mContext;
	public static DataBaseHelper mDatabaseHelper;
	public static ArrayList<RoutesData> mArrayListRoutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routes);

		tvRoute = (TextView) findViewById(R.id.text1);

		Typeface font = Typeface.createFromAsset(getAssets(), "MyriadPro-Light.otf");
		mDatabaseHelper = new DataBaseHelper(getApplicationContext()); // here
																		// we
																		// used
																		// application
																		// context
		tvRoute.setTypeface(font);
		tvRoute.setTypeface(null, Typeface.BOLD);
		gridview = (GridView) findViewById(R.id.RoutesName);

		new GetAgency().execute("");
	}

	/**
	 * Fetches the routes for one agency; isLast marks the task that shows the grid once every
	 * agency's routes are in.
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

		@Override
		protected String doInBackground(String... params) {
			String response = "-1";
			try {
				Logger.errorLog("@uri :: " + uri);

				// The uri must contain '?', otherwise substring throws
				// StringIndexOutOfBoundsException, which the IOException catch does not handle.
				// The query part, '?' included, is sent as it is.
				String request = uri.substring(uri.indexOf("?"));
				uri = uri.substring(0, uri.indexOf("?"));
				// Only the path part before '?' has its spaces encoded, and the query is added
				// back afterwards.
				uri = uri.replace(" ", "%20");
				uri += request;

				Logger.errorLog("@uri :: " + uri);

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
			// The first result assigns the list, and later results are appended to it. If the list
			// so far is empty, a later result replaces it instead of being added.
			if (routesDatas != null && routesDatas.size() > 0) {
				routesDatas.addAll(JsonParser.readRoutesData(result));
			} else
				routesDatas = JsonParser.readRoutesData(result);
			// Sorting and building the adapter wait for the final task, so the grid shows all
			// agencies' routes together, ordered by RoutesData.ShortNameComparator.
			if (isLast) {
				Collections.sort(routesDatas, RoutesData.ShortNameComparator);
				adapter = new ArrayListAdapter(RoutesListActivity.this, routesDatas);
				gridview.setAdapter(adapter);
				Log.e("adapter list size=", adapter.getCount() + "");

				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						if (Common.isNetworkAvailable(RoutesListActivity.this)) {
							// Because the list was sorted before the adapter was built, a grid
							// position indexes the sorted routesDatas directly.
							RoutesData routesDatabean = routesDatas.get(position);

							String uri = "http://bustime.mta.info/api/where/stops-for-route/" + routesDatabean.getId()
									+ ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";

							Intent intent = new Intent(RoutesListActivity.this, StopListActivity.class);

							intent.putExtra("Uri", uri);
							intent.putExtra("StopID", routesDatabean.getId());

							intent.putExtra("Description", routesDatabean.getDescription());
							intent.putExtra("dataId", routesDatabean.getId().toString());
							intent.putExtra("LongName", routesDatabean.getLongname().toString());
							intent.putExtra("ShortName", routesDatabean.getShortname().toString());

							startActivity(intent);
						} else {
							Toast.makeText(RoutesListActivity.this,
									"Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
									.show();
						}
					}
				});

				if (PDialog != null)

				{
					// Only the isLast task dismisses the dialog, so it stays up while the other
					// agencies' requests run.
					PDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Opens the progress dialog, downloads the list of agencies with coverage, and starts the
	 * per-agency route tasks.
	 */
	public class GetAgency extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PDialog = ProgressDialog.show(RoutesListActivity.this, "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "-1";
			try {

				final String uri = "http://bustime.mta.info/api/where/agencies-with-coverage.json?key=YOUR_BUSTIME_API_KEY";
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
			// Continues only if the download did not fail (which would leave "-1") and the body is
			// not blank; otherwise it dismisses the dialog and shows an alert.
			if (!(result.equals("-1")) && result != "" && result.trim().length() > 0) {
				agencyModels = JsonParser.readAgencyData(result);

				// A null from the parser is treated as a bad response: the dialog is closed, an
				// alert is shown, and no route task starts.
				if (agencyModels == null) {

					PDialog.dismiss();
					Common.showAlertDialog2(RoutesListActivity.this, "Info",
							"Bad response form server. Please try again.", true, false);

					return;
				}
				for (int i = 0; i < agencyModels.size(); i++) {

					String uri = "http://bustime.mta.info/api/where/routes-for-agency/" + agencyModels.get(i).getId()
							+ ".json?key=YOUR_BUSTIME_API_KEY";
					// Only the final agency in the list gets isLast true, so exactly one task
					// builds the grid.
					if (i == (agencyModels.size() - 1))
						new GetRouteByAgency(uri, true).execute("");
					else
						new GetRouteByAgency(uri, false).execute("");

				}
			} else {
				PDialog.dismiss();
				Common.showAlertDialog(RoutesListActivity.this, "Info",
						"Bad response form server. Please try again.", false, false);
			}
		}
	}
}
