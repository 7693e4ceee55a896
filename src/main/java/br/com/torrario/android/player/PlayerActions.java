/*
 * Playback commands; PlayableProxy implements each one by sending an intent to PlaybackService.
 */
package br.com.torrario.android.player;

import br.com.torrario.android.player.service.LikeType;

interface PlayerActions {
    void play(Playable playable);

    void play();

    void pause();

    void stop(boolean stoppedByUser);

    void rewind();

    void forward();

    void like(LikeType liked);
}
