// Stand-in for the SponsorPay publisher SDK's offer wall activity (see SponsorPayPublisher): a plain
// screen saying what it stands for.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWallActivity extends Activity {

	public static final String EXTRA_SHOULD_STAY_OPEN = "EXTRA_SHOULD_STAY_OPEN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("SponsorPay offer wall (stand-in)");
		setContentView(text);
	}
}
