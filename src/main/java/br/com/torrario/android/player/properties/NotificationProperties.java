package br.com.torrario.android.player.properties;

/**
 * Holds the resource and view identifiers used to build the player notification, plus the activity
 * class. Every int field stays 0 until its setter is called, so all of them should be set before
 * the notification is built.
 */
public class NotificationProperties {	
	private int idLayoutNotificationPlayer;
	
	private int idButtonNotificationPause;
	
	private int idIconActionStop;
	
	private int idIconActionPlay;
	
	private int idTextNotificationTitle;
	
	private int idTextNotificationDescription;
	
	private int idNotificationExpandedBaseImage;
	
	private int idThumbAlbumEmpty;
	
	private int idButtonNotificationCancel;
	
	/**
	 * This is kept as a class reference, not an instance. Nothing here checks it, so null is
	 * accepted.
	 */
	private Class<?> activityClass;
	
	/**
	 * This is the identifier of the notification's small icon. Like the other ids, it is 0 until
	 * set.
	 */
	private int idSmallIcon;

	public int getIdLayoutNotificationPlayer() {
		return idLayoutNotificationPlayer;
	}

	public int getIdButtonNotificationPause() {
		return idButtonNotificationPause;
	}

	public int getIdIconActionStop() {
		return idIconActionStop;
	}

	public int getIdIconActionPlay() {
		return idIconActionPlay;
	}

	public int getIdTextNotificationTitle() {
		return idTextNotificationTitle;
	}

	public int getIdTextNotificationDescription() {
		return idTextNotificationDescription;
	}

	public int getIdNotificationExpandedBaseImage() {
		return idNotificationExpandedBaseImage;
	}

	public int getIdThumbAlbumEmpty() {
		return idThumbAlbumEmpty;
	}

	public int getIdButtonNotificationCancel() {
		return idButtonNotificationCancel;
	}
	
	/**
	 * define o identificador do layout utilizado na notification
	 * @param idLayoutNotificationPlayer
	 */
	public void setIdLayoutNotificationPlayer(int idLayoutNotificationPlayer) {
		this.idLayoutNotificationPlayer = idLayoutNotificationPlayer;
	}
	
	/**
	 * define o identificador do botao pause da notification
	 * @param idButtonNotificationPause
	 */
	public void setIdButtonNotificationPause(int idButtonNotificationPause) {
		this.idButtonNotificationPause = idButtonNotificationPause;
	}
	
	/**
	 * define o recurso de imagem atualizado para o botao Stop da notification.
	 * @param idIconActionStop
	 */
	public void setIdIconActionStop(int idIconActionStop) {
		this.idIconActionStop = idIconActionStop;
	}
	
	/**
	 * define o recurso de imagem atualizado para o botao Play da notification.
	 * @param idIconActionPlay
	 */
	public void setIdIconActionPlay(int idIconActionPlay) {
		this.idIconActionPlay = idIconActionPlay;
	}
	
	/**
	 * define o identificador do textview em que sera adicionado o titulo em uma notification iniciada.
	 * @param idTextNotificationTitle
	 */
	public void setIdTextNotificationTitle(int idTextNotificationTitle) {
		this.idTextNotificationTitle = idTextNotificationTitle;
	}
	
	/**
	 * define o identificador do textview em que sera adicionado a descricao em uma notification iniciada.
	 * @param idTextNotificationDescription
	 */
	public void setIdTextNotificationDescription(int idTextNotificationDescription) {
		this.idTextNotificationDescription = idTextNotificationDescription;
	}
	
	/**
	 * define o identificador do imageview em que sera adicionado a imagem da capa do album
	 * @param idNotificationExpandedBaseImage
	 */
	public void setIdNotificationExpandedBaseImage(int idNotificationExpandedBaseImage) {
		this.idNotificationExpandedBaseImage = idNotificationExpandedBaseImage;
	}
	
	/**
	 * define o identificador do imageview de uma imagem padrao da capa do album
	 * @param idThumbAlbumEmpty
	 */
	public void setIdThumbAlbumEmpty(int idThumbAlbumEmpty) {
		this.idThumbAlbumEmpty = idThumbAlbumEmpty;
	}
	
	/**
	 * define o identificador do botao de cancelar na notification
	 * @param idButtonNotificationCancel
	 */
	public void setIdButtonNotificationCancel(int idButtonNotificationCancel) {
		this.idButtonNotificationCancel = idButtonNotificationCancel;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	/**
	 * Any class is accepted here. Nothing checks that it is an Activity.
	 */
	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public int getIdSmallIcon() {
		return idSmallIcon;
	}

	public void setIdSmallIcon(int idSmallIcon) {
		this.idSmallIcon = idSmallIcon;
	}

}
