// Stand-in for the Adobe AIR runtime's Java API (the host program, which can't be had here).
// The host side (setActivity, setStatusEventListener) is what the AIR runtime does for a context.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

	/** Receives the status events a context dispatches, as the AIR side's listeners would. */
	public interface StatusEventListener {
		void onStatusEvent(FREContext context, String code, String level);
	}

	private Activity activity;
	private StatusEventListener statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// Calls the listener at once on the calling thread, unlike AIR, which queues the event for
		// ActionScript.
		if (statusEventListener != null) statusEventListener.onStatusEvent(this, code, level);
	}

	/** Host side: the activity the AIR application runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Host side: where dispatched status events go. */
	public void setStatusEventListener(StatusEventListener listener) {
		this.statusEventListener = listener;
	}
}
