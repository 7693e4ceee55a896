/*
 * Holds the action names and extra keys for intents exchanged with PlaybackService. Each is the
 * package name plus ".player." plus a fixed suffix, so they are unique to the installing app. init
 * must run before any getter; until then every getter returns null. The values are static and
 * shared by all callers in the process.
 */
package br.com.torrario.android.player;

import android.content.Context;

public final class PlaybackServiceActions {
    /**
     * For a package "com.example.app" this becomes "com.example.app.player.".
     */
    private static String servicePrefix;

    private static String serviceClear;
    private static String servicePlay;
    private static String serviceStop;
    private static String servicePause;
    private static String serviceRewind;
    private static String serviceForward;
    private static String servicePlayerState;
    private static String serviceUpdateState;
    private static String serviceUpdateInfo;
    private static String servicePlayStopBroadcast;
    private static String serviceCancelBroadcast;
    private static String serviceResetMusicInfo;
    private static String serviceClientAttached;
    private static String serviceLike;
    private static String serviceUpdatePlayerMetadata;

    private static String extraSongEnded;
    private static String extraPlayerExtras;
    private static String extraPlayerInfo;
    private static String extraPlayerState;
    private static String extraPlayerStarting;
    private static String extraPlayable;
    private static String extraPlayerMetadata;
    private static String extraKeepAudioFocus;
    private static String extraAttached;
    private static String extraVerifyStoppedBefore;
    private static String extraLiked;
    private static String extraLikeResult;


    /**
     * Private, so the class is only used through its static members.
     */
    private PlaybackServiceActions() {
    }

    /**
     * Calling init again with a context from the same package rebuilds identical strings, so
     * repeated calls do no harm.
     */
    public static void init(Context context) {
        servicePrefix = context.getPackageName() + ".player.";

        serviceClear = servicePrefix + "CLEAR";
        servicePlay = servicePrefix + "PLAY";
        serviceStop = servicePrefix + "STOP";
        servicePause = servicePrefix + "PAUSE";
        serviceRewind = servicePrefix + "REWIND";
        serviceForward = servicePrefix + "FORWARD";
        // Has the same value as extraPlayerState; one is an intent action and the other an extra
        // key, which an Intent keeps separately.
        servicePlayerState = servicePrefix + "PLAYER_STATE";
        serviceUpdateState = servicePrefix + "UPDATE_STATE";
        serviceUpdateInfo = servicePrefix + "UPDATE_INFO";
        serviceUpdatePlayerMetadata = servicePrefix + "UPDATE_PLAYER_METADATA";
        servicePlayStopBroadcast = servicePrefix + "PLAY_STOP_BROADCAST";
        serviceCancelBroadcast = servicePrefix + "CANCEL_BROADCAST";
        serviceResetMusicInfo = servicePrefix + "RESET_MUSIC_INFO";
        serviceClientAttached = servicePrefix + "CLIENT_ATTACHED";
        serviceLike = servicePrefix + "LIKE";

        extraSongEnded = servicePrefix + "SONG_ENDED";
        extraPlayerExtras = servicePrefix + "PLAYER_EXTRAS";
        extraPlayerInfo = servicePrefix + "PLAYER_INFO";
        extraPlayerState = servicePrefix + "PLAYER_STATE";
        extraPlayerStarting = servicePrefix + "PLAYER_STARTING";
        extraPlayable = servicePrefix + "PLAYABLE";
        extraPlayerMetadata = servicePrefix + "PLAYER_METADATA";
        extraKeepAudioFocus = servicePrefix + "KEEP_AUDIO_FOCUS";
        extraAttached = servicePrefix + "ATTACHED";
        extraVerifyStoppedBefore = servicePrefix + "VERIFY_STOPPED_BEFORE";
        extraLiked = servicePrefix + "LIKED";
        extraLikeResult = servicePrefix + "LIKE_RESULT";
    }

    /**
     * Every getter returns null until init has run.
     */
    public static String getServicePrefix() {
        return servicePrefix;
    }

    public static String getServiceClear() {
        return serviceClear;
    }

    public static String getServicePlay() {
        return servicePlay;
    }

    public static String getServiceStop() {
        return serviceStop;
    }

    public static String getServicePause() {
        return servicePause;
    }

    public static String getServiceRewind() {
        return serviceRewind;
    }

    public static String getServiceForward() {
        return serviceForward;
    }

    public static String getServicePlayerState() {
        return servicePlayerState;
    }

    /**
     * Action of the broadcasts that PlayableProxy listens to.
     */
    public static String getServiceUpdateState() {
        return serviceUpdateState;
    }

    /**
     * Action that PlaybackInfo sends on each countdown tick, with the music JSON under the
     * player-info key.
     */
    public static String getServiceUpdateInfo() {
        return serviceUpdateInfo;
    }

    public static String getServicePlayStopBroadcast() {
        return servicePlayStopBroadcast;
    }

    public static String getServiceCancelBroadcast() {
        return serviceCancelBroadcast;
    }

    public static String getServiceResetMusicInfo() {
        return serviceResetMusicInfo;
    }

    /**
     * Sent by PlayableProxy.onStart after it registers its receiver.
     */
    public static String getServiceClientAttached() {
        return serviceClientAttached;
    }

    public static String getExtraSongEnded() {
        return extraSongEnded;
    }

    public static String getExtraPlayerExtras() {
        return extraPlayerExtras;
    }

    public static String getExtraPlayerInfo() {
        return extraPlayerInfo;
    }

    public static String getExtraPlayerState() {
        return extraPlayerState;
    }

    public static String getExtraPlayerStarting() {
        return extraPlayerStarting;
    }

    /**
     * Key for the playable's JSON, used both in the play command and in state broadcasts.
     */
    public static String getExtraPlayable() {
        return extraPlayable;
    }

    public static String getExtraKeepAudioFocus() {
        return extraKeepAudioFocus;
    }

    public static String getExtraAttached() {
        return extraAttached;
    }

    public static String getExtraVerifyStoppedBefore() {
        return extraVerifyStoppedBefore;
    }

    /**
     * Key for a LikeType ordinal, which the service must map back using the same constant order.
     */
    public static String getExtraLiked() {
        return extraLiked;
    }

    public static String getServiceLike() {
        return serviceLike;
    }

    public static String getExtraLikeResult() {
        return extraLikeResult;
    }

    public static String getServiceUpdatePlayerMetadata() {
        return serviceUpdatePlayerMetadata;
    }

    public static String getExtraPlayerMetadata() {
        return extraPlayerMetadata;
    }
}
