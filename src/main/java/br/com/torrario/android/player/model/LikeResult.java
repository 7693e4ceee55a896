/*
 * Carries a success flag, one Music.MusicInfo and an int likeType through plain getters and
 * setters; until set, these read as false, null and 0, and likeType's values carry no meaning
 * within this class.
 */
package br.com.torrario.android.player.model;

public class LikeResult extends To {

    private boolean success;

    private Music.MusicInfo musicInfo;

    private int likeType;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Music.MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(Music.MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }
}
