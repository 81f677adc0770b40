/*
 * Covers the popup flows started by getAndShowWeltarenPopup, by getWeltarenPopup followed by
 * showWeltarenPopup, and by showNonIncentivised. Each test goes through AirHost calls, builds the
 * started intents into activities, and checks the server log. For each call the test checks the
 * layout the offer prefers and the texts it shows. Views are found by a depth-first search of the
 * decor view, optionally matching exact text, and server calls by polling the log file for a
 * substring. Tests share only the log, the RUN suffix and globals such as GlobalState.sInitState.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.GlobalState;
import com.weltaren.air.ListenerEventNames;
import com.weltaren.air.WeltarenAir;
import com.weltaren.example.AirHost;
import com.weltaren.model.WeltarenImgLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

/** getAndShowWeltarenPopup, getWeltarenPopup + showWeltarenPopup, and showNonIncentivised. Needs the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/** The server log outlives test runs, so each run uses its own client ids. */
	private static final String RUN = "-" + System.currentTimeMillis();

	/**
	 * Every popup call needs init to have succeeded first.
	 */
	private static AirHost initHost() throws Exception {
		AirHost h = new AirHost(new WeltarenAir(), "weltaren");
		h.call("init");
		assertNotNull(h.await("onInitialized"));
		return h;
	}

	/** The next activity the code starts, waited for while the looper runs. */
	private static Intent awaitStarted() {
		// Up to 300 polls with 50 ms of idling. Null if nothing was started, and launch then fails
		// the test.
		for (int i = 0; i < 300; i++) {
			Intent intent = AirHost.nextStartedIntent();
			if (intent != null) return intent;
			AirHost.idle(50);
		}
		return null;
	}

	private static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// Checks that the started intent targets the expected activity before building it, since
		// Robolectric records startActivity but does not run it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static <T extends View> T find(View v, Class<T> cls, String text) {
		// When text is given, cls must be a TextView type, as the cast shows. The first match in
		// depth-first order wins.
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Polls the whole log, decoded with the platform charset, up to 100 times with 50 ms of
	 * idling; any substring anywhere counts.
	 */
	private static boolean serverLogged(String part) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (new String(Files.readAllBytes(Paths.get("stubs/server/server.log"))).contains(part)) return true;
			AirHost.idle(50);
		}
		return false;
	}

	@Test
	public void getAndShowWeltarenPopupShowsTheOfferAndOpensIt() throws Exception {
		AirHost h = initHost();
		// await ignores events before this index, so only this call's onShowPopup and onClosePopup
		// count.
		int from = h.events.size();
		h.call("getAndShowWeltarenPopup", null, "app1", null, "clientGetAndShow" + RUN, null, null, null, 0);
		ActivityController<OfferAppDescriptionPopupActivity> c = launch(OfferAppDescriptionPopupActivity.class, awaitStarted());
		OfferAppDescriptionPopupActivity popup = c.get();
		assertNotNull(h.await("onShowPopup", from, 5000));
		// offer 101 of app1 prefers the SQUARE layout; en wording "Get {0} {1}!"
		assertEquals(WeltarenImgLayout.SQUARE, popup.getWeltarenImgLayout());
		assertNotNull(find(root(popup), TextView.class, "Castle Builder"));
		assertNull(find(root(popup), OfferItemDescriptionViewNew.class, null));
		// Clicking the action text starts OfferActivity with offer 101's click URL.
		find(root(popup), TextView.class, "Get 25 Coins!").performClick();
		Intent offer = AirHost.nextStartedIntent();
		assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
		assertTrue(offer.getStringExtra("clickURL").contains("click?a=101&"));

		// Back followed by pause finishes the popup, which must then report onClosePopup and the
		// closedOffer request. The trailing & pins the exact client id.
		popup.onBackPressed();
		c.pause();
		assertTrue(popup.isFinishing());
		assertNotNull(h.await("onClosePopup", from, 5000));
		assertTrue(serverLogged("closedOffer?appId=app1&clientId=clientGetAndShow" + RUN + "&"));
	}

	@Test
	public void getWeltarenPopupThenShowWeltarenPopupShowsTheFetchedOffer() throws Exception {
		AirHost h = initHost();
		h.call("showWeltarenPopup"); // nothing fetched yet: nothing shown
		h.call("getWeltarenPopup", null, "app1", null, "clientGetThenShow" + RUN, null, null, null, 1);
		assertNotNull(h.await(ListenerEventNames.WELTAREN_POPUP_GET_READY, 0, 15000));
		// Getting alone must start no activity.
		assertNull(AirHost.nextStartedIntent());

		// Counts onActivityCreated calls through a dynamic proxy; every callback returns null,
		// which suits their void signatures.
		final int[] created = { 0 };
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityCreated")) created[0]++;
					return null;
				}));
		h.call("showWeltarenPopup");
		ActivityController<OfferAppDescriptionPopupActivity> c = launch(OfferAppDescriptionPopupActivity.class, awaitStarted());
		OfferAppDescriptionPopupActivity popup = c.get();
		// offer 102 (VIDEO) prefers WIDE
		assertEquals(WeltarenImgLayout.WIDE, popup.getWeltarenImgLayout());
		assertNotNull(find(root(popup), TextView.class, "Fruit Match"));
		assertNotNull(find(root(popup), TextView.class, "Get 5 Coins!"));
		// Exactly one creation so far, so showWeltarenPopup started the popup once.
		assertEquals(1, created[0]);

		// recreated from saved state (as after process death), it shows the same offer
		popup = c.recreate().get();
		// recreate makes a second instance, which must restore the same offer from its saved
		// state.
		assertEquals(2, created[0]);
		assertEquals(WeltarenImgLayout.WIDE, popup.getWeltarenImgLayout());
		assertNotNull(find(root(popup), TextView.class, "Fruit Match"));
	}

	@Test
	public void showNonIncentivisedShowsNoReward() throws Exception {
		AirHost h = initHost();
		h.call("showNonIncentivised", null, "app1", null, "clientNonIncent" + RUN, 2, null, null, null);
		NonIncentOfferAppDescriptionPopupActivity popup = launch(NonIncentOfferAppDescriptionPopupActivity.class, awaitStarted()).get();
		// The request carries adType=2 and nonIncent=true for this call.
		assertTrue(serverLogged("clientId=clientNonIncent" + RUN + "&adType=2&nonIncent=true"));
		// offer 103 (REGISTRATION) prefers LONG, whose incentivised wording is a reward line and "Get it now"
		assertEquals(WeltarenImgLayout.LONG, popup.getWeltarenImgLayout());
		assertNotNull(find(root(popup), TextView.class, "News Daily"));
		// The plain Install label replaces "Get it now", and the reward line is gone.
		assertNotNull(find(root(popup), TextView.class, "Install"));
		assertNull(find(root(popup), TextView.class, "Get it now"));
		assertEquals(View.GONE, popup.mRewardTextView.getVisibility());
	}

	@Test
	public void anOfferWithoutPreferredLayoutFollowsTheOrientationAndNoPopupBeforeInit() throws Exception {
		AirHost h = initHost();
		// offer 104 (PURCHASE) has no preferred layout: the offer card, stacked in portrait
		h.call("getAndShowWeltarenPopup", null, "app1", null, "clientL" + RUN, null, null, null, 3);
		Intent intent = awaitStarted();
		OfferAppDescriptionPopupActivity popup = launch(OfferAppDescriptionPopupActivity.class, intent).get();
		OfferItemDescriptionViewNew card = find(root(popup), OfferItemDescriptionViewNew.class, null);
		assertEquals("Photo Pro", card.getOfferTitleTextView().getText().toString());
		// The card's image sits two levels under the LinearLayout whose orientation follows the
		// screen.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) card.getOfferImageView().getParent().getParent()).getOrientation());
		assertEquals("120", card.getOfferCreditOnlyNumberTextView().getText().toString());

		// Building the same intent again under the land qualifier must give the horizontal form.
		RuntimeEnvironment.setQualifiers("land");
		popup = launch(OfferAppDescriptionPopupActivity.class, intent).get();
		card = find(root(popup), OfferItemDescriptionViewNew.class, null);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) card.getOfferImageView().getParent().getParent()).getOrientation());

		// before init succeeded the popup closes at once, after telling onShowPopup
		GlobalState.sInitState = GlobalState.InitState.FAILED;
		int from = h.events.size();
		popup = launch(OfferAppDescriptionPopupActivity.class, intent).get();
		assertTrue(popup.isFinishing());
		assertNotNull(h.await("onShowPopup", from, 5000));
		// No offer card is built when init failed.
		assertNull(find(root(popup), OfferItemDescriptionViewNew.class, null));
	}
}
