/*
 * Screen where the logged-in user changes their password. Tapping save first checks network
 * availability. validateAndSave then requires all three fields to be non-empty after trimming, the
 * new and confirmation texts to match, and the trimmed new password to have at least 6 characters.
 * Only then does save encrypt the trimmed old and new passwords with AES and send them through
 * Update.changePassword along with the user. A wait dialog covers the request. A 200 response
 * shows a toast and closes the screen, 400 or 403 reports a wrong current password, and a missing
 * result or an exception shows the internal-error message.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.api.update.Update;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.security.Cryptography;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

public class ChangePasswordActivity extends BaseActivity {

    private EditText mActualPasswordView;
    private EditText mNewPasswordView;
    private EditText mConfirmationNewPasswordView;
    private Button mButtonSave;

    /**
     * Read once from the application singleton in initViews and passed to the change request.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initViews();
    }

    private void initViews() {
        mActualPasswordView = (EditText) findViewById(R.id.changepassword_edittext_password);
        mNewPasswordView = (EditText) findViewById(R.id.changepassword_edittext_new_password);
        mConfirmationNewPasswordView = (EditText) findViewById(R.id.changepassword_edittext_password_confirmation);
        mButtonSave = (Button) findViewById(R.id.changepassword_button_save);

        mActualPasswordView.setTypeface(BudweiserUtil.getCustomTypeface(this, "fonts/TradeGothicLT-Regular.otf"));
        mNewPasswordView.setTypeface(BudweiserUtil.getCustomTypeface(this, "fonts/TradeGothicLT-Regular.otf"));
        mConfirmationNewPasswordView.setTypeface(BudweiserUtil.getCustomTypeface(this, "fonts/TradeGothicLT-Regular.otf"));

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so an offline user sees the
                // no-connection dialog even when fields are empty.
                if (AndroidUtils.isNetworkAvailable(ChangePasswordActivity.this)) {
                    validateAndSave();
                } else {
                    showNoConnectionDialog();
                }
            }
        });

        user = BudweiserApplication.getInstance().getUser();
    }

    private void validateAndSave() {
        // Emptiness is tested on trimmed text, so a field holding only spaces counts as empty.
        if (!TextUtils.isEmpty(mActualPasswordView.getText().toString().trim())
                && (!TextUtils.isEmpty(mNewPasswordView.getText().toString().trim()))
                && (!TextUtils.isEmpty(mConfirmationNewPasswordView.getText().toString().trim()))) {

            // The match check runs before the length check, so a short, mismatched pair gets the
            // mismatch message.
            if (verifyNewAndConfirmationPassword()) {
                if (verifyLengthNewPassword()) {
                    save(mActualPasswordView.getText().toString().trim(), mNewPasswordView.getText().toString().trim());

                    // The keyboard is hidden right after the request starts, while the wait dialog
                    // is up.
                    BudweiserUtil.hideKeyboard(this);
                } else {
                    Toast.makeText(this, getString(R.string.registration_dialog_error_password_less_description), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.registration_dialog_error_password_no_confirm_description), Toast.LENGTH_LONG).show();
            }
        } else {
            showEmptyFieldsDialog();
        }
    }

    /**
     * Hashes the typed current password with the salt taken from the stored value and compares the
     * result with that stored value. Any exception counts as no match.
     */
    private boolean verifyUserPasswordWithCurrentPassword() {
        boolean status = true;

        try {
            String salt = Cryptography.getSalt(user.getPassword());
            String hashedPassword = Cryptography.createHash(mActualPasswordView.getText().toString(), salt);
            if (!hashedPassword.equals(user.getPassword())) {
                status = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    private boolean verifyNewAndConfirmationPassword() {
        boolean status = true;

        // The comparison uses untrimmed text, while the length check and the request use trimmed
        // text. So "abc123 " against "abc123" is treated as a mismatch.
        if (!mNewPasswordView.getText().toString().equals(mConfirmationNewPasswordView.getText().toString())) {
            status = false;
        }

        return status;
    }

    private boolean verifyLengthNewPassword() {
        boolean status = true;

        // At least 6 characters, counted on the trimmed text that is sent: "12345 " fails,
        // "123456" passes.
        if (mNewPasswordView.getText().toString().trim().length() < 6) {
            status = false;
        }

        return status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the screen, and the event still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void save(String oldPassword, String newPassword) {
        // Every exit from the callback and from the catch block hides this dialog first.
        showWaitDialog();

        try {
            // If encryption or the call itself throws, control goes to the catch below instead of
            // the callback.
            Update.changePassword(this, Cryptography.encryptAES(oldPassword), Cryptography.encryptAES(newPassword), user, new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {

                    hideWaitDialog();

                    // A message appears only when a response with a body arrives. A response code
                    // with a body other than 200, 400 or 403 just closes the dialog.
                    if (result != null && result.getResult() != null) {
                        if (result.getHeaders().getResponseCode() == 200) {
                            Toast.makeText(ChangePasswordActivity.this, R.string.toast_password_changed, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (result.getHeaders().getResponseCode() == 400 || result.getHeaders().getResponseCode() == 403) {
                            Toast.makeText(ChangePasswordActivity.this, getString(R.string.registration_dialog_error_password_no_confirm_actual), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.message_dialog_internal_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // The dialog from showWaitDialog is closed here, because the callback will not run
            // after a throw.
            hideWaitDialog();
            Toast.makeText(this, getString(R.string.message_dialog_internal_error), Toast.LENGTH_LONG).show();
        }
    }
}
