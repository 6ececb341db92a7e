package com.galvevio.util;

import android.app.Application;
import android.content.Context;

/**
 * The Application class (manifest android:name). getInstance hands out the running application
 * whatever context is given, null included, so the preference settings always use the
 * application context.
 */
public class MyApplication extends Application {

	public static VersionOS VERSION_OS = new VersionOS();

	private static MyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static MyApplication getInstance(Context context) {
		return mInstance;
	}

	public SharedPreferenceUtil getPreferenceSettings() {
		return SharedPreferenceUtil.getInstance(this);
	}
}
