/*
 * Base class for the app's screens. On create it starts Crashlytics, creates a PlayableProxy with
 * this activity as both context and event listener, counts live activities for analytics, and
 * styles the action bar. onStart and onStop open and close a Flurry session. The static
 * activityCount is shared by all subclasses: the onCreate that brings it to 1 starts the analytics
 * application log, and the onDestroy that brings it to 0 ends that log. It also provides helpers
 * to open activities, replace fragments, show standard dialogs, and show or hide a wait dialog
 * from any thread. Player callbacks are empty hooks for subclasses to override.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import br.com.torrario.android.player.PlayableProxy;
import br.com.torrario.android.player.PlayerEvents;
import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import com.crashlytics.android.Crashlytics;
import com.sromku.simple.fb.SimpleFacebook;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class BaseActivity extends ActionBarActivity implements PlayerEvents, ISimpleDialogListener {

    /**
     * Counts activities between onCreate and onDestroy across every subclass. For example, opening
     * A gives 1, opening B gives 2, and finishing A gives 1, so no end is logged until the count
     * is back at 0.
     */
    private static int activityCount = 0;

    /**
     * ProgressDialog for wait task
     */
    protected ProgressDialog progressDialog;

    /**
     * Actionbar
     */
    protected ActionBar actionBar;

    /**
     * Playable proxy
     */
    protected PlayableProxy playableProxy;

    /**
     * Simple facebook
     */
    protected SimpleFacebook mSimpleFacebook;

    /**
     * Request code that tags the no-connection dialog, so onPositiveButtonClicked can tell its
     * settings button apart from other dialogs' buttons.
     */
    private int requestConnection = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);

        playableProxy = new PlayableProxy(this, this);

        // The increment must come before startApplicationLog, which checks for exactly 1.
        activityCount++;
        startApplicationLog();

        configureActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session started here is closed in onStop, before super.onStop runs.
        final String API_KEY = "YOUR_FLURRY_API_KEY";
        FlurryUtil.onStartSession(this, API_KEY);
    }

    @Override
    protected void onStop() {
        FlurryUtil.onStopSession(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void configureActionBar() {
        actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, and in that case all
        // styling is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // The title view gets a custom font asset and the size from the font_action_bar_title
            // dimension resource.
            TextView abTextView = BudweiserUtil.getActionBarTitleTextView(this);
            abTextView.setTypeface(BudweiserUtil.getCustomTypeface(this, "fonts/TradeGothicLT-Regular.otf"));
            abTextView.setTextSize(getResources().getDimension(R.dimen.font_action_bar_title));
        }
    }

    /**
     * The openActivity overloads differ only in the extras they add. Those that take a requestCode
     * use startActivityForResult, so the answer comes back through onActivityResult.
     */
    protected void openActivity(Context packageContext, Class<?> cls) {
        Intent i = new Intent(packageContext, cls);
        startActivity(i);
    }

    protected void openActivity(Context packageContext, Class<?> cls, String key, boolean value) {
        Intent i = new Intent(packageContext, cls);
        i.putExtra(key, value);
        startActivity(i);
    }

    protected void openActivity(Context packageContext, Class<?> cls, Bundle bundle, int requestCode) {
        Intent i = new Intent(packageContext, cls);
        i.putExtras(bundle);
        startActivityForResult(i, requestCode);
    }

    protected void openActivity(Context packageContext, Class<?> cls, String key, ChoosePhotosActivity.ImagesOrigin value) {
        Intent i = new Intent(packageContext, cls);
        i.putExtra(key, value);
        startActivity(i);
    }

    protected void openActivity(Context packageContext, Class<?> cls, Bundle bundle) {
        Intent i = new Intent(packageContext, cls);
        i.putExtras(bundle);
        startActivity(i);
    }

    protected void openActivity(Context packageContext, Class<?> cls, int requestCode) {
        Intent i = new Intent(packageContext, cls);

        startActivityForResult(i, requestCode);
    }

    /**
     * Replaces whatever fragment is in the container. When isAddToBackStack is true, the back key
     * restores the previous fragment. commit() throws IllegalStateException if it is called after
     * the activity's state has been saved.
     */
    public void changeFragment(Fragment fragment, int containerViewId, boolean isAddToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment);
        if (isAddToBackStack) {
            ft.addToBackStack("");
        }
        ft.commit();
    }

    public void showInternalErrorDialog() {

        BudweiserUtil.showMessage(this, getSupportFragmentManager(),
                getString(R.string.title_dialog_internal_error), getString(R.string.message_dialog_internal_error),
                getString(R.string.dialog_button_ok));
    }

    public void showNoConnectionDialog() {

        // Two-button dialog tagged with requestConnection. The settings button is handled in
        // onPositiveButtonClicked.
        BudweiserUtil.showMessage(this, getSupportFragmentManager(),
                getString(R.string.title_dialog_no_connection), getString(R.string.message_dialog_no_connection),
                getString(R.string.dialog_button_cancel), getString(R.string.dialog_button_settings), requestConnection);
    }

    protected void showEmptyFieldsDialog() {
        BudweiserUtil.showMessage(this, getSupportFragmentManager(),
                getString(R.string.title_dialog_empty_fields), getString(R.string.message_dialog_empty_fields),
                getString(R.string.dialog_button_ok));
    }

    protected void showWaitDialog() {
        // Posted to the UI thread so background code can call it. The dialog is indeterminate and
        // not cancelable (true, false), so only hideWaitDialog closes it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = ProgressDialog.show(BaseActivity.this, null, getString(R.string.wait_message), true, false);
            }
        });
    }

    protected void hideWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks let hideWaitDialog be called when no dialog was shown, or after it
                // was already dismissed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        // The proxy is cleared only when nothing is playing, so playback continues after the
        // screen is destroyed.
        if (!playableProxy.isPlaying()) {
            playableProxy.clear();
        }

        // The decrement must come before endApplicationLog, which checks for exactly 0.
        activityCount--;
        endApplicationLog();

        super.onDestroy();
    }

    private void startApplicationLog() {
        if (activityCount == 1) {
            BudweiserApplication.getInstance().getMobiAnalytics().startApplication();
        }
    }

    private void endApplicationLog() {
        if (activityCount == 0) {
            BudweiserApplication.getInstance().getMobiAnalytics().endApplication();
        }
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onStarting() {

    }

    @Override
    public void onStopping() {

    }

    @Override
    public void onPausing() {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onAlbumCoverChanged(Bitmap bitmap) {

    }

    @Override
    public void onLiked(LikeResult likeResult) {

    }

    @Override
    public void onPlayerMetadataChanged(PlayerMetadata playerMetadata) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the no-connection dialog's positive button opens the Wi-Fi settings; other request
        // codes are ignored.
        if (requestCode == requestConnection) {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }
}
