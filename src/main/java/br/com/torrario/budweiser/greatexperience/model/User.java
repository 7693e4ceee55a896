/*
 * Carries the user's profile, consent flags and one link per social network. It is stored and
 * loaded through the datasource as an Entity and written out as JSON by toString. Cloneable lets a
 * caller take a copy to edit before saving, but that copy is shallow.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.model.Entity;

import com.google.gson.Gson;

/**
 * The app user, as the UserApp backend and the datasource keep it. The password is the salted
 * hash (or the AES form while it travels to the backend); birthday and registered are epoch ms.
 */
public class User extends Entity<Object> implements Cloneable {

	private String _id;

	private String name;

	private String email;

	private String phone;

	private String password;

	private long birthday;

	private long registered;

	private boolean active;

	private boolean terms;

	private boolean newsletter;

	private SocialNetwork facebook;

	private SocialNetwork twitter;

	private SocialNetwork google;

	private SocialNetwork instagram;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setRegistered(long registered) {
		this.registered = registered;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isTerms() {
		return terms;
	}

	public void setTerms(boolean terms) {
		this.terms = terms;
	}

	public boolean isNewsletter() {
		return newsletter;
	}

	public void setNewsletter(boolean newsletter) {
		this.newsletter = newsletter;
	}

	public SocialNetwork getFacebook() {
		return facebook;
	}

	public void setFacebook(SocialNetwork facebook) {
		this.facebook = facebook;
	}

	public SocialNetwork getTwitter() {
		return twitter;
	}

	public void setTwitter(SocialNetwork twitter) {
		this.twitter = twitter;
	}

	public SocialNetwork getGoogle() {
		return google;
	}

	public void setGoogle(SocialNetwork google) {
		this.google = google;
	}

	public SocialNetwork getInstagram() {
		return instagram;
	}

	public void setInstagram(SocialNetwork instagram) {
		this.instagram = instagram;
	}

	@Override
	public User clone() {
		try {
			// Object.clone copies each field as it is, so both users hold the same four
			// SocialNetwork objects, and a change made through the copy shows in the original.
			return (User) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot be reached because the class implements Cloneable; rethrowing as
			// AssertionError spares callers a checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * The user as JSON, the form the backend takes.
	 */
	@Override
	public String toString() {
		// Builds a new Gson on every call. Gson writes every non-null field, those inherited from
		// Entity included, and leaves null fields out.
		return new Gson().toJson(this);
	}
}
