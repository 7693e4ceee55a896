/*
 * Clips the normal ImageView drawing to a centred circle and strokes a border around it. The
 * border stays transparent until setBorderColor sets a colour.
 */
package br.com.torrario.budweiser.greatexperience.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown in a circle, with a border in a settable colour.
 */
public class RoundedImageView extends ImageView {

	private final Path circle = new Path();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		border.setColor(Color.TRANSPARENT);
	}

	public void setBorderColor(int color) {
		border.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The smaller side sets the radius, so a 200 by 100 view gets a circle of radius 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// The clip covers only the image: restore drops it before the border is drawn, so the
		// border's stroke is not cut.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		// Pulling the radius in by half the stroke keeps the whole border inside the view.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border.getStrokeWidth() / 2, border);
	}
}
