/*
 * Thin wrapper over two private SharedPreferences files. "UserInfo" holds the text size label and
 * the style resource id that activities apply as a theme, while "prefs" holds a FontStyle enum
 * name. The setters use commit, so the write finishes before the call returns.
 */
package com.prinerex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.sellevia.mtabustracker.R;

public class Preferences {

    private final Context context;

    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }
    public Preferences(Context context) {
        this.context = context;
    }

    protected SharedPreferences open() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns an editor that has not been committed, and the caller must commit it, hence the lint
     * suppression.
     */
    @SuppressLint("CommitPrefEdits")
    protected SharedPreferences.Editor edit() {
        return open().edit();
    }

    private static final String FONT_STYLE = "FONT_STYLE";

    public FontStyle getFontStyle() {
        // The stored name is turned back into a constant with valueOf, which throws if the saved
        // string is not a FontStyle constant. Medium is used when nothing is saved.
        return FontStyle.valueOf(open().getString(FONT_STYLE, FontStyle.Medium.name()));
    }

    public void setFontStyle(FontStyle fontStyle) {
        edit().putString(FONT_STYLE, fontStyle.name()).commit();
    }
    private static final String KEY_SET_SIZE = "setsize";
    private static final String KEY_TEXTSIZE = "Size";
    public void setSize(int textsize)
    {
        getSharedPrefs().edit().putInt(KEY_TEXTSIZE, textsize).commit();
    }
    public int getSize()
    {
        // With no saved value this returns the Small style id, so a first launch gets the small
        // theme.
        return getSharedPrefs().getInt(KEY_TEXTSIZE, R.style.FontStyle_Small);
    }
    public void setTextSize(String textsize)
    {
        getSharedPrefs().edit().putString(KEY_SET_SIZE, textsize).commit();
    }
    public String getTextSize()
    {
        return getSharedPrefs().getString(KEY_SET_SIZE, String.valueOf(R.style.FontStyle));
    }

}
