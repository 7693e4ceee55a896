/*
 * The seeded playlist the local radio servers play in a loop (stubs/test/resources/localserver/
 * playlist.json); which song is on, and how much of it is left, follow from the clock since
 * restart().
 */
package localserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Playlist {

	public static final class Song {
		public String idItem;
		public String title;
		public String artistName;
		public String albumName;
		public int duration;
		/** Seconds left when the song was looked up. */
		public transient int remaining;
		public transient int index;
	}

	private static final Song[] SONGS = new Gson().fromJson(new InputStreamReader(
			Playlist.class.getResourceAsStream("/localserver/playlist.json"), StandardCharsets.UTF_8), Song[].class);

	private static volatile long startMillis = System.currentTimeMillis();

	private Playlist() {
	}

	/** Starts the playlist over from its first song. */
	public static void restart() {
		startMillis = System.currentTimeMillis();
	}

	public static Song current() {
		int total = 0;
		for (Song song : SONGS) {
			total += song.duration;
		}
		int second = (int) ((System.currentTimeMillis() - startMillis) / 1000 % total);
		for (int i = 0; ; i++) {
			if (second < SONGS[i].duration) {
				Song song = copy(i);
				song.remaining = SONGS[i].duration - second;
				return song;
			}
			second -= SONGS[i].duration;
		}
	}

	/** The song offset places after (or before, when negative) the given one. */
	public static Song after(Song song, int offset) {
		Song other = copy(Math.floorMod(song.index + offset, SONGS.length));
		other.remaining = other.duration;
		return other;
	}

	private static Song copy(int index) {
		Song song = new Song();
		song.idItem = SONGS[index].idItem;
		song.title = SONGS[index].title;
		song.artistName = SONGS[index].artistName;
		song.albumName = SONGS[index].albumName;
		song.duration = SONGS[index].duration;
		song.index = index;
		return song;
	}
}
