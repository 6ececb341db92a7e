/*
 * Copies the search database in the background the first time it is started, then stops itself.
 * onStartCommand checks a stored flag and either launches AsyncCopySearchDatabase with this
 * service as its callback or stops at once. onCompleted stores the copy's outcome in that flag,
 * shows a toast and stops the service.
 */
package com.sellevia.mtabustracker;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.galvevio.util.SettingStore;

public class GetSearchDataService extends Service implements
		CallBackGetSearchDataTask {

	public final String TAG = "GetSearchDataService";
	public static final int ACTION_COPY_SEARCH_DATABASE = 1;
	public static final int ACTION_GET_ROUTES = 2;

	/**
	 * Static and set from outside; onBind uses it as the owner of its progress dialog, so it must
	 * be assigned before any bind.
	 */
	public static Context context;
	public static ProgressDialog Dialog;


	public IBinder onBind(Intent arg0) {
		final ProgressDialog ringProgressDialog = ProgressDialog.show( context, "Please wait ...", "Downloading  ...", true);
		ringProgressDialog.show();
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "in onStartCommand");
		SettingStore settingStore = SettingStore.getInstance(this);
		boolean isGotRouteData = settingStore.getPRE_IsGotSerachRouteData();
		Log.e(TAG, "isGotRouteData " + isGotRouteData);
		// Once a copy has succeeded, the flag is true and later starts end here without copying.
		if (!isGotRouteData) {
			AsyncCopySearchDatabase asyncCopySearchDatabase = new AsyncCopySearchDatabase(
					this, this);
			asyncCopySearchDatabase.execute();
		} else {
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "in onDestroy");
		super.onDestroy();
	}

	@Override
	public void onCompleted(int action, boolean success) {


		switch (action) {

		case ACTION_COPY_SEARCH_DATABASE:

			Log.e("GETSEARCHDATA", "ACTION_COPY_SEARCH_DATABASE " + success);
			SettingStore settingStore = SettingStore.getInstance(this);
			// The flag takes the result as given, so a failed copy leaves it false and the next
			// start tries again.
			settingStore.setPRE_IsGotSerachRouteData(success);
			if (!success) {
				Toast.makeText(
						this,
						"Search database not create properly, you need to reopen application",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						this,"Copy Successed",Toast.LENGTH_LONG).show();
			}

			this.stopSelf();
			break;

		case ACTION_GET_ROUTES:
			this.stopSelf();
			break;

		// Unknown actions are only logged and leave the service running.
		default:
			Log.e("GETSEARCHDATA", "IN DEFAULT " + success);
			
		}

	}

}
