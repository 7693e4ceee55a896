/*
 * Read-only page with no setters, filled by deserializing the video API's answer; posts stays null
 * if that answer had none.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

import java.util.List;

/**
 * A page of a social network's posts; next tells whether another page follows.
 */
public class PostPage {

	private int pageId;

	private boolean next;

	private List<Post> posts;

	public int getPageId() {
		return pageId;
	}

	public boolean isNext() {
		return next;
	}

	public List<Post> getPosts() {
		return posts;
	}
}
