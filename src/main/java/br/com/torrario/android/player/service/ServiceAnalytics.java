package br.com.torrario.android.player.service;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.model.Music;

/**
 * These are hooks called when a song starts and when it ends. RadiolaStats acts only on streaming
 * playables and synchronizes both calls.
 */
public interface ServiceAnalytics {	
	/**
	 * metodo chamado a cada vez que uma musica eh iniciada
	 * @param playable aplicacao que sera executada
	 * @param mi informacao sobre a musica que sera executada
	 */
	void startStatistics(Playable playable, Music mi);
	
	/**
	 * metodo chamado a cada vez que uma musica eh finalizada
	 * @param playable aplicacao que sera executada
	 * @param mi informacao sobre a musica que sera executada
	 */
	void endStatistics(Playable playable, Music mi);
	
	/**
	 * tipo de servico analytics
	 *
	 */
	enum ServiceAnalyticsType {
		/**Metodo chamado quando uma musica eh iniciada*/
		START,
		
		/**Metodo chamado quando uma musica eh finalizada*/
		END;
	}
}
