package com.galvevio.model;

import org.json.JSONObject;

/**
 * One stop of stops-for-location, built from data.stops[i]. The JSON key is code; a missing code
 * becomes "".
 */
public class StopForLocationModel {

	private String code;

	public String getCode() {
		return code;
	}

	public StopForLocationModel(JSONObject objJson) {
		try {
			this.code = objJson.getString("code");
		} catch (Exception e) {
			this.code = "";
		}
	}
}
