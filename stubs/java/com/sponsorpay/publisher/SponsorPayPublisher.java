// Stand-in for the SponsorPay publisher SDK (com.sponsorpay.publisher), which can't be had here:
// only the member the extension calls. The intent opens the stand-in OfferWallActivity.
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {

	public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
		Intent intent = new Intent(context, OfferWallActivity.class);
		intent.putExtra(OfferWallActivity.EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
		return intent;
	}
}
