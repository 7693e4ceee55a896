/*
 * Adapts a videowall Menu entry to the player's ServiceProvider interface so that it plays as a
 * stream. getMusic builds fixed track info: cover images come from the menu image with resize
 * suffixes, and the app name serves as title, artist and album. getPlayable wraps the menu's
 * channel id and URL in a single streaming entry. doLike only returns a new, empty LikeResult.
 */
package br.com.torrario.budweiser.greatexperience.provider;

import android.content.Context;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.PlayableMusic;
import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.LikeType;
import br.com.torrario.android.player.service.ServiceProvider;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Menu;

public class VideowallProvider implements ServiceProvider {

	/**
	 * Set as both total and remaining time, so every Music built here reports no progress.
	 */
	private static final int MUSIC_TIME = 1800;

	private Context context;

	private Menu videowall;

	public VideowallProvider(Context context, Menu videowall) {
		this.context = context;
		this.videowall = videowall;
	}

	public Menu getVideowall() {
		return videowall;
	}

	@Override
	public Music getMusic() {

		Music.MusicInfo info = new Music.MusicInfo();
		// The player cover asks for 500x500 and the notification cover for 600x600, both in JPEG
		// format.
		info.setAlbumCover(videowall.getImage() + "/resize/500/500?format=jpg");
		info.setAlbumCoverNotification(videowall.getImage() + "/resize/600/600?format=jpg");
		info.setTitle(context.getString(R.string.app_name));
		info.setArtistName(context.getString(R.string.app_name));
		info.setAlbumName(context.getString(R.string.app_name));

		Music music = new Music();
		music.setSuccess(true);
		music.setTime(MUSIC_TIME);
		music.setRemaining(MUSIC_TIME);
		music.setCurrent(info);
		return music;
	}

	@Override
	public Playable getPlayable() {
		Playable p = new Playable();
		p.setType(Playable.Type.STREAMING);
		PlayableMusic m = new PlayableMusic();
		m.setId(videowall.getChannelId());
		m.setStreamUrl(videowall.getURL());
		p.addPlayableMusic(m);
		return p;
	}

	@Override
	public LikeResult doLike(Playable playable, Music.MusicInfo currentMusic, LikeType likeType) {
		return new LikeResult();
	}
}
