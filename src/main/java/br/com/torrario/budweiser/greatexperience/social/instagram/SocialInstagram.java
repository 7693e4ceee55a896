/*
 * Adapts the Instagram login in SharedInstagram to the app's SocialNetwork interface. A successful
 * exchange saves the token in shared preferences and reports the user's id, full name and token to
 * OnLoginResult. logout unlinks Instagram from the stored app user, saves that through UserService
 * and removes the token. isLoggin only checks that a token is present.
 */
package br.com.torrario.budweiser.greatexperience.social.instagram;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.OnLogoutResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.util.SharedPreferencesHelper;

import com.google.gson.JsonObject;

public class SocialInstagram implements SocialNetwork {

	/**
	 * Preference key for the token, kept apart from the Google+ key in the same
	 * budweiser_shared_preferences file.
	 */
	private static final String ACCESS_TOKEN = "access_token_instagram";

	@Override
	public void login(final ActionBarActivity activity, final OnLoginResult onLoginResult) {
		SharedInstagram.authorize(activity, activity.getSupportFragmentManager(), 
    	new SharedInstagram.OnInstagramLoginListener() {
			@Override
			public void onLogin(String accessToken, JsonObject jsonUser) {
				
				// The token is saved before reporting, so isLoggin already returns true when the
				// callback runs.
				saveAccessToken(accessToken, activity);
				// The user JSON must contain id and full_name. Email is null and the date is 0L
				// because neither is read here.
				onLoginResult.onLoginResult(
						SocialNetworkType.INSTAGRAM, new AccessResult(null, true,
								jsonUser.get("id").getAsString(),
								jsonUser.get("full_name").getAsString(), null, 0L,
								accessToken, null));
			
			}

			@Override
			public void onError() {
				
			}

			@Override
			public void onCancel() {
				
			}
    	});
	}

	@Override
	public void logout(ActionBarActivity activity,
			final OnLogoutResult onLogoutResult) {		
		// getUserOrStored() must be non-null here; unlike the Google+ logout, there is no check.
		BudweiserApplication.getInstance().getUserOrStored().setInstagram(null);
		
		// The updated user is saved through UserService before the local token is removed.
		UserService.update(activity,  BudweiserApplication.getInstance().getUserOrStored(), null);
		SharedPreferencesHelper.remove(activity, "budweiser_shared_preferences", ACCESS_TOKEN);		
		
	}

	/**
	 * Only the stored token counts; no request is made to confirm it.
	 */
	public boolean isLoggin(Context context) {
		String accessToken = SharedPreferencesHelper.read(context, "budweiser_shared_preferences", ACCESS_TOKEN, null);		
		return (accessToken != null) ? true:false;
	}
	
    private void saveAccessToken(String token, Context context){
    	SharedPreferencesHelper.write(context, "budweiser_shared_preferences", ACCESS_TOKEN, token);
    	
    }
}
