/*
 * Callback contract for registration outcomes: success carries the saved User, failure an error
 * code, and cancel carries no data.
 */
package br.com.torrario.budweiser.greatexperience.api.registration;

import br.com.torrario.budweiser.greatexperience.model.User;

public interface OnRegisterListener {
	
	/**
	 * Ocorre se houver algum erro durante requisicao
	 * @param errorCode
	 */
	void onFail(int errorCode);
	
	/**
	 * Ocorre se o cadastro tiver sido salvo com sucesso
	 */
	void onSuccess(User user);
	
	void onCancel();

}
