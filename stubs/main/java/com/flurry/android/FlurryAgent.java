/*
 * Stand-in for Flurry Analytics' FlurryAgent (an analytics service): nothing is sent; logged
 * events are kept in EVENTS, in order, so they can be checked.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /**
     * Each logged event as its name, followed by its parameters when it has any, e.g.
     * "Radio/Play {dados_da_musica=Artist - Title}".
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
        EVENTS.add(eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        // Parameters are stored as the map's toString text, so their order in the entry follows
        // the map's iteration order.
        EVENTS.add(eventId + " " + parameters);
    }
}
