/*
 * Shows a frameless translucent dialog where the user edits a prefilled message, with a live count
 * of characters left out of 140. The positive button hands the text to the listener and the
 * negative button reports cancellation. newInstance stores the message in the arguments bundle,
 * onCreate reads it back, and onCreateView puts it in the EditText and registers the fragment as
 * that field's TextWatcher, so every edit refreshes the counter. Both exit paths hide the soft
 * keyboard before dismissing; with no listener set they only dismiss.
 */
package br.com.torrario.android.twitter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogShareTwitter extends DialogFragment implements TextWatcher {
    private static final String MESSAGE = "message";

    private String message;
    private EditText editText;
    private TextView count;

    private OnDialogShareTwitterListener onDialogShareTwitterListener;

    /**
     * Keeping the message in the arguments bundle lets the framework restore it when the fragment
     * is recreated.
     */
    public static DialogShareTwitter newInstance(String message) {
        DialogShareTwitter dialogShareTwitter = new DialogShareTwitter();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        dialogShareTwitter.setArguments(args);
        return dialogShareTwitter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
        // Requires creation through newInstance; a fragment built with the bare constructor has no
        // arguments and fails here.
        message = getArguments().getString(MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitter_shared_dialog, container, false);

        editText = (EditText) view.findViewById(R.id.edt_mensagem);
        // The text is set before the watcher is attached, so this initial fill triggers no count
        // update; updateCount below covers it.
        editText.setText(message);
        editText.requestFocus();
        editText.addTextChangedListener(this);

        count = (TextView) view.findViewById(R.id.count);

        // Computes the initial count explicitly, because the watcher was attached after the text
        // was set.
        updateCount();

        // Asks for the soft keyboard to open as soon as the dialog shows, matching the focus
        // request above.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button buttonPositive = ((Button) view.findViewById(R.id.custom_dialog_btn_positive));
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        Button buttonNegative = ((Button) view.findViewById(R.id.custom_dialog_btn_negative));
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        return view;
    }

    private void share() {
        // The limit is on String length, so a 141-character text shows the error toast and leaves
        // the dialog open, while exactly 140 is sent.
        if (editText.getText().toString().length() > 140) {
            String msg = getActivity().getResources().getString(R.string.validation_error_140);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Setting the activity window to always hidden as well keeps the keyboard from
            // reappearing once the dialog is gone.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (onDialogShareTwitterListener != null) {
                // The listener receives the edited text, not the original message, along with this
                // dialog.
                onDialogShareTwitterListener.onSendMessage(this, editText.getText().toString());
            }
            dismiss();
        }
    }

    public void close() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (onDialogShareTwitterListener != null) {
            onDialogShareTwitterListener.onCancelMessage();
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter view is bound only after the watcher is registered in onCreateView, so this
        // guards against edits that arrive before it exists.
        if (count != null) {
            updateCount();
        }
    }

    private void updateCount() {
        // Can go negative: a 150-character text shows "-10", which is how the user sees how far
        // over the limit they are.
        int contChar = 140 - editText.getText().toString().length();
        count.setText("" + contChar);
    }

    public void setOnDialogShareTwitterListener(
            OnDialogShareTwitterListener onDialogShareTwitterListener) {
        this.onDialogShareTwitterListener = onDialogShareTwitterListener;
    }

    public interface OnDialogShareTwitterListener {
        public void onSendMessage(DialogShareTwitter dialogShareTwitter, String message);

        public void onCancelMessage();
    }
}
