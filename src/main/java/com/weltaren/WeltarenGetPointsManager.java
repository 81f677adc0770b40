/*
 * A process-wide singleton that keeps the listener and credentials given to setGetPointsListener.
 * runGetPointsThroughManager later hands them to Weltaren.getPointsInternalVerify, so the caller
 * doesn't pass them again. setGetPointsListener must be called first, or every value passed is
 * null.
 */
package com.weltaren;

import android.app.Activity;
import android.text.TextUtils;

public class WeltarenGetPointsManager {
	
	private static WeltarenGetPointsManager sInstance = null;
	
	private WeltarenGetPointsListener mGetPointsListener = null;
	
	private String mAppId = null;
	private String mClientId = null;
	private String mPublisherSecret = null;
	private String mIdfa = null;
	
	public static WeltarenGetPointsManager getInstance() {
		if (sInstance == null) sInstance = new WeltarenGetPointsManager();
		return sInstance;
	}
	
	private WeltarenGetPointsManager() { }
	
	public void runGetPointsThroughManager(final Activity act) {
		
		// An empty client id is sent as null, so "" and null reach getPointsInternalVerify the
		// same way; the last argument is always false.
		if (TextUtils.isEmpty(mClientId)) {
			Weltaren.getPointsInternalVerify(act, mAppId, null, mPublisherSecret, mGetPointsListener, false);
		} else {
			Weltaren.getPointsInternalVerify(act, mAppId, mClientId, mPublisherSecret, mGetPointsListener, false);
		}
		
	}

	public void setGetPointsListener(WeltarenGetPointsListener mGetPointsListener,
			String mAppId, String mClientId, String mIdfa, String mPublisherSecret) {
		this.mGetPointsListener = mGetPointsListener;
		this.mAppId = mAppId;
		this.mClientId = mClientId;
		this.mPublisherSecret = mPublisherSecret;
		this.mIdfa = mIdfa;
	}
	
	/**
	 * The idfa is stored only to be returned here and is not part of the points request.
	 */
	public String getIdfaString() {
		return this.mIdfa;
	}
	
}
