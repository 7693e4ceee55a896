/*
 * Stand-in for Google Play services' Plus Person: the signed-in user's profile (see
 * Plus.setSignedIn), with the getters the app calls.
 */
package com.google.android.gms.plus.model.people;

/**
 * A class with a public constructor here, where Play services' Person is an interface the client
 * fills in.
 */
public class Person {

    private final String id;
    private final String displayName;
    private final String birthday;

    /**
     * @param birthday "yyyy-MM-dd", or null when the profile doesn't share it
     */
    public Person(String id, String displayName, String birthday) {
        this.id = id;
        this.displayName = displayName;
        this.birthday = birthday;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBirthday() {
        return birthday;
    }
}
