/*
 * Callback that is told which social network finished logging out.
 */
package br.com.torrario.budweiser.greatexperience.social;

public interface OnLogoutResult {

	void onLogoutResult(SocialNetworkType socialNetworkType);
}
