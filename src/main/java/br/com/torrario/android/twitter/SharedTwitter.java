/*
 * Wraps twitter4j so an Android screen can log in, post a text or photo status and load the
 * logged-in user's profile. Credentials live in a private SharedPreferences file; getAccessToken
 * loads them into the accessToken field on demand. configuration builds the Twitter client from
 * that field, so it must run only after a token is present. Login runs AuthenticationURLTask,
 * whose result opens OAuthAccessTokenDialog; that dialog's callbacks save the token and, when a
 * share was requested before login, resume it. Sharing shows DialogShareTwitter, then
 * TwitterShareTask posts in the background, and onSharedCompleted reports back and clears the
 * pending message, photo and flag.
 */
package br.com.torrario.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Acts as the listener for the login task, both dialogs and the share task, so one instance holds
 * the state of one login or share at a time.
 */
public class SharedTwitter implements AuthenticationURLTask.OnAuthenticationURListener,
        OAuthAccessTokenDialog.OnOAuthAccessTokenListener, DialogShareTwitter.OnDialogShareTwitterListener,
        TwitterShareTask.TwitterShareTaskListener {
	/*
	 * ERROS 
	 */
	public static final int ERRO_OVER_CHARACTERS = 186;
	public static final int ERRO_DUPLICATE_MSG = 187;

	/*
	 * 	LISTNERS
	 */
	public interface OnLoginListener {
		public abstract void onlogin(AccessToken accessToken, boolean isCancel);
	}
	public interface OnHomeTimelineListner {
		public abstract void onHomeTimeline(List<Status> statuses);
	}
	public interface OnShareTwitterListner {
		public abstract void onSharedCompleted(boolean status, long postID, long errorID);
		public abstract void onCancelShared();
	}
	public interface OnUserListener {
		public abstract void onUser(User user);
	}
	
	protected static final String TAG = "SharedTwitter";
	/**
	 * Name of the private preferences file holding the token, secret and user id; logout removes
	 * those three keys but keeps the file.
	 */
	private static final String PREFS_TWITTER = "prefs_twitter";

	private static final String PREFS_TWITTER_TOKEN = "prefs_twitter_token";
	private static final String PREFS_TWITTER_TOKEN_SECRET = "prefs_twitter_token_secret";
	private static final String PREFS_TWITTER_USER_ID = "prefs_twitter_user_id";

    protected static final String KEY_ACCESS_TOKEN = "key_access_token";
    protected static final String KEY_USER = "key_user";
	
	/*
	 * 	FIELDS
	 */
    protected static final String POST_ERROR = "error";
    /**
     * Bundle keys that TwitterShareTask writes and onSharedCompleted reads back.
     */
    protected static final String POST_ERROR_ID = "errorId";
    protected static final String POST_ID = "postId";
	
	/**
	 * Stays null until configuration runs, which happens in the constructor only when a token is
	 * already stored, or after a login returns a token.
	 */
	private Twitter twitter;
	private final String consumerkey;
	private final String consumerSecret;
	
	private AuthenticationURLTask authenticationURLTask;
	private OAuthAccessTokenDialog oAuthAccessTokenDialog = null;
	
	// LISTNERS
    private OnShareTwitterListner onShareTwitterListner = null;
    private OnLoginListener onLoginListener;

	// FIELDS SHARED
	private Context context;
	private FragmentManager fragmentManager = null;
	
	// Save Access Token
	private AccessToken accessToken = null;
	
	/**
	 * True while a share waits for login to finish; the login callbacks read and reset it to
	 * resume or abandon that share.
	 */
	private boolean hasPendingShare = false;

	// Photo
	private File photo;
	/**
	 * Message and photo are held between the public shared call and the dialog's send callback,
	 * then cleared on completion or cancel.
	 */
	private String message;
	private UserTask userTask = null;
	
	//*************************************************************************************************
	// CONSTRUTOR
	//*************************************************************************************************
	public SharedTwitter(Context context, String consumerKey, String consumerSecret) {
		super();
		this.context = context;
		this.consumerkey = consumerKey;
		this.consumerSecret = consumerSecret;
		
		// A stored token lets the client be built at once; without one the twitter field stays
		// null until login.
		if (isLoggin()) {
			configuration();
		}
	}
	
	private void configuration() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(consumerkey);
		configurationBuilder.setOAuthConsumerSecret(consumerSecret);
		// Reads accessToken directly, so callers must ensure it is non-null, as isLoggin and
		// onAccessToken do.
		configurationBuilder.setOAuthAccessToken(accessToken.getToken());
		configurationBuilder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
		TwitterFactory twitterFactory = new TwitterFactory(configurationBuilder.build());
		twitter = twitterFactory.getInstance();
	}

	//*************************************************************************************************
	// LOGIN
	//*************************************************************************************************
	public void login(FragmentManager fragmentManager, OnLoginListener onLoginListener) {
    	try {
			this.fragmentManager = fragmentManager;
			this.onLoginListener = onLoginListener;
			// AUTENTICA
			authenticationURLTask = new AuthenticationURLTask(this);
			// Runs in the background; the authorization URL comes back through
			// onAuthenticationURL.
			authenticationURLTask.execute(consumerkey, consumerSecret);
    	} catch (Exception e) {
    		// Failures here are only logged, so no listener hears of them.
    		Log.d(TAG,e.getMessage(), e);
    	}
	}
	
	public void logout() {
		try {

			if (accessToken != null) {
				// Clearing the field makes the next getAccessToken read preferences, which the
				// removals below leave empty, so isLoggin turns false.
				accessToken = null;
			}
			
			SharedPreferences settings = context.getSharedPreferences(PREFS_TWITTER, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.remove(PREFS_TWITTER_TOKEN);
			editor.remove(PREFS_TWITTER_TOKEN_SECRET);
			editor.remove(PREFS_TWITTER_USER_ID);

			// commit writes synchronously, so the keys are gone before logout returns.
			editor.commit();

    	} catch (Exception e) {
    		Log.d(TAG,e.getMessage(), e);
    	}
	}
	
	public void cancelLogin() {
		if (authenticationURLTask != null) {
			// cancel(true) may interrupt the running request.
			authenticationURLTask.cancel(true);
		}
	}

	/* 
	 * Callback WebView Twitter
	 * Callback AuthenticationURLTask
	 */
	@Override
	public void onAuthenticationURL(List<Object> result) {
		// A null result means no authorization URL: a waiting share is failed with error code 401
		// and post id 0, otherwise the login listener gets a null token that is not a cancel.
		if (result == null) {
			if (this.hasPendingShare && this.onShareTwitterListner != null) {
				this.hasPendingShare = false;
				this.onShareTwitterListner.onSharedCompleted(false, 0, 401);
			} else if (this.onLoginListener != null){
				onLoginListener.onlogin(null, false);
			}
		} else {
			// WEBVIEW
			try {
				this.oAuthAccessTokenDialog = new OAuthAccessTokenDialog();
				this.oAuthAccessTokenDialog.setItensAuthenticationURL(result);
				this.oAuthAccessTokenDialog.setOnOAuthAccessTokenListener(this);
				// Needs the fragmentManager saved earlier by login or shared.
				this.oAuthAccessTokenDialog.show(fragmentManager, "OAuthAccessTokenDialog");
			} catch (Exception e) {
				// A dialog that cannot be shown, e.g. after the screen saved its state, fails the
				// login and the pending share as a missing authentication URL does.
				onAuthenticationURL(null);
			}
		}
	}

	/*
	 * Callback OAuthAccessTokenDialog
	 */
	@Override
	public void onAccessToken(AccessToken accessToken) {
		
		this.accessToken = accessToken;
		
		// A null token still reaches the login listener below but leaves preferences and the
		// client untouched.
		if (this.accessToken != null) {
			saveAccessToken(accessToken);
			configuration();
		}
		
		if (this.oAuthAccessTokenDialog != null) {
			this.oAuthAccessTokenDialog.dismiss();
		}
		
		if (this.onLoginListener != null) {
			this.onLoginListener.onlogin(accessToken, false);
		}
		
		// SHARED
		// messaging
		if (this.hasPendingShare) {
			this.hasPendingShare = false;
			if (this.accessToken != null) {
				openDialogShared();
			} else if (this.onShareTwitterListner != null){
				this.onShareTwitterListner.onCancelShared();
			}
		}
	}
	
	@Override
	public void onCancelAccessToken() {
		// SHARED
		// messaging
		this.hasPendingShare = false;
		
		if (this.oAuthAccessTokenDialog != null) {
			this.oAuthAccessTokenDialog.dismiss();
		}
		
		if (this.onLoginListener != null) {
			this.onLoginListener.onlogin(null, true);
		}

		if (this.onShareTwitterListner != null) {
			this.onShareTwitterListner.onCancelShared();
		}

	}
	
	// SAVE ACCESS TOKEN
	private void saveAccessToken(AccessToken accessToken) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_TWITTER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(PREFS_TWITTER_TOKEN, accessToken.getToken());
		editor.putString(PREFS_TWITTER_TOKEN_SECRET, accessToken.getTokenSecret());
		editor.putLong(PREFS_TWITTER_USER_ID, accessToken.getUserId());
		
		editor.commit();
	}

	// GET ACCESS TOKEN
	public AccessToken getAccessToken() {
		AccessToken result = null;
		
		if (this.accessToken != null) {
			result = this.accessToken;
		} else {
			SharedPreferences settings = context.getSharedPreferences(PREFS_TWITTER, Context.MODE_PRIVATE);
			String token = settings.getString(PREFS_TWITTER_TOKEN, null);
			String tokenSecret = settings.getString(PREFS_TWITTER_TOKEN_SECRET, null);
			// getLong returns 0 when no id was saved, which selects the two-argument constructor
			// below.
			Long userID = settings.getLong(PREFS_TWITTER_USER_ID, 0);

			// Both strings must be non-empty; for example a saved token with a missing secret
			// leaves result null and the field untouched, so isLoggin returns false.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
				if (userID > 0) {
					this.accessToken = new AccessToken(token, tokenSecret, userID);
				} else {
					this.accessToken = new AccessToken(token, tokenSecret);
				}
				result = this.accessToken;
			}
		}
		return result;
	}
	
	public boolean isLoggin() {
		// Also caches the stored token in accessToken, which configuration and getUser then read.
		return getAccessToken() != null;
	}
	
	//*************************************************************************************************
	// SHARED
	//*************************************************************************************************
	private void openDialogShared() {
		// DIALOG
		DialogShareTwitter dialogShareTwitter = DialogShareTwitter.newInstance(this.message);
		dialogShareTwitter.setOnDialogShareTwitterListener(this);
		// The dialog starts with the stored message and answers through onSendMessage or
		// onCancelMessage.
		dialogShareTwitter.show(fragmentManager, "dialogShareTwitter");
	}
	
	/*
	 * CALLBACK DialogShareTwitter
	 */
	@Override
	public void onSendMessage(DialogShareTwitter dialog,String message) {
		// Posts the text the user edited in the dialog together with the photo kept from the
		// public shared call.
		shared(message, photo);
	}
	
	@Override
	public void onCancelMessage() {
		this.photo = null;
		this.message = null;
		this.hasPendingShare = false;
		
		if (this.onShareTwitterListner != null) {
			this.onShareTwitterListner.onCancelShared();
		}
	}
	
	private void shared(String message, File photo) {
		final StatusUpdate status =  new StatusUpdate(message); 
        if (photo != null) {
        	// The file is attached to the same status update, so text and photo go out in one
        	// request.
        	status.setMedia(photo);
        }
        
		// ATUALIZA O STATUS		
        TwitterShareTask twitterShareTask = new TwitterShareTask(this);
        // Argument order must match the casts in TwitterShareTask.doInBackground: status first,
        // then client.
        twitterShareTask.execute(status, twitter);
	}
	
	/**
	 * Compartilha um texto no Twitter
	 * @param fragmentManager
	 * @param message
	 * @param onShareTwitterListner
	 */
	public void shared(FragmentManager fragmentManager, String message, OnShareTwitterListner onShareTwitterListner) {
		this.fragmentManager = fragmentManager;
		this.onShareTwitterListner = onShareTwitterListner;
		this.message = message;
		// Resets any photo left from an earlier call so a text-only share never posts it.
		this.photo = null;
		if (isLoggin()) {
			openDialogShared();
		} else {
			this.hasPendingShare = true;
			// Passing null replaces any earlier login listener, so only the share listener hears
			// how this flow ends.
			login(fragmentManager, null);
		}

	}

	/**
	 * Compartilha uma foto no Twitter
	 * @param fragmentManager
	 * @param message
	 * @param photo
	 * @param onShareTwitterListner
	 */
	public void shared(FragmentManager fragmentManager, String message, File photo, OnShareTwitterListner onShareTwitterListner) {
		this.fragmentManager = fragmentManager;
		this.onShareTwitterListner = onShareTwitterListner;
		this.message = message;
		this.photo = photo;
		if (isLoggin()) {
			openDialogShared();
		} else {
			this.hasPendingShare = true;
			login(fragmentManager, null);
		}
	}
	
	// Loads the logged-in user's profile; reports null when not logged in
	public void getUser(final OnUserListener onUserListener) {
		if (isLoggin()) {
			userTask = new UserTask(new UserTask.UserTaskListener() {
				@Override
				public void onUserComplete(User user) {
					if (onUserListener != null) {
						onUserListener.onUser(user);
					}
				}
			});
			// accessToken is set here because isLoggin just loaded it; the user arrives on the
			// main thread through the listener.
			userTask.execute(twitter, accessToken.getUserId());
		} else {
			if (onUserListener != null) {
				onUserListener.onUser(null);
			}
		}
	}
	
	public void cancelGetUser() {
		if (userTask != null && !userTask.isCancelled()) {
			userTask.cancel(true);
		}
	}

	@Override
	public void onSharedCompleted(Bundle data) {
		if (this.onShareTwitterListner != null) {
			// A missing error flag reads as false and each id defaults to 0, so if the task stored
			// nothing because updateStatus returned null, the listener gets status true with post
			// id 0.
			this.onShareTwitterListner.onSharedCompleted(!data.getBoolean(POST_ERROR), data.getLong(POST_ID, 0), 
									data.getLong(POST_ERROR_ID, 0));
		}
		
    	// Clearing afterwards lets the next shared call start from empty state.
    	this.photo = null;
    	this.message = null;
    	this.hasPendingShare = false;
	}
	
}
