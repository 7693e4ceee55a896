/*
 * Button that takes a font asset file name from the typefaceAssetName XML attribute and draws its
 * text in that typeface. Every constructor calls init after super, so the font is set once the
 * view exists. The Typeface is loaded from assets only on a cache miss and is then shared through
 * the CustomFont singleton. In the layout editor nothing is loaded, and any exception is only
 * logged.
 */
package br.com.torrario.android.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class TypefacedButton extends Button
{

	public TypefacedButton(Context context)
	{
		super(context);
		init(null, 0);
	}

	public TypefacedButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public TypefacedButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle)
	{
		try
		{
			if (!isInEditMode())
			{
				// defStyle becomes the default style attribute, so a theme style can supply the
				// font name when the XML omits it.
				final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.TypefacedText, defStyle, 0);
				final String fontName = styledAttrs.getString(R.styleable.TypefacedText_typefaceAssetName);
				styledAttrs.recycle();

				if (!TextUtils.isEmpty(fontName))
				{
					Typeface typeface = CustomFont.getInstance().getFont(fontName);
					// On a miss the font is loaded and cached; putFont keeps any entry already
					// stored under that name.
					if (typeface == null)
					{
						// Getting an Instance of the Font from the Assets
						typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
						CustomFont.getInstance().putFont(fontName, typeface);
					}
					setTypeface(typeface);
				}
			}
		}
		catch (Exception e)
		{
			Log.d("CUSTOM_FONT", e.getMessage(), e);
		}
	}
}
