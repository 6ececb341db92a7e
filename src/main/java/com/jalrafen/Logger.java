/*
 * Gates console, logcat and file logging behind two static flags. Every method writes only when
 * debug is true, and each also passes the text to debugIntoFILE, which appends it only when
 * debugInFile is true.
 */
package com.jalrafen;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger {
    public static final String FILE_URL = "/sdcard/debug_mtanyct.txt";
    private static boolean debug = true;
    private static boolean debugInFile = false;
    private static String appName = "Samaj";

    public static void systemLog(String log) {
        if (debug) {
            System.out.println(log);
            debugIntoFILE(log);
        }
    }

    public static void errorLog(String log) {
        if (debug) {
            Log.e(appName, log);
            debugIntoFILE(log);
        }
    }

    public static void errorLog(String app, String log) {
        if (debug) {
            Log.e(app, log);
            debugIntoFILE(log);
        }
    }

    public static void iLog(String log) {
        if (debug) {
            Log.i(appName, log);
            debugIntoFILE(log);
        }
    }

    public static void iLog(String app, String log) {
        if (debug) {
            Log.i(app, log);
            debugIntoFILE(log);
        }
    }
    /**
     * Appends the text and a dashed separator to FILE_URL, creating the file first if absent; an
     * IOException is printed, not thrown.
     */
    public static void debugIntoFILE(String log) {
        if (debugInFile) {
            File file = new File(FILE_URL);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fOut = new FileOutputStream(file, true);
                try {
                    // getBytes uses the platform default charset; the finally block closes the
                    // stream even when write fails.
                    fOut.write((log + "\n--------------------------------\n").getBytes());
                } finally {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
