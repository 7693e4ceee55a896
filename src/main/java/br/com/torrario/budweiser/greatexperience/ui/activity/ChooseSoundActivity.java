/*
 * Lists music tracks fetched asynchronously, lets the user preview them and returns the chosen
 * one. The activity is itself the FindCallback: onSucess fills a SoundAdapter whose play/stop
 * button toggles playback through the inherited playableProxy. onItemClick stores the track in
 * CreateMovieActivity.selectedMusic and finishes with RESULT_FIRST_USER. mButtonPlayStop holds the
 * last tapped button so that onStopping can clear its selected state. The proxy follows onStart
 * and onStop, and onStop first stops any running track.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.FindService;
import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.PlayableMusic;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Music;
import br.com.torrario.budweiser.greatexperience.ui.adapter.SoundAdapter;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import java.util.List;

public class ChooseSoundActivity extends BaseActivity implements FindCallback<Music>, AdapterView.OnItemClickListener {

	private ListView		mListView;
	private LinearLayout	mLoadingView;
	/**
	 * Last play/stop button tapped. Its selected state marks that row as playing.
	 */
	private ImageView		mButtonPlayStop;

	/**
	 * Track taken from the tag of the last button that started playback. It is only a preview
	 * choice; the returned track is set in onItemClick.
	 */
	private Music					selectedMusic;
	private SoundAdapter			mAdapter;
	private List<Music>				musics;
	private FindService<Music>		musicFindService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_sound);

		mListView = (ListView) this.findViewById(R.id.choose_sound_list_view);
		mLoadingView = (LinearLayout) this.findViewById(R.id.progress_layout);

		mListView.setOnItemClickListener(this);

		this.fetchMusics();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The proxy lifecycle mirrors the activity's. onStop stops playback first and then calls
		// the proxy's onStop.
		this.playableProxy.onStart();
	}


	@Override
	protected void onStop() {
		if (this.playableProxy.isPlaying()) {
			this.playableProxy.stop(true);
		}
		this.playableProxy.onStop();
		super.onStop();
	}


	private void fetchMusics() {
		musicFindService = Music.find(musics);
		musicFindService.findAsync(this);
	}


	@Override
	public void onSucess(List<Music> musics) {
		// Loading is hidden whatever the outcome. A null or empty list returns early and leaves
		// the list view as it is.
		this.mLoadingView.setVisibility(View.GONE);

		if (musics == null || musics.size() <= 0)
			return;

		mListView.setVisibility(View.VISIBLE);
		mAdapter = new SoundAdapter(ChooseSoundActivity.this, R.layout.choose_sound_list_item, musics, new View.OnClickListener()
		{

			@Override
			public void onClick(View viewPlayStop) {
				ChooseSoundActivity.this.mButtonPlayStop = ((ImageView) viewPlayStop);

				// A selected button means its track is playing, so the tap stops it. Otherwise the
				// track stored in the button's tag is played.
				if (mButtonPlayStop.isSelected()) {
					ChooseSoundActivity.this.playableProxy.stop(true);
				} else {
					ChooseSoundActivity.this.selectedMusic = (Music) viewPlayStop.getTag();
					ChooseSoundActivity.this.play(ChooseSoundActivity.this.selectedMusic);
				}

				mButtonPlayStop.setSelected(!mButtonPlayStop.isSelected());
			}

		});
		mListView.setAdapter(mAdapter);
	}


	@Override
	public void onError(CallbackException exception) {
		this.mLoadingView.setVisibility(View.GONE);
		showInternalErrorDialog();
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row's item is stored statically on CreateMovieActivity, and the analytics label is
		// "artist - name".
		CreateMovieActivity.selectedMusic = (Music) adapterView.getAdapter().getItem(position);

		FlurryUtil.onTrackerParameterizedEvent("Escolher Som", "musica_escolhida", CreateMovieActivity.selectedMusic.getArtist() + " - " + CreateMovieActivity.selectedMusic.getName());
		
		setResult(RESULT_FIRST_USER);
		finish();
	}


	@Override
	public void onPlaying() {
		super.onPlaying();
	}


	@Override
	public void onStarting() {
		super.onStarting();
	}


	@Override
	public void onStopping() {
		// Clears the last tapped button when playback stops.
		mButtonPlayStop.setSelected(false);
		super.onStopping();
	}


	/**
	 * Wraps the track in a single-entry progressive Playable. If something is already playing, it
	 * is stopped and the new track starts 750 ms later through a Handler created on the calling
	 * thread; otherwise it starts at once.
	 */
	private void play(final Music music) {
		final PlayableMusic playableMusic = new PlayableMusic();
		playableMusic.setArtistName(music.getArtist());
		playableMusic.setMusicName(music.getName());
		playableMusic.setStreamUrl(music.getUrl());
		playableMusic.setId(music.get_id());

		final Playable playable = new Playable();
		playable.addPlayableMusic(playableMusic);
		playable.setType(Playable.Type.PROGRESSIVE);

		boolean isStop = false;
		
		if (this.playableProxy.isPlaying()) {
			isStop = true;
			this.playableProxy.stop(true);
		}
		
		// give the stopped playback a moment before starting the next track
		if (isStop) {
			final Handler handler = new Handler();
			Runnable run = new Runnable()
			{

				@Override
				public void run() {
					ChooseSoundActivity.this.playableProxy.play(playable);
					// Removes any still-queued copy of this runnable from the handler after
					// playback starts.
					handler.removeCallbacks(this);
				}
			};
			handler.postDelayed(run, 750L);
		} else {
			this.playableProxy.play(playable);
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Home goes through onBackPressed, so it also sets RESULT_CANCELED. Other items go to the
		// base handling.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

}
