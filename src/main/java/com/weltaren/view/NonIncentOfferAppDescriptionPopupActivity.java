/*
 * Replaces only the wording step of the incentivised popup, so layouts, data filling and button
 * handlers are inherited. One install label is used on both the offer card and the artwork
 * layouts.
 */
package com.weltaren.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenImgLayout;

/**
 * Popup of a non-incentivised offer: the same layouts without credits, and an install wording.
 */
public class NonIncentOfferAppDescriptionPopupActivity extends OfferAppDescriptionPopupActivity {

	@Override
	void layoutWording(final WeltarenImgLayout preferredImgLayout) {
		String actionText = WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_NON_INCENT_ACCEPT_BUTTON,
				WeltarenLocalisation.DEFAULT_NON_INCENT_ACCEPT_BUTTON);

		// A null layout means the offer card is in use. The credit views are made INVISIBLE rather
		// than GONE so they keep their space and the card does not shift.
		if (preferredImgLayout == null) {
			mOfferDescriptionView.getOfferCurrencyImageView().setVisibility(View.INVISIBLE);
			mOfferDescriptionView.getOfferCreditOnlyNumberTextView().setVisibility(View.INVISIBLE);
			mOfferDescriptionView.getOfferCreditTextView().setVisibility(View.INVISIBLE);
			TextView actionTextView = mOfferDescriptionView.getOfferPriceTermTextView();
			actionTextView.setText(actionText);
			actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WeltarenUtils.getTextSizeInScreenPercentPixels(WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN));
			return;
		}

		// In every artwork layout the reward line is hidden, the title and description share one
		// size, and the price term uses the small size.
		mRewardTextView.setVisibility(View.GONE);
		setArtworkTexts(WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS,
				WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS,
				WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS,
				WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN, actionText);
	}
}
