/*
 * Thin static wrappers that forward session and event calls to the Flurry analytics agent and keep
 * no state of their own; MobiStats sends its play and pause events through
 * onTrackerParameterizedEvent.
 */
package br.com.torrario.budweiser.greatexperience.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtil {

    // Start session to Flurry
    public static void onStartSession(Context context, String apiKey) {
        FlurryAgent.onStartSession(context, apiKey);
    }

    // End session to Flurry
    public static void onStopSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    // Track a common event
    public static void onTrackerCommonEvent(String eventTag) {
        FlurryAgent.logEvent(eventTag);
    }

    // Track a parameterized event
    public static void onTrackerParameterizedEvent(String flurryTag, String parameterHash, String parameterValue) {
        // A new one-entry map is built per call, so each event carries exactly one parameter.
        Map<String, String> nameValueHash = new HashMap<String, String>();
        nameValueHash.put(parameterHash, parameterValue);
        FlurryAgent.logEvent(flurryTag, nameValueHash);
    }
}
