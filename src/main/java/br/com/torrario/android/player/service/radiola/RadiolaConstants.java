/*
 * URL templates whose first %s takes the server host, which callers read from
 * PlayerApplication.getRadiolaHost. The player templates take the channel id as the second %s, so
 * host plus channel 42 gives host/services/player/42.
 */
package br.com.torrario.android.player.service.radiola;

public final class RadiolaConstants {
	public static final class Radiola {
		public static final String HOST = "http://player3.radiola.mobi";

		public static final String LIKE_URL = "%s/services/channel/like";

		public static final String STREAMING_CHANNEL_URL = "%s/services/player/%s";

		public static final String CURRENT_MUSIC_URL = "%s/services/player/current/%s";

		public static final String NEXT_MUSIC_URL = "%s/services/player/next/%s";
		
		public static final String ACCESS_START_URL = "%s/services/channel/accessstart";
		
		public static final String ACCESS_UPDATE_URL = "%s/services/channel/accessupdate";
	}
}
