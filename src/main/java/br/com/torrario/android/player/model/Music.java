/*
 * Groups one snapshot of playback data: a current MusicInfo, two further MusicInfo lists, a
 * PlaylistInfo, a queue-update string, a success flag and two long values, time and remaining. The
 * nested PlaylistInfo and MusicInfo types are plain holders as well, so nothing here computes,
 * validates or copies anything. Each setter stores the given reference or value, and each getter
 * hands the stored one back. Unset fields keep Java defaults (null, 0, false), except MusicInfo's
 * two formatted-time strings, which start empty.
 */
package br.com.torrario.android.player.model;

import java.util.List;

public class Music extends To {

    /**
     * current is held apart from list and previous; nothing in this class keeps it inside or
     * outside either list.
     */
    private MusicInfo current;

    private List<MusicInfo> list;

    private List<MusicInfo> previous;

    private PlaylistInfo playlistInfo;

    /**
     * Stored as an opaque String; nothing here parses, formats or compares it.
     */
    private String lastupdatequeue;

    private boolean success;

    /**
     * time and remaining are independent longs; neither setter derives one from the other or
     * rejects negative values.
     */
    private long time;

    private long remaining;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRemaining() {
        return remaining;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public String getLastupdatequeue() {
        return lastupdatequeue;
    }

    public void setLastupdatequeue(String lastupdatequeue) {
        this.lastupdatequeue = lastupdatequeue;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public MusicInfo getCurrent() {
        return current;
    }

    public void setCurrent(MusicInfo current) {
        this.current = current;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter the list held here.
     */
    public List<MusicInfo> getList() {
        return list;
    }

    /**
     * Keeps the caller's List itself rather than a copy, and a null argument is stored as null
     * rather than replaced by an empty list.
     */
    public void setList(List<MusicInfo> list) {
        this.list = list;
    }

    public List<MusicInfo> getPrevious() {
        return previous;
    }

    public void setPrevious(List<MusicInfo> previous) {
        this.previous = previous;
    }

    public PlaylistInfo getPlaylistInfo() {
        return playlistInfo;
    }

    public void setPlaylistInfo(PlaylistInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    /**
     * Describes a playlist through String fields plus a float rating that reads 0.0 until set;
     * setRating accepts any float, with no range check.
     */
    public static class PlaylistInfo extends To {
        private String id;

        private String coverUrl;

        private String genre;

        /**
         * idOverlist is a second id kept alongside id; no code here links or checks the two
         * against each other.
         */
        private String idOverlist;

        private String name;

        private String accountName;

        private String description;

        private float rating;

        private String path;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public String getIdOverlist() {
            return idOverlist;
        }

        public void setIdOverlist(String idOverlist) {
            this.idOverlist = idOverlist;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }
    }

    /**
     * Describes one track; unlike the other String fields, the two formatted-time strings start
     * empty rather than null.
     */
    public static class MusicInfo extends To {

        private String title;

        /**
         * likes and dislikes are plain ints with no lower bound; their setters accept negative
         * values and never touch each other.
         */
        private int likes;

        private int dislikes;

        private String albumName;

        private String albumCover;

        /**
         * Kept separately from albumCover; setting one leaves the other unchanged, so either may
         * be null while the other is filled.
         */
        private String albumCoverNotification;

        private String genreName;

        /**
         * length is a long and duration an int, and they are stored separately; neither setter
         * updates the other, so the two can disagree.
         */
        private long length;

        private String idItem;

        private String artistName;

        private String rdioKey;

        private String idComplementType;

        private String idArtist;

        private String urlRdio;

        private String origin;

        /**
         * Starts as an empty string, so getFormatTimeElapsed returns "" rather than null until
         * set; passing null to the setter still stores null.
         */
        private String formatTimeElapsed = "";

        /**
         * Same rule as formatTimeElapsed: "" by default, but null once null is set.
         */
        private String formatTimeRemaining = "";

        private String type;

        private String url30seconds;

        private int duration;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public String getIdItem() {
            return idItem;
        }

        public void setIdItem(String idItem) {
            this.idItem = idItem;
        }

        public String getAlbumCover() {
            return albumCover;
        }

        public void setAlbumCover(String albumCover) {
            this.albumCover = albumCover;
        }

        public int getDislikes() {
            return dislikes;
        }

        public void setDislikes(int dislikes) {
            this.dislikes = dislikes;
        }

        public String getGenreName() {
            return genreName;
        }

        public void setGenreName(String genreName) {
            this.genreName = genreName;
        }

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getRdioKey() {
            return rdioKey;
        }

        public void setRdioKey(String rdioKey) {
            this.rdioKey = rdioKey;
        }

        public String getIdComplementType() {
            return idComplementType;
        }

        public void setIdComplementType(String idComplementType) {
            this.idComplementType = idComplementType;
        }

        public String getIdArtist() {
            return idArtist;
        }

        public void setIdArtist(String idArtist) {
            this.idArtist = idArtist;
        }

        public String getUrlRdio() {
            return urlRdio;
        }

        public void setUrlRdio(String urlRdio) {
            this.urlRdio = urlRdio;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getFormatTimeElapsed() {
            return formatTimeElapsed;
        }

        public void setFormatTimeElapsed(String formatTimeElapsed) {
            this.formatTimeElapsed = formatTimeElapsed;
        }

        public String getFormatTimeRemaining() {
            return formatTimeRemaining;
        }

        public void setFormatTimeRemaining(String formatTimeRemaining) {
            this.formatTimeRemaining = formatTimeRemaining;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl30seconds() {
            return url30seconds;
        }

        public void setUrl30seconds(String url30seconds) {
            this.url30seconds = url30seconds;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getAlbumCoverNotification() {
            return albumCoverNotification;
        }

        public void setAlbumCoverNotification(String albumCoverNotification) {
            this.albumCoverNotification = albumCoverNotification;
        }
    }
}
