/*
 * Splash screen that wipes the app's data directory on the first launch only. It then starts
 * GetSearchDataService and, after a short delay, replaces itself with FavoriteActivity.
 */
package com.garranor.newyorkbustracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sellevia.mtabustracker.GetSearchDataService;

import java.io.File;

public class Splash extends Activity {

    /**
     * Delay before FavoriteActivity opens: 1300 milliseconds.
     */
    private static int SPLASH_TIME_OUT = 1300;


    final String PREFS_NAME = "MyPrefsFile";

    /**
     * Holds the delayed navigation so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The flag defaults to true when absent, so a fresh install runs the cleanup. It is
        // written after clearApplicationData because the wipe can remove files under shared_prefs.
        if (settings.getBoolean("my_first_time", true)) {
            Log.d("Comments", "First time");
            clearApplicationData();
            settings.edit().putBoolean("my_first_time", false).commit();
        }
        startService(new Intent(this, GetSearchDataService.class));

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent intent = new Intent(Splash.this, FavoriteActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME_OUT);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay ends opens no screen.
        handler.removeCallbacksAndMessages(null);
    }
    // Clears the contents of the app's data directory, keeping lib
    public void clearApplicationData() {
        File cache = getCacheDir();
        // The parent of the cache directory is taken as the app's data directory, and every entry
        // in it except lib is emptied.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    // Deletes files recursively; directories themselves are kept
    public static boolean deleteFile(File dir) {
        boolean success = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // Calling deleteFile before the && keeps deleting the remaining entries after
                    // a failure, while success stays false once any delete fails.
                    success = deleteFile(new File(dir, children[i])) && success;
                }
            } else {
                success = dir.delete();
            }
        }
        return success;
    }
}
