package com.galvevio.model;

import org.json.JSONObject;

/**
 * One agency of agencies-with-coverage, built from data[i].agency. The JSON key is id; a missing
 * id becomes "".
 */
public class AgencyModel {

	private String id;

	public String getId() {
		return id;
	}

	public AgencyModel(JSONObject objJson) {
		try {
			this.id = objJson.getString("id");
		} catch (Exception e) {
			this.id = "";
		}
	}
}
