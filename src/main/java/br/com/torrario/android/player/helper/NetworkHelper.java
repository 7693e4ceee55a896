/*
 * Player-side name for the shared connectivity check; a null context gives false, as AndroidUtils
 * decides.
 */
package br.com.torrario.android.player.helper;

import android.content.Context;

import br.com.torrario.android.helpers.AndroidUtils;

public class NetworkHelper {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		return AndroidUtils.isNetworkAvailable(context);
	}
}
