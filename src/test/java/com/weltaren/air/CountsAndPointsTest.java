/*
 * Tests the bridge's count and points functions against the stub ad server, and tests the retry
 * rules against a local HttpServer. Each test first runs init through AirHost. It then compares
 * the text of the bridge's event with what the server returns when asked directly. The @After hook
 * refreshes the WeltarenUtils URL formats and stops any local server.
 */
package com.weltaren.air;

import com.sun.net.httpserver.HttpServer;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;
import com.weltaren.example.AirHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Counting offers, counting popups, points, and the retry rules of a points request. */
@RunWith(RobolectricTestRunner.class)
public class CountsAndPointsTest {

	private AirHost host;
	/**
	 * nanoTime gives every test instance its own client id, so points paid in earlier runs or
	 * tests are not counted again.
	 */
	private final String client = "c" + System.nanoTime();
	private HttpServer localServer;

	@Before
	public void init() throws Exception {
		host = new AirHost(new WeltarenAir(), "weltaren");
		host.call("init");
		assertNotNull(host.await("onInitialized"));
	}

	@After
	public void reset() {
		// servePoints rewrites the static points URL format, so the formats are refreshed here
		// before the next test runs.
		WeltarenUtils.refreshFormats();
		if (localServer != null) localServer.stop(0);
	}

	private JSONArray offers(String appId) throws Exception {
		String url = String.format(WeltarenUtils.OFFERS_URL_FORMAT, appId, client);
		// Asks the server directly with the SDK's own offers URL format to get the expected
		// values.
		return new JSONObject(WeltarenServer.executeHttpGet(host.activity, url)).getJSONArray("offers");
	}

	/**
	 * The event count is taken before the call so that await only matches events sent after it;
	 * the method returns the event's level and fails, naming the code, if nothing arrives within
	 * 20 seconds.
	 */
	private String call(String code, String function, Object... args) throws Exception {
		int from = host.events.size();
		host.call(function, args);
		String[] event = host.await(code, from, 20000);
		assertNotNull(code, event);
		return event[1];
	}

	@Test
	public void offersCountIsTheServersCount() throws Exception {
		// The arguments follow the bridge function's parameter order; only the app id and the
		// client id are set.
		assertEquals(String.valueOf(offers("app1").length()), call(ListenerEventNames.COUNT_EVENT_ON_OFFERS_COUNT,
				"getOffersCount", null, "app1", null, client, null, null, null));
	}

	@Test
	public void popupsCountIsPerAdType() throws Exception {
		JSONArray offers = offers("app1");
		int expected = 0;
		for (int i = 0; i < offers.length(); i++) {
			// Only offers with conversionType 1 count, matching ad type 1, which is passed as the
			// last argument below.
			if (offers.getJSONObject(i).getInt("conversionType") == 1) expected++;
		}
		assertEquals(String.valueOf(expected), call(ListenerEventNames.COUNT_EVENT_ON_POPUPS_COUNT,
				"getPopupsCount", null, "app1", null, client, null, null, null, 1));
	}

	@Test
	public void pointsOfAClickedOfferArePaidOnce_andAWrongSecretIsFraud() throws Exception {
		JSONObject offer = offers("app1").getJSONObject(0);
		// Requesting the click URL without following redirects registers the click, and the server
		// answers 302.
		HttpURLConnection click = (HttpURLConnection) new URL(offer.getString("clickURL")).openConnection();
		click.setInstanceFollowRedirects(false);
		assertEquals(302, click.getResponseCode());

		// The first request pays the offer's credits, and a second request pays 0.0 because they
		// are already paid. A secret that does not match the hash is reported as fraud.
		assertEquals(String.valueOf(offer.getDouble("credits")),
				call(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS, "getPoints", null, "app1", null, client, "secret1"));
		assertEquals("0.0", call(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS, "getPoints", null, "app1", null, client, "secret1"));
		assertEquals("API_ERROR_FRAUD",
				call(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS_ERROR, "getPoints", null, "app1", null, client, "wrong"));
	}

	/** Answers each points request with the next of the given values, hashed as the real server does. */
	private AtomicInteger servePoints(final String... answers) throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		localServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		localServer.createContext("/", exchange -> {
			// Requests past the end of answers get the last answer again: with "0", "0", "7", the
			// third request and all later ones get "7".
			String points = answers[Math.min(requests.getAndIncrement(), answers.length - 1)];
			JSONObject json = new JSONObject();
			try {
				json.put("points", points);
				// The hash is md5 of the app id, client id, points and secret joined in that
				// order, so the SDK accepts the answer when it is given "secret1".
				json.put("hash", WeltarenUtils.md5("app1" + client + points + "secret1"));
			} catch (Exception ignored) {
			}
			byte[] body = json.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		localServer.start();
		// Port 0 let the system pick a free port, and the SDK's static points URL now points at
		// it.
		WeltarenUtils.GET_GET_POINTS_URL_FORMAT = "http://127.0.0.1:" + localServer.getAddress().getPort() + "/points?appId=%s&clientId=%s";
		return requests;
	}

	@Test
	public void pointsRequestKeepsTryingOnZero_stopsOnMinusOne_andReportsAServerError() throws Exception {
		// A zero answer keeps the SDK asking: two zeros followed by 7 give 7.0 after exactly three
		// requests.
		AtomicInteger requests = servePoints("0", "0", "7");
		assertEquals("7.0", call(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS, "getPoints", null, "app1", null, client, "secret1"));
		assertEquals(3, requests.get());
		localServer.stop(0);

		// An answer of -1 ends the retries at once and reports 0.0 without a second request.
		requests = servePoints("-1", "7");
		assertEquals("0.0", call(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS, "getPoints", null, "app1", null, client, "secret1"));
		assertEquals(1, requests.get());
		localServer.stop(0);

		// Nothing listens on port 1, so the connection fails and is reported as a server error.
		WeltarenUtils.GET_GET_POINTS_URL_FORMAT = "http://127.0.0.1:1/points?appId=%s&clientId=%s";
		assertEquals("API_ERROR_SERVER",
				call(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS_ERROR, "getPoints", null, "app1", null, client, "secret1"));
	}
}
