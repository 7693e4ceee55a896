/*
 * Stand-in for Google Play services' GoogleAuthException: a token request was refused.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
