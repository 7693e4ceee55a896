/*
 * Immutable result of a social network login: the constructor sets all eight fields at once, and
 * after that the class offers only getters.
 */
package br.com.torrario.budweiser.greatexperience.social;

/**
 * The outcome of a social network login: whether it succeeded (with the reason when not) and the
 * profile and tokens it gave.
 */
public class AccessResult {

	private String message;

	private boolean success;

	private String id;

	private String name;

	private String email;

	private long birthday;

	private String accessToken;

	private String secret;

	/**
	 * The arguments are positional and six of them are Strings, so swapping id, name or email, or
	 * accessToken and secret, still compiles but mixes the values up.
	 */
	public AccessResult(String message, boolean success, String id, String name, String email, long birthday,
			String accessToken, String secret) {
		this.message = message;
		this.success = success;
		this.id = id;
		this.name = name;
		this.email = email;
		this.birthday = birthday;
		this.accessToken = accessToken;
		this.secret = secret;
	}

	public boolean isSuccess() {
		return success;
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

	public long getBirthday() {
		return birthday;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSecret() {
		return secret;
	}
}
