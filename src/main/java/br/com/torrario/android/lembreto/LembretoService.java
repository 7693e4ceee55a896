/*
 * Sends subscribe and unsubscribe requests for this device to a remote push service and reports
 * each outcome to a SubscribeListener. Each public method builds a query map from
 * createParamDefault, adds channel data where needed and passes it to requestSubscribe, which sets
 * the action, sends the request with Ion and parses the JSON reply. The app ID, key and
 * registration token come from Lembreto's static fields, which a Lembreto constructor fills, so
 * requests made before one is created carry unset values.
 */
package br.com.torrario.android.lembreto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class LembretoService {

    private static final String PARAM_APP_ID = "app_id";
    private static final String PARAM_OS_ID = "os_id";
    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_CHANNEL_ID = "channel_id";

    /**
     * These are sent as the action query value, and requestSubscribe compares against
     * ACTION_SUBSCRIBE to pick which listener method to call.
     */
    private static final String ACTION_SUBSCRIBE = "setSubscribe";
    private static final String ACTION_UNSUBSCRIBE = "setUnsubscribe";

    /**
     * Subscribe on Lembreto service for all channel
     */
    public static void subscribe(Context context, final SubscribeListener listener) {
        final HashMap<String, List<String>> param = createParamDefault();
        requestSubscribe(context, param, ACTION_SUBSCRIBE, listener);
    }

    /**
     * Subscribe on Lembreto service for specific channel
     * @param context Context application
     * @param listener SubscribeListener
     * @param channels Channel ID
     */
    public static void subscribe(Context context, final SubscribeListener listener, String... channels) {
        final HashMap<String, List<String>> param = createParamDefault();
        // All channels are joined into one comma-separated value, e.g. "news","sports" becomes the
        // single channel_id entry "news,sports".
        final String channelId = TextUtils.join(",", channels);
        param.put(PARAM_CHANNEL_ID, Arrays.asList(channelId));
        requestSubscribe(context, param, ACTION_SUBSCRIBE, listener);
    }

    /**
     * Unsubscribe from Lembreto service for all channel
     */
    public static void unSubscribe(Context context, final SubscribeListener listener) {
        final HashMap<String, List<String>> param = createParamDefault();
        // Unsubscribing with no channels sends "*" as channel_id, whereas subscribing with no
        // channels sends no channel_id at all.
        param.put(PARAM_CHANNEL_ID, Arrays.asList("*"));
        requestSubscribe(context, param, ACTION_UNSUBSCRIBE, listener);
    }

    /**
     * Unsubscribe from Lembreto service for all specific channel
     * @param context Context application
     * @param listener SubscribeListener
     * @param channels Channel ID
     */
    public static void unSubscribe(Context context, final SubscribeListener listener, String... channels) {
        final HashMap<String, List<String>> param = createParamDefault();
        // Unlike subscribe, each channel stays a separate value of channel_id, e.g.
        // "news","sports" gives a two-element list.
        param.put(PARAM_CHANNEL_ID, Arrays.asList(channels));
        requestSubscribe(context, param, ACTION_UNSUBSCRIBE, listener);
    }

    /**
     * Builds a fresh mutable map on every call, so callers can add channel and action entries
     * without affecting other requests.
     */
    private static HashMap<String, List<String>> createParamDefault() {
        final HashMap<String, List<String>> param = new HashMap<>();
        param.put(PARAM_APP_ID, Arrays.asList(Lembreto.APP_ID));
        param.put(PARAM_KEY, Arrays.asList(Lembreto.KEY));
        param.put(PARAM_OS_ID, Arrays.asList("2"));
        param.put(PARAM_TOKEN, Arrays.asList(Lembreto.REG_ID));
        return param;
    }

    private static void requestSubscribe(Context context, HashMap<String, List<String>> queries, final String action, final SubscribeListener listener) {
        // The action is added here rather than by callers, so the action sent and the action used
        // to choose the callback always match.
        queries.put(PARAM_ACTION, Arrays.asList(action));
        Ion.with(context)
                .load("https://push.reminder-service.example/api")
                .setLogging("ION", Log.VERBOSE)
                .addQueries(queries)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (listener != null) {
                            // Stays false when no JSON arrived, e.g. when the request failed, so
                            // failure goes through the same listener call; only an "err" value of
                            // 0 counts as success.
                            boolean success = false;
                            if (jsonObject != null) {
                                int err = jsonObject.get("err").getAsInt();
                                success = err == 0;
                            }
                            // Case-insensitive compare on the caller's action; any action other
                            // than setSubscribe is reported as an unsubscribe.
                            if (action.equalsIgnoreCase(ACTION_SUBSCRIBE)) {
                                listener.onSubscribe(success);
                            } else {
                                listener.onUnsubscribe(success);
                            }
                        }
                    }
                });
    }
}
