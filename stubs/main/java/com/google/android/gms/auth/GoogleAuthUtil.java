/*
 * Stand-in for Google Play services' GoogleAuthUtil (a sign-in service): hands out an OAuth token
 * for the Google account signed in through the Plus stand-in (Plus.setSignedIn) and refuses any
 * other account.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // The scope is never checked here, unlike the library, which can refuse an unknown scope.
        if (accountName == null || !accountName.equals(Plus.AccountApi.getAccountName(null))) {
            throw new GoogleAuthException("No signed-in Google account " + accountName);
        }
        return UUID.randomUUID().toString();
    }
}
