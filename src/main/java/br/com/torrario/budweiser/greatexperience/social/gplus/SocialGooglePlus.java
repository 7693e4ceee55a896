/*
 * Signs the user in to Google+ through a GoogleApiClient, fetches an OAuth2 token on a background
 * thread, and reports the person's id, name, account email, birthday and token to the
 * OnLoginResult callback. The client callbacks drive the flow. onConnected either finishes a
 * pending logout or starts getToken. onConnectionFailed launches a sign-in resolution, and its
 * outcome comes back through onActivityResult, which reconnects or retries the token. The hosting
 * activity must forward its results to onActivityResult for the RC_SIGN_IN and
 * REQUEST_CODE_TOKEN_AUTH codes. The token is also kept in shared preferences, where isLoggin
 * looks for it and logout removes it.
 */
package br.com.torrario.budweiser.greatexperience.social.gplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.OnLogoutResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.SharedPreferencesHelper;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.text.ParseException;

public class SocialGooglePlus implements SocialNetwork, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code for the sign-in resolution started in onConnectionFailed; onActivityResult
	 * matches it to reconnect.
	 */
	public final static int RC_SIGN_IN = 0;	
	public static final int REQUEST_CODE_SHARE = 10;
	/**
	 * Request code for the consent screen of a UserRecoverableAuthException; its result makes
	 * onActivityResult call getToken again.
	 */
	public static final int REQUEST_CODE_TOKEN_AUTH = 1;
	/**
	 * Set when logout must first build and connect a client; onConnected reads it to run logout()
	 * instead of getToken, and logout() clears it.
	 */
	private boolean processingLogout = false;
	
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a sign-in resolution activity is showing, so onConnectionFailed does not start a
	 * second one; it is cleared when the RC_SIGN_IN result arrives.
	 */
	private boolean mIntentInProgress;

	/**
	 * The last activity passed to login or logout. It is cast to ActionBarActivity to start
	 * resolutions and consent screens, and it is also used for the token call and the user update.
	 */
	private Context context;
	private OnLoginResult onLoginResult;

	/**
	 * Counts consent screens shown for token attempts; the second recoverable failure in a row
	 * reports a failed login and resets it to 0.
	 */
	private int userRecoverableAuthExceptionCount = 0;
	
	/**
	 * Space-separated scopes, prefixed with "oauth2:" in getToken to form the scope string for
	 * GoogleAuthUtil.getToken.
	 */
	private static final String SCOPES = "https://www.googleapis.com/auth/plus.login"
			+ " " + "https://www.googleapis.com/auth/userinfo.email";
	/**
	 * Shared-preferences key for the token; whether it is present is what isLoggin reports.
	 */
	private static final String ACCESS_TOKEN = "access_token_google_plus";
	
	
	@Override
	public void login(ActionBarActivity activity, OnLoginResult onLoginResult) {
		this.context = activity;
		this.onLoginResult = onLoginResult;		
		// A deferred logout whose connection never came must not turn this login into a logout.
		processingLogout = false;
		
		// The client is rebuilt on every login, replacing any earlier one; the outcome arrives
		// asynchronously in onConnected or onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API, null)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.build();
		mGoogleApiClient.connect();	
	}
	
	@Override
	public void logout(ActionBarActivity activity,
			final OnLogoutResult onLogoutResult) {
		this.context = activity;
		// With no client yet, the account can only be cleared after connecting, so the logout is
		// deferred to onConnected through processingLogout.
		if (mGoogleApiClient == null) {
			processingLogout = true;

			mGoogleApiClient = new GoogleApiClient.Builder(activity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Plus.API, null)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();
			mGoogleApiClient.connect();
		}
		else {
			logout();
		}		
		// The stored token is removed at once, even when the real sign-out is still waiting for
		// the connection.
		SharedPreferencesHelper.remove(activity, "budweiser_shared_preferences", ACCESS_TOKEN);
	}

	private void logout() {
		// clear default accounta access
		if (mGoogleApiClient.isConnected()) {
			// clearDefaultAccount needs a connected client; when the client is not connected, only
			// the user record below is changed.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}

		// The Google link is dropped from the app user and saved through UserService, but only
		// when a user exists.
		if(BudweiserApplication.getInstance().getUserOrStored() != null) {
			BudweiserApplication.getInstance().getUserOrStored().setGoogle(null);
			UserService.update(context, BudweiserApplication.getInstance().getUserOrStored(), null);
		}
		processingLogout = false;
	}
	
/**
 * Called when the result of login google
 */
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// A resolution that ended with RESULT_OK reconnects, which leads to onConnected and
		// getToken; a cancelled one leaves the client disconnected and reports nothing.
		if (requestCode == RC_SIGN_IN) {
			mIntentInProgress = false;
			if (responseCode == Activity.RESULT_OK && !mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
		else if(requestCode == REQUEST_CODE_TOKEN_AUTH) {
			// Back from the consent screen, the token fetch is retried whatever the response code;
			// userRecoverableAuthExceptionCount bounds these retries.
			getToken();
		}
	}

/**
 * Enter the token to be used with google plus
 */
	private void getToken() {
		// GoogleAuthUtil.getToken blocks, so it runs in doInBackground; onPostExecute then uses
		// the client and the callback on the main thread.
		new AsyncTask<Void, Void, TokenResult>() {
			@Override
			protected TokenResult doInBackground(Void... params) {
				TokenResult result = new TokenResult();

				// Each failure is stored in result.ex instead of being thrown, so onPostExecute
				// can tell the recoverable case from the rest.
				try {
					result.token = GoogleAuthUtil.getToken(
							context,
							Plus.AccountApi.getAccountName(mGoogleApiClient),
							"oauth2:" + SCOPES);
				} catch (IOException transientEx) {
					result.ex = transientEx;
				} catch (UserRecoverableAuthException e) {
					result.ex = e;
				} catch (GoogleAuthException authEx) {
					// This is likely unrecoverable.
					result.ex = authEx;
				}				
				
				return result;
			}

			protected void onPostExecute(TokenResult result) {
				// The token alone decides success; the exception is only examined when the token
				// is null or empty.
				if (!TextUtils.isEmpty(result.token)) {
					// Without profile data the login still succeeds, carrying only the token and a
					// 0L date.
					if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
						Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
						String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
						try {
							// The token is saved before the callback, so isLoggin is already true
							// when the caller hears of the login.
							saveAccessToken(result.token, context);
							onLoginResult.onLoginResult(
									SocialNetworkType.GOOGLE_PLUS,
									new AccessResult(null, true, currentPerson.getId(),
											currentPerson.getDisplayName(),
											email,
											BudweiserUtil.convertStringToDate(
													currentPerson
															.getBirthday(),
													"yyyy-MM-dd"), result.token,
											null));
						} catch (ParseException e) {
							e.printStackTrace();
							// A birthday that does not parse as yyyy-MM-dd turns the login into a
							// failure carrying the parse message, although the token saved above
							// stays stored.
							onLoginResult.onLoginResult(SocialNetworkType.GOOGLE_PLUS, new AccessResult(e.getMessage(), false, null, null, null, 0L, null, null));
						}						
					} else {
						onLoginResult.onLoginResult(SocialNetworkType.GOOGLE_PLUS, new AccessResult(null, true, null, null, null, 0L, result.token, null));
					}
				} else if(result.ex != null && result.ex instanceof UserRecoverableAuthException) {
					// Example: the first UserRecoverableAuthException raises the count to 1 and
					// shows the consent screen. If the retry fails the same way, the count reaches
					// 2, a failed result is sent and the count returns to 0.
					SocialGooglePlus.this.userRecoverableAuthExceptionCount++;
					if(SocialGooglePlus.this.userRecoverableAuthExceptionCount < 2)
						((ActionBarActivity)context).startActivityForResult(
								((UserRecoverableAuthException) result.ex).getIntent(),
								REQUEST_CODE_TOKEN_AUTH);
					else
					{
						SocialGooglePlus.this.userRecoverableAuthExceptionCount = 0;
						onLoginResult.onLoginResult(SocialNetworkType.GOOGLE_PLUS, new AccessResult(null,false, null, null, null, 0L, null, null));						
					}
					
				} else {
					// An IOException, a GoogleAuthException, or an empty token with no exception
					// all end here as a plain failure.
					onLoginResult.onLoginResult(SocialNetworkType.GOOGLE_PLUS, new AccessResult(null, false, null, null, null, 0L, null, null));
				}
			}
		}.execute();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        // Only one resolution runs at a time. A failure with no resolution ends a login as failed.
        if (!mIntentInProgress && result.hasResolution()) {
            try {
                mIntentInProgress = true;
				if (result != null && this.context != null) {
					result.startResolutionForResult((ActionBarActivity) context,  RC_SIGN_IN);
				}
            } catch (IntentSender.SendIntentException e) {
                // If the resolution cannot be started, the flag is cleared and a plain reconnect
                // is tried, which may fail again and return here.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else if (!result.hasResolution() && onLoginResult != null) {
            onLoginResult.onLoginResult(SocialNetworkType.GOOGLE_PLUS, new AccessResult(null, false, null, null, null, 0L, null, null));
        }	    
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The same callback serves both login and deferred logout, so the flag set in login or
		// logout picks the branch.
		if(processingLogout) {
			logout();
		} else {
			getToken();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is simply reconnected, and onConnected then runs its branch
		// again.
		mGoogleApiClient.connect();
	}
	
	/**
	 * Replaces mGoogleApiClient with a newly built client that has not been connected, and returns
	 * that client's current connection state.
	 */
	public boolean isLogin(Context context) {
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, null).addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
		return mGoogleApiClient.isConnected();
	}

	
	/**
	 * Carries the outcome of the background token call to onPostExecute: either a token or the
	 * exception that prevented one.
	 */
	private class TokenResult {
		private String token;
		private Exception ex;
	}

	/**
	 * Static and independent of the sign-in state: it opens the Google+ share composer for plain
	 * text with a fixed content link, and the caller's activity receives the REQUEST_CODE_SHARE
	 * result.
	 */
	public static void share(Activity context, String message) {
		final PlusShare.Builder builder = new PlusShare.Builder(context);
		builder.setType("text/plain").setContentUrl(Uri.parse("http://share-link.example/app")).setText(message);

		context.startActivityForResult(builder.getIntent(), REQUEST_CODE_SHARE);
	}
	
	/**
	 * Only checks for a stored token; it neither contacts the service nor looks at the client.
	 */
	public boolean isLoggin(Context context) {
		String accessToken = SharedPreferencesHelper.read(context, "budweiser_shared_preferences", ACCESS_TOKEN, null);
		
		return (accessToken != null) ? true:false;
	}
	
    private void saveAccessToken(String token, Context context){
    	SharedPreferencesHelper.write(context, "budweiser_shared_preferences", ACCESS_TOKEN, token);
    	
    }
}
