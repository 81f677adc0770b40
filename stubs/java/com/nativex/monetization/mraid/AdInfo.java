// Stand-in for the NativeX monetization SDK's ad description (see MonetizationManager).
package com.nativex.monetization.mraid;

public class AdInfo {

	private final String placement;

	public AdInfo(String placement) {
		this.placement = placement;
	}

	public String getPlacement() {
		return placement;
	}
}
