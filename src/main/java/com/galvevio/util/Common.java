package com.galvevio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers of both versions: the network check, the info dialog and the route name to
 * route code lists.
 */
public class Common {

	/**
	 * Parallel lists: the code at a name's index is the route code searched for that name. Nothing
	 * in the app fills them, so they stay empty and every search takes the plain-text path.
	 */
	public static List<String> namelist = new ArrayList<String>();
	public static List<String> codelist = new ArrayList<String>();

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnectedToInternet(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Shows title and message with an OK button that closes the dialog. Callers pass true as the
	 * first flag when a response came but could not be read, false when none came, and always
	 * false as the second; neither changes the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String message, boolean status,
			boolean finish) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static void showAlertDialog2(Context context, String title, String message, boolean status,
			boolean finish) {
		showAlertDialog(context, title, message, status, finish);
	}
}
