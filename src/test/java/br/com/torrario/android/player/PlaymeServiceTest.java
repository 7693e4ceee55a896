/*
 * Runs PlaymeService against PlaymeServer through PlayerHarness: a SOAP lookup finds the channel's
 * stream, and the server's now-playing data is mapped into Music. The server starts before each
 * harness, and the harness closes after each test.
 */
package br.com.torrario.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.torrario.android.player.service.playme.PlaymeService;

import localserver.Playlist;
import localserver.PlaymeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaymeServiceTest {

	private PlayerHarness h;

	@Before
	public void setUp() throws Exception {
		PlaymeServer.start();
		h = new PlayerHarness();
	}

	@After
	public void tearDown() throws Exception {
		h.close();
	}

	@Test
	public void playsTheChannelFoundOverSoapWithTheLiveSong() throws Exception {
		// The arguments are the channel id, radio id and customer id. The customer id must appear
		// in the SOAP request.
		h.player.provider(new PlaymeService(h.app, "31", "radio-9", "customer-5"));
		h.proxy.play();
		h.untilState("playing");
		h.until("now playing", () -> h.music != null);

		// The stream URL played is the one the server gives for channel 31.
		assertEquals(PlaymeServer.streamUrl("31"), h.proxy.getPlayable().getCurrentPlayableMusic().getStreamUrl());
		assertTrue(PlaymeServer.lastSoapRequest.contains("customer-5"));
		Playlist.Song song = Playlist.current();
		assertEquals(song.title, h.music.getCurrent().getTitle());
		assertEquals(song.artistName, h.music.getCurrent().getArtistName());
		// The cover address is built from the song's idItem, with a 600 image width parameter.
		assertEquals("http://media.playme.com.br/download.ashx?idarq=" + song.idItem + "&wimg=600", h.music.getCurrent().getAlbumCover());
		assertEquals(song.duration, h.music.getTime());
		// The first entry in the list is the song that comes right after the current one.
		assertEquals(Playlist.after(song, 1).title, h.music.getList().get(0).getTitle());
	}

	@Test
	public void channelReportedInErrorGivesNoPlayable() {
		// An empty channel id makes the server report an error, and no playable is built.
		assertNull(new PlaymeService(h.app, "", "radio-9", "customer-5").getPlayable());
	}
}
