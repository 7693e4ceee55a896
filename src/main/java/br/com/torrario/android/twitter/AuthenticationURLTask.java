/*
 * Fetches an OAuth request token on a background thread from the consumer key and secret passed to
 * execute, and hands back a three-item list: the authentication URL, the Twitter client that
 * issued the token, and the request token itself. The listener gets that list on the UI thread, or
 * null if any step threw. OAuthAccessTokenDialog reads positions 0, 1 and 2 of this list, so the
 * order of the additions must not change.
 */
package br.com.torrario.android.twitter;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

class AuthenticationURLTask extends AsyncTask<String, Void, List<Object>> {

    private OnAuthenticationURListener onAuthenticationURListener;

    public AuthenticationURLTask(OnAuthenticationURListener onAuthenticationURListener) {
        this.onAuthenticationURListener = onAuthenticationURListener;
    }

    @Override
    protected List<Object> doInBackground(String... params) {
        List<Object> itensAuthenticationURL;
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            // params[0] is the consumer key and params[1] the secret; with fewer than two
            // parameters the index error is caught below and the result is null.
            builder.setOAuthConsumerKey(params[0]);
            builder.setOAuthConsumerSecret(params[1]);
            Configuration configuration = builder.build();

            TwitterFactory factory = new TwitterFactory(configuration);
            Twitter twitter = factory.getInstance();
            RequestToken requestToken = twitter.getOAuthRequestToken();

            String authenticationURL = requestToken.getAuthenticationURL();
            // Order matters: index 0 is the URL to load, index 1 the client and index 2 the
            // request token, which the access-token exchange later reads back by position.
            itensAuthenticationURL = new ArrayList<Object>(0);
            itensAuthenticationURL.add(authenticationURL);
            itensAuthenticationURL.add(twitter);
            itensAuthenticationURL.add(requestToken);
        } catch (Exception e) {
            // Any failure, network or configuration, ends as a null list rather than a partial
            // one, so callers only need a null check.
            itensAuthenticationURL = null;
            Log.d("SharedTwitter", e.getMessage(), e);
        }
        return itensAuthenticationURL;
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        // Without a listener the result is simply dropped.
        if (onAuthenticationURListener != null) {
            onAuthenticationURListener.onAuthenticationURL(result);
        }
    }

    public interface OnAuthenticationURListener {
        public void onAuthenticationURL(List<Object> result);
    }
}
