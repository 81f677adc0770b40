/*
 * Entry point of the native extension. The runtime calls createContext with a type string, and the
 * code builds the context for the provider whose enum constant name matches that string exactly,
 * case included.
 */
package com.talvebex.aarkianenative;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.talvebex.aarkianenative.nativex.NativeXContext;
import com.talvebex.aarkianenative.sponsorpay.SponsorpayContext;
import com.talvebex.aarkianenative.superrewards.SuperRewardsContext;

public class AarkiAneNative implements FREExtension {
	public enum ServiceProvider {
		aarki,
		nativeX,
		sponsorpay, 
		superrewards
	}
	@Override
	public FREContext createContext(String contextType) {
		// A type that matches no constant, or a null type, yields no context: for example
		// "NativeX" differs in case from nativeX and returns null.
		return ServiceProvider.aarki.toString().equals(contextType) ? new AarkiAneNativeContext() :
				ServiceProvider.nativeX.toString().equals(contextType) ? new NativeXContext() :
					ServiceProvider.sponsorpay.toString().equals(contextType) ? new SponsorpayContext() : 
						ServiceProvider.superrewards.toString().equals(contextType) ? new SuperRewardsContext() : null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
