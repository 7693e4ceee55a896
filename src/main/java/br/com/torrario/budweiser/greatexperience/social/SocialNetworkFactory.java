/*
 * Maps a SocialNetworkType to an implementation of SocialNetwork, building a new instance on every
 * call with no caching.
 */
package br.com.torrario.budweiser.greatexperience.social;

import br.com.torrario.budweiser.greatexperience.social.facebook.SocialFacebook;
import br.com.torrario.budweiser.greatexperience.social.gplus.SocialGooglePlus;
import br.com.torrario.budweiser.greatexperience.social.instagram.SocialInstagram;
import br.com.torrario.budweiser.greatexperience.social.twitter.SocialTwitter;

public class SocialNetworkFactory {

    public SocialNetwork getSocialNetwork(SocialNetworkType socialNetworkType) {

        SocialNetwork socialNetwork = null;

        // Every current enum constant has a case, so null is returned only for a constant added
        // later without one; a null argument makes the switch throw NullPointerException.
        switch (socialNetworkType) {

            case GOOGLE_PLUS:

                socialNetwork = new SocialGooglePlus();
                break;

            case INSTAGRAM:

                socialNetwork = new SocialInstagram();
                break;

            case FACEBOOK:

                socialNetwork = new SocialFacebook();
                break;

            case TWITTER:

                socialNetwork = new SocialTwitter();

        }

        return socialNetwork;
    }
}
