package com.galvevio.model;

import org.json.JSONObject;

/**
 * One route of routes-for-agency, built from data.list[i]: the same route object, keys and
 * ShortNameComparator as RoutesForLocationModel.
 */
public class RoutesData extends RoutesForLocationModel {

	public RoutesData(JSONObject objJson) {
		super(objJson);
	}
}
