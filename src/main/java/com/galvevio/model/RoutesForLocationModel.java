/*
 * Builds a route record from one JSON object and orders records by short name. Each of the four
 * fields is read on its own, so a missing or non-string key blanks only that field.
 */
package com.galvevio.model;

import java.util.Comparator;

import org.json.JSONObject;

public class RoutesForLocationModel implements Comparable {

	private String description;
	private String id;
	private String longname;
	private String shortname;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLongname() {
		return longname;
	}

	public void setLongname(String longname) {
		this.longname = longname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	/**
	 * Reads the keys description, id, longName and shortName. For {"id":"X","shortName":"M1"} it
	 * gives id X and short name M1, with an empty description and long name. A null object makes
	 * every read throw, which leaves all four fields empty.
	 */
	public RoutesForLocationModel(JSONObject objJson) {

		try {
			this.setDescription(objJson.getString("description"));
		} catch (Exception e) {
			this.setDescription("");
		}
		try {
			this.setId(objJson.getString("id"));
		} catch (Exception e) {
			this.setId("");
		}
		try {
			this.setLongname(objJson.getString("longName"));
		} catch (Exception e) {
			this.setLongname("");
		}
		try {
			this.setShortname(objJson.getString("shortName"));
		} catch (Exception e) {
			this.setShortname("");
		}

	}

	/**
	 * default constructor
	 */
	public RoutesForLocationModel() {

	}

	/**
	 * Returns 0 for any pair, so sorting by natural order keeps the input order;
	 * ShortNameComparator gives the real ordering.
	 */
	@Override
	public int compareTo(Object other) {
		return 0;
	}

	/**
	 * Uses case-sensitive lexicographic order from String.compareTo, so "B12" sorts before "B2". A
	 * null short name, as left by the default constructor, throws.
	 */
	public static Comparator<RoutesForLocationModel> ShortNameComparator = new Comparator<RoutesForLocationModel>() {

		@Override
		public int compare(RoutesForLocationModel s1, RoutesForLocationModel s2) {
			String shortName1 = s1.getShortname();
			String shortName2 = s2.getShortname();
			return shortName1.compareTo(shortName2);
		}
	};
}
