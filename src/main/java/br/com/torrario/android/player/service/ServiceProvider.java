package br.com.torrario.android.player.service;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;

/**
 * This is the source of song metadata, the stream to play, and like/dislike handling. The
 * implementations here return null on failure instead of throwing, so callers must check for null.
 */
public interface ServiceProvider {
	/**
	 * Recupera as informacoes da musica a ser executada.
	 * @return contendo as informacoes das musicas ou null em caso de erro.
	 */
	Music getMusic();
	
	/**
	 * metodo responsavel por recuperar a instancia de reproducao da musica/playlist
	 * @return instancia de reproducao caso a musica/playlist exista ou null caso nao exista.
	 */
	Playable getPlayable();
	
	/**
	 * define like ou dislike para determinada musicas
	 * @param playable que deve ser processado
	 * @param np musica a ser aplicada o I Like/I Don't Like
	 * @param type tipo de acao
	 * @return resultado do like/dislike
	 */
	LikeResult doLike(Playable playable, Music.MusicInfo np, LikeType type);
}
