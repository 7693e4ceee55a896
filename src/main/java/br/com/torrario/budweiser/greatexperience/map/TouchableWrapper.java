/*
 * A FrameLayout that tells a registered listener when each touch gesture on its children starts
 * and ends, then lets normal dispatch go on. setTouchListener must be called before any touch
 * arrives, because dispatch calls the listener directly.
 */
package br.com.torrario.budweiser.greatexperience.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

	public interface OnTouchListener {
		void onTouch();
		void onRelease();
	}

	private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
    	this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }
        // Handing the event on keeps child views receiving touches, and the superclass decides the
        // return value.
        return super.dispatchTouchEvent(event);
    }
}
