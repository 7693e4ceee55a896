/*
 * Drives a player screen that plays either a radio stream or, when a Menu arrives in the
 * PARAM_VIDEOWALL extra, a videowall source, and lets the listener share the current track on
 * Facebook, Twitter or Google+. play() installs the matching provider on the application player
 * and starts playableProxy, whose PlayerEvents callbacks then update the labels, the cover with
 * its blurred background, and the circular progress bar. While a play waits for its first track,
 * animate() bounces the bar between empty and full, and the flags animationLoop, startAnimation
 * and retractVolume coordinate that bounce with the real progress and with the retract on stop.
 * currentMusic is the shared state: onMusicChanged sets it, onStopping and play clear it, and it
 * gates both the share buttons and every share method. A connectivity receiver is registered in
 * onStart and unregistered in onDestroy, and it only reports a lost connection with a toast.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrario.android.player.PlayerEvents;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.android.player.service.radiola.RadiolaService;
import br.com.torrario.android.twitter.SharedTwitter;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.model.Menu;
import br.com.torrario.budweiser.greatexperience.model.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.provider.VideowallProvider;
import br.com.torrario.budweiser.greatexperience.receiver.ConnectionChangeReceiver;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.social.facebook.SocialFacebook;
import br.com.torrario.budweiser.greatexperience.social.gplus.SocialGooglePlus;
import br.com.torrario.budweiser.greatexperience.social.twitter.SocialTwitter;
import br.com.torrario.budweiser.greatexperience.ui.widget.HoloCircularProgressBar;
import br.com.torrario.budweiser.greatexperience.ui.widget.RoundedImageView;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.concurrent.TimeUnit;

public class RadioActivity extends BaseActivity implements PlayerEvents, View.OnClickListener, ConnectionChangeReceiver.OnConnectionChangeListener {

    /**
     * Intent extra keys: PARAM_TITLE replaces the action bar title, and PARAM_VIDEOWALL carries a
     * serializable Menu whose presence switches the whole screen into videowall mode.
     */
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_VIDEOWALL = "PARAM_VIDEOWALL";

    /**
     * Read by animate's end handler to decide whether to chain the next half of the loading
     * bounce; every place that cancels the animator clears it first, otherwise the cancel would
     * end by starting a new bounce.
     */
    private boolean animationLoop = true;
    private boolean startAnimation = false;
    private boolean stopByUser = false;
    /**
     * Set once the retract of the bar to empty has been started for a stop, so that repeated
     * onStopping calls do not start it again; onMusicChanged clears it for the next stop.
     */
    private boolean retractVolume = false;
    /**
     * The track the screen currently shows, null before the first onMusicChanged of a play and
     * after a stop; the title comparison against it decides whether the cover and names need a
     * refresh.
     */
    private Music.MusicInfo currentMusic;

    private FacebookShare facebookShare;
    private SocialGooglePlus socialGooglePlus;
    /**
     * Null means radio mode; isVideowall tests only this field.
     */
    private Menu videowall;
    /**
     * Holds the most recently created progress animator; animate replaces it on each new segment,
     * and the stop and track handlers cancel it to end the loading bounce.
     */
    private ObjectAnimator mProgressBarAnimator;
    private ConnectionChangeReceiver receiver;

    private ImageButton btnPlayStop;

    private TextView lblTime;
    private TextView lblNameMusic;
    private TextView lblNameArtist;
    private TextView lblTitle;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnGPlus;

    private RoundedImageView imgCover;
    private ImageView bgCover;
    private HoloCircularProgressBar musicProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        if (getIntent().hasExtra(PARAM_TITLE)) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(PARAM_TITLE));
        }
        if (getIntent().hasExtra(PARAM_VIDEOWALL))
            this.videowall = (Menu) getIntent().getSerializableExtra(PARAM_VIDEOWALL);

        // Created here but registered only in onStart, so connectivity events reach this screen
        // only while it is started.
        this.receiver = new ConnectionChangeReceiver();
        this.receiver.setOnConnectionChangeListener(this);

        musicProgress = (HoloCircularProgressBar) findViewById(R.id.music_progress);
        lblTime = (TextView) findViewById(R.id.lbl_time_music);
        lblNameMusic = (TextView) findViewById(R.id.lbl_name_music);
        lblNameArtist = (TextView) findViewById(R.id.lbl_name_artist);

        lblTitle = (TextView) findViewById(R.id.lbl_title);
        imgCover = (RoundedImageView) findViewById(R.id.img_cover);
        bgCover = (ImageView) findViewById(R.id.bg_img_blur);
        btnPlayStop = (ImageButton) findViewById(R.id.bt_play_stop);
        btnPlayStop.setOnClickListener(onClickPlayStop);

        btnFacebook = (ImageButton) findViewById(R.id.btn_share_facebook);
        btnFacebook.setOnClickListener(this);
        btnTwitter = (ImageButton) findViewById(R.id.btn_share_twitter);
        btnTwitter.setOnClickListener(this);
        btnGPlus = (ImageButton) findViewById(R.id.btn_share_gplus);
        btnGPlus.setOnClickListener(this);

        facebookShare = new FacebookShare(this);

        // The time label stays invisible in videowall mode, although onMusicChanged still writes
        // text into it.
        lblTime.setVisibility(isVideowall() ? View.INVISIBLE : View.VISIBLE);

        // The buttons start disabled; enableButtonShare would refuse to enable them anyway,
        // because currentMusic is still null.
        enableButtonShare(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a login or share screen re-enables the share buttons, which only takes
        // effect while a track is held.
        enableButtonShare(true);
        // request codes 0 and 1 belong to the Google+ login flow
        if (socialGooglePlus != null && (requestCode == SocialGooglePlus.RC_SIGN_IN || requestCode == SocialGooglePlus.REQUEST_CODE_TOKEN_AUTH)) {
            socialGooglePlus.onActivityResult(requestCode, resultCode, data);
        } else {
            facebookShare.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    /**
     * Begins the loading bounce by animating the bar toward full over one second; animate's end
     * handler keeps it going.
     */
    private void startLoading() {
        // startAnimation keeps a second bounce loop from starting while one runs. It is cleared
        // when a track arrives or playback stops.
        if (!startAnimation) {
            animationLoop = true;
            startAnimation = true;
            animate(musicProgress, null, 1f, 1000);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered again on each onStart and removed only in onDestroy.
        registerReceiver(receiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Start and stop are forwarded to the inherited player proxy so it can follow the screen's
        // lifecycle.
        playableProxy.onStart();
    }

    @Override
    protected void onStop() {
        playableProxy.onStop();
        super.onStop();
    }

    @Override
    public void onAttached() {
        // Once the player attaches, a player that is not playing puts the screen into the stopped
        // state, so a screen opened while idle shows the default title and cover.
        if (!this.isFinishing()) {
            if (btnPlayStop != null && !playableProxy.isPlaying()) onStopping();
        }
    }

    @Override
    public void onPlaying() {
        if (!this.isFinishing()) {
            if (btnPlayStop != null) btnPlayStop.setSelected(true);
        }
    }

    @Override
    public void onStopping() {
        // A stop resets every label, the title, the cover and the blurred background, and disables
        // sharing, whether the user or the player caused it.
        if (!this.isFinishing()) {
            if (btnPlayStop != null) btnPlayStop.setSelected(false);
            lblNameArtist.setText("");
            lblNameMusic.setText("");
            lblTime.setText("");
            lblTitle.setText(getString(R.string.radio_lbl_title_start));
            enableButtonShare(false);
            imgCover.setImageResource(R.drawable.capa_padrao);
            bgCover.setImageBitmap(null);

            // Only in radio mode, and once per stop, the bar eases back to empty over one second,
            // and the listener then ends the loading bounce and pins the bar at 0. If the bar
            // already sits at 0, animate starts nothing and this listener never runs.
            if (!isVideowall() && !retractVolume) {
                retractVolume = true;
                animate(musicProgress, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mProgressBarAnimator != null) {
                            animationLoop = false;
                            startAnimation = false;
                            mProgressBarAnimator.cancel();
                            musicProgress.setProgress(0f);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        musicProgress.setProgress(0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }, 0f, 1000);
            } else if (mProgressBarAnimator != null) {
                // No retract runs here (videowall, or already retracted), so the loading bounce
                // of a play that got no track yet is stopped right away.
                animationLoop = false;
                startAnimation = false;
                mProgressBarAnimator.cancel();
                musicProgress.setProgress(0f);
            }

            // Cleared after enableButtonShare(false), so any share started later returns early
            // because no track is held.
            currentMusic = null;
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        if (!this.isFinishing()) {
            // A new track re-arms the retract for the next stop and ends any loading bounce;
            // animationLoop is cleared before cancel so that the end handler does not chain
            // another bounce.
            retractVolume = false;
            if (mProgressBarAnimator != null) {
                animationLoop = false;
                startAnimation = false;
                mProgressBarAnimator.cancel();
            }

            if (!isVideowall()) {
                // Elapsed fraction of the track: with getTime 200 and getRemaining 50 this gives
                // 150 / 200.0 = 0.75; the multiply by 1f makes the division a float one, so the
                // fraction is not cut to 0.
                float progresso = (music.getTime() - music.getRemaining()) / (music.getTime() * 1f);
                musicProgress.setProgress(progresso);
            } else {
                musicProgress.setProgress(0f);
            }

            StringBuilder txtTime = new StringBuilder();
            // getTime is multiplied by 1000 before formatMillisToHMS, so it is treated as seconds;
            // with getTime 245 the total part reads "04:05" and the label becomes "<elapsed> /
            // 04:05".
            txtTime.append(music.getCurrent().getFormatTimeElapsed()).append(" / ").append(formatMillisToHMS(music.getTime() * 1000L));
            lblTime.setText(txtTime.toString());

            // Cover, title and names refresh only for a new track: either none is held yet, or the
            // titles differ when compared case-insensitively. The progress and time above update
            // on every call.
            if (currentMusic == null || !music.getCurrent().getTitle().equalsIgnoreCase(currentMusic.getTitle())) {
                if (playableProxy.getAlbumCover() != null) {
                    imgCover.setImageBitmap(playableProxy.getAlbumCover());
                    // Devices before Honeycomb get the unblurred cover as background; later ones
                    // get the blurred copy from blurImage.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        bgCover.setImageBitmap(playableProxy.getAlbumCover());
                    } else {
                        bgCover.setImageBitmap(blurImage(playableProxy.getAlbumCover()));
                    }
                }

                currentMusic = music.getCurrent();

                lblTitle.setText(getString(R.string.radio_lbl_title_listening));

                enableButtonShare(true);

                // In videowall mode the names come from onPlayerMetadataChanged instead.
                if (!isVideowall()) {
                    lblNameMusic.setText(music.getCurrent().getTitle());
                    lblNameArtist.setText(music.getCurrent().getArtistName());
                }
            }
        }
    }

    @Override
    public void onAlbumCoverChanged(Bitmap cover) {
        if (!this.isFinishing()) {
            // The cover can arrive separately from the track; it gets the same blur rule as in
            // onMusicChanged.
            imgCover.setImageBitmap(cover);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                bgCover.setImageBitmap(cover);
            } else {
                bgCover.setImageBitmap(blurImage(cover));
            }
        }
    }

    @Override
    public void onPlayerMetadataChanged(PlayerMetadata playerMetadata) {
        if (!this.isFinishing()) {
            // Only videowall mode uses stream metadata: the "StreamTitle" value fills both the
            // artist and the music label, while radio mode takes its names from onMusicChanged.
            if (isVideowall()) {
                String value = playerMetadata.get("StreamTitle");
                lblNameArtist.setText(value);
                lblNameMusic.setText(value);
            }
        }
    }

    private View.OnClickListener onClickPlayStop = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The toggle reads the proxy's playing state, not the button's selected state, so it
            // stays right even if a callback was missed.
            if (playableProxy != null && playableProxy.isPlaying()) {
                stopByUser = true;
                stop();
            } else {
                play();
            }
        }
    };

    private void play() {
        if (!playableProxy.isPlaying()) {

            // The provider must be installed on the application player before
            // playableProxy.play(): videowall mode plays the Menu's source, radio mode uses
            // RadiolaService with the app id from resources.
            if (isVideowall()) {
                BudweiserApplication.getInstance().getPlayerApplication()
                        .provider(new VideowallProvider(getApplicationContext(), videowall));
            } else {
                BudweiserApplication.getInstance().getPlayerApplication()
                        .provider(new RadiolaService(getApplicationContext(),
                                getString(R.string.app_id_radiola)));
            }

            stopByUser = false;
            startLoading();
            // Clearing the held track makes the first onMusicChanged treat its track as new and
            // refresh cover and names; until then every share method returns early.
            currentMusic = null;
            playableProxy.play();
        }
    }

    private void stop() {
        if (playableProxy.isPlaying()) {
            playableProxy.stop(true);
        }
        // Sharing is disabled even when nothing was playing.
        enableButtonShare(false);
    }

    private boolean isVideowall() {
        return videowall != null;
    }

    /**
     * Returns a new bitmap of the same size and config as the input, blurred by the RenderScript
     * blur intrinsic; the input bitmap is only read. A RenderScript context is created and
     * destroyed on every call, and the U8_4 element expects four 8-bit channels per pixel.
     */
    private Bitmap blurImage(Bitmap input) {
        RenderScript rsScript = RenderScript.create(this);

        Allocation alloc = Allocation.createFromBitmap(rsScript, input);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
        // 25 is the largest radius the blur intrinsic accepts, which gives the strongest blur
        // available.
        blur.setRadius(25f);
        blur.setInput(alloc);

        Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
        Allocation outAlloc = Allocation.createFromBitmap(rsScript, result);

        blur.forEach(outAlloc);
        // forEach writes into the allocation; copyTo brings the blurred pixels back into the
        // result bitmap.
        outAlloc.copyTo(result);

        rsScript.destroy();
        return result;
    }

    @Override
    public void onClick(View v) {
        // Unknown view ids fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.btn_share_facebook:
                clickBtnFacebook();
                break;
            case R.id.btn_share_twitter:
                clickBtnTwitter();
                break;
            case R.id.btn_share_gplus:
                clickBtnGPlus();
                break;
        }
    }

    private void clickBtnFacebook() {
        // An existing Facebook session shares at once; otherwise the login must succeed and the
        // user must be saved before the share runs.
        if (facebookShare.isLogin()) {
            shareFacebook();
        } else {
            SocialFacebook socialFacebook = new SocialFacebook();
            socialFacebook.login(this, new OnLoginResult() {
                @Override
                public void onLoginResult(SocialNetworkType socialNetworkType, AccessResult accessResult) {
                    if (accessResult != null && accessResult.isSuccess()) {
                        // The new account is stored on the shared user and saved through
                        // UserService; only a non-null saved user leads to the share, and a null
                        // one shows an error. A failed or null login result does nothing here.
                        BudweiserApplication.getInstance().getUser().setFacebook(new SocialNetwork(accessResult.getId(), accessResult.getAccessToken()));
                        UserService.update(RadioActivity.this, BudweiserApplication.getInstance().getUser(), new UserService.OnUserListener() {
                            @Override
                            public void onUpdateResult(User user, int errorCode) {
                                if (user != null) {
                                    shareFacebook();
                                } else {
                                    Toast.makeText(RadioActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                                }

                            }

                        });
                    }
                }
            });
        }
    }

    private void shareFacebook() {
        // A stop during the login leaves no track to share; the callbacks report the one shared.
        final Music.MusicInfo music = currentMusic;
        // Sharing is disabled while the post is in flight; each of the three publish callbacks
        // enables it again.
        if (music == null) return;
        enableButtonShare(false);
        String msg;

        if (isVideowall()) {
            msg = getString(R.string.msg_share_radio_facebook_videowall);
        } else {
            // Radio mode puts "title - artist" into the message template; videowall mode uses a
            // fixed message.
            msg = String.format(getString(R.string.msg_share_radio_facebook), currentMusic.getTitle() + " - " + currentMusic.getArtistName());
        }

        Feed feed = new Feed.Builder()
                .setName(getString(R.string.app_name))
                .setCaption(msg)
                .setPicture(currentMusic.getAlbumCover())
                .setLink("http://share.example/android")
                .build();

        facebookShare.share(feed, new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                super.onComplete(response);
                // On success an analytics event is logged: the videowall title in videowall mode,
                // or "artist - title" of the captured track in radio mode.
                if (isVideowall()) {
                    FlurryUtil.onTrackerCommonEvent(String.format("Videowalls/Compartilhar Facebook/%s", videowall.getTitle()));
                } else {
                    FlurryUtil.onTrackerParameterizedEvent("Radio/Compartilhar Facebook", "dados_musica", music.getArtistName() + " - " + music.getTitle());
                }
                Toast.makeText(RadioActivity.this, getString(R.string.msg_share_success), Toast.LENGTH_LONG).show();
                enableButtonShare(true);
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                Toast.makeText(RadioActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                enableButtonShare(true);
            }

            @Override
            public void onFail(String reason) {
                super.onFail(reason);
                Toast.makeText(RadioActivity.this, getString(R.string.msg_share_cancel), Toast.LENGTH_LONG).show();
                enableButtonShare(true);
            }

        });
    }

    private void clickBtnTwitter() {
        SocialTwitter socialTwitter = new SocialTwitter();
        // Sharing is disabled before the Twitter session check; the login failure path and the
        // share callbacks enable it again.
        enableButtonShare(false);
        if (SocialTwitter.isLogin(this)) {
            shareTwitter();
        } else {

            socialTwitter.login(this, new OnLoginResult() {

                @Override
                public void onLoginResult(SocialNetworkType socialNetworkType, AccessResult accessResult) {
                    if (accessResult != null && accessResult.isSuccess()) {
                        // Twitter needs the token secret as well, so the stored account carries
                        // id, token and secret.
                        BudweiserApplication.getInstance().getUser().setTwitter(new SocialNetwork(accessResult.getId(), accessResult.getAccessToken(), accessResult.getSecret()));
                        UserService.update(RadioActivity.this, BudweiserApplication.getInstance().getUser(), new UserService.OnUserListener() {
                            @Override
                            public void onUpdateResult(User user, int errorCode) {
                                if (user != null) {
                                    shareTwitter();
                                } else {
                                    Toast.makeText(RadioActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                                }

                            }

                        });
                    } else {
                        Toast.makeText(RadioActivity.this, getString(R.string.msg_share_cancel), Toast.LENGTH_LONG).show();
                        enableButtonShare(true);
                    }
                }
            });
        }
    }

    private void shareTwitter() {
        // A stop during the login leaves no track to share; the callbacks report the one shared.
        final Music.MusicInfo music = currentMusic;
        if (music == null) return;
        String nameMusic = currentMusic.getTitle() + " - " + currentMusic.getArtistName();
        // Names longer than 42 characters are cut to their first 39 plus "...", so a 50-character
        // name becomes exactly 42 characters.
        if (nameMusic.length() > 42) {
            nameMusic = String.copyValueOf(nameMusic.toCharArray(), 0, 39) + "...";
        }

        String msg;

        if (isVideowall()) {
            msg = getString(R.string.msg_share_radio_twitter_videowall);
        } else {
            msg = String.format(getString(R.string.msg_share_radio_twitter), nameMusic);
        }

        SocialTwitter socialTwitter = new SocialTwitter();
        socialTwitter.share(this, msg, new SharedTwitter.OnShareTwitterListner() {
            @Override
            public void onSharedCompleted(boolean isExecuted, long id, long idError) {
                // The buttons come back on every completion, successful or not.
                enableButtonShare(true);
                if (isExecuted) {
                    if (isVideowall()) {
                        FlurryUtil.onTrackerCommonEvent(String.format("Videowalls/Compartilhar Twitter/%s", videowall.getTitle()));
                    } else {
                        FlurryUtil.onTrackerParameterizedEvent("Radio/Compartilhar Twitter", "dados_musica", music.getArtistName() + " - " + music.getTitle());
                    }
                    Toast.makeText(RadioActivity.this, getString(R.string.msg_share_success), Toast.LENGTH_LONG).show();
                } else {
                    // Only the error codes 186 and 187 get their own toasts; any other code shows
                    // nothing.
                    switch ((int) idError) {
                        case 186:
                            Toast.makeText(RadioActivity.this, getString(R.string.toast_twitter_caracters_limit), Toast.LENGTH_LONG).show();
                            break;
                        case 187:
                            Toast.makeText(RadioActivity.this, getString(R.string.msg_share_duplicate), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            public void onCancelShared() {
                Toast.makeText(RadioActivity.this, getString(R.string.msg_share_cancel), Toast.LENGTH_LONG).show();
                enableButtonShare(true);
            }
        });
    }

    private void clickBtnGPlus() {
        enableButtonShare(false);
        // A new instance is made on each click and kept in the field so that onActivityResult can
        // route the Google+ request codes to it.
        socialGooglePlus = new SocialGooglePlus();
        if (socialGooglePlus.isLogin(this)) {
            shareGPlus();
        } else {
            socialGooglePlus.login(this, new OnLoginResult() {
                @Override
                public void onLoginResult(SocialNetworkType socialNetworkType, AccessResult accessResult) {
                    if (accessResult != null) {
                        if (accessResult.isSuccess()) {
                            // After a successful login the share runs first, and the user is then
                            // saved with no listener, so a failed save goes unreported.
                            BudweiserApplication.getInstance().getUser().setGoogle(new SocialNetwork(accessResult.getId(), accessResult.getAccessToken()));
                            shareGPlus();
                            UserService.update(RadioActivity.this, BudweiserApplication.getInstance().getUser(), null);
                        } else {
                            enableButtonShare(true);
                            Toast.makeText(RadioActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        enableButtonShare(true);
                        Toast.makeText(RadioActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void shareGPlus() {
        // A stop during the login leaves no track to share.
        if (currentMusic == null) return;
        String msg;

        if (isVideowall()) {
            msg = getString(R.string.msg_share_radio_gplus_videowall);
        } else {
            msg = String.format(getString(R.string.msg_share_radio_gplus), currentMusic.getTitle() + " - " + currentMusic.getArtistName());
        }

        // The analytics event is logged right after the share call, whatever its outcome.
        SocialGooglePlus.share(this, msg);
        if (isVideowall()) {
            FlurryUtil.onTrackerCommonEvent(String.format("Videowalls/Compartilhar Google+/%s", videowall.getTitle()));
        } else {
            FlurryUtil.onTrackerParameterizedEvent("Radio/Compartilhar Google+", "dados_musica", currentMusic.getArtistName() + " - " + currentMusic.getTitle());
        }

        enableButtonShare(false);
    }

    /**
     * Animates the bar from its current progress to the target over the given milliseconds,
     * storing the animator in mProgressBarAnimator. The extra listener, if given, is added after
     * the internal one. If the bar already shows the target, nothing is created, the previous
     * animator stays in the field and the listener is never called.
     */
    private void animate(final HoloCircularProgressBar progressBar, Animator.AnimatorListener listener, final float progress, final int duration) {

        if (progressBar.getProgress() != progress) {
            mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
            mProgressBarAnimator.setDuration(duration);

            mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel is turned into end(), so the end handler still runs and sets the
                    // final progress; this is why callers clear animationLoop before cancelling.
                    animation.end();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The target is set exactly at the end, so the bar does not stop on the last
                    // animated frame's value.
                    progressBar.setProgress(progress);
                    // while loading, keep bouncing the progress between full and empty
                    if (animationLoop) {
                        // The direction flips each time: a segment that reached 1 starts one
                        // toward 0, and one that reached 0 starts one toward 1.
                        if (progress == 1f) {
                            animate(musicProgress, null, 0f, 1000);
                        } else {
                            animate(musicProgress, null, 1f, 1000);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            if (listener != null)
                mProgressBarAnimator.addListener(listener);
            mProgressBarAnimator.reverse();
            mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each animated frame value is pushed straight into the bar.
                    progressBar.setProgress((Float) animation.getAnimatedValue());
                }
            });
            mProgressBarAnimator.start();
        }
    }

    /**
     * Splits the milliseconds into hours and the remaining minutes and seconds: 3725000 ms gives
     * h=1, m=62-60=2, s=3725-3720=5, shown as "01:02:05"; 245000 ms has no hours and is shown as
     * "04:05".
     */
    private String formatMillisToHMS(long millis) {
        long h = TimeUnit.MILLISECONDS.toHours(millis);
        long m = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long s = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /**
     * The three share buttons are always enabled or disabled together, and enabled only while a
     * track is held, since the shares read it; after a stop there is nothing to share.
     */
    private void enableButtonShare(boolean enabled) {
        enabled = enabled && currentMusic != null;
        btnTwitter.setEnabled(enabled);
        btnFacebook.setEnabled(enabled);
        btnGPlus.setEnabled(enabled);
    }

    @Override
    public void onConnected(NetworkInfo networkInfo) {
    }

    @Override
    public void onDisconnected() {
        // Losing the connection only shows a short toast; regaining it does nothing.
        Toast.makeText(this, getString(R.string.title_dialog_no_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onStart.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
