/*
 * Nested JSON shape: the outer object holds two PlaymeMusic entries, and either one is null when
 * it is absent from the JSON.
 */
package br.com.torrario.android.player.service.playme;

import br.com.torrario.android.player.model.To;

/**
 * Informacoes da radio ao vivo: a musica corrente e a posterior.
 */
public class PlaymeMusicInfo extends To {

	private PlaymeMusic musicaCorrente;

	private PlaymeMusic musicaPosterior;

	public PlaymeMusic getMusicaCorrente() {
		return musicaCorrente;
	}

	public PlaymeMusic getMusicaPosterior() {
		return musicaPosterior;
	}

	/**
	 * duracao is in seconds, as text; imagem is a URL that already has a query string.
	 */
	public static class PlaymeMusic extends To {

		/**
		 * Kept as text, so callers must parse it: "215" means 3 minutes 35 seconds.
		 */
		private String duracao;

		/**
		 * Because the URL already has a query string, further parameters must be joined with &
		 * rather than ?.
		 */
		private String imagem;

		private String artista;

		private String titulo;

		public String getDuracao() {
			return duracao;
		}

		public String getImagem() {
			return imagem;
		}

		public String getArtista() {
			return artista;
		}

		public String getTitulo() {
			return titulo;
		}
	}
}
