/*
 * Implements Facebook login and logout for the common social network contract. Login runs in two
 * asynchronous steps: first the library login, then, on success, a profile request. That request's
 * result is reported as a successful AccessResult, together with the parsed birthday and the
 * current access token. Any failure, refused permission or parse error is reported as an
 * unsuccessful AccessResult that carries only a message. Each login or logout call replaces the
 * facebookShare field with a new wrapper for the given activity.
 */
package br.com.torrario.budweiser.greatexperience.social.facebook;

import android.support.v7.app.ActionBarActivity;

import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.OnLogoutResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.text.ParseException;

public class SocialFacebook implements SocialNetwork
{
	private FacebookShare facebookShare;

    @Override
	public void login(ActionBarActivity actionBarActivity, final OnLoginResult onLoginResult) {

        // The profile listener reads this field for the token only when it completes, so a login
        // or logout started in between changes which wrapper it reads.
        facebookShare = new FacebookShare(actionBarActivity);

        final OnProfileListener onProfileListener = new OnProfileListener() {

            @Override
            public void onComplete(Profile profile) {

                try {
                    long birthDate;

                    // Facebook gives the birthday as MM/dd/yyyy whatever the language.
                    if (BudweiserUtil.getLanguage().equalsIgnoreCase("pt")) {
                        birthDate  = BudweiserUtil.convertStringToDate(profile.getBirthday(), "MM/dd/yyyy");
                    }else {
                        birthDate  = BudweiserUtil.convertStringToDate(profile.getBirthday(), "MM/dd/yyyy");
                    }

                    // The first argument is null on success and holds the failure text otherwise,
                    // paired with true or false respectively.
                    onLoginResult.onLoginResult(SocialNetworkType.FACEBOOK, new AccessResult(null, true, profile.getId(), profile.getName(),
                            profile.getEmail(),birthDate, facebookShare.getAccessToken(), null));

                } catch (ParseException e) {
                    e.printStackTrace();
                    // A birthday that does not match the pattern turns the whole login into a
                    // failure, even though the library login itself succeeded.
                    onLoginResult.onLoginResult(SocialNetworkType.FACEBOOK, new AccessResult(e.getMessage(), false, null, null, null, 0, null, null));
                }
            }
        };

        facebookShare.loginFacebook(new OnLoginListener() {

            @Override
            public void onFail(String reason) {
                onLoginResult.onLoginResult(SocialNetworkType.FACEBOOK, new AccessResult(reason, false, null, null, null, 0, null, null));
            }

            @Override
            public void onException(Throwable throwable) {
                onLoginResult.onLoginResult(SocialNetworkType.FACEBOOK, new AccessResult(throwable.getMessage(), false, null, null, null, 0, null, null));
            }

            // In-progress notifications are ignored, so the caller hears only the final outcome.
            @Override
            public void onThinking() {

            }

            @Override
            public void onLogin() {
                // The profile is requested only after the library login succeeds, and its listener
                // delivers the final result.
                facebookShare.getProfile(onProfileListener);

            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {

                onLoginResult.onLoginResult(SocialNetworkType.FACEBOOK, new AccessResult("Não aceitou as permissões", false, null, null, null, 0, null, null));
            }
        });
	}

	@Override
	public void logout(ActionBarActivity actionBarActivity, final OnLogoutResult onLogoutResult) {
        // Only onLogout reaches onLogoutResult; exceptions and failures give the caller no
        // callback, though FacebookShare still cleans its state.
        facebookShare = new FacebookShare(actionBarActivity);

		facebookShare.logout(new OnLogoutListener() {
			
			@Override
			public void onLogout() {
				onLogoutResult.onLogoutResult(SocialNetworkType.FACEBOOK);
			}
			
			@Override
			public void onThinking() {
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onFail(String reason) {
			}
		});
	}
}
