/*
 * Reports channel listening to the Radiola server, for streaming playables only. On start it reads
 * the saved access-start record and posts the current channel id with the record's user id, or an
 * empty one. This runs on a background thread, and the reply is saved in shared preferences under
 * one key. On end it reads the same record and, when that record holds an access id, posts an
 * update in the background; a successful update blanks the id. The stored record is the only state
 * linking starts to ends.
 */
package br.com.torrario.android.player.service.radiola;

import android.content.Context;
import android.text.TextUtils;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.PlayerApplication;
import br.com.torrario.android.player.helper.IoHelper;
import br.com.torrario.android.player.helper.SharedPreferencesHelper;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.ServiceAnalytics;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RadiolaStats implements ServiceAnalytics {

	/**
	 * Key for the JSON of the last access-start reply, read by getAccessStart and written by
	 * saveAccessStart.
	 */
	private static final String CHANNEL_ACCESS_START = "channel_access_start";

	private Context context;

	public RadiolaStats(Context context) {
		this.context = context;
	}

	@Override
	public synchronized void startStatistics(Playable playable, Music mi) {
		if (playable.getType() == Playable.Type.STREAMING) {
			String userId = "";
			final AccessStartResponse accessStartResponse = getAccessStart();
			if (accessStartResponse != null && accessStartResponse.isSuccess()) {
				userId = accessStartResponse.getIduser();
			}
			accessStart(playable.getCurrentPlayableMusic().getId(), userId);
		}
	}

	@Override
	public synchronized void endStatistics(Playable playable, Music mi) {
		if (playable.getType() == Playable.Type.STREAMING) {
			final AccessStartResponse accessStartResponse = getAccessStart();
			if (accessStartResponse != null && accessStartResponse.isSuccess()) {
				final String accessChannelId = accessStartResponse.getIdaccesschannel();
				if(!TextUtils.isEmpty(accessChannelId)){
					accessUpdate(accessChannelId);
				}				
			}
		}
	}

	/**
	 * Returns null when nothing is stored, the stored text is empty or parsing throws. It does not
	 * check success; callers do.
	 */
	private AccessStartResponse getAccessStart() {
		AccessStartResponse accessStartResponse = null;
		try {
			String sharedPref = PlayerApplication.getInstance(context).getDefaultSharedPrefName();
			String jsonData = SharedPreferencesHelper.read(context, sharedPref, CHANNEL_ACCESS_START, null);
			if (!TextUtils.isEmpty(jsonData)) {
				accessStartResponse = AccessStartResponse.createByJson(jsonData, AccessStartResponse.class);
			}
		} catch (Exception e) {
			accessStartResponse = null;
		}
		return accessStartResponse;
	}

	private void accessStart(final String channelId, final String userId) {
		// A non-200 status or an unparsed reply leaves the stored record unchanged, and errors are
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final HttpClient client = new DefaultHttpClient();

					final HttpPost post = new HttpPost(String.format(RadiolaConstants.Radiola.ACCESS_START_URL, PlayerApplication.getInstance(context).getRadiolaHost()));

					// Values are inserted as they are, so channel 42 and user 7 give
					// idchannel=42&iduser=7.
					final String content = String.format("idchannel=%s&iduser=%s", channelId, userId);

					post.setEntity(new StringEntity(content));

					final HttpResponse response = client.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {
						final String jsonData = new String(IoHelper.readAll(response.getEntity().getContent()));

						AccessStartResponse accessStartResponse = AccessStartResponse.createByJson(jsonData, AccessStartResponse.class);
						if (accessStartResponse != null) {
							saveAccessStart(accessStartResponse);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void accessUpdate(final String accessChannelId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final HttpClient client = new DefaultHttpClient();

					final HttpPost post = new HttpPost(String.format(RadiolaConstants.Radiola.ACCESS_UPDATE_URL, PlayerApplication.getInstance(context).getRadiolaHost()));

					final String content = String.format("id=%s", accessChannelId);

					post.setEntity(new StringEntity(content));

					final HttpResponse response = client.execute(post);

					// A failed update keeps the stored access id, so the next end posts it again.
					if (response.getStatusLine().getStatusCode() == 200) {
						final String jsonData = new String(IoHelper.readAll(response.getEntity().getContent()));

						AccessUpdateResponse au = AccessUpdateResponse.createByJson(jsonData, AccessUpdateResponse.class);
						if (au.isSuccess()) {
							AccessStartResponse as = getAccessStart();
							// A newer start saved meanwhile holds another access id, which
							// stays for its own update.
							if (as != null && accessChannelId.equals(as.getIdaccesschannel())) {
								as.setIdaccesschannel("");
								saveAccessStart(as);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * getAccessStart reads this text back through createByJson.
	 */
	private void saveAccessStart(AccessStartResponse accessStartResponse) {
		String sharedPref = PlayerApplication.getInstance(context).getDefaultSharedPrefName();
		SharedPreferencesHelper.write(context, sharedPref, CHANNEL_ACCESS_START, accessStartResponse.toString());
	}
}
