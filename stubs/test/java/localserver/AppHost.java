/*
 * The host's part for running the app under Robolectric: starts the local servers the app calls
 * and gives the installed package a signing certificate, as a device would.
 */
package localserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import br.com.torrario.budweiser.greatexperience.R;

import org.robolectric.RuntimeEnvironment;

public final class AppHost {

	private AppHost() {
	}

	public static void prepare() throws Exception {
		DatasourceServer.start();
		DatasourceServer.reset();
		PushServer.start();
		RadiolaServer.start();
		UserAppServer.start();
		InstagramServer.start();
		VideoApiServer.start();
		Context context = RuntimeEnvironment.getApplication();
		TwitterServer.start(context.getString(R.string.twitter_consumer_key), context.getString(R.string.url_callback));
		// A device reports the certificate the APK was signed with; here every run reports this
		// same fixed one.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
	}
}
