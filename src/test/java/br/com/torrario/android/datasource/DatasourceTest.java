/*
 * Robolectric tests of the datasource library against DatasourceServer, a local server started
 * before each test. They cover finding, counting, saving and deleting through the services, token
 * renewal, the offline disk cache, error codes, locale-independent collection names, an access
 * point that never answers, and JSON parsing. Every asynchronous call goes through Result, which
 * records the callback's outcome, and through await, which blocks until a callback has run. setUp
 * gives each test a fresh singleton pointed at the server, with the right key and a cache limit of
 * 10; tests that need other settings call configure again. The server holds five matches, m1 to
 * m5.
 */
package br.com.torrario.android.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import br.com.torrario.android.datasource.annotation.Collection;
import br.com.torrario.android.datasource.annotation.ParseAnnotation;
import br.com.torrario.android.datasource.api.impl.AuthenticationResponse;
import br.com.torrario.android.datasource.api.impl.DatasourceConnectorImpl;
import br.com.torrario.android.datasource.callback.CountCallback;
import br.com.torrario.android.datasource.callback.DeleteCallback;
import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.callback.SaveCallback;
import br.com.torrario.android.datasource.datacache.DiskCache;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionCode;
import br.com.torrario.android.datasource.helper.JsonHelper;
import br.com.torrario.android.datasource.model.Count;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.datasource.service.CountService;
import br.com.torrario.android.datasource.service.DeleteService;
import br.com.torrario.android.datasource.service.FindService;
import br.com.torrario.android.datasource.service.SaveService;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import localserver.DatasourceServer;
import localserver.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatasourceTest {

	/**
	 * Bound to the server's "matches" collection; venue and kickoff are the fields the tests
	 * filter and sort on.
	 */
	@Collection("matches")
	public static class MatchDoc extends Entity<Object> {
		private String _id;
		private String venue;
		private long kickoff;

		public String get_id() { return _id; }
		public void set_id(String _id) { this._id = _id; }
		public String getVenue() { return venue; }
		public void setVenue(String venue) { this.venue = venue; }
		public long getKickoff() { return kickoff; }
		public void setKickoff(long kickoff) { this.kickoff = kickoff; }
	}

	/**
	 * Used only with DiskCache directly, where each QueryParam names the collection. rating is a
	 * boxed Float so that the cache's sort on a float field gets tested.
	 */
	public static class PlayerDoc extends Entity<Object> {
		private String _id;
		private String shortName;
		private Float rating;

		public String get_id() { return _id; }
		public String getShortName() { return shortName; }
		public Float getRating() { return rating; }
	}

	/** No @Collection: the name comes from the class. */
	public static class Item extends Entity<Object> {
	}

	/** Takes any callback's outcome. */
	static class Result<T> implements FindCallback<T>, SaveCallback<T>, DeleteCallback<T>, CountCallback {
		/**
		 * Each field is set by one kind of callback and the others stay null, which lets a test
		 * check that an error came without a list.
		 */
		List<T> list;
		Count count;
		CallbackException error;
		boolean done;

		public void onSucess(List<T> list) { this.list = list; done = true; }
		public void onSucess(Count count) { this.count = count; done = true; }
		public void onError(CallbackException e) { error = e; done = true; }

		Result<T> await() {
			// Blocks in Idle.until until a callback has set done, so each step of a test sees the
			// outcome of the step before.
			Idle.until(() -> done);
			return this;
		}
	}

	private static final String KEY = DatasourceServer.ACCESS_KEY;

	@Before
	public void setUp() throws Exception {
		// The server is reset before every test, so counts such as SIGN_INS and the stored
		// documents start from the same state whatever ran before.
		DatasourceServer.start();
		DatasourceServer.reset();
		// a fresh singleton, as at the app's start
		Field instance = DatasourceSingleton.class.getDeclaredField("instance");
		// Clearing the private static field through reflection means no token or settings carry
		// over from the previous test.
		instance.setAccessible(true);
		instance.set(null, null);
		// The defaults for every test: the right key, the cache on, and a cache limit of 10.
		configure(KEY, true, 10);
	}

	private void configure(String accessKey, boolean cache, int cacheLimit) {
		// This sets the properties on whatever singleton exists, so calling it again inside a test
		// replaces the key and cache settings from setUp.
		DatasourceSingleton singleton = DatasourceSingleton.getDatasourceSingleton();
		singleton.setProperties(new DatasourceProperties(DatasourceServer.AUTH_URI + "/", "greatexperience", "android",
				accessKey, "greatexperience", cache, cacheLimit));
		singleton.setContext(RuntimeEnvironment.getApplication());
	}

	private static HashMap<String, Object> kickoffFrom(long from) {
		// kickoffFrom(1402678800000L) gives {$gte:1402678800000,$lte:1403000000000}, a range
		// passed on as a string, with a fixed upper bound.
		HashMap<String, Object> where = new HashMap<>();
		where.put("kickoff", String.format("{$gte:%d,$lte:%d}", from, 1403000000000L));
		return where;
	}

	private static Result<MatchDoc> find(FindService<MatchDoc> service) {
		Result<MatchDoc> result = new Result<>();
		// Result is several callbacks at once; the cast selects its FindCallback role.
		service.findAsync((FindCallback<MatchDoc>) result);
		return result.await();
	}

	private static Result<MatchDoc> findById(String id) {
		return find((FindService<MatchDoc>) new FindService<>(MatchDoc.class).id(id));
	}

	private static List<String> ids(List<? extends Entity<Object>> docs) {
		List<String> ids = new ArrayList<>();
		for (Entity<Object> doc : docs) {
			ids.add(doc.get_id());
		}
		return ids;
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			// Only going offline is simulated: a null active network makes the device look
			// disconnected, while true leaves the shadow as it was.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	@Test
	public void findFiltersSortsAndLimits() {
		FindService<MatchDoc> service = new FindService<>(MatchDoc.class);
		// The range holds three documents, as the count test shows; sorted by kickoff and cut to
		// 2, they give m2 and m3.
		service.where(kickoffFrom(1402678800000L)).sort("kickoff").limit(2);
		assertEquals(Arrays.asList("m2", "m3"), ids(find(service).list));

		// items the caller already holds are left out
		FindService<MatchDoc> again = new FindService<>(MatchDoc.class);
		again.setEntityList(findById("m1").list);
		// With m1 already held, a full sorted find returns only the other four.
		assertEquals(Arrays.asList("m2", "m3", "m4", "m5"), ids(find((FindService<MatchDoc>) again.sort("kickoff")).list));

		// a string value holding a space
		HashMap<String, Object> venue = new HashMap<>();
		venue.put("venue", "Sao Paulo");
		// The value with its space has to reach the server intact for the equality to match m1
		// alone.
		assertEquals(Arrays.asList("m1"), ids(find((FindService<MatchDoc>) new FindService<>(MatchDoc.class).where(venue)).list));
	}

	@Test
	public void countGivesTheNumberOfMatchingDocuments() {
		CountService<MatchDoc> service = new CountService<>(MatchDoc.class);
		service.where(kickoffFrom(1402678800000L));
		Result<MatchDoc> result = new Result<>();
		service.findAsync((CountCallback) result);
		// Counts the same range as the find test, whose limit of 2 left one of these three out.
		assertEquals(3, result.await().count.getCount());
	}

	@Test
	public void saveThenDelete() {
		MatchDoc doc = new MatchDoc();
		doc.setVenue("Brasilia");
		doc.setKickoff(1402700000000L);
		Result<MatchDoc> saved = new Result<>();
		new SaveService<>(MatchDoc.class).saveAsync(doc, saved);
		// The saved copy comes back first in the list, now carrying an _id it did not have before.
		MatchDoc stored = saved.await().list.get(0);
		assertNotNull(stored.get_id());
		assertEquals("Brasilia", findById(stored.get_id()).list.get(0).getVenue());

		Result<MatchDoc> deleted = new Result<>();
		new DeleteService<>(MatchDoc.class).deleteAsync(stored, deleted);
		// Delete answers with the deleted document, and a later find by its id comes back empty.
		assertEquals(stored.get_id(), deleted.await().list.get(0).get_id());
		assertTrue(findById(stored.get_id()).list.isEmpty());
	}

	@Test
	public void tokenIsRenewedOnlyNearItsExpiry() {
		// A 5 s token counts as near expiry at once, so each find signs in again: two finds give
		// two sign-ins.
		DatasourceServer.tokenLifetime = 5000;
		find(new FindService<>(MatchDoc.class));
		find(new FindService<>(MatchDoc.class));
		assertEquals(2, DatasourceServer.SIGN_INS.get());

		// From here tokens last an hour. The next find still replaces the 5 s token, and the one
		// after reuses the hour-long token, so only one more sign-in happens, 3 in all.
		DatasourceServer.tokenLifetime = 3600_000L;
		find(new FindService<>(MatchDoc.class));
		find(new FindService<>(MatchDoc.class));
		assertEquals(3, DatasourceServer.SIGN_INS.get());
	}

	@Test
	public void offlineFindReadsTheDiskCache() {
		// The online find writes all five matches to the disk cache; the same find made offline
		// then reads them from there without an error.
		assertEquals(5, find(new FindService<>(MatchDoc.class)).list.size());
		setOnline(false);
		Result<MatchDoc> cached = find(new FindService<>(MatchDoc.class));
		assertNull(cached.error);
		assertEquals(5, cached.list.size());
	}

	@Test
	public void errorsReachTheCallback() {
		// offline without a cache
		configure(KEY, false, 10);
		setOnline(false);
		assertEquals(ExceptionCode.NETWORK_NOT_AVAILABLE, find(new FindService<>(MatchDoc.class)).error.getCode());
	}

	@Test
	public void badSignInIsAnInternalError() {
		// The server rejects this key. The failure arrives as INTERNAL_ERROR, and onSucess never
		// runs, so list stays null.
		configure("wrong-key", true, 10);
		Result<MatchDoc> result = find(new FindService<>(MatchDoc.class));
		assertEquals(ExceptionCode.INTERNAL_ERROR, result.error.getCode());
		assertNull(result.list);
	}

	@Test
	public void rewritingACachedKeyEvictsNothing() {
		// A limit of 4 with five puts under three keys: if a rewrite counted as a new entry, the
		// fifth put would pass the limit and evict a key, leaving fewer than 3 documents.
		configure(KEY, true, 4);
		DiskCache<MatchDoc> cache = new DiskCache<>();
		for (String key : new String[] { "a", "b", "c", "a", "b" }) {
			cache.put("limits", key, "{\"_id\":\"" + key + "\"}");
		}
		List<QueryParam> query = new ArrayList<>(Arrays.asList(new QueryParam().collection("limits")));
		List<MatchDoc> docs = cache.loadJsonFromCache(MatchDoc.class, query);
		assertEquals(3, docs.size());
	}

	@Test
	public void cacheFiltersAndSortsOnItsFields() {
		DiskCache<PlayerDoc> cache = new DiskCache<>();
		String[][] players = { { "p1", "Ana", "2.5" }, { "p2", "Bia", "1.5" }, { "p3", "Cid", "0.5" } };
		for (String[] p : players) {
			cache.put("players", p[0], String.format("{\"_id\":\"%s\",\"shortName\":\"%s\",\"rating\":%s}", p[0], p[1], p[2]));
		}
		// a float field decides the order before a string field
		QueryParam sorted = new QueryParam().collection("players").sort(Arrays.asList("rating", "shortName"));
		// Ascending by rating gives 0.5, 1.5 and 2.5, so p3, p2, p1; sorting by name alone would
		// give p1, p2, p3.
		assertEquals(Arrays.asList("p3", "p2", "p1"), ids(cache.loadJsonFromCache(PlayerDoc.class, Arrays.asList(sorted))));

		// a camelCase field
		HashMap<String, Object> where = new HashMap<>();
		where.put("shortName", "Bia");
		QueryParam filtered = new QueryParam().collection("players").where(where);
		// The filter matches p2 only if the cache reads the field under its camelCase key.
		assertEquals(Arrays.asList("p2"), ids(cache.loadJsonFromCache(PlayerDoc.class, Arrays.asList(filtered))));

		// children of a parent that is not cached
		QueryParam team = new QueryParam().collection("teams").id("t1");
		// A parent param placed before the child collection makes the query nested. With no team
		// cached, the result is empty rather than every cached player.
		assertTrue(cache.loadJsonFromCache(PlayerDoc.class, Arrays.asList(team, new QueryParam().collection("players"))).isEmpty());
	}

	@Test
	public void collectionNameIsTheSameInAnyLocale() {
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertEquals("items", ParseAnnotation.getCollectionName(Item.class));
		} finally {
			// The locale is restored in finally, so a failed assertion does not leave the default
			// locale changed for later tests.
			Locale.setDefault(device);
		}
	}

	@Test
	public void silentAccessPointIsGivenUp() throws Exception {
		// Port 0 takes any free port. The socket listens with a backlog of 1, but the test never
		// accepts or answers, so the connector's request gets no reply.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DatasourceConnectorImpl connector = new DatasourceConnectorImpl();
			Field response = DatasourceConnectorImpl.class.getDeclaredField("authenticationResponse");
			response.setAccessible(true);
			// Setting the auth response through reflection skips sign-in and makes the silent
			// socket the only datasource access point.
			response.set(connector, new Gson().fromJson("{\"token\":\"t\",\"services\":[{\"name\":\"datasource\",\"accessPoints\":[\"http://127.0.0.1:"
					+ silent.getLocalPort() + "/ds\"]}]}", AuthenticationResponse.class));
			// The call runs on its own thread, so a connector that never gives up fails the test
			// after 15 s instead of hanging it.
			FutureTask<Object> probe = new FutureTask<>(connector::createDatasourceQueryApi);
			new Thread(probe).start();
			ExecutionException failed = assertThrows(ExecutionException.class, () -> probe.get(15, TimeUnit.SECONDS));
			// Had get timed out, it would have thrown TimeoutException and failed assertThrows;
			// the ExecutionException means the call itself ended with DataSourceApiException.
			assertTrue(failed.getCause() instanceof DataSourceApiException);
		}
	}

	@Test
	public void jsonHelperReadsObjectsAndReportsBrokenStreams() {
		MatchDoc doc = new JsonHelper<MatchDoc>().fromJson("{\"_id\":\"m9\",\"venue\":\"Natal\"}", MatchDoc.class);
		assertEquals("Natal", doc.getVenue());

		// A stream that fails on its first read, as a dropped connection would.
		InputStream dropped = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		// Both stream readers turn the IOException into a RuntimeException instead of returning an
		// empty or null result.
		assertThrows(RuntimeException.class, () -> new JsonHelper<MatchDoc>().getListFromJson(dropped, MatchDoc.class));
		assertThrows(RuntimeException.class, () -> new JsonHelper<MatchDoc>().fromJson(dropped, MatchDoc.class));
	}
}
