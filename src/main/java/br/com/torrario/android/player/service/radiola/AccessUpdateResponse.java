/*
 * Parsed reply whose only field is success; a missing field reads false, so its absence looks the
 * same as a failure.
 */
package br.com.torrario.android.player.service.radiola;

import br.com.torrario.android.player.model.To;

/**
 * This is the reply to the access-update call.
 */
public class AccessUpdateResponse extends To {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
