/*
 * Requests and abandons music-stream audio focus, and turns focus changes into play, pause or stop
 * intents sent to PlaybackService. The action depends on the type of the Playable passed to the
 * last getAudioFocus call. Focus changes also register or unregister the remote control's
 * media-button receiver. Callbacks are ignored unless a request was granted and not yet released.
 */
package br.com.torrario.android.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

class AudioManagerProxy implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * True only between a granted request and releaseAudioFocus; it gates both abandonAudioFocus
	 * and onAudioFocusChange.
	 */
	private boolean hasFocus;
	private Context context;
	private RemoteControlClientProxy remoteControl;
	private Playable playable;
	
	public AudioManagerProxy(Context context, RemoteControlClientProxy remoteControl) {
		this.context = context;
		hasFocus = false;
		this.remoteControl = remoteControl;
	}
	
	/*
	 * Returns true if focus is granted to app
	 */
	public boolean getAudioFocus(Playable newPlayable) {
		// Stored before the request, because focus callbacks read its type to choose between the
		// play, pause and stop actions.
		playable = newPlayable;
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			hasFocus = true;
		}
		else { // if result == AUDIOFOCUS_REQUEST_FAILED
			hasFocus = false;
		}
		return hasFocus;
	}
	
	/**
	 * Abandons focus only if it is held, so repeated calls are harmless.
	 */
	public void releaseAudioFocus() {
		if (hasFocus) {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(this);
			hasFocus = false;
		}
	}
	

    private void play()
    {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(PlaybackServiceActions.getServicePlay());
        intent.putExtra(PlaybackServiceActions.getExtraVerifyStoppedBefore(), true);
        context.startService(intent);
    }


    private void pause()
    {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(PlaybackServiceActions.getServicePause());
        context.startService(intent);
    }
    private void stop()
    {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(PlaybackServiceActions.getServiceStop());
        context.startService(intent);
    }

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (hasFocus) {
			// On gain, a STREAMING source is sent the play action; PROGRESSIVE and NONE sources
			// are sent pause.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if(remoteControl != null) { remoteControl.registerMediaButtonEventReceiver(); }

                if(playable.getType() == Playable.Type.STREAMING){
                    play();
                }else{
                    pause();
                }

				break;
			// Permanent and transient loss are handled alike: media buttons are released, a
			// streaming source is stopped and any other type is paused.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if(remoteControl != null) { remoteControl.unregisterMediaButtonEventReceiver(); }

                if(playable.getType() == Playable.Type.STREAMING){
                    stop();
                }else{
                    pause();
                }
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Lost focus for a short time, but it's ok to keep playing
		                     // at an attenuated level
				break;
				
			}
		}
	}
}
