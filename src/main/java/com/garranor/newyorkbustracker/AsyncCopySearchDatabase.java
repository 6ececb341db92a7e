/*
 * Copies the search database on a background thread by calling DataBaseHelper.createDataBase,
 * then, back on the main thread, saves whether that worked in SettingStore and reports it to the
 * listener as onCompleted(1, result).
 */
package com.garranor.newyorkbustracker;

import android.content.Context;
import android.os.AsyncTask;

import com.galvevio.database.DataBaseHelper;
import com.galvevio.util.SettingStore;
import com.sellevia.mtabustracker.CallBackGetSearchDataTask;

import java.io.IOException;

public class AsyncCopySearchDatabase extends AsyncTask<String, Integer, Boolean> {
    Context mContext;
    CallBackGetSearchDataTask listener;
    AsyncCopySearchDatabase(Context mContext,CallBackGetSearchDataTask listener) {
        this.mContext = mContext;
        this.listener =listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Starts true and turns false only if createDataBase throws an IOException; other
        // exceptions are not caught here.
        boolean isGotSuccess=true;
        DataBaseHelper controller = new DataBaseHelper(mContext);
        try {
            controller.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            isGotSuccess=false;
        }
        return isGotSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The flag is stored before the listener runs, so any code the callback starts already
        // sees it.
        SettingStore.getInstance(mContext).setPRE_IsGotSerachRouteData(result);
        if(result){
            listener.onCompleted(1,true);
        }else{
            listener.onCompleted(1,false);
        }

    }
}
