/*
 * Turns JSON response strings into model objects. Each static method walks one fixed path of
 * nested keys and hands the JSON objects it finds to a model constructor. No state is shared
 * between calls, and parse failures are caught inside. The first three methods keep a slot for
 * every array element, adding null where a model cannot be built, and return an empty list on a
 * structural error (the stops reader may return a partial one). The rest return null on any error,
 * so callers must check for null results or null entries, depending on the method.
 */
package com.connection;

import android.util.Log;

import com.jalrafen.Logger;
import com.galvevio.model.AgencyModel;
import com.galvevio.model.RoutesData;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.model.StopForLocationModel;
import com.galvevio.model.StopModel;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	public static String msg = "";
	public static String status = "";

	/**
	 * Reads data.list. An element whose RoutesData constructor throws becomes a null entry, so
	 * when the array is present the result has one entry per element: three elements with a bad
	 * second one give [r0, null, r2].
	 */
	public static ArrayList<RoutesData> readRoutesData(String response) {
		ArrayList<RoutesData> routesData = new ArrayList<RoutesData>();

		try {
			JSONObject jObject = new JSONObject(response);
			JSONObject dataObj = jObject.getJSONObject("data");

			JSONArray listArray = dataObj.getJSONArray("list");

			for (int i = 0; i < listArray.length(); i++) {
				try {
					routesData.add(new RoutesData(listArray.getJSONObject(i)));
				} catch (Exception e) {
					routesData.add(null);
				}
			}
		}

		catch (Exception e) {
			// Text that is not JSON, or a missing data or list key, ends here with the empty list.
			Logger.errorLog("Error in readLoginResponse() :" + e.toString());
		}
		return routesData;
	}

	public static ArrayList<RoutesForLocationModel> readRoutesForLocationData(String response) {
		ArrayList<RoutesForLocationModel> arrRoutesForLocationData = new ArrayList<RoutesForLocationModel>();

		try {
			JSONObject jObject = new JSONObject(response);
			JSONObject dataObj = jObject.getJSONObject("data");

			// Same scheme as readRoutesData, but reading data.routes.
			JSONArray listArray = dataObj.getJSONArray("routes");

			for (int i = 0; i < listArray.length(); i++) {
				try {
					arrRoutesForLocationData.add(new RoutesForLocationModel(listArray.getJSONObject(i)));
				} catch (Exception e) {
					arrRoutesForLocationData.add(null);
				}

			}

		}

		catch (Exception e) {
			Logger.errorLog("Error in readLoginResponse() :" + e.toString());
		}
		return arrRoutesForLocationData;
	}

	public static ArrayList<StopForLocationModel> readStopForLocationData(String response) {
		ArrayList<StopForLocationModel> arrStopForLocationData = new ArrayList<StopForLocationModel>();

		try {
			JSONObject jObject = new JSONObject(response);
			JSONObject dataObj = jObject.getJSONObject("data");

			JSONArray listArray = dataObj.getJSONArray("stops");

			for (int i = 0; i < listArray.length(); i++) {
				
				JSONObject jsonObject=listArray.getJSONObject(i);
				
				Log.e("LocationObject",jsonObject+"");
				
				// These route lookups only feed the log, but they run outside the per-item try. A
				// stop whose routes array is missing or empty throws to the outer catch and ends
				// the loop, so stops [A, B, C] where B lacks routes return just [A].
				JSONArray routesArray = jsonObject.getJSONArray("routes");
				JSONObject firstRoute=routesArray.getJSONObject(0);
				Log.e("finalid",firstRoute.getString("id")+firstRoute.getString("shortName"));
				try {
					arrStopForLocationData.add(new StopForLocationModel(listArray.getJSONObject(i)));
				} catch (Exception e) {
					arrStopForLocationData.add(null);
				}

				

			}
		}

		catch (Exception e) {
			Logger.errorLog("Error in readLoginResponse() :" + e.toString());
		}
		return arrStopForLocationData;
	}

	public static ArrayList<AgencyModel> readAgencyData(String response) {
		ArrayList<AgencyModel> agencyModels = new ArrayList<AgencyModel>();

		try {
			JSONObject jObject = new JSONObject(response);

			JSONArray listArray = jObject.getJSONArray("data");
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject dataObj = listArray.getJSONObject(i);
				// Each element must wrap its record in an agency object. One element without it
				// makes the whole result null rather than being skipped.
				agencyModels.add(new AgencyModel(dataObj.getJSONObject("agency")));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			agencyModels = null;
		}
		return agencyModels;
	}

	public static ArrayList<StopsForRoutesModel> readStopRouteData(String response) {
		ArrayList<StopsForRoutesModel> stopsForRoutesModels = new ArrayList<StopsForRoutesModel>();
		try {

			JSONObject jObject = new JSONObject(response);
			JSONObject data_obj = jObject.getJSONObject("data");
			JSONObject references_obj = data_obj.getJSONObject("references");
			JSONArray routeArray = references_obj.getJSONArray("routes");
			// Only the first entry of data.references.routes is used, so the list holds one model.
			// On any error, including an empty routes array, it is null.
			JSONObject route = routeArray.getJSONObject(0);
			stopsForRoutesModels.add(new StopsForRoutesModel(route));

		}
		catch (Exception e) {
			e.printStackTrace();
			stopsForRoutesModels = null;
		}
		return stopsForRoutesModels;
	}

	public static StopModel readStopNameData(String response) {
		StopModel stopModel = null;
		try {

			JSONObject jObject = new JSONObject(response);
			JSONObject dataObj = jObject.getJSONObject("data");

			// The whole data object goes to StopModel. Null is returned if data is absent or the
			// constructor throws.
			stopModel = new StopModel(dataObj);

		}
		catch (Exception e) {
			e.printStackTrace();
			stopModel = null;
		}
		return stopModel;
	}

	public static ArrayList<VehicleMonitoringModel> readVehicleMoniteringData(String response) {
		ArrayList<VehicleMonitoringModel> vehicleMonitoringModels = new ArrayList<VehicleMonitoringModel>();
		try {
			JSONObject jObject = new JSONObject(response);
			JSONObject siriObject = jObject.getJSONObject("Siri");
			JSONObject serviceDelivery = siriObject.getJSONObject("ServiceDelivery");
			JSONArray listArray = serviceDelivery.getJSONArray("VehicleMonitoringDelivery");

			for (int i = 0; i < listArray.length(); i++) {
				// Flattens every VehicleActivity of every delivery into one list of MonitoredCall
				// models: two deliveries with 2 and 3 activities give 5 models. Any missing key
				// discards everything parsed so far and returns null.
				JSONArray vehicleActivity = listArray.getJSONObject(i).getJSONArray("VehicleActivity");
				for (int j = 0; j < vehicleActivity.length(); j++) {
					JSONObject object = vehicleActivity.getJSONObject(j);
					JSONObject vehicleJourney = object.getJSONObject("MonitoredVehicleJourney");
					JSONObject monitoredCall = vehicleJourney.getJSONObject("MonitoredCall");
					vehicleMonitoringModels.add(new VehicleMonitoringModel(monitoredCall));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			vehicleMonitoringModels = null;
		}
		return vehicleMonitoringModels;
	}

	public static ArrayList<StopMonitoringModel> readStopMoniteringData(String response) {
		ArrayList<StopMonitoringModel> stopMonitorModel = new ArrayList<>();
		try {
			JSONObject jObject = new JSONObject(response);
			JSONObject siriObject = jObject.getJSONObject("Siri");
			JSONObject serviceDelivery = siriObject.getJSONObject("ServiceDelivery");
			JSONArray listArray = serviceDelivery.getJSONArray("StopMonitoringDelivery");
			// The loop body runs once and reads only the first StopMonitoringDelivery. An empty
			// delivery array makes getJSONObject(0) throw, so the result is null.
			for (int i = 0; i < 1; i++) {
				JSONArray stopVisits = listArray.getJSONObject(0).getJSONArray("MonitoredStopVisit");
				// getJSONArray throws rather than returning null when the key is missing, so that
				// case reaches the catch. An empty visit array simply leaves the list empty.
				if (stopVisits != null && stopVisits.length() > 0) {
					for (int j = 0; j < stopVisits.length(); j++) {
						JSONObject object = stopVisits.getJSONObject(j);
						JSONObject vehicleJourney = object.getJSONObject("MonitoredVehicleJourney");
						stopMonitorModel.add(new StopMonitoringModel(vehicleJourney));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			stopMonitorModel = null;
		}
		return stopMonitorModel;
	}

}
