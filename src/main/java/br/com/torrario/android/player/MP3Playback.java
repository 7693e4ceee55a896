/*
 * Plays the current track's stream URL with the aacdecoder MP3Player, which starts as soon as
 * playAsync is called, so play(), pause, forward and rewind do nothing. Player callbacks become
 * PLAYING or STOPPED state intents and metadata intents sent to PlaybackService. Every stop
 * notification runs reconnectIfNeeded, which schedules play(playable) after a delay when the stop
 * was not user-initiated, the device is online and the retry limit is not reached. stoppedByUser
 * and reconnectionCount are shared by the public calls, player callbacks and the delayed runnable.
 */
package br.com.torrario.android.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import br.com.torrario.android.player.helper.NetworkHelper;
import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.android.player.service.LikeType;

import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MP3Player;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class MP3Playback implements PlayerActions,  PlaybackServiceEvents {
	private MP3Player player;
	private Playable playable;
	private Hashtable<String, String> metadata;
	private Context context;
	private Handler handler;
	/**
	 * When true, the next STOPPED notification schedules no reconnect; cleared by initPlayer, set
	 * by user stops, invalid input, being offline or exhausted retries.
	 */
	private boolean stoppedByUser;
	/**
	 * Retries made since the last successful start; reset to zero by onPlaying and whenever
	 * reconnection gives up.
	 */
	private int reconnectionCount;
	
	private static final int RECONNECTION_MAX_COUNT = 5;
	/**
	 * Milliseconds to wait before each reconnection attempt.
	 */
	private static final int RECONNECTION_DELAY = 3000;
	
	public MP3Playback(Context context){
		this.reconnectionCount = 0;
		this.stoppedByUser = false;
		this.context = context;
		this.handler = new Handler();
		this.metadata = new Hashtable<String, String>();
	}
	
	@Override
	public synchronized void play(Playable playable) {
		// Invalid input still reports STOPPED, but stoppedByUser is set first so no reconnect is
		// scheduled.
		if(playable == null || playable.getCurrentPlayableMusic() == null ||
				TextUtils.isEmpty(playable.getCurrentPlayableMusic().getStreamUrl()) ||
				TextUtils.isEmpty(playable.getCurrentPlayableMusic().getId())){
			
			stoppedByUser = true;
			onStopping();
			return;
		}
		
		// Releases the previous player as a user stop, so its STOPPED notification does not
		// schedule a reconnect, and any pending retry is dropped.
		stop(true);
		
		this.playable = playable;
		
		try{
			initPlayer();
			player.playAsync(playable.getCurrentPlayableMusic().getStreamUrl());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public synchronized void stop(boolean stoppedByUser) {
		this.stoppedByUser = stoppedByUser;
		// A reconnect still waiting its delay is dropped, so it cannot restart a stopped playback.
		handler.removeCallbacksAndMessages(null);
		
		if(player != null){
			player.setPlayerCallback(null);
			player.stop();
			player = null;
			
			onStopping();
		}
	}

	@Override
	public synchronized void play() {
		//the player plays at the moment of set the source
	}

	@Override
	public synchronized void pause() {
		//not applicable
	}

	@Override
	public synchronized void forward() {
		//not applicable
	}

	@Override
	public synchronized void rewind() {
		//not applicable
	}

	@Override
	public void like(LikeType type) {

	}

	private void initPlayer(){
		try {
		    // The JVM accepts this factory only once, so later calls throw and only log a warning;
		    // the factory maps "icy" URLs to IcyURLStreamHandler, and returning null leaves the
		    // default handlers for other protocols.
		    URL.setURLStreamHandlerFactory( new URLStreamHandlerFactory() {
		        public URLStreamHandler createURLStreamHandler (String protocol) {
		            Log.d("ICY", "Asking for stream handler for protocol: '" + protocol + "'");
		            if ("icy".equals( protocol )) return new IcyURLStreamHandler();
		            return null;
		        }
		    });
		} catch (Throwable t) {
		    Log.w("ICY", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
		}
		
		PlayerCallback callback = new PlayerCallback() {

			@Override
			public void playerStarted() {
				onPlaying();
			}
			
			@Override
			public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
				
			}
			
			@Override
			public void playerMetadata(String key, String value) {
				applyMetadata(key, value);
			}
			
			@Override
			public void playerException(Throwable t) {
				// A playback failure is treated as a non-user stop, so reconnection may be
				// scheduled.
				stop(false);
			}
			
			@Override
			public void playerAudioTrackCreated(AudioTrack atrack) {
				
			}
			
			@Override
			public void playerStopped(int perf) {
				// Reached when the player ends by itself, since stop detaches this callback first;
				// stoppedByUser is left as is, so a reconnect may follow.
				player.setPlayerCallback(null);
				player = null;
				
				onStopping();
			}
		};
		
		// The new player starts as not user-stopped, so its failures are eligible for
		// reconnection.
		stoppedByUser = false;
		player = new MP3Player(callback);
	}
	
	private void reconnectIfNeeded(){
		if(!NetworkHelper.isOnline(context)){
			stoppedByUser = true;
			reconnectionCount = 0;
			return;
		}
		
		// Example: after five consecutive failed retries the counter is 5, so retrying stops and
		// the counter resets to 0.
		if(playable == null || (stoppedByUser || reconnectionCount >= RECONNECTION_MAX_COUNT)){
			stoppedByUser = true;
			reconnectionCount = 0;
			return;
		}
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				play(playable);
				// Counted after play is called; if the stream then starts, onPlaying puts the
				// counter back to zero.
				reconnectionCount++;
			}
		}, RECONNECTION_DELAY);
	}
	
	private void applyMetadata(String key, String value){
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return;
		}
		
		if(metadata.containsKey(key)){
			metadata.remove(key);
		}
		
		metadata.put(key, value);
		
		// Only a StreamTitle update triggers a notification. Other keys, such as a station name,
		// are stored and go out with the next title.
		if (key.equalsIgnoreCase("StreamTitle")) {
			notifyPlayerMetadata();
		}
	}
	
	private void notifyPlayerMetadata(){
		
		// Every stored pair is sent, not only the key that changed; Hashtable iteration order is
		// unspecified, so item order may vary.
		List<PlayerMetadata.Item> items = new ArrayList<PlayerMetadata.Item>();
		Iterator<String> it = metadata.keySet().iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			items.add(new PlayerMetadata.Item(key, metadata.get(key)));
		}
		
		PlayerMetadata playerMetadata = new PlayerMetadata();
		playerMetadata.setItems(items);
		
		
		Intent intent = new Intent(context, PlaybackService.class);
		intent.setAction(PlaybackServiceActions.getServiceUpdatePlayerMetadata());
		// Metadata travels as the string produced by PlayerMetadata.toString.
		intent.putExtra(PlaybackServiceActions.getExtraPlayerMetadata(), playerMetadata.toString());
		context.startService(intent);
	}
	
	private void notifyPlayerState(PlayerState playerState){
		Intent intent = new Intent(context, PlaybackService.class);
		intent.setAction(PlaybackServiceActions.getServicePlayerState());
		intent.putExtra(PlaybackServiceActions.getExtraPlayerState(), playerState.getValue());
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
		//not applicable 
	}
}
