/*
 * Collects and checks a user's registration data and either creates a new account through
 * Registration or updates an existing one through UserService. onCreate picks one of three modes
 * from the intent extras (edit, social login, or blank) and fills the form from the matching User.
 * Focus, checkbox and editor listeners copy values into that shared user field as the form is
 * used. The register button runs the validate chain and then submits the data. Both submit paths
 * end in a success dialog tagged with requestRegistration, whose OK button stores the user on the
 * application and finishes with RESULT_OK.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.api.registration.OnRegisterListener;
import br.com.torrario.budweiser.greatexperience.api.registration.Registration;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.security.Cryptography;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnRegisterListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, ISimpleDialogListener {

    /**
     * True when the screen edits the stored user: password fields are hidden and skipped by
     * validation, and submit goes through updateUser instead of Registration.
     */
    private boolean isEdit = false;

    /**
     * True when the user came from a social login; backing out then deletes that user.
     */
    private boolean isSocialLogin = false;

    /**
     * Model shared by every listener; it is replaced by the server's copy after a successful
     * submit and handed to the application in onPositiveButtonClicked.
     */
    private User user;

    private EditText mNameView;

    private EditText mEmailView;

    private EditText mPhoneView;

    private EditText mBirthdayView;

    private EditText mPasswordView;

    private EditText mPasswordConfirmationView;

    private CheckBox mAcceptTermsView;

    private CheckBox mAcceptNewsView;

    private Button mRegisterView;

    private RelativeLayout mLabelContainerView;

    private RelativeLayout mPasswordContainerView;

    private TextView mChangePasswordView;

    private TextView mLabelAcceptTermsView;


    private Registration registration;

    /**
     * Counts whole years from first to last: it takes the difference of the year fields and
     * subtracts one if last's month and day fall before first's. Example: years differ by 18, both
     * in the same month, first on day 15 and last on day 10, so 18 becomes 17.
     */
    private static int getDiffBetYears(Date first, Date last) {
        Calendar firstDate = getCalendar(first);
        Calendar secDate = getCalendar(last);
        int diff = secDate.get(Calendar.YEAR) - firstDate.get(Calendar.YEAR);

        if (firstDate.get(Calendar.MONTH) > secDate.get(Calendar.MONTH) ||
                (firstDate.get(Calendar.MONTH) == secDate.get(Calendar.MONTH) && firstDate.get(Calendar.DATE) > secDate.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    private static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        initViews();

        this.registration = new Registration();

        // Without extras, or with neither flag set, the form starts from an empty User.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isEdit")) {
                // Edit mode works on the clone() of the application's user, so the application
                // user is set only after the success dialog is confirmed.
                this.user = BudweiserApplication.getInstance().getUserOrStored().clone();
                this.isEdit = true;
                this.mLabelContainerView.setVisibility(View.GONE);
                this.mPasswordContainerView.setVisibility(View.GONE);
                this.mChangePasswordView.setVisibility(View.VISIBLE);
                this.mRegisterView.setText(getString(R.string.changepassword_button_save));
                fillFields();
                this.actionBar.setTitle(R.string.title_activity_registration_edit);
            } else if (getIntent().getExtras().getBoolean("isSocialLogin")) {
                // The social-login user arrives as JSON in the "user" extra and prefills the form,
                // including a locked email if present.
                this.user = BudweiserUtil.convertJsonToUser(getIntent().getStringExtra("user"));
                this.isSocialLogin = true;
                fillFields();
            } else {
                this.user = new User();
            }
        } else {
            this.user = new User();
        }

    }

    private void initViews() {

        this.mLabelContainerView = (RelativeLayout) findViewById(R.id.registration_label_container);
        this.mNameView = (EditText) findViewById(R.id.registration_edittext_name);
        this.mEmailView = (EditText) findViewById(R.id.registration_edittext_email);
        this.mPhoneView = (EditText) findViewById(R.id.registration_edittext_phone);
        this.mBirthdayView = (EditText) findViewById(R.id.registration_edittext_birthday);
        this.mPasswordContainerView = (RelativeLayout) findViewById(R.id.registration_password_container);
        this.mPasswordView = (EditText) findViewById(R.id.registration_edittext_password);
        this.mPasswordConfirmationView = (EditText) findViewById(R.id.registration_edittext_password_confirmation);
        this.mChangePasswordView = (TextView) findViewById(R.id.registration_change_password);
        this.mAcceptTermsView = (CheckBox) findViewById(R.id.registration_terms_checkbox);
        this.mLabelAcceptTermsView = (TextView) findViewById(R.id.registration_label_accept_terms);
        this.mAcceptNewsView = (CheckBox) findViewById(R.id.registration_news_checkbox);
        this.mRegisterView = (Button) findViewById(R.id.registration_button_register);

        // Both password fields get the custom font explicitly.
        this.mPasswordView.setTypeface(BudweiserUtil.getCustomTypeface(this, "fonts/TradeGothicLT-Regular.otf"));
        this.mPasswordConfirmationView.setTypeface(BudweiserUtil.getCustomTypeface(this, "fonts/TradeGothicLT-Regular.otf"));

        // The terms label is built from an HTML string resource and opens TermsActivity when
        // clicked.
        this.mLabelAcceptTermsView.setText(Html.fromHtml(getString(R.string.registration_label_accept_terms)));

        this.mChangePasswordView.setOnClickListener(this);

        this.mLabelAcceptTermsView.setOnClickListener(this);

        this.mRegisterView.setOnClickListener(this);

        this.mAcceptTermsView.setOnCheckedChangeListener(this);
        this.mAcceptNewsView.setOnCheckedChangeListener(this);

        // Only these text fields copy their value into the model on focus loss; the confirmation
        // field instead reacts to the keyboard's Done action.
        this.mNameView.setOnFocusChangeListener(this);
        this.mEmailView.setOnFocusChangeListener(this);
        this.mPhoneView.setOnFocusChangeListener(this);
        this.mBirthdayView.setOnFocusChangeListener(this);

        this.mPasswordView.setOnFocusChangeListener(this);
        this.mPasswordConfirmationView.setOnEditorActionListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.registration_terms_checkbox:
                // The tracking event fires only when the box is ticked, but the model follows
                // every change.
                if (isChecked) {
                    FlurryUtil.onTrackerCommonEvent("Cadastro/Termo de responsabilidade");
                }
                this.user.setTerms(isChecked);
                break;
            case R.id.registration_news_checkbox:
                this.user.setNewsletter(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_change_password:
                openActivity(this, ChangePasswordActivity.class);
                break;
            case R.id.registration_label_accept_terms:
                // Both the terms page and submitting need the network; without it a no-connection
                // dialog is shown and nothing else happens.
                if (AndroidUtils.isNetworkAvailable(this)) {
                    openActivity(this, TermsActivity.class);
                } else {
                    showNoConnectionDialog();
                }
                break;
            case R.id.registration_button_register:
                if (AndroidUtils.isNetworkAvailable(this)) {
                    btnRegisterClick();
                } else {
                    showNoConnectionDialog();
                }
                break;
        }
    }

    private void btnRegisterClick() {
        // Nothing is sent unless every check in validate passes; each failing check has already
        // shown its own toast.
        if (validate()) {

            showWaitDialog();

            if (isEdit) {
                updateUser();
            } else {
                try {
                    // For a new account every field is copied again from the views, so values set
                    // earlier by the focus listener are overwritten.
                    this.user.setName(this.mNameView.getText().toString());
                    this.user.setEmail(this.mEmailView.getText().toString());
                    this.user.setPhone(this.mPhoneView.getText().toString());
                    this.user.setBirthday(BudweiserUtil.convertStringToDate(this.mBirthdayView.getText().toString(), getDatePattern()));
                    // The trimmed password is stored as the result of Cryptography.encryptAES,
                    // replacing any hash set in onEditorAction.
                    this.user.setPassword(Cryptography.encryptAES(this.mPasswordView.getText().toString().trim()));
                    this.user.setRegistered(BudweiserUtil.getNow());
                    this.user.setActive(true);
                    // The result arrives through onSuccess or onFail on this activity.
                    registration.register(this, user, this);
                } catch (Exception e) {
                    // Any exception while building the user, such as an unparsable birthday, ends
                    // in a generic internal-error dialog.
                    BudweiserUtil.showMessage(this, getSupportFragmentManager(),
                            getString(R.string.title_dialog_internal_error),
                            getString(R.string.message_dialog_internal_error),
                            getString(R.string.dialog_button_ok));
                }
            }

        }
    }

    private void updateUser() {
        // Email is not copied here; it stays as loaded.
        this.user.setName(this.mNameView.getText().toString().trim());
        this.user.setPhone(this.mPhoneView.getText().toString().trim());
        try {
            // If the birthday cannot be parsed, the exception is swallowed and the user keeps its
            // previous birthday.
            this.user.setBirthday(BudweiserUtil.convertStringToDate(
                    this.mBirthdayView.getText().toString(),
                    getDatePattern()
            ));
        } catch (Exception e) {
        }

        UserService.update(this, user, new UserService.OnUserListener() {
            @Override
            public void onUpdateResult(User u, int responseCode) {
                hideWaitDialog();
                // A null user means the update failed; only response code 400 gets a user-exists
                // dialog, any other code just logs the error event.
                if (u != null) {
                    // The server's returned user replaces the local one so it is what gets stored
                    // on the application.
                    user = u;
                    FlurryUtil.onTrackerCommonEvent("Cadastro completo/Sucesso");

                    BudweiserUtil.showMessage(RegistrationActivity.this, getSupportFragmentManager(),
                            getString(R.string.title_dialog_registration_success),
                            getString(R.string.message_dialog_registration_edit_success),
                            getString(android.R.string.ok),
                            requestRegistration);
                } else {
                    FlurryUtil.onTrackerCommonEvent("Cadastro completo/Erro");
                    if (responseCode == 400) {
                        BudweiserUtil.showMessage(RegistrationActivity.this, getSupportFragmentManager(),
                                getString(R.string.title_dialog_user_exists),
                                getString(R.string.message_dialog_user_exists),
                                getString(R.string.dialog_button_ok));
                    }
                }
            }
        });
    }

    private boolean validate() {
        // The && chain stops at the first failing check, so the user sees a single message and
        // later checks never run.
        return verifyEmptyFields()
                && verifyFullName()
                && verifyEmail()
                && verifyAge()
                && verifyLengthPassword()
                && verifyPasswordsEquals();
    }

    /**
     * All fields are checked before a single fill-all-fields toast is shown; the terms box is
     * checked only once every field is filled.
     */
    private boolean verifyEmptyFields() {
        boolean status = true;

        if (TextUtils.isEmpty(this.mNameView.getText().toString().trim())) {
            status = false;
        }

        if (TextUtils.isEmpty(this.mEmailView.getText().toString().trim())) {
            status = false;
        }

        if (TextUtils.isEmpty(this.mPhoneView.getText().toString().trim())) {
            status = false;
        }

        if (TextUtils.isEmpty(this.mBirthdayView.getText().toString().trim())) {
            status = false;
        }

        // Password and confirmation are required only for a new registration.
        if (isEdit == false && TextUtils.isEmpty(this.mPasswordView.getText().toString().trim())) {
            status = false;
        }

        if (isEdit == false && TextUtils.isEmpty(this.mPasswordConfirmationView.getText().toString().trim())) {
            status = false;
        }

        if (status == false) {
            Toast.makeText(this, getString(R.string.registration_dialog_error_fill_all_fields),
                    Toast.LENGTH_LONG).show();
            status = false;
        } else if (!this.mAcceptTermsView.isChecked()) {
            Toast.makeText(this, getString(R.string.registration_dialog_error_empty_description),
                    Toast.LENGTH_LONG).show();
            status = false;
        }
        return status;
    }

    private boolean verifyFullName() {
        boolean status = false;

        // A name is full when splitting on single spaces yields at least two parts. Example: "Ana"
        // gives 1 and fails, while "Ana Silva" gives 2; String.split drops trailing empty strings,
        // so "Ana " still gives 1.
        int nameParts = this.mNameView.getText().toString().split(" ").length;

        if (nameParts < 2) {
            Toast.makeText(this, getString(R.string.toast_invalid_full_name), Toast.LENGTH_SHORT).show();
        } else {
            status = true;
        }

        return status;
    }

    private boolean verifyLengthPassword() {
        boolean status = true;

        // Only new registrations need at least six characters after trimming; edit mode always
        // passes.
        if (isEdit == false && this.mPasswordView.getText().toString().trim().length() < 6) {
            status = false;
            Toast.makeText(this, getString(R.string.registration_dialog_error_password_less_description),
                    Toast.LENGTH_SHORT).show();
        }

        return status;
    }

    private boolean verifyPasswordsEquals() {
        boolean status = true;

        // The comparison uses the untrimmed texts, so a trailing space in only one field fails it.
        if (isEdit == false && !this.mPasswordView.getText().toString()
                .equals(this.mPasswordConfirmationView.getText().toString())) {
            status = false;
            Toast.makeText(this, getString(R.string.registration_dialog_error_password_no_confirm_description),
                    Toast.LENGTH_SHORT).show();
        }

        return status;
    }

    private boolean verifyEmail() {
        boolean status = true;

        if (!BudweiserUtil.isValidEmail(this.mEmailView.getText().toString())) {
            status = false;
            Toast.makeText(this, getString(R.string.registration_dialog_error_email_invalid_description),
                    Toast.LENGTH_SHORT).show();
        }

        return status;
    }

    private boolean verifyAge() {
        boolean status = false;

        Date convertDate = null;

        try {
            // A birthday that cannot be parsed with the locale's pattern shows an invalid-date
            // toast and fails the check.
            convertDate = new Date(BudweiserUtil.convertStringToDate(

                    this.mBirthdayView.getText().toString(),

                    getDatePattern()));

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.toast_invalid_date), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return status;
        }

        DateFormat.getDateFormat(this);

        // Age is counted in whole years up to the current moment, using getDiffBetYears.
        int age = getDiffBetYears(convertDate, new Date(System.currentTimeMillis()));

        // Anyone under 18 is rejected.
        if (age < 18) {
            Toast.makeText(this, getString(R.string.registration_dialog_error_age_description),
                    Toast.LENGTH_SHORT).show();
        } else {
            status = true;
        }
        return status;
    }

    @Override
    public void onSuccess(User user) {
        this.progressDialog.dismiss();
        String message = "";
        // The same success dialog serves both modes, only its message differs; its OK button leads
        // to onPositiveButtonClicked.
        if (this.isEdit) {
            message = getString(R.string.message_dialog_registration_edit_success);
        } else {
            message = getString(R.string.message_dialog_registration_success);
        }

        BudweiserUtil.showMessage(this, getSupportFragmentManager(),
                getString(R.string.title_dialog_registration_success), message,
                getString(android.R.string.ok), requestRegistration);

        FlurryUtil.onTrackerCommonEvent("Cadastro completo/Sucesso");

        // The user returned by Registration replaces the form's model before the dialog is
        // confirmed.
        this.user = user;
    }

    @Override
    public void onFail(int responseCode) {
        this.progressDialog.dismiss();

        FlurryUtil.onTrackerCommonEvent("Cadastro completo/Erro");

        // Only 400, which this screen treats as an existing user, gets a dialog; any other code
        // only dismisses the progress dialog and logs the error event.
        if (responseCode == 400) {
            BudweiserUtil.showMessage(this, getSupportFragmentManager(),
                    getString(R.string.title_dialog_user_exists),
                    getString(R.string.message_dialog_user_exists),
                    getString(R.string.dialog_button_ok));
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The cast holds because this listener is set only on EditText fields in initViews.
        String content = ((EditText) v).getText().toString();

        // The model is updated when a field loses focus; a new registration copies the fields
        // again when it is sent.
        if (hasFocus == false) {

            switch (v.getId()) {
                case R.id.registration_edittext_name:
                    this.user.setName(content);
                    break;
                case R.id.registration_edittext_email:
                    this.user.setEmail(content);
                    break;
                case R.id.registration_edittext_phone:
                    this.user.setPhone(content);
                    break;
                case R.id.registration_edittext_birthday:
                    try {
                        // A birthday that does not parse is only logged, and the user keeps its
                        // earlier value.
                        this.user.setBirthday(BudweiserUtil.convertStringToDate(content, getDatePattern()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        String content = v.getText().toString();

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // On Done in the confirmation field, the hash is stored only when the confirmation
            // matches the password field.
            if (content.equals(this.mPasswordView.getText().toString())) {

                this.user.setPassword(Cryptography.createHash(content));

            }

        }
        // Returning false leaves the keyboard's default Done handling in place.
        return false;
    }

    private void clearFields() {
        this.mNameView.setText("");
        this.mEmailView.setText("");
        this.mPhoneView.setText("");
        this.mBirthdayView.setText("");
        this.mPasswordView.setText("");
        this.mPasswordConfirmationView.setText("");
        this.mAcceptTermsView.setChecked(false);
        this.mAcceptNewsView.setChecked(false);
    }

    private void fillFields() {

        this.mNameView.setText(this.user.getName());

        String email = this.user.getEmail();

        if (!TextUtils.isEmpty(email)) {
            this.mEmailView.setText(email);
            // A known email is locked against editing.
            this.mEmailView.setEnabled(false);
        }
        this.mPhoneView.setText(this.user.getPhone());
        // A birthday of 0 counts as unset and leaves the field blank.
        if (this.user.getBirthday() != 0) {
            this.mBirthdayView.setText(BudweiserUtil.convertDateToString(this.user.getBirthday(), getDatePattern()));
        }
        this.mAcceptTermsView.setChecked(this.user.isTerms());
        this.mAcceptNewsView.setChecked(this.user.isNewsletter());
    }

    /**
     * Portuguese puts the day first, every other language the month. Example: "03/04/yyyy" means 3
     * April under "pt" and March 4 otherwise.
     */
    private String getDatePattern() {
        String pattern;

        if (BudweiserUtil.getLanguage().equalsIgnoreCase("pt")) {
            pattern = "dd/MM/yyyy";
        } else {
            pattern = "MM/dd/yyyy";
        }

        return pattern;
    }

    @Override
    protected void onStop() {
        // Registration work is cancelled before super.onStop each time the activity stops,
        // including when it only goes to the background.
        this.registration.cancelWork();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Leaving a social-login registration deletes that user in the background and clears the
        // application's user.
        if (this.isSocialLogin) {
            deleteUser();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button goes through onBackPressed so the social-login cleanup also runs for
            // it.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteUser() {
        this.registration.deleteInBackground(this, this.user);
        BudweiserApplication.getInstance().setUser(null);
    }

    /**
     * Request code for both success dialogs; matched in onPositiveButtonClicked.
     */
    private int requestRegistration = 0;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == requestRegistration) {
            // The confirmed user becomes the application's current user before the caller gets
            // RESULT_OK.
            BudweiserApplication.getInstance().setUser(user);
            setResult(RESULT_OK);
            finish();
        } else {
            super.onPositiveButtonClicked(requestCode);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }
}
