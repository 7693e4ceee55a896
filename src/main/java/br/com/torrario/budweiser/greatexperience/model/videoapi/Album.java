/*
 * Plain holder for a photo album: an id, a display name, a thumbnail, an expiry value and a count
 * of selected images. The constructors set only id, name and thumbnail, in growing combinations,
 * so expiry and the selected count stay zero until their setters run.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

public class Album {

	private String albumId;

    private String name;
    
    private String thumb;
    
    private long expireDate;
    
    /**
     * Nothing in this class keeps this count in step with a selection, so callers must update it
     * through setSelectedImages.
     */
    private int selectedImages;
    
    public Album() {
	}
    
    public Album(String name) {
    	this.name = name;
    }
    
    public Album(String name, String thumb) {
    	this.name = name;
    	this.thumb = thumb;
    }

    public Album(String albumId, String name, String thumb) {
    	this.albumId = albumId;
    	this.name = name;
    	this.thumb = thumb;
    }
    
    public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
    
    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public long getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(long expireDate) {
		this.expireDate = expireDate;
	}

	public int getSelectedImages() {
		return selectedImages;
	}

	public void setSelectedImages(int selectedImages) {
		this.selectedImages = selectedImages;
	}

}
