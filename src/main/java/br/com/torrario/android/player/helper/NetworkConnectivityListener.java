/*
 * The receiver is registered only between startListening and stopListening. Handlers can be added
 * or removed at any time, and on every connectivity broadcast each one gets an empty message with
 * its own what code, whether or not the state actually changed.
 */
package br.com.torrario.android.player.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to connectivity changes and sends each registered handler its message whenever one
 * arrives; getState tells the state the last change left.
 */
public class NetworkConnectivityListener {

	/**
	 * UNKNOWN lasts until the first broadcast arrives after startListening.
	 */
	public enum State {
		UNKNOWN,
		CONNECTED,
		NOT_CONNECTED
	}

	private Context context;
	private State state = State.UNKNOWN;
	/**
	 * Keyed by handler, so registering the same handler again replaces its what code instead of
	 * sending it two messages.
	 */
	private Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's no-connectivity extra decides the state; when the extra is absent,
			// the default false makes the state CONNECTED.
			state = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? State.NOT_CONNECTED : State.CONNECTED;
			for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
				entry.getKey().sendEmptyMessage(entry.getValue());
			}
		}
	};

	public synchronized void startListening(Context context) {
		// Only the first context is kept, so a second start while listening does nothing and the
		// receiver is never registered twice.
		if (this.context == null) {
			this.context = context;
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void stopListening() {
		if (context != null) {
			// Unregisters with the same context that registered; clearing it lets a later
			// startListening register again.
			context.unregisterReceiver(receiver);
			context = null;
		}
	}

	public void registerHandler(Handler handler, int what) {
		handlers.put(handler, what);
	}

	public void unregisterHandler(Handler handler) {
		handlers.remove(handler);
	}

	public State getState() {
		return state;
	}
}
