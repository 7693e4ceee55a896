/*
 * Reply of the Radiola access-start call, read from JSON through createByJson. RadiolaStats stores
 * it as text in shared preferences, sends iduser with the next start and posts idaccesschannel on
 * end, blanking that id after a successful update.
 */
package br.com.torrario.android.player.service.radiola;

import br.com.torrario.android.player.model.To;

public class AccessStartResponse extends To {

	private boolean success;
	private String iduser;
	private String idaccesschannel;
	private String idchannel;
	
	public String getIduser() {
		return iduser;
	}
	public void setIduser(String iduser) {
		this.iduser = iduser;
	}
	public String getIdaccesschannel() {
		return idaccesschannel;
	}
	public void setIdaccesschannel(String idaccesschannel) {
		this.idaccesschannel = idaccesschannel;
	}
	public String getIdchannel() {
		return idchannel;
	}
	public void setIdchannel(String idchannel) {
		this.idchannel = idchannel;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
