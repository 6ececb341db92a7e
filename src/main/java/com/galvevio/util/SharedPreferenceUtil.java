package com.galvevio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared instance; every getInstance call replaces the stored context, and getInstance must
 * run before any other method or getSharedPrefs meets a null context.
 */
public class SharedPreferenceUtil {
	private static Context mContext;
	public String KEY_ISLOGGEDIN = "IsLoggedIn";
	public String KEY_ISALARM = "IsAlarm";
	public String KEY_ISTONE = "IsTone";
	public String KEY_ISRADIOBTNCLICK = "IsRadioBtnClick";
	/**
	 * The stored key is "IsSatus"; changing the string orphans values already saved.
	 */
	public String KEY_ISSTATUS = "IsSatus";
	public static SharedPreferenceUtil mSharedPreferences;

	private static final String KEY_PERCENTAGE = "percentage";
	/**
	 * Get AppSharedPreference instance
	 */
	public static SharedPreferenceUtil getInstance(Context context) {

		mContext = context;
		if (mSharedPreferences == null) {
			mSharedPreferences = new SharedPreferenceUtil();
		}

		return mSharedPreferences;

	}

	public SharedPreferences getSharedPrefs() {
		// All values live in the private "UserInfo" file, looked up on every call.
		return mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Set "KEY_ISLOGGEDIN" key value
	 */
	public void setIsUserLoggedIn(boolean isLoggedIn) {
		// commit() writes synchronously on the calling thread; its success result is discarded.
		getSharedPrefs().edit().putBoolean(KEY_ISLOGGEDIN, isLoggedIn).commit();
	}

	/**
	 * Get "KEY_ISLOGGEDIN" key value
	 */
	public boolean isUserLoggedIn() {
		// Boolean getters default to true when nothing was saved, so a fresh install reads every
		// flag as on.
		return getSharedPrefs().getBoolean(KEY_ISLOGGEDIN, true);
	}

	/**
	 * Set "KEY_ISSTATUS" key value
	 */
	public void setKEY_ISSTATUS(boolean isStatus) {
		getSharedPrefs().edit().putBoolean(KEY_ISSTATUS, isStatus).commit();
	}

	/**
	 * Get "KEY_ISSTATUS" key value
	 */
	public boolean isStatus() {
		return getSharedPrefs().getBoolean(KEY_ISSTATUS, true);
	}

	/**
	 * Set "KEY_ISALARM" key value
	 */
	public void setKEY_ISALARM(boolean isAlarm) {
		getSharedPrefs().edit().putBoolean(KEY_ISALARM, isAlarm).commit();
	}

	/**
	 * Get "KEY_ISALARM" key value
	 */
	public boolean isAlarm() {
		return getSharedPrefs().getBoolean(KEY_ISALARM, true);
	}

	/**
	 * Set "KEY_ISTONE" key value
	 */
	public void setKEY_ISTONE(boolean isTone) {
		getSharedPrefs().edit().putBoolean(KEY_ISTONE, isTone).commit();
	}

	/**
	 * Get "KEY_ISTONE" key value
	 */
	public boolean isTone() {
		return getSharedPrefs().getBoolean(KEY_ISTONE, true);
	}

	/**
	 * Set "KEY_ISRADIOBTNCLICK" key value
	 */
	public void setKEY_ISRADIOBTNCLICK(boolean isRadioClick) {
		getSharedPrefs().edit().putBoolean(KEY_ISRADIOBTNCLICK, isRadioClick)
				.commit();
	}

	/**
	 * Get "KEY_ISRADIOBTNCLICK" key value
	 */
	public boolean isRadioBtnClick() {
		return getSharedPrefs().getBoolean(KEY_ISRADIOBTNCLICK, true);
	}

	/**
	 * Set "KEY_PERCENTAGE" key value
	 */
	public void setPercentage(float progress) {
		getSharedPrefs().edit().putFloat(KEY_PERCENTAGE, progress).commit();

	}

	/**
	 * Get "KEY_PERCENTAGE" key value
	 */
	public float getPercentage() {
		// Defaults to 0.0f when never set.
		return getSharedPrefs().getFloat(KEY_PERCENTAGE, 0.0f);
	}
}
