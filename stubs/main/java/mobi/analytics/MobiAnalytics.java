/*
 * Stand-in for the MobiAnalytics audience service the app reports to (an outside service, not
 * served by any registry): it keeps the application and channel sessions it is told of.
 */
package mobi.analytics;

import java.util.ArrayList;
import java.util.List;

public class MobiAnalytics {

	/** Each call in order: "startApplication", "endApplication", "startChannel:<id>", "endChannel". */
	public final List<String> events = new ArrayList<String>();

	private String channel;

	public void startApplication() {
		events.add("startApplication");
	}

	public void endApplication() {
		events.add("endApplication");
	}

	public void startChannel(String channelId) {
		channel = channelId;
		events.add("startChannel:" + channelId);
	}

	public void endChannel() {
		events.add("endChannel");
		channel = null;
	}

	/** The channel being listened to, or null. */
	public String getChannel() {
		return channel;
	}
}
