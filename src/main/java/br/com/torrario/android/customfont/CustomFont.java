package br.com.torrario.android.customfont;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Customized Fonts
 *
 */
public class CustomFont
{

	/**
	 * Created on first use by getInstance, which is the only caller of the constructor.
	 */
	private static CustomFont instance;

	/**
	 * One cache shared by every caller, keyed by font asset name.
	 */
	private static HashMap<String, Typeface> sTypefaceCache;

	/**
	 * Creates the singleton and its font cache.
	 */
	private CustomFont()
	{
		sTypefaceCache = new HashMap<String, Typeface>();
	}

	/**
	 * 
	 * @return the shared instance, created on first use
	 */
	public static CustomFont getInstance()
	{
		if (instance == null)
		{
			instance = new CustomFont();
		}
		return instance;
	}

	/**
	 * Put an Instance of Typeface in the Cache. Make sure not to put an
	 * instance already exist before putting.
	 * 
	 * @param font
	 *            Name of the Font Asset File to be referenced by the
	 *            developers.
	 * @param typeface
	 *            The Instance Type Face to be stored in the Cache.
	 */
	public void putFont(final String font, final Typeface typeface)
	{
		// The first Typeface stored under a name wins; later puts for the same name are ignored.
		if (!sTypefaceCache.containsKey(font))
		{
			sTypefaceCache.put(font, typeface);
		}
	}

	/**
	 * Find out if there is an instance in the Cache for the current font name.
	 * 
	 * @param font
	 *            Name or Reference to the name inserted by the developer.
	 * @return true if the font is cached
	 */
	public boolean contains(final String font)
	{
		return sTypefaceCache.containsKey(font);
	}

	/**
	 * 
	 * @param font
	 *            Name or Reference to the name inserted by the developer.
	 * @return the cached Typeface, or null if none
	 */
	public Typeface getFont(final String font)
	{
		// Returns null for a name that was never put.
		return sTypefaceCache.get(font);
	}

}
