// Stand-in for the Aarki ad SDK (com.aarki.Aarki), which can't be had here: only the members the
// extension calls. A placement id is answered OK, a missing or empty one NotAvailable; the answer
// comes on the main thread, as the SDK's does after its offer wall closes.
package com.aarki;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Aarki {

	public enum Status {
		OK,
		AppNotRegistered,
		NotAvailable
	}

	public interface AarkiListener {
		void onFinished(Status status);
	}

	public static void showAds(Activity activity, String placementId, final AarkiListener listener) {
		final Status status = placementId == null || placementId.isEmpty() ? Status.NotAvailable : Status.OK;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFinished(status);
			}
		});
	}
}
