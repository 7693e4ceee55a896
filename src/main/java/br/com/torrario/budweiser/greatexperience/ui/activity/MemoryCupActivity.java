/*
 * A menu with two entries: creating a new movie, or listing the user's movies. Creating a movie
 * needs a video-service credential kept in the application object. If one is stored and its expiry
 * is not before now, CreateMovieActivity opens at once. Otherwise the activity authenticates with
 * the user's id and name, and onSuccess stores the parsed Credential before opening the same
 * screen. onError closes the wait dialog and shows the internal error.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Credential;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AuthenticationService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class MemoryCupActivity extends BaseActivity implements View.OnClickListener,
		AuthenticationService.OnAuthenticateListener {

	private RelativeLayout mNewMovieView;
	private RelativeLayout mMyMoviesView;

	/**
	 * Assumes getUserOrStored() already holds the logged-in user. The JSON carries only userId and name.
	 */
	public static JsonObject getUserInfo() {
		JsonObject userInfo = new JsonObject();
		userInfo.addProperty("userId", BudweiserApplication.getInstance()
				.getUserOrStored().get_id());
		userInfo.addProperty("name", BudweiserApplication.getInstance()
				.getUserOrStored().getName());
		return userInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_cup);
		initViews();
	}

	private void initViews() {
		mNewMovieView = (RelativeLayout) findViewById(R.id.memory_cup_button_new_movie);
		mMyMoviesView = (RelativeLayout) findViewById(R.id.memory_cup_button_my_movies);

		mNewMovieView.setOnClickListener(this);
		mMyMoviesView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memory_cup_button_new_movie:
			// The event is recorded before the network check, so offline taps are tracked too.
			FlurryUtil.onTrackerCommonEvent("My Great Experience/ Criar novo filme");
			if (!AndroidUtils.isNetworkAvailable(this)) {
				showNoConnectionDialog();
				break;
			}
			// A credential whose expiry equals getNow() still counts as valid, since the
			// comparison is >=.
			if (BudweiserApplication.getInstance().getVideoCredential() != null
					&& BudweiserApplication.getInstance()
							.getVideoCredential().getExpireDate() >= BudweiserUtil.getNow()){
				openActivity(this, CreateMovieActivity.class);
			}else {
				// Dismissed in onSuccess or onError, whichever the service calls.
				showWaitDialog();
				AuthenticationService.authenticate(this, getUserInfo(), this);
			}
			break;
		case R.id.memory_cup_button_my_movies:
			FlurryUtil.onTrackerCommonEvent("My Great Experience/Ver meus filmes");
			openActivity(this, MyMoviesActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(JsonObject result) {
		progressDialog.dismiss();
		Gson gson = new Gson();
		// Stored for the whole application, so later taps skip authentication until the credential
		// expires.
		BudweiserApplication.getInstance().setVideoCredential(gson.fromJson(result, Credential.class));
		openActivity(this, CreateMovieActivity.class);
	}

	@Override
	public void onError() {
		progressDialog.dismiss();
		showInternalErrorDialog();
	}
}
