/*
 * Drives the offer wall from the extension's showOffers call through the activities and views it
 * opens, checking both what the user sees and what reaches the ad server. Each test calls init()
 * first, which stores the AirHost in the field h that showOffers and the event waits rely on.
 * Activities are never started for real: the intent the code started is taken from AirHost and
 * built with Robolectric. Views are found by walking the decor view tree. Server calls are
 * confirmed by reading the server's log, which keeps lines from every run, so each test makes a
 * fresh client id.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.WeltarenConfig;
import com.weltaren.WeltarenUtils;
import com.weltaren.air.WeltarenAir;
import com.weltaren.example.AirHost;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The offer wall, its menu, taking an offer, and the rules under them. Needs the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	/**
	 * Set by init(); showOffers and the event waits need it set first.
	 */
	private AirHost h;

	private AirHost init() throws Exception {
		h = new AirHost(new WeltarenAir(), "weltaren");
		h.call("init");
		assertNotNull(h.await("onInitialized"));
		return h;
	}

	/** showOffers through the context, then launches the activity it started, as Android would. */
	private ActivityController<OfferWallActivity> showOffers(String appId, String clientId) throws Exception {
		// Assumes the wall activity is the very next started intent; anything else fails the
		// class-name check below.
		h.call("showOffers", null, appId, null, clientId, null, null, null);
		Intent started = AirHost.nextStartedIntent();
		assertEquals(OfferWallActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(OfferWallActivity.class, started).setup();
	}

	/**
	 * Depth-first in child order, so first() returns the earliest match in the tree. Only views
	 * for which isShown holds are collected, so hidden or gone pages are skipped.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	/**
	 * Null when no shown view of the type exists, which the tests use to assert that a page
	 * closed.
	 */
	private static <T extends View> T first(Activity a, Class<T> type) {
		List<T> found = find(a.getWindow().getDecorView(), type, new ArrayList<T>());
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Texts of shown TextViews only, so text on closed pages does not leak into assertions.
	 */
	private static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		for (TextView t : find(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) out.add(t.getText().toString());
		return out;
	}

	/** Waits (bounded) until the server log holds a line containing all parts. */
	private static boolean serverLogged(String... parts) throws Exception {
		// Polls the whole log every 100 ms of idling, for up to 10 s of wall-clock time. A line
		// matches only if it holds every part; parts spread over several lines do not count.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String line : Files.readAllLines(Paths.get("stubs/server/server.log"))) {
				boolean all = true;
				for (String p : parts) all &= line.contains(p);
				if (all) return true;
			}
			AirHost.idle(100);
		}
		return false;
	}

	private static String clientId() {
		// nanoTime makes each id unique across tests and runs, so log lines from earlier runs
		// cannot satisfy a check.
		return "wall" + System.nanoTime();
	}

	@Test
	public void offerWallShowsTheServersOffersAndReportsOnClose() throws Exception {
		init();
		String client = clientId();
		ActivityController<OfferWallActivity> wall = showOffers("app1", client);
		assertNotNull(h.await("onShowOffers"));
		// Lets the offers and their images load before the grid is inspected.
		AirHost.idle(300);
		WeltarenRecyclerViewStaggeredGridView grid = first(wall.get(), WeltarenRecyclerViewStaggeredGridView.class);
		// With nothing installed, app1's six offers all appear; the impression check below expects
		// ids 101 to 106.
		assertEquals(6, grid.getAdapter().getItemCount());
		assertTrue(texts(wall.get()).containsAll(List.of("Castle Builder", "Fruit Match")));
		int dispatchers = 0; // the images share one request queue and its threads
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof com.android.volley.NetworkDispatcher) dispatchers++;
		// The message is the count, so a failure shows how many dispatcher threads were found.
		assertTrue("" + dispatchers, dispatchers <= 4);

		// Refreshing every offers fragment before closing sets up the check below that each offer
		// is still reported only once.
		for (Object f : wall.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof OffersFragmentRecyclerView) ((OffersFragmentRecyclerView) f).refresh();
		}
		AirHost.idle(500);
		wall.get().finish();
		// Running the rest of the lifecycle is what makes the wall report onCloseOffers and send
		// its impressions.
		wall.pause().stop().destroy();
		assertNotNull(h.await("onCloseOffers"));
		// Impressions for this client only. The tail of each line after seen= holds the seen ids,
		// then notSeen= and more ids, joined by %2C.
		String prefix = "/impressions?appId=app1&clientId=" + client;
		assertTrue(serverLogged(prefix, "seen="));
		// after the refresh, each offer is reported once, as seen or not seen
		List<String> ids = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/server.log"))) {
			if (!line.contains(prefix + "&")) continue;
			// Merges seen and notSeen into one id list and drops the empty pieces left by an empty
			// list. For example, seen=101%2C102&notSeen=103 gives 101, 102 and 103.
			for (String id : line.replaceFirst(".*&seen=", "").replace("&notSeen=", "%2C").split("%2C")) if (!id.isEmpty()) ids.add(id);
		}
		// Sorted because the split order follows the server's lines, which the test does not fix.
		java.util.Collections.sort(ids);
		assertEquals(List.of("101", "102", "103", "104", "105", "106"), ids);
	}

	@Test
	public void offersFragmentMadeByNewInstanceReadsItsArguments() throws Exception {
		init();
		String client = clientId();
		// A bare FragmentActivity host, so the fragment's request can only come from the arguments
		// that newInstance stored.
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, OffersFragmentRecyclerView.newInstance("app1", client, null, null, null, null, -1, null)).commitNow();
		// The trailing & ends the client id, so a longer id that starts with this one cannot
		// match.
		assertTrue(serverLogged("?appId=app1&clientId=" + client + "&"));
	}

	@Test
	public void menuOpensEachPage() throws Exception {
		init();
		OfferWallActivity wall = showOffers("app1", clientId()).get();
		assertNotNull(h.await("onShowOffers"));
		// Rows in MenuFragment's order: Offers, Support, Terms, Privacy. Support and privacy open in the browser.
		String[] pages = { null, WeltarenConfig.getSupportBaseURL(), WeltarenConfig.getTermsURL(), WeltarenConfig.getPrivacyURL() };
		// Row 0 (Offers) is left for last, since it must bring the grid back from another page.
		for (int row = 1; row < pages.length; row++) {
			// The first shown ImageView is taken to be the menu icon. The menu is reopened for
			// each row because choosing a row closes it.
			first(wall, ImageView.class).performClick(); // the page's menu icon
			AirHost.idle(200);
			ListView menu = first(wall, ListView.class);
			menu.performItemClick(menu.getChildAt(row), row, row);
			AirHost.idle(200);
			assertNull(first(wall, ListView.class));
			// Taken on every row to drain the queue. Row 2 (Terms) opens in the wall's WebView
			// instead, so its URL is read from there.
			Intent opened = AirHost.nextStartedIntent();
			assertEquals(pages[row], row == 2 ? shadowOf(first(wall, WebView.class)).getLastLoadedUrl() : opened.getDataString());
		}
		first(wall, ImageView.class).performClick();
		AirHost.idle(200);
		// Waiting from the current event index keeps the earlier onShowOffers from satisfying the
		// wait.
		int from = h.events.size();
		ListView menu = first(wall, ListView.class);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertNotNull(h.await("onShowOffers", from, 15000));
		assertNull(first(wall, WebView.class));
		assertNotNull(first(wall, WeltarenRecyclerViewStaggeredGridView.class));
	}

	@Test
	public void takingAnOfferReturnsItsStoreLinkAndCreditsItsPoints() throws Exception {
		init();
		String client = clientId();
		OfferWallActivity wall = showOffers("app1", client).get();
		assertNotNull(h.await("onShowOffers"));
		AirHost.idle(300);
		// The first shown offer card; clicking its parent opens the description for that offer.
		OfferItemView item = first(wall, OfferItemView.class);
		((View) item.getParent()).performClick();
		OfferItemDescriptionViewNew description = first(wall, OfferItemDescriptionViewNew.class);
		assertEquals(item.getOfferTitleTextView().getText().toString(), description.getOfferTitleTextView().getText().toString());
		assertEquals("Castle Builder", description.getOfferTitleTextView().getText().toString());

		// The action button starts OfferActivity with the offer's click URL; the first offer,
		// Castle Builder, has ad id 101.
		description.getActionButton().performClick();
		Intent open = AirHost.nextStartedIntent();
		assertEquals(OfferActivity.class.getName(), open.getComponent().getClassName());
		String clickUrl = open.getStringExtra("clickURL");
		assertTrue(clickUrl, clickUrl.contains("click?a=101&"));
		OfferActivity offer = (OfferActivity) AirHost.launch(open, wall);
		AirHost.load(first(offer, WebView.class)); // the click redirects to the store link
		// When it reaches the store link, OfferActivity finishes with RESULT_OK and starts nothing
		// itself.
		assertTrue(offer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
		assertNull(AirHost.nextStartedIntent()); // the wall opens the link, not OfferActivity

		// Once the finished offer's result is back with the wall, the wall opens the market link
		// and closes the description.
		assertEquals(wall, AirHost.finished(offer));
		assertEquals("market://details?id=com.example.castlebuilder", AirHost.nextStartedIntent().getDataString());
		assertNull(first(wall, OfferItemDescriptionViewNew.class));
	}

	@Test
	public void wallLeavesOutInstalledAppsAndShowsNoOffersOrAccumulation() throws Exception {
		init();
		// Installing one offer's package must drop that offer, so six offers become five.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.fruitmatch";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		OfferWallActivity wall = showOffers("app1", clientId()).get();
		assertNotNull(h.await("onShowOffers"));
		AirHost.idle(300);
		assertEquals(5, first(wall, WeltarenRecyclerViewStaggeredGridView.class).getAdapter().getItemCount());
		assertFalse(texts(wall).contains("Fruit Match"));

		int from = h.events.size();
		// app0 is answered with no offers, so the wall reports onError with API_ERROR_NO_OFFERS
		// and shows the empty message in place of the grid.
		wall = showOffers("app0", clientId()).get();
		assertEquals("API_ERROR_NO_OFFERS", h.await("onError", from, 15000)[1]);
		assertTrue(texts(wall).contains("No offers right now. Please come back later."));
		assertNull(first(wall, WeltarenRecyclerViewStaggeredGridView.class));

		from = h.events.size();
		// appAccum's answer carries an accumulation goal, shown as its text and a progress bar.
		wall = showOffers("appAccum", clientId()).get();
		assertNotNull(h.await("onShowOffers", from, 15000));
		assertTrue(texts(wall).contains("Collect 100 gems to unlock a chest"));
		assertNotNull(first(wall, WeltarenProgressBar.class));
	}

	@Test
	public void offersServerErrorFallsBackToTheDeviceRequestThenShowsNoOffers() throws Exception {
		init();
		// OFFERS_URL_FORMAT is a static used by every later request, so finally restores it even
		// when an assertion fails.
		String format = WeltarenUtils.OFFERS_URL_FORMAT;
		// A path the server answers with 404, for the first request and for the fallback.
		WeltarenUtils.OFFERS_URL_FORMAT = format.replace("/offers/", "/offers/down");
		try {
			OfferWallActivity wall = showOffers("app1", clientId()).get();
			assertEquals("API_ERROR_SERVER", h.await("onError")[1]);
			// The fallback asks with appId=0 and the client id generated for the device, and goes
			// to the same failing path.
			assertTrue(serverLogged("/offers/down?appId=0&clientId=" + WeltarenUtils.generateClientId(wall)));
			assertTrue(texts(wall).contains("No offers right now. Please come back later."));
		} finally {
			WeltarenUtils.OFFERS_URL_FORMAT = format;
		}
	}

	@Test
	public void offerActivityReportsForeignStoreLinksAndSuspectPages() throws Exception {
		init();
		// A fresh session id, so the error line can only come from this test.
		String session = "s" + System.nanoTime();
		String clickUrl = "http://api.adsdk.example/TAS/v1/offers/click?a=104&s=" + session + "&appId=app1&clientId=x";
		// OfferActivity is built directly with the extras it reads, and no result is requested of
		// it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class).putExtra("clickURL", clickUrl)
				.putExtra("adId", 104).putExtra("appId", "com.example.photopro");
		OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
		WebView web = first(offer, WebView.class);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A page short of the store: its HTML is handed to HTMLOUT, which reports error pages.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://static.adsdk.example/terms.html"));
		// Finishing a page that is not the store makes the activity load a javascript: URL that
		// passes the page's HTML to HTMLOUT.
		client.onPageFinished(web, "http://static.adsdk.example/terms.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
		Object htmlOut = shadowOf(web).getJavascriptInterface("HTMLOUT");
		// Called by reflection, as the page script would call it, with HTML that looks like a 404
		// page, plus the session id and the ad id.
		java.lang.reflect.Method process = htmlOut.getClass().getMethod("processHTML", String.class, String.class, String.class);
		process.setAccessible(true);
		process.invoke(htmlOut, "<html><h1>404 Not Found</h1></html>", session, "104");
		assertTrue(serverLogged("/errors?sessionId=" + session + "&adId=104&errorMsg=", "404"));

		String foreign = "https://play.google.com/store/apps/details?id=com.example.other" + System.nanoTime();
		// A store link for a package other than the appId extra is overridden and reported to the
		// server together with its final URL.
		assertTrue(client.shouldOverrideUrlLoading(web, foreign));
		// Checked against the text after the first =, which is the foreign package name.
		assertTrue(serverLogged("/errors/wrongMakretLink?adId=104&finalUrl=", foreign.substring(foreign.indexOf("=") + 1)));
		assertEquals(foreign, AirHost.nextStartedIntent().getDataString()); // started for no result, it opens the link itself
	}
}
