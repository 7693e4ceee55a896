/*
 * Parsed from JSON through To.createByJson. Neither field has a setter, so a missing streamUrl
 * stays null and a missing ocorreuErro reads false.
 */
package br.com.torrario.android.player.service.playme;

import br.com.torrario.android.player.model.To;

/**
 * Canal retornado pelo metodo ObterCanalJSON: a url do streaming e o indicador de erro.
 */
public class PlaymeChannel extends To {

	private String streamUrl;

	private boolean ocorreuErro;

	public String getStreamUrl() {
		return streamUrl;
	}

	public boolean getOcorreuErro() {
		return ocorreuErro;
	}
}
