package com.galvevio.logger;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * Application debugging log management class.
 * 
 * @category Debug logs
 * 
 */
public class Logger {
	public static final String FILE_URL = "/sdcard/debug_mtanyct.txt";
	private static boolean debug = true;
	private static String appName = "NYC APP";
	private static boolean debugInFile = false;

	/**
	 * This method is use to print desired Message on LogCat.
	 * 
	 * @param message
	 *            - String Value as a message to print on LogCat.
	 */
	public static void systemLog(String message) {
		// Both console and file output depend on debug; the file write is also gated by
		// debugInFile.
		if (debug) {
			System.out.println(message);
			debugIntoFILE(message);
		}
	}

	/**
	 * This method is use to print and message indicating any Error related to
	 * application.
	 * 
	 * @param message
	 *            - String Value as a message to print on LogCat.
	 */
	public static void errorLog(String message) {
		if (debug) {
			Log.e(appName, message);
			debugIntoFILE(message);
		}
	}

	/**
	 * This method is use to print and message indicating any Error related to
	 * application.
	 * 
	 * @param message
	 *            - String Value as a message to print on LogCat.
	 */
	public static void errorLog(String tag, String message) {
		if (debug) {
			// The tag goes to logcat only; the file entry holds the message alone.
			Log.e(tag, message);
			debugIntoFILE(message);
		}
	}

	public static void iLog(String message) {
		if (debug) {
			Log.i(appName, message);
			debugIntoFILE(message);
		}
	}

	public static void iLog(String tag, String message) {
		if (debug) {
			Log.i(tag, message);
			debugIntoFILE(message);
		}
	}

	/**
	 * Appends the message to the debug file.
	 * 
	 * @param msg
	 */
	public static void debugIntoFILE(String msg) {
		if (debugInFile) {

			// Opens, appends and closes the file on every call; an IOException is printed, not
			// rethrown to the caller.
			File f = new File(FILE_URL);
			try {
				if (!f.exists())
					f.createNewFile();
				// Append mode keeps earlier entries; each message is followed by a newline and a
				// dashed separator line.
				FileOutputStream fos = new FileOutputStream(f, true);
				try {
					fos.write((msg + "\n--------------------------------\n")
							.getBytes());
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
