/*
 * Callback for WeltarenProAd's fetch: onReady with the parsed ad, or onError with the failure.
 */
package com.weltaren;

import com.weltaren.model.WeltarenSponsoredBy;

/**
 * Receives the result of a sponsored-by fetch.
 */
public interface WeltarenSposnoredByListener {
	public void onReady(WeltarenSponsoredBy sponsoredBy);
	public void onError(WeltarenError error);
}
