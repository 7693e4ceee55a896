/*
 * Thin wrapper around a SimpleFacebook instance obtained for an activity. It exposes login,
 * logout, profile lookup, publishing of feeds and videos, permission requests and the access
 * token. Most methods forward straight to the library. Logout adds local cleanup, and
 * onActivityResult passes the host activity's results through to the library.
 */
package br.com.torrario.budweiser.greatexperience.social.facebook;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Video;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;

public class FacebookShare {

	private SimpleFacebook mSimpleFacebook;

	public FacebookShare(Activity activity) {
		mSimpleFacebook = SimpleFacebook.getInstance(activity);
	}

	public void loginFacebook(final OnLoginListener mOnLoginListener) {
		mSimpleFacebook.login(mOnLoginListener);
	}

	public void logout(final OnLogoutListener mOnLogoutListener) {
		// Every logout outcome, including failure and the in-progress onThinking, calls clean()
		// before forwarding, so local state is cleared whatever the result.
		mSimpleFacebook.logout(new OnLogoutListener() {
			
			@Override
			public void onLogout() {
				mSimpleFacebook.clean();
				
				// The caller's listener is optional; when it is null, the cleanup still runs.
				if (mOnLogoutListener != null) {
					mOnLogoutListener.onLogout();
				}
			}
			
			@Override
			public void onThinking() {
				mSimpleFacebook.clean();
				
				if (mOnLogoutListener != null) {
					mOnLogoutListener.onThinking();
				}
			}
			
			@Override
			public void onException(Throwable throwable) {
				mSimpleFacebook.clean();
				
				if (mOnLogoutListener != null) {
					mOnLogoutListener.onException(throwable);
				}
			}
			
			@Override
			public void onFail(String reason) {
				mSimpleFacebook.clean();
				
				if (mOnLogoutListener != null) {
					mOnLogoutListener.onFail(reason);
				}
			}
		});
	}

	public void getProfile(OnProfileListener mProfileListener) {
		mSimpleFacebook.getProfile(mProfileListener);
	}

	public String getAccessToken() {
		// Returns null instead of throwing when there is no session or the session has no token.
		return (mSimpleFacebook.getSession() != null && mSimpleFacebook.getSession().getAccessToken() != null) ? 
				mSimpleFacebook.getSession().getAccessToken() : null;
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mSimpleFacebook.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void share(Feed feed, OnPublishListener onPublishListener) {
		mSimpleFacebook.publish(feed, true, onPublishListener);
	}
	
	public void share(File file, String description, final String name, OnPublishListener onPublishListener) {
		// Packs the file, description and name into a Video before handing it to the library.
		Video video = new Video.Builder()
			    .setVideo(file)
			    .setDescription(description)
			    .setName(name)
			    .build();

		mSimpleFacebook.publish(video, onPublishListener);
	}
	
	public boolean isLogin() {
		return mSimpleFacebook.isLogin(); 
	}
	
	public void requestPermission(Permission[] permissions, OnNewPermissionsListener onNewPermissionsListener) {
		mSimpleFacebook.requestNewPermissions(permissions, true, onNewPermissionsListener);
	}
}
