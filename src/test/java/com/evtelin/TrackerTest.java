/*
 * Robolectric tests of Tracker against a local HTTP server that records each request's form fields
 * in a queue. setUp points Tracker at that server, launches the game and waits for the launch to
 * log before setting the dev key, so each test starts with a key and with the launch already
 * handled. next runs the main looper while polling the queue, awaitCached polls RequestCache, and
 * tearDown resets the static key and referrer so they do not leak into the next test.
 */
package com.evtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtelin.cache.RequestCache;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.Host;
import com.minelor.spartanwar.utils.store.StoreUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
	/**
	 * Dev key set after launch; every signed request is expected to carry it in its key field.
	 */
	static final String KEY = "testkey12345";
	/**
	 * Filled by Recorder on the server's thread and drained by next on the test thread; being
	 * blocking lets next wait with a timeout.
	 */
	final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<Map<String, String>>();
	HttpServer server;
	GameActivity activity;
	Context context;

	/**
	 * Starts the server, launches the game, which sends with the resource's empty key, and sets
	 * the key once the launch's last send has run.
	 */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address
		// for the url.
		server = startServer(0);
		Tracker.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
		Host.setUpPhone();
		activity = Host.launch().get();
		context = activity.getApplicationContext();
		// Waits at most 1000 rounds of 10 ms, about 10 seconds, for the launch's log; the key is
		// set only afterwards so the launch itself still sees the empty key.
		for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("Tracker.launch").isEmpty(); i++) {
			Thread.sleep(10);
		}
		Tracker.setKey(KEY);
	}

	@After
	public void tearDown() {
		// Key and referrer are static and would otherwise carry over into the next test.
		Tracker.setKey("");
		TrackerSettings.getInstance().setReferrer(null);
		// Stops whichever server is current, including the one a test restarted on the same port.
		server.stop(0);
	}

	HttpServer startServer(int port) throws IOException {
		// Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
		// default.
		HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The root context catches every path, so /api and a url with a query string both reach
		// Recorder.
		httpServer.createContext("/", new Recorder(received));
		httpServer.start();
		return httpServer;
	}

	/**
	 * The next request's form fields, with its method and url; the main looper runs meanwhile.
	 */
	Map<String, String> next() throws Exception {
		Map<String, String> request = null;
		// Up to 200 rounds, each idling the main looper for 100 ms and then waiting 50 ms on the
		// queue, about 30 seconds in all, so work posted to the looper can progress while waiting.
		for (int i = 0; i < 200 && request == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			request = received.poll(50, TimeUnit.MILLISECONDS);
		}
		assertNotNull("no request", request);
		return request;
	}

	void awaitCached(int count) throws Exception {
		// Polls up to 1000 times at 10 ms for the cache to hold exactly count entries, then
		// asserts so a timeout fails showing both numbers.
		for (int i = 0; i < 1000 && RequestCache.getInstance().getCachedRequests(context).size() != count; i++) {
			Thread.sleep(10);
		}
		assertEquals(count, RequestCache.getInstance().getCachedRequests(context).size());
	}

	/**
	 * Handler that turns each url-encoded body into a map and queues it for next.
	 */
	static final class Recorder implements HttpHandler {
		final BlockingQueue<Map<String, String>> received;

		Recorder(BlockingQueue<Map<String, String>> received) {
			this.received = received;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> fields = new HashMap<String, String>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				// The limit of 2 keeps any further '=' inside the value: "a=b=c" gives name a and
				// value "b=c".
				String[] pair = field.split("=", 2);
				fields.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
			}
			// Added after the body fields, so a body field named method or url would be
			// overwritten here.
			fields.put("method", exchange.getRequestMethod());
			fields.put("url", exchange.getRequestURI().toString());
			// Length -1 sends the 200 with no body; the map is queued only after the reply is
			// closed.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			received.add(fields);
		}
	}

	@Test
	public void launchWithTheEmptyKeySendsNothing() {
		// The launch ran before any key was set, so it left only the waiting log and sent nothing.
		assertTrue(ShadowLog.getLogsForTag("Tracker.launch").get(0).msg.contains("waiting for dev key"));
		assertTrue(received.isEmpty());
	}

	@Test
	public void sendsSignedPostsCountingLaunchesWithFirstCallUntilOneIsSent() throws Exception {
		// Two launches around one event; next returns them in arrival order, taken here as launch,
		// event, again.
		Tracker.sendTracking(context);
		Tracker.sendTrackingEvent(context, "level", "5");
		Tracker.sendTracking(context);
		Map<String, String> launch = next(), event = next(), again = next();
		// Launch and event must each be a POST with the key, the installation id and a signature
		// that SignatureGenerator recomputes from the same received fields.
		for (Map<String, String> request : new Map[] { launch, event }) {
			assertEquals("POST", request.get("method"));
			assertEquals(KEY, request.get("appsflyerKey"));
			assertEquals(InstallationId.getInstallationId(context), request.get("uid"));
			assertEquals(new SignatureGenerator().computeSignature(request), request.get("af_v"));
		}
		// isFirstCall stays true only until a send succeeds: the first launch has it, the event
		// after it does not.
		assertEquals("true", launch.get("isFirstCall"));
		assertEquals("false", event.get("isFirstCall"));
		assertEquals("level 5 USD", event.get("eventName") + " " + event.get("eventValue") + " " + event.get("currency"));
		// counter counts launches, not events: if the first launch sends 3, the event also sends 3
		// and the next launch sends 4.
		assertEquals(launch.get("counter"), event.get("counter"));
		assertEquals(Integer.parseInt(launch.get("counter")) + 1, Integer.parseInt(again.get("counter")));
	}

	@Test
	public void consumedPurchaseSendsSaleWithItsPrice() throws Exception {
		// the game is loaded: setup's inventory query has come back (the store's first log)
		for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("StoreUtils").isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// The fake billing lists the product at $0.99 and marks it paid, so buy followed by the
		// activity result completes a purchase.
		Host.billing.addProduct("ge_10_darkmatter", "$0.99");
		Host.billing.setPaid(true);
		StoreUtils.buy("ge_10_darkmatter", "payload");
		// Feeds the purchase result back under the request code that buy started its intent with.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, Host.billing.purchaseResult());
		// Consuming the purchase triggers a Sale event whose value is the price without its
		// currency sign, 0.99 from $0.99.
		StoreUtils.consumePurchase("ge_10_darkmatter", true);
		Map<String, String> sale = next();
		assertEquals("Sale 0.99", sale.get("eventName") + " " + sale.get("eventValue"));
	}

	@Test
	public void failedSendIsCachedThenSentOnceTheServerIsUp() throws Exception {
		// Port kept so the restarted server listens where Tracker already sends.
		int port = server.getAddress().getPort();
		server.stop(0);
		// With the server stopped this send fails and the request goes into RequestCache.
		Tracker.sendTrackingEvent(context, "level", "1");
		awaitCached(1);
		server = startServer(port);
		// A launch after the restart is delivered first, then the cached request, marked by
		// isCachedRequest=true at the end of its url; afterwards the cache is empty again.
		Tracker.sendTracking(context);
		Map<String, String> launch = next(), cached = next();
		assertEquals("true", launch.get("isFirstCall"));
		assertTrue(cached.get("url").endsWith("&isCachedRequest=true"));
		assertEquals("level", cached.get("eventName"));
		awaitCached(0);
	}

	@Test
	public void installReferrerBroadcastGoesIntoTheNextRequest() throws Exception {
		// The referrer broadcast reaches two receivers, each of which logs it, and Tracker keeps
		// it for its next send.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
		ShadowLooper.idleMainLooper();
		for (String tag : new String[] { "MobileAppTracker", "AdX" }) {
			assertTrue(ShadowLog.getLogsForTag(tag).toString().contains("install referrer: utm_source=ad"));
		}
		Tracker.sendTracking(context);
		assertEquals("utm_source=ad", next().get("referrer"));
	}
}
