/*
 * Callbacks for playback state changes: playing, pausing and stopping.
 */
package br.com.torrario.android.player;

interface PlaybackServiceEvents {
    void onPlaying();
    void onPausing();
    void onStopping();
}
