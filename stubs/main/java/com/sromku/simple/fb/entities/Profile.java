/*
 * Stand-in for simple-fb 2.x Profile: the signed-in Facebook user (see
 * SimpleFacebook.setSignedInProfile), with the getters the app calls.
 */
package com.sromku.simple.fb.entities;

public class Profile {

    private final String id;
    private final String name;
    private final String email;
    private final String birthday;

    /**
     * @param birthday "MM/dd/yyyy" as Facebook gives it, or null
     */
    public Profile(String id, String name, String email, String birthday) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.birthday = birthday;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }
}
