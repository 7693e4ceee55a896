/*
 * Shows a frameless, translucent dialog holding a WebView that loads an OAuth authorization page
 * and watches its redirects. When the page redirects to SharedInstagram.mCallbackUrl, the value
 * after the first '=' goes to the listener's onComplete and the dialog closes. A load error goes
 * to the listener's onError and also closes the dialog.
 */
package br.com.torrario.budweiser.greatexperience.social.instagram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.torrario.budweiser.greatexperience.R;

public class InstagramDialog extends DialogFragment {

	private final String TAG = "InstagramDialog";
	private Context context;
	private String authUrl;
	private OAuthDialogListener oAuthDialogListener;
	private WebView mWebView;
	
	/** Used when the dialog is recreated; it then has no page to load. */
	public InstagramDialog() {
	}
	
	public InstagramDialog(Context context, String authUrl, OAuthDialogListener oAuthDialogListener) {
		this.context = context;
		this.authUrl = authUrl;
		this.oAuthDialogListener = oAuthDialogListener;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME with a translucent theme lets the WebView fill the screen without a
		// dialog frame.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_instagram, container, false);  		
        mWebView = (WebView) view.findViewById(R.id.instagram_web_view);  
		// The WebView must be found before this call, because setupWebView configures it and loads
		// authUrl right away.
		setupWebView();
        return view;
    }  
    
    
    @SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {  		
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new OAuthWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(authUrl);
      }
      
      
    private class OAuthWebViewClient extends WebViewClient {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        Log.d(TAG, "Redirecting URL " + url);
        // Only the callback redirect is intercepted; returning false for any other URL lets the
        // WebView load it itself.
        if (url.startsWith(SharedInstagram.mCallbackUrl)) {
          	// Example: for a redirect such as callback?code=abc123, split gives "callback?code"
          	// and "abc123", and urls[1] is the code. Any text after a second '=' falls into later
          	// elements and is not passed on.
          	String urls[] = url.split("=");
          	oAuthDialogListener.onComplete(urls[1]);          	
            dismiss();            
            // Returning true stops the WebView from loading the callback URL itself.
            result = true;
        }
        
        return result;
      }

      @SuppressWarnings("deprecation")
	@Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(TAG, "Page error: " + description);        
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any page error ends the flow: the listener gets the description and the dialog is
        // dismissed.
        oAuthDialogListener.onError(description);
        InstagramDialog.this.dismiss();
      }
      
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "Loading URL: " + url);
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "onPageFinished URL: " + url);        
      }

    }
	
	/**
	 * Implemented in SharedInstagram.configure, whose onComplete exchanges the code for a token.
	 */
	public interface OAuthDialogListener {
	    public void onComplete(String code);
	    public void onError(String error);
    }
}
