/*
 * Stand-in for Google Play services' Plus (a sign-in service, 2014 API). The Google account signed
 * in on this "device" is set with setSignedIn (none at first: token requests are then refused by
 * the GoogleAuthUtil stand-in).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    private static String accountName;
    private static Person person;

    private Plus() {
    }

    /**
     * Signs a Google account in (or out, with nulls) for the stand-ins.
     */
    public static void setSignedIn(String signedInAccountName, Person signedInPerson) {
        accountName = signedInAccountName;
        person = signedInPerson;
    }

    public static final class Accounts {

        public String getAccountName(GoogleApiClient client) {
            return accountName;
        }

        /**
         * The app forgets its chosen account; the account stays signed in on the device.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class People {

        public Person getCurrentPerson(GoogleApiClient client) {
            return person;
        }
    }
}
