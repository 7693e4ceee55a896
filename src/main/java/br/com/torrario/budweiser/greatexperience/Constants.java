/*
 * Nested classes group the addresses by service; each value is a compile-time constant that is
 * inlined into its callers.
 */
package br.com.torrario.budweiser.greatexperience;

/**
 * Addresses of the services the app calls.
 */
public class Constants {

	public static class VideoApi {

		public static final String URL_AUTHENTICATION = "http://video-api.example/api/authentication";
	}
}
