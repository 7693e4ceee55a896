/*
 * Describes one image chosen for the movie, wherever it came from. The video API gives its id and
 * its thumb and full URLs, origin holds ChoosePhotosActivity's ImagesOrigin, and album is the
 * album it was picked from. Each field starts null and is set on its own.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity.ImagesOrigin;

/**
 * An image of the movie: its id at the video API with thumb and full URLs, where it came from,
 * its album and, for a device image, the path of the file.
 */
public class Image {

	private String imageId;

	private String thumb;

	private String full;

	private String sourceFullImage;

	private ImagesOrigin origin;

	private Album album;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFull() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

	/**
	 * The device file path; empty for images that live at a social network.
	 */
	public String getSourceFullImage() {
		// Null comes back as the empty string, so callers can test isEmpty() without a null check.
		return sourceFullImage == null ? "" : sourceFullImage;
	}

	public void setSourceFullImage(String sourceFullImage) {
		this.sourceFullImage = sourceFullImage;
	}

	public ImagesOrigin getOrigin() {
		return origin;
	}

	public void setOrigin(ImagesOrigin origin) {
		this.origin = origin;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
}
