/*
 * Menu declares its own _id, so its get_id replaces Entity's and reads that field instead of $rid.
 * The other fields are plain values with getters and setters. buildFind returns a FindService
 * bound to Menu that already holds the caller's list.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.service.FindService;

import java.io.Serializable;
import java.util.List;

/**
 * A videowall: its title, whether it is on the air, its cover image, the player channel and the
 * stream URL. Serializable, as it travels in intents.
 */
public class Menu extends Entity<Object> implements Serializable {

	/**
	 * Entity is not Serializable, so when a Menu travels in an intent only Menu's own fields are
	 * written, and the $ref and $id values are lost.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Because get_id below reads this field, a menu that is only a reference reports null from
	 * get_id while its id is still available through get$id.
	 */
	private String _id;

	private String title;

	private boolean active;

	private String image;

	private String channelId;

	private String URL;

	/**
	 * Builds a find service for menus and hands it the caller's current list.
	 */
	public static FindService<Menu> buildFind(List<Menu> currentList) {
		FindService<Menu> findService = new FindService<Menu>(Menu.class);
		// The list is passed on as given, and null goes straight through.
		findService.setEntityList(currentList);
		return findService;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}
