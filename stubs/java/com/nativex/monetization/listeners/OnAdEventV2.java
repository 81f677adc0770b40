// Stand-in for the NativeX monetization SDK's ad event listener (see MonetizationManager).
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

public interface OnAdEventV2 {
	void onEvent(AdEvent event, AdInfo adInfo, String message);
}
