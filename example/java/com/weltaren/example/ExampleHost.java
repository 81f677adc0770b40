/*
 * Command-line runner that passes its arguments through a system property into a JUnit run of the
 * Robolectric test class Run, using the native-graphics subclass only when a screenshot is
 * requested. Run builds an AirHost and then executes each token in order. After every token except
 * wait and screenshot it calls settle(), which launches started activities onto the shown stack
 * and pops and reports the ones that finish. The top of the shown stack is the window that back,
 * web and the fallback for input and screenshots go to. main() also starts a local server when
 * nothing answers on port 80, and stops it afterwards.
 */
package com.weltaren.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the AIR host from the command line (run from the project root).
 * <pre>ExampleHost EXTENSION_CLASS CONTEXT_TYPE TOKEN...</pre>
 * Each TOKEN is one of:
 * <ul>
 * <li>{@code function:arg0,arg1,...} - calls the function with positional arguments (missing ones are null):
 * {@code true}/{@code false} a Boolean, digits an Integer, {@code null} or nothing null, {@code =text} the String
 * "text" (so {@code =} is "" and {@code =5} is "5"), {@code @code} the level of the latest event with that code,
 * anything else a String;</li>
 * <li>{@code wait=MS} - runs the main looper and background work that long;</li>
 * <li>{@code screenshot=FILE.png} - saves the top activity's window (or a showing dialog) as a PNG;</li>
 * <li>{@code back} - presses back on the showing dialog or the top activity;</li>
 * <li>{@code click=TEXT} - taps the middle of the shown view with that text;</li>
 * <li>{@code tap=X,Y} - taps that point of the top window (its pixels, as a screenshot shows them);</li>
 * <li>{@code web} - plays the loading of the WebView shown in the top activity (see {@link AirHost#load}).</li>
 * </ul>
 * After each call it runs the looper until things are quiet (bounded), printing the return value, each status
 * event, each activity that the code starts (which it launches), each intent with no component (which it
 * only prints: a store link, a web page) and each result handed back to the activity that asked for it.
 * Starts stubs/server/AdServer.java if nothing listens on port 80.
 */
public class ExampleHost {

	/**
	 * Every call passes this many arguments, and positions past the given values stay null. Giving
	 * more than ten values throws ArrayIndexOutOfBoundsException.
	 */
	private static final int ARGS = 10;

	public static void main(String[] args) throws Exception {
		// The server is started, and later destroyed, only when nothing already listens; a server
		// that is already running is left alone.
		Process server = listening() ? null : startServer();
		// JUnit instantiates the test class itself, so the arguments travel through a system
		// property. They are joined with the unit-separator control character so that commas and
		// spaces inside tokens survive the round trip.
		System.setProperty("example.args", String.join("\u001f", args));
		// Native graphics (needed for pictures) costs start-up time, so it is used only for screenshots.
		boolean pictures = String.join(" ", args).contains("screenshot=");
		// The class that runs decides the graphics mode for the whole run.
		Result result = new JUnitCore().run(pictures ? RunDrawing.class : Run.class);
		for (Failure f : result.getFailures()) System.err.println(f.getTrace());
		if (server != null) server.destroy();
		// Exits with 1 on any test failure, including an exception thrown while running a token.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static boolean listening() {
		// A 300 ms connect attempt to the local port 80; a refusal and a timeout both count as not
		// listening.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 300);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static Process startServer() throws Exception {
		// The path is relative to the working directory, which is why the runner must start from
		// the project root. Without the file no server starts and the run goes on anyway.
		if (!new File("stubs/server/AdServer.java").exists()) return null;
		System.out.println("starting stubs/server/AdServer.java");
		// Runs the single source file with the launcher of the same JVM, and discards the server's
		// output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/AdServer.java")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Polls up to 100 times at 200 ms intervals, about 20 seconds, and returns the process
		// even if it never starts listening.
		for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(200);
		return p;
	}

	/**
	 * Native graphics makes View.draw produce real pixels, which screenshot() needs.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class RunDrawing extends Run {
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35)
	public static class Run {

		private AirHost host;
		/**
		 * Activities in display order with the host activity at the bottom. settle() pushes
		 * launched activities and pops finishing ones, but never pops the bottom one.
		 */
		private final Deque<Activity> shown = new ArrayDeque<Activity>();

		@Test
		public void run() throws Exception {
			// The -1 limit keeps empty tokens, including a trailing empty argument.
			String[] a = System.getProperty("example.args").split("\u001f", -1);
			if (a.length < 2) throw new IllegalArgumentException("usage: EXTENSION_CLASS CONTEXT_TYPE TOKEN...");
			host = new AirHost((FREExtension) Class.forName(a[0]).getDeclaredConstructor().newInstance(), a[1]);
			// A context type that the extension rejects ends the run after printing, without
			// failing it.
			if (host.context == null) {
				System.out.println("createContext(" + a[1] + ") -> null");
				return;
			}
			// Sorted so the function list prints in a stable order.
			System.out.println("createContext(" + a[1] + ") -> functions " + new java.util.TreeSet<String>(host.context.getFunctions().keySet()));
			host.setPrinter(new FREContext.StatusEventListener() {
				@Override
				public void onStatusEvent(FREContext ctx, String code, String level) {
					System.out.println("  event " + code + " level=" + level);
				}
			});
			shown.push(host.activity);
			// A device knows a video's length from the file; Robolectric's MediaPlayer is told: a one-second clip.
			ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			// Tokens run strictly in order, and each one settles before the next begins.
			for (int i = 2; i < a.length; i++) {
				if (a[i].startsWith("wait=")) {
					// quietMillis of 0 means a wait= token always runs for its full time.
					settle(Long.parseLong(a[i].substring(5)), 0);
				} else if (a[i].startsWith("screenshot=")) {
					// A screenshot only reads the current window, so no settle follows it.
					screenshot(a[i].substring(11));
				} else if (a[i].equals("back")) {
					back();
					// Back settles for at most 5 s and ends after 1 s without news.
					settle(5000, 1000);
				} else if (a[i].startsWith("click=")) {
					click(a[i].substring(6));
					settle(20000, 2000);
				} else if (a[i].startsWith("tap=")) {
					String[] xy = a[i].substring(4).split(",");
					System.out.println("tap " + a[i].substring(4));
					// The coordinates are in pixels of the top window, which is a showing dialog
					// if there is one.
					tap(top(), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
					settle(20000, 2000);
				} else if (a[i].equals("web")) {
					// Searched from the top activity's window rather than top(), so a WebView
					// covered by a dialog is still found.
					View web = find(shown.peek().getWindow().getDecorView(), v -> v instanceof WebView); // under a progress dialog too
					System.out.println("web" + (web == null ? ": no WebView shown" : ""));
					if (web != null) {
						for (String step : AirHost.load((WebView) web)) System.out.println("  " + step);
					}
					settle(20000, 2000);
				} else {
					// A token without a colon calls the function with no values, leaving all ten
					// positions null.
					int colon = a[i].indexOf(':');
					String name = colon < 0 ? a[i] : a[i].substring(0, colon);
					Object[] argv = new Object[ARGS];
					// The -1 limit keeps empty fields, so "f:a,," gives three values, of which the
					// last two are null.
					String[] given = colon < 0 ? new String[0] : a[i].substring(colon + 1).split(",", -1);
					StringBuilder printed = new StringBuilder();
					for (int j = 0; j < given.length; j++) {
						argv[j] = value(given[j]);
						// Strings are printed in quotes, which tells "=5" (the String "5") apart
						// from 5 (an Integer).
						printed.append(j > 0 ? ", " : "").append(argv[j] instanceof String ? "\"" + argv[j] + "\"" : argv[j]);
					}
					System.out.println(name + "(" + printed + ")");
					System.out.println("  returned " + host.call(name, argv));
					// Settles for up to 20 s, ending once 2 s have passed since the last event or
					// activity change.
					settle(20000, 2000);
				}
			}
		}

		private Object value(String s) {
			// This check comes first, so an empty field or the word null is always null; "=" is
			// the way to pass an empty string.
			if (s.isEmpty() || s.equals("null")) return null;
			if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
			// Matches an optional minus sign followed by digits only; a number outside int range
			// makes Integer.valueOf throw.
			if (s.matches("-?\\d+")) return Integer.valueOf(s);
			// The = prefix forces a String, so "=true" gives "true", not a Boolean.
			if (s.startsWith("=")) return s.substring(1);
			if (s.startsWith("@")) {
				// Scans from the newest event backwards, so @code gives the level of the latest
				// event with that code, or null if there is none.
				for (int i = host.events.size() - 1; i >= 0; i--) {
					if (host.events.get(i)[0].equals(s.substring(1))) return host.events.get(i)[1];
				}
				return null;
			}
			return s;
		}

		/**
		 * Runs the looper for at most maxMillis, launching started activities and handing on the results of
		 * finished ones; ends early after quietMillis without news.
		 */
		private void settle(long maxMillis, long quietMillis) throws Exception {
			long end = System.currentTimeMillis() + maxMillis;
			// News is a started intent, a finished activity whose result was handed on, or a new
			// status event; any of them resets the quiet timer.
			long lastNews = System.currentTimeMillis();
			// Compared by count, since host.events only grows.
			int events = host.events.size();
			while (System.currentTimeMillis() < end) {
				// Each pass advances the looper by about 50 ms before checking for news.
				AirHost.idle(50);
				// At most one started intent is taken per pass; any further ones are picked up on
				// later passes.
				Intent intent = AirHost.nextStartedIntent();
				// An intent without a component is only printed. Its action loses the
				// android.intent.action. prefix, so a VIEW intent prints as "opened VIEW" followed
				// by its data.
				if (intent != null && intent.getComponent() == null) {
					System.out.println("  opened " + intent.getAction().replace("android.intent.action.", "") + " " + intent.getDataString());
				} else if (intent != null) {
					// The current top is passed as the starter, since it is the activity whose
					// recorded starts launch() searches.
					Activity started = AirHost.launch(intent, shown.peek());
					System.out.println("  started " + started.getClass().getName());
					shown.push(started);
				}
				boolean news = intent != null;
				// Pops every finishing activity on top, so a chain of finished activities unwinds
				// in one pass; the size check keeps the host activity.
				while (shown.size() > 1 && shown.peek().isFinishing()) {
					Activity done = shown.pop();
					Activity starter = AirHost.finished(done);
					// An activity started without a request code has no one to receive its result,
					// so it is popped silently and does not count as news.
					if (starter == null) continue;
					Intent data = shadowOf(done).getResultIntent();
					// Any code other than RESULT_OK prints as RESULT_CANCELED.
					System.out.println("  result " + (shadowOf(done).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
							+ (data == null ? "" : " " + data.getDataString()) + " to " + starter.getClass().getName());
					news = true;
				}
				if (news || host.events.size() != events) {
					events = host.events.size();
					lastNews = System.currentTimeMillis();
				} else if (quietMillis > 0 && System.currentTimeMillis() - lastNews > quietMillis) {
					return;
				}
			}
		}

		/** The window on top: a showing dialog's, else the top activity's. */
		private View top() {
			// Only the latest dialog is checked; an older dialog still showing beneath it is not.
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : shown.peek().getWindow().getDecorView();
		}

		/** Back on the showing dialog or the top activity. */
		private void back() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("back (dialog)");
				// cancel() is used rather than dismiss(), as back does on a dialog, so the
				// dialog's cancel listener runs.
				dialog.cancel();
				return;
			}
			Activity activity = shown.peek();
			System.out.println("back (" + activity.getClass().getName() + ")");
			// Calls onBackPressed directly; if the activity finishes, the following settle() pops
			// it.
			activity.onBackPressed();
		}

		/** Taps the middle of the first shown view with that text, as a finger would. */
		private void click(String text) {
			View root = top();
			// contentEquals compares the whole text exactly, including case, so a partial match
			// does not count.
			View view = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
			System.out.println("click \"" + text + "\"" + (view == null ? ": not found" : ""));
			if (view == null) return;
			int[] xy = new int[2];
			// Window coordinates, in the same space that the root decor view dispatches touches
			// in.
			view.getLocationInWindow(xy);
			// For example, a 200x80 view at 100,400 is tapped at 200,440.
			tap(root, xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f);
		}

		/** A finger's tap at a point of the window. */
		private void tap(View root, float x, float y) {
			// Both events share one down time, and the up event is stamped 50 ms after the down,
			// like a quick tap.
			long now = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		}

		/** The topmost shown view that matches. */
		private View find(View view, Predicate<View> match) {
			// A view that is not VISIBLE hides its whole subtree, so invisible and gone branches
			// are never searched.
			if (view.getVisibility() != View.VISIBLE) return null;
			// A matching parent is returned before any of its children are examined.
			if (match.test(view)) return view;
			if (view instanceof ViewGroup) {
				for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) { // the topmost first
					View found = find(((ViewGroup) view).getChildAt(i), match);
					if (found != null) return found;
				}
			}
			return null;
		}

		private void screenshot(String file) throws IOException {
			View v = top();
			// Sized to the window's laid-out size; a view of zero width or height makes
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  saved " + file + " (" + v.getWidth() + "x" + v.getHeight() + ")");
		}
	}
}
