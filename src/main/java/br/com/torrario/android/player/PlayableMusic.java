/*
 * Mutable track data. Most fields have setters, but albumName, cover and extras are read-only
 * here, so they are filled by reflection or stay null.
 */
package br.com.torrario.android.player;

/**
 * One track of a Playable: its id and URL, the names shown while it plays, and its duration in
 * seconds (set once the media player knows it).
 */
public class PlayableMusic {
	private String id;
	private String streamUrl;
	private String musicName;
	private String artistName;
	private String albumName;
	private String cover;
	/**
	 * Starts at 0 until setDuration is called, so 0 means not yet known rather than an empty
	 * track.
	 */
	private int duration;
	/**
	 * Opaque text carried along unchanged; this class never parses it.
	 */
	private String extras;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getCover() {
		return cover;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Passed to the activity opened from the notification.
	 */
	public String getExtras() {
		return extras;
	}
}
