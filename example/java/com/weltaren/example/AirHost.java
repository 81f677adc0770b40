/*
 * Drives an AIR native extension inside a Robolectric test. The constructor builds an activity,
 * initializes the extension, creates one context bound to that activity, and registers a listener
 * that records every status event into the shared list that await() scans. call() wraps plain Java
 * values as FREObjects and invokes a function looked up in the context's map. The static helpers
 * keep launched activities in two static maps, so launch() must come before finished() for the
 * same activity; otherwise its lifecycle is not ended and its result is not delivered. load()
 * replays a WebView's redirect chain over real HTTP.
 */
package com.weltaren.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the AIR host under Robolectric: creates an extension's context in an activity, calls its
 * functions by name with positional arguments, collects its status events, launches the
 * activities that the code starts, hands on their results and plays a WebView's loading.
 */
public class AirHost {

	/**
	 * Built and brought through setup() before the extension is created, so the context receives
	 * an activity that has already been resumed.
	 */
	public final Activity activity;
	/**
	 * Null when createContext returns null for the type; in that case no listener is registered
	 * and no events are recorded.
	 */
	public final FREContext context;
	/** Each dispatched status event as {code, level}, in arrival order. */
	public final List<String[]> events = new CopyOnWriteArrayList<String[]>();
	/**
	 * Null until setPrinter is called, and until then events are only recorded.
	 */
	private FREContext.StatusEventListener printer;

	public AirHost(FREExtension extension, String contextType) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		extension.initialize();
		context = extension.createContext(contextType);
		if (context != null) {
			context.setActivity(activity);
			context.setStatusEventListener(new FREContext.StatusEventListener() {
				@Override
				public void onStatusEvent(FREContext ctx, String code, String level) {
					// The event is recorded before the printer runs, so a printer that reads
					// events already finds this event in the list.
					events.add(new String[] { code, level });
					if (printer != null) printer.onStatusEvent(ctx, code, level);
				}
			});
		}
	}

	public void setPrinter(FREContext.StatusEventListener printer) {
		this.printer = printer;
	}

	/** Calls a function by name; each argument is a String, Boolean, Integer or null. Returns its string result. */
	public String call(String function, Object... args) throws Exception {
		// Each argument keeps its position, and a null stays a null entry instead of being
		// dropped: call("f", "a", null) passes two arguments, the second null.
		FREObject[] argv = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			// Any type other than Boolean or Integer is cast to String, so a Long or Double
			// argument throws ClassCastException here.
			argv[i] = a == null ? null : a instanceof Boolean ? FREObject.newObject((Boolean) a)
					: a instanceof Integer ? FREObject.newObject((Integer) a) : FREObject.newObject((String) a);
		}
		// An unknown function name makes get() return null, so the call throws
		// NullPointerException.
		FREObject result = context.getFunctions().get(function).call(context, argv);
		return result == null ? null : result.getAsString();
	}

	/** Runs the main looper for about the given time, its clock going on with real time, while background work finishes. */
	public static void idle(long millis) {
		// Each pass advances the looper's clock by 10 ms and sleeps 10 ms of real time, so both
		// clocks move together. Because the test is at the end of the loop, millis of 0 still runs
		// one pass.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once, without rethrowing.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits (bounded) for a status event with this code after the first {@code from} events; null if none came. */
	public String[] await(String code, int from, long timeoutMillis) {
		// The whole list from index from is rescanned on every pass, so an event that arrived
		// during idle is found on the next pass. Taking from = events.size() just before an action
		// skips the events that came earlier.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			for (int i = from; i < events.size(); i++) {
				// The first match after from is returned, not the latest one.
				if (events.get(i)[0].equals(code)) return events.get(i);
			}
			idle(20);
		}
		return null;
	}

	/**
	 * Considers every event since construction and waits up to 20 seconds.
	 */
	public String[] await(String code) {
		return await(code, 0, 20000);
	}

	/** The controllers of the launched activities, to go on with their lifecycle. */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/** For each activity launched for a result: {the activity that started it, the intent it was started with}. */
	private static final Map<Activity, Object[]> starters = new HashMap<Activity, Object[]>();

	/** The next activity intent that the code started (from any activity), or null. */
	public static Intent nextStartedIntent() {
		// Each call consumes one intent from the application's queue, so a caller that polls sees
		// each start only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Launches the activity of a started intent, as Android would; one started for a result (by the
	 * given activity, the one on top) is told its caller, as getCallingActivity() tells on a device.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent, Activity starter) throws ClassNotFoundException {
		// Discards entries until it reaches the one recorded for this same Intent object (compared
		// by reference); start ends up null when the starter recorded no such entry.
		ShadowActivity.IntentForResult start;
		do { // Robolectric logs each start twice: the intent alone, and with its request code
			start = shadowOf(starter).getNextStartedActivityForResult();
		} while (start != null && start.intent != intent);
		// Needs an explicit component, because the activity class is loaded by name and must be on
		// the classpath.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		// A request code of -1 marks a plain startActivity, so only starts for a result get a
		// calling activity and an entry in starters.
		if (start != null && start.requestCode >= 0) {
			shadowOf(controller.get()).setCallingActivity(starter.getComponentName());
			starters.put(controller.get(), new Object[] { starter, intent });
		}
		// setup() runs create through resume; the controller is keyed by the set-up activity so
		// that finished() can drive pause, stop and destroy later.
		controllers.put(controller.setup().get(), controller);
		return controller.get();
	}

	/**
	 * Ends a finishing activity's lifecycle, as Android would, and hands its result to the activity
	 * that started it for one. Returns that activity, or null.
	 */
	public static Activity finished(Activity activity) {
		// Because the entry is removed, a second call for the same activity neither reruns the
		// lifecycle nor hands on the result again.
		ActivityController<? extends Activity> controller = controllers.remove(activity);
		// An activity that is already destroyed is not taken through its lifecycle a second time.
		if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
		Object[] start = starters.remove(activity);
		if (start == null) return null;
		// Delivers the result to the starter's onActivityResult with the request code recorded for
		// that intent, plus the result code and data the finished activity set through setResult.
		shadowOf((Activity) start[0]).receiveResult((Intent) start[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return (Activity) start[0];
	}

	/**
	 * Plays a device WebView's loading, which Robolectric's doesn't do: fetches the URL that the view was
	 * last given without following redirects, hands each redirect to its WebViewClient (stopping where
	 * the client takes it over) and finishes the page that ends the chain. Returns the steps.
	 */
	public static List<String> load(WebView view) throws IOException {
		// Both values come from Robolectric's shadow, which records the client and the last URL
		// without loading anything.
		WebViewClient client = shadowOf(view).getWebViewClient();
		String url = shadowOf(view).getLastLoadedUrl();
		List<String> steps = new ArrayList<String>();
		steps.add("web " + url);
		// Only http and https URLs are fetched. A redirect to any other scheme that the client
		// does not take ends the loop and is reported as unloadable.
		while (url.startsWith("http")) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are followed by hand so that each hop can be offered to the client.
			connection.setInstanceFollowRedirects(false);
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			// Any code that is not 3xx, or a 3xx without a Location header, ends the chain. For
			// example, a 200 adds "web 200, page finished" and calls onPageFinished with the
			// current URL.
			if (code / 100 != 3 || location == null) {
				steps.add("web " + code + ", page finished");
				if (client != null) client.onPageFinished(view, url);
				return steps;
			}
			// A relative Location resolves against the current URL: "/b" from a page at /a/x gives
			// /b on the same host.
			url = URI.create(url).resolve(location).toString();
			// The client sees each redirect target, as on a device; true means the app handles
			// that URL itself and loading stops there.
			boolean taken = client != null && client.shouldOverrideUrlLoading(view, url);
			steps.add("web " + code + " -> " + url + (taken ? " (taken by the app)" : ""));
			if (taken) return steps;
		}
		steps.add("web can't load " + url);
		return steps;
	}
}
