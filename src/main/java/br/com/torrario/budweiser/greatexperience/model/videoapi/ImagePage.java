/*
 * Read-only page with no setters, filled by deserializing the video API's answer; images stays
 * null if that answer had none.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

import java.util.List;

/**
 * A page of an album's images; next tells whether another page follows.
 */
public class ImagePage {

	private int pageId;

	private boolean next;

	private List<Image> images;

	public int getPageId() {
		return pageId;
	}

	public boolean isNext() {
		return next;
	}

	public List<Image> getImages() {
		return images;
	}
}
