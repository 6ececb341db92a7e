/*
 * Reads and writes user settings, several booleans and one float, in a private preferences file
 * behind a lazily created singleton. Each setter opens an editor and commits synchronously, and
 * each getter rereads the file, so no values are cached here. Every read and write uses the
 * Context passed to the most recent getInstance call.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    /**
     * Key names are instance fields, not static constants, so they are reached through the
     * singleton.
     */
    public String KEY_ISLOGGEDIN = "IsLoggedIn";
    public String KEY_ISALARM = "IsAlarm";
    public String KEY_ISTONE = "IsTone";
    public String KEY_ISRADIOBTNCLICK = "IsRadioBtnClick";
    public String KEY_ISSTATUS = "IsSatus";
    private static final String KEY_PERCENTAGE = "percentage";

    public static SharedPreferenceUtil mSharedPreferences;
    private static Context mContext;

    /**
     * The static context is replaced on every call, even when the instance already exists.
     */
    public static SharedPreferenceUtil getInstance(Context context) {
        mContext = context;
        if (mSharedPreferences == null) {
            mSharedPreferences = new SharedPreferenceUtil();
        }
        return mSharedPreferences;
    }

    public SharedPreferences getSharedPrefs() {
        // All keys live in the private "UserInfo" file.
        return mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public void setIsUserLoggedIn(boolean value) {
        getSharedPrefs().edit().putBoolean(KEY_ISLOGGEDIN, value).commit();
    }

    public boolean isUserLoggedIn() {
        // Returns true when the key was never written, as every boolean getter here does.
        return getSharedPrefs().getBoolean(KEY_ISLOGGEDIN, true);
    }


    public void setKEY_ISSTATUS(boolean value) {
        getSharedPrefs().edit().putBoolean(KEY_ISSTATUS, value).commit();
    }

    public boolean isStatus() {
        return getSharedPrefs().getBoolean(KEY_ISSTATUS, true);
    }

    public void setKEY_ISALARM(boolean value) {
        getSharedPrefs().edit().putBoolean(KEY_ISALARM, value).commit();
    }

    public boolean isAlarm() {
        return getSharedPrefs().getBoolean(KEY_ISALARM, true);
    }

    public void setKEY_ISTONE(boolean value) {
        getSharedPrefs().edit().putBoolean(KEY_ISTONE, value).commit();
    }

    public boolean isTone() {
        return getSharedPrefs().getBoolean(KEY_ISTONE, true);
    }

    public void setKEY_ISRADIOBTNCLICK(boolean value) {
        getSharedPrefs().edit().putBoolean(KEY_ISRADIOBTNCLICK, value).commit();
    }

    public boolean isRadioBtnClick() {
        return getSharedPrefs().getBoolean(KEY_ISRADIOBTNCLICK, true);
    }
    public void setPercentage(float percentage) {
        getSharedPrefs().edit().putFloat(KEY_PERCENTAGE, percentage).commit();
    }

    public float getPercentage() {
        // Returns 0.0 when no percentage has been stored yet.
        return getSharedPrefs().getFloat(KEY_PERCENTAGE, 0.0f);
    }
}
