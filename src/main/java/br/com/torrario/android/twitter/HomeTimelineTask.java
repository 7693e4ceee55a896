/*
 * Loads the home timeline for an already authorized Twitter client passed as the first execute
 * parameter, returning null when the call throws. onPostExecute adds nothing to the base
 * behaviour.
 */
package br.com.torrario.android.twitter;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import twitter4j.Status;
import twitter4j.Twitter;

class HomeTimelineTask extends AsyncTask<Twitter, Void, List<Status>> {
    public interface HomeTimelineTaskListener {
    }

    public HomeTimelineTask() {
    }

    @Override
    protected List<twitter4j.Status> doInBackground(Twitter... params) {
        List<twitter4j.Status> feed = null;
        try {
            Twitter twitter = params[0];
            // Any exception, including a missing parameter, is logged and leaves the result null.
            feed = twitter.getHomeTimeline();
        } catch (Exception e) {
            Log.d("SharedTwitter", e.getMessage(), e);
        }
        return feed;
    }

    @Override
    protected void onPostExecute(List<twitter4j.Status> result) {
        super.onPostExecute(result);
    }
}
