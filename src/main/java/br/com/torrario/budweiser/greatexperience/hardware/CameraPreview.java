/*
 * A SurfaceView that binds a camera given by its caller to its own surface; it never opens or
 * releases the camera. surfaceCreated only attaches the display, and surfaceChanged is where the
 * preview is started again with the frame and focus callbacks.
 */
package br.com.torrario.budweiser.greatexperience.hardware;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview, hands each frame to the preview callback and keeps focusing with the
 * autofocus callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera camera;
	private final Camera.PreviewCallback previewCallback;
	private final Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		// Registering this view as the holder's callback is what makes the surface methods below
		// run at all.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// the preview stays blank
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		// The preview is stopped before the display is set again, since the surface's size or
		// format may have changed while it ran; then the callbacks are set and the preview is
		// restarted.
		camera.stopPreview();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the display cannot be set, the preview stays stopped and neither the frame
			// callback nor focusing is started.
			return;
		}
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
		// A single focus request per surface change; any further focusing depends on what the
		// callback does.
		camera.autoFocus(autoFocusCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
