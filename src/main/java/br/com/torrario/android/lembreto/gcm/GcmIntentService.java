/*
 * Handles push-message intents: the message type is read from the intent, and for ordinary
 * messages a JSON "notification" extra is parsed into a NotificationInfo. That object is then
 * shown by a NotificationBuilder subclass whose class name comes from the app's manifest
 * meta-data. Send-error and deleted types are routed to handlers whose bodies are empty. Every
 * intent, handled or not, ends with completeWakefulIntent. Exceptions from parsing, meta-data
 * lookup or reflection are logged, not rethrown.
 */
package br.com.torrario.android.lembreto.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

public class GcmIntentService extends IntentService {

    /**
     * Meta-data key whose value is the fully qualified NotificationBuilder subclass name; if the
     * manifest lacks it, createNotification shows nothing.
     */
    private static final String GCM_NOTIFICATION_CLASS = "br.com.torrario.android.lembreto.gcm.NOTIFICATION_CLASS";


    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Null or empty extras skip dispatch entirely, but control still falls through to the
        // completion call.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showMessageError(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                showMessageDeleted(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showMessage(extras);
            }
        }

        // Reached on every path, including empty extras and unknown types, so each delivered
        // intent is completed exactly once.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showMessageError(Bundle extras) {

    }

    private void showMessageDeleted(Bundle extras) {

    }

    private void showMessage(Bundle extras) {
        try {
            // A missing or empty "notification" extra skips parsing, so a message without it
            // produces no notification.
            String notificationExtra = extras.getString("notification");
            if (!TextUtils.isEmpty(notificationExtra)) {
                Gson gson = new Gson();
                NotificationInfo notiInfo = gson.fromJson(notificationExtra, NotificationInfo.class);
                createNotification(notiInfo);
            }
        } catch (Exception e) {
            Log.d("LEMBRETO", e.getMessage(), e);
        }
    }

    private void createNotification(NotificationInfo notiInfo) {
        try {
            Context context = getApplicationContext();

            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle b = app.metaData;
            if (b.containsKey(GCM_NOTIFICATION_CLASS)) {
                String nClass = b.getString(GCM_NOTIFICATION_CLASS);
                // The named class must extend NotificationBuilder and have a public no-argument
                // constructor; otherwise the lookup, construction or cast throws and is only
                // logged.
                NotificationBuilder builder = (NotificationBuilder) Class.forName(nClass).getConstructor().newInstance();
                builder.show(notiInfo, context);
            }

        } catch (Exception e) {
            Log.d("LEMBRETO", e.getMessage(), e);
        }
    }

}
