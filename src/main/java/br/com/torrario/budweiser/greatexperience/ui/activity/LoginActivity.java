/*
 * Signs the user in, either with a username and password through Authentication, or through
 * Facebook, Twitter or Google+ followed by a social login to the same backend. The same screen
 * also has a password-recovery mode. In that mode the send button requests a password email
 * instead, and isRecoverPassword decides both the visible form and how onCompleted reads each HTTP
 * status. Button requests pass this activity as the FutureCallback. Provider sign-ins report back
 * through onLoginResult, and results from started activities arrive in onActivityResult, which
 * routes them to Google+, Facebook or the registration flow.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.api.authentication.Authentication;
import br.com.torrario.budweiser.greatexperience.model.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkFactory;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.social.gplus.SocialGooglePlus;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, OnLoginResult, FutureCallback<Response<String>>, View.OnTouchListener {

	private static final String TAG = "LoginActivity";

	private LinearLayout mFacebookView;
	private LinearLayout mGooglePlusView;
	private LinearLayout mTwitterView;

	private RelativeLayout mLoginFieldsView;
	private RelativeLayout mRecoverPasswordView;
	private RelativeLayout loginUserContainer,passwordUserContainer;

	private EditText mEmailView;
	private EditText mUserView;
	private EditText mPasswordView;

	private TextView mForgotPasswordView;

	private Button mSendView;
	private TextView mNotRegisteredView;

	/**
	 * Chooses the form updateView shows, the request the send button issues, and whether a 200 or
	 * 400 answer is read as a recovery or a login outcome; each change is followed by updateView.
	 */
	private boolean isRecoverPassword = false;

	private SocialNetworkFactory socialNetworkFactory;
	private SocialGooglePlus socialGooglePlus;
	private FacebookShare facebookShare;

	/**
	 * Social profile built in onLoginResult; it is read again when the socialLogin answer arrives
	 * with status 201, to prefill registration.
	 */
	private User user;
	/**
	 * Request code passed with the recovery result dialogs; the button callbacks compare against
	 * it to keep those dialogs out of the base class handling.
	 */
	private int requestRecoverPassword = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		socialNetworkFactory = new SocialNetworkFactory();
		// Created here because onActivityResult forwards every result that is not a Google+ code
		// to it.
		facebookShare = new FacebookShare(this);
	}

	private void initViews() {
		passwordUserContainer = (RelativeLayout) findViewById(R.id.password_user_container);
		loginUserContainer = (RelativeLayout) findViewById(R.id.login_user_container);
		mRecoverPasswordView = (RelativeLayout) findViewById(R.id.recover_password_container);
		mLoginFieldsView = (RelativeLayout) findViewById(R.id.login_fields_container);

		mEmailView = (EditText) findViewById(R.id.edit_text_email);
		mUserView = (EditText) findViewById(R.id.edit_text_user);
		mPasswordView = (EditText) findViewById(R.id.edit_text_password);

		mSendView = (Button) findViewById(R.id.login_button);
		mForgotPasswordView = (TextView) findViewById(R.id.login_label_forgot_password);

		mFacebookView = (LinearLayout) findViewById(R.id.login_botton_facebook);
		mGooglePlusView = (LinearLayout) findViewById(R.id.login_botton_google_plus);
		mTwitterView = (LinearLayout) findViewById(R.id.login_botton_twitter);

		mNotRegisteredView = (TextView) findViewById(R.id.login_label_not_registered);

		mSendView.setOnClickListener(this);
		mForgotPasswordView.setOnClickListener(this);

		mFacebookView.setOnClickListener(this);
		mGooglePlusView.setOnClickListener(this);
		mTwitterView.setOnClickListener(this);

		mNotRegisteredView.setOnClickListener(this);
		
		// Each container gets both listeners, and onTouch moves focus to the matching field.
		passwordUserContainer.setOnClickListener(this);
		passwordUserContainer.setOnTouchListener(this);
		
		loginUserContainer.setOnClickListener(this);
		loginUserContainer.setOnTouchListener(this);
		
		mLoginFieldsView.setOnClickListener(this);
		mLoginFieldsView.setOnTouchListener(this);
		
	}

	public void disableSocialButtons() {
		mFacebookView.setEnabled(false);
		mGooglePlusView.setEnabled(false);
		mTwitterView.setEnabled(false);
	}

	public void enableSocialButtons() {
		mFacebookView.setEnabled(true);
		mGooglePlusView.setEnabled(true);
		mTwitterView.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fields_container:
			setFocus(mUserView);
			break;
		case R.id.login_user_container:
			setFocus(mUserView);
			break;
		case R.id.password_user_container:
			setFocus(mPasswordView);
			break;
		case R.id.login_button:
			// Connectivity is checked before the fields, so an offline user sees the no-connection
			// dialog even with empty fields.
			if (!AndroidUtils.isNetworkAvailable(this)) {
				showNoConnectionDialog();
				break;
			}

			if (isRecoverPassword) {
				if (TextUtils.isEmpty(mEmailView.getText().toString())) {
					showEmptyFieldsDialog();
					break;
				}
				// Recovery needs only the email; the answer comes back to onCompleted.
				Authentication.recoverPassword(this, mEmailView.getText()
						.toString(), this);
			} else {
				if (TextUtils.isEmpty(mUserView.getText().toString())
						|| TextUtils.isEmpty(mPasswordView.getText().toString())) {
					showEmptyFieldsDialog();
					break;
				}
				login();
			}
			// Reached only after a request was started, since every validation failure breaks out
			// first; onCompleted dismisses the dialog.
			showWaitDialog();
			break;
		case R.id.login_label_forgot_password:
			// Entering recovery mode; the back button or the positive button of a recovery dialog
			// switches back.
			isRecoverPassword = true;
			updateView();
			break;
		case R.id.login_botton_facebook:
			if (AndroidUtils.isNetworkAvailable(this)) {
				// Buttons stay disabled until onLoginResult or onActivityResult runs, so a second
				// provider login cannot start meanwhile.
				disableSocialButtons();
				signInWithFacebook();
			} else {
				showNoConnectionDialog();
			}
			break;
		case R.id.login_botton_google_plus:
			if (AndroidUtils.isNetworkAvailable(this)) {
				disableSocialButtons();
				signInWithGooglePlus();
			} else {
				showNoConnectionDialog();
			}
			break;
		case R.id.login_botton_twitter:
			if (AndroidUtils.isNetworkAvailable(this)) {
				disableSocialButtons();
				signInWithTwitter();
			} else {
				showNoConnectionDialog();
			}
			break;
		case R.id.login_label_not_registered:
			FlurryUtil.onTrackerCommonEvent("Login/ainda não sou cadastrado");
			// 2456 is shared with registerUser; onActivityResult treats RESULT_OK with this code
			// as a finished registration.
			openActivity(this, RegistrationActivity.class, 2456);
			break;
		default:
			break;
		}
	}

	private void login() {
		// Exceptions thrown while starting the request are printed and not rethrown.
		try {
			Authentication.login(this, mUserView.getText().toString(),
					mPasswordView.getText().toString(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void signInWithFacebook() {
		// Facebook and Twitter get a new factory instance on each call, unlike Google+, which is
		// kept in a field.
		socialNetworkFactory.getSocialNetwork(SocialNetworkType.FACEBOOK)
				.login(this, this);
	}

	private void signInWithTwitter() {
		socialNetworkFactory.getSocialNetwork(SocialNetworkType.TWITTER).login(
				this, this);
	}

	private void signInWithGooglePlus() {
		// Created once and kept, so onActivityResult can hand RC_SIGN_IN and
		// REQUEST_CODE_TOKEN_AUTH results to the same object that began the sign-in.
		if (socialGooglePlus == null) {
			socialGooglePlus = (SocialGooglePlus) new SocialNetworkFactory()
					.getSocialNetwork(SocialNetworkType.GOOGLE_PLUS);
		}
		socialGooglePlus.login(this, this);
	}

	/**
	 * Shows exactly one of the two field containers. Leaving recovery mode also clears the email
	 * field.
	 */
	private void updateView() {
		if (isRecoverPassword) {
			mRecoverPasswordView.setVisibility(View.VISIBLE);
			mLoginFieldsView.setVisibility(View.GONE);
			mForgotPasswordView.setVisibility(View.GONE);
			mSendView.setText(R.string.login_label_button_send);
		} else {
			mRecoverPasswordView.setVisibility(View.GONE);
			mLoginFieldsView.setVisibility(View.VISIBLE);
			mForgotPasswordView.setVisibility(View.VISIBLE);
			mEmailView.setText("");
			mSendView.setText(R.string.login_label_button_sigin);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, because each provider flow that left this activity returns here.
		enableSocialButtons();
		// Google+ codes are routed to socialGooglePlus only once it exists; every other code goes
		// to the else branch.
		if (socialGooglePlus != null
				&& (requestCode == SocialGooglePlus.RC_SIGN_IN || requestCode == SocialGooglePlus.REQUEST_CODE_TOKEN_AUTH)) {
			socialGooglePlus.onActivityResult(requestCode, resultCode, data);
		} else {
			// Registration finished, so the user goes to home and this screen closes.
			// facebookShare still receives this result as well.
			if (2456 == requestCode && resultCode == RESULT_OK) {
				openActivity(this, HomeActivity.class);
				finish();
			}
			facebookShare.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onLoginResult(SocialNetworkType type, AccessResult result) {
		// Buttons are re-enabled even on failure; a failed result does nothing else.
		enableSocialButtons();
		if (result.isSuccess()) {
			// Each branch replaces the user field. The Twitter profile carries the secret and a
			// name but no email or birthday.
			switch (type) {
			case FACEBOOK:
				user = new User();
				user.setName(result.getName());
				user.setEmail(result.getEmail());
				user.setBirthday(result.getBirthday());
				user.setFacebook(new SocialNetwork(result.getId(), result
						.getAccessToken()));
				FlurryUtil.onTrackerParameterizedEvent("Login", "modo_de_acesso", "facebook");
				Log.i(TAG, "Logged in on Facebook as " + result.getName());
				break;

			case TWITTER:
				user = new User();				
				user.setTwitter(new SocialNetwork(result.getId(), result
						.getAccessToken(), result.getSecret()));
				user.setName(result.getName());
				FlurryUtil.onTrackerParameterizedEvent("Login", "modo_de_acesso", "twitter");
				Log.i(TAG, "Logged in on Twitter as " + result.getName());
				break;

			case GOOGLE_PLUS:
				user = new User();
				user.setName(result.getName());
				user.setEmail(result.getEmail());
				user.setBirthday(result.getBirthday());
				user.setGoogle(new SocialNetwork(result.getId(), result
						.getAccessToken()));
				FlurryUtil.onTrackerParameterizedEvent("Login", "modo_de_acesso", "GooglePlus");
				Log.i(TAG, "Logged in on GPlus as " + result.getName());
				break;
			}			
			// The field stays null only if no branch has ever assigned it, since a user from an
			// earlier sign-in is kept.
			if (user != null) {
				showWaitDialog();
				Authentication.socialLogin(this, user, this);
			}else {
				BudweiserUtil.showMessage(this, getSupportFragmentManager(), getString(R.string.title_dialog_invalid_user_password),
						getString(R.string.message_dialog_invalid_user_password), getString(R.string.dialog_button_ok));
			}
		}
	}

	/**
	 * Handles the answers to all three requests: password login, recovery and social login. A 200
	 * is a recovery confirmation or a completed login, depending on the mode. A 201 comes from
	 * socialLogin. A 400 is an unknown user or bad credentials, again depending on the mode. A 500
	 * shows the server error, and other codes only close the wait dialog.
	 */
	@Override
	public void onCompleted(Exception e, Response<String> result) {
		// A null result (a network error) hides the wait dialog and shows the internal error.
		if (result != null) {
			// Dismissed before the switch, so every status code removes it.
			progressDialog.dismiss();
			switch (result.getHeaders().getResponseCode()) {
			case 200:
				if (isRecoverPassword) {
					BudweiserUtil.showMessage(this, getSupportFragmentManager(),
							getString(R.string.title_dialog_password_sent),
							getString(R.string.message_dialog_password_sent),
							getString(R.string.dialog_button_ok), requestRecoverPassword);
				} else {
					// login with success
					User user = BudweiserUtil.convertJsonToUser(result.getResult());
					// The parsed user is stored in the application before home opens.
					BudweiserApplication.getInstance().setUser(user);
					FlurryUtil.onTrackerParameterizedEvent("Login", "modo_de_acesso", "email");
					openActivity(this, HomeActivity.class);
					finish();
				}
				break;
			case 201:
				//social login
				User userTmp = BudweiserUtil.convertJsonToUser(result.getResult());
				// Registration opens only when the returned user has no email. For example, a
				// Twitter profile, which has no email, opens RegistrationActivity prefilled from
				// the user field; otherwise nothing more happens here.
				if (TextUtils.isEmpty(userTmp.getEmail())) {
					registerUser(user);
				}
				break;
			case 400:				
				if (isRecoverPassword) {					
					BudweiserUtil.showMessage(this, getSupportFragmentManager(),
							getString(R.string.title_dialog_user_not_found),
							getString(R.string.message_dialog_user_not_found),
							getString(R.string.dialog_button_ok), requestRecoverPassword);
				} else {					
					BudweiserUtil.showMessage(this, getSupportFragmentManager(),
							getString(R.string.title_dialog_invalid_user_password),
							getString(R.string.message_dialog_invalid_user_password),
							getString(R.string.dialog_button_ok));

				}
				break;
			case 500:
				Log.i(TAG, "Erro do servidor");
				BudweiserUtil.showMessage(this, getSupportFragmentManager(),
						getString(R.string.title_dialog_internal_error),
						getString(R.string.message_dialog_internal_error),
						getString(R.string.dialog_button_ok));
				break;
			default:
				break;
			}
		} else {
			hideWaitDialog();
			showInternalErrorDialog();
		}
	}

	/**
	 * Sends the profile as JSON with an isSocialLogin flag, using the same code 2456, so a
	 * successful registration also leads to home.
	 */
	private void registerUser(User user) {
		Bundle extras = new Bundle();
		extras.putBoolean("isSocialLogin", true);
		extras.putString("user", BudweiserUtil.convertUserToJson(user));
		openActivity(this, RegistrationActivity.class, extras, 2456);
	}
	
	@Override
	public void onBackPressed() {
		// In recovery mode, back returns to the login form instead of closing the screen.
		if (isRecoverPassword) {
			isRecoverPassword = false;
			updateView();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Confirming a recovery dialog returns to the login form; any other code goes to the base
		// class.
		if (requestCode == requestRecoverPassword) {
			isRecoverPassword = false;
			updateView();
		}else {
			super.onPositiveButtonClicked(requestCode);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {		
		// The negative button on recovery dialogs is ignored.
		if (requestCode != requestRecoverPassword) {
			super.onNegativeButtonClicked(requestCode);
		}
	}
	
	public void setFocus(EditText input){
		try {
			input.requestFocus();
			// Focus is requested first so the keyboard attaches to the field; any failure is
			// printed and ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}catch(Exception err){
			err.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.login_fields_container:
			setFocus(mUserView);
			break;
		case R.id.login_user_container:
			setFocus(mUserView);
			break;
		case R.id.password_user_container:
			setFocus(mPasswordView);
			break;
		default:
			break;
		}		
		// Returning true consumes every touch on these containers, so the views' own touch
		// handling, including their click listeners, does not run.
		return true;
	}
}
