/*
 * Common login and logout contract for every social network; results come back through the given
 * callbacks, not as return values.
 */
package br.com.torrario.budweiser.greatexperience.social;

import android.support.v7.app.ActionBarActivity;

public interface SocialNetwork {

	void login(ActionBarActivity actionBarActivity, OnLoginResult onLoginResult);

	void logout(ActionBarActivity actionBarActivity, OnLogoutResult onLogoutResult);

}
