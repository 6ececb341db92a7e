/*
 * Returns true on API level 23 (Android M) or newer.
 */
package com.util;

import android.os.Build;

public class VersionOS
{
    public boolean checkVersion()
    {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
