/*
 * Shows the splash layout, starts one asynchronous find of Configurations and then opens the next
 * screen. When the find returns at least one entry, the first entry is stored on
 * BudweiserApplication as the app config. Both the success and the error callbacks end in
 * onConfigurationsLoaded, so navigation happens whether or not the fetch worked. The next screen
 * is the tutorial, login or home activity, and the splash then finishes. The pending find is
 * cancelled in onDestroy.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.FindService;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Configurations;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.SharedPreferencesHelper;

import com.crashlytics.android.Crashlytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	/**
	 * Kept as a field so onDestroy can cancel the find if the activity is destroyed before a
	 * callback arrives.
	 */
	private FindService<Configurations> configurationsFindService;
	/**
	 * Handed to Configurations.buildFind and filled by the success callback.
	 * onConfigurationsLoaded reads entry 0 from it.
	 */
	private List<Configurations> myConfigurations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_splash);
		BudweiserUtil.getKeyHash(this);
		fetchMyConfigurations();
	}

	@Override
	protected void onDestroy() {
		// The service is only assigned in fetchMyConfigurations, so the null check covers a
		// destroy that comes before that call.
		if (configurationsFindService != null) {
			configurationsFindService.cancelWork(true);
		}
		super.onDestroy();
	}

	private void openApp() {

		Intent intent;

		// Checks run in a fixed order: tutorial flag, then stored user, then home. The flag
		// defaults to true, so a launch with no stored value always goes to the tutorial, even for
		// a logged-in user.
		if (SharedPreferencesHelper.read(getApplicationContext(), "budweiser_shared_preferences",
				"show_tutorial_on_launch", true)) {
			intent = new Intent(this, TutorialActivity.class);
		} else if (BudweiserApplication.getInstance().getUserOrStored() == null) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, HomeActivity.class);
		}

		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}

	private void onConfigurationsLoaded(boolean success) {
		// success is true only when the list got at least one element, so get(0) cannot be out of
		// range. On failure the app's config is left as it was.
		if (success) {
			Configurations config = myConfigurations.get(0);
			BudweiserApplication.getInstance().setConfig(config);
		}

		openApp();
	}

	private void fetchMyConfigurations() {
		// A new list on each call, so entries from an earlier fetch are never mixed in.
		myConfigurations = new ArrayList<Configurations>();

		configurationsFindService = Configurations.buildFind(myConfigurations);
		configurationsFindService.findAsync(new FindCallback<Configurations>() {

			@Override
			public void onSucess(List<Configurations> result) {
				// A null result and an empty result are both treated as failure.
				boolean hasConfigurations = result != null && result.size() > 0;

				if (hasConfigurations) {
					myConfigurations.addAll(result);
				}
				
				onConfigurationsLoaded(hasConfigurations);				
			}

			@Override
			public void onError(CallbackException e) {
				onConfigurationsLoaded(false);
			}
		});
	}
	
	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate of the named package under the tag
	 * "KeyHash:". Lookup and digest errors are printed and swallowed.
	 */
	private void facebookHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("br.com.torrario.budweiser.greatexperience",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
