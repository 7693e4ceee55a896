package br.com.torrario.android.lembreto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.ion.Ion;

/**
 * Lembreto SDK for Android
 */
public class Lembreto {

    public static final String TAG = "LEMBRETO";

    /**
     * Shared by every instance and read by LembretoService. Filled only when the Play Services
     * check passes, so they stay null otherwise, and each new instance that loads them overwrites
     * the previous values.
     */
    protected static String SENDER_ID;
    protected static String APP_ID;
    protected static String KEY;
    protected static String REG_ID;
    protected static String EXTRA_MESSAGE;

    protected static final String PROPERTY_REG_ID = "registration_id";
    protected static final String PROPERTY_APP_VERSION = "appVersion";

    private static final String GCM_SENDER_ID = "br.com.torrario.android.lembreto.GCM_SENDER_ID";
    private static final String LEMBRETO_APP_ID = "br.com.torrario.android.lembreto.LEMBRETO_APP_ID";
    private static final String LEMBRETO_KEY = "br.com.torrario.android.lembreto.LEMBRETO_KEY";

    private RegistrationGCMTask registrationGCMTask;
    private GoogleCloudMessaging gcm;
    private Context context;

    public interface RegistrationGCMListener {
        void onRegistrationGCM(boolean result);
    }

    /**
     * If Play Services is unavailable, gcm stays null and no meta-data is read.
     */
    public Lembreto(Context context) {
        this.context = context;
        createGCM(this.context);
    }

    /**
     * Create GCM instance, check google play status
     *
     * @param context Context Application
     */
    private void createGCM(Context context) {
        if (LembretoUtil.checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            getProperties();
        }
    }

    /**
     * Start registration Device on GCM (Google Cloud Messaging)
     *
     * @param listener RegistrationGCMListener
     */
    public void registration(RegistrationGCMListener listener) {
        // A stored id is reused only while it matches the current app version; otherwise a new
        // registration task starts.
        if (getRegistrationId(context) != null) {
            listener.onRegistrationGCM(true);
        } else {
            registrationGCMTask = new RegistrationGCMTask(context, gcm, listener);
            // SENDER_ID is whatever getProperties loaded, or null if it never ran or failed.
            registrationGCMTask.execute(SENDER_ID);
        }
    }

    private void getProperties() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;

            // A missing meta-data key or a null bundle throws NullPointerException, caught below.
            // Fields assigned before the failing line keep their new values, and later ones keep
            // their old values.
            SENDER_ID = metaData.get(GCM_SENDER_ID).toString();
            APP_ID = metaData.get(LEMBRETO_APP_ID).toString();
            KEY = metaData.get(LEMBRETO_KEY).toString();

            // Snapshot taken at construction; null when no valid registration is stored yet.
            REG_ID = getRegistrationId(context);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Lembreto.TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.d(Lembreto.TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @param context Context Application
     * @return registration ID, or null if there is no existing
     * registration ID or the app version changed.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return null;
        }

        // The MIN_VALUE default makes a missing stored version mismatch any real version code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = LembretoUtil.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * @param context Context Application
     * @return Application's {@code SharedPreferences}.
     */
    protected static SharedPreferences getGCMPreferences(Context context) {
        // The file name is the package plus a suffix, e.g. "com.example.app.lembreto".
        return context.getSharedPreferences(context.getPackageName() + ".lembreto",
                Context.MODE_PRIVATE);
    }

    /**
     * Also cancels every Ion request grouped under this context, not only the ones started here.
     */
    public void cancel() {
        if (registrationGCMTask != null) {
            registrationGCMTask.cancel(true);
        }
        Ion.getDefault(context).cancelAll(context);
    }

    /**
     * Subscribe on Lembreto service for all channel
     */
    public void subscribe(SubscribeListener listener) {
        LembretoService.subscribe(context, listener);
    }

    /**
     * Subscribe on Lembreto service for specific channel
     * @param channels Channel ID
     */
    public void subscribe(SubscribeListener listener, String... channels) {
        LembretoService.subscribe(context, listener, channels);
    }

    /**
     * Unsubscribe from Lembreto service for all channel
     */
    public void unSubscribe(SubscribeListener listener) {
        LembretoService.unSubscribe(context, listener);
    }

    /**
     * Unsubscribe from Lembreto service for all specific channel
     * @param channels Channel ID
     */
    public void unSubscribe(SubscribeListener listener, String... channels) {
        LembretoService.unSubscribe(context, listener, channels);
    }

}
