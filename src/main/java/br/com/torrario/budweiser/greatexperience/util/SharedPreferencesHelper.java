/*
 * Each call opens the named preferences file afresh and reads or writes one key. Writes go through
 * an editor and commit, so each write is on disk by the time the call returns.
 */
package br.com.torrario.budweiser.greatexperience.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of a named preferences file.
 */
public class SharedPreferencesHelper {

	private static SharedPreferences preferences(Context context, String file) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean read(Context context, String file, String key, boolean defaultValue) {
		// The default comes back when the key is missing; a key stored with another type makes
		// getBoolean throw ClassCastException.
		return preferences(context, file).getBoolean(key, defaultValue);
	}

	public static String read(Context context, String file, String key, String defaultValue) {
		return preferences(context, file).getString(key, defaultValue);
	}

	public static void write(Context context, String file, String key, boolean value) {
		preferences(context, file).edit().putBoolean(key, value).commit();
	}

	public static void write(Context context, String file, String key, String value) {
		preferences(context, file).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String file, String key) {
		preferences(context, file).edit().remove(key).commit();
	}
}
