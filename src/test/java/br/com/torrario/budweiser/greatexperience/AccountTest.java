/*
 * Drives the account screens end to end under Robolectric: email login, password recovery, social
 * logins, registration, profile edit, password change, terms, linking networks on the account
 * screen, and full logout. Each test seeds the local servers and the stubbed Facebook and Google
 * sign-ins, then taps views. It waits with Idle.until for each asynchronous outcome and asserts on
 * both the screen and the user the server stored. Started screens are taken in order from the
 * shadow application's queue and built by hand with their intents, and results are handed back
 * with receiveResult. setUp prepares the host before fetching the application each time, and the
 * @After step undoes the sign-ins and locale changes that tests make.
 */
package br.com.torrario.budweiser.greatexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrario.android.lembreto.Lembreto;
import br.com.torrario.budweiser.greatexperience.api.authentication.Authentication;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChangePasswordActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.LoginActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.MyAccountActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.RegistrationActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.TermsActivity;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.async.http.AsyncSocketMiddleware;
import com.koushikdutta.ion.Ion;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import localserver.AppHost;
import localserver.DatasourceServer;
import localserver.Idle;
import localserver.InstagramServer;
import localserver.LocalHosts;
import localserver.PushServer;
import localserver.TwitterServer;
import localserver.UserAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs in a Robolectric Android environment with Robolectric's Conscrypt security
 * provider switched off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest {

	/**
	 * The server-side JSON of the usual test user. UserAppServer.add pairs it with a password and
	 * returns the stored object, whose _id the tests compare with the app's user.
	 */
	private static final String ANA = "{\"name\":\"Ana Souza\",\"email\":\"ana@example.com\",\"phone\":\"5551234\",\"birthday\":631152000000,\"terms\":true}";

	/**
	 * The real application singleton, read again in every setUp. The tests set its user directly
	 * and check the user it holds after each flow.
	 */
	private BudweiserApplication application;
	/**
	 * The shadow of the application, whose queues of started activities and services the helpers
	 * consume.
	 */
	private ShadowApplication app;

	/**
	 * A sign-in action that may throw. toggle runs it between tapping a switch and waiting, and a
	 * plain Runnable could not throw the checked exceptions of the sign-in helpers.
	 */
	private interface Step {
		void run() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		// Host preparation comes first, and only then are the application and its shadow fetched
		// for this test.
		AppHost.prepare();
		application = BudweiserApplication.getInstance();
		app = shadowOf(application);
	}

	/**
	 * Resets the global state that tests change: the stubbed Facebook and Google sign-ins, and the
	 * default locale that two tests switch to pt-BR. Without this, later tests would inherit them.
	 */
	@After
	public void signOutOfTheDevice() {
		SimpleFacebook.setSignedInProfile(null);
		Plus.setSignedIn(null, null);
		Locale.setDefault(Locale.US);
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so its views are
	 * attached and clickable when it returns.
	 */
	private static <T extends Activity> T build(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Waits until some screen has been started, then takes that intent off the queue so the next
	 * call sees the following one. It checks the component class and returns the intent so the
	 * caller can build the screen with its extras.
	 */
	private Intent started(Class<?> screen) {
		Idle.until(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Answers the message dialog the screen shows next with its button and gives its message. */
	private static String answer(FragmentActivity activity) {
		// The dialog fragment appears only after a server answer, so the wait is on its tag before
		// the AlertDialog is read.
		Idle.until(() -> activity.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG) != null);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(SimpleDialogFragment.TAG)).getDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dismissal and any work the screen posts after the click
		// run before the caller checks the next state.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/**
	 * Waits for the sign-in dialog fragment with the given tag and returns the WebView inside it.
	 * The tag and view id differ per network.
	 */
	private static WebView signInView(FragmentActivity activity, String tag, int webViewId) {
		Idle.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(webViewId);
	}

	/** Plays the browser of a sign-in dialog: opens its page and gives the address it is sent back to. */
	private static String redirect(WebView webView) throws Exception {
		// The shadow only records the last URL the dialog loaded. Opening that URL with redirects
		// off lets the test read the 302 Location header of the local server, which is the
		// callback a real browser would go to.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	/**
	 * The Twitter dialog's WebViewClient is driven through onPageStarted with the redirect target.
	 * The Instagram one below is driven through shouldOverrideUrlLoading instead.
	 */
	private static void twitterSignIn(FragmentActivity activity) throws Exception {
		WebView web = signInView(activity, "OAuthAccessTokenDialog", br.com.torrario.android.twitter.R.id.web_view);
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect(web), null);
	}

	private static void instagramSignIn(FragmentActivity activity) throws Exception {
		WebView web = signInView(activity, "INSTAGRAM_DIALOG", R.id.instagram_web_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(web));
	}

	/**
	 * Parses month/day/year with the US locale in the JVM's default time zone, giving epoch
	 * milliseconds at local midnight. This is the value the app must store for the same typed
	 * date.
	 */
	private static long birthday(String monthDayYear) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(monthDayYear).getTime();
	}

	/**
	 * Puts a server user straight into the app, skipping the login screen, for tests that start on
	 * screens needing a signed-in user.
	 */
	private void signIn(JsonObject user) {
		application.setUser(new Gson().fromJson(user, User.class));
	}

	@Test
	public void emailLoginOpensHomeAfterRefusingEmptyFieldsAndAWrongPassword() {
		// The returned record is kept to compare its _id with the app's user at the end.
		JsonObject ana = UserAppServer.add(ANA, "secret1");
		LoginActivity login = build(LoginActivity.class);
		type(login, R.id.edit_text_user, "ana@example.com");
		// The password is still empty here, so the first tap must be refused with the empty-fields
		// message.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.message_dialog_empty_fields), answer(login));

		type(login, R.id.edit_text_password, "secret2");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.message_dialog_invalid_user_password), answer(login));

		type(login, R.id.edit_text_password, "secret1");
		login.findViewById(R.id.login_button).performClick();
		// Only the correct password opens home. The user the app then holds, or has stored, must
		// carry the server's id.
		started(HomeActivity.class);
		assertEquals(ana.get("_id").getAsString(), application.getUserOrStored().get_id());
	}

	@Test
	public void passwordRecoveryAnswersForAKnownEmailAndReturnsToLogin() {
		UserAppServer.add(ANA, "secret1");
		LoginActivity login = build(LoginActivity.class);
		// The forgot-password label switches the same button to recovery, using the email field.
		login.findViewById(R.id.login_label_forgot_password).performClick();
		type(login, R.id.edit_text_email, "ana@example.com");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.message_dialog_password_sent), answer(login));
		// After the answer the login fields container is visible again, so the screen is back in
		// login mode. This is why recovery is entered anew below.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_fields_container).getVisibility());

		login.findViewById(R.id.login_label_forgot_password).performClick();
		type(login, R.id.edit_text_email, "bia@example.com");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.message_dialog_user_not_found), answer(login));
	}

	@Test
	public void facebookAndGoogleLoginOpenHomeForAKnownUserAndAUserWithAnEmail() {
		JsonObject ana = UserAppServer.add(ANA, "secret1");
		// Giving the stored user the Facebook id fb-1 makes the Facebook login find this existing
		// account.
		ana.add("facebook", JsonParser.parseString("{\"id\":\"fb-1\"}"));
		SimpleFacebook.setSignedInProfile(new Profile("fb-1", "Ana Souza", "ana@example.com", "01/31/1990"));
		build(LoginActivity.class).findViewById(R.id.login_botton_facebook).performClick();
		started(HomeActivity.class);
		assertEquals(ana.get("_id").getAsString(), application.getUser().get_id());
		// The token the app holds must equal the one now on the server's facebook object, so the
		// login wrote the token back.
		assertEquals(application.getUser().getFacebook().getToken(), ana.getAsJsonObject("facebook").get("token").getAsString());

		Plus.setSignedIn("bia@example.com", new Person("g-2", "Bia Lima", "1992-03-04"));
		build(LoginActivity.class).findViewById(R.id.login_botton_google_plus).performClick();
		started(HomeActivity.class);
		assertEquals("Bia Lima", application.getUser().getName());
		assertEquals("g-2", UserAppServer.user("bia@example.com").getAsJsonObject("google").get("id").getAsString());
	}

	@Test
	public void socialLoginEndsOnAnUnreadableBirthdayAndReadsFacebookBirthdaysInPortuguese() throws Exception {
		// The Facebook birthday "01/31" has no year, and the Google one is not in the dashed form
		// the previous test used. Each login must end by enabling the buttons again, which the
		// loop waits for through the Facebook button.
		SimpleFacebook.setSignedInProfile(new Profile("fb-1", "Ana Souza", "ana@example.com", "01/31"));
		Plus.setSignedIn("ana@example.com", new Person("g-1", "Ana Souza", "01/31/1990"));
		LoginActivity login = build(LoginActivity.class);
		View facebook = login.findViewById(R.id.login_botton_facebook);
		for (int button : new int[] {R.id.login_botton_facebook, R.id.login_botton_google_plus}) {
			login.findViewById(button).performClick();
			Idle.until(facebook::isEnabled);
		}

		// With the device in Portuguese, a Facebook birthday in month/day/year must still be
		// stored as the US-parsed value, not read day first.
		Locale.setDefault(new Locale("pt", "BR"));
		SimpleFacebook.setSignedInProfile(new Profile("fb-2", "Bia Lima", "bia@example.com", "01/31/1990"));
		build(LoginActivity.class).findViewById(R.id.login_botton_facebook).performClick();
		started(HomeActivity.class);
		assertEquals(birthday("01/31/1990"), UserAppServer.user("bia@example.com").get("birthday").getAsLong());
	}

	@Test
	public void aNetworkErrorEndsTheWaitOfLoginAndRegistration() {
		// Finds Ion's TLS middleware and sends its traffic through a proxy on a closed local port,
		// so every HTTPS request fails to connect. The finally block removes the proxy so later
		// tests reach the servers again.
		AsyncSocketMiddleware tls = (AsyncSocketMiddleware) Ion.getDefault(application).getHttpClient().getMiddleware().stream()
				.filter(middleware -> middleware instanceof AsyncSSLSocketMiddleware).findFirst().get();
		tls.enableProxy("127.0.0.1", 9); // nothing listens there
		try {
			LoginActivity login = build(LoginActivity.class);
			type(login, R.id.edit_text_user, "ana@example.com");
			type(login, R.id.edit_text_password, "secret1");
			login.findViewById(R.id.login_button).performClick();
			assertEquals(login.getString(R.string.message_dialog_internal_error), answer(login));

			RegistrationActivity registration = build(RegistrationActivity.class);
			// The terms are accepted so the registration passes its local checks and really sends
			// its request.
			registration.findViewById(R.id.registration_terms_checkbox).performClick();
			register(registration, "Ana Souza", "ana@example.com", "01/31/1990", "secret1", "secret1");
			// The test ends once the progress dialog of the registration is no longer showing
			// after the failed request.
			Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			tls.disableProxy();
		}
	}

	@Test
	public void twitterLoginOfANewUserCompletesTheProfileInRegistrationThenOpensHome() throws Exception {
		LoginActivity login = build(LoginActivity.class);
		login.findViewById(R.id.login_botton_twitter).performClick();
		// A Twitter account with no user leads the app to start registration instead of home.
		twitterSignIn(login);
		Intent intent = started(RegistrationActivity.class);
		// Built with the started intent so the screen gets the extras that prefill the name from
		// Twitter.
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		assertEquals(TwitterServer.NAME, text(registration, R.id.registration_edittext_name));

		fill(registration, TwitterServer.NAME, "lu@example.com", "05/06/1990", "secret2", "secret2");
		registration.findViewById(R.id.registration_terms_checkbox).performClick();
		registration.findViewById(R.id.registration_button_register).performClick();
		assertEquals(login.getString(R.string.message_dialog_registration_success), answer(registration));
		// Robolectric does not deliver results by itself. The registration's result code is passed
		// to login, which must then open home with the Twitter id saved on the new user.
		shadowOf(login).receiveResult(intent, shadowOf(registration).getResultCode(), null);
		started(HomeActivity.class);
		assertEquals(String.valueOf(TwitterServer.USER_ID),
				UserAppServer.user("lu@example.com").getAsJsonObject("twitter").get("id").getAsString());
	}

	private static void fill(RegistrationActivity registration, String name, String email, String birthday,
			String password, String confirmation) {
		// The phone is always 5559876, which the registration test checks on the stored user.
		type(registration, R.id.registration_edittext_name, name);
		type(registration, R.id.registration_edittext_email, email);
		type(registration, R.id.registration_edittext_phone, "5559876");
		type(registration, R.id.registration_edittext_birthday, birthday);
		type(registration, R.id.registration_edittext_password, password);
		type(registration, R.id.registration_edittext_password_confirmation, confirmation);
	}

	/** Fills name, email, birthday, password and confirmation (and a phone), then taps register. */
	private static void register(RegistrationActivity registration, String... fields) {
		fill(registration, fields[0], fields[1], fields[2], fields[3], fields[4]);
		registration.findViewById(R.id.registration_button_register).performClick();
	}

	/**
	 * Each refusal is read from the latest toast, so the message checked is the one the screen
	 * raises for that field.
	 */
	private static void refuses(RegistrationActivity registration, int toast, String... fields) {
		register(registration, fields);
		assertEquals(registration.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationChecksEachFieldThenRegistersAnEmailOnce() throws Exception {
		RegistrationActivity registration = build(RegistrationActivity.class);
		// A birthday exactly 17 years before today, so it is under age whatever day the test runs.
		Calendar seventeen = Calendar.getInstance();
		seventeen.add(Calendar.YEAR, -17);
		String young = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(seventeen.getTime());
		// The cases follow the order of the screen's checks: empty field, terms not accepted,
		// name, email, age, password length, and confirmation. Each case passes every check before
		// its own, so the expected toast is the one for its field.
		refuses(registration, R.string.registration_dialog_error_fill_all_fields, "", "ana@example.com", "01/31/1990", "secret1", "secret1");
		refuses(registration, R.string.registration_dialog_error_empty_description, "Ana Souza", "ana@example.com", "01/31/1990", "secret1", "secret1");
		registration.findViewById(R.id.registration_terms_checkbox).performClick();
		// A single-word name fails the full-name check.
		refuses(registration, R.string.toast_invalid_full_name, "Ana", "ana@example.com", "01/31/1990", "secret1", "secret1");
		refuses(registration, R.string.registration_dialog_error_email_invalid_description, "Ana Souza", "ana@example", "01/31/1990", "secret1", "secret1");
		refuses(registration, R.string.registration_dialog_error_age_description, "Ana Souza", "ana@example.com", young, "secret1", "secret1");
		// A five-character password is refused as too short.
		refuses(registration, R.string.registration_dialog_error_password_less_description, "Ana Souza", "ana@example.com", "01/31/1990", "12345", "12345");
		refuses(registration, R.string.registration_dialog_error_password_no_confirm_description, "Ana Souza", "ana@example.com", "01/31/1990", "secret1", "secret9");

		register(registration, "Ana Souza", "ana@example.com", "01/31/1990", "secret1", "secret1");
		assertEquals(registration.getString(R.string.message_dialog_registration_success), answer(registration));
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		JsonObject ana = UserAppServer.user("ana@example.com");
		assertEquals(ana.get("_id").getAsString(), application.getUserOrStored().get_id());
		// The stored password is checked through Authentication.verifyPassword, not compared as
		// text.
		assertTrue(Authentication.verifyPassword(ana.get("password").getAsString(), "secret1"));
		assertEquals("Ana Souza 5559876", ana.get("name").getAsString() + " " + ana.get("phone").getAsString());
		assertEquals(birthday("01/31/1990"), ana.get("birthday").getAsLong());

		// A second registration with the same email must be refused by the server, even with
		// another name and password.
		RegistrationActivity again = build(RegistrationActivity.class);
		again.findViewById(R.id.registration_terms_checkbox).performClick();
		register(again, "Ana Lima", "ana@example.com", "01/31/1990", "secret3", "secret3");
		assertEquals(again.getString(R.string.message_dialog_user_exists), answer(again));
	}

	@Test
	public void editProfileSavesTheUserAndMyAccountShowsIt() {
		signIn(UserAppServer.add(ANA, "secret1"));
		MyAccountActivity account = build(MyAccountActivity.class);
		// The edit label starts registration in edit mode, filled with the signed-in user.
		account.findViewById(R.id.relative_label_edit_cadastro).performClick();
		Intent edit = started(RegistrationActivity.class);
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, edit).setup().get();
		type(registration, R.id.registration_edittext_name, "Ana Souza Lima");
		// Only the name changes. The other fields come filled, so the save passes the local
		// checks.
		registration.findViewById(R.id.registration_button_register).performClick();
		assertEquals(account.getString(R.string.message_dialog_registration_edit_success), answer(registration));

		// With the result passed back, the account screen must show the new name, and the server
		// must hold it too.
		shadowOf(account).receiveResult(edit, shadowOf(registration).getResultCode(), null);
		assertEquals("Ana Souza Lima", text(account, R.id.label_profile_name));
		assertEquals("Ana Souza Lima", UserAppServer.user("ana@example.com").get("name").getAsString());
	}

	private static void changePassword(ChangePasswordActivity screen, String current, String next) {
		// The confirmation always equals the new password, so only the current password decides
		// the outcome.
		type(screen, R.id.changepassword_edittext_password, current);
		type(screen, R.id.changepassword_edittext_new_password, next);
		type(screen, R.id.changepassword_edittext_password_confirmation, next);
		screen.findViewById(R.id.changepassword_button_save).performClick();
	}

	@Test
	public void changePasswordRefusesAWrongCurrentPasswordThenChangesIt() throws Exception {
		signIn(UserAppServer.add(ANA, "secret1"));
		// The isEdit extra opens registration in edit mode, where the change-password entry is
		// tapped.
		Intent edit = new Intent(application, RegistrationActivity.class).putExtra("isEdit", true);
		Robolectric.buildActivity(RegistrationActivity.class, edit).setup().get()
				.findViewById(R.id.registration_change_password).performClick();
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
				started(ChangePasswordActivity.class)).setup().get();
		// A wrong current password must be refused with a toast. That toast comes later, so the
		// test waits on the latest toast text.
		changePassword(screen, "secret3", "secret2");
		String wrong = screen.getString(R.string.registration_dialog_error_password_no_confirm_actual);
		Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

		changePassword(screen, "secret1", "secret2");
		// Success finishes the screen. The toast and the new password stored on the server are
		// checked after that.
		Idle.until(screen::isFinishing);
		assertEquals(screen.getString(R.string.toast_password_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(Authentication.verifyPassword(UserAppServer.user("ana@example.com").get("password").getAsString(), "secret2"));
	}

	private static String terms(Intent intent) {
		// Builds the terms screen from the given intent and waits until its content view becomes
		// visible, then returns its text.
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
		TextView content = (TextView) terms.findViewById(R.id.terms_content);
		Idle.until(() -> content.getVisibility() == View.VISIBLE);
		return content.getText().toString();
	}

	@Test
	public void termsShowTheTermOfTheDeviceLanguage() {
		// The same intent gives the English text first and then the Portuguese one once the
		// default locale changes, so the language is chosen when the screen loads.
		build(RegistrationActivity.class).findViewById(R.id.registration_label_accept_terms).performClick();
		Intent intent = started(TermsActivity.class);
		assertTrue(terms(intent).startsWith("Terms of use"));
		Locale.setDefault(new Locale("pt", "BR"));
		assertTrue(terms(intent).startsWith("Termos de uso"));
	}

	@Test
	public void termsLoadAgainOnReturnAndAFailedLoadIsReported() throws Exception {
		build(RegistrationActivity.class).findViewById(R.id.registration_label_accept_terms).performClick();
		Intent intent = started(TermsActivity.class);
		assertTrue(terms(intent).startsWith("Terms of use"));
		// next time the user leaves before the server answers (it waits while the test holds it) and comes back
		ActivityController<TermsActivity> left = Robolectric.buildActivity(TermsActivity.class, intent);
		// The setup, pause and stop all run while the class lock is held, so the screen's request
		// is still unanswered when it is hidden.
		synchronized (DatasourceServer.class) {
			left.setup().pause().stop();
		}
		// On restart and resume the screen must load again and show its content.
		TextView content = (TextView) left.restart().resume().get().findViewById(R.id.terms_content);
		Idle.until(() -> content.getVisibility() == View.VISIBLE);

		// From here on the datasource host answers 500 with an empty body. A new terms screen must
		// report an internal error and hide its progress layout.
		LocalHosts.register(DatasourceServer.HOST, ex -> LocalHosts.send(ex, 500, "text/plain", ""));
		TermsActivity failed = build(TermsActivity.class);
		assertEquals(failed.getString(R.string.message_dialog_internal_error), answer(failed));
		assertEquals(View.GONE, failed.findViewById(R.id.progress_layout).getVisibility());
	}

	/** Flips a network switch, signs in where the network asks, and waits for the saved user. */
	private void toggle(MyAccountActivity account, int id, Step signIn) throws Exception {
		// The wait compares references, so it ends only when the app holds a new user object, not
		// when the old one is changed in place.
		User before = application.getUser();
		account.findViewById(id).performClick();
		if (signIn != null) {
			signIn.run();
		}
		Idle.until(() -> application.getUser() != before);
	}

	private static String links(JsonObject user) {
		// Joins the id of each linked network in the fixed order facebook, twitter, google,
		// instagram, skipping the absent ones. For example, only Google linked gives "g-1", and
		// none linked gives "".
		StringBuilder ids = new StringBuilder();
		for (String network : new String[] {"facebook", "twitter", "google", "instagram"}) {
			ids.append(user.has(network) ? user.getAsJsonObject(network).get("id").getAsString() + " " : "");
		}
		return ids.toString().trim();
	}

	@Test
	public void myAccountLinksAndUnlinksEachNetworkOnTheUser() throws Exception {
		signIn(UserAppServer.add(ANA, "secret1"));
		SimpleFacebook.setSignedInProfile(new Profile("fb-1", "Ana Souza", "ana@example.com", null));
		Plus.setSignedIn("ana@example.com", new Person("g-1", "Ana Souza", null));
		InstagramServer.setSignedIn("ig-1", "Ana Souza");
		MyAccountActivity account = build(MyAccountActivity.class);
		// Facebook and Google link through the stubbed profiles with no dialog, while Twitter and
		// Instagram need their web sign-in played.
		toggle(account, R.id.switch_facebook, null);
		toggle(account, R.id.switch_twitter, () -> twitterSignIn(account));
		toggle(account, R.id.switch_google, null);
		toggle(account, R.id.switch_instagram, () -> instagramSignIn(account));
		assertEquals("fb-1 " + TwitterServer.USER_ID + " g-1 ig-1", links(UserAppServer.user("ana@example.com")));

		// a later visit to the screen unlinks them
		MyAccountActivity later = build(MyAccountActivity.class);
		// Each toggle waits for a new user object, so every unlink has been saved before the next
		// switch is tapped.
		for (int id : new int[] {R.id.switch_facebook, R.id.switch_twitter, R.id.switch_google, R.id.switch_instagram}) {
			toggle(later, id, null);
		}
		assertEquals("", links(UserAppServer.user("ana@example.com")));
	}

	@Test
	public void myAccountKeepsAnUnlinkedNetworkOffWhenAnotherIsLinkedInTheSameVisit() throws Exception {
		signIn(UserAppServer.add(ANA, "secret1"));
		Plus.setSignedIn("ana@example.com", new Person("g-1", "Ana Souza", null));
		MyAccountActivity account = build(MyAccountActivity.class);
		toggle(account, R.id.switch_twitter, () -> twitterSignIn(account));
		// Twitter is linked and then unlinked in the same visit. Linking Google afterwards must
		// not turn Twitter back on, leaving only g-1.
		toggle(account, R.id.switch_twitter, null);
		toggle(account, R.id.switch_google, null);
		assertEquals("g-1", links(UserAppServer.user("ana@example.com")));
	}

	@Test
	public void instagramRefusalLinksNothingAndTheSignInDialogOutlivesARecreation() throws Exception {
		signIn(UserAppServer.add(ANA, "secret1"));
		ActivityController<MyAccountActivity> screen = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity account = screen.get();
		account.findViewById(R.id.switch_instagram).performClick();
		instagramSignIn(account); // nobody is signed in on Instagram: the token exchange is refused
		// A refusal saves no new user, so the wait is for Ion to have no pending requests for the
		// screen.
		Idle.until(() -> Ion.getDefault(account).getPendingRequestCount(account) == 0);
		assertEquals("", links(UserAppServer.user("ana@example.com")));

		// toggle waits for a new user object, so this tap must lead to a save before the switch is
		// tapped again to open the dialog.
		toggle(account, R.id.switch_instagram, null);
		account.findViewById(R.id.switch_instagram).performClick();
		signInView(account, "INSTAGRAM_DIALOG", R.id.instagram_web_view);
		// After the activity is recreated, the sign-in dialog must be found again by its tag on
		// the new instance.
		screen.recreate();
		assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("INSTAGRAM_DIALOG"));
	}

	@Test
	public void logoutOfEverythingClearsTheServerTokensUnsubscribesAndReturnsToLogin() {
		JsonObject ana = UserAppServer.add(ANA, "secret1");
		// The server's facebook object holds a token. After logout only the id may remain, as
		// checked below.
		ana.add("facebook", JsonParser.parseString("{\"id\":\"fb-1\",\"token\":\"fb-token\"}"));
		signIn(ana);
		HomeActivity home = build(HomeActivity.class);
		// Home registers the device for push. The wait lasts until it has an id that is subscribed
		// to the "*" channel.
		Idle.until(() -> Lembreto.getRegistrationId(application) != null
				&& PushServer.channels(Lembreto.getRegistrationId(application)).contains("*"));
		String device = Lembreto.getRegistrationId(application);
		((ListView) home.findViewById(R.id.home_listview)).performItemClick(null, 3, 3);
		// Row 3 of the home list opened the account screen.
		Intent intent = started(MyAccountActivity.class);
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();

		account.findViewById(R.id.button_all_logout).performClick();
		// Logout must finish the screen and leave this device with no push channels.
		Idle.until(() -> account.isFinishing() && PushServer.channels(device).isEmpty());
		// The Facebook token is removed on the server while the id stays, and the app no longer
		// holds or stores a user.
		assertEquals("{\"id\":\"fb-1\"}", UserAppServer.user("ana@example.com").get("facebook").toString());
		assertNull(application.getUserOrStored());
		// The account screen's result, handed to home, must make home open login.
		shadowOf(home).receiveResult(intent, shadowOf(account).getResultCode(), null);
		started(LoginActivity.class);
	}
}
