/*
 * Only text has a setter; editedText and publishDate have none, so their values come only from
 * deserializing the video API's answer.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

/**
 * A social network post chosen for the movie: its text, the text as the user edited it and its
 * publishing date (epoch ms).
 */
public class Post {

	private String text;

	private String editedText;

	private long publishDate;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getEditedText() {
		return editedText;
	}

	public long getPublishDate() {
		return publishDate;
	}
}
