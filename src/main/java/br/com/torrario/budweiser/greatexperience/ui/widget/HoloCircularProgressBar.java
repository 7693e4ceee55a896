/*
 * Draws a faint full ring and, over it, an arc whose sweep follows progress. setProgress stores
 * the value, and invalidate makes onDraw paint again.
 */
package br.com.torrario.budweiser.greatexperience.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 1.
 */
public class HoloCircularProgressBar extends View {

	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress;

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The width is 6 dp in pixels, so the ring is equally thick on every screen density.
		float stroke = 6 * getResources().getDisplayMetrics().density;
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(stroke);
		track.setColor(Color.argb(80, 255, 255, 255));
		// set copies the track's style, width and flags first, so only the colour has to change
		// afterwards.
		fill.set(track);
		fill.setColor(Color.rgb(0xD4, 0xAF, 0x37));
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half of the stroke lies outside the arc's path, so the bounds move in by half its width
		// to keep the ring inside the view.
		float inset = track.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, track);
		// An angle of -90 degrees is the top of the ring; progress 0.25 sweeps 90 degrees, from 12
		// to 3 o'clock.
		canvas.drawArc(bounds, -90, 360 * progress, false, fill);
	}
}
