/*
 * Reports player start and stop to two analytics back ends: it opens or closes a channel in the
 * application's mobi analytics and logs a Flurry "Radio/Play" or "Radio/Pause" event whose
 * dados_da_musica value is "artist - title". The channel always uses the playable's current music
 * id, while the logged names come from music when it is given.
 */
package br.com.torrario.budweiser.greatexperience.util;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.ServiceAnalytics;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;

public class MobiStats implements ServiceAnalytics {

    @Override
    public void startStatistics(Playable playable, Music music) {
        BudweiserApplication.getInstance().getMobiAnalytics().startChannel(playable.getCurrentPlayableMusic().getId());

        // With no Music, the names come from the playable's current track through getMusicName;
        // otherwise from music.getCurrent() through getTitle.
        if(music == null){
            FlurryUtil.onTrackerParameterizedEvent("Radio/Play" , "dados_da_musica" , playable.getCurrentPlayableMusic().getArtistName() + " - " + playable.getCurrentPlayableMusic().getMusicName());
        } else {
            FlurryUtil.onTrackerParameterizedEvent("Radio/Play" , "dados_da_musica" , music.getCurrent().getArtistName() + " - " + music.getCurrent().getTitle());
        }

    }

    @Override
    public void endStatistics(Playable playable, Music music) {
        // endChannel is called without an id, unlike startChannel.
        BudweiserApplication.getInstance().getMobiAnalytics().endChannel();

        if(music == null){
            FlurryUtil.onTrackerParameterizedEvent("Radio/Pause", "dados_da_musica",playable.getCurrentPlayableMusic().getArtistName() + " - " + playable.getCurrentPlayableMusic().getMusicName());
        } else {
            FlurryUtil.onTrackerParameterizedEvent("Radio/Pause", "dados_da_musica",music.getCurrent().getArtistName() + " - " + music.getCurrent().getTitle());
        }
    }
}
