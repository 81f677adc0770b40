package com.weltaren.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the AIR host under Robolectric: creates an extension's context in an activity, calls its
 * functions by name with positional arguments, collects its status events and launches the
 * activities that the code starts.
 */
public class AirHost {

	public final Activity activity;
	public final FREContext context;
	/** Each dispatched status event as {code, level}, in arrival order. */
	public final List<String[]> events = new CopyOnWriteArrayList<String[]>();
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
		FREObject[] argv = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			argv[i] = a == null ? null : a instanceof Boolean ? FREObject.newObject((Boolean) a)
					: a instanceof Integer ? FREObject.newObject((Integer) a) : FREObject.newObject((String) a);
		}
		FREObject result = context.getFunctions().get(function).call(context, argv);
		return result == null ? null : result.getAsString();
	}

	/** Runs the main looper for about the given time, its clock going on with real time, while background work finishes. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits (bounded) for a status event with this code after the first {@code from} events; null if none came. */
	public String[] await(String code, int from, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			for (int i = from; i < events.size(); i++) {
				if (events.get(i)[0].equals(code)) return events.get(i);
			}
			idle(20);
		}
		return null;
	}

	public String[] await(String code) {
		return await(code, 0, 20000);
	}

	/** The controllers of the launched activities, to go on with their lifecycle. */
	public static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	/** The next activity intent that the code started (from any activity), or null. */
	public static Intent nextStartedIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches the activity of the next started intent, as Android would; null if nothing was started. */
	@SuppressWarnings("unchecked")
	public static Activity launchNext() throws ClassNotFoundException {
		Intent intent = nextStartedIntent();
		if (intent == null || intent.getComponent() == null) return null;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}
}
