package com.galvevio.model;

import org.json.JSONObject;

/**
 * The route of stops-for-route, built from data.references.routes[0]. The JSON keys are
 * description, id, longName and shortName; a missing value becomes "".
 */
public class StopsForRoutesModel {

	private String description;
	private String id;
	private String longName;
	private String shortName;

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getLongName() {
		return longName;
	}

	public String getShortName() {
		return shortName;
	}

	public StopsForRoutesModel(JSONObject objJson) {
		try {
			this.description = objJson.getString("description");
		} catch (Exception e) {
			this.description = "";
		}
		try {
			this.id = objJson.getString("id");
		} catch (Exception e) {
			this.id = "";
		}
		try {
			this.longName = objJson.getString("longName");
		} catch (Exception e) {
			this.longName = "";
		}
		try {
			this.shortName = objJson.getString("shortName");
		} catch (Exception e) {
			this.shortName = "";
		}
	}
}
