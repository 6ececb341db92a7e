/*
 * Holds shared constants: dialog titles, user-facing messages, an API key value and endpoint
 * strings built on DOMAIN for agency, route, stop and vehicle-monitoring requests. Interface
 * fields are implicitly public static final, so callers read them directly.
 */
package com.util;

public interface Constants
{
    String DOMAIN="http://bustime.mta.info/api/where/";
    String MSG_TITLE_SUCCESS= "Success";
    String MSG_TITLE_WARNING= "Warning";
    String MSG_TITLE_ERROR= "Error";
    String MSG_TITLE_INFO= "Info";
    String MSG_CONNECTION_ERROR= "Unable to access server. Please check your Internet Connection.";
    String MSG_WAIT= "Searching...";
    String MSG_SEARCH_DATABASE_ERROR= "Search database not create properly, you need to reopen application";
    String MSG_BAD_RESPONSE= "Failed connecting to the server. Please try again and check your internet connection.";
    String MSG_NULL= "result is null";
    String MSG_USER_NOT_ACTIVE= "User Not Active. Contact to Admin";
    String API_KEY= "YOUR_API_KEY";
    /**
     * Ends with a question mark so the caller appends its own query string, key included.
     */
    String URL_GET_AGENCY= DOMAIN+"agencies-with-coverage.json?";
    String URL_GET_VEHICLE_MONITORING="http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_BUSTIME_KEY";
    /**
     * Carries no query string or key, so any parameters come from the caller.
     */
    String URL_GET_STOP="http://bustime.mta.info/api/siri/stop-monitoring";

   String URL_ROUTESDATA=DOMAIN+"routes-for-agency/MTA%20NYCT.json?key=YOUR_BUSTIME_KEY";
    String URL_ROUTESDATA1=DOMAIN+"routes-for-agency/MTABC.json?key=YOUR_BUSTIME_KEY";
 /**
  * The query is fixed: one point with 0.005-degree latitude and longitude spans.
  */
 String URL_ROUTESDATA2=DOMAIN+"stops-for-location.json?lat=40.748433&lon=-73.985656&latSpan=0.005&lonSpan=0.005&key=YOUR_BUSTIME_KEY";
 String URL_ROUTESDATA3=DOMAIN+"stops-for-route/MTA%20NYCT_M1.json?key=YOUR_BUSTIME_KEY&includePolylines=false&version=2";



}
