package com.galvevio.model;

import org.json.JSONObject;

/**
 * The route of stops-for-route, built from data.references.routes[0]: the route object of
 * RoutesForLocationModel, whose callers here spell the names with a capital N.
 */
public class StopsForRoutesModel extends RoutesForLocationModel {

	public StopsForRoutesModel(JSONObject objJson) {
		super(objJson);
	}

	public String getLongName() {
		return getLongname();
	}

	public String getShortName() {
		return getShortname();
	}
}
