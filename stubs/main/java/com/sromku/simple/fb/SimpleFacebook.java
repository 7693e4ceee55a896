/*
 * Stand-in for simple-fb 2.x (Facebook sign-in and publishing, a sign-in service): no Facebook
 * here. The Facebook user of this "device" is set with setSignedInProfile; with none, login is
 * refused (onNotAcceptingPermissions). Answers come on the main looper, as the SDK's did after its
 * login screen, and the session is shared by every instance.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Video;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

    private static final SimpleFacebook INSTANCE = new SimpleFacebook();

    private static Profile signedInProfile;
    /** Non-null while logged in. */
    private static String accessToken;
    private static int postCount;

    /** Every feed published while logged in, in order, as Feed.toString() gives it. */
    public static final List<String> FEEDS = new ArrayList<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class Session {

        private final String accessToken;

        Session(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    /**
     * Signs a Facebook user in on the "device" (null: nobody, logins are refused) and ends the
     * app's session.
     */
    public static void setSignedInProfile(Profile profile) {
        signedInProfile = profile;
        accessToken = null;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    /**
     * No login screen opens, unlike simple-fb; the answer depends only on setSignedInProfile, and
     * each accepted login makes a new random token.
     */
    public void login(final OnLoginListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (signedInProfile == null) {
                    listener.onNotAcceptingPermissions(Permission.Type.READ);
                } else {
                    accessToken = UUID.randomUUID().toString();
                    listener.onLogin();
                }
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        accessToken = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    /**
     * The SDK let go of the activity here; this stand-in holds none.
     */
    public void clean() {
    }

    public boolean isLogin() {
        return accessToken != null;
    }

    public Session getSession() {
        return new Session(accessToken);
    }

    public void getProfile(final OnProfileListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isLogin()) {
                    listener.onComplete(signedInProfile);
                } else {
                    listener.onFail("Not logged in");
                }
            }
        });
    }

    /**
     * No login screen here, so there is no result to take.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * withDialog is ignored, so no feed dialog opens as in simple-fb, and the feed is only
     * recorded in FEEDS, never sent to Facebook.
     */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        if (isLogin()) {
            FEEDS.add(feed.toString());
        }
        publish(listener);
    }

    public void publish(Video video, OnPublishListener listener) {
        publish(listener);
    }

    /**
     * Answers the new post's id ("<user id>_<n>") when logged in.
     */
    private void publish(final OnPublishListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isLogin()) {
                    listener.onComplete(signedInProfile.getId() + "_" + (++postCount));
                } else {
                    listener.onFail("Not logged in");
                }
            }
        });
    }

    /**
     * Nothing in the app calls this (FacebookShare.requestPermission has no caller); every
     * permission counts as granted here.
     */
    public void requestNewPermissions(Permission[] permissions, boolean showPublish, OnNewPermissionsListener listener) {
    }
}
