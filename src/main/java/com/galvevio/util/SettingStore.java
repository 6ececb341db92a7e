package com.galvevio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the stored app version and whether the search database has been copied, in the private
 * preferences file "SettingStore".
 */
public class SettingStore {

	private static final String KEY_APP_VERSION = "App_Version";
	private static final String KEY_IS_GOT_SEARCH_ROUTE_DATA = "PRE_IsGotSerachRouteData";

	private final SharedPreferences prefs;

	public SettingStore(Context context) {
		prefs = context.getSharedPreferences("SettingStore", Context.MODE_PRIVATE);
	}

	public static SettingStore getInstance(Context context) {
		return new SettingStore(context);
	}

	/**
	 * "" until a version is stored.
	 */
	public String getApp_Version() {
		return prefs.getString(KEY_APP_VERSION, "");
	}

	public void setApp_Version(String version) {
		prefs.edit().putString(KEY_APP_VERSION, version).commit();
	}

	/**
	 * False until a copy has succeeded.
	 */
	public boolean getPRE_IsGotSerachRouteData() {
		return prefs.getBoolean(KEY_IS_GOT_SEARCH_ROUTE_DATA, false);
	}

	public void setPRE_IsGotSerachRouteData(boolean isGot) {
		prefs.edit().putBoolean(KEY_IS_GOT_SEARCH_ROUTE_DATA, isGot).commit();
	}
}
