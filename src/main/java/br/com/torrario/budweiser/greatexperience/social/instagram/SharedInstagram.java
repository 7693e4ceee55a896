/*
 * Runs the Instagram OAuth code flow from static state. authorize reads the client id, secret and
 * callback URL from string resources, builds the authorization URL and shows an InstagramDialog.
 * The code the dialog returns is posted with Ion to the token endpoint. On a reply containing
 * access_token, the token and the user JSON go to the listener saved by authorize. Because every
 * field is static, a second authorize call replaces the context, listener and dialog of the first.
 */
package br.com.torrario.budweiser.greatexperience.social.instagram;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import br.com.torrario.budweiser.greatexperience.R;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class SharedInstagram {
	
	private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token/";
	/**
	 * authorize formats this with the client id and the callback URL, in that order; the response
	 * type, display and scopes are fixed.
	 */
	private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize?client_id=%s&redirect_uri=%s&response_type=code&display=touch&scope=likes+comments+relationships";
	
	private static String mClientId, mClientSecret;
	private static String mAuthUrl;
	private static String mAccessToken;
	private static InstagramDialog mDialog;
	private static Context mContext;
	private static OnInstagramLoginListener onInstagramLoginListener;
	/**
	 * Public because InstagramDialog compares redirect URLs against it; it is assigned only in
	 * authorize.
	 */
	public static String mCallbackUrl;
	
	public static void authorize(Context context, FragmentManager fm, OnInstagramLoginListener listener) {	
		mContext = context;
		mClientId = context.getString(R.string.instagram_client_id);
		mClientSecret = context.getString(R.string.instagram_client_secret);
		mCallbackUrl = context.getString(R.string.instagram_url_callback);	     
		mAuthUrl = String.format(AUTH_URL, mClientId, mCallbackUrl);
		onInstagramLoginListener = listener;
		// configure reads mContext and mAuthUrl, so it must run after they are set above.
		configure();
		mDialog.show(fm, "INSTAGRAM_DIALOG");
	}
	
	private static void configure() {
	    InstagramDialog.OAuthDialogListener oAuthDialogListener = new InstagramDialog.OAuthDialogListener() {

	        @Override
	        public void onComplete(String code) {
	        	// The code is exchanged for a token as soon as the dialog returns it.
	        	getAccessToken(code);

	        }

	        @Override
	        public void onError(String error) {
	        }
	    };


	    mDialog = new InstagramDialog(mContext, mAuthUrl, oAuthDialogListener);
	}
	
    private static void getAccessToken(String code) {
    	
    	FutureCallback<Response<JsonObject>> callback = 
    			new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
            	// On a network error, an empty body or an error body without a token, nothing is
            	// reported to the listener.
            	if(result != null && result.getResult() != null && result.getResult().has("access_token")) {
                	// The user object from the same reply goes to the listener together with the
                	// token.
                	JsonObject jsonUser = result.getResult().getAsJsonObject("user");
            		// The token is also kept in the static mAccessToken.
            		mAccessToken = result.getResult().get("access_token").getAsString();      
                	
            		onInstagramLoginListener.onLogin(mAccessToken, jsonUser);
            		
            	}
               //TODO: tratar tokem e erro
               
            }
        };    	
    	
        // Posts the form with the authorization_code grant; the redirect_uri sent here is the same
        // callback used to build the authorization URL.
        Ion.with(mContext)
          .load(TOKEN_URL)
          .setBodyParameter("client_id", mClientId)
          .setBodyParameter("client_secret", mClientSecret)
          .setBodyParameter("grant_type", "authorization_code")
          .setBodyParameter("redirect_uri", mCallbackUrl)
          .setBodyParameter("code", code)
          .asJsonObject().withResponse().setCallback(callback);
    }
    
    private static void logout() { 
    	if(mAccessToken != null) {
    		
    	}
    }
    
    /**
     * Callback given to authorize; within this class only onLogin is ever called.
     */
    public interface OnInstagramLoginListener {
        public void onLogin(String accessToken, JsonObject jsonUser);
        public void onError();
        public void onCancel();        
    }
	
	
}
