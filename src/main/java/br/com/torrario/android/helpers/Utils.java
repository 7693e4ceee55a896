/*
 * Storage helpers over the Android Environment and Context APIs.
 */
package br.com.torrario.android.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * True when the primary external storage can be removed from the device.
	 */
	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/**
	 * The app's external cache folder, or its internal one when there is no external storage.
	 */
	public static File getExternalCacheDir(Context context) {
		// getExternalCacheDir gives null when there is no usable external storage; falling back to
		// the internal cache folder keeps that null from reaching the caller.
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
