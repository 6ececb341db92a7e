/*
 * Holds the settings of one alarm as plain mutable state: a stop identified by uri, code, short
 * name and id, a morning and an evening time kept as strings, one flag per weekday, and a miles
 * flag with its value. Setters store what they are given without checks or parsing, so strings
 * stay null, flags false and srNo zero until set.
 */
package com.galvevio.model;

public class AlarmModel {

	/**
	 * Serial number; it is an int, so it reads 0 when never set.
	 */
	private int srNo;

	/**
	 * Kept as text, not a number; it is neither parsed nor checked against isMiles here.
	 */
	private String milesValue;

	private String uri;
	private String code;
	private String shortName;
	private String id;
	/**
	 * Both times are opaque strings with no enforced format, and morning and evening are set
	 * independently of each other.
	 */
	private String timeMorning;
	private String timeEvening;
	/**
	 * The seven weekday flags are independent, so any mix of days, including none, can be stored.
	 */
	private boolean isMonday;
	private boolean isTuesday;
	private boolean isWednesday;
	private boolean isThuresday;
	private boolean isFriday;
	private boolean isSaturday;
	private boolean isSunday;
	/**
	 * Read through isMiles and written through setMiles, the same getter and setter pattern the
	 * day flags use.
	 */
	private boolean isMiles;

	/**
	 * @return the srNo
	 */
	public int getSrNo() {
		return srNo;
	}

	/**
	 * @return the milesValue
	 */
	public String getMilesValue() {
		return milesValue;
	}

	public String getUri() {
		return uri;
	}

	public String getCode() {
		return code;
	}

	public String getShortName() {
		return shortName;
	}

	public String getId() {
		return id;
	}

	public String getTimeMorning() {
		return timeMorning;
	}

	public String getTimeEvening() {
		return timeEvening;
	}

	public boolean isMonday() {
		return isMonday;
	}

	public boolean isTuesday() {
		return isTuesday;
	}

	public boolean isWednesday() {
		return isWednesday;
	}

	public boolean isThuresday() {
		return isThuresday;
	}

	public boolean isFriday() {
		return isFriday;
	}

	public boolean isSaturday() {
		return isSaturday;
	}

	public boolean isSunday() {
		return isSunday;
	}

	public boolean isMiles() {
		return isMiles;
	}

	/**
	 * @param srNo
	 *            the srNo to set
	 */
	public void setSrNo(int srNo) {
		this.srNo = srNo;
	}

	/**
	 * @param milesValue
	 *            the milesValue to set
	 */
	public void setMilesValue(String milesValue) {
		this.milesValue = milesValue;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTimeMorning(String timeMorning) {
		this.timeMorning = timeMorning;
	}

	public void setTimeEvening(String timeEvening) {
		this.timeEvening = timeEvening;
	}

	public void setMonday(boolean isMonday) {
		this.isMonday = isMonday;
	}

	public void setTuesday(boolean isTuesday) {
		this.isTuesday = isTuesday;
	}

	public void setWednesday(boolean isWednesday) {
		this.isWednesday = isWednesday;
	}

	public void setThuresday(boolean isThuresday) {
		this.isThuresday = isThuresday;
	}

	public void setFriday(boolean isFriday) {
		this.isFriday = isFriday;
	}

	public void setSaturday(boolean isSaturday) {
		this.isSaturday = isSaturday;
	}

	public void setSunday(boolean isSunday) {
		this.isSunday = isSunday;
	}

	public void setMiles(boolean isMiles) {
		this.isMiles = isMiles;
	}

}
