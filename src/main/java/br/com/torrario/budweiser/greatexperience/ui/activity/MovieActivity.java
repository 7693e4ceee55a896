/*
 * Shows one saved VideoMemoryCup record in a VideoView, and either lets the user keep or discard a
 * fresh preview or share a finished video. onCreate builds the views, then getType does the rest
 * of the setup. getType loads the record by the id in the intent, requests its thumbnail in the
 * background, and picks the preview or share layout from TYPE_SCREEN. It points the player at the
 * local file when it exists and at the record's URL otherwise. All taps go through one onClick
 * switch, and the share buttons stay disabled while a share is pending; each share callback
 * re-enables them. Twitter sharing needs a shortened URL, taken from the record, fetched from
 * VideoService, or produced by uploading the video, and that URL is saved on the record before
 * posting.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.torrario.android.twitter.SharedTwitter;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.social.twitter.SocialTwitter;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;
import br.com.torrario.budweiser.greatexperience.videoapi.service.VideoService;

import com.google.gson.JsonObject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;

/**
 * The activity is its own listener for clicks, touches, and media player prepare and completion
 * events, so each of these routes back into the methods below.
 */
public class MovieActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnTouchListener {

    /**
     * PREVIEW and MOVIE are the values carried under TYPE_SCREEN; VIDEO_MEMORY_CUP carries the
     * record id as a long, both into this screen and back out in clickFinish's result.
     */
    public static final String PREVIEW = "preview";
    public static final String MOVIE = "movie";
    public static final String TYPE_SCREEN = "type_screen";
    public static final String VIDEO_MEMORY_CUP = "video_memory_cup";

    private TextView mTitleView;
    private TextView mMovieLabelView;
    private ImageView mImageThumb;
    private RelativeLayout mContainerThumb;
    /**
     * Set only in getType, and only when the intent carries VIDEO_MEMORY_CUP.
     */
    private VideoMemoryCup videoMemoryCup;
    private RelativeLayout mContainerPreview;
    private LinearLayout mContainerBackEditing;
    private LinearLayout mContainerFinish;
    private RelativeLayout mContainerShare;
    private ImageView mBtnFacebook;
    private ImageView mBtnInstagram;
    private ImageView mBtnTwitter;
    private ImageButton mImagePlayer;
    private VideoView videoView;
    private FacebookShare facebookShare;
    /**
     * Last bitmap delivered by the image loader, kept so onCompletion can restore the cover after
     * playback; it stays null until loading succeeds and also when loading fails.
     */
    private Bitmap thumbnail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        // initViews must run before getType, because getType and the image loader callbacks write
        // into the views it looks up.
        initViews();
        getType();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed so the preview cleanup there also runs.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the Facebook login started in clickBtnFacebook can finish;
        // the share buttons are re-enabled whichever request returned.
        facebookShare.onActivityResult(this, requestCode, resultCode, data);
        enableButtonShare(true);
    }

    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.movie_title);
        mMovieLabelView = (TextView) findViewById(R.id.movie_label);
        mImageThumb = (ImageView) findViewById(R.id.movie_image_thumb);
        mContainerThumb = (RelativeLayout) findViewById(R.id.image_movie);
        mImagePlayer = (ImageButton) findViewById(R.id.movie_player);
        mImagePlayer.setOnClickListener(this);
        mContainerPreview = (RelativeLayout) findViewById(R.id.movie_container_preview);
        mContainerBackEditing = (LinearLayout) findViewById(R.id.movie_container_back_editing);
        mContainerFinish = (LinearLayout) findViewById(R.id.movie_container_finish);
        mContainerShare = (RelativeLayout) findViewById(R.id.movie_container_share);
        mBtnFacebook = (ImageView) findViewById(R.id.share_facebook);
        mBtnInstagram = (ImageView) findViewById(R.id.share_instagram);
        mBtnTwitter = (ImageView) findViewById(R.id.share_twitter);
        videoView = (VideoView) findViewById(R.id.video_view);

        // Facebook
        facebookShare = new FacebookShare(this);

        // Finish and share listeners are set here for every mode, and again by the mode setup
        // methods; setting the same listener twice changes nothing.
        mContainerFinish.setOnClickListener(this);
        mBtnFacebook.setOnClickListener(this);
        mBtnTwitter.setOnClickListener(this);
        mBtnInstagram.setOnClickListener(this);


    }

    private void getType() {
        if (getIntent().hasExtra(VIDEO_MEMORY_CUP)) {
            // The id is read only after hasExtra confirms the key; the default of 0 is used only
            // if the extra is not stored as a long.
            videoMemoryCup = VideoMemoryCup.findById(VideoMemoryCup.class, getIntent().getLongExtra(VIDEO_MEMORY_CUP, 0));
            // Loading is asynchronous, so these callbacks can land after playback has started;
            // addThumbnail ignores them while the video plays.
            ImageLoader.getInstance().loadImage(videoMemoryCup.getThumb(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    thumbnail = loadedImage;
                    addThumbnail(thumbnail);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    addThumbnail(null);
                }
            });

            // Without TYPE_SCREEN neither mode method runs, and the containers keep whatever
            // visibility the layout gives them.
            if (getIntent().hasExtra(TYPE_SCREEN)) {
                // The match ignores case, and any other value, MOVIE included, selects the share
                // layout.
                if (getIntent().getStringExtra(TYPE_SCREEN).equalsIgnoreCase(PREVIEW)) {
                    setInformationPreview();
                } else {
                    setInformationShare();
                }
            }

            // A file left on the device is preferred; otherwise the video streams from the
            // record's URL.
            File file = new File(videoMemoryCup.getPath());
            if(file.exists()){
                videoView.setVideoPath(videoMemoryCup.getPath());
            } else {
                videoView.setVideoPath(videoMemoryCup.getUrl());
            }

        }

    }

    /**
     * Preview mode hides the share row and shows the keep-editing and finish actions that lead to
     * onClick.
     */
    private void setInformationPreview() {
        actionBar.setTitle(getString(R.string.movie_preview_title));
        mTitleView.setText(getString(R.string.movie_title_before_post));
        mMovieLabelView.setText(getString(R.string.preview_label));

        mContainerShare.setVisibility(View.GONE);
        mContainerPreview.setVisibility(View.VISIBLE);

        mContainerBackEditing.setOnClickListener(this);
        mContainerFinish.setOnClickListener(this);
    }

    /**
     * Share mode shows the sharing buttons and a label with the record's game date.
     */
    private void setInformationShare() {
        actionBar.setTitle(getString(R.string.movie_title));
        mTitleView.setText(getString(R.string.movie_title_save_gallery));

        String pattern;
        // Day comes first when the language is "pt", matched case-insensitively; every other
        // language gets month first.
        if(BudweiserUtil.getLanguage().equalsIgnoreCase("pt")){
            pattern = "dd/MM/yyyy";
        } else {
            pattern = "MM/dd/yyyy";
        }

        mMovieLabelView.setText(String.format(getString(R.string.movie_label_done), BudweiserUtil.convertDateToString(videoMemoryCup.getDateGame(),pattern)));

        mContainerShare.setVisibility(View.VISIBLE);
        mContainerPreview.setVisibility(View.GONE);

        mBtnFacebook.setOnClickListener(this);
        mBtnInstagram.setOnClickListener(this);
        mBtnTwitter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The VideoView also gets this listener in playVideo, but its id has no case here, so taps
        // on the video act only through onTouch.
        switch (view.getId()) {
            case R.id.movie_player:
                playVideo();
                break;
            case R.id.share_facebook:
                clickBtnFacebook();
                break;
            case R.id.share_instagram:
                // Instagram is tracked as soon as it is tapped, while Facebook and Twitter are
                // tracked only in their success callbacks.
                FlurryUtil.onTrackerParameterizedEvent("Filme/Compartilhar", "rede_social", "instagram");
                clickBtnInstagram();
                break;
            case R.id.share_twitter:
                clickBtnTwitter();
                break;
            case R.id.movie_container_back_editing:
                FlurryUtil.onTrackerCommonEvent("Preview/Continuar Editando");
                // The cancel result is set first; onBackPressed then, in preview mode, also
                // deletes the file and record before the screen closes.
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.movie_container_finish:
                FlurryUtil.onTrackerCommonEvent("Preview/Finalizar");
                clickFinish();
                break;
        }
    }

    /**
     * Disables every share button first so repeated taps cannot start a second share. Only the
     * local file can be posted; if it is missing, the buttons are simply re-enabled with no
     * message.
     */
    private void clickBtnFacebook() {
        enableButtonShare(false);
        final File file = new File(videoMemoryCup.getPath());
        if (file.exists()) {
            if (facebookShare.isLogin()) {
                shareOnFacebook(file);
            } else {
                // Every non-success callback re-enables the buttons, onThinking included; only
                // onLogin goes on to share, and it uses the file checked above.
                facebookShare.loginFacebook(new OnLoginListener() {
                    @Override
                    public void onLogin() {
                        shareOnFacebook(file);
                    }

                    @Override
                    public void onNotAcceptingPermissions(Permission.Type type) {
                        enableButtonShare(true);
                        Toast.makeText(MovieActivity.this, getString(R.string.msg_login_canceled), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onThinking() {
                        enableButtonShare(true);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        enableButtonShare(true);
                        Toast.makeText(MovieActivity.this, getString(R.string.msg_login_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(String s) {
                        enableButtonShare(true);
                        Toast.makeText(MovieActivity.this, getString(R.string.msg_login_canceled), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            enableButtonShare(true);
        }

    }

    /**
     * Shows the wait dialog; each of the three publish outcomes hides it and re-enables the
     * buttons, so none can leave the screen blocked.
     */
    private void shareOnFacebook(File file) {
        showWaitDialog();
        facebookShare.share(file, getString(R.string.msg_share_video_facebook), getString(R.string.title_share_video_facebook), new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                super.onComplete(response);
                hideWaitDialog();
                enableButtonShare(true);
                FlurryUtil.onTrackerParameterizedEvent("Filme/Compartilhar", "rede_social", "facebook");
                Toast.makeText(MovieActivity.this, getString(R.string.msg_share_success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String reason) {
                super.onFail(reason);
                hideWaitDialog();
                enableButtonShare(true);
                Log.d("FACEBOOK", reason);
                Toast.makeText(MovieActivity.this, getString(R.string.msg_share_cancel), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                hideWaitDialog();
                enableButtonShare(true);
                Toast.makeText(MovieActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void clickBtnInstagram() {
        try {
            // A null launch intent means Instagram is not installed, and the code then opens its
            // store page instead.
            Intent i = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (i != null) {

                File video = new File(videoMemoryCup.getPath());
                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + video.getAbsolutePath()));
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, videoMemoryCup.getGame());
                shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));

                startActivity(shareIntent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // The new-task flag starts the store viewer in its own task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(marketIntent);
            }
        } catch (Exception e) {
            // Any exception in either branch, including a failed startActivity, ends in the
            // generic error message and a log entry.
            Toast.makeText(this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
            Log.d("INSTAGRAM", e.getMessage(), e);
        }
    }

    /**
     * Requires the record's shortened URL to be set already, because it is inserted into the tweet
     * text. Buttons are disabled until the listener reports completion or cancel.
     */
    private void shareTwitter() {
        enableButtonShare(false);
        String msg = String.format(getString(R.string.msg_share_video_twitter), videoMemoryCup.getShortenedURL());

        SocialTwitter socialTwitter = new SocialTwitter();
        socialTwitter.share(this, msg, new SharedTwitter.OnShareTwitterListner() {
            @Override
            public void onSharedCompleted(boolean success, long postId, long errorId) {
                enableButtonShare(true);
                if (success) {
                    FlurryUtil.onTrackerParameterizedEvent("Filme/Compartilhar", "rede_social", "twitter");
                    Toast.makeText(MovieActivity.this, getString(R.string.msg_share_success), Toast.LENGTH_LONG).show();
                } else {
                    // errorId arrives as a long and is narrowed for the switch; codes 187 and 186
                    // each get their own message, and any other code gets the generic error.
                    switch ((int) errorId) {
                        case 187:
                            Toast.makeText(MovieActivity.this, getString(R.string.msg_share_duplicate), Toast.LENGTH_LONG).show();
                            break;

                        case 186:
                            Toast.makeText(MovieActivity.this, getString(R.string.toast_twitter_caracters_limit), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(MovieActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            public void onCancelShared() {
                Toast.makeText(MovieActivity.this, getString(R.string.msg_share_cancel), Toast.LENGTH_LONG).show();
                enableButtonShare(true);
            }
        });

        // The inherited progress dialog is dismissed as soon as the share call returns, without
        // waiting for the listener.
        progressDialog.dismiss();
    }

    /**
     * Chooses one of three paths to a shortened URL. A URL already stored on the record is used
     * directly. A stored credential that has not expired allows a request by processId. Otherwise
     * the video is uploaded, and the response supplies the URL.
     */
    private void clickBtnTwitter() {
        showWaitDialog();
        if (!TextUtils.isEmpty(videoMemoryCup.getShortenedURL())) {
            shareTwitter();
        } else if (BudweiserApplication.getInstance().getVideoCredential() != null &&
                BudweiserApplication.getInstance().getVideoCredential().getExpireDate() >= BudweiserUtil.getNow()) {

            VideoService.getShortenedUrl(MovieActivity.this, videoMemoryCup.getProcessId(), new VideoService.OnGetShortenedUrlListener() {
                @Override
                public void onSuccess(JsonObject body) {
                    progressDialog.dismiss();
                    // A null body closes the dialog without sharing or showing a message.
                    if (body != null) {
                        updateVideoAndShare(body);
                    }
                }

                @Override
                public void onError(int statusCode) {
                    enableButtonShare(true);
                    progressDialog.dismiss();
                    Toast.makeText(MovieActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            VideoService.uploadVideo(MovieActivity.this, videoMemoryCup, new VideoService.OnUploadVideoListener() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    // The upload response is passed on just like the shortened-URL response, so it
                    // must also carry a "url" member.
                    updateVideoAndShare(jsonObject);
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int statusCode) {
                    enableButtonShare(true);
                    progressDialog.dismiss();
                    Toast.makeText(MovieActivity.this, getString(R.string.msg_share_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The response must hold a string under "url". Saving it on the record before posting means
     * later Twitter taps take the first branch of clickBtnTwitter and skip the network call.
     */
    private void updateVideoAndShare(JsonObject jsonObject) {
        String shorterUrl = jsonObject.get("url").getAsString();
        videoMemoryCup.setShortenedURL(shorterUrl);
        videoMemoryCup.save();

        shareTwitter();
    }

    /**
     * Clears the static image and post selections in CreateMovieActivity, then returns
     * RESULT_FIRST_USER with MOVIE and the record id, so the caller can reopen this screen in
     * share mode.
     */
    private void clickFinish() {
        CreateMovieActivity.selectedImages = null;
        CreateMovieActivity.selectedPosts = null;
        Intent data = new Intent();
        Bundle b = new Bundle();
        b.putString(TYPE_SCREEN, MOVIE);
        b.putLong(VIDEO_MEMORY_CUP, videoMemoryCup.getId());
        data.putExtras(b);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    private void playVideo() {
        // The play button fades out over 1000 ms and is removed from layout only when the fade
        // ends.
        ViewPropertyAnimator.animate(mImagePlayer).alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mImagePlayer.setVisibility(View.GONE);
            }
        }).start();

        // setBackground exists from API 16 on; older devices use the deprecated
        // setBackgroundDrawable to clear the cover so the video frames show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoView.setBackground(null);
        } else {
            videoView.setBackgroundDrawable(null);
        }

        // Listeners are attached on the first play, so touch-to-pause and the completion handler
        // exist only after this call.
        videoView.setOnClickListener(this);
        videoView.setOnTouchListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.start();


    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Clears the background again once the media is prepared, in case a thumbnail callback set
        // one between start and prepare.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoView.setBackground(null);
        } else {
            videoView.setBackgroundDrawable(null);
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Playback has ended, so addThumbnail's playing check passes, and the stored bitmap, or
        // the default cover when it is null, comes back.
        addThumbnail(thumbnail);
        animationPauseVideo();

    }

    private void pauseVideo() {
        // Does nothing unless the video is playing, so onBackPressed and onTouch can call it at
        // any time.
        if (videoView.isPlaying()) {
            videoView.pause();
            animationPauseVideo();
        }
    }

    private void animationPauseVideo() {
        // The thumbnail image view is hidden, and the fade-in brings the play button back, marking
        // it visible when the animation finishes.
        mImageThumb.setVisibility(View.INVISIBLE);
        ViewPropertyAnimator.animate(mImagePlayer).alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mImagePlayer.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        pauseVideo();
        // In preview mode, going back discards the video: the local file and the stored record are
        // both deleted before finishing. The superclass call still runs after that, in both modes.
        if (getIntent().hasExtra(TYPE_SCREEN) && getIntent().getStringExtra(TYPE_SCREEN).equalsIgnoreCase(PREVIEW)) {
            File file = new File(videoMemoryCup.getPath());
            if(file.exists()){
                file.delete();
            }
            videoMemoryCup.delete();
            finish();
        }
        super.onBackPressed();
    }

    private void addThumbnail(Bitmap bitmap) {
        // A null bitmap, whether from a failed load or none loaded yet, falls back to the default
        // cover drawable. Nothing is drawn while the video plays; onCompletion shows it later.
        if (videoView.isPlaying()) {
            return;
        }
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Wrapping with getResources lets the drawable scale the bitmap for the screen
                // density.
                videoView.setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                videoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        } else {
            videoView.setBackgroundResource(R.drawable.capa_padrao);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch on the video pauses it; returning false lets the event continue to other
        // handlers.
        pauseVideo();
        return false;
    }

    private void enableButtonShare(boolean enable){
        // All three share buttons switch together, and the share flows use this to block new taps
        // while one request is pending.
        mBtnTwitter.setEnabled(enable);
        mBtnFacebook.setEnabled(enable);
        mBtnInstagram.setEnabled(enable);
    }

}
