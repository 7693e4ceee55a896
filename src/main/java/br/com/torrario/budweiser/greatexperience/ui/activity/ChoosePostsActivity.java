/*
 * Hub screen for picking social posts for a movie from Twitter or Facebook. Source buttons open
 * PostsSelectionActivity with an "origin" string. Each resume shows the chosen-posts or the
 * empty-state fragment, depending on CreateMovieActivity.selectedPosts. The done action sets
 * isDone and finishes, with RESULT_FIRST_USER only when posts were picked. Any other exit leaves
 * isDone false, so onDestroy removes the picks from the video content and clears the list.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.ui.fragment.ChosenPostsFragment;
import br.com.torrario.budweiser.greatexperience.ui.fragment.NoChosenPostFragment;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

public class ChoosePostsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Checked in onDestroy; only the done action of this screen sets it.
	 */
	private boolean isDone = false;

	private RelativeLayout mFromTwitterView;
	private RelativeLayout mFromFacebookView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_posts);
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A null or empty selection shows the empty-state fragment. The choice is made again on
		// every resume, so the container follows the current list.
		if(CreateMovieActivity.selectedPosts == null || CreateMovieActivity.selectedPosts.size() == 0){
			changeFragment(NoChosenPostFragment.newInstance(), R.id.selected_posts_container, false);
		}else{
			changeFragment(ChosenPostsFragment.newInstance(), R.id.selected_posts_container, false);
		}
		
	}

	private void initViews(){
		mFromTwitterView = (RelativeLayout) findViewById(R.id.choose_posts_from_twitter);
		mFromFacebookView = (RelativeLayout) findViewById(R.id.choose_posts_from_facebook);

		mFromTwitterView.setOnClickListener(this);
		mFromFacebookView.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.finish_step, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_done) {
			// Set before finish so onDestroy keeps the selection, even when the list is empty and
			// the result is cancelled.
			isDone = true;
			
			if(CreateMovieActivity.selectedPosts.size() > 0) {
				FlurryUtil.onTrackerCommonEvent("Posts/Enviar post");
				setResult(RESULT_FIRST_USER);
			}
			else {
				setResult(RESULT_CANCELED);
			}
			
			finish();
		}
		else {
			// Any other item, such as home, goes through onBackPressed and so sets
			// RESULT_CANCELED.
			this.onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving without pressing done discards the picked posts, from the video content too.
		if(!isDone) {
			for(Post post : CreateMovieActivity.selectedPosts)
				CreateMovieActivity.videoContent.removePost(post);
			CreateMovieActivity.selectedPosts.clear();
		}
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A view id that matches neither case still opens the selection screen, with an empty
		// bundle.
		Bundle bundle = new Bundle();

		switch (v.getId()) {
		case R.id.choose_posts_from_facebook:
			FlurryUtil.onTrackerParameterizedEvent("Posts", "escolher_post", "facebook");
			bundle.putString("origin", "facebook");
			break;
			
		case R.id.choose_posts_from_twitter:
			FlurryUtil.onTrackerParameterizedEvent("Posts", "escolher_post", "twitter");
			bundle.putString("origin", "twitter");
			break;

		default:
			break;
		}

		openActivity(ChoosePostsActivity.this, PostsSelectionActivity.class, bundle);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

}
