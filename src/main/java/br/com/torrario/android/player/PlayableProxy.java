/*
 * Mirrors the playback service's state on the client side and forwards user commands to it.
 * Commands go out as intents to PlaybackService, using action names from PlaybackServiceActions.
 * Updates come back to a receiver that exists only between onStart and onStop. The receiver
 * decodes the state, playable, music, like result and metadata from the broadcast extras and
 * stores them in the fields. It then fires one PlayerEvents callback per broadcast. When the cover
 * URL changes, the album cover is loaded asynchronously through ImageLoader, with the empty-album
 * resource as the fallback.
 */
package br.com.torrario.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.android.player.service.LikeType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Encapsula chamadas ao service, fornece status do player, como album cover, informações da música, etc
 */
public class PlayableProxy implements PlayerActions {

    /**
     * Used to build every command intent, to register the receiver and to decode the placeholder
     * cover from resources.
     */
    private Context context;
    /**
     * True while the background provider lookup started by play() runs; it stops a second lookup
     * and makes clear() do nothing.
     */
    private boolean acquiringPlayable;
    private BroadcastReceiver playbackReceiver = null;
    /**
     * Overwritten by every broadcast; while true, clear() is ignored.
     */
    private boolean starting = false;
    /**
     * Makes onPlaying fire once per playing run; reset on a stopped broadcast or clear(), but not
     * on pause.
     */
    private boolean playingCalled = false;
    private Playable playable;
    private PlayerState playerState;
    /**
     * Serialized form of the last playable sent or received; loadPlayable compares against it to
     * skip re-parsing identical JSON.
     */
    private String lastPlayableJson = null;
    private Music music;
    private PlayerEvents callback;
    private Bitmap albumCover;
    private PlayerMetadata playerMetadata;

    public PlayableProxy(Context context, PlayerEvents callback) {
        this.playerState = PlayerState.STOPPED;
        this.context = context;
        this.callback = callback;
        // Starts with the placeholder so getAlbumCover has a bitmap before any music arrives.
        this.albumCover = getEmptyAlbumBitmap();
    }

    public void onStart() {
        playbackReceiver = new PlaybackReceiver();

        /*
        PlaybackService irá mandar uma mensagem de update para o Player sempre que mudar o estado dele.
        Porém se o Player tiver conectando ao Player depois disso, irá perder a transação. Nesse caso, na conexão
        será feito uma consulta para o recebimento do estado atual através do BroadcastReceiver.
        Ele será registrado abaixo e assim que executado irá tratar a info carregando a interface corretamente.
         */

        Intent currentState = context.registerReceiver(
                playbackReceiver,
                new IntentFilter(PlaybackServiceActions.getServiceUpdateState())
        );

        // registerReceiver returns the current sticky broadcast for the filter, or null if there
        // is none; replaying it here syncs the interface at once.
        if (currentState != null) {
            playbackReceiver.onReceive(context, currentState);
        }

        // Sent after registration so any update the service broadcasts in reply is caught.
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServiceClientAttached());
        context.startService(i);
    }

    public void onStop() {
        /*
         * Desconecta o player
         * O player irá simplesmente parar de receber a informações do PlaybackService.
         */
        if (playbackReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the null check and
            // reset make repeated onStop calls harmless.
            context.unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }
    }

    public boolean isPlaying() {
        // Any state other than STOPPED counts, so a paused player also reports true here.
        return playerState != PlayerState.STOPPED;
    }

    public boolean isPaused() {
        return playerState == PlayerState.PAUSED;
    }

    public Playable getPlayable() {
        return playable;
    }

    public Music getMusic() {
        return music;
    }

    public Bitmap getAlbumCover() {
        // The bitmap may have been recycled elsewhere; the placeholder is substituted rather than
        // returning an unusable bitmap.
        if (this.albumCover == null || this.albumCover.isRecycled()) {
            this.albumCover = getEmptyAlbumBitmap();
        }

        return albumCover;
    }

    public PlayerMetadata getPlayerMetadata() {
        return playerMetadata;
    }

    private void getCover(final Music newMusic) {
        try {
            // Loads only when the cover URL differs, ignoring case, from the current one. A null
            // music info or cover throws, the catch swallows it, and no load happens.
            if (music == null || !music.getCurrent().getAlbumCover().equalsIgnoreCase(newMusic.getCurrent().getAlbumCover())) {
                ImageLoader.getInstance().loadImage(newMusic.getCurrent().getAlbumCover(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        albumCover = getEmptyAlbumBitmap();
                        notifyAlbumCoverChanged();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && !loadedImage.isRecycled()) {
                            albumCover = Bitmap.createBitmap(loadedImage);
                        } else {
                            albumCover = getEmptyAlbumBitmap();
                        }

                        notifyAlbumCoverChanged();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        albumCover = getEmptyAlbumBitmap();
                        notifyAlbumCoverChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getEmptyAlbumBitmap() {
        return BitmapFactory.decodeResource(context.getResources(),
                PlayerApplication.getInstance(context).getNotificationProperties().getIdThumbAlbumEmpty());
    }

    private void notifyAlbumCoverChanged() {
        // While not PLAYING, the new cover is only stored; callers can still read it through
        // getAlbumCover.
        if (playerState == PlayerState.PLAYING) {
            callback.onAlbumCoverChanged(albumCover);
        }
    }

    @Override
    public synchronized void play(Playable playable) {
        // A null argument is ignored and the previous playable is kept.
        if (playable != null) {
            this.playable = playable;
            this.play();
        }
    }

    @Override
    public synchronized void play() {
        // With a playable known, it is sent at once. Otherwise one lookup runs off the main
        // thread, and calls made during that lookup are dropped, not queued.
        if (playable != null) {
            doPlay();
        } else if (!acquiringPlayable) {
            acquiringPlayable = true;

            new AsyncTask<Void, Void, Playable>() {
                @Override
                protected Playable doInBackground(Void... params) {
                    Playable result = null;
                    try {
                        // Provider failures are swallowed; a null result means nothing plays.
                        result = PlayerApplication.getInstance(context).getProvider().getPlayable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Playable playable) {
                    // Cleared before replaying so that play(playable) → play() → doPlay can
                    // proceed.
                    acquiringPlayable = false;

                    if (playable != null) {
                        play(playable);
                    }
                }
            }.execute();
        }
    }

    public void clear() {
        // Skipped entirely during a lookup or a service start. Otherwise local state is reset to
        // stopped before the service is told to clear.
        if (!acquiringPlayable && !starting) {
            music = null;
            playable = null;
            playingCalled = false;
            lastPlayableJson = null;
            playerMetadata = null;
            playerState = PlayerState.STOPPED;
            albumCover = getEmptyAlbumBitmap();
            Intent i = new Intent(context, PlaybackService.class);
            i.setAction(PlaybackServiceActions.getServiceClear());
            context.startService(i);
        }
    }

    @Override
    public synchronized void stop(final boolean stoppedByUser) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServiceStop());
        context.startService(i);
    }

    private synchronized void doPlay() {
        // Recorded before sending, so when the service echoes the same JSON back, loadPlayable
        // does not parse it again.
        lastPlayableJson = this.playable.toString();
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServicePlay());
        i.putExtra(PlaybackServiceActions.getExtraPlayable(), lastPlayableJson);
        context.startService(i);
    }

    @Override
    public synchronized void pause() {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServicePause());
        context.startService(i);
    }

    @Override
    public synchronized void forward() {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServiceForward());
        context.startService(i);
    }

    @Override
    public synchronized void rewind() {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServiceRewind());
        context.startService(i);
    }

    @Override
    public synchronized void like(LikeType liked) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction(PlaybackServiceActions.getServiceLike());
        // Sent as an ordinal, so the receiving side must use the same LikeType constant order.
        i.putExtra(PlaybackServiceActions.getExtraLiked(), liked.ordinal());
        context.startService(i);
    }

    public synchronized void resetMusicInfo() {
        // Ignored unless the last broadcast said PLAYING.
        if (playerState == PlayerState.PLAYING) {
            Intent i = new Intent(context, PlaybackService.class);
            i.setAction(PlaybackServiceActions.getServiceResetMusicInfo());
            context.startService(i);
        }
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            starting = data.getBooleanExtra(PlaybackServiceActions.getExtraPlayerStarting(), false);
            boolean attached = data.getBooleanExtra(PlaybackServiceActions.getExtraAttached(), false);

            // State travels as an ordinal; a missing extra maps to the first constant, and an
            // out-of-range value throws.
            playerState = PlayerState.values()[data.getIntExtra(PlaybackServiceActions.getExtraPlayerState(), 0)];

            // Fields are updated before any callback so that handlers read the new values.
            loadPlayable(data);
            loadMusic(data);
            loadLikeResult(data);
            loadPlayerMetadata(data);

            // Exactly one branch runs, by priority. An attached broadcast that also says PLAYING
            // fires only onAttached and leaves playingCalled unchanged.
            if (attached) {
                callback.onAttached();
            } else if (starting) {
                callback.onStarting();
            } else if (playerState == PlayerState.PLAYING) {
                // Three PLAYING broadcasts in a row fire onPlaying once and onMusicChanged three
                // times, if music is set.
                if (!playingCalled) {
                    playingCalled = true;
                    callback.onPlaying();
                }

                if (music != null) {
                    callback.onMusicChanged(music);
                }
            } else if (playerState == PlayerState.PAUSED) {
                callback.onPausing();
            } else {
                // Cleared so the next PLAYING fires onPlaying again; PAUSED keeps it, so resuming
                // does not re-fire onPlaying.
                playingCalled = false;
                callback.onStopping();
            }
        }
    }

    private void loadPlayable(Intent data) {
        if (data.hasExtra(PlaybackServiceActions.getExtraPlayable())) {
            // The comparison ignores case; the playable is rebuilt only when the JSON differs.
            if (lastPlayableJson == null || !lastPlayableJson.equalsIgnoreCase(data.getStringExtra(PlaybackServiceActions.getExtraPlayable()))) {
                lastPlayableJson = data.getStringExtra(PlaybackServiceActions.getExtraPlayable());
                playable = Playable.createByJson(lastPlayableJson, Playable.class);
            }
        }
    }

    private void loadMusic(Intent data) {
        if (data.hasExtra(PlaybackServiceActions.getExtraPlayerInfo())) {
            Music m = Music.createByJson(data.getStringExtra(PlaybackServiceActions.getExtraPlayerInfo()), Music.class);
            // Called before music is replaced so getCover compares against the previous track's
            // cover.
            getCover(m);
            music = m;
        }
    }

    private void loadLikeResult(Intent data) {
        if (data.hasExtra(PlaybackServiceActions.getExtraLikeResult())) {
            LikeResult result = LikeResult.createByJson(data.getStringExtra(PlaybackServiceActions.getExtraLikeResult()), LikeResult.class);
            // Fires whenever the extra is present, whatever the player state.
            callback.onLiked(result);
        }
    }

    private void loadPlayerMetadata(Intent data) {
        if (data.hasExtra(PlaybackServiceActions.getExtraPlayerMetadata())) {
            playerMetadata = PlayerMetadata.createByJson(data.getStringExtra(PlaybackServiceActions.getExtraPlayerMetadata()), PlayerMetadata.class);

            // Metadata is always stored but reported only while PLAYING; playerState was already
            // set by onReceive.
            if (playerState == PlayerState.PLAYING) {
                callback.onPlayerMetadataChanged(playerMetadata);
            }
        }
    }
}
