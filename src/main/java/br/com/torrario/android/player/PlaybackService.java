/*
 * Runs audio playback as a background Android service that is driven by Intents, which
 * onStartCommand queues to a worker HandlerThread and onHandleIntent dispatches by action.
 * Streaming playables go to MP3Playback and progressive ones to MediaPlayback; the player-state
 * action is where playerState is set and tryingToPlay cleared. Each state change is broadcast
 * through updateState and, once music info exists, shown in a foreground notification and a remote
 * control client. Phone-call and network listeners pause, stop or resume playback by playable
 * type. Fields are shared by the worker thread, main-thread handlers and receivers, and extra
 * threads for likes and cover downloads, while play, stop, pause, forward, rewind and updateState
 * are synchronized on the service.
 */
package br.com.torrario.android.player;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import br.com.torrario.android.player.Playable.Type;
import br.com.torrario.android.player.helper.NetworkConnectivityListener;
import br.com.torrario.android.player.helper.NetworkHelper;
import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.android.player.properties.NotificationProperties;
import br.com.torrario.android.player.service.LikeType;
import br.com.torrario.android.player.service.ServiceAnalytics;
import br.com.torrario.android.player.service.ServiceProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PlaybackService extends Service {

	/**
	 * Id passed to every startForeground call, so each new notification replaces the previous one.
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Extra set to true on the activity Intent launched from the notification.
	 */
	public static final String PARAM_OPENED_BY_NOTIFICATION = "PARAM_OPENED_BY_NOTIFICATION";

	/**
	 * Handler on the worker looper; serviceLooper is kept so onDestroy can quit that thread.
	 */
	private ServiceHandler serviceHandler;

	private Looper serviceLooper;

	/**
	 * Set only when a call interrupts PLAYING, so that the return to idle resumes only playback
	 * the call itself halted.
	 */
	private boolean isPausedInCall = false;

	private boolean connected = true;

	/**
	 * Marks a progressive pause caused by losing the network, so reconnecting resumes only that
	 * pause and never one the user made.
	 */
	private boolean isPausedByNetwork = false;

	private Playable playable;

	private PlayerMetadata playerMetadata;

	/**
	 * Starts STOPPED and is assigned only in onServicePlayerStateChanged, from the state the
	 * playback classes report.
	 */
	private PlayerState playerState = PlayerState.STOPPED;

	private MP3Playback mp3Playback;

	private MediaPlayback mediaPlayback;

	private NetworkConnectivityListener networkConnectivity;

	private TelephonyManager telephonyManager;

	private PhoneStateListener listener;

	private PlaybackInfo playbackInfo;

	private AudioManagerProxy audioManagerProxy;

	/**
	 * Latest start id from ServiceHandler; stopSelfResult(startId) stops the service only if no
	 * newer start command has arrived.
	 */
	private int startId;

	private boolean killed = false; // set when the user cancels the notification while playing

	/**
	 * Starts true, so a play Intent carrying verifyStoppedBefore and the network resume of
	 * streaming do nothing until a play has set it false.
	 */
	private boolean stoppedByUser = true; // flag to verify if user has stopped the playback

	/**
	 * While true, stop, pause, forward, rewind, clear and a second play are all ignored, until the
	 * player-state action clears it.
	 */
	private boolean tryingToPlay = false; // flag to verify if the playback start is in progress

	private RemoteControlClientProxy remoteControl = null; // remote control client

	private Music music = null; // info of the music currently playing

	/**
	 * Compared case-insensitively with each incoming info JSON; a clear sets it to "" rather than
	 * null.
	 */
	private String musicInfoJson = null; // cached JSON of the current music info, used to detect changes

	private Bitmap musicCover = null;

	/**
	 * Lets the cover thread skip a URL it has already handled.
	 */
	private String lastCoverUrl = "";

	/**
	 * A change of title decides whether updateState also refreshes the notification.
	 */
	private String lastMusicTitle = null;

	/**
	 * Built in onCreate, so the delayed forward and rewind tasks run on the main thread.
	 */
	private Handler mHandler;

	@SuppressLint("HandlerLeak")
	private Handler handlerNetwork = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Recomputed from the listener on every message.
			connected = (networkConnectivity.getState() == NetworkConnectivityListener.State.CONNECTED);
			if (playable == null) {
				isPausedByNetwork = false;
			} else {
				if (connected) {
					// Streaming resumes on reconnect unless the user stopped it; play() itself
					// does nothing unless the state is STOPPED.
					if (playable.getType() == Type.STREAMING) {
						if (!stoppedByUser) {
							play();
						}
					} else {
						// pause() toggles, so calling it while PAUSED resumes a progressive track.
						if (playerState == PlayerState.PAUSED && isPausedByNetwork) {
							pause();
							isPausedByNetwork = false;
						}
					}
				} else if (playable.getType() == Type.PROGRESSIVE) {
					// On disconnect only a playing progressive track is paused here; streaming is
					// left to its own playback.
					if (playerState == PlayerState.PLAYING) {
						pause();
						isPausedByNetwork = true;
					}
				}
			}
		}
	};

	/**
	 * Handles the notification's play/stop button; while PAUSED neither branch applies and the tap
	 * has no effect.
	 */
	private BroadcastReceiver notificationPlayStopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// if the player is playing, then stop. Else play.
			try {
				if (playerState == PlayerState.PLAYING) {
					stop(true);
				} else if (playerState == PlayerState.STOPPED) {
					play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * When playing, killed makes the later STOPPED report run onServiceClear; when already
	 * stopped, the service is dropped from the foreground and stopped at once. A tap while PAUSED
	 * does nothing.
	 */
	private BroadcastReceiver notificationCancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (playerState == PlayerState.PLAYING) {
				killed = true;
				stop(true);
			} else if (playerState == PlayerState.STOPPED) {
				stopForeground(true);
				stopSelfResult(startId);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		
		mHandler = new Handler();

		playbackInfo = new PlaybackInfo(getApplicationContext());

		mediaPlayback = new MediaPlayback(getApplicationContext());
		mp3Playback = new MP3Playback(getApplicationContext());

		// RemoteControlClientProxy is only built on Ice Cream Sandwich or later; otherwise
		// remoteControl stays null, which is why every use checks it and AudioManagerProxy may
		// receive null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			remoteControl = new RemoteControlClientProxy(getApplicationContext());
		}

		audioManagerProxy = new AudioManagerProxy(getApplicationContext(), remoteControl);

		// These receivers are unregistered in onDestroy, so the two calls must stay paired.
		createReceiverToNotification();

		initTelephonyManager();

		initNetworkConnectivity();

		// One worker thread, so queued Intents are handled one at a time in arrival order.
		HandlerThread thread = new HandlerThread("PlaybackSrvTorrarioPlayer:WorkerThread");
		thread.start();
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
	}

	@Override
	public void onDestroy() {

		// Stops playback before teardown; stop is skipped if a start is still in progress.
		stop(true);

		unregisterReceiver(notificationPlayStopReceiver);
		unregisterReceiver(notificationCancelReceiver);
		if (remoteControl != null) {
			remoteControl.onDestroy();
		}

		playbackInfo.stop();
		// Ends the worker thread; any Intents still queued are not handled.
		serviceLooper.quit();

		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

		if (networkConnectivity != null) {
			networkConnectivity.unregisterHandler(handlerNetwork);
			networkConnectivity.stopListening();
		}

		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The start id travels in arg1 and the Intent in obj, where ServiceHandler reads them
		// back.
		Message message = serviceHandler.obtainMessage();
		message.arg1 = startId;
		message.obj = intent;
		serviceHandler.sendMessage(message);
		// START_STICKY lets the system restart the service with a null Intent, which
		// onHandleIntent ignores.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients talk to the service only through Intents and
		// broadcasts.
		return null;
	}

	private void createReceiverToNotification() {
		registerReceiver(notificationPlayStopReceiver, new IntentFilter(PlaybackServiceActions.getServicePlayStopBroadcast()));
		registerReceiver(notificationCancelReceiver, new IntentFilter(PlaybackServiceActions.getServiceCancelBroadcast()));
	}

	private void initNetworkConnectivity() {
		networkConnectivity = new NetworkConnectivityListener();
		networkConnectivity.startListening(this);
		networkConnectivity.registerHandler(handlerNetwork, 1);
	}

	private void initTelephonyManager() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Streaming is stopped because pause() acts only on progressive playables;
					// progressive playback is paused instead.
					if (playerState == PlayerState.PLAYING) {
						if (playable.getType() == Type.STREAMING) {
							stop(true);
						} else {
							pause();
						}
						isPausedInCall = true;
					}
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					// On idle, streaming restarts through play() and progressive resumes because
					// pause() toggles PAUSED back to playing.
					if (isPausedInCall) {
						isPausedInCall = false;
						// A clear during the call leaves no playable, and so nothing to resume.
						Playable current = playable;
						if (current == null) {
							break;
						}
						if (current.getType() == Type.STREAMING) {
							play();
						} else {
							pause();
						}
					}
					break;
				}
			}
		};

		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Replaces the current playable and then delegates; a null argument is ignored and leaves the
	 * old one in place.
	 */
	private synchronized void play(Playable playable) {
		if (playable != null) {
			this.playable = playable;
			play();
		}
	}

	private synchronized void play() {
		try {
			// Starts only from STOPPED with no start in progress; in any other case it just
			// rebroadcasts the current state so clients resync.
			if ((playable != null) && (!tryingToPlay) && (playerState == PlayerState.STOPPED)) {
				// With no network or no audio focus nothing happens and no broadcast is sent.
				if (NetworkHelper.isOnline(getApplicationContext()) && audioManagerProxy.getAudioFocus(playable)) {
					// Set before updateState so the broadcast already carries starting=true.
					tryingToPlay = true;
					stoppedByUser = false;
					updateState(false, false);
					if (playable.getType() == Type.STREAMING) {
						mp3Playback.play(playable);
					} else if (playable.getType() == Type.PROGRESSIVE) {
						mediaPlayback.play(playable);
					}
				}
			} else {
				updateState(false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records whether the user asked for the stop, which later gates the network resume and plays
	 * with verifyStoppedBefore.
	 */
	private synchronized void stop(boolean userStop) {
		try {
			if ((playable != null) && (!tryingToPlay)) {
				stoppedByUser = userStop;
				if (playable.getType() == Type.STREAMING) {
					mp3Playback.stop(userStop);
				} else if (playable.getType() == Type.PROGRESSIVE) {
					mediaPlayback.stop(userStop);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles progressive playback between PLAYING and PAUSED; streaming, STOPPED and a start in
	 * progress are all left alone.
	 */
	private synchronized void pause() {
		try {
			if ((playable != null) && (!tryingToPlay)) {
				if (playable.getType() == Type.PROGRESSIVE) {
					if (playerState == PlayerState.PLAYING) {
						mediaPlayback.pause();
					} else if (playerState == PlayerState.PAUSED) {
						mediaPlayback.play();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only progressive playables move between tracks: the track is stopped, and 1000 ms later the
	 * next one is chosen and played on the main thread. If the state has not yet become STOPPED by
	 * then, play() only rebroadcasts.
	 */
	private synchronized void forward() {
		if ((playable != null) && (!tryingToPlay) && (playable.getType() == Type.PROGRESSIVE)) {
			stop(true);
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// A false result means there is no track to move to, so nothing is played; nor is
					// anything when a clear has removed the playable during the wait.
					Playable current = playable;
					// Reads the field again, because the playable may have changed during the
					// wait.
					if(current != null && current.forwardPlayableMusic()) {
						play(current);						
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Mirrors forward, moving back one track instead.
	 */
	private synchronized void rewind() {
		if ((playable != null) && (!tryingToPlay) && (playable.getType() == Type.PROGRESSIVE)) {
			stop(true);
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Playable current = playable;
					if(current != null && current.rewindPlayableMusic()) {
						play(current);						
					}
				}
			}, 1000);
		}
	}

	/**
	 * isChangingState refreshes the notification and the remote control. isAttached adds the
	 * player metadata. Music info is attached only while PLAYING. Synchronized, so an update from
	 * the cover download thread is never sent after a newer state's.
	 */
	private synchronized void updateState(boolean isChangingState, boolean isAttached) {
		Intent updateState = new Intent(PlaybackServiceActions.getServiceUpdateState());
		updateState.putExtra(PlaybackServiceActions.getExtraAttached(), isAttached);
		updateState.putExtra(PlaybackServiceActions.getExtraPlayerStarting(), tryingToPlay);
		updateState.putExtra(PlaybackServiceActions.getExtraPlayerState(), playerState.getValue());
		if (playable != null) {
			updateState.putExtra(PlaybackServiceActions.getExtraPlayable(), playable.toString());
		}
		if (isAttached && (playerMetadata != null)) {
			updateState.putExtra(PlaybackServiceActions.getExtraPlayerMetadata(), playerMetadata.toString());
		}
		// Before the first music info only the broadcast is sent; the notification and remote
		// control need a current title and artist.
		if (hasMusicInfo()) {
			if (playerState == PlayerState.PLAYING) {
				updateState.putExtra(PlaybackServiceActions.getExtraPlayerInfo(), music.toString());
			}
			boolean enableNotifications = PlayerApplication.getInstance(getApplicationContext()).isEnabledNotifications();
			if (isChangingState && enableNotifications) {
				presentPlayingNotification();
				if (remoteControl != null) {
					remoteControl.setMetadata(getCover(), music.getCurrent().getTitle(), music.getCurrent().getArtistName());
				}
			}
		}
		// Sent from the application context to whichever clients listen for the update-state
		// action.
		getApplicationContext().sendBroadcast(updateState);
	}

	/**
	 * Uses the downloaded cover unless it is missing or recycled; otherwise decodes the
	 * empty-album placeholder resource on each call.
	 */
	private Bitmap getCover() {
		Bitmap musicCoverBitmap = null;

		if (musicCover != null && !musicCover.isRecycled()) {
			musicCoverBitmap = Bitmap.createBitmap(musicCover);
		} else {
			NotificationProperties notificationProperties = PlayerApplication.getInstance(getApplication()).getNotificationProperties();
			musicCoverBitmap = BitmapFactory.decodeResource(getResources(), notificationProperties.getIdThumbAlbumEmpty());
		}
		return musicCoverBitmap;
	}

	private boolean hasMusicInfo() {
		return (music != null);
	}

	@SuppressLint("InlinedApi")
	private void presentPlayingNotification() {
		// After a cancel tap while playing, no notification is posted until the STOPPED report
		// resets killed.
		if (!killed) {
			NotificationProperties notificationProperties = PlayerApplication.getInstance(getApplication()).getNotificationProperties();

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(notificationProperties.getIdSmallIcon());
			builder.setContentTitle(music.getCurrent().getTitle());
			builder.setContentText(music.getCurrent().getArtistName());
			builder.setOngoing(true); // usuário não pode deslizar a notificação

			// Action to open the activity on the notification bar
			Intent notificationIntent = new Intent(this, notificationProperties.getActivityClass());
			notificationIntent.setAction(Intent.ACTION_VIEW);

			notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// CLEAR_TASK needs Honeycomb or later; older versions use CLEAR_TOP instead.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			notificationIntent.putExtra(PARAM_OPENED_BY_NOTIFICATION, true);
			if (!TextUtils.isEmpty(playable.getCurrentPlayableMusic().getExtras())) {
				notificationIntent.putExtra(PlaybackServiceActions.getExtraPlayerExtras(), playable.getCurrentPlayableMusic().getExtras());
			}

			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the new extras take
			// effect.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);

			RemoteViews remoteViews = new RemoteViews(getPackageName(), notificationProperties.getIdLayoutNotificationPlayer());
			// Shows the stop icon while playing and the play icon otherwise, matching how the
			// play/stop receiver acts.
			remoteViews.setImageViewBitmap(notificationProperties.getIdButtonNotificationPause(), (playerState == PlayerState.PLAYING) ? BitmapFactory.decodeResource(getResources(),
					notificationProperties.getIdIconActionStop()) : BitmapFactory.decodeResource(getResources(), notificationProperties.getIdIconActionPlay()));

			remoteViews.setTextViewText(notificationProperties.getIdTextNotificationTitle(), music.getCurrent().getTitle());
			remoteViews.setTextViewText(notificationProperties.getIdTextNotificationDescription(), music.getCurrent().getArtistName());

			remoteViews.setImageViewBitmap(notificationProperties.getIdNotificationExpandedBaseImage(), getCover());

			// Play Stop
			Intent broadcastPlayStop = new Intent(PlaybackServiceActions.getServicePlayStopBroadcast());
			// Both button broadcasts are picked up by the receivers registered in
			// createReceiverToNotification.
			PendingIntent piPlayPause = PendingIntent.getBroadcast(this, 0, broadcastPlayStop, 0);
			remoteViews.setOnClickPendingIntent(notificationProperties.getIdButtonNotificationPause(), piPlayPause);

			// Cancel
			Intent broadcastCancel = new Intent(PlaybackServiceActions.getServiceCancelBroadcast());
			PendingIntent piCancel = PendingIntent.getBroadcast(this, 0, broadcastCancel, 0);
			remoteViews.setOnClickPendingIntent(notificationProperties.getIdButtonNotificationCancel(), piCancel);

			builder.setContent(remoteViews);
			startForeground(NOTIFICATION_ID, builder.build());
		}
	}

	/**
	 * Runs on the worker thread and dispatches by action; unknown actions are ignored and any
	 * exception is printed and dropped.
	 */
	protected void onHandleIntent(Intent intent) {

		if ((intent != null) && (intent.getAction() != null)) {
			String action = intent.getAction();

			try {
				if (action.equals(PlaybackServiceActions.getServicePlay())) {
					onServicePlay(intent);
				} else if (action.equals(PlaybackServiceActions.getServiceStop())) {
					onServiceStop();
				} else if (action.equals(PlaybackServiceActions.getServicePlayerState())) {
					// The int extra is used as an index into PlayerState.values(), defaulting to
					// 0; an index out of range throws and is caught below.
					PlayerState newPlayerState = PlayerState.values()[intent.getIntExtra(PlaybackServiceActions.getExtraPlayerState(), 0)];
					// The playable is optional; when absent the current one is kept.
					Playable playable = intent.hasExtra(PlaybackServiceActions.getExtraPlayable()) ? Playable.createByJson(intent.getStringExtra(PlaybackServiceActions.getExtraPlayable()), Playable.class) : null;
					boolean newSongEnded = intent.getBooleanExtra(PlaybackServiceActions.getExtraSongEnded(), false);
					onServicePlayerStateChanged(newPlayerState, playable, newSongEnded);
				} else if (action.equals(PlaybackServiceActions.getServiceClientAttached())) {
					onServiceClientAttached();
				} else if (action.equals(PlaybackServiceActions.getServiceUpdateInfo())) {
					onServiceUpdateInfo(intent.getStringExtra(PlaybackServiceActions.getExtraPlayerInfo()));
				} else if (action.equals(PlaybackServiceActions.getServiceResetMusicInfo())) {
					onServiceMusicInfoReset();
				} else if (action.equals(PlaybackServiceActions.getServiceClear())) {
					onServiceClear();
				} else if (action.equals(PlaybackServiceActions.getServicePause())) {
					onServicePause();
				} else if (action.equals(PlaybackServiceActions.getServiceForward())) {
					onServiceForward();
				} else if (action.equals(PlaybackServiceActions.getServiceRewind())) {
					onServiceRewind();
				} else if (action.equals(PlaybackServiceActions.getServiceLike())) {
					// LikeType is chosen the same way, by its index in values().
					onServiceLike(LikeType.values()[intent.getIntExtra(PlaybackServiceActions.getExtraLiked(), 0)]);
				} else if (action.equals(PlaybackServiceActions.getServiceUpdatePlayerMetadata())) {
					onServiceUpdatePlayerMetadata(PlayerMetadata.createByJson(intent.getStringExtra(PlaybackServiceActions.getExtraPlayerMetadata()), PlayerMetadata.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyRemoteControlState() {
		boolean enableNotifications = PlayerApplication.getInstance(getApplicationContext()).isEnabledNotifications();
		if ((remoteControl != null) && enableNotifications) {
			// The playable is applied only while playing, but the playback state is always sent.
			if (playerState == PlayerState.PLAYING) {
				remoteControl.apply(playable);
			}
			remoteControl.setPlaybackState(playerState);
		}
	}

	private void startStatistics() {
		PlayerApplication.getInstance(getApplicationContext()).notifyAnalytics(ServiceAnalytics.ServiceAnalyticsType.START, playable, music);
	}

	private void endStatistics() {
		PlayerApplication.getInstance(getApplicationContext()).notifyAnalytics(ServiceAnalytics.ServiceAnalyticsType.END, playable, music);
	}

	private void onServicePlay(Intent intent) {
		final boolean verifyStoppedBefore = intent.getBooleanExtra(PlaybackServiceActions.getExtraVerifyStoppedBefore(), false);
		// When verifyStoppedBefore is true, a user stop blocks the play; otherwise the Intent's
		// playable is used, or the current one as a fallback.
		if ((!verifyStoppedBefore) || (!stoppedByUser)) {
			Playable playable = null;
			if (intent.hasExtra(PlaybackServiceActions.getExtraPlayable())) {
				playable = Playable.createByJson(intent.getStringExtra(PlaybackServiceActions.getExtraPlayable()), Playable.class);
			}
			if (playable != null) {
				play(playable);
			} else if (this.playable != null) {
				play(this.playable);
			}
		}
	}

	private void onServiceStop() {
		stop(true);
	}

	private void onServicePlayerStateChanged(PlayerState newPlayerState, Playable newPlayable, boolean songEnded) {
		// State is updated before notifying, so the remote control and the broadcast both see the
		// new state and starting=false.
		tryingToPlay = false;
		playerState = newPlayerState;
		if (newPlayable != null) {
			playable = newPlayable;
		}
		notifyRemoteControlState();
		updateState(true, false);
		if (playerState == PlayerState.PLAYING) {
			startStatistics();
			// A first PLAYING report starts playbackInfo for the playable; later ones call its
			// pause().
			if (!playbackInfo.isRunning()) {
				playbackInfo.start(playable);
			} else {
				playbackInfo.pause();
			}
		} else if (playerState == PlayerState.PAUSED) {
			endStatistics();
			playbackInfo.pause();
		} else {
			endStatistics();
			playbackInfo.stop();
			// A finished song advances through forward(), which only acts on progressive
			// playables.
			if ( songEnded ) {
				forward();				
			}
			// Completes a cancel tap made while playing by clearing and stopping the service.
			if (killed) {
				killed = false;
				onServiceClear();
			}
		}
	}

	private void onServiceClientAttached() {
		updateState(false, true);
	}

	private void onServiceUpdateInfo(String newMusicInfoJson) {
		// Only while PLAYING, and only when the JSON differs ignoring case; identical info
		// arriving again is dropped.
		if ((playerState == PlayerState.PLAYING) && ((musicInfoJson == null) || (!musicInfoJson.equalsIgnoreCase(newMusicInfoJson)))) {
			musicInfoJson = newMusicInfoJson;
			music = Music.createByJson(musicInfoJson, Music.class);
			serviceUpdateInfo(music);
		}
	}

	private void onServiceMusicInfoReset() {
		if (playerState == PlayerState.PLAYING) {
			playbackInfo.reset();
		}
	}

	private void onServiceClear() {
		// Ignored unless fully stopped with no start in progress.
		if ((!tryingToPlay) && (playerState == PlayerState.STOPPED)) {
			playable = null;
			music = null;
			musicCover = null;
			// These use "" rather than null, so the next info, title or cover URL compares as
			// changed.
			musicInfoJson = "";
			lastCoverUrl = "";
			lastMusicTitle = "";
			stoppedByUser = true;
			playerMetadata = null;
			// Focus is released and the service leaves the foreground before it asks to stop.
			audioManagerProxy.releaseAudioFocus();
			stopForeground(true);
			stopSelfResult(startId);
		}
	}

	private void onServicePause() {
		pause();
	}
	
	private void onServiceForward() {
		forward();
	}
	
	private void onServiceRewind() {
		rewind();
	}

	private void onServiceUpdatePlayerMetadata(PlayerMetadata metadata) {
		// Metadata is kept and broadcast only while PLAYING; this broadcast carries the state and
		// metadata but no playable.
		if ((playerState == PlayerState.PLAYING) && (metadata != null)) {
			playerMetadata = metadata;
			Intent updateState = new Intent(PlaybackServiceActions.getServiceUpdateState());
			updateState.putExtra(PlaybackServiceActions.getExtraPlayerState(), playerState.getValue());
			updateState.putExtra(PlaybackServiceActions.getExtraPlayerMetadata(), playerMetadata.toString());
			getApplicationContext().sendBroadcast(updateState);
		}
	}

	private void onServiceLike(final LikeType likeType) {
		// Copies taken when the like was requested, so a clear that nulls the fields meanwhile
		// cannot reach the like thread.
		final Playable likedPlayable = playable;
		final Music likedMusic = music;
		if ((likedPlayable != null) && (likedMusic != null)) {
			// The like request runs on its own thread, for the song playing when it was requested.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceProvider provider = PlayerApplication.getInstance(getApplicationContext()).getProvider();
					// The like is sent over the network on its own thread, and updateLiked then
					// broadcasts from that thread.
					LikeResult likeResult = provider.doLike(likedPlayable, likedMusic.getCurrent(), likeType);
					updateLiked(likeResult);
				}
			}).start();
		}
	}

	private void updateLiked(LikeResult likeResult) {

		// Only a successful result is stored as a rated song; a null result is replaced by a new
		// LikeResult, so clients still get a like broadcast.
		if (likeResult != null) {
			if (likeResult.isSuccess()) {
				PlayerApplication.getInstance(getApplicationContext()).addRatedSong(likeResult);
			}
		} else {
			likeResult = new LikeResult();
		}

		Intent updateState = new Intent(PlaybackServiceActions.getServiceUpdateState());
		updateState.putExtra(PlaybackServiceActions.getExtraPlayerState(), playerState.getValue());
		updateState.putExtra(PlaybackServiceActions.getExtraLikeResult(), likeResult.toString());
		getApplicationContext().sendBroadcast(updateState);
	}

	/**
	 * Prefers the notification-specific cover, then the album cover; returns null when neither is
	 * set or there is no current song.
	 */
	private String getMusicAlbumCover() {

		if (music != null && music.getCurrent() != null) {
			if (!TextUtils.isEmpty(music.getCurrent().getAlbumCoverNotification())) {
				return music.getCurrent().getAlbumCoverNotification();
			} else if (!TextUtils.isEmpty(music.getCurrent().getAlbumCover())) {
				return music.getCurrent().getAlbumCover();
			}
		}
		return null;
	}

	private void serviceUpdateInfo(Music music) {

		// atualiza a mensagem das noticações se mudou
		// de música
		if (lastMusicTitle != null && lastMusicTitle.equalsIgnoreCase(music.getCurrent().getTitle())) {
			updateState(false, false);
		} else {
			lastMusicTitle = music.getCurrent().getTitle();
			updateState(true, false);
		}

		// A download thread is started only for a non-empty URL.
		String musicCoverURL = getMusicAlbumCover();
		if (!TextUtils.isEmpty(musicCoverURL)) {
			downloadMusicCover(musicCoverURL);
		}
	}

	private void downloadMusicCover(final String coverURL) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The URL is recorded before loading, so a load that fails is not tried again
					// for that URL.
					if ((lastCoverUrl == null) || (!lastCoverUrl.equalsIgnoreCase(coverURL))) {
						lastCoverUrl = coverURL;

						try {
							int size = PlayerApplication.getInstance(getApplicationContext()).getAlbumCoverDimenInPixels();
							// Every "/size/size" path segment is replaced with size plus one; with
							// size 200, "/200/200" becomes "/201/201".
							String ini = "/" + size + "/" + size;
							String fin = "/" + (size + 1) + "/" + (size + 1);
							musicCover = ImageLoader.getInstance().loadImageSync(lastCoverUrl.replace(ini, fin));
						} catch (Exception e) {
							// A failed load leaves no cover, so getCover falls back to the
							// placeholder.
							musicCover = null;
						}

						// The notification is refreshed with the new cover only while playing.
						if (playerState == PlayerState.PLAYING) {
							updateState(true, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Stores each start id before dispatching, so a clear or a cancel tap passes the latest id to
	 * stopSelfResult.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			startId = message.arg1;
			onHandleIntent((Intent) message.obj);
		}
	}
}
