/*
 * Connectivity check used by the player's NetworkHelper: it asks the system ConnectivityManager
 * for the active network and reports whether it is connected.
 */
package br.com.torrario.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtils {

	/**
	 * True when the device has a connected network. Without a context nothing can be checked, so
	 * the network counts as unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null and the result is false; a missing manager is
		// handled the same way.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
