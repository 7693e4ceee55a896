/*
 * Runs the blocking GCM register call off the main thread in doInBackground, then reports success
 * or failure to the listener on the main thread in onPostExecute. The registration id is written
 * both to the GCM preferences, next to the app version, and to the static Lembreto.REG_ID, so
 * other code can read it without going through preferences.
 */
package br.com.torrario.android.lembreto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers the device on GCM with the sender id given to execute, stores the registration id
 * with the app version and reports the result to the listener.
 */
class RegistrationGCMTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private GoogleCloudMessaging gcm;
    private Lembreto.RegistrationGCMListener listener;

    public RegistrationGCMTask(Context context, GoogleCloudMessaging gcm, Lembreto.RegistrationGCMListener listener) {
        this.context = context;
        this.gcm = gcm;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] must be the sender id; an execute call with no argument throws inside the
            // try and ends as a false result.
            String regId = gcm.register(params[0]);

            SharedPreferences.Editor editor = Lembreto.getGCMPreferences(context).edit();
            editor.putString(Lembreto.PROPERTY_REG_ID, regId);
            editor.putInt(Lembreto.PROPERTY_APP_VERSION, LembretoUtil.getAppVersion(context));
            // commit writes synchronously, which is acceptable here because doInBackground does
            // not run on the main thread.
            editor.commit();

            Lembreto.REG_ID = regId;
            return true;
        } catch (Exception e) {
            // Any failure leaves the stored id and REG_ID unchanged and yields false.
            Log.d(Lembreto.TAG, "GCM registration failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null listener simply means that nobody hears the result.
        if (listener != null) {
            listener.onRegistrationGCM(result);
        }
    }
}
