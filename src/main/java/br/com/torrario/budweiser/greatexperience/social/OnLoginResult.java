/*
 * Callback that receives the outcome of a social login, tagged with the network used.
 */
package br.com.torrario.budweiser.greatexperience.social;

public interface OnLoginResult {

	void onLoginResult(SocialNetworkType socialNetworkType, AccessResult accessResult);
}
