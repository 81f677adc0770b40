// Stand-in for the NativeX monetization SDK's ad events (see MonetizationManager).
package com.nativex.monetization.enums;

public enum AdEvent {
	FETCHED,
	ERROR
}
