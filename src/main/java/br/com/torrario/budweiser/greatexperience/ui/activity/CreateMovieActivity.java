/*
 * Collects the parts of a user video (a title, a match, photos, posts and a sound) into a static
 * VideoContent and static selection fields, then hands off to a loading screen. Each step row
 * opens a chooser screen with request code 1 to 4. The choosers fill the static selections, and
 * onActivityResult copies the match and music into videoContent and restyles the row as done or
 * undone. The finish row turns gold once a match and at least two images are chosen. Tapping it
 * checks the network, the title, the steps and a photo limit before starting the loading screen
 * with request 2371, whose result may open the movie screen and then closes this one.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Match;
import br.com.torrario.budweiser.greatexperience.model.Music;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.model.videoapi.VideoContent;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CreateMovieActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {

	// Widgets related
	private EditText mVideoTitleView;
	private RelativeLayout mScanContainerView;
	private RelativeLayout mMatchContainerView;
	private RelativeLayout mPhotosContainerView;
	private RelativeLayout mPostsContainerView;
	private RelativeLayout mSoundContainerView;
	private RelativeLayout mFlagsContainerView;
	private TextView mMatchTextView;
	private TextView mPhotosTextView;
	private TextView mPostsTextView;
	private TextView mSoundTextView;
	private TextView mSelectedPhotosView;
	private TextView mSelectedPostsView;
	private ImageView mTitleDoneView;
	private ImageView mMatchIconView;
	private ImageView mPhotosIconView;
	private ImageView mPostsIconView;
	private ImageView mSoundIconView;
	private ImageView mMatchArrowView;
	private ImageView mPhotosArrowView;
	private ImageView mPostsArrowView;
	private ImageView mSoundArrowView;
	private ImageView mFlag1View;
	private ImageView mFlag2View;
	private View mFirstSeparatorView;
	private View mSecondSeparatorView;
	private View mThirdSeparatorView;
	private View mFourthSeparatorView;
	private RelativeLayout mButtonFinishView;
	private ImageView mFinishIconView;
	private TextView mLabelButtonView;
	
	// Video's fields
	public static VideoContent videoContent;
	/**
	 * These static selections are filled by the chooser screens, not in this class. selectedMatch
	 * and selectedMusic must be non-null when their steps return RESULT_FIRST_USER.
	 */
	public static Match selectedMatch;
	/**
	 * Set to null by onBackPressed, so every reader here either null-checks it or runs only after
	 * onCreate has made a new list.
	 */
	public static List<Image> selectedImages;
	public static List<Post> selectedPosts;
	public static Music selectedMusic;
	
	// Constants
	private final int VIDEO_TITLE_MAX_LENGTH = 35;
	
	// Local Field
	private boolean hasAllSteps = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_movie);
		// A new VideoContent, no match and new post and image lists are made on every creation.
		// selectedMusic is not reset, so it keeps its earlier value.
		videoContent = new VideoContent();
		selectedMatch = null;
		// The user id comes from the application's current or stored user, and the language from a
		// string resource, so it follows the resource set chosen for the device.
		videoContent.setUserId(BudweiserApplication.getInstance().getUserOrStored().get_id());
		videoContent.setLang(this.getString(R.string.create_movie_language_parameter));
		selectedPosts = new ArrayList<Post>();
		selectedImages = new ArrayList<Image>();
		// Must run after setContentView, since every lookup in initViews searches the inflated
		// layout.
		initViews();
	}


	private void initViews() {
		// Finding views
		mVideoTitleView = (EditText) findViewById(R.id.create_movie_video_title);
		mScanContainerView = (RelativeLayout) findViewById(R.id.create_movie_scan_step);
		mMatchContainerView = (RelativeLayout) findViewById(R.id.create_movie_match_step);
		mPhotosContainerView = (RelativeLayout) findViewById(R.id.create_movie_photos_step);
		mPostsContainerView = (RelativeLayout) findViewById(R.id.create_movie_posts_step);
		mSoundContainerView = (RelativeLayout) findViewById(R.id.create_movie_sound_step);
		mFlagsContainerView = (RelativeLayout) findViewById(R.id.create_movie_flags_container);
		mMatchTextView = (TextView) findViewById(R.id.create_movie_label_match);
		mPhotosTextView = (TextView) findViewById(R.id.create_movie_label_photos);
		mPostsTextView = (TextView) findViewById(R.id.create_movie_label_posts);
		mSoundTextView = (TextView) findViewById(R.id.create_movie_label_sound);
		mSelectedPhotosView = (TextView) findViewById(R.id.create_movie_label_selected_photos);
		mSelectedPostsView = (TextView) findViewById(R.id.create_movie_label_selected_posts);
		mTitleDoneView = (ImageView) findViewById(R.id.step_title_completed);
		mMatchIconView = (ImageView) findViewById(R.id.create_movie_icon_match);
		mPhotosIconView = (ImageView) findViewById(R.id.create_movie_icon_photos);
		mPostsIconView = (ImageView) findViewById(R.id.create_movie_icon_posts);
		mSoundIconView = (ImageView) findViewById(R.id.create_movie_icon_sound);
		mMatchArrowView = (ImageView) findViewById(R.id.create_movie_arrow_match);
		mPhotosArrowView = (ImageView) findViewById(R.id.create_movie_arrow_photos);
		mPostsArrowView = (ImageView) findViewById(R.id.create_movie_arrow_posts);
		mSoundArrowView = (ImageView) findViewById(R.id.create_movie_arrow_sound);
		mFlag1View = (ImageView) findViewById(R.id.team1_flag);
		mFlag2View = (ImageView) findViewById(R.id.team2_flag);
		mFirstSeparatorView = findViewById(R.id.first_separator);
		mSecondSeparatorView = findViewById(R.id.second_separator);
		mThirdSeparatorView = findViewById(R.id.third_separator);
		mFourthSeparatorView = findViewById(R.id.fourth_separator);
		mButtonFinishView = (RelativeLayout) findViewById(R.id.create_movie_button_finish);
		mFinishIconView = (ImageView) findViewById(R.id.create_movie_icon_finish);
		mLabelButtonView = (TextView) findViewById(R.id.create_movie_label_finish);
		
		// Setting listeners
		mScanContainerView.setOnClickListener(this);
		mMatchContainerView.setOnClickListener(this);
		mPhotosContainerView.setOnClickListener(this);
		mPostsContainerView.setOnClickListener(this);
		mSoundContainerView.setOnClickListener(this);
		mButtonFinishView.setOnClickListener(this);
		mVideoTitleView.setOnEditorActionListener(this);
		mVideoTitleView.addTextChangedListener(getTextWatcher());
	}
	
	
	/**
	 * Because validation runs on each text change, a title longer than 35 characters brings up the
	 * limit dialog again on every further keystroke while it stays too long.
	 */
	private TextWatcher getTextWatcher() {
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Any exception thrown during validation is discarded here, so the edit itself
					// still goes through.
					validateTitle();
				} catch (Exception err) {}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_movie_scan_step:
			// Opened without a request code, so onActivityResult gets nothing back from the scan
			// screen.
			openActivity(this, ScanActivity.class);
			break;
		case R.id.create_movie_match_step:
			FlurryUtil.onTrackerCommonEvent("Criar novo filme/Jogo");
			stepMatch();
			break;
		case R.id.create_movie_photos_step:
			FlurryUtil.onTrackerCommonEvent("Criar novo filme/fotos");
			stepPhotos();
			break;
		case R.id.create_movie_posts_step:
			FlurryUtil.onTrackerCommonEvent("Criar novo filme/Posts");
			stepPosts();
			break;
		case R.id.create_movie_sound_step:
			FlurryUtil.onTrackerCommonEvent("Criar novo filme/Som");
			stepSound();
			break;
		case R.id.create_movie_button_finish:
			// The network check comes first; without a connection only the dialog shows.
			// hasAllSteps is refreshed only in onActivityResult, so before any chooser has
			// returned a finish tap does nothing.
			if (!AndroidUtils.isNetworkAvailable(CreateMovieActivity.this)) {
				this.showNoConnectionDialog();
			} else if (validateTitle() && hasAllSteps) {
				// Example: with a title and one post the limit is 95, so 96 selected images bring
				// up the limit dialog instead of the loading screen.
				final int maxImages = getPhotosLimit();
				if (selectedImages.size() > maxImages) {
					String message = String.format(getString(R.string.message_dialog_images_limit_exceeded), maxImages);
					BudweiserUtil.showMessage(this,
							getSupportFragmentManager(),
							getString(R.string.title_dialog_images_limit_exceeded),
							message, 
							getString(R.string.dialog_button_ok));
				} else {
					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					// selectedMatch is non-null here because hasAllSteps requires it. Its JSON
					// form travels under the "match" key.
					bundle.putString("match", gson.toJson(selectedMatch));
					openActivity(this, LoadingActivity.class, bundle, 2371);
				}
			}
			break;
		}
	}


	/**
	 * Request codes 1 to 4 used by the step openers must match the cases in onActivityResult;
	 * changing one without the other leaves the step row unchanged when the chooser returns.
	 */
	private void stepMatch() {
		openActivity(this, ChooseMatchActivity.class, 1);
	}


	private void stepPhotos() {
		openActivity(this, ChoosePhotosActivity.class, 2);
	}


	private void stepPosts() {
		openActivity(this, ChoosePostsActivity.class, 3);
	}


	private void stepSound() {
		openActivity(this, ChooseSoundActivity.class, 4);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_FIRST_USER is the chooser's confirmed result; only this path copies selections
		// into videoContent and marks a row completed.
		if (resultCode == Activity.RESULT_FIRST_USER) {
			int counter = 0;
			switch (requestCode) {
			case 1:
				// Needs a non-null selectedMatch whose team lists are non-empty. Each flag
				// drawable is looked up by the first team entry's flag name plus "_p".
				videoContent.setMatch(selectedMatch.getMatch());
				mFlag1View.setImageResource(BudweiserUtil.loadDrawableFromName(this, selectedMatch.getTeam1().get(0).getFlag() + "_p"));
				mFlag2View.setImageResource(BudweiserUtil.loadDrawableFromName(this, selectedMatch.getTeam2().get(0).getFlag() + "_p"));
				mFlagsContainerView.setVisibility(View.VISIBLE);
				FlurryUtil.onTrackerParameterizedEvent("Jogo", "Jogo", selectedMatch.getTeam1().get(0).getName()+" x "+selectedMatch.getTeam2().get(0).getName());
				setStepCompleted(mMatchContainerView, mMatchTextView, mMatchIconView, R.drawable.ic_jogo_on, mMatchArrowView, mFirstSeparatorView);
				break;
			case 2:
				// The photos row is marked completed even when zero images came back; only the
				// count label is hidden.
				counter = selectedImages.size();
				if (counter > 0) {
					String label = getResources().getQuantityString(R.plurals.create_movie_label_photos_selected, counter, counter);
					mSelectedPhotosView.setText(label);
					mSelectedPhotosView.setVisibility(View.VISIBLE);
				} else {
					mSelectedPhotosView.setVisibility(View.GONE);
				}
				setStepCompleted(mPhotosContainerView, mPhotosTextView, mPhotosIconView, R.drawable.ic_fotos_on, mPhotosArrowView, mSecondSeparatorView);
				break;
			case 3:
				counter = selectedPosts.size();
				if (counter > 0) {
					String label = getResources().getQuantityString(R.plurals.create_movie_label_posts_selected, counter, counter);
					mSelectedPostsView.setText(label);
					mSelectedPostsView.setVisibility(View.VISIBLE);
				} else {
					mSelectedPostsView.setVisibility(View.GONE);
				}
				setStepCompleted(mPostsContainerView, mPostsTextView, mPostsIconView, R.drawable.ic_posts_on, mPostsArrowView, mThirdSeparatorView);
				break;
			case 4:
				videoContent.setMusic(selectedMusic.getMusic());
				setStepCompleted(mSoundContainerView, mSoundTextView, mSoundIconView, R.drawable.ic_som_on, mSoundArrowView, mFourthSeparatorView);
				break;
			// data must be non-null for this case. The movie screen gets all of the loading
			// screen's extras, but only when both keys are present. This screen finishes either
			// way, and the return skips the finish-button restyle below.
			case 2371:
				if (data.hasExtra("type_screen") && data.hasExtra("video_memory_cup")) {
					openActivity(CreateMovieActivity.this, MovieActivity.class, data.getExtras());
				}
				finish();
				return;
			}
		}
		// A cancel only matters for photos and posts. If a selection is still non-empty, the row
		// keeps its state and the count is refreshed; if it is empty, the row goes back to its
		// undone look. Cancels from the match and sound choosers change nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			int counter = 0;
			switch (requestCode) {
			case 2:
				counter = selectedImages.size();
				if (counter > 0) {
					String label = getResources().getQuantityString(R.plurals.create_movie_label_photos_selected, counter, counter);
					mSelectedPhotosView.setText(label);
					mSelectedPhotosView.setVisibility(View.VISIBLE);
				} else {
					mSelectedPhotosView.setVisibility(View.GONE);
					setStepCanceled(mPhotosContainerView, mPhotosTextView, mPhotosIconView, R.drawable.ic_fotos_off, mPhotosArrowView, mSecondSeparatorView);
				}
				break;
			case 3:
				counter = selectedPosts.size();
				if (counter > 0) {
					String label = getResources().getQuantityString(R.plurals.create_movie_label_posts_selected, counter, counter);
					mSelectedPostsView.setText(label);
					mSelectedPostsView.setVisibility(View.VISIBLE);
				} else {
					mSelectedPostsView.setVisibility(View.GONE);
					setStepCanceled(mPostsContainerView, mPostsTextView, mPostsIconView, R.drawable.ic_posts_off, mPostsArrowView, mThirdSeparatorView);
				}
				break;
			}
		}
		// Runs after every handled result and refreshes hasAllSteps whichever way it turns out;
		// only the enabled look of the finish button is applied here.
		if (hasAllRequiredSteps()) {
			mButtonFinishView.setBackgroundColor(getResources().getColor(R.color.gold_text_color));
			mFinishIconView.setImageDrawable(getResources().getDrawable(R.drawable.check_preto));
			mLabelButtonView.setTextColor(getResources().getColor(R.color.button_text_color));
		}
	}
	
	
	/**
	 * The completed look: a translucent row background, a white check in place of the arrow, and
	 * the row's separator set to the plain background color.
	 */
	private void setStepCompleted(RelativeLayout stepContainer, TextView stepLabel, ImageView stepIcon, int imageResource, ImageView stepArrow, View separator) {
		stepContainer.setBackgroundColor(getResources().getColor(R.color.activity_background_with_alpha_20));
		stepLabel.setTextColor(getResources().getColor(R.color.edit_text_color_not_filled));
		stepIcon.setImageResource(imageResource);
		stepArrow.setImageResource(R.drawable.check_branco);
		separator.setBackgroundColor(getResources().getColor(R.color.activity_background));
	}
	
	
	/**
	 * The reverse of setStepCompleted: the plain background, gold label and gold arrow, with the
	 * separator set to the translucent color.
	 */
	private void setStepCanceled(RelativeLayout stepContainer, TextView stepLabel, ImageView stepIcon, int imageResource, ImageView stepArrow, View separator) {
		stepContainer.setBackgroundColor(getResources().getColor(R.color.activity_background));
		stepLabel.setTextColor(getResources().getColor(R.color.gold_text_color));
		stepIcon.setImageResource(imageResource);
		stepArrow.setImageResource(R.drawable.seta_gold);
		separator.setBackgroundColor(getResources().getColor(R.color.activity_background_with_alpha_20));
	}
	
	
	/**
	 * Only a match and at least two images are required; the title, posts and sound are optional.
	 * Example: a match plus one image gives false. The result is also cached in hasAllSteps for
	 * onClick.
	 */
	private boolean hasAllRequiredSteps() {
		boolean result = true;
		if (selectedMatch == null || selectedImages == null || selectedImages.size() < 2) {
			this.hasAllSteps = false;
			result = false;
		} else {
			this.hasAllSteps = true;
		}
		return result;
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the framework's default Done handling still run after validation.
		if (actionId == EditorInfo.IME_ACTION_DONE)
			validateTitle();
		return false;
	}
	
	
	
	/**
	 * Returns false only when the title is longer than 35 characters. In that case the dialog
	 * shows, the check mark hides and videoContent keeps whatever title it held before. Example:
	 * 36 characters gives false and leaves the stored title unchanged.
	 */
	private boolean validateTitle() {
		boolean valid = true;
		// An empty title is valid but gets no check mark, and clears the previously stored title.
		if (TextUtils.isEmpty(mVideoTitleView.getText().toString())) {
			mTitleDoneView.setVisibility(View.GONE);
			videoContent.setTitle(null);
		} else if (!TextUtils.isEmpty(mVideoTitleView.getText().toString()) && mVideoTitleView.getText().toString().length() <= VIDEO_TITLE_MAX_LENGTH) {
			mTitleDoneView.setVisibility(View.VISIBLE);
			videoContent.setTitle(mVideoTitleView.getText().toString());
		} else {
			BudweiserUtil.showMessage(this,
					getSupportFragmentManager(),
					getString(R.string.title_dialog_characters_limit),
					getString(R.string.message_dialog_video_title_characters_limit),
					getString(R.string.dialog_button_ok));
			mTitleDoneView.setVisibility(View.GONE); 
			valid = false;
		}
		return valid;
	}
	
	
	/**
	 * The base is 125 images, a title takes away 10 and each post takes away 20. For example, no
	 * title with two posts gives 85, and a title with no posts gives 115. Three or more posts give
	 * 0, so any selected image goes over the limit.
	 */
	private int getPhotosLimit() {
		return TextUtils.isEmpty(videoContent.getTitle()) && selectedPosts.size() == 0 ? 125 :
			   TextUtils.isEmpty(videoContent.getTitle()) && selectedPosts.size() == 1 ? 105 :
			   TextUtils.isEmpty(videoContent.getTitle()) && selectedPosts.size() == 2 ? 85 :
			   !TextUtils.isEmpty(videoContent.getTitle()) && selectedPosts.size() == 0 ? 115 :
			   !TextUtils.isEmpty(videoContent.getTitle()) && selectedPosts.size() == 1 ? 95 :
			   !TextUtils.isEmpty(videoContent.getTitle()) && selectedPosts.size() == 2 ? 75 :
				   0;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home action goes through onBackPressed, so the selection cleanup there also
		// runs.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onBackPressed() {
		// Clearing the list before dropping it also empties it for any holder of the same
		// reference. Once selectedImages is null, hasAllRequiredSteps returns false until onCreate
		// makes a new list.
		if (selectedImages != null) {
			selectedImages.clear();
			selectedImages = null;
			ChoosePhotosActivity.hasFacebookAlbum = false;
		}
		super.onBackPressed();
	}
}
