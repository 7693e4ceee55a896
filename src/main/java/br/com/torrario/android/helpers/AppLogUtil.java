/*
 * Thin wrapper over android.util.Log; String.valueOf turns a null message into the text null
 * before it reaches Log.
 */
package br.com.torrario.android.helpers;

import android.util.Log;

/**
 * Log helper shared by the libraries.
 */
public class AppLogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
