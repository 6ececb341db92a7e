package com.galvevio.model;

import org.json.JSONObject;

/**
 * One stop of a route. The screens fill it through the setters; the JSON constructor reads the
 * stop object's keys id, code and name, a missing value becoming "". presentableDistance stays
 * null until set.
 */
public class StopModel {

	private String id;
	private String code;
	private String name;
	private String presentableDistance;

	public StopModel() {
	}

	public StopModel(JSONObject objJson) {
		try {
			this.id = objJson.getString("id");
		} catch (Exception e) {
			this.id = "";
		}
		try {
			this.code = objJson.getString("code");
		} catch (Exception e) {
			this.code = "";
		}
		try {
			this.name = objJson.getString("name");
		} catch (Exception e) {
			this.name = "";
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPresentableDistance() {
		return presentableDistance;
	}

	public void setPresentableDistance(String presentableDistance) {
		this.presentableDistance = presentableDistance;
	}
}
