/*
 * Turns response strings into model objects by walking a fixed path of keys in each one. The
 * parsers fail in different ways. readRoutesData and readRoutesForLocationData keep going past a
 * bad element and store null in its place; on an outer failure they log and return whatever they
 * collected. The other readers return null on any exception and drop their partial results.
 */
package com.galvevio.network;

import android.content.Context;

import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.AgencyModel;
import com.galvevio.model.RoutesData;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.model.StopModel;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	private static Context mContext;
	public static DataBaseHelper mDatabaseHelper;
	public static String msg = "";
	public static String status = "";


	/**
	 * @param response
	 * @return routes data
	 */
	public static ArrayList<RoutesData> readRoutesData(String response) {
		JSONObject json;
		ArrayList<RoutesData> routesDatas = new ArrayList<RoutesData>();
		RoutesData models = null;

		try {
			json = new JSONObject(response);
			// Expects data.list; if either key is missing, control jumps to the outer catch and
			// the list comes back empty.
			JSONObject dataObj = json.getJSONObject("data");
			JSONArray routesArray = dataObj.getJSONArray("list");
			for (int i = 0; i < routesArray.length(); i++) {
				// A failing element adds null, so the list length always matches the array length
				// and callers must skip the nulls.
				try {
					models = new RoutesData(routesArray.getJSONObject(i));
					routesDatas.add(models);
				} catch (Exception e) {
					routesDatas.add(null);
				}
			}

		} catch (Exception e) {
			// Returns the list built so far rather than null.
			Logger.errorLog("Error in readLoginResponse() :" + e.toString());
		}
		return routesDatas;
	}

	/**
	 * @param response
	 * @return RoutesForLocation
	 */
	public static ArrayList<RoutesForLocationModel> readRoutesForLocationData(
			String response) {
		JSONObject json;
		ArrayList<RoutesForLocationModel> routesForLocations = new ArrayList<RoutesForLocationModel>();
		RoutesForLocationModel models = null;

		try {
			json = new JSONObject(response);
			JSONObject dataObj = json.getJSONObject("data");
			JSONArray routesArray = dataObj.getJSONArray("routes");
			for (int i = 0; i < routesArray.length(); i++) {
				try {
					// The model's constructor catches its own field errors, so this catch fires
					// only when element i is not a JSON object.
					models = new RoutesForLocationModel(
							routesArray.getJSONObject(i));
					routesForLocations.add(models);
				} catch (Exception e) {
					routesForLocations.add(null);
				}
			}

		} catch (Exception e) {
			Logger.errorLog("Error in readLoginResponse() :" + e.toString());
		}
		return routesForLocations;
	}

	public static ArrayList<AgencyModel> readAgencyData(String response) {
		JSONObject agencyJson;
		ArrayList<AgencyModel> agencies = new ArrayList<AgencyModel>();
		AgencyModel agency = null;
		try {
			JSONObject json = new JSONObject(response);
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				// Each data entry wraps its agency in an "agency" object; one bad entry fails the
				// whole call.
				agencyJson = data.getJSONObject(i).getJSONObject("agency");
				agency = new AgencyModel(agencyJson);
				agencies.add(agency);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null, not the entries that were parsed before the failure.
			agencies = null;
		}

		return agencies;
	}

	public static ArrayList<StopsForRoutesModel> readStopRouteData(
			String response) {
		JSONObject routeJson;
		ArrayList<StopsForRoutesModel> stopsForRoutes = new ArrayList<StopsForRoutesModel>();
		StopsForRoutesModel stopsForRoute = null;
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");

			JSONObject references = data.getJSONObject("references");
			JSONArray routes = references.getJSONArray("routes");
			// Only the first route in references.routes is used; an empty array throws, and the
			// method returns null.
			routeJson = routes.getJSONObject(0);
			stopsForRoute = new StopsForRoutesModel(routeJson);
			stopsForRoutes.add(stopsForRoute);
		} catch (Exception e) {
			e.printStackTrace();
			stopsForRoutes = null;
		}

		return stopsForRoutes;
	}

	public static StopModel readStopNameData(String response) {
		JSONObject data;
		StopModel stopModel = null;
		try {
			JSONObject jsonStopName = new JSONObject(response);
			data = jsonStopName.getJSONObject("data");
			// The whole data object goes to StopModel, which picks its own fields.
			stopModel = new StopModel(data);

		} catch (Exception e) {
			e.printStackTrace();
			stopModel = null;
		}

		return stopModel;
	}

	public static ArrayList<VehicleMonitoringModel> readVehicleMoniteringData(
			String response) {
		JSONObject main;
		ArrayList<VehicleMonitoringModel> vehicleMonitoringModel = new ArrayList<VehicleMonitoringModel>();
		try {
			JSONObject jsonVehicleMonitering = new JSONObject(response);
			main = jsonVehicleMonitering.getJSONObject("Siri");
			main = main.getJSONObject("ServiceDelivery");
			// Follows the path Siri.ServiceDelivery.VehicleMonitoringDelivery. Every delivery's
			// VehicleActivity array is flattened, and one model is built per activity from
			// MonitoredVehicleJourney.MonitoredCall. For example, two deliveries with 3 and 1
			// activities give 4 models.
			JSONArray vehicledelivery = main
					.getJSONArray("VehicleMonitoringDelivery");
			JSONArray vehicleActivity;
			JSONObject jsonObj;
			for (int i = 0; i < vehicledelivery.length(); i++) {
				vehicleActivity = vehicledelivery.getJSONObject(i)
						.getJSONArray("VehicleActivity");
				for (int j = 0; j < vehicleActivity.length(); j++) {
					jsonObj = vehicleActivity.getJSONObject(j)
							.getJSONObject("MonitoredVehicleJourney")
							.getJSONObject("MonitoredCall");
					vehicleMonitoringModel
							.add(new VehicleMonitoringModel(jsonObj));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			vehicleMonitoringModel = null;
		}

		return vehicleMonitoringModel;
	}

	public static ArrayList<StopMonitoringModel> readStopMoniteringData(
			String response) {
		JSONObject main;
		JSONArray stopVisitArray;
		ArrayList<StopMonitoringModel> stopMonitoringModels = new ArrayList<StopMonitoringModel>();
		try {
			JSONObject jsonstopMonitering = new JSONObject(response);
			main = jsonstopMonitering.getJSONObject("Siri");
			main = main.getJSONObject("ServiceDelivery");
			JSONArray stopMonitoringDelivery = main
					.getJSONArray("StopMonitoringDelivery");
			// Only the first StopMonitoringDelivery is read and any later ones are ignored; an
			// empty array throws, so the method returns null.
			JSONObject stopMonitoringDeliveryObject = stopMonitoringDelivery
					.getJSONObject(0);
			stopVisitArray = stopMonitoringDeliveryObject
					.getJSONArray("MonitoredStopVisit");
			// An empty MonitoredStopVisit array leaves an empty list, which is returned rather
			// than null.
			if (stopVisitArray != null && stopVisitArray.length() > 0) {
				for (int i = 0; i < stopVisitArray.length(); i++) {
					JSONObject vehicleJourney = stopVisitArray.getJSONObject(i)
							.getJSONObject("MonitoredVehicleJourney");
					stopMonitoringModels
							.add(new StopMonitoringModel(vehicleJourney));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			stopMonitoringModels = null;
		}
		return stopMonitoringModels;
	}
}
