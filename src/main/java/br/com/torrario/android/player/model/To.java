/*
 * Subclasses get JSON in both directions. toString serializes the runtime object with all its
 * fields, and createByJson parses into any class, not only subclasses of To.
 */
package br.com.torrario.android.player.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Base of the player's transfer objects. The JSON keys are the field names, and toString gives
 * the JSON that createByJson reads back; fields keep their declaration order, so the same object
 * always gives the same string.
 */
public class To {

	/**
	 * A single Gson serves every subclass; Gson instances are thread-safe, so concurrent calls
	 * need no lock.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Returns null for empty or malformed JSON.
	 */
	public static <T> T createByJson(String json, Class<T> c) {
		try {
			return GSON.fromJson(json, c);
		} catch (JsonParseException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return GSON.toJson(this);
	}
}
