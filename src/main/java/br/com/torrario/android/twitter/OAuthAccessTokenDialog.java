/*
 * Runs the browser half of OAuth sign-in: it loads the authentication URL from the list built by
 * AuthenticationURLTask in a WebView, watches each page start for a denial or for the app's
 * callback URL, and on callback exchanges the oauth_verifier for an access token in a background
 * task. setItensAuthenticationURL must be called before the view is created, since onCreateView
 * reads item 0 and the callback handler reads items 1 and 2. Outcomes go to the listener:
 * onAccessToken with a token or null, or onCancelAccessToken from the close button. The pending
 * exchange is cancelled on close, dismiss or cancel.
 */
package br.com.torrario.android.twitter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class OAuthAccessTokenDialog extends DialogFragment {
    /**
     * List from AuthenticationURLTask: URL, Twitter client, request token, in that order.
     */
    private List<Object> itensAuthenticationURL;
    private TwitterAccessToken twitterAccessToken;
    private OnOAuthAccessTokenListener onOAuthAccessTokenListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.twitter_login, container, false);

        ImageButton btClose = (ImageButton) rootView.findViewById(R.id.bt_close_dialog);

        WebView webView = (WebView) rootView.findViewById(R.id.web_view);
        // Clearing cache and form data and turning caching off makes each sign-in load fresh pages
        // instead of stored ones.
        webView.clearCache(true);
        webView.clearFormData();
        webView.setWebViewClient(new WebClientCustom());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (itensAuthenticationURL != null) {
            webView.loadUrl((String) itensAuthenticationURL.get(0));
        } else {
            // With no list to load, the flow fails at once with a null token; without a listener
            // the page just stays blank.
            if (onOAuthAccessTokenListener != null) {
                onOAuthAccessTokenListener.onAccessToken(null);
            }
        }

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the exchange keeps its onPostExecute from running, so no token is
                // reported after the user closed the dialog; dismissal itself is left to the
                // listener.
                if (twitterAccessToken != null) {
                    twitterAccessToken.cancel(true);
                }
                if (onOAuthAccessTokenListener != null) {
                    onOAuthAccessTokenListener.onCancelAccessToken();
                }
            }
        });

        return rootView;
    }

    protected void close(AccessToken accessToken) {
        try {
            // When a listener is set it decides whether to dismiss; only without one does this
            // dismiss, and only while visible. Exceptions here are swallowed so a failed callback
            // cannot crash the WebView callback.
            if (onOAuthAccessTokenListener != null) {
                onOAuthAccessTokenListener.onAccessToken(accessToken);
            } else if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void setOnOAuthAccessTokenListener(OnOAuthAccessTokenListener onOAuthAccessTokenListener) {
        this.onOAuthAccessTokenListener = onOAuthAccessTokenListener;
    }

    public interface OnOAuthAccessTokenListener {
        public void onAccessToken(AccessToken accessToken);

        public void onCancelAccessToken();
    }

    private class WebClientCustom extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.d("URL_TWITTER", url);

            try {

                // "denied" anywhere in the URL counts as a refusal and is checked first, so even a
                // callback URL containing that word ends with a null token.
                if (url.contains("denied")) {

                    view.setVisibility(View.GONE);
                    view.stopLoading();
                    close(null);

                } else if (url.startsWith(getString(R.string.url_callback))) {

                    // Hiding and stopping the view keeps the callback address itself from being
                    // shown or loaded.
                    view.setVisibility(View.GONE);
                    view.stopLoading();
                    Log.d("SharedTwitter", url);

                    Uri uri = Uri.parse(url);

                    // For a callback such as ...?oauth_token=x&oauth_verifier=abc, the exchange
                    // runs with the client, the request token and "abc"; a callback without a
                    // verifier ends with null.
                    if (uri.getQueryParameter("oauth_verifier") != null) {
                        twitterAccessToken = new TwitterAccessToken();
                        twitterAccessToken.execute(itensAuthenticationURL.get(1), itensAuthenticationURL.get(2), uri.getQueryParameter("oauth_verifier"));
                    } else {
                        close(null);
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            } catch (Exception e) {
                // Any exception, for example a null or short list, hides the page and reports a
                // null token.
                view.setVisibility(View.GONE);
                view.stopLoading();
                close(null);
                Log.e("SharedTwitter", e.getMessage(), e);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error ends the sign-in with a null token instead of leaving an error page
            // open.
            close(null);
        }
    }

    private class TwitterAccessToken extends AsyncTask<Object, Void, AccessToken> {


        @Override
        protected AccessToken doInBackground(Object... params) {
            AccessToken oAuthAccessToken = null;
            Twitter twitter = (Twitter) params[0];
            String oauth_verifier = (String) params[2];
            try {
                // The exchange uses the same client that issued the request token; a
                // TwitterException is logged and yields null.
                oAuthAccessToken = twitter.getOAuthAccessToken(oauth_verifier);
            } catch (TwitterException e) {
                Log.e("SharedTwitter", e.getErrorMessage(), e);
            }

            return oAuthAccessToken;
        }

        @Override
        protected void onPostExecute(AccessToken result) {
            // Runs on the UI thread and only when the task was not cancelled.
            close(result);
        }
    }

    public void setItensAuthenticationURL(List<Object> itensAuthenticationURL) {
        this.itensAuthenticationURL = itensAuthenticationURL;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling here stops a late result from calling close on a dismissed dialog.
        if (twitterAccessToken != null) {
            twitterAccessToken.cancel(true);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (twitterAccessToken != null) {
            twitterAccessToken.cancel(true);
        }
        super.onCancel(dialog);
    }
}
