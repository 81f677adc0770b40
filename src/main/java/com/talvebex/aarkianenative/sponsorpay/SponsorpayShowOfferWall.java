/*
 * Opens the SponsorPay offer wall activity over the extension's activity with request code 1, so
 * its result returns to that activity; it reads no arguments.
 */
package com.talvebex.aarkianenative.sponsorpay;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sponsorpay.publisher.SponsorPayPublisher;

public class SponsorpayShowOfferWall implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {

		Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(ctx.getActivity(),	true);
		ctx.getActivity().startActivityForResult(offerWallIntent, 1);
		
		return null;
	}

}
