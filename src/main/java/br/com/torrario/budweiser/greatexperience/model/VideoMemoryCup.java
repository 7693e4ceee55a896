/*
 * Sugar ORM record for a movie the user made. Each field becomes a column, and the record is saved
 * and queried through the methods SugarRecord provides, which also supply its id. Every field
 * starts null or zero and is set on its own through its setter.
 */
package br.com.torrario.budweiser.greatexperience.model;

import android.content.Context;

import com.orm.SugarRecord;

/**
 * A movie made by the user, kept in the app's database: the game it shows, where its file is,
 * its URLs at the video API and the shortened URL once shared.
 */
public class VideoMemoryCup extends SugarRecord {

	private String game;

	private long dateGame;

	private String path;

	private String url;

	private String thumb;

	private String processId;

	private String shortenedURL;

	/**
	 * Sugar ORM builds each row it reads through this no-argument constructor, so it has to stay.
	 */
	public VideoMemoryCup() {
	}

	public VideoMemoryCup(Context context) {
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public long getDateGame() {
		return dateGame;
	}

	public void setDateGame(long dateGame) {
		this.dateGame = dateGame;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getShortenedURL() {
		return shortenedURL;
	}

	public void setShortenedURL(String shortenedURL) {
		this.shortenedURL = shortenedURL;
	}
}
