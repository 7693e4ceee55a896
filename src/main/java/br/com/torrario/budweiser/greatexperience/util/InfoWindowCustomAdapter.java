/*
 * Supplies the Google Maps info window for a marker as a custom balloon that shows a pub's name,
 * read from the marker's snippet, which must hold a Pub serialized as JSON. Because getInfoWindow
 * returns a full view, the map uses it as the whole window and does not ask getInfoContents.
 */
package br.com.torrario.budweiser.greatexperience.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Pub;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

public class InfoWindowCustomAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Holds only the most recently built window; each call replaces it.
     */
    private View view;

    @Override
    public View getInfoWindow(Marker mark) {

        // Inflated from the application instance with no parent view.
        view = LayoutInflater.from(BudweiserApplication.getInstance())
                .inflate(R.layout.ballon_layout, null);

        TextView pinName = (TextView) view.findViewById(R.id.label_pub_pin_name);

        Gson gson = new Gson();
        Pub pub = gson.fromJson(mark.getSnippet(), Pub.class);

        pinName.setText(pub.getName());

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
