/*
 * String read and write on a named private preferences file. read returns defaultValue when the
 * key is missing, and write uses commit, which blocks until the value is stored.
 */
package br.com.torrario.android.player.helper;

import android.content.Context;

public class SharedPreferencesHelper {

	public static String read(Context context, String prefName, String key, String defaultValue) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void write(Context context, String prefName, String key, String value) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
