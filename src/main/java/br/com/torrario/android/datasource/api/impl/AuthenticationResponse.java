/*
 * Read-only shape of the sign-in answer: with no setters or constructor, its private fields can
 * only be filled by reflection and otherwise stay null.
 */
package br.com.torrario.android.datasource.api.impl;

import java.util.List;

/**
 * Answer of the datasource sign-in: the token, its expiry in epoch milliseconds and the services.
 */
public class AuthenticationResponse {

	private String token;
	/**
	 * Boxed Long, so an answer without an expiry leaves null rather than 0.
	 */
	private Long expires;
	private List<ServiceInfo> services;

	public String getToken() {
		return token;
	}

	public Long getExpires() {
		return expires;
	}

	public List<ServiceInfo> getServices() {
		return services;
	}
}
