/*
 * Callback interface for the player's lifecycle changes, album cover, metadata, like results and
 * music changes, to be implemented by the code that shows the player.
 */
package br.com.torrario.android.player;

import android.graphics.Bitmap;

import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.model.PlayerMetadata;

public interface PlayerEvents {
	void onAttached();
	
	void onStarting();
	
	void onPlaying();
	
	void onPausing();
	
	void onStopping();

	void onAlbumCoverChanged(Bitmap albumCover);
	
	void onPlayerMetadataChanged(PlayerMetadata metadata);
	
	void onLiked(LikeResult likeResult);

	void onMusicChanged(Music music);
}
