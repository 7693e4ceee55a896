/*
 * Checks player rules that need no network: JSON round trips of the transfer objects, Channel's
 * choice of stream URL, and how PlaybackInfo turns RadiolaService replies into stream info.
 * RadiolaService is subclassed so that getMusic returns scripted Music objects. The subclass is
 * installed through PlayerApplication.getInstance(...).provider before any info thread starts.
 * PlaybackInfo reports each update as a started-service intent, which firstInfo polls from the
 * application shadow.
 */
package br.com.torrario.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.radiola.Channel;
import br.com.torrario.android.player.service.radiola.RadiolaService;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

	@Test
	public void transferObjectsReadBackTheJsonTheyWrite() {
		Playable playable = new Playable();
		playable.setType(Playable.Type.PROGRESSIVE);
		for (String id : Arrays.asList("a", "b")) {
			PlayableMusic music = new PlayableMusic();
			music.setId(id);
			playable.addPlayableMusic(music);
		}
		// Moving forward makes "b" current, and the copy must keep that position.
		playable.forwardPlayableMusic();

		Playable copy = Playable.createByJson(playable.toString(), Playable.class);
		assertEquals(playable.toString(), copy.toString());
		assertEquals(Playable.Type.PROGRESSIVE, copy.getType());
		assertEquals("b", copy.getCurrentPlayableMusic().getId());
		// Truncated JSON yields null instead of an exception.
		assertNull(Playable.createByJson("{\"type\":", Playable.class));
	}

	@Test
	public void channelTakesTheServerKeysAndPrefersTheBitrate56Url() {
		// The bitrate-56 URL is chosen even though it is listed second.
		Channel channel = Channel.createByJson("{\"haslistener\":true,\"urls\":[{\"bitrate\":128,\"url\":\"a\"},{\"bitrate\":56,\"url\":\"b\"}]}", Channel.class);
		assertTrue(channel.hasListener());
		assertEquals("b", channel.getDefaultUrl().getUrl());
		// With no bitrate-56 entry, the only URL present is the default.
		assertEquals("a", Channel.createByJson("{\"urls\":[{\"bitrate\":128,\"url\":\"a\"}]}", Channel.class).getDefaultUrl().getUrl());
	}

	@Test
	public void streamInfoLessensTheRadiolaTimeDiffWaitsAtLeastFiveSecondsAndHasAPlaceholder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One reply is consumed per firstInfo call, in order. The third call polls an empty deque
		// and receives null.
		final Deque<Music> replies = new ArrayDeque<>(Arrays.asList(music(200), music(12)));
		// The time diff of 10 is subtracted from each remaining value the service reports.
		PlayerApplication.getInstance(app).radiolaMusicTimeDiff(10).provider(new RadiolaService(app, "7") {
			@Override
			public Music getMusic() {
				return replies.poll();
			}
		});
		Playable stream = new Playable();
		stream.setType(Playable.Type.STREAMING);

		// 200 remaining minus 10 gives 190.
		assertEquals(190, firstInfo(stream).getRemaining());
		// 12 minus 10 is 2, which is raised to the 5-second floor. Time is also set to 5.
		Music floor = firstInfo(stream);
		assertEquals(5, floor.getTime());
		assertEquals(5, floor.getRemaining());
		// A null reply produces a placeholder titled with the app name and 5 seconds remaining.
		Music placeholder = firstInfo(stream);
		assertEquals(app.getString(R.string.app_name), placeholder.getCurrent().getTitle());
		assertEquals(5, placeholder.getRemaining());
	}

	@Test
	public void streamInfoStartedAgainDuringASlowFetchLeavesOnlyTheNewThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only the thread that wins compareAndSet blocks. Fetches by later threads return at once.
		final AtomicReference<Thread> first = new AtomicReference<>();
		final CountDownLatch reply = new CountDownLatch(1);
		PlayerApplication.getInstance(app).provider(new RadiolaService(app, "7") {
			@Override
			public Music getMusic() {
				if (first.compareAndSet(null, Thread.currentThread())) {
					// The first fetch, like a network read, goes on through an interrupt until its reply.
					while (reply.getCount() > 0) {
						try {
							reply.await();
						} catch (InterruptedException ignored) {
						}
					}
				}
				return music(200);
			}
		});
		Playable stream = new Playable();
		stream.setType(Playable.Type.STREAMING);
		PlaybackInfo info = new PlaybackInfo(app);
		info.start(stream);
		// Waits until the first fetch is actually blocked, so that the second start overlaps it.
		while (first.get() == null) {
			Thread.sleep(10);
		}
		info.start(stream);
		reply.countDown();
		// firstAlive is read before stop, so stop cannot be what ended the first thread.
		first.get().join(3000);
		boolean firstAlive = first.get().isAlive();
		info.stop();
		assertFalse(firstAlive);
	}

	/**
	 * Time is fixed at 200 and an empty MusicInfo is set, so getCurrent never returns null here.
	 */
	private static Music music(long remaining) {
		Music music = new Music();
		music.setTime(200);
		music.setRemaining(remaining);
		music.setCurrent(new Music.MusicInfo());
		return music;
	}

	/** Runs an info thread until it sends its first update. */
	private static Music firstInfo(Playable playable) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		PlaybackInfo info = new PlaybackInfo(app);
		info.start(playable);
		Intent intent;
		// Gives up polling after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while ((intent = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// Stopping before parsing keeps this thread from sending more updates that a later
		// firstInfo call would pick up.
		info.stop();
		return Music.createByJson(intent.getStringExtra(PlaybackServiceActions.getExtraPlayerInfo()), Music.class);
	}
}
