/*
 * Receives one callback per count: the offer count, the popup count, or an error.
 */
package com.weltaren;

public interface WeltarenCountListener {
	public void onOffersCount(int count);

	public void onPopupCount(int count);

	public void onError(WeltarenError e);
}
