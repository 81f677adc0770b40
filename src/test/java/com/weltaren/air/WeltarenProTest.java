/*
 * Tests the sponsored-by flow through the bridge. initHost runs init against the stub ad server.
 * fetch calls getWeltarenPro and returns either the ready payload parsed as JSON or the error text
 * wrapped under "error". findText and hasCloseButton search a dialog's view tree, and serverLogged
 * polls the stub server's log to check which requests the SDK sent. One test round-trips a payload
 * through inflate and deflate without any server.
 */
package com.weltaren.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltaren.WeltarenUtils;
import com.weltaren.example.AirHost;
import com.weltaren.model.WeltarenSponsoredByViewProperties;
import com.weltaren.view.DialogCloseButton;
import com.weltaren.view.OfferActivity;
import com.weltaren.view.WeltarenTextSizes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** getWeltarenPro, showWeltarenPro and getAndShowWeltarenPro. Needs the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class WeltarenProTest {

	private static AirHost initHost() throws Exception {
		AirHost h = new AirHost(new WeltarenAir(), "weltaren");
		h.call("init");
		assertNotNull(h.await("onInitialized"));
		return h;
	}

	private static JSONObject fetch(AirHost h, String appId, String code) throws Exception {
		// The count is taken first so that await only matches the reply to this call.
		int from = h.events.size();
		h.call("getWeltarenPro", null, appId, null, "clientP", null, null, null, false, null);
		String[] e = h.await(code, from, 15000);
		assertNotNull(code, e);
		// Ready events carry JSON while error events carry a plain code, so the code is wrapped
		// and both cases return a JSONObject.
		return code.equals(ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_READY) ? new JSONObject(e[1]) : new JSONObject().put("error", e[1]);
	}

	private static TextView findText(View v, String text) {
		// Depth-first search that returns the first TextView whose text equals text exactly, or
		// null if no view in the tree matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static boolean hasCloseButton(View v) {
		// True as soon as any view in the tree is a DialogCloseButton.
		if (v instanceof DialogCloseButton) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasCloseButton(((ViewGroup) v).getChildAt(i))) return true;
			}
		}
		return false;
	}

	@Test
	public void getWeltarenProReportsTheServersSponsoredBy() throws Exception {
		AirHost h = initHost();
		JSONObject sby = fetch(h, "app1", ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_READY);

		// Asks the server directly for the same app and client, so each payload field can be
		// checked against its source; some keys are renamed, for example tokenAmount becomes the
		// credit amount key.
		InputStream in = new URL("http://api.adsdk.example/TAS/v1/offers/sponsoredBy?appId=app1&clientId=clientP").openStream();
		JSONObject server = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		assertEquals(server.getInt("adId"), sby.getInt(WeltarenSponsoredByUtil.JSON_KEY_AD_ID));
		assertEquals(server.getString("brandName"), sby.getString(WeltarenSponsoredByUtil.JSON_KEY_BRAND_NAME));
		assertEquals(server.getString("tokenName"), sby.getString(WeltarenSponsoredByUtil.JSON_KEY_TOKEN_NAME));
		assertEquals(server.getDouble("tokenAmount"), sby.getDouble(WeltarenSponsoredByUtil.JSON_KEY_CREDIT_AMOUNT), 0);
		assertEquals(server.getString("dialogTitle"), sby.getString(WeltarenSponsoredByUtil.JSON_KEY_DIAG_TITLE));
		assertEquals(server.getString("packageName"), sby.getString(WeltarenSponsoredByUtil.JSON_KEY_PACKAGE_NAME));
		assertFalse(sby.getBoolean(WeltarenSponsoredByUtil.JSON_KEY_IS_VAST));
		// The click URL carries the ad id as its a parameter.
		assertTrue(sby.getString(WeltarenSponsoredByUtil.JSON_KEY_CLICK_URL).contains("click?a=" + server.getInt("adId")));
		assertEquals(server.getJSONObject("subOffer").getString("title"),
				sby.getJSONObject(WeltarenSponsoredByUtil.JSON_KEY_WELTAREN_SUB_OFFER).getString("title"));

		// app0 has no offers, so the error event carries API_ERROR_NO_OFFERS.
		assertEquals("API_ERROR_NO_OFFERS", fetch(h, "app0", ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_ERROR).getString("error"));
	}

	@Test
	public void showWeltarenProShowsTheDialogOrTheOffer() throws Exception {
		AirHost h = initHost();
		JSONObject sby = fetch(h, "app1", ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_READY);

		int from = h.events.size();
		// The final true asks for the dialog, and the payload is the JSON that the ready event
		// delivered.
		h.call("showWeltarenPro", null, "app1", null, "clientP", null, null, null, sby.toString(), true);
		assertNotNull(h.await("onShowWoobProDialog", from, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		TextView title = findText(root, sby.getString(WeltarenSponsoredByUtil.JSON_KEY_DIAG_TITLE));
		// The title and accept-button colours come from the decoration loaded at init; the last
		// test shows the defaults used when that decoration is empty.
		assertEquals(Color.parseColor("#202020"), title.getCurrentTextColor());
		assertEquals(Color.parseColor("#ffffff"), findText(root, sby.getString(WeltarenSponsoredByUtil.JSON_KEY_DIAG_ACCEPT_BTN_TEXT)).getCurrentTextColor());
		assertTrue(hasCloseButton(root));
		// Clicking reject reports onCloseWoobProDialog and dismisses the dialog.
		findText(root, sby.getString(WeltarenSponsoredByUtil.JSON_KEY_DIAG_REJECT_BTN_TEXT)).performClick();
		assertNotNull(h.await("onCloseWoobProDialog", from, 5000));
		assertFalse(dialog.isShowing());

		// Without the dialog the offer opens at once, and its store link is opened though the host asked no result.
		h.call("showWeltarenPro", null, "app1", null, "clientP", null, null, null, sby.toString(), false);
		// Lets the main looper run the start of OfferActivity before the started intent is read.
		AirHost.idle(100);
		Intent offer = AirHost.nextStartedIntent();
		assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals(sby.getString(WeltarenSponsoredByUtil.JSON_KEY_CLICK_URL), offer.getStringExtra("clickURL"));
		// Launching the offer and loading its WebView follows the click URL to a store link, which
		// is opened as a market intent for the payload's package.
		OfferActivity activity = (OfferActivity) AirHost.launch(offer, h.activity);
		AirHost.load((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("market://details?id=" + sby.getString(WeltarenSponsoredByUtil.JSON_KEY_PACKAGE_NAME), AirHost.nextStartedIntent().getDataString());

		from = h.events.size();
		String client = "clientStage" + System.nanoTime();
		// getAndShowWeltarenPro fetches and shows in one call; a fresh client id makes this call's
		// log lines unique.
		h.call("getAndShowWeltarenPro", null, "app1", null, client, null, null, null, "stage_3");
		assertNotNull(h.await("onShowWoobProDialog", from, 15000));
		// The stage argument reaches the server as stage=STAGE_3, and the impression for the shown
		// ad is logged as type 4 with that ad's id.
		assertTrue(serverLogged("sponsoredBy?", client, "stage=STAGE_3"));
		assertTrue(serverLogged("impressions?", client, "type=4", "seen=" + sby.getInt(WeltarenSponsoredByUtil.JSON_KEY_AD_ID)));
	}

	/** Waits (bounded) for a server.log line holding every part. */
	private static boolean serverLogged(String... parts) throws Exception {
		// Tries up to 50 times with 100 ms idles between them, about five seconds in all,
		// re-reading the whole log each time because requests are logged asynchronously.
		for (int tries = 0; tries < 50; tries++) {
			for (String line : Files.readAllLines(Paths.get("stubs/server/server.log"))) {
				boolean all = true;
				// A line matches only if it contains every part.
				for (String part : parts) all &= line.contains(part);
				if (all) return true;
			}
			AirHost.idle(100);
		}
		return false;
	}

	@Test
	public void deflatedSponsoredByInflatesBackToTheSameFields() throws Exception {
		JSONObject offer = new JSONObject().put("clickURL", "http://x/click?a=7").put("conversionType", 1).put("title", "T")
				.put("subtitle", "S").put("appRanking", 4.5).put("credits", 10.0).put("priceTerm", "Free").put("adId", 7)
				.put("preferredImgLayout", 1).put("artworkSqr", "http://x/sqr.png").put("brandName", "B").put("appId", "com.b");
		JSONObject in = new JSONObject().put(WeltarenSponsoredByUtil.JSON_KEY_IMAGE_URL, "http://x/cur.png")
				.put(WeltarenSponsoredByUtil.JSON_KEY_CLICK_URL, "http://x/click?a=7").put(WeltarenSponsoredByUtil.JSON_KEY_TOKEN_NAME, "Coins")
				.put(WeltarenSponsoredByUtil.JSON_KEY_BRAND_NAME, "B").put(WeltarenSponsoredByUtil.JSON_KEY_CREDIT_AMOUNT, 10.0)
				.put(WeltarenSponsoredByUtil.JSON_KEY_AD_TYPE, 1).put(WeltarenSponsoredByUtil.JSON_KEY_AD_ID, 7)
				.put(WeltarenSponsoredByUtil.JSON_KEY_DIAG_DESC, "desc").put(WeltarenSponsoredByUtil.JSON_KEY_DIAG_TITLE, "title")
				.put(WeltarenSponsoredByUtil.JSON_KEY_DIAG_ACCEPT_BTN_TEXT, "yes").put(WeltarenSponsoredByUtil.JSON_KEY_DIAG_REJECT_BTN_TEXT, "no")
				.put(WeltarenSponsoredByUtil.JSON_KEY_IS_VAST, true).put(WeltarenSponsoredByUtil.JSON_KEY_VAST_TITLE, "vt")
				.put(WeltarenSponsoredByUtil.JSON_KEY_PACKAGE_NAME, "com.b").put(WeltarenSponsoredByUtil.JSON_KEY_WELTAREN_SUB_OFFER, offer)
				.put(WeltarenSponsoredByUtil.JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME, "Coins")
				.put(WeltarenSponsoredByUtil.JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL, "http://x/cur.png");

		// Inflating and then deflating must give back every top-level value; the sub-offer is
		// checked separately below, by its click URL, ad id and title.
		JSONObject out = new JSONObject(WeltarenSponsoredByUtil.deflateSponsoredByObj(WeltarenSponsoredByUtil.inflateSponsoredByObj(in.toString())));
		in = new JSONObject(in.toString());
		for (java.util.Iterator<String> keys = in.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals(WeltarenSponsoredByUtil.JSON_KEY_WELTAREN_SUB_OFFER)) assertEquals(key, String.valueOf(in.get(key)), String.valueOf(out.get(key)));
		}
		JSONObject subOut = out.getJSONObject(WeltarenSponsoredByUtil.JSON_KEY_WELTAREN_SUB_OFFER);
		assertEquals("http://x/click?a=7", subOut.getString("clickURL"));
		assertEquals(7, subOut.getInt("adId"));
		assertEquals("T", subOut.getString("title"));
	}

	@Test
	public void dialogFallsBackToDefaultsWithoutConfiguredDecoration() throws Exception {
		AirHost h = initHost();
		JSONObject sby = fetch(h, "app1", ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_READY);
		// Saving an empty decoration replaces the one loaded at init, so the dialog must fall back
		// to its defaults.
		WeltarenSponsoredByViewProperties.saveEmptyInstanceToSPrefs(h.activity);

		int from = h.events.size();
		h.call("showWeltarenPro", null, "app1", null, "clientP", null, null, null, sby.toString(), true);
		assertNotNull(h.await("onShowWoobProDialog", from, 5000));
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView title = findText(root, sby.getString(WeltarenSponsoredByUtil.JSON_KEY_DIAG_TITLE));
		// The defaults are a black title, the title text size taken from the screen-percent size
		// (within half a pixel), and no close button.
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(WeltarenUtils.getTextSizeInScreenPercentPixels(WeltarenTextSizes.SBY_DIALOG_TITLE), title.getTextSize(), 0.5f);
		assertFalse(hasCloseButton(root));
	}
}
