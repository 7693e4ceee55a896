/*
 * Turns connectivity broadcasts into calls on one listener. Each received intent queries the
 * system connectivity service and reports either the active network or its absence. The listener
 * must be set through the setter before the receiver can receive anything, because onReceive calls
 * it without a null check.
 */
package br.com.torrario.budweiser.greatexperience.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	private OnConnectionChangeListener onConnectionChangeListener;

	public OnConnectionChangeListener getOnConnectionChangeListener() {
		return onConnectionChangeListener;
	}

	public void setOnConnectionChangeListener(
			OnConnectionChangeListener onConnectionChangeListener) {
		this.onConnectionChangeListener = onConnectionChangeListener;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		// Any non-null active network counts as connected, and a null one is reported as a
		// disconnection.
		if (activeNetInfo != null) {
			this.onConnectionChangeListener.onConnected(activeNetInfo);
		} else {
			this.onConnectionChangeListener.onDisconnected();
		}
	}

	public interface OnConnectionChangeListener {
		void onConnected(NetworkInfo networkInfo);
		void onDisconnected();
	}
}
