/*
 * The two-argument constructor leaves secret null, and the three-argument one chains to it and
 * then sets the secret. secret has no getter, and none of the fields can change after
 * construction.
 */
package br.com.torrario.budweiser.greatexperience.model;

/**
 * A social network account linked to the user: its id there and the access token (and secret).
 */
public class SocialNetwork {

	private String id;

	private String token;

	private String secret;

	public SocialNetwork(String id, String token) {
		this.id = id;
		this.token = token;
	}

	public SocialNetwork(String id, String token, String secret) {
		this(id, token);
		this.secret = secret;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}
}
