/*
 * Read-only holder with no setters or constructor, so its three fields are filled only by
 * reflection-based deserialization of the video API's answer.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

/**
 * A video API session: the service URL to call, the session id and when it expires (epoch ms).
 */
public class Credential {

	private String serviceUrl;

	private String sessionId;

	private long expireDate;

	public String getServiceUrl() {
		return serviceUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getExpireDate() {
		return expireDate;
	}
}
