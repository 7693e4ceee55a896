/*
 * Hub screen where the user collects photos for a movie from three sources. Each source button
 * opens ImagesSelectionActivity with the matching ImagesOrigin. On every resume, per-origin counts
 * are recomputed from CreateMovieActivity.selectedImages, the counters are shown or hidden, and
 * the container gets either the chosen-photos fragment or the empty-state fragment. The done
 * action finishes with RESULT_FIRST_USER only when at least two images are selected.
 * ChosenPhotosFragment calls back through onRefresh to recount.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.ui.fragment.ChosenPhotosFragment;
import br.com.torrario.budweiser.greatexperience.ui.fragment.NoChosenPhotoFragment;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import java.util.List;

public class ChoosePhotosActivity extends BaseActivity implements View.OnClickListener, ChosenPhotosFragment.OnChosenPhotosListener {

	/**
	 * Indica se o usuario autorizou o acesso ao abum do facebook
	 */
	public static boolean		hasFacebookAlbum	= false;
	public static List<Image>	selectedImages;


	/**
	 * Source of an image. Each constant carries a lowercase string that getOrigin, toString and
	 * the reverse lookup getEnum all use.
	 */
	public enum ImagesOrigin {
		DEVICE("device"), FACEBOOK("facebook"), INSTAGRAM("instagram");

		private String	origin;


		private ImagesOrigin(String origin) {
			this.origin = origin;
		}


		public String getOrigin() {
			return this.origin;
		}


		/**
		 * Does a linear, case-insensitive scan, so "Facebook" returns FACEBOOK. A string that
		 * matches none of the three constants throws IllegalArgumentException. Null throws too,
		 * because equalsIgnoreCase(null) is false for every constant.
		 */
		public static ImagesOrigin getEnum(String origin) {
			for (ImagesOrigin c : ImagesOrigin.values()) {
				if (c.getOrigin().equalsIgnoreCase(origin)) {
					return c;
				}
			}
			throw new IllegalArgumentException();
		}


		@Override
		public String toString() {
			return this.getOrigin();
		}
	}


	private RelativeLayout	mFromCameraRollView;
	private RelativeLayout	mFromFacebookView;
	private RelativeLayout	mFromInstagramView;
	private TextView		mDeviceImagesCounter;
	private TextView		mFacebookImagesCounter;
	private TextView		mInstagramImagesCounter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choose_photos);

		this.initViews();
	}


	private void initViews() {
		mFromCameraRollView = (RelativeLayout) this.findViewById(R.id.choose_photos_from_camera_roll_button);
		mFromFacebookView = (RelativeLayout) this.findViewById(R.id.choose_photos_from_facebook_button);
		mFromInstagramView = (RelativeLayout) this.findViewById(R.id.choose_photos_from_instagram_button);
		mDeviceImagesCounter = (TextView) this.findViewById(R.id.device_images_counter);
		mFacebookImagesCounter = (TextView) this.findViewById(R.id.facebook_images_counter);
		mInstagramImagesCounter = (TextView) this.findViewById(R.id.instagram_images_counter);

		mFromCameraRollView.setOnClickListener(this);
		mFromFacebookView.setOnClickListener(this);
		mFromInstagramView.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Counts are recomputed on every resume from the static list on CreateMovieActivity, so
		// they reflect whatever that list holds now.
		int total = this.updateImagesCounter();

		if (total > 0) {
			// A dialog tip appears on each resume while more than 50 images are selected; exactly
			// 50 shows no dialog.
			if (total > 50) {
				
				BudweiserUtil.showMessage(this, getSupportFragmentManager(), 
						getString(R.string.title_dialog_images_selecton_tip), 
						getString(R.string.message_dialog_images_selecton_tip),
						getString(R.string.dialog_button_ok));
			}

			// A fresh fragment replaces the old one on each resume. The listener lets it call
			// onRefresh.
			ChosenPhotosFragment fragment = ChosenPhotosFragment.newInstance();
			fragment.setOnChosenPhotosListener(this);
			this.changeFragment(fragment, R.id.selected_photos_container, false);
		} else {
			this.changeFragment(NoChosenPhotoFragment.newInstance(), R.id.selected_photos_container, false);
		}
	}


	/**
	 * Handles each origin in turn. For each origin with at least one image it logs an analytics
	 * event, sets the plural counter text and adds to the total; other counters are hidden. For
	 * example, 3 device and 2 Instagram images return 5 and hide the Facebook counter. Events are
	 * logged on every call, from resume and from refresh alike.
	 */
	private int updateImagesCounter() {
		int total = 0;
		int counter;

		counter = this.countImagesFromOrigin(ImagesOrigin.DEVICE);
		if (counter > 0) {
			FlurryUtil.onTrackerParameterizedEvent("Fotos", "Nome_do_local", "biblioteca");
			mDeviceImagesCounter.setText(getResources().getQuantityString(R.plurals.choose_photos_album_selected_photos_counter, counter, counter));
			mDeviceImagesCounter.setVisibility(View.VISIBLE);
			total += counter;
		} else {
			mDeviceImagesCounter.setVisibility(View.GONE);
		}

		counter = this.countImagesFromOrigin(ImagesOrigin.FACEBOOK);
		if (counter > 0) {
			FlurryUtil.onTrackerParameterizedEvent("Fotos", "Nome_do_local", "facebook");
			mFacebookImagesCounter.setText(getResources().getQuantityString(R.plurals.choose_photos_album_selected_photos_counter, counter, counter));
			mFacebookImagesCounter.setVisibility(View.VISIBLE);
			total += counter;
		} else {
			mFacebookImagesCounter.setVisibility(View.GONE);
		}

		counter = this.countImagesFromOrigin(ImagesOrigin.INSTAGRAM);
		if (counter > 0) {
			FlurryUtil.onTrackerParameterizedEvent("Fotos", "Nome_do_local", "instagram");
			mInstagramImagesCounter.setText(getResources().getQuantityString(R.plurals.choose_photos_album_selected_photos_counter, counter, counter));
			mInstagramImagesCounter.setVisibility(View.VISIBLE);
			total += counter;
		} else {
			mInstagramImagesCounter.setVisibility(View.GONE);
		}

		return total;
	}


	/**
	 * Compares by identity, which works for enum constants. A null list gives 0, and images with a
	 * null origin are never counted.
	 */
	private int countImagesFromOrigin(ImagesOrigin origin) {
		int counter = 0;

		if (CreateMovieActivity.selectedImages == null) {
			return counter;
		}

		for (Image i : CreateMovieActivity.selectedImages) {
			if (i.getOrigin() == origin)
				counter++;
		}

		return counter;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.finish_step, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		if (item.getItemId() == R.id.action_done) {
			// With no list, or fewer than two images, a centred toast is shown, the screen stays
			// open and false is returned.
			if (CreateMovieActivity.selectedImages == null || CreateMovieActivity.selectedImages.size() < 2) {
				Toast toast = Toast.makeText(ChoosePhotosActivity.this, getString(R.string.choose_photos_select_photo_text), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				setResult(RESULT_FIRST_USER);
				finish();
				handled = true;
			}
		} else {
			// Any other item, including home, is treated as back and sets RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			this.onBackPressed();
			handled = true;
		}

		return handled;
	}


	@Override
	public void onClick(View v) {
		// Each source passes its ImagesOrigin under the "origin" key. Any other view id does
		// nothing.
		switch (v.getId()) {
		case R.id.choose_photos_from_camera_roll_button:
			openActivity(ChoosePhotosActivity.this, ImagesSelectionActivity.class, "origin", ImagesOrigin.DEVICE);
			break;

		case R.id.choose_photos_from_facebook_button:
			openActivity(ChoosePhotosActivity.this, ImagesSelectionActivity.class, "origin", ImagesOrigin.FACEBOOK);
			break;

		case R.id.choose_photos_from_instagram_button:
			openActivity(ChoosePhotosActivity.this, ImagesSelectionActivity.class, "origin", ImagesOrigin.INSTAGRAM);
			break;

		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		if (CreateMovieActivity.selectedImages != null) {
			/**
			 * Reinicia o estado de acesso ao facebook
			 */
			hasFacebookAlbum = false;
		}

		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}


	@Override
	public void onRefresh() {
		this.updateImagesCounter();
	}

}
