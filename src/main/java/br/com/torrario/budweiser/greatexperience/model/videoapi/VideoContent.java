/*
 * Gathers what goes into a video: user, title, language, a match and a music number, and an
 * ordered sequence that mixes Image and Post objects. The add methods append an item only when no
 * equal one is already present, and the remove methods delete the first equal one. The list
 * therefore keeps insertion order without duplicates, as long as it changes only through them.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoContent {
	
	private String userId;
	
	/**
	 * Typed as Object so images and posts can share one ordered list; setSequence replaces it
	 * outright and skips the duplicate checks.
	 */
	private List<Object> sequence;
	
	private int match;
	
	private int music;
	
	private String title;
	
	private String lang;

    public VideoContent() {
        sequence = new ArrayList<Object>();
    }

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public List<Object> getSequence() {
		return sequence;
	}

	public void setSequence(List<Object> sequence) {
		this.sequence = sequence;
	}

	public int getMatch() {
		return match;
	}

	public void setMatch(int match) {
		this.match = match;
	}

	public int getMusic() {
		return music;
	}

	public void setMusic(int music) {
		this.music = music;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void addImage(Image image) {
		boolean contains = false;
		for (int i = 0; i < sequence.size(); i++) {
			Object tmp = sequence.get(i);
			if (tmp instanceof Image) {
				Image imgTmp = (Image) tmp;
				
				// The incoming image's origin picks the key. Device images compare
				// getSourceFullImage, other images compare getFull, and stored images whose
				// getFull is null are skipped.
				if (image.getOrigin() == ChoosePhotosActivity.ImagesOrigin.DEVICE) {
					if (imgTmp.getSourceFullImage().equals(image.getSourceFullImage())) {
						contains = true; 
					}
				}
				else {
					if (imgTmp.getFull() != null) {
						if (imgTmp.getFull().equals(image.getFull())) {
							contains = true;
						}
					}
				}
				
			}
		}
		if (!contains) {
			sequence.add(image);
		}
	}
	
	public void removeImage(Image image) {
		for (int i = 0; i < sequence.size(); i++) {
			Object tmp = sequence.get(i);
			if (tmp instanceof Image) {
				Image imgTmp = (Image) tmp;
				
				if (image.getOrigin() == ChoosePhotosActivity.ImagesOrigin.DEVICE) {
					if (imgTmp.getSourceFullImage().equals(image.getSourceFullImage())) {
						// Breaking right after remove(i) stops at the first match, so shifted
						// indices are never read.
						sequence.remove(i);
						break;
					}
				}
				else {
					if (imgTmp.getFull() != null) {
						if (imgTmp.getFull().equals(image.getFull())) {
							sequence.remove(i);
							break;
						}
					}					
				}
			}
		}
	}
	
	public void addPost(Post post) {
		boolean contains = false;
		for (int i = 0; i < sequence.size(); i++) {
			Object tmp = sequence.get(i);
			if (tmp instanceof Post) {
				Post postTmp = (Post) tmp;
				// Posts are equal only when both text and publish date match, so the same text
				// with another date is appended.
				if (postTmp.getText().equals(post.getText()) && postTmp.getPublishDate() == post.getPublishDate()) {
					contains = true;
				}
			}
		}
		if (!contains) {
			sequence.add(post);
		}
	}
	
	public void removePost(Post post) {
		for (int i = 0; i < sequence.size(); i++) {
			Object tmp = sequence.get(i);
			if (tmp instanceof Post) {
				Post postTmp = (Post) tmp;
				if (postTmp.getText().equals(post.getText()) && postTmp.getPublishDate() == post.getPublishDate()) {
					sequence.remove(i);
					break;
				}
			}
		}
	}
}
