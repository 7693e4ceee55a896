/*
 * Renders each Pub as a list row with its name, address, "city, state", an optional distance and a
 * route button, and marks premium pubs with a crown and a gold divider. getView recycles rows
 * through ViewHolder. It builds a Location from the pub's coordinate pair and hands it to the
 * hosting MapPubRestaurantsActivity, so the adapter's context must be that activity or the cast
 * fails. Distance and route controls appear only when LocationActivity.mCurrentLocation is set.
 * Tapping the route button logs an analytics event and shows TraceRouteDialog through the stored
 * FragmentManager. The dialog's callbacks start navigation in either Google Maps or Waze.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Pub;
import br.com.torrario.budweiser.greatexperience.ui.activity.LocationActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.MapPubRestaurantsActivity;
import br.com.torrario.budweiser.greatexperience.ui.dialog.TraceRouteDialog;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import java.util.List;

public class ItemPubAdapter extends ArrayAdapter<Pub> {

    /**
     * Obtained once in the constructor and reused by getView for every newly inflated row.
     */
    private LayoutInflater inflater;

    /**
     * Used only to show the route dialog when a row's route button is tapped; kept for the
     * adapter's lifetime.
     */
    private FragmentManager fragmentManager;

    public ItemPubAdapter(Context context, int resource, List<Pub> objects, FragmentManager fragmentManager) {
        super(context, resource, objects);

        this.fragmentManager = fragmentManager;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_pub,parent,false);
            viewHolder.pubName = (TextView) convertView.findViewById(R.id.pub_name);
            viewHolder.pubAdress = (TextView) convertView.findViewById(R.id.pub_adress);
            viewHolder.pubCity = (TextView) convertView.findViewById(R.id.pub_city);
            viewHolder.pubDistance = (TextView) convertView.findViewById(R.id.pub_distance);
            viewHolder.pubRouteClick = (TextView) convertView.findViewById(R.id.pub_route);
            viewHolder.pubIconCrown = (ImageView) convertView.findViewById(R.id.pub_img_crown);
            viewHolder.viewLine = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final Pub pub = getItem(position);
        // loc holds longitude at index 0 and latitude at index 1, so loc {-46.6, -23.5} gives
        // latitude -23.5 and longitude -46.6. The resulting Location is then pushed to the
        // activity, and each row bound overwrites the previous one.
        Location pubLocation = new Location("Pub");
        pubLocation.setLatitude(pub.getLoc()[1]);
        pubLocation.setLongitude(pub.getLoc()[0]);

        ((MapPubRestaurantsActivity)getContext()).setSelectedPubLocation(pubLocation);

        viewHolder.pubName.setText(pub.getName());
        viewHolder.pubAdress.setText(pub.getAddress());
        viewHolder.pubCity.setText(pub.getCity() + ", " + pub.getState());

        // Without a known user position there is nothing to measure or route from, so both
        // controls are hidden. The else branch makes them visible again because a recycled row may
        // still carry GONE from an earlier call.
        if (LocationActivity.mCurrentLocation == null) {
            viewHolder.pubDistance.setVisibility(View.GONE);
            viewHolder.pubRouteClick.setVisibility(View.GONE);
        } else {
            viewHolder.pubDistance.setVisibility(View.VISIBLE);
            viewHolder.pubRouteClick.setVisibility(View.VISIBLE);
            viewHolder.pubDistance.setText(LocationActivity.calculateDistanceFromMyLocation(pubLocation));
        }

        // Both branches set the crown visibility and the divider colour, so a recycled row never
        // keeps the styling of the pub it showed before.
        if (pub.isPremium()) {
            viewHolder.pubIconCrown.setVisibility(View.VISIBLE);
            viewHolder.viewLine.setBackgroundColor(getContext().getResources().getColor(R.color.gold_text_color));
        } else {
            viewHolder.pubIconCrown.setVisibility(View.GONE);
            viewHolder.viewLine.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        }

        // A new listener is attached on every bind so the closure captures this row's pub rather
        // than the pub a recycled view showed earlier.
        viewHolder.pubRouteClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryUtil.onTrackerParameterizedEvent("Bares/tracar rota", "nome do bar", pub.getName());

                TraceRouteDialog traceRouteDialog = new TraceRouteDialog(new TraceRouteDialog.OnTrackRoute() {
                    @Override
                    public void onTrackGMaps() {
                        // The route URL is filled with the user's latitude and longitude, then the
                        // pub's latitude (loc[1]) and longitude (loc[0]) as strings. The intent is
                        // pinned to the Maps app's activity by class name.
                        String URL = String.format(MapPubRestaurantsActivity.URL_TRACAR_ROTA,
                                MapPubRestaurantsActivity.mCurrentLocation.getLatitude(),
                                MapPubRestaurantsActivity.mCurrentLocation.getLongitude(),
                                String.valueOf(pub.getLoc()[1]),String.valueOf(pub.getLoc()[0]));

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(URL));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                        getContext().startActivity(intent);
                    }

                    @Override
                    public void onTrackWaze() {
                        String url;
                        // Opens a Waze deep link that navigates to the pub's latitude,longitude.
                        // If no app handles it, the ActivityNotFoundException branch opens the
                        // store page for Waze instead.
                        try {
                            url = "waze://?ll=%s,%s&navigate=yes";
                            url = String.format(url, String.valueOf(pub.getLoc()[1]),
                                    String.valueOf(pub.getLoc()[0]));
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            getContext().startActivity(intent);
                        }
                    }
                });

                traceRouteDialog.show(fragmentManager, "dialog_trace_route");
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        public TextView pubName;
        public TextView pubAdress;
        public TextView pubCity;
        public TextView pubDistance;
        public TextView pubRouteClick;
        public ImageView pubIconCrown;
        public View viewLine;
    }
}
