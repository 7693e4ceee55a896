/*
 * Connects the system media controls to PlaybackService. It turns headset and lock-screen buttons,
 * and audio becoming noisy, into service intents whose actions come from PlaybackServiceActions.
 * The constructor registers two broadcast receivers, and apply(playable) registers a
 * RemoteControlClient and sets which buttons it offers. setPlaybackState and setMetadata only take
 * effect while that client exists, and onDestroy undoes every registration. The playerState kept
 * by setPlaybackState decides what the noisy-audio and play/pause handlers do.
 */
package br.com.torrario.android.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

class RemoteControlClientProxy {
	
	/**
	 * Reads the KeyEvent from the broadcast and maps each media key to one click method; any other
	 * key code is ignored.
	 */
	private class RemoteControlEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            if (MediaControlReceiver.getActionMediaButton().equals(intent.getAction())) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only the press is handled, so each button press
                // triggers one action, not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	switch (event.getKeyCode()) {
                	case KeyEvent.KEYCODE_MEDIA_PAUSE:
                		RemoteControlClientProxy.this.pauseClick();
                		break;
                		
                	case KeyEvent.KEYCODE_MEDIA_PLAY:
                		RemoteControlClientProxy.this.playClick();
                		break;
                		
                	case KeyEvent.KEYCODE_MEDIA_STOP:
                		RemoteControlClientProxy.this.stopClick();
                		break;
                		
                	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                		RemoteControlClientProxy.this.playPauseClick();
                		break;
                		
                	case KeyEvent.KEYCODE_MEDIA_NEXT:
                		RemoteControlClientProxy.this.forwardClick();
                		break;

                	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                		RemoteControlClientProxy.this.rewindClick();
                		break;
                	}
                }
            }
		}
	}
	
	/**
	 * ACTION_AUDIO_BECOMING_NOISY arrives when output is about to move to the speaker, for example
	 * when headphones are unplugged. Playback is stopped for a stream and paused for anything
	 * else, and only while the last reported state is PLAYING.
	 */
	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (RemoteControlClientProxy.this.playerState == PlayerState.PLAYING) {
					// playable is non-null here, because playerState is only stored after apply
					// has created the client.
					if (RemoteControlClientProxy.this.playable.getType() == Playable.Type.STREAMING) {
						RemoteControlClientProxy.this.stopClick();
					} else {
						RemoteControlClientProxy.this.pauseClick();
					}
				}
			}
		}
	}
	
	private RemoteControlEventReceiver remoteControlEventReceiver;
	private NoisyAudioStreamReceiver noisyAudioStreamReceiver;
    private RemoteControlClient remoteControlClient;
    private PlayerState playerState;
    private Context context;
    private Playable playable;

    /**
     * Both receivers stay registered until onDestroy, so onDestroy must be called exactly once.
     * unregisterReceiver throws for a receiver that is not registered.
     */
    public RemoteControlClientProxy(Context context) {
    	this.context = context;
    	
    	this.remoteControlEventReceiver = new RemoteControlEventReceiver();
    	context.registerReceiver(
    			this.remoteControlEventReceiver,
    			new IntentFilter(MediaControlReceiver.getActionMediaButton()));
    	
    	this.noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
    	context.registerReceiver(
    			this.noisyAudioStreamReceiver, 
    			new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }
    
    // comeca ouvir os eventos de headset
    public void registerMediaButtonEventReceiver() {
    	AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this.context, MediaControlReceiver.class));
    }
    public void unregisterMediaButtonEventReceiver() {
    	AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    	audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.context, MediaControlReceiver.class));
    }

    /**
     * A new client is created on every call, so each apply replaces the client reference with a
     * new registration.
     */
    private void registerRemoteControl() {
    	
    	// comeca ouvir os eventos de headset
    	this.registerMediaButtonEventReceiver();
    	
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // build the PendingIntent for the remote control client
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(new ComponentName(this.context, MediaControlReceiver.class));
        // Request code 0 and no flags, so every call targets the same broadcast PendingIntent for
        // MediaControlReceiver.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this.context, 0, mediaButtonIntent, 0);

        // create and register the remote control client
        this.remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        audioManager.registerRemoteControlClient(this.remoteControlClient);
    }
    
    /**
     * Can be called repeatedly. Clearing the client makes later setPlaybackState and setMetadata
     * calls do nothing until the next apply.
     */
    public void unregisterRemoteControl() {
    	// nao escuta mais os eventos dos headset
    	this.unregisterMediaButtonEventReceiver();
    	
		if (this.remoteControlClient != null) {
			AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.unregisterRemoteControlClient(this.remoteControlClient);
			this.remoteControlClient = null;
		}
    }
    
    public void onDestroy() {
    	this.unregisterRemoteControl();
    	context.unregisterReceiver(this.noisyAudioStreamReceiver);
    	context.unregisterReceiver(this.remoteControlEventReceiver);
    }
    
    /**
     * The playable is kept for the handlers and for the play intent, and it is never cleared.
     */
    public void apply(Playable playable) {
    	this.playable = playable;
    	
    	this.registerRemoteControl();
    	
        int flags = 0; // create a bitfield for the advertised transport controls
        // A stream only offers play/pause. A list with more than one music also offers next and
        // previous; for example, 3 musics give PLAY_PAUSE | NEXT | PREVIOUS, while a single track
        // gets only PLAY_PAUSE.
        if (playable.getType() == Playable.Type.STREAMING) {
        	flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;
        } else {
        	if (playable.getPlayableMusics().size() > 1) {
            	flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
            } else {
            	flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;
            }
        }
        this.remoteControlClient.setTransportControlFlags(flags);
    }
    
    /**
     * Without a client the state is not even stored. STOPPED, like any state other than PLAYING,
     * is reported as PLAYSTATE_PAUSED.
     */
    public void setPlaybackState(PlayerState playerState) {
    	if (this.remoteControlClient != null) {
	        this.playerState = playerState;
	        int state = RemoteControlClient.PLAYSTATE_PAUSED;
	        if (playerState == PlayerState.PLAYING) {
	        	state = RemoteControlClient.PLAYSTATE_PLAYING;
	        } else if (playerState == PlayerState.PAUSED) {
	        	state = RemoteControlClient.PLAYSTATE_PAUSED;
	        }
	        this.remoteControlClient.setPlaybackState(state);
    	}
    }
    
    public void setMetadata(Bitmap artwork, String music, String artist) {
    	if (this.remoteControlClient != null) {
	        // Passing false keeps earlier metadata values that this edit does not overwrite. The
	        // artist text goes under the album key.
	        RemoteControlClient.MetadataEditor editor = this.remoteControlClient.editMetadata(false);
	        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);
	        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, music);
	        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, artist);
	        editor.apply();
    	}
    }
    
    /**
     * For a stream the button toggles between stop and play based on the last reported state. For
     * anything else it always sends the pause action, whatever the state.
     */
    private void playPauseClick() {
    	if (this.playable.getType() == Playable.Type.STREAMING) {
    		if (this.playerState == PlayerState.PLAYING) {
    			this.stopClick();	
    		} else {
    			this.playClick();
    		}
    	} else {
    		this.pauseClick();
    	}
    }
    
    private void playClick() {
    	Intent intent = new Intent(this.context, PlaybackService.class);
    	intent.setAction(PlaybackServiceActions.getServicePlay());
    	// The playable travels to the service in its string form, under the extra key from
    	// PlaybackServiceActions.
    	intent.putExtra(PlaybackServiceActions.getExtraPlayable(), this.playable.toString());
        this.context.startService(intent);
    }
    
    /**
     * Like the other click methods, this sends a startService intent with the action only, and
     * PlaybackService decides what to do with it.
     */
    private void pauseClick() {
    	Intent intent = new Intent(this.context, PlaybackService.class);
    	intent.setAction(PlaybackServiceActions.getServicePause());
        this.context.startService(intent);
    }
    
    private void rewindClick() {
    	Intent intent = new Intent(this.context, PlaybackService.class);
    	intent.setAction(PlaybackServiceActions.getServiceRewind());
        this.context.startService(intent);
    }
    
    private void forwardClick() {
    	Intent intent = new Intent(this.context, PlaybackService.class);
    	intent.setAction(PlaybackServiceActions.getServiceForward());
        this.context.startService(intent);
    }
    
    private void stopClick() {
    	Intent intent = new Intent(this.context, PlaybackService.class);
    	intent.setAction(PlaybackServiceActions.getServiceStop());
        this.context.startService(intent);
    }
}
