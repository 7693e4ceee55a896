/*
 * Replacement for android-styled-dialogs 1.1.x ISimpleDialogListener (no neutral button): told
 * which SimpleDialogFragment button was clicked, by request code.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
