/*
 * Posts one status update off the main thread and hands the outcome to its listener on the main
 * thread as a Bundle keyed by SharedTwitter's POST_ constants.
 */
package br.com.torrario.android.twitter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterShareTask extends AsyncTask<Object, Void, Bundle> {
	
	public interface TwitterShareTaskListener {
		public abstract void onSharedCompleted(Bundle data);
	}

	private TwitterShareTaskListener twitterShareTaskListener;

	public TwitterShareTask(TwitterShareTaskListener twitterShareTaskListener) {
		super();
		this.twitterShareTaskListener = twitterShareTaskListener;
	}

	@Override
	protected Bundle doInBackground(Object... params) {
		// params must hold a StatusUpdate then a Twitter client, in that order; anything else
		// fails these casts.
		final StatusUpdate status = (StatusUpdate) params[0];
		final Twitter twitter = (Twitter) params[1];
		
		final Bundle data = new Bundle();
        try {
            twitter4j.Status result = twitter.updateStatus(status);
    		// A null result leaves the bundle empty.
    		if (result != null) {
    			data.putLong(SharedTwitter.POST_ID, result.getId());
    			data.putBoolean(SharedTwitter.POST_ERROR, false);
    		}
        } catch (TwitterException e) {
        	Log.d(SharedTwitter.TAG, e.getMessage(), e);
			// On failure the bundle carries twitter4j's error code with the error flag set to
			// true.
			data.putLong(SharedTwitter.POST_ERROR_ID, e.getErrorCode());
			data.putBoolean(SharedTwitter.POST_ERROR, true);
        }

        return data;
	}

	@Override
	protected void onPostExecute(Bundle data) {
		if (twitterShareTaskListener != null) {
			twitterShareTaskListener.onSharedCompleted(data);	
		}

		super.onPostExecute(data);
	}
}
