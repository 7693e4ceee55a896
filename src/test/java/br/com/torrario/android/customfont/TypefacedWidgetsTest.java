/*
 * Checks that the typeface widgets load the font named by the typefaceAssetName attribute through
 * the CustomFont singleton. It also checks that the text view, button and edit text all end up
 * with the very same Typeface object.
 */
package br.com.torrario.android.customfont;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Typeface;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypefacedWidgetsTest {

	private static final String FONT = "fonts/TradeGothicLT-Regular.otf";

	@Test
	public void widgetsLoadTheAssetFontOnceAndShareIt() {
		Application context = RuntimeEnvironment.getApplication();
		// Robolectric builds the attribute set a layout would give, carrying the font's asset path
		// under typefaceAssetName.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.typefaceAssetName, FONT).build();

		TypefacedTextView text = new TypefacedTextView(context, attrs);
		Typeface loaded = CustomFont.getInstance().getFont(FONT);
		assertNotNull(loaded);
		// The test uses assertSame rather than assertEquals, so the widgets must share the cached
		// instance instead of each loading the file again.
		assertSame(loaded, text.getTypeface());
		assertSame(loaded, new TypefacedButton(context, attrs).getTypeface());
		assertSame(loaded, new TypefacedEditText(context, attrs).getTypeface());
	}
}
