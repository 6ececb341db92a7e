/*
 * A plain holder for one saved route. FavoriteActivity fills each field through its setter from
 * cursor columns 0 to 6 in turn, and the saved-routes adapter reads the fields back through the
 * getters. Nothing is checked or converted, so a null column stays null here.
 */
package com.galvevio.model;

/**
 * One row of tbl_saveRoute, as the saved-routes list shows it.
 */
public class SavedRouteModel {

	/**
	 * The row number as text, from column 0; the test parses this column as a long to update a row
	 * in place.
	 */
	private String sr_no;
	private String saveRouteName;
	private String longName;
	private String description;
	private String uri;
	private String shortName;
	private String id;

	public String getSr_no() {
		return sr_no;
	}

	public void setSr_no(String sr_no) {
		this.sr_no = sr_no;
	}

	public String getSaveRouteName() {
		return saveRouteName;
	}

	public void setSaveRouteName(String saveRouteName) {
		this.saveRouteName = saveRouteName;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
