// Stand-in for the NativeX monetization SDK's session listener (see MonetizationManager).
package com.nativex.monetization.listeners;

public interface SessionListener {
	void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionErrorMessage);
}
