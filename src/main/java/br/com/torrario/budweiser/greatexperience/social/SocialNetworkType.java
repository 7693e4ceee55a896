/*
 * Supported social networks, each with a fixed code from 1 to 4 that getValue returns regardless
 * of declaration order.
 */
package br.com.torrario.budweiser.greatexperience.social;

public enum SocialNetworkType {

    FACEBOOK(1), TWITTER(2), GOOGLE_PLUS(3), INSTAGRAM(4);

    private SocialNetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

}
