/*
 * Presents a translucent dialog with no title bar and three tappable views: one only closes it,
 * and the other two close it and then pass the choice to an OnTrackRoute callback. onCreate sets
 * the style, then onCreateView inflates the layout, binds the views and attaches their click
 * handlers. Each route handler calls dismiss before calling a null-checked helper, so the callback
 * runs after the dialog has been asked to close.
 */
package br.com.torrario.budweiser.greatexperience.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.torrario.budweiser.greatexperience.R;

/**
 * Full-screen dialog for picking Google Maps or Waze to trace a route. The choice is reported to
 * the OnTrackRoute given to the constructor. A dialog the system re-creates (empty constructor)
 * has no listener, so its route buttons only close it.
 */
public class TraceRouteDialog extends DialogFragment {

    private ImageView mBtnCancel;
    private RelativeLayout mBtnMaps;
    private RelativeLayout mBtnWaze;

    /**
     * Only the one-argument constructor sets this field; when it is null, the route taps only
     * dismiss.
     */
    private OnTrackRoute listenerRoute;

    public TraceRouteDialog() {
    }

    public TraceRouteDialog(OnTrackRoute listener) {
        this.listenerRoute = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if it is called before the dialog is created, which is why it
        // is in onCreate and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_trace_route, container, false);
        initViews(rootView);
        // Must come after initViews, because the listeners are attached to the fields that
        // initViews assigns; in the other order these would still be null.
        initListeners();
        return rootView;
    }

    private void initViews(View view) {
        mBtnCancel = (ImageView) view.findViewById(R.id.btn_close_dialog_routes);
        mBtnMaps = (RelativeLayout) view.findViewById(R.id.relative_container_route_maps);
        mBtnWaze = (RelativeLayout) view.findViewById(R.id.relative_container_route_waze);
    }

    private void initListeners() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

        mBtnMaps.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                tracarViaGoogleMaps();
            }
        });

        mBtnWaze.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                tracarViaWaze();
            }
        });
    }

    private void tracarViaGoogleMaps() {
        // This guard lets a dialog built with the empty constructor close without a
        // NullPointerException.
        if (listenerRoute != null)
            listenerRoute.onTrackGMaps();
    }

    private void tracarViaWaze() {
        if (listenerRoute != null)
            listenerRoute.onTrackWaze();
    }

    /**
     * Each route tap calls exactly one of these methods, at most once, and the cancel view calls
     * neither.
     */
    public interface OnTrackRoute {
        void onTrackGMaps();
        void onTrackWaze();
    }
}
