/*
 * Tests init by watching the stub server's request log and the files the SDK saves. logLength
 * records the log's size before a call, and logSince reads only what was added after that point.
 * serveConfig moves the config URL to a local HttpServer that serves a copy of the live config
 * edited by the test; the URL is set through reflection. The @After hook restores the static
 * staging and verbose flags and the live config URL, and stops the local server, because these
 * statics are shared by all tests.
 */
package com.weltaren.air;

import com.sun.net.httpserver.HttpServer;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenConfig;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenServer;
import com.weltaren.example.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Init and settings, and the config, localisation and asset rules that init rests on. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/**
	 * Relative to the working directory; the stub server writes the requests it serves into this
	 * file.
	 */
	static final String LOG = "stubs/server/server.log";
	private HttpServer localServer;

	@After
	public void reset() throws Exception {
		Weltaren.staging = false;
		Weltaren.verbose = false;
		setConfigUrl("https://static.adsdk.example/SDK/Android/" + Weltaren.getVersionNumber() + "/android_config_live.php");
		if (localServer != null) localServer.stop(0);
	}

	static long logLength() {
		// A missing file has length 0, so logSince(0) reads the whole log once the file exists.
		return new File(LOG).length();
	}

	static String logSince(long offset) throws Exception {
		byte[] all = Files.readAllBytes(Paths.get(LOG));
		// Decodes only the bytes after offset; the log must not have shrunk since the offset was
		// taken.
		return new String(all, (int) offset, all.length - (int) offset, "UTF-8");
	}

	private static void setConfigUrl(String url) throws Exception {
		// The field is static, so it is set with a null instance; setAccessible makes it writable
		// from here.
		Field field = WeltarenConfig.class.getDeclaredField("CONFIG_LIVE_URL");
		field.setAccessible(true);
		field.set(null, url);
	}

	/** Serves the live config, changed by the test, from a server of the test's own. */
	private void serveConfig(final JSONObject config) throws Exception {
		localServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The body is built from config on each request, so edits made to the object after
		// serveConfig are served too.
		localServer.createContext("/", exchange -> {
			byte[] body = config.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		localServer.start();
		// Port 0 let the system pick a free port, and the SDK's config URL now points at it.
		setConfigUrl("http://127.0.0.1:" + localServer.getAddress().getPort() + "/config");
	}

	@Test
	public void initLoadsConfigLocalisationAndEveryAsset_andASecondInitReadsTheSavedAssets() throws Exception {
		AirHost host = new AirHost(new WeltarenAir(), "weltaren");
		long start = logLength();
		host.call("init");
		assertNotNull(host.await("onInitialized"));
		String log = logSince(start);
		// The first init requests the live config, the localisation and every listed asset, and
		// saves each asset under bitmapAssets in the app's files directory.
		assertTrue(log.contains("android_config_live.php"));
		assertTrue(log.contains("/localisation/"));
		for (String asset : WeltarenConfig.getAssetList()) {
			assertTrue(asset, log.contains("/assets/" + asset));
			assertTrue(asset, new File(host.activity.getFilesDir(), "bitmapAssets/" + asset).exists());
		}

		// Counting the events first lets await skip the first init's onInitialized.
		int events = host.events.size();
		start = logLength();
		host.call("init");
		assertNotNull(host.await("onInitialized", events, 20000));
		// The second init finds the saved assets and requests none of them.
		assertFalse(logSince(start).contains("/assets/"));
	}

	@Test
	public void settingsComeBackAsStrings_andStagingInitReadsTheStagingConfig() throws Exception {
		AirHost host = new AirHost(new WeltarenAir(), "weltaren");
		host.call("setStaging", true);
		// Bridge getters return strings, so a true setting comes back as "true".
		assertEquals("true", host.call("getStaging"));
		host.call("setVerbose", true);
		assertEquals("true", host.call("getVerbose"));
		assertEquals(Weltaren.getVersion(), host.call("getSDKVersion"));

		long start = logLength();
		host.call("init");
		assertNotNull(host.await("onInitialized"));
		// With staging on, init requests the staging config instead of the live one.
		assertTrue(logSince(start).contains("android_config_staging.php"));
	}

	@Test
	public void eachFailingStepEndsInitWithItsError() throws Exception {
		AirHost host = new AirHost(new WeltarenAir(), "weltaren");
		String live = "https://static.adsdk.example/SDK/Android/" + Weltaren.getVersionNumber() + "/android_config_live.php";
		// The real live config is fetched once and used as the base that the later steps edit.
		JSONObject config = new JSONObject(WeltarenServer.executeHttpGet(host.activity, live));

		// Port 1 refuses the connection, so the config step fails.
		setConfigUrl("http://127.0.0.1:1/config");
		host.call("init");
		assertEquals("CLIENT_ERROR_CONFIG_FAILED", host.await("onError")[1]);

		// The config now loads, but its assets URL refuses connections, so init fails at the asset
		// step.
		config.put(WeltarenConfig.ASSETS_URL_KEY, "http://127.0.0.1:1/assets/");
		serveConfig(config);
		int events = host.events.size();
		host.call("init");
		assertEquals("CLIENT_ERROR_ASSETS_FAILED", host.await("onError", events, 20000)[1]);

		AirHost.idle(2000); // the failed load's other asset requests report too; let them end first
		// The running local server serves the edited object, so the next init gets a config
		// without the privacy URL and reports that as a config failure.
		config.remove(WeltarenConfig.PRIVACY_URL_KEY);
		events = host.events.size();
		host.call("init");
		assertEquals("CLIENT_ERROR_CONFIG_FAILED", host.await("onError", events, 20000)[1]);
		// Searching from the first event confirms that no init in this test ever succeeded.
		assertNull(host.await("onInitialized", 0, 1000));
	}

	@Test
	public void errorReportsGoWhereTheLatestConfigSays() throws Exception {
		AirHost host = new AirHost(new WeltarenAir(), "weltaren");
		String live = "https://static.adsdk.example/SDK/Android/" + Weltaren.getVersionNumber() + "/android_config_live.php";
		JSONObject config = new JSONObject(WeltarenServer.executeHttpGet(host.activity, live));
		WeltarenServer.JSONTaskFinishedListener ignored = new WeltarenServer.JSONTaskFinishedListener() {
			public void finishedLoadingJSON(JSONObject json) {}
			public void error(Exception e) {}
		};
		// This 404 goes to the report URL the SDK held before the new config was loaded.
		WeltarenServer.doGetJSON(host.activity, "http://api.adsdk.example/missing", ignored); // a 404, reported
		AirHost.idle(1000);

		// nanoTime makes the path unique, so only a report sent after this init can match a log
		// line.
		String path = "/errors/serverResponse/" + System.nanoTime() + "?";
		config.put(WeltarenConfig.ERROR_REPORT_SERVER_RESPONSE_URL_KEY, "http://api.adsdk.example" + path);
		serveConfig(config);
		host.call("init");
		assertNotNull(host.await("onInitialized"));
		long start = logLength();
		WeltarenServer.doGetJSON(host.activity, "http://api.adsdk.example/missing", ignored);
		AirHost.idle(1500);
		// The report goes to the new config's URL, with the status code and the URL-encoded
		// failing address as query parameters.
		assertTrue(logSince(start).contains(path + "errorCode=404&callingUrl=http%3A%2F%2Fapi.adsdk.example%2Fmissing"));
	}

	@Test
	public void loadedTranslationsWin_andAKeyTheyLackGetsItsBuiltInDefault() throws Exception {
		AirHost host = new AirHost(new WeltarenAir(), "weltaren");
		host.call("init");
		assertNotNull(host.await("onInitialized"));
		// The loaded text for the no-offers key differs from the built-in default, which shows
		// that the loaded translations took over.
		String noOffers = WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OW_NO_OFFERS, "x");
		assertFalse(noOffers.equals(WeltarenLocalisation.DEFAULT_OW_NO_OFFERS));
		// The placeholders in the reward text are filled with the amount and the currency name, in
		// that order.
		assertEquals("Get 5 Coins!", WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
				WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT, "x", "5", "Coins"));
		// The opt-out OK key is missing from the loaded translations, so its built-in default is
		// returned.
		assertEquals(WeltarenLocalisation.DEFAULT_OPTOUT_DIAG_OK,
				WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OPTOUT_DIAG_OK, "x"));
	}
}
