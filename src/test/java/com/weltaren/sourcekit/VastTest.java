/*
 * Exercises the VAST ad path end to end and in parts. One test drives the extension through
 * AirHost from init to an ad that is cached, played and tracked. The other tests feed VAST XML
 * straight to a fresh VASTProcessor and check its error code, its merged model and the media file
 * it picked. The XML either comes from the ad server through WeltarenServer.executeHttpGet or is
 * built in place by inline() and file(). Tracking is checked against the server's log file, read
 * only from the byte length it had when the test began, so lines from earlier runs do not count.
 */
package com.weltaren.sourcekit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.weltaren.WeltarenServer;
import com.weltaren.air.WeltarenAir;
import com.weltaren.example.AirHost;
import com.weltaren.sourcekit.util.DefaultMediaPicker;
import com.weltaren.sourcekit.vast.VASTPlayer;
import com.weltaren.sourcekit.vast.activity.VastVideoPopupActivity;
import com.weltaren.sourcekit.vast.model.VASTModel;
import com.weltaren.sourcekit.vast.processor.VASTProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VastTest {

	/**
	 * Base URL of the VAST documents on the server. get() appends a file name to it, and the
	 * wrappers test reuses it for a tag that must give a read error.
	 */
	private static final String VAST = "http://static.adsdk.example/vast/";
	/**
	 * Request log of the ad server, relative to the working directory; tracking hits are looked
	 * for in it.
	 */
	private static final File LOG = new File("stubs/server/server.log");

	/** A VAST pro ad is fetched, its video cached, played in the popup with its title, and tracked. */
	@Test
	public void vastProAdPlaysInPopupAndIsTracked() throws Exception {
		// Robolectric's MediaPlayer prepares/plays only data sources it has media info for; the cached
		// file is set as a FileDescriptor, so every data source gets a 1 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Byte offset where this test's log lines begin; logHasAll reads only what follows it.
		long logStart = LOG.length();

		AirHost h = new AirHost(new WeltarenAir(), "weltaren");
		h.call("init");
		assertNotNull(h.await("onInitialized"));
		h.call("getWeltarenPro", null, "appVast", null, "vastClient", null, null, null, false, null);
		// Waits up to 20000 ms for the ready event, searching from event index 0; ready[1] is the
		// value handed back to showWeltarenPro below.
		String[] ready = h.await("sponsoredByEventOnReady", 0, 20000);
		assertNotNull(ready);
		// Exactly one video must already sit in the app's tmpVideoResources folder before show is
		// called.
		String[] cached = new File(h.activity.getFilesDir(), "tmpVideoResources").list();
		assertTrue(cached != null && cached.length == 1);

		h.call("showWeltarenPro", null, "appVast", null, "vastClient", null, null, null, ready[1], false);
		Intent intent = null;
		// Started intents are drained until one targets VastVideoPopupActivity, for at most 100
		// rounds of 20 ms idling; other intents started meanwhile are skipped.
		for (int i = 0; i < 100 && (intent == null || !intent.getComponent().getClassName().equals(VastVideoPopupActivity.class.getName())); i++) {
			AirHost.idle(20);
			intent = AirHost.nextStartedIntent();
		}
		assertNotNull(intent);
		// The popup is built by hand from the intent, because Robolectric only records
		// startActivity and does not launch the activity.
		Activity popup = Robolectric.buildActivity(VastVideoPopupActivity.class, intent).setup().get();
		String title = intent.getStringExtra(VASTPlayer.EXTRA_KEY_VAST_TITLE);
		assertEquals("Space Racer trailer", title);
		ArrayList<View> titleViews = new ArrayList<View>();
		// The title must be shown in some view of the popup, not just passed in the extra.
		popup.getWindow().getDecorView().findViewsWithText(titleViews, title, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(titleViews.isEmpty());

		// Advancing the main looper past the 1 s clip lets playback complete, after which the
		// popup must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(popup.isFinishing());

		// The parsed model travels in the intent under this key. Its impressions plus its start
		// and complete tracking URLs are what the server must have seen.
		VASTModel model = (VASTModel) intent.getSerializableExtra("com.nexage.android.vast.player.vastModel");
		List<String> expected = new ArrayList<String>(model.getImpressions());
		expected.addAll(model.getTrackingUrls("start"));
		expected.addAll(model.getTrackingUrls("complete"));
		// Guards against a pass with nothing checked: with no impressions or complete URLs,
		// logHasAll would be true at once.
		assertTrue(model.getImpressions().size() > 0 && model.getTrackingUrls("complete").size() > 0);
		// Tracking pings go over the network, so the log is polled up to 300 times with 50 ms of
		// idling, about 15 s.
		for (int i = 0; i < 300 && !logHasAll(logStart, expected); i++) AirHost.idle(50);
		assertTrue(logHasAll(logStart, expected));
	}

	/** Wrappers are followed and merged, up to the limit; an unreadable wrapped tag is a read error. */
	@Test
	public void wrappers() {
		// The inline tag parsed alone is the baseline. The wrapper must carry all of its
		// impressions plus its own, and must pick the same media file.
		VASTProcessor inline = processor();
		assertEquals(VASTPlayer.ERROR_NONE, inline.process(get("inline.xml")));
		VASTProcessor wrapper = processor();
		assertEquals(VASTPlayer.ERROR_NONE, wrapper.process(get("wrapper.xml")));
		assertTrue(wrapper.getModel().getImpressions().containsAll(inline.getModel().getImpressions()));
		assertTrue(wrapper.getModel().getImpressions().size() > inline.getModel().getImpressions().size());
		assertEquals(inline.getModel().getPickedMediaFileURL(), wrapper.getModel().getPickedMediaFileURL());

		// Following wrappers must stop at the limit with this error rather than go on without end.
		assertEquals(VASTPlayer.ERROR_EXCEEDED_WRAPPER_LIMIT, processor().process(get("loop.xml")));
		// A wrapper whose tag URI leads to no readable document gives the open-or-read error, not
		// a parse error.
		assertEquals(VASTPlayer.ERROR_XML_OPEN_OR_READ, processor().process("<VAST version=\"2.0\"><Ad><Wrapper>"
				+ "<VASTAdTagURI>" + VAST + "missing.xml</VASTAdTagURI></Wrapper></Ad></VAST>"));
	}

	/** Not VAST is a parse error; VAST without a playable media file fails post-validation. */
	@Test
	public void rejectsWhatCannotBePlayed() {
		assertEquals(VASTPlayer.ERROR_XML_PARSE, processor().process(get("notvast.xml")));
		// Well-formed VAST whose only media file is an FLV has nothing the picker accepts, so the
		// check after parsing fails.
		assertEquals(VASTPlayer.ERROR_POST_VALIDATION, processor().process(inline(file("video/x-flv", 320, 480, "a.flv"))));
	}

	/** The picker takes the supported file whose size is closest to the screen's. */
	@Test
	public void picksSupportedFileClosestToScreen() {
		// Sizes are built from the emulated screen, so the test holds for any qualifiers. Of the
		// mp4 files, near is off by only 10 px in width, while small and big are off by far more.
		// The flv matches exactly but is not a supported type.
		DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		VASTProcessor p = processor();
		assertEquals(VASTPlayer.ERROR_NONE, p.process(inline(file("video/x-flv", m.widthPixels, m.heightPixels, "flv")
				+ file("video/mp4", 16, 16, "small") + file("video/mp4", m.widthPixels + 10, m.heightPixels, "near")
				+ file("video/mp4", m.widthPixels * 3, m.heightPixels * 3, "big"))));
		assertEquals("http://cdn.adsdk.example/media/near", p.getModel().getPickedMediaFileURL());
	}

	/**
	 * A new processor per document, since each one keeps the model of what it parsed.
	 */
	private static VASTProcessor processor() {
		return new VASTProcessor(new DefaultMediaPicker(RuntimeEnvironment.getApplication()));
	}

	private static String get(String file) {
		return WeltarenServer.executeHttpGet(null, VAST + file);
	}

	/**
	 * Minimal inline VAST 2.0 with one impression and one linear creative wrapped around the given
	 * MediaFile elements.
	 */
	private static String inline(String mediaFiles) {
		return "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><Impression>http://api.adsdk.example/track?e=imp</Impression>"
				+ "<Creatives><Creative><Linear><MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative></Creatives>"
				+ "</InLine></Ad></VAST>";
	}

	/**
	 * One progressive MediaFile whose URL ends in name, so the picked URL shows which file won.
	 */
	private static String file(String type, int width, int height, String name) {
		return "<MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"" + width + "\" height=\"" + height
				+ "\"><![CDATA[http://cdn.adsdk.example/media/" + name + "]]></MediaFile>";
	}

	private static boolean logHasAll(long from, List<String> urls) throws Exception {
		byte[] all = Files.readAllBytes(LOG.toPath());
		// Decodes the log from byte offset from to the end; the int casts hold only while the log
		// stays under 2 GB.
		String log = new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
		for (String url : urls) {
			// Each URL is matched by its path and query alone (URL.getFile), since the log records
			// request paths.
			if (!log.contains(new URL(url).getFile())) return false;
		}
		return true;
	}
}
