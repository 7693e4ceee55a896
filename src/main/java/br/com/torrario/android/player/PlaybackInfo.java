/*
 * Counts down the current track's remaining seconds on a background thread and sends each tick to
 * PlaybackService with formatted elapsed and remaining times. For streaming playables, each round
 * asks the provider for the track, applying the Radiola offset and a minimum length; when it
 * returns nothing, the round uses an app-name placeholder. Other playables are built from the
 * playable's current track. start() replaces any running thread and stop() ends it. pause()
 * toggles holding the countdown, and reset() ends the current countdown so the next round fetches
 * the track again.
 */
package br.com.torrario.android.player;

import android.content.Context;
import android.content.Intent;

import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.ServiceProvider;
import br.com.torrario.android.player.service.radiola.RadiolaService;

import java.util.concurrent.TimeUnit;

/**
 * Gerencia o tempo do progresso de uma música providos por um {@link ServiceProvider}
 */
class PlaybackInfo {
    /**
     * In seconds: the floor applied to a stream's remaining time, and the length of the
     * placeholder track.
     */
    private static final int MIN_REMAINING_TIME = 5;

    private static final long STEP = 1000; // em millisegundos
    private static final long WAIT_TIME = 10000; // em millisegundos

    /**
     * Set by reset() and cleared by the thread after the countdown loop exits, forcing a fresh
     * fetch.
     */
    private boolean reset = false;
    /**
     * While true, the wait loop keeps sleeping one STEP at a time, so the countdown holds at its
     * current value.
     */
    private boolean paused = false;
    private boolean running = false;
    private Thread updateProgressThread;
    /**
     * Seconds subtracted from the remaining time reported by a Radiola provider.
     */
    private int radiolaMusicTimeDiff = 0;
    private Context context;
    private ServiceProvider provider;

    public PlaybackInfo(Context context) {
        this.context = context;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * True only on the update thread that the last start() began, while it runs: a thread that a
     * stop() or a later start() replaced ends even though running is set again.
     */
    private boolean isCurrentRunning() {
        return running && updateProgressThread == Thread.currentThread();
    }

    public synchronized void start(final Playable playable) {
        // Stopping first, and each thread checking that it is still the current one, keeps at
        // most one update thread alive.
        stop();


        updateProgressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCurrentRunning()) {
                    try {
                        Music music = null;

                        if (playable.getType() == Playable.Type.STREAMING) {
                            music = provider.getMusic();

                            if (music != null) {
                                if (provider instanceof RadiolaService) {
                                    // Example: remaining 120 with an offset of 10 becomes 110.
                                    music.setRemaining(music.getRemaining() - radiolaMusicTimeDiff);
                                }

                                adjustCurrentMusic(music);
                            } else {
                                music = createNewMusic();
                            }
                        } else {
                            // Non-streaming tracks restart from their full duration each round.
                            music = createNewMusicByPlayable(playable.getCurrentPlayableMusic());
                        }


                        if (music != null) {
                            // remaining 3 sends ticks for 3, 2, 1 and 0 (four notifications); at
                            // -1 the loop exits.
                            while (isCurrentRunning() && music.getRemaining() >= 0 && !reset) {
                                formatTime(music);
                                notifyMusic(music);
                                music.setRemaining(music.getRemaining() - 1);

                                // Sleeps one STEP, then repeats only while paused and still
                                // current.
                                while (true) {

                                    // stop() nulls the thread field, so no further sleep happens
                                    // and the isCurrentRunning check ends the loop.
                                    if (updateProgressThread != null && updateProgressThread.isAlive()) {
                                        // An interrupt from stop() makes this sleep throw. The
                                        // outer catch then calls delay, which returns at once
                                        // because the thread is no longer current.
                                        Thread.sleep(STEP);
                                    }

                                    if (!isCurrentRunning() || !paused) {
                                        break;
                                    }
                                }
                            }

                            // Cleared whether the countdown ended by reset or by reaching zero, so
                            // the next round fetches the track again.
                            reset = false;
                        } else {
                            delay(WAIT_TIME);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After any error the thread waits up to ten seconds before retrying; a
                        // stop cuts the wait short.
                        delay(WAIT_TIME);
                    }
                }
            }
        });

        // These values are set before start(), which makes them visible to the new thread.
        // Starting earlier would let isCurrentRunning see running as false and exit at once.
        running = true;
        paused = false;
        reset = false;

        provider = PlayerApplication.getInstance(context).getProvider();
        radiolaMusicTimeDiff = PlayerApplication.getInstance(context).getRadiolaMusicTimeDiff();

        updateProgressThread.start();
    }

    private void delay(long wait) {
        // Sleeps in STEP chunks and rechecks each time, so a stop ends the wait within about a
        // second. For example, 10000 allows up to ten sleeps.
        while (isCurrentRunning() && wait > 0) {
            wait -= STEP;
            try {
                if (updateProgressThread != null && updateProgressThread.isAlive()) {
                    Thread.sleep(STEP);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public synchronized void stop() {
        running = false;
        if (updateProgressThread != null && updateProgressThread.isAlive()) {
            try {
                updateProgressThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulling the field makes the old thread's isCurrentRunning false, even after a later
        // start() sets running again.
        updateProgressThread = null;
    }

    public synchronized void reset() {
        // A no-op when not running.
        if (running) {
            reset = true;
        }
    }

    public synchronized void pause() {
        if (running) {
            // A toggle: a second call resumes the countdown.
            paused = !paused;
        }
    }

    private Music createNewMusicByPlayable(PlayableMusic playableMusic) {
        Music music = new Music();
        music.setSuccess(true);
        // Time values are seconds, as formatTime multiplies them by 1000.
        music.setTime(playableMusic.getDuration());
        music.setRemaining(playableMusic.getDuration());

        Music.MusicInfo musicInfo = new Music.MusicInfo();
        musicInfo.setAlbumCover(playableMusic.getCover());
        musicInfo.setTitle(playableMusic.getMusicName());
        musicInfo.setArtistName(playableMusic.getArtistName());
        musicInfo.setAlbumName(playableMusic.getAlbumName());

        music.setCurrent(musicInfo);

        return music;
    }

    /**
     * Used when a stream provider returns no music; it runs for MIN_REMAINING_TIME seconds, then
     * the provider is asked again.
     */
    private Music createNewMusic() {
        Music music = new Music();
        music.setSuccess(true);
        music.setTime(MIN_REMAINING_TIME);
        music.setRemaining(MIN_REMAINING_TIME);

        Music.MusicInfo musicInfo = new Music.MusicInfo();
        musicInfo.setAlbumCover("");
        musicInfo.setTitle(context.getString(R.string.app_name));
        musicInfo.setArtistName(context.getString(R.string.app_name));
        musicInfo.setAlbumName(context.getString(R.string.app_name));

        music.setCurrent(musicInfo);

        return music;
    }

    private void adjustCurrentMusic(Music music) {
        // Example: remaining 3 becomes time 5, remaining 5, giving six ticks before the next
        // fetch.
        if (music.getRemaining() < MIN_REMAINING_TIME) {
            music.setTime(MIN_REMAINING_TIME);
            music.setRemaining(MIN_REMAINING_TIME);
        }

        if (music.getCurrent() == null) {
            Music.MusicInfo musicInfo = new Music.MusicInfo();
            musicInfo.setAlbumCover("");
            musicInfo.setTitle(context.getString(R.string.app_name));
            musicInfo.setArtistName(context.getString(R.string.app_name));
            musicInfo.setAlbumName(context.getString(R.string.app_name));

            music.setCurrent(musicInfo);
        }
    }

    private void notifyMusic(Music music) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServiceUpdateInfo());
        i.putExtra(PlaybackServiceActions.getExtraPlayerInfo(), music.toString());
        context.startService(i);
    }

    private void formatTime(Music music) {
        try {
            // play
            long playTime = music.getTime() - music.getRemaining();
            // time 200 and remaining 50 give an elapsed time of 150 s, shown as "02:30", with
            // "00:50" remaining.
            music.getCurrent().setFormatTimeElapsed(formatMillisToHMS(playTime * 1000));
            music.getCurrent().setFormatTimeRemaining(formatMillisToHMS(music.getRemaining() * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatMillisToHMS(long millis) {
        // 3725000 ms is 1 h, 2 min, 5 s, shown as "01:02:05"; under an hour, the hours part is
        // omitted.
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }
}
