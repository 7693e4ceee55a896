/*
 * Fetches one user's profile in the background and passes it, or null on failure, to a listener on
 * the main thread.
 */
package br.com.torrario.android.twitter;

import android.os.AsyncTask;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

class UserTask extends AsyncTask<Object, Void, User>{

	private UserTaskListener listener;

	public UserTask(UserTaskListener listener){
		this.listener = listener;
	}

	@Override
	protected User doInBackground(Object... params) {
		Twitter twitter = ((Twitter) params[0]);
		// params must be a Twitter client followed by a Long user id.
		Long userId = ((Long) params[1]);

		User result = null;
		try {
			result = twitter.showUser(userId);
		} catch (TwitterException e) {
        	Log.d(SharedTwitter.TAG, e.getMessage(), e);
			// Errors are logged and turned into null for the listener.
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(User user) {
		if (listener != null) {
			listener.onUserComplete(user);
		}
	}

	protected interface UserTaskListener {
		public abstract void onUserComplete(User user);
	}
}
