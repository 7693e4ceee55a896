/*
 * Shows the signed-in user's account screen: the name and email, one on/off control per social
 * network, a link to edit the profile, a terms link and a button that signs out of everything.
 * Turning a control on or off calls login or logout on that network's helper. Results come back
 * through onLoginResult and onLogoutResult, which set or clear the network id and token on the
 * application's cached User and send it to the server with saveInBackground. The kind of control
 * depends on the API level, so every place that touches a control repeats the same version check
 * as initViews. The full sign-out sets the logout flag, closes each network session, clears local
 * data and then finishes with RESULT_OK.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrario.android.datasource.service.SaveService;
import br.com.torrario.android.lembreto.Lembreto;
import br.com.torrario.android.twitter.SharedTwitter;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.api.authentication.Authentication;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.model.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.OnLogoutResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkFactory;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.social.gplus.SocialGooglePlus;
import br.com.torrario.budweiser.greatexperience.social.instagram.SocialInstagram;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, OnLoginResult, OnLogoutResult {


    private static final String TAG = "LoginActivity";


    /**
     * Request code for the profile editor. onActivityResult matches it together with RESULT_OK to
     * reload the user and refresh the name and email labels.
     */
    private static final int RC_EDIT_PROFILE = 1024;
    private RelativeLayout mRelativeEdit;
    private TextView mLabelAcceptTerms;
    private TextView mLabelName;
    private TextView mLabelEmail;

    /**
     * Used from Ice Cream Sandwich on. Below that level these stay null and the ImageView fields
     * further down are used instead, found through the same view ids.
     */
    private Switch mSwitchFacebook;
    private Switch mSwitchTwitter;
    private Switch mSwitchGooglePlus;
    private Switch mSwitchInstagram;

    /**
     * Used below Ice Cream Sandwich, where the selected state takes the place of the checked
     * state. They share view ids with the Switch fields above, so only one of the two sets is ever
     * assigned.
     */
    private ImageView mSwitchImageFacebook;
    private ImageView mSwitchImageTwitter;
    private ImageView mSwitchImageGooglePlus;
    private ImageView mSwitchImageInstagram;

    //SAVE USER SERVICE
    private SaveService<User> userSaveService;

    private Button mButtonAllLogout;

    /**
     * Activity copy of the application's cached user. onLoginResult and onLogoutResult re-read it
     * from BudweiserApplication before changing it. clearDataUserApp reads the email and password
     * from it after the cached user has been deleted.
     */
    private User user;
    /**
     * Set once by logout() and never cleared; saveInBackground checks it so a login result arriving
     * during logout does not push the user back to the server.
     */
    private boolean logout = false;

    private FacebookShare facebookShare;
    private SocialNetworkFactory socialNetworkFactory;
    private SharedTwitter sharedTwitter;

    /**
     * Created in onCreate. The Google+ listeners rebuild it from a new factory if it is ever null.
     */
    private SocialGooglePlus socialGooglePlus;

    private SocialInstagram socialInstagram;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // The helpers and the user must exist before initViews runs, because its listeners call
        // the helpers and the initial control states are read from the user's linked networks.
        facebookShare = new FacebookShare(this);
        socialNetworkFactory = new SocialNetworkFactory();
        sharedTwitter = new SharedTwitter(this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
        socialInstagram = new SocialInstagram();
        socialGooglePlus = new SocialGooglePlus();
        user = BudweiserApplication.getInstance().getUser();
        initViews();
        // Runs after initViews because it writes into the label fields that initViews finds.
        setData();
    }

    private void setData() {
        mLabelName.setText(user.getName());
        mLabelEmail.setText(user.getEmail());
    }

    private void initViews() {

        mLabelAcceptTerms = (TextView) findViewById(R.id.label_profile_txt_terms);
        mLabelName = (TextView) findViewById(R.id.label_profile_name);
        mLabelEmail = (TextView) findViewById(R.id.label_profile_email);
        // The terms text is an HTML string resource, so it is rendered as styled text.
        mLabelAcceptTerms.setText(Html.fromHtml(getString(R.string.my_account_label_accept_terms)));

        // Below Ice Cream Sandwich the layout's controls are cast to ImageView; from that level on
        // they are cast to Switch. Every later version check must take the same branch, since the
        // other set of fields stays null.
        if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSwitchImageFacebook = (ImageView) findViewById(R.id.switch_facebook);
            mSwitchImageTwitter = (ImageView) findViewById(R.id.switch_twitter);
            mSwitchImageGooglePlus = (ImageView) findViewById(R.id.switch_google);
            mSwitchImageInstagram = (ImageView) findViewById(R.id.switch_instagram);
        } else {
            mSwitchFacebook = (Switch) findViewById(R.id.switch_facebook);
            mSwitchTwitter = (Switch) findViewById(R.id.switch_twitter);
            mSwitchGooglePlus = (Switch) findViewById(R.id.switch_google);
            mSwitchInstagram = (Switch) findViewById(R.id.switch_instagram);
        }
        mRelativeEdit = (RelativeLayout) findViewById(R.id.relative_label_edit_cadastro);

        mButtonAllLogout = (Button) findViewById(R.id.button_all_logout);

        mLabelAcceptTerms.setOnClickListener(this);

        mRelativeEdit.setOnClickListener(this);
        mButtonAllLogout.setOnClickListener(this);

        // Same version split as above, so each branch wires only the set of fields that was
        // actually found.
        if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            initListenerImageViews();
        } else {
            initListenerswitchs();
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initListenerswitchs() {
        // The checked state is set before the listener is attached, so the starting state taken
        // from the user does not start a login or logout.
        if (user.getFacebook() != null) {
            mSwitchFacebook.setChecked(true);
        } else {
            mSwitchFacebook.setChecked(false);
        }
        mSwitchFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    // The activity serves as both context and result callback, so the outcome
                    // arrives in onLoginResult.
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.FACEBOOK).login(MyAccountActivity.this, MyAccountActivity.this);
                } else {
                    // This activity is passed as the logout callback, so clearing the Facebook
                    // link and saving the user happen in onLogoutResult.
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.FACEBOOK).logout(MyAccountActivity.this, MyAccountActivity.this);
                }

            }
        });


        if (user.getTwitter() != null) {
            mSwitchTwitter.setChecked(true);
        } else {
            mSwitchTwitter.setChecked(false);
        }
        mSwitchTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.TWITTER).login(MyAccountActivity.this, MyAccountActivity.this);
                } else {
                    // A null callback is passed, so no onLogoutResult follows for Twitter, and the
                    // control is set off explicitly.
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.TWITTER).logout(MyAccountActivity.this, null);
                    mSwitchTwitter.setChecked(false);
                }
            }
        });


        if (user.getGoogle() != null) {
            mSwitchGooglePlus.setChecked(true);
        } else {
            mSwitchGooglePlus.setChecked(false);
        }
        mSwitchGooglePlus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    // The same instance must also be set when the sign-in result returns, because
                    // onActivityResult forwards Google+ results only while this field is non-null.
                    if (socialGooglePlus == null) {
                        socialGooglePlus = (SocialGooglePlus) new SocialNetworkFactory().getSocialNetwork(SocialNetworkType.GOOGLE_PLUS);
                    }
                    socialGooglePlus.login(MyAccountActivity.this, MyAccountActivity.this);
                } else {
                    if (socialGooglePlus == null) {
                        socialGooglePlus = (SocialGooglePlus) new SocialNetworkFactory().getSocialNetwork(SocialNetworkType.GOOGLE_PLUS);
                    }
                    socialGooglePlus.logout(MyAccountActivity.this, null);
                    mSwitchGooglePlus.setChecked(false);
                }

            }
        });

        if (user.getInstagram() != null) {
            mSwitchInstagram.setChecked(true);
        } else {
            mSwitchInstagram.setChecked(false);
        }
        mSwitchInstagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.INSTAGRAM).login(MyAccountActivity.this, MyAccountActivity.this);
                } else {
                    // The message is shown before the Instagram session is closed.
                    Toast.makeText(MyAccountActivity.this, getString(R.string.msg_logout_instagram), Toast.LENGTH_SHORT).show();
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.INSTAGRAM).logout(MyAccountActivity.this, null);
                }
            }
        });

    }

    private void initListenerImageViews() {
        // Same starting state as the Switch branch; setSelected fires no listener here.
        if (user.getFacebook() != null) {
            mSwitchImageFacebook.setSelected(true);
        } else {
            mSwitchImageFacebook.setSelected(false);
        }
        mSwitchImageFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // A click flips the selected state right away. If the login later fails,
                // onLoginResult clears it again.
                if (mSwitchImageFacebook.isSelected()) {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.FACEBOOK).logout(MyAccountActivity.this, MyAccountActivity.this);
                    mSwitchImageFacebook.setSelected(false);
                } else {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.FACEBOOK).login(MyAccountActivity.this, MyAccountActivity.this);
                    mSwitchImageFacebook.setSelected(true);
                }
            }
        });


        if (user.getTwitter() != null) {
            mSwitchImageTwitter.setSelected(true);
        } else {
            mSwitchImageTwitter.setSelected(false);
        }
        mSwitchImageTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (mSwitchImageTwitter.isSelected()) {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.TWITTER).logout(MyAccountActivity.this, null);
                    mSwitchImageTwitter.setSelected(false);
                } else {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.TWITTER).login(MyAccountActivity.this, MyAccountActivity.this);
                    mSwitchImageTwitter.setSelected(true);
                }
            }
        });


        if (user.getGoogle() != null) {
            mSwitchImageGooglePlus.setSelected(true);
        } else {
            mSwitchImageGooglePlus.setSelected(false);
        }
        mSwitchImageGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (mSwitchImageGooglePlus.isSelected()) {
                    if (socialGooglePlus == null) {
                        socialGooglePlus = (SocialGooglePlus) new SocialNetworkFactory().getSocialNetwork(SocialNetworkType.GOOGLE_PLUS);
                    }
                    socialGooglePlus.logout(MyAccountActivity.this, null);
                    mSwitchImageGooglePlus.setSelected(false);
                } else {
                    if (socialGooglePlus == null) {
                        socialGooglePlus = (SocialGooglePlus) new SocialNetworkFactory().getSocialNetwork(SocialNetworkType.GOOGLE_PLUS);
                    }
                    socialGooglePlus.login(MyAccountActivity.this, MyAccountActivity.this);
                    mSwitchImageGooglePlus.setSelected(true);
                }

            }
        });

        if (user.getInstagram() != null) {
            mSwitchImageInstagram.setSelected(true);
        } else {
            mSwitchImageInstagram.setSelected(false);
        }
        mSwitchImageInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (mSwitchImageInstagram.isSelected()) {
                    Toast.makeText(MyAccountActivity.this, getString(R.string.msg_logout_instagram), Toast.LENGTH_SHORT).show();
                    mSwitchImageInstagram.setSelected(false);
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.INSTAGRAM).logout(MyAccountActivity.this, null);
                } else {
                    socialNetworkFactory.getSocialNetwork(SocialNetworkType.INSTAGRAM).login(MyAccountActivity.this, MyAccountActivity.this);
                    mSwitchImageInstagram.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onClick( View v ) {

        switch (v.getId()) {

            // Opens RegistrationActivity in edit mode. The result comes back under
            // RC_EDIT_PROFILE.
            case R.id.relative_label_edit_cadastro:
                FlurryUtil.onTrackerCommonEvent("Configuracoes/Editar cadastro");
                Intent intent = new Intent(this, RegistrationActivity.class);
                intent.putExtra("isEdit", true);
                startActivityForResult(intent, RC_EDIT_PROFILE);
                break;
            case R.id.label_profile_txt_terms:
                FlurryUtil.onTrackerCommonEvent("Configuracoes/Termo");
                openActivity(this, TermsActivity.class);
                break;
            case R.id.button_all_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Only changes the control. From Ice Cream Sandwich on, unchecking a checked Switch fires its
     * listener, which calls the Google+ logout. If the Switch is already off, nothing fires.
     */
    private void logoutGooglePlus() {

        if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSwitchImageGooglePlus.setSelected(false);
        } else {
            mSwitchGooglePlus.setChecked(false);
        }
    }

    /**
     * Sends the current user to the server unless a full sign-out has started. A non-null reply
     * replaces the application's cached user. A null reply leaves the cache as it is, whatever the
     * error code.
     */
    private void saveInBackground() {
        if (!logout) {
            UserService.update(this, user, new UserService.OnUserListener() {
                @Override
                public void onUpdateResult( User user, int errorCode ) {
                    if (user != null) {
                        BudweiserApplication.getInstance().setUser(user);
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Request codes 0 and 1 belong to the Google+ sign-in flow
        if (socialGooglePlus != null && (requestCode == SocialGooglePlus.RC_SIGN_IN || requestCode == SocialGooglePlus.REQUEST_CODE_TOKEN_AUTH)) {
            // Only a successful result is forwarded to the Google+ helper. A cancelled or failed
            // one just turns the control off, which on newer API levels also fires the Switch
            // listener's logout.
            if (resultCode == RESULT_OK) {
                socialGooglePlus.onActivityResult(requestCode, resultCode, data);
            } else {
                if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mSwitchImageGooglePlus.setSelected(false);
                } else {
                    mSwitchGooglePlus.setChecked(false);
                }
            }
        } else {
            // Every other request code goes to the Facebook helper first, including
            // RC_EDIT_PROFILE, before the profile check below.
            facebookShare.onActivityResult(this, requestCode, resultCode, data);
            if (requestCode == RC_EDIT_PROFILE && resultCode == RESULT_OK) {
                user = BudweiserApplication.getInstance().getUser();
                setData();
            }
        }
    }

    @Override
    public void onLoginResult( SocialNetworkType type, AccessResult result ) {
        if (result.isSuccess()) {
            // Re-reads the cached user so the new link is added to the latest copy, for example
            // one replaced by an earlier saveInBackground reply.
            user = BudweiserApplication.getInstance().getUser();
            switch (type) {
                case FACEBOOK:
                    user.setFacebook(new SocialNetwork(result.getId(), result.getAccessToken()));
                    Log.i(TAG, "Logged in on Facebook as " + result.getName());
                    break;
                case TWITTER:
                    // Twitter also keeps the token secret, so it uses the three-argument
                    // SocialNetwork.
                    user.setTwitter(new SocialNetwork(result.getId(), result.getAccessToken(), result.getSecret()));
                    Log.i(TAG, "Logged in on Twitter as " + result.getName());
                    break;
                case GOOGLE_PLUS:
                    user.setGoogle(new SocialNetwork(result.getId(), result.getAccessToken()));
                    Log.i(TAG, "Logged in on GPlus as " + result.getName());
                    break;
                case INSTAGRAM:
                    user.setInstagram(new SocialNetwork(result.getId(), result.getAccessToken()));
                default:
                    break;
            }
            saveInBackground();
        } else {
            // On failure the control is turned back off. From Ice Cream Sandwich on, a Switch the
            // user had checked fires its listener here, which then calls that network's logout.
            switch (type) {
                case FACEBOOK:
                    if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mSwitchImageFacebook.setSelected(false);
                    } else {
                        mSwitchFacebook.setChecked(false);
                    }
                    break;
                case TWITTER:
                    if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        mSwitchImageTwitter.setSelected(false);
                    else
                        mSwitchTwitter.setChecked(false);

                    break;
                case GOOGLE_PLUS:
                    if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        mSwitchImageGooglePlus.setSelected(false);
                    else
                        mSwitchGooglePlus.setChecked(false);

                    break;
                case INSTAGRAM:
                    if (BudweiserUtil.getCurrentApiVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        mSwitchImageInstagram.setSelected(false);
                    else
                        mSwitchInstagram.setChecked(false);
                default:
                    break;
            }
        }
    }


    /**
     * Shows the wait dialog and asks the server to end the session with the user's password and
     * email. The callback ignores both the exception and the response, so local user data is
     * cleared and the screen closes whether or not the server call succeeds. Only an exception
     * thrown while starting the request is caught, and it is only logged.
     */
    public void clearDataUserApp() {

        try {
            showWaitDialog();
            Authentication.logout(this, user.getPassword(), user.getEmail(), new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted( Exception e, Response<String> stringResponse ) {
                    BudweiserApplication.getInstance().deleteUser();
                    BudweiserApplication.getInstance().setUser(null);
                    close();
                }
            });
        } catch (Exception e) {
            Log.d("LOGOUT", e.getMessage(), e);
        }

    }

    @Override
    public void onLogoutResult( SocialNetworkType type ) {
        // Only the Facebook logout reports here; the other networks clear and save the user themselves.
        if (type == SocialNetworkType.FACEBOOK) {
            // Re-reads the cached user before clearing its Facebook link, the same way
            // onLoginResult does.
            user = BudweiserApplication.getInstance().getUser();
            user.setFacebook(null);
            saveInBackground();
        }
    }

    private void logout() {
        // Set first so that login or logout results triggered by the steps below do not save the
        // user back to the server.
        logout = true;
        // Google+ is closed through its control, which only reaches the Google+ logout on newer
        // API levels; the other networks are closed through their helpers directly.
        logoutGooglePlus();

        logoutFacebook();

        logoutTwitter();

        logoutInstagram();

        Lembreto lembreto = new Lembreto(getApplicationContext());
        // Push notifications are unsubscribed only when a registration id is stored.
        if (!TextUtils.isEmpty(Lembreto.getRegistrationId(getApplicationContext()))) {
            lembreto.unSubscribe(null);
        }

        FlurryUtil.onTrackerCommonEvent("Configuracoes/Sair");
        // The cached user is deleted before clearDataUserApp runs. That still works because
        // clearDataUserApp reads the credentials from this activity's user field.
        BudweiserApplication.getInstance().deleteUser();
        BudweiserApplication.getInstance().deleteVideoCredential();
        clearDataUserApp();
    }

    private void logoutFacebook() {
        if (facebookShare != null) {
            // A null callback is passed, so this logout does not reach onLogoutResult or save the
            // user.
            facebookShare.logout(null);
        }
    }

    private void logoutTwitter() {
        if (sharedTwitter != null) {
            sharedTwitter.logout();
        }
    }

    private void logoutInstagram() {
        if (socialNetworkFactory != null) {
            socialNetworkFactory.getSocialNetwork(SocialNetworkType.INSTAGRAM).logout(this, null);
        }
    }

    private void close() {

        // Called from the server logout callback. runOnUiThread makes sure the dialog is hidden
        // and the activity is finished on the UI thread, whichever thread calls close. RESULT_OK
        // tells the calling screen that the user signed out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideWaitDialog();
                setResult(RESULT_OK);
                finish();
            }
        });
    }


}
