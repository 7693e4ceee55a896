/*
 * Posts a system notification for an incoming push message, showing the alert text under the app
 * name and opening SplashActivity when tapped. Every call uses the same NOTIFICATION_ID, so a new
 * message replaces the one already shown instead of stacking beside it.
 */
package br.com.torrario.budweiser.greatexperience.lembreto;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import br.com.torrario.android.lembreto.gcm.NotificationBuilder;
import br.com.torrario.android.lembreto.gcm.NotificationInfo;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.ui.activity.SplashActivity;

public class Notification extends NotificationBuilder {

	public static final int NOTIFICATION_ID = 1;

	@Override
	public void show(NotificationInfo notificationInfo, Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, SplashActivity.class); 
		// Request code 0 with FLAG_IMMUTABLE gives a PendingIntent whose intent cannot be altered
		// by whoever fires it; newer Android releases require the mutability to be stated.
		PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_IMMUTABLE);
		// BigTextStyle lets long alerts expand, while the content text is the single line shown
		// when collapsed.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_notificacao)
		.setContentTitle(context.getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationInfo.getAlert()))
		.setContentText(notificationInfo.getAlert());

		mBuilder.setContentIntent(contentIntent);
		// Auto-cancel removes the notification once it is tapped.
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
