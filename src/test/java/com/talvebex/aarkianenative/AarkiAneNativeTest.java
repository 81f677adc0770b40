/*
 * Tests AarkiAneNative through an AirHost, which calls a context's functions by name and records
 * the events they dispatch as arrays of code and level. Each test creates a context of one type
 * and checks the events that come back, or the activity that gets started. The last test checks
 * which type names produce a context at all.
 */
package com.talvebex.aarkianenative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sponsorpay.publisher.OfferWallActivity;
import com.weltaren.example.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AarkiAneNativeTest {

	@Test
	public void aarkiShowAdsReportsTheStatusOfThePlacement() throws Exception {
		AirHost h = new AirHost(new AarkiAneNative(), "aarki");
		h.call("ShowAds", "main");
		// A named placement is reported under AarkiOfferWallFinished with the level OK.
		assertArrayEquals(new String[] { "AarkiOfferWallFinished", "OK" }, h.await("AarkiOfferWallFinished"));
		h.call("ShowAds", "");
		// Searching from event index 1 skips the OK event that is already recorded; an empty
		// placement reports NotAvailable.
		assertEquals("NotAvailable", h.await("AarkiOfferWallFinished", 1, 5000)[1]);
	}

	@Test
	public void nativeXSessionThenFetchAd() throws Exception {
		AirHost h = new AirHost(new AarkiAneNative(), "nativeX");
		h.call("NativeXCreateSession", "", "user1");
		// An empty app id fails the session, and fetching without a session reports the placement
		// and the reason, separated by a bar, under ERROR.
		assertEquals("success:false isOfferWallEnabled:false", h.await("CreateSessionFailed")[1]);
		h.call("NativeXFetchAd", "Main");
		assertEquals("Main|no session", h.await("ERROR")[1]);
		h.call("NativeXCreateSession", "app1", "user1");
		assertEquals("success:true isOfferWallEnabled:true", h.await("CreateSessionSuccess")[1]);
		// Once a session exists, the same fetch succeeds.
		h.call("NativeXFetchAd", "Main");
		assertEquals("Main|ad fetched", h.await("FETCHED")[1]);
	}

	@Test
	public void sponsorpayStartsTheOfferWallForResult() throws Exception {
		AirHost h = new AirHost(new AarkiAneNative(), "sponsorpay");
		h.call("SponsorpayShowOfferWall");
		// Robolectric records started activities instead of running them, so the test can read the
		// request code and the target class.
		IntentForResult started = shadowOf(h.activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(OfferWallActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void superrewardsHasNoFunctionsAndOtherTypesNoContext() {
		// Only the exact lowercase type names give a context: "superrewards" gives one with an
		// empty function map, while "Aarki" and null give none.
		assertTrue(new AarkiAneNative().createContext("superrewards").getFunctions().isEmpty());
		assertNull(new AarkiAneNative().createContext("Aarki"));
		assertNull(new AarkiAneNative().createContext(null));
	}
}
