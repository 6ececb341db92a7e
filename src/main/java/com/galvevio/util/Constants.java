/*
 * Gathers the endpoint strings, user-facing messages, extra keys and option codes shared across
 * the app. Fields of an interface are implicitly public, static and final, so MSG_WAIT is as
 * constant as the rest.
 */
package com.galvevio.util;

public interface Constants {

	String API_KEY = "YOUR_MTA_API_KEY";
	String DOMAIN = "http://bustime.mta.info/api/where/";

	/**
	 * Ends with "?", so callers must append the whole query themselves, including the key.
	 */
	String URL_GET_AGENCY = DOMAIN
			+ "agencies-with-coverage.json?";
	/**
	 * The routes and stops URLs come complete with their key; URL_ROUTESDATA3 also fixes its query
	 * options after the key.
	 */
	String URL_ROUTESDATA = DOMAIN
			+ "routes-for-agency/MTA%20NYCT.json?key="
			+ "YOUR_MTA_BUS_TIME_KEY";

	String URL_ROUTESDATA1 = DOMAIN
			+ "routes-for-agency/MTABC.json?key="
			+ "YOUR_MTA_BUS_TIME_KEY";

	String URL_ROUTESDATA2 = DOMAIN
			+ "stops-for-location.json?lat=40.748433&lon=-73.985656&latSpan=0.005&lonSpan=0.005&key="
			+ "YOUR_MTA_BUS_TIME_KEY";
	String URL_ROUTESDATA3 = DOMAIN
			+ "stops-for-route/MTA%20NYCT_M1.json?key="
			+ "YOUR_MTA_BUS_TIME_KEY"
			+ "&includePolylines=false&version=2";

	/**
	 * Has no query string, so callers must add the whole query.
	 */
	String URL_GET_STOP ="http://bustime.mta.info/api/siri/stop-monitoring";

	/**
	 * Already ends with the key, so any further parameters must start with "&".
	 */
	String URL_GET_VEHICLE_MONITORING = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key="
			+ "YOUR_MTA_BUS_TIME_KEY";

	/**
	 * String Constants
	 */
	public static String MSG_WAIT = "Please wait...";
	public static final String MSG_CONNECTION_ERROR = "Unable to access server. Please check your Internet Connection.";
	public static final String MSG_BAD_RESPONSE = "Bad response form server. Please try again.";
	public static final String MSG_TITLE_INFO = "Info";
	public static final String MSG_TITLE_ERROR = "Error";
	public static final String MSG_TITLE_WARNING = "Warning";
	public static final String MSG_TITLE_SUCCESS = "Success";
	public static final String MSG_USER_NOT_ACTIVE = "User Not Active. Contact to Admin";
	public static final String MSG_NULL = "result is null";
	public static final String MSG_SEARCH_DATABASE_ERROR = "Search database not create properly, you need to reopen application";
	/**
	 * Extra keys; the code that sends a value and the code that reads it must use the same
	 * constant for the value to be found.
	 */
	public static final String EXTRA_IS_MILES = "isMile";
	public final static String EXTRA_ALARM_ID = "alarmid";
	public static final String EXTRA_CODE = "Code";
	public static final String EXTRA_SHORT_NAME = "ShortName";
	public static final String EXTRA_ID = "Id";
	public static final String EXTRA_URI_STOP = "uriStop";
	// Day
	public static final String Miles = "0";
	/**
	 * Together with Miles above, the option codes are the distinct strings "0" to "9", one per
	 * option, so a single character tells them apart.
	 */
	public static final String MorningBus = "1";
	public static final String EveningBus = "2";
	public static final String Mon = "3";
	public static final String Tue = "4";
	public static final String Wed = "5";
	public static final String Thu = "6";
	public static final String Fri = "7";
	public static final String Sat = "8";
	public static final String Sun = "9";
}
