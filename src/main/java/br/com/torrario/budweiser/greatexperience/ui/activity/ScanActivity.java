/*
 * Scans QR codes from the live camera preview with the ZBar ImageScanner and only accepts one
 * fixed value. The camera is opened and a CameraPreview is added in onResume, and both are removed
 * and released in onPause. Each preview frame is passed as greyscale data to the scanner; a hit
 * stops the preview and then opens CreateMovieActivity or shows an invalid-code dialog. Confirming
 * that dialog restarts scanning after one second, and a handler loop refocuses the camera once a
 * second while previewing is true.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.FrameLayout;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.hardware.CameraPreview;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends BaseActivity implements ISimpleDialogListener {

    private FrameLayout preview;
    private CameraPreview mPreview;

    private Camera mCamera;

    static {
        // Loaded once when the class initialises, before any ZBar scanner is created.
        System.loadLibrary("iconv");
    }

    public static Camera getCameraInstance() {
        // Returns null instead of throwing when the camera cannot be opened.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        autoFocusHandler = new Handler();
    }

    private void startCamera() {
        mCamera = getCameraInstance();
        previewing = true;

        scanner = new ImageScanner();
        // A density of 3 on both axes makes the scanner sample every third line, trading
        // thoroughness for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    /**
     * Removes the preview, clears the decoding callback and releases the camera
     */
    private void releaseCamera() {

        try {
            if (mCamera != null) {
                previewing = false;
                // Guarded by mCamera != null, so a second call or a failed open does nothing.
                preview.removeView(mPreview);
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    private void refreshCamera() {
        try {
            // Only restarts after a scan stopped the preview; the callback is set again before the
            // preview starts so frames reach the scanner.
            if (barcodeScanned) {
                barcodeScanned = false;
                mCamera.setPreviewCallback(previewCb);
                mCamera.startPreview();
                previewing = true;
                mCamera.autoFocus(autoFocusCB);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // "Y800" treats the frame as 8-bit greyscale, which matches the luminance plane at the
            // start of the default preview data.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // A nonzero result means at least one symbol was decoded; the callback is cleared and
            // the preview stopped so no further frames are scanned during handling.
            if (result != 0) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();

                for (Symbol sym : syms) {

                    Log.i("barcode result ", sym.getData());

                    // barcodeScanned lets refreshCamera restart the preview later.
                    barcodeScanned = true;

                    if (sym.getData().equals("http://www.sponsor.example/cup/worldcup")) {
                        FlurryUtil.onTrackerCommonEvent("Criar novo filme/scan/sucesso");

                        openActivity(ScanActivity.this, CreateMovieActivity.class);

                        finish();

                    } else {

                        // The message resource is a format string filled with an HTML entity
                        // rendered by Html.fromHtml.
                        String text = String.format(

                                getString(R.string.scan_toast_invalid_qrcode_dialog_message),

                                Html.fromHtml("&#8482"));

                        BudweiserUtil.showMessage(ScanActivity.this,
                                getSupportFragmentManager(),
                                getString(R.string.scan_toast_invalid_qrcode_dialog_title),
                                text,
                                getString(R.string.dialog_button_ok),
                                requestQRCODE);

                    }

                }
            }
        }
    };

    private Handler autoFocusHandler;

    ImageScanner scanner;

    private boolean barcodeScanned = false;
    private boolean previewing = true;

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Refocusing stops once previewing is false, which ends the loop with autoFocusCB.
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus schedules the next one a second later, whether or not it
            // succeeded.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * Request code that identifies the invalid-code dialog in onPositiveButtonClicked.
     */
    private int requestQRCODE = 222;

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        if (requestCode == requestQRCODE) {
            // Scanning restarts one second after the dialog is confirmed; other request codes are
            // ignored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    refreshCamera();

                }
            }, 1000);
        }

    }
}
