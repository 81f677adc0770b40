// Stand-in for the NativeX monetization SDK (com.nativex.monetization), which can't be had here:
// only the members the extension calls. A session needs a non-empty app id and user id; an ad is
// fetched only once a session exists. Answers come on the main thread.
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class MonetizationManager {

	private static boolean sessionCreated;

	public static void createSession(Activity activity, String appId, String userId, final SessionListener listener) {
		final boolean success = appId != null && !appId.isEmpty() && userId != null && !userId.isEmpty();
		sessionCreated = success;
		post(new Runnable() {
			public void run() {
				listener.createSessionCompleted(success, success, success ? null : "app id and user id are required");
			}
		});
	}

	public static void fetchAd(Activity activity, final String placement, final OnAdEventV2 listener) {
		final boolean fetched = sessionCreated;
		post(new Runnable() {
			public void run() {
				listener.onEvent(fetched ? AdEvent.FETCHED : AdEvent.ERROR, new AdInfo(placement),
						fetched ? "ad fetched" : "no session");
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
