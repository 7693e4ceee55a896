/*
 * Re-broadcasts system media-button intents under a package-specific action so that
 * PlaybackService processes the key event. init must run before the first broadcast arrives, or
 * the action string is still null.
 */
package br.com.torrario.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaControlReceiver extends BroadcastReceiver {
	/**
	 * Package name plus ".ACTION_MEDIA_BUTTON"; set only by init.
	 */
	private static String actionMediaButton; 
	
	public MediaControlReceiver() {
	}
	
	public static void init(Context context) {
		actionMediaButton = context.getPackageName() + ".ACTION_MEDIA_BUTTON";
	}
	
	public static String getActionMediaButton() {
		return actionMediaButton;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			/*
			 * Key event will be processed by PlaybackService
			 */
			Intent mIntent = new Intent(getActionMediaButton());
			// The copied extras include the key event that the system attaches to media-button
			// broadcasts.
			mIntent.putExtras(intent.getExtras());
			context.sendBroadcast(mIntent);
		}
	}
}
