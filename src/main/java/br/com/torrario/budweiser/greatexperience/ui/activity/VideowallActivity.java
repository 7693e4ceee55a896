/*
 * Fetches videowall Menu items, lists only the active ones and opens RadioActivity for the tapped
 * item. A tap needs network, records a tracking event and passes the Menu and a title as extras.
 * If the player is busy with a different videowall or a radio provider, playback is stopped and
 * the launch waits 750 ms after a clear. playableProxy comes from BaseActivity and is started and
 * stopped with the activity. On an empty, failed or all-inactive fetch, a long toast is shown.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.FindService;
import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.android.player.PlayerApplication;
import br.com.torrario.android.player.service.radiola.RadiolaService;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Menu;
import br.com.torrario.budweiser.greatexperience.provider.VideowallProvider;
import br.com.torrario.budweiser.greatexperience.ui.adapter.VideowallAdapter;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import java.util.ArrayList;
import java.util.List;

public class VideowallActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private FindService<Menu> menuFindService;

	private ListView list;

	private ProgressBar progress;

	/**
	 * Passed to Menu.buildFind and later to the adapter. loadActiveMenus appends only items whose
	 * isActive is true.
	 */
	private List<Menu> menus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videowall);

		menus = new ArrayList<Menu>();

		progress = (ProgressBar) findViewById(R.id.videowall_progress);
		// The progress bar and the list both start hidden. fetchMenus shows the progress bar, and
		// the list appears only once at least one active item is loaded.
		progress.setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.videowall_listview);
		list.setOnItemClickListener(this);
		list.setVisibility(View.GONE);

		fetchMenus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		playableProxy.onStart();
	}

	@Override
	protected void onStop() {
		// The player proxy is stopped before the find is cancelled, mirroring onStart.
		playableProxy.onStop();

		if (menuFindService != null) {
			menuFindService.cancelWork(true);
		}
		super.onStop();
	}

	private void fetchMenus() {

		progress.setVisibility(View.VISIBLE);

		menuFindService = Menu.buildFind(menus);

		menuFindService.findAsync(new FindCallback<Menu>() {
			@Override
			public void onSucess(List<Menu> result) {
				progress.setVisibility(View.GONE);
				// A null or empty result gets the same error toast as a failed request.
				if (result != null && result.size() > 0) {
					loadActiveMenus(result);
				} else {
					showFetchMenusError();
				}
			}

			@Override
			public void onError(CallbackException e) {
				progress.setVisibility(View.GONE);
				showFetchMenusError();
			}
		});
	}

	private void loadActiveMenus(List<Menu> items) {
		// Appends without clearing first. The only caller is the single fetch started in onCreate.
		for (Menu item : items) {
			if (item.isActive()) {
				menus.add(item);
			}
		}

		// If every fetched item is inactive, the list stays hidden and the error toast is shown.
		if (menus.size() > 0) {
			list.setAdapter(new VideowallAdapter(this, menus));
			list.setVisibility(View.VISIBLE);
		} else {
			showFetchMenusError();
		}
	}

	private void showFetchMenusError() {
		Toast.makeText(this, getString(R.string.videowall_fetch_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final Menu menu = (Menu) parent.getItemAtPosition(position);

		// Without a network connection nothing is tracked or launched; only the no-connection
		// dialog appears.
		if (AndroidUtils.isNetworkAvailable(this)) {

			// The event name is the title after a prefix, e.g. title "Lobby" gives
			// "Videowalls/Lobby".
			FlurryUtil.onTrackerCommonEvent(String.format("Videowalls/%s", menu.getTitle()));

			final Intent intent = new Intent(this, RadioActivity.class);
			intent.putExtra("PARAM_VIDEOWALL", menu);
			intent.putExtra("PARAM_TITLE", getString(R.string.label_videowall_airports));

			// Example: videowall A is playing and B is tapped, so isSameVideowall is false and
			// playback stops before the delayed launch. Tapping A again while A plays starts the
			// activity directly and keeps playback. When nothing is playing, the activity always
			// starts at once.
			if (playableProxy.isPlaying() && (!isSameVideowall(menu) || isRadioProvider())) {
				playableProxy.stop(true);
				// The clear and the launch run 750 ms later on this thread's looper instead of
				// straight after stop.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						playableProxy.clear();
						startActivity(intent);
					}
				}, 750);
			} else {
				startActivity(intent);
			}
		} else {
			showNoConnectionDialog();
		}
	}

	private boolean isSameVideowall(Menu videowall) {
		// Ids are compared ignoring case, and only when the current provider is a
		// VideowallProvider. Any other provider gives false.
		if (PlayerApplication.getInstance(getApplicationContext()).getProvider() instanceof VideowallProvider) {
			VideowallProvider videowallProvider = ((VideowallProvider) PlayerApplication.getInstance(
					getApplicationContext()).getProvider());
			return videowall.get_id().equalsIgnoreCase(videowallProvider.getVideowall().get_id());
		}
		return false;
	}

	private boolean isRadioProvider() {
		// True when the player's current provider is a RadiolaService.
		return PlayerApplication.getInstance(getApplicationContext()).getProvider() instanceof RadiolaService;
	}
}
