/*
 * Runs DataBaseHelper.createDataBase on a background thread and reports whether it returned
 * without an IOException. Back on the main thread the result is saved in SettingStore and then
 * passed to the listener with request type 1. The listener given to the constructor must therefore
 * be non-null.
 */
package com.sellevia.mtabustracker;

import android.content.Context;
import android.os.AsyncTask;

import com.galvevio.database.DataBaseHelper;
import com.galvevio.util.SettingStore;

import java.io.IOException;

public class AsyncCopySearchDatabase extends AsyncTask<String, Integer, Boolean> {
	Context mContext;
	CallBackGetSearchDataTask listner;
	AsyncCopySearchDatabase(Context context,CallBackGetSearchDataTask listner){
		this.mContext=context;
		this.listner=listner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Stays false only when createDataBase throws IOException, and other exceptions are not
		// caught here.
		boolean isCopied=false;
		DataBaseHelper dataBaseHelper= new DataBaseHelper(mContext);
		try {
			dataBaseHelper.createDataBase();
			isCopied=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isCopied;
	}
	
	@Override
	protected void onPostExecute(Boolean isCopied) {
		super.onPostExecute(isCopied);
		SettingStore settingStore = SettingStore.getInstance(mContext);
		settingStore.setPRE_IsGotSerachRouteData(isCopied);
		if(isCopied){
			listner.onCompleted(1, true);	
		}else{
			listner.onCompleted(1, false);
		}
	}

}
