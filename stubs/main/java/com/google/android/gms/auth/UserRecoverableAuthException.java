/*
 * Stand-in for Google Play services' UserRecoverableAuthException: a refusal the user can lift on
 * the consent screen that getIntent() opens. The GoogleAuthUtil stand-in never asks for consent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
