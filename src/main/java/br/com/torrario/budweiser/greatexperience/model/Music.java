/*
 * Like Menu, Music declares its own _id, whose getter replaces Entity's. music is the number the
 * video API uses, separate from the datasource _id. find builds a FindService bound to Music that
 * already holds the caller's list.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.service.FindService;

import java.util.List;

/**
 * A song that can be the sound of a movie: its name, artist, preview stream and the number the
 * video API knows it by.
 */
public class Music extends Entity<Object> {

	private String _id;

	/**
	 * Primitive int, so a song without this field reads 0.
	 */
	private int music;

	private String name;

	private String artist;

	/**
	 * Address of the preview stream.
	 */
	private String url;

	/**
	 * Builds a find service for musics and hands it the caller's current list.
	 */
	public static FindService<Music> find(List<Music> currentList) {
		FindService<Music> findService = new FindService<Music>(Music.class);
		findService.setEntityList(currentList);
		return findService;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getMusic() {
		return music;
	}

	public void setMusic(int music) {
		this.music = music;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
