/*
 * Extension point that displays a parsed NotificationInfo; the concrete class is chosen through
 * manifest meta-data.
 */
package br.com.torrario.android.lembreto.gcm;

import android.content.Context;

public abstract class NotificationBuilder {

    public abstract void show(NotificationInfo notiInfo, Context context);
}
