package com.galvevio.model;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * One route of routes-for-agency, built from data.list[i]. The JSON keys are description, id,
 * longName and shortName; a missing value becomes "". The getters spell name with a lower-case n.
 */
public class RoutesData {

	private String description;
	private String id;
	private String longname;
	private String shortname;

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getLongname() {
		return longname;
	}

	public String getShortname() {
		return shortname;
	}

	public RoutesData(JSONObject objJson) {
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
			this.longname = objJson.getString("longName");
		} catch (Exception e) {
			this.longname = "";
		}
		try {
			this.shortname = objJson.getString("shortName");
		} catch (Exception e) {
			this.shortname = "";
		}
	}

	/**
	 * Plain String order by shortname, so "M10" sorts before "M2".
	 */
	public static Comparator<RoutesData> ShortNameComparator = new Comparator<RoutesData>() {

		@Override
		public int compare(RoutesData s1, RoutesData s2) {
			return s1.getShortname().compareTo(s2.getShortname());
		}
	};
}
