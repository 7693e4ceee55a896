/*
 * Connects the player to a Radiola channel. getPlayable fetches the stream URL once and caches it,
 * getMusic asks for track data on every call, and doLike posts a rating. Each request is built
 * from the host given by PlayerApplication. The stream and music requests use the channel id
 * passed at construction. Construction also registers a RadiolaStats so that listening is
 * reported. getMusic and getPlayable report failures as null.
 */
package br.com.torrario.android.player.service.radiola;

import android.content.Context;
import android.text.TextUtils;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.PlayableMusic;
import br.com.torrario.android.player.PlayerApplication;
import br.com.torrario.android.player.helper.IoHelper;
import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.LikeType;
import br.com.torrario.android.player.service.ServiceProvider;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RadiolaService implements ServiceProvider {
	private String channelId;

	private Playable currentPlayable;
	
	private Context context;
	
	/**
	 * Each construction passes a new RadiolaStats to registerAnalytics.
	 */
	public RadiolaService(final Context context, final String channelId) {
		this.channelId = channelId;
		this.context = context;
		currentPlayable = null;
		PlayerApplication.getInstance(context).registerAnalytics(new RadiolaStats(context));
	}

	@Override
	public Music getMusic() {
		Music m = null;
		final String strurl = String.format(RadiolaConstants.Radiola.NEXT_MUSIC_URL, PlayerApplication.getInstance(context).getRadiolaHost(), channelId);

		try {
			final URL url = new URL(strurl);

			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.connect();

			m = Music.createByJson(new String(IoHelper.readAll(conn.getInputStream())), Music.class);

			String cover = m.getCurrent().getAlbumCover();
			
			final int dimen = PlayerApplication.getInstance(context).getAlbumCoverDimenInPixels();
			if (!TextUtils.isEmpty(cover) && dimen > 0) {
				cover += "/" + dimen + "/" + dimen;
				m.getCurrent().setAlbumCover(cover);
			}
		} catch (Exception e) {
			m = null;
		}

		return m;
	}

	@Override
	public Playable getPlayable() {
		if (currentPlayable == null) {
			final String strurl = String.format(RadiolaConstants.Radiola.STREAMING_CHANNEL_URL, PlayerApplication.getInstance(context).getRadiolaHost(), channelId);

			try {
				final URL url = new URL(strurl);

				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.connect();

				final Channel channel = Channel.createByJson(new String(IoHelper.readAll(conn.getInputStream())), Channel.class);

				if (channel != null && channel.getDefaultUrl() != null && channel.getDefaultUrl().getUrl() != null) {
					currentPlayable = new Playable();

					currentPlayable.setType(Playable.Type.STREAMING);

					final PlayableMusic pm = new PlayableMusic();

					pm.setId(channelId);
					pm.setStreamUrl(channel.getDefaultUrl().getUrl());

					currentPlayable.addPlayableMusic(pm);
				}
			} catch (Exception e) {
				currentPlayable = null;
			}
		}
		return currentPlayable;
	}

	@Override
	public LikeResult doLike(final Playable playable, final Music.MusicInfo np, final LikeType type) {
		LikeResult result = null;
		try {
			final HttpClient client = new DefaultHttpClient();

			final HttpPost post = new HttpPost(String.format(RadiolaConstants.Radiola.LIKE_URL, PlayerApplication.getInstance(context).getRadiolaHost()));

			// The channel id comes from the playable's current music, not from this instance's
			// channelId. The flag is sent as "true"/"false", while the result stores the LikeType
			// ordinal, which PlayerApplication.isRatedSong reads back.
			final String content = String.format("idchannel=%s&idmusic=%s&like=%s", playable.getCurrentPlayableMusic().getId(), np.getIdItem(), type == LikeType.LIKE ? "true" : "false");

			post.setEntity(new StringEntity(content));

			final HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == 200) {
				final String jsonData = new String(IoHelper.readAll(response.getEntity().getContent()));

				result = LikeResult.createByJson(jsonData, LikeResult.class);

				result.setMusicInfo(np);
				result.setLikeType(type.ordinal());
			}
		} catch (Exception e) {
			result = new LikeResult();
		}
		return result;
	}
}
