/*
 * Adapts a SharedTwitter helper to the app's SocialNetwork interface so the app can log in, log
 * out, share text or text with an image, and check login state. Every method builds a new
 * SharedTwitter from the consumer key and secret string resources, so no helper is kept between
 * calls. Login runs in two asynchronous steps: once the login listener delivers a usable token,
 * the token is kept in a field, the user is fetched, and only then is an AccessResult reported.
 * Logout also clears the Twitter link on the application's current user and passes that user to
 * UserService.update.
 */
package br.com.torrario.budweiser.greatexperience.social.twitter;

import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import br.com.torrario.android.twitter.SharedTwitter;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.OnLogoutResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;

import java.io.File;

import twitter4j.User;
import twitter4j.auth.AccessToken;

public class SocialTwitter implements SocialNetwork {

    /**
     * Assigned only on a successful login. No method shown in this class reads it.
     */
    private AccessToken accessToken;

    @Override
    public void login(final ActionBarActivity activity, final OnLoginResult onLoginResult) {
        final SharedTwitter sharedTwitter = new SharedTwitter(activity, activity.getString(R.string.twitter_consumer_key), activity.getString(R.string.twitter_consumer_secret));

        sharedTwitter.login(activity.getSupportFragmentManager(), new SharedTwitter.OnLoginListener() {
            @Override
            public void onlogin(final AccessToken accessToken, boolean isCancel) {

                // Success needs four things: the login was not cancelled, the token is non-null,
                // and both the token string and the screen name are non-empty. Any other case,
                // such as a valid token with an empty screen name, takes the failure branch.
                if (!isCancel && accessToken != null && !TextUtils.isEmpty(accessToken.getToken()) && !TextUtils.isEmpty(accessToken.getScreenName())) {
                    SocialTwitter.this.accessToken = accessToken;

                    // The caller is notified only from inside this user callback. If onUser never
                    // fires, onLoginResult is never called for a successful login.
                    sharedTwitter.getUser(new SharedTwitter.OnUserListener() {
                        @Override
                        public void onUser(User user) {
                            // The result is built from the token's user id as a string, the
                            // fetched user's name, the screen name and the token secret. It passes
                            // true in the flag slot where the failure result passes false.
                            onLoginResult.onLoginResult(SocialNetworkType.TWITTER, new AccessResult(null, true,
                                    String.valueOf(accessToken.getUserId()), user.getName(), null, 0L,
                                    accessToken.getScreenName(), accessToken.getTokenSecret()));
                        }
                    });

                } else {
                    // This is the failure result: the flag is false and every other field is null
                    // or 0L.
                    onLoginResult.onLoginResult(SocialNetworkType.TWITTER, new AccessResult(null, false, null, null, null, 0L, null, null));
                }
            }
        });
    }

    @Override
    public void logout(final ActionBarActivity activity, final OnLogoutResult onLogoutResult) {

        SharedTwitter sharedTwitter = new SharedTwitter(activity, activity.getString(R.string.twitter_consumer_key), activity.getString(R.string.twitter_consumer_secret));


        // Nothing happens unless the helper reports an active login.
        if (sharedTwitter.isLoggin()) {
            sharedTwitter.logout();
            // The Twitter link is cleared on the shared in-memory user first, so
            // UserService.update receives the user without it.
            BudweiserApplication.getInstance().getUser().setTwitter(null);
            UserService.update(activity, BudweiserApplication.getInstance().getUser(), null);
        }
    }

    /**
     * Shares text only. The wrapper forwards both callbacks unchanged, and the caller's listener
     * is used in both of them.
     */
    public void share(final ActionBarActivity activity, String msg, final SharedTwitter.OnShareTwitterListner onShareTwitterListner) {
        final SharedTwitter sharedTwitter = new SharedTwitter(activity, activity.getString(R.string.twitter_consumer_key), activity.getString(R.string.twitter_consumer_secret));

        sharedTwitter.shared(activity.getSupportFragmentManager(), msg, new SharedTwitter.OnShareTwitterListner() {
            @Override
            public void onSharedCompleted(boolean isSuccess, long postID, long errorID) {
                onShareTwitterListner.onSharedCompleted(isSuccess, postID, errorID);
            }

            @Override
            public void onCancelShared() {
                onShareTwitterListner.onCancelShared();
            }
        });
    }

    /**
     * Same as the text-only overload, except the image file is also passed to SharedTwitter.
     */
    public void share(final ActionBarActivity activity, String msg, File image, final SharedTwitter.OnShareTwitterListner onShareTwitterListner) {
        final SharedTwitter sharedTwitter = new SharedTwitter(activity, activity.getString(R.string.twitter_consumer_key), activity.getString(R.string.twitter_consumer_secret));

        sharedTwitter.shared(activity.getSupportFragmentManager(), msg, image, new SharedTwitter.OnShareTwitterListner() {
            @Override
            public void onSharedCompleted(boolean isSuccess, long postID, long errorID) {
                onShareTwitterListner.onSharedCompleted(isSuccess, postID, errorID);
            }

            @Override
            public void onCancelShared() {
                onShareTwitterListner.onCancelShared();
            }
        });


    }


    /**
     * Static, and builds its own helper, so no instance or earlier login through this class is
     * needed.
     */
    public static boolean isLogin(final ActionBarActivity activity) {
        SharedTwitter sharedTwitter = new SharedTwitter(activity, activity.getString(R.string.twitter_consumer_key), activity.getString(R.string.twitter_consumer_secret));

        return sharedTwitter.isLoggin();
    }

}
