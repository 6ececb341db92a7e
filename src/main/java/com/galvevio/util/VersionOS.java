package com.galvevio.util;

import android.os.Build;

public class VersionOS {

	/**
	 * Check android version
	 * @return true for  >= android 6 (23) os
	 * false for < android 6(23) os
	 */
	public boolean checkVersion() {
		// Checks the device's running API level, not the app's target SDK.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
