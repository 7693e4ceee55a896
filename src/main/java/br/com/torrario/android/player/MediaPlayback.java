/*
 * Plays the current track of a Playable through the platform MediaPlayer. play(Playable) releases
 * any previous player, builds a new one and prepares it asynchronously; onPrepared marks it ready
 * and starts it. Once prepared, play and pause resume and suspend playback. Completion, errors and
 * stops all report STOPPED, together with a song-ended flag, to PlaybackService. Non-user stops
 * may schedule up to five delayed retries, as in the MP3 path.
 */
package br.com.torrario.android.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.text.TextUtils;

import br.com.torrario.android.player.helper.NetworkHelper;
import br.com.torrario.android.player.service.LikeType;

class MediaPlayback implements PlayerActions,  PlaybackServiceEvents {
	private static final int RECONNECTION_DELAY = 3000;
	private static final int RECONNECTION_MAX_COUNT = 5;
	
	private MediaPlayer mediaPlayer;
	private Playable playable;
	private Handler handler;
	private boolean stoppedByUser;
	private int reconnectionCount;
	private Context context;
	/**
	 * True only between onPrepared and the next stop or error; it keeps start and pause from
	 * reaching a player that is not ready.
	 */
	private boolean isPrepared;
	/**
	 * True only when the last stop came from track completion; it travels with every state intent
	 * so the service can tell a finished track from other stops.
	 */
	private boolean songEnded;
	
	public MediaPlayback(Context context) {
		this.isPrepared = false;
		this.reconnectionCount = 0;
		this.stoppedByUser = false;
		this.songEnded = false;
		this.context = context;
		this.handler = new Handler();
	}

	@Override
	public synchronized void play(Playable playable) {
		if(playable == null || playable.getCurrentPlayableMusic() == null ||
		   TextUtils.isEmpty(playable.getCurrentPlayableMusic().getStreamUrl()) ||
		   TextUtils.isEmpty(playable.getCurrentPlayableMusic().getId())){

			this.stoppedByUser = true;
			onStopping();
			return;
		}
		
		// Releases the previous player as a user stop, so it does not trigger a reconnect, and
		// cancels any pending retry.
		stop(true);

		this.playable = playable;
		
		try {
			initMediaPlayer();
			// MediaPlayer needs the data source and stream type set before prepareAsync;
			// preparation completes in onPrepared.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playable.getCurrentPlayableMusic().getStreamUrl());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void stop(boolean stoppedByUser) {
		forceStop(stoppedByUser, false);
	}

	@Override
	public synchronized void play() {
		// Does nothing before preparation completes and after a stop or an error, because forceStop
		// and onError clear isPrepared.
		if(mediaPlayer != null && this.isPrepared){
			mediaPlayer.start();
			onPlaying();
			
		}
	}

	@Override
	public synchronized void pause() {
		if(mediaPlayer != null && this.isPrepared){
			mediaPlayer.pause();
			onPausing();
		}
	}

	@Override
	public synchronized void forward() {
		//not applicable
	}

	@Override
	public synchronized void rewind() {
		//not applicable
	}

	private void forceStop(boolean stoppedByUser, boolean songEnded){
		this.stoppedByUser = stoppedByUser;
		// Written on every stop, so a later user stop clears an earlier song-ended flag.
		this.songEnded = songEnded;
		// A reconnect still waiting its delay is dropped, so it cannot restart a stopped playback.
		handler.removeCallbacksAndMessages(null);
		
		if(mediaPlayer != null){
			// Listeners are detached before stop and release, so this instance's completion or
			// error events cannot reach the handlers afterwards.
			clearCallbacks();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isPrepared = false;
			onStopping();
		}
	}
	
	private void clearCallbacks(){
		if(mediaPlayer != null){
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnPreparedListener(null);
		}
	}
	
	private void initMediaPlayer(){
		stoppedByUser = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mplayer) {
				// Example: a track finishes, forceStop(true, true) reports STOPPED with songEnded
				// true, and no reconnect follows because the stop counts as a user stop.
				forceStop(true, true);
			}
		});
		
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// An error releases the player without changing stoppedByUser, which
				// initMediaPlayer left false, so onStopping may schedule a reconnect; returning
				// true marks the error handled, so the completion listener is not called.
				if(mediaPlayer != null){
					clearCallbacks();
					mediaPlayer.release();
					mediaPlayer = null;
					isPrepared = false;
					onStopping();
				}
				
				return true;
			}
		});
		
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mplayer) {
				// Marking the player prepared before play() lets its guard pass, so playback
				// starts and PLAYING is reported.
				isPrepared = true;
				play();
			}
		});
	}
	
	private void reconnectIfNeeded(){
		if(!NetworkHelper.isOnline(context)){
			stoppedByUser = true;
			reconnectionCount = 0;
			return;
		}
		
		// Gives up when the stop was user-initiated, nothing is loaded, or five retries have run
		// since the last start.
		if(playable == null || (stoppedByUser || reconnectionCount >= RECONNECTION_MAX_COUNT)){
			stoppedByUser = true;
			reconnectionCount = 0;
			return;
		}
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				play(playable);
				reconnectionCount++;
			}
		}, RECONNECTION_DELAY);
	}
	
	private void notifyPlayerState(PlayerState state){
		Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(PlaybackServiceActions.getServicePlayerState());
        // The song-ended flag is sent with every state, including PLAYING and PAUSED.
        intent.putExtra(PlaybackServiceActions.getExtraSongEnded(), songEnded);
        intent.putExtra(PlaybackServiceActions.getExtraPlayerState(), state.getValue());
        
        if(state == PlayerState.PLAYING){
        	// Duration is converted from milliseconds to whole seconds; for example, 215400 ms
        	// becomes 215. It is written into the track before the Playable is serialized into the
        	// intent.
        	playable.getCurrentPlayableMusic().setDuration(mediaPlayer.getDuration() / 1000);
        	intent.putExtra(PlaybackServiceActions.getExtraPlayable(), playable.toString());
        }
        context.startService(intent);
	}
	
	@Override
	public void onPlaying() {
		reconnectionCount = 0;
		notifyPlayerState(PlayerState.PLAYING);
	}

	@Override
	public void onStopping() {
		notifyPlayerState(PlayerState.STOPPED);
		reconnectIfNeeded();
	}

	@Override
	public void onPausing() {
		notifyPlayerState(PlayerState.PAUSED);
	}

	@Override
	public void like(LikeType type) {

	}
}
