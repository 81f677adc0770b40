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
	public FREContext createContext(String context) {
		// The context type must exactly match an enum constant's name, case included. Any other
		// value, null included, yields a null context.
		return ServiceProvider.aarki.toString().equals(context) ? new AarkiAneNativeContext() :
				ServiceProvider.nativeX.toString().equals(context) ? new NativeXContext() :
					ServiceProvider.sponsorpay.toString().equals(context) ? new SponsorpayContext() : 
						ServiceProvider.superrewards.toString().equals(context) ? new SuperRewardsContext() : null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
