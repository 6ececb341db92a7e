package com.galvevio.model;

import org.json.JSONObject;

/**
 * Built from a SIRI PtSituationElement (a service alert) and also from a MonitoredCall. The JSON
 * key is Description, which a MonitoredCall lacks; a missing value becomes "".
 */
public class VehicleMonitoringModel {

	private String description;

	public String getDescription() {
		return description;
	}

	public VehicleMonitoringModel(JSONObject objJson) {
		try {
			this.description = objJson.getString("Description");
		} catch (Exception e) {
			this.description = "";
		}
	}
}
