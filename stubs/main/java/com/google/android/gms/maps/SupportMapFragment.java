/*
 * Stand-in for Google Maps' SupportMapFragment (a map renderer): a blank view, and the GoogleMap
 * stand-in that keeps what the app puts on the map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null here; the Maps fragment's getMap gives null before its view exists.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
