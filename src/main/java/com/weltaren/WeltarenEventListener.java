/*
 * App-wide listener set by Weltaren.init. Init ends with onInitialized or onError, and popups also
 * report failures through onError.
 */
package com.weltaren;

public interface WeltarenEventListener {
	public void onShowOffers();

	public void onCloseOffers();

	public void onShowPopup();

	public void onClosePopup();

	public void onInitialized();

	public void onError(WeltarenError error);

	public void onShowWoobProDialog();

	public void onCloseWoobProDialog();
}
