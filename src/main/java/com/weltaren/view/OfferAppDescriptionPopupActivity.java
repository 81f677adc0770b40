/*
 * An incentivised offer popup that builds its widgets in initComponentsChild. One of the layout
 * methods then either adds the offer card, which brings its own buttons, or arranges the artwork
 * image and text column. layoutData fills whichever was built, then calls layoutWording and wires
 * the action and close buttons. This class chooses its path by mOfferDescriptionView, but
 * layoutWording chooses by preferredImgLayout being null, so the two must agree: a null layout
 * requires the card.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenImgLayout;

import java.text.DecimalFormat;

/**
 * Popup of an incentivised offer: shows what the user earns for taking it. Offers with a preferred
 * image layout show that artwork above (WIDE, SQUARE) or beside (LONG) their texts; the others use
 * the offer card of the offer wall, stacked in portrait and side by side in landscape.
 */
public class OfferAppDescriptionPopupActivity extends AbstractOfferAppDescriptionPopupActivity {

	/**
	 * Non-null only after layoutDescriptionView has run; this decides which path layoutData fills.
	 */
	protected OfferItemDescriptionViewNew mOfferDescriptionView;
	protected LinearLayout mInfoLayout;
	protected ImageView mOfferImageView;
	protected TextView mTitleTextView;
	protected TextView mDescriptionTextView;
	protected TextView mRewardTextView;
	protected TextView mPriceTermTextView;

	@Override
	void initComponentsChild(final Context context) {
		// Reset so that, unless a portrait or landscape layout creates the card, layoutData takes
		// the artwork path.
		mOfferDescriptionView = null;

		// A 21 dp square close button with 12 dp margins in the top-right corner.
		int closeButtonSize = (int) WeltarenUtils.getValueInDP(context, 21);
		int closeButtonMargins = (int) WeltarenUtils.getValueInDP(context, 12);
		mCloseButton.setLayoutParams(new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.RIGHT | Gravity.TOP));
		((FrameLayout.LayoutParams) mCloseButton.getLayoutParams()).setMargins(closeButtonMargins, closeButtonMargins,
				closeButtonMargins, closeButtonMargins);
		mCloseButton.setBackgroundColor(Color.TRANSPARENT);
		// If the icon cannot be loaded, the button stays transparent with no image.
		WeltarenAssets.getBitmapAsset(context, WeltarenAssets.CLOSE_ICON_FILE_NAME, new VolleyImageListener() {

			@Override
			public void onSuccess(Bitmap responseBitmap) {
				mCloseButton.setBackgroundDrawable(new BitmapDrawable(getResources(), responseBitmap));
			}

			@Override
			public void onFailure() {
			}
		});

		mOfferImageView = new ImageView(context);
		mOfferImageView.setId(OFFERICONIMAGEVIEWID);
		mOfferImageView.setScaleType(ScaleType.FIT_CENTER);

		mInfoLayout = new LinearLayout(context);
		mInfoLayout.setId(INFOLEFTLAYOUTPTID);
		mInfoLayout.setOrientation(LinearLayout.VERTICAL);
		mInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) WeltarenUtils.getValueInDP(context, 10);
		mInfoLayout.setPadding(padding, padding, padding, padding);

		mTitleTextView = newTextView(context, TITLETEXTVIEWID);
		mTitleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// With the end ellipsis set in newTextView, titles longer than two lines are cut with an
		// ellipsis, and descriptions longer than three lines likewise.
		mTitleTextView.setMaxLines(2);

		mDescriptionTextView = newTextView(context, DESCRIPTIONTEXTVIEWID);
		mDescriptionTextView.setMaxLines(3);

		mRewardTextView = newTextView(context, CREDITSVIEWID);
		mRewardTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		mRewardTextView.setTextColor(INSTALL_BUTTON_COLOR);

		mPriceTermTextView = newTextView(context, PRICETERMTEXTVIEWID);

		// Used by the artwork layouts; layoutDescriptionView replaces it with the card's button.
		mActionButton = new Button(context);
		mActionButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		mActionButton.setTextColor(GRADIENT_END_COLOR);
		mActionButton.setBackgroundColor(INSTALL_BUTTON_COLOR);
		// Keeps the localised button text in its own case.
		mActionButton.setAllCaps(false);
	}

	private TextView newTextView(Context context, int id) {
		TextView textView = new TextView(context);
		textView.setId(id);
		textView.setTextColor(DESCRIPTION_TEXT_COLOR);
		textView.setGravity(Gravity.CENTER);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		return textView;
	}

	/**
	 * Sizes the popup window as shares of the screen and centres it.
	 */
	private void setPopupSize(float widthShare, float heightShare) {
		// The cast truncates; on a 1080x1920 display, shares of 0.9 and 0.8 give 972x1536 px.
		mPopupFrame.setLayoutParams(new FrameLayout.LayoutParams((int) (WeltarenUtils.sDisplayWidth * widthShare),
				(int) (WeltarenUtils.sDisplayHeight * heightShare), Gravity.CENTER));
	}

	@Override
	void layoutPortraitAppInstallOffer(final Context context) {
		setPopupSize(0.9f, 0.8f);
		layoutDescriptionView(context, true);
	}

	@Override
	void layoutLandscapeAppInstallOffer(final Context context) {
		// Landscape gives the popup a slightly taller share (0.85) than portrait (0.8).
		setPopupSize(0.9f, 0.85f);
		layoutDescriptionView(context, false);
	}

	/**
	 * The offer card brings its own action and close buttons, which replace the popup's.
	 */
	private void layoutDescriptionView(Context context, boolean isPortrait) {
		mOfferDescriptionView = new OfferItemDescriptionViewNew(context, isPortrait, false);
		mContentView.addView(mOfferDescriptionView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Listeners are wired later in layoutData, so they land on the card's buttons only because
		// this method ran first.
		mActionButton = mOfferDescriptionView.getActionButton();
		// The old close button is hidden before the reference is replaced; otherwise it would stay
		// visible with no listener.
		mCloseButton.setVisibility(View.GONE);
		mCloseButton = mOfferDescriptionView.getCloseButton();
	}

	@Override
	void layoutWideAppImgAppInstallOffer(final Context context) {
		setPopupSize(0.9f, 0.8f);
		layoutArtwork(LinearLayout.VERTICAL, 1f);
	}

	@Override
	void layoutLongAppImgAppInstallOffer(final Context context) {
		setPopupSize(0.9f, 0.8f);
		// The image takes 40% of the width and the texts the remaining 60%.
		layoutArtwork(LinearLayout.HORIZONTAL, 0.4f);
	}

	@Override
	void layoutSquareAppImgAppInstallOffer(final Context context) {
		setPopupSize(0.9f, 0.8f);
		layoutArtwork(LinearLayout.VERTICAL, 1f);
	}

	/**
	 * The artwork above the texts (vertical) or to their left (horizontal), taking the given share
	 * of the popup in that direction; the texts wrap their content when stacked below it.
	 */
	private void layoutArtwork(int orientation, float imageWeight) {
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { GRADIENT_START_COLOR, GRADIENT_END_COLOR });
		mContentView.setBackgroundDrawable(background);
		mContentView.setOrientation(orientation);
		int margin = (int) WeltarenUtils.getValueInDP(this, 20);
		LinearLayout.LayoutParams imageLayoutParams;
		LinearLayout.LayoutParams infoLayoutParams;
		// Vertically, the text column wraps its content and the image, with height 0 and weight 1,
		// fills the height left over. Horizontally, both widths are 0 and the space is split by
		// weight.
		if (orientation == LinearLayout.VERTICAL) {
			imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, imageWeight);
			infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			imageLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, imageWeight);
			infoLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f - imageWeight);
			mInfoLayout.setGravity(Gravity.CENTER);
		}
		imageLayoutParams.setMargins(margin, margin, margin, margin);
		mContentView.addView(mOfferImageView, imageLayoutParams);
		mContentView.addView(mInfoLayout, infoLayoutParams);

		// This one params object is shared by all four text views, so changing it later changes
		// all four.
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.bottomMargin = (int) WeltarenUtils.getValueInDP(this, 4);
		mInfoLayout.addView(mTitleTextView, textLayoutParams);
		mInfoLayout.addView(mDescriptionTextView, textLayoutParams);
		mInfoLayout.addView(mRewardTextView, textLayoutParams);
		mInfoLayout.addView(mPriceTermTextView, textLayoutParams);
		// The button gets fresh params, so it has no bottom margin.
		mInfoLayout.addView(mActionButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	void layoutData(final WeltarenImgLayout preferredImgLayout) {
		// Computed once and used on both paths.
		String priceTerm = WeltarenLocalisation.getLocalizedPriceTerm(mOffer.getPrice());
		if (mOfferDescriptionView != null) {
			layoutDescriptionViewData(priceTerm);
		} else {
			// Square is the default, and only LONG or WIDE pick another image, so SQUARE and any
			// other layout use the square image.
			String imageUrl = mOffer.getSquareImageUrl();
			if (preferredImgLayout == WeltarenImgLayout.LONG) {
				imageUrl = mOffer.getLongImageUrl();
			} else if (preferredImgLayout == WeltarenImgLayout.WIDE) {
				imageUrl = mOffer.getWideImageUrl();
			}
			UrlImageViewHelper.setUrlDrawable(mOfferImageView, imageUrl, 0, null, null);
			mTitleTextView.setText(mOffer.getTitle());
			mDescriptionTextView.setText(mOffer.getDescription());
			mPriceTermTextView.setText(priceTerm);
		}
		// Runs after the data is filled because it sets visibilities, texts and sizes on the same
		// views.
		layoutWording(preferredImgLayout);

		// Set after the layout step, so these listeners reach the buttons actually on screen,
		// whether the popup's own or the card's.
		mActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOffer(mOffer);
			}
		});
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reported like a back press.
				WeltarenUtils.internalClosedOffer(getApplicationContext(), mAppId, mClientId, System.currentTimeMillis() - mOpenTime);
				finish();
			}
		});
	}

	/**
	 * Fills the offer card. Of its info circles only the price one has data; the others are hidden.
	 */
	private void layoutDescriptionViewData(String priceTerm) {
		OfferItemDescriptionViewNew view = mOfferDescriptionView;
		// The card always shows the square image, whatever preferred layout the offer has.
		UrlImageViewHelper.setUrlDrawable(view.getOfferImageView(), mOffer.getSquareImageUrl(), 0, null, null);
		view.getOfferTitleTextView().setText(mOffer.getTitle());
		view.getOfferDescriptionTextView().setText(mOffer.getDescription());
		UrlImageViewHelper.setUrlDrawable(view.getOfferCurrencyImageView(), mOffer.getCurrencyImageUrl(), 0, null, null);

		final ImageView priceTermImageView = view.getOfferPriceTermImageView();
		// The price-term icon depends on the offer's ad type; if it cannot be loaded, the view
		// stays empty.
		WeltarenAssets.iconForAdType(this, mOffer.getType(), new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				priceTermImageView.setImageBitmap(responseBitmap);
			}

			@Override
			public void onFailure() {
			}
		});

		view.getCircleIconPriceTV().setText(priceTerm);
		final ImageView priceCircleImageView = view.getCirclePriceIV();
		// The price circle shows a free or a paid icon, depending on the offer's price term.
		WeltarenAssets.getBitmapAsset(this, mOffer.getIsOfferPriceTermFree() ? WeltarenAssets.OFFER_CIRCLE_ICONS_FREE_FILE_NAME
				: WeltarenAssets.OFFER_CIRCLE_ICONS_PAID_FILE_NAME, new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				priceCircleImageView.setImageBitmap(responseBitmap);
			}

			@Override
			public void onFailure() {
			}
		});
		// Each circle sits in a frame inside its wrapper with the label.
		for (View circle : new View[] { view.getCircleIconTimeEst(), view.getCircleIconCPE(), view.getCircleIconCategory() }) {
			((View) circle.getParent().getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Credits, reward and action texts, and the text sizes, of an incentivised offer.
	 */
	void layoutWording(final WeltarenImgLayout preferredImgLayout) {
		// Formats with the default locale's pattern, so with a US locale 150.0 becomes "150" and
		// 1234.5678 becomes "1,234.568".
		DecimalFormat format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
		String credits = format.format(mOffer.getCredits());
		String creditsName = mOffer.getCreditsName();

		// The card path; the credit number and name go into the card's own views.
		if (preferredImgLayout == null) {
			mOfferDescriptionView.getOfferCreditOnlyNumberTextView().setText(credits);
			mOfferDescriptionView.getOfferCreditTextView().setText(creditsName);
			TextView actionTextView = mOfferDescriptionView.getOfferPriceTermTextView();
			actionTextView.setText(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_INCENT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_ACCEPT_BUTTON));
			actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WeltarenUtils.getTextSizeInScreenPercentPixels(WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN));
			mOfferDescriptionView.getOfferCreditTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WeltarenUtils.getTextSizeInScreenPercentPixels(WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS));
			return;
		}

		float titleSize, descriptionSize, priceTermSize, buttonSize;
		String buttonText;
		// Hidden by default; only the LONG case shows it again.
		mRewardTextView.setVisibility(View.GONE);
		// A null layout has already returned, so the switch never sees null. The default case
		// covers SQUARE and any other value.
		switch (preferredImgLayout) {
		case LONG:
			titleSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_TITLE_TEXT;
			descriptionSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_OFFER_DESCRIPTION_TEXT;
			priceTermSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_PRICE_TERM_TEXT;
			buttonSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_ACTION_BUTTON_TEXT;
			// Only the long layout states the reward apart from its button.
			mRewardTextView.setVisibility(View.VISIBLE);
			// The credit amount and name are embedded into the localised reward sentence.
			mRewardTextView.setText(WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT, credits, creditsName));
			mRewardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(
					WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_REWARD_TEXT));
			buttonText = WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON, credits, creditsName);
			break;
		case WIDE:
			titleSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_TEXTS;
			descriptionSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_DESCRIPTION_TEXT;
			priceTermSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_PRICE_TERM_TEXT;
			buttonSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_ACTION_BUTTON_TEXT;
			buttonText = WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON, credits, creditsName);
			break;
		default:
			titleSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS;
			descriptionSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_DESCRIPTION_TEXT;
			priceTermSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_PRICE_TERM_TEXT;
			// In the square layout the button reuses the offer-texts size constant instead of a
			// button-specific one.
			buttonSize = WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS;
			buttonText = WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON, credits, creditsName);
			break;
		}
		setArtworkTexts(titleSize, descriptionSize, priceTermSize, buttonSize, buttonText);
	}

	/**
	 * Shared with the non-incentivised subclass. Each size goes through
	 * getTextSizeInScreenPercentPixels and is applied in pixels (COMPLEX_UNIT_PX), so these
	 * constants are not sp values.
	 */
	void setArtworkTexts(float titleSize, float descriptionSize, float priceTermSize, float buttonSize, String buttonText) {
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(titleSize));
		mDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(descriptionSize));
		mPriceTermTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(priceTermSize));
		mActionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(buttonSize));
		mActionButton.setText(buttonText);
	}
}
