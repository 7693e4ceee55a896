/*
 * Holds stream and response metadata as a list of key/value Items and looks values up by key. The
 * constants name keys a caller can pass to get. A lookup matches case-insensitively, takes the
 * first match and URL-decodes its value, returning null when nothing matches or decoding fails.
 */
package br.com.torrario.android.player.model;

import java.net.URLDecoder;
import java.util.List;

public class PlayerMetadata extends To {

    public static final String ICE_AUDIO_INFO_KEY = "ice-audio-info";

    public static final String ICY_BR_KEY = "icy-br";

    public static final String ICY_DESCRIPTION_KEY = "icy-description";

    public static final String ICY_GENRE_KEY = "icy-genre";

    public static final String ICY_METAINT_KEY = "icy-metaint";

    public static final String ICY_NAME_KEY = "icy-name";

    public static final String ICY_PUB_KEY = "icy-pub";

    public static final String ICY_URL_KEY = "icy-url";

    public static final String CONTENT_TYPE_KEY = "Content-Type";

    public static final String SERVER_KEY = "Server";

    public static final String STREAM_TITLE_KEY = "StreamTitle";

    public static final String ACCEPT_RANGES_KEY = "Accept-Ranges";

    public static final String EXPIRES_KEY = "Expires";

    public static final String PRAGMA_KEY = "Pragma";

    public static final String X_ANDROID_RECEIVED_MILLIS_KEY = "X-Android-Received-Millis";

    public static final String X_ANDROID_RESPONSE_SOURCE_KEY = "X-Android-Response-Source";

    public static final String X_ANDROID_SELECTED_TRANSPORT_KEY = "X-Android-Selected-Transport";

    public static final String X_ANDROID_SENT_MILLIS_KEY = "X-Android-Sent-Millis";

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Shortcut that fixes the charset to UTF-8.
     */
    public String get(String key) {
        return get(key, "UTF-8");
    }

    /**
     * Scans items in order and stops at the first key equal to key ignoring case, so later
     * duplicates are never read. Example: an item ("ICY-NAME", "My+Radio%21") looked up with
     * get("icy-name") yields "My Radio!", since URLDecoder turns + into a space and %21 into !.
     */
    public String get(String key, String charset) {
        String value = null;
        // A null or empty items list skips the loop, so the result is null.
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                if (item.getKey().equalsIgnoreCase(key)) {
                    // A decoding failure, such as an unsupported charset name or a malformed %
                    // escape, is caught and printed, leaving value null; break still follows, so
                    // no later item is tried.
                    try {
                        value = URLDecoder.decode(item.getValue(), charset);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * A bare key/value pair; the no-argument constructor leaves both fields null.
     */
    public static class Item {

        private String key;

        private String value;

        public Item() {

        }

        public Item(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
