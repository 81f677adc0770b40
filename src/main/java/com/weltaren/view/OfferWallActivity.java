/*
 * Builds the offer wall in code. A root FrameLayout holds three layers: a content container for
 * the current page fragment, a menu container offset below the top bar, and, once an offer is
 * tapped, a dimmed overlay with its description. Each layer draws over the ones added before it.
 * MenuFragment taps either swap the page fragment, open a configured web page, or toggle the menu.
 * The description's action button starts OfferActivity for a result, and a successful result
 * launches the intent it returns.
 */
package com.weltaren.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenConfig;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenOffer;

import java.text.DecimalFormat;

/**
 * The offer wall: the offers grid (or a menu page) in a content container, the menu over it below
 * the top bar, and a tapped offer's description over both.
 */
public class OfferWallActivity extends FragmentActivity implements MenuFragment.MenuListener {

	private static final String TAG = "OfferWallActivity";
	private static final int CONTENT_VIEW_ID = 48540;
	private static final int MENU_VIEW_ID = 48541;
	private static final String MENU_TAG = "MenuTag";
	private static final int OPEN_OFFER_REQUEST_CODE = 20;
	/**
	 * ARGB colour of the overlay backdrop: partly transparent black that dims the wall behind the
	 * description.
	 */
	private static final int WINDOW_TRANSLUCENCY_COLOR = 0xAA000000;
	private FrameLayout mRootView;
	/**
	 * Non-null exactly while a description overlay is attached to mRootView; every path that hides
	 * the overlay goes through closeOfferDescription.
	 */
	private FrameLayout mOfferDescriptionOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since Android accepts window
		// features only before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// These run before any view is built, since the layout below reads values from
		// WeltarenUtils.
		WeltarenUtils.initScaleFactor(this);
		WeltarenUtils.initActionBarHeight(this);
		WeltarenUtils.initMaxScreenPixelsForText(this);

		mRootView = new FrameLayout(this);
		FrameLayout contentView = new FrameLayout(this);
		contentView.setId(CONTENT_VIEW_ID);
		mRootView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The menu opens under the top bar, so the menu icon stays there to close it again.
		FrameLayout menuView = new FrameLayout(this);
		menuView.setId(MENU_VIEW_ID);
		FrameLayout.LayoutParams menuViewLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		menuViewLayoutParams.topMargin = (int) WeltarenUtils.ACTION_BAR_HEIGHT;
		// Added after the content container, so the menu draws over the current page.
		mRootView.addView(menuView, menuViewLayoutParams);
		setContentView(mRootView);

		// After a recreation the fragment manager restores the fragments itself.
		if (savedInstanceState == null) {
			OffersFragmentRecyclerView offersFragment = new OffersFragmentRecyclerView();
			getSupportFragmentManager().beginTransaction()
					.add(CONTENT_VIEW_ID, offersFragment, offersFragment.getFragmentTag()).commit();
		}
	}

	@Override
	public void onClickedMenuIcon() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The menu is looked up by MENU_TAG rather than kept in a field, so the toggle still finds
		// a menu the fragment manager restored after recreation.
		Fragment menuFragment = fragmentManager.findFragmentByTag(MENU_TAG);
		if (menuFragment == null) {
			// No transaction here is added to the back stack, so Back never pops the menu; it goes
			// to onBackPressed below.
			fragmentManager.beginTransaction().add(MENU_VIEW_ID, new MenuFragment(), MENU_TAG).commit();
		} else {
			fragmentManager.beginTransaction().remove(menuFragment).commit();
		}
	}

	@Override
	public void onClickedMenuItem(String title) {
		if (Weltaren.verbose) Log.i(TAG, "onClickedMenuItem " + title);
		Fragment page;
		String tag = null;
		if (MenuFragment.MENU_ITEM_OFFERS.equals(title)) {
			OffersFragmentRecyclerView offersFragment = new OffersFragmentRecyclerView();
			tag = offersFragment.getFragmentTag();
			page = offersFragment;
		} else if (MenuFragment.MENU_ITEM_TERMS.equals(title)) {
			page = TermsFragment.newInstance();
		} else if (MenuFragment.MENU_ITEM_SUPPORT.equals(title) || MenuFragment.MENU_ITEM_PRIVACY.equals(title)) {
			// Support and privacy are the configured web pages, opened in the browser; the menu closes.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MenuFragment.MENU_ITEM_SUPPORT.equals(title)
					? WeltarenConfig.getSupportBaseURL() : WeltarenConfig.getPrivacyURL())));
			onClickedMenuIcon();
			return;
		} else {
			// A title that matches no item changes nothing, and the menu stays open.
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment menuFragment = fragmentManager.findFragmentByTag(MENU_TAG);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace only touches fragments in CONTENT_VIEW_ID, so the menu in MENU_VIEW_ID is
		// removed explicitly; one transaction swaps the page and closes the menu together.
		if (menuFragment != null) {
			transaction.remove(menuFragment);
		}
		transaction.replace(CONTENT_VIEW_ID, page, tag).commit();
	}

	/**
	 * Shows the offer's description over the wall, growing out of the tapped point.
	 */
	public void offerWallItemClicked(WeltarenOffer offer, int[] location) {
		// Any overlay already shown is removed first, so at most one is attached and the field
		// always points at it.
		closeOfferDescription();
		// Any orientation other than landscape, including undefined ones, lays the description out
		// as portrait.
		boolean isPortrait = WeltarenUtils.getScreenOrientation(this) != Configuration.ORIENTATION_LANDSCAPE;
		OfferItemDescriptionViewNew descriptionView = new OfferItemDescriptionViewNew(this, isPortrait, false);
		// 20 dp on every side, e.g. 40 px per side when DP_MULTIPLIER is 2.
		int margins = (int) (20 * WeltarenUtils.DP_MULTIPLIER);
		FrameLayout.LayoutParams descriptionLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		descriptionLayoutParams.setMargins(margins, margins, margins, margins);
		descriptionView.setLayoutParams(descriptionLayoutParams);
		fillOfferDescription(descriptionView, offer);

		mOfferDescriptionOverlay = new FrameLayout(this);
		mOfferDescriptionOverlay.setBackgroundColor(WINDOW_TRANSLUCENCY_COLOR);
		// Taps on the dimmed backdrop must not reach the wall under it.
		mOfferDescriptionOverlay.setClickable(true);
		mOfferDescriptionOverlay.addView(descriptionView);
		mRootView.addView(mOfferDescriptionOverlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The location is on screen; the pivot is relative to the overlay, which fills the root.
		int[] rootLocation = new int[2];
		mRootView.getLocationOnScreen(rootLocation);
		// Scales from nothing to full size around the tapped point; a tap at screen (300, 800)
		// with the root at (0, 75) gives the pivot (300, 725) inside the overlay. location must
		// hold both indexed coordinates.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
				Animation.ABSOLUTE, location[OfferItemDescriptionViewNew.X_COORD_INDEX] - rootLocation[0],
				Animation.ABSOLUTE, location[OfferItemDescriptionViewNew.Y_COORD_INDEX] - rootLocation[1]);
		scale.setDuration(300);
		mOfferDescriptionOverlay.startAnimation(scale);
	}

	private void fillOfferDescription(OfferItemDescriptionViewNew descriptionView, final WeltarenOffer offer) {
		UrlImageViewHelper.setUrlDrawable(descriptionView.getOfferImageView(), offer.getSquareImageUrl(), 0, null, null);
		UrlImageViewHelper.setUrlDrawable(descriptionView.getOfferCurrencyImageView(), offer.getCurrencyImageUrl(), 0, null, null);
		descriptionView.getOfferTitleTextView().setText(offer.getTitle());
		descriptionView.getOfferDescriptionTextView().setText(offer.getDescription());
		// Whole numbers show no decimal point, as in the grid.
		DecimalFormat format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
		// DecimalFormat's default pattern also groups thousands and keeps at most three fraction
		// digits, so in US English 1500.0 shows as "1,500" and 2.5 as "2.5".
		descriptionView.getOfferCreditOnlyNumberTextView().setText(format.format(offer.getCredits()));
		descriptionView.getOfferCreditTextView().setText(offer.getCreditsName());
		// The action button's label is the ad type icon and the localised price term.
		descriptionView.getOfferPriceTermTextView().setText(WeltarenLocalisation.getLocalizedPriceTerm(offer.getPrice()));
		// Captured as final for the callback, which may arrive after this method returns; on
		// failure the icon stays empty.
		final ImageView priceTermImageView = descriptionView.getOfferPriceTermImageView();
		WeltarenAssets.iconForAdType(this, offer.getType(), new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				priceTermImageView.setImageBitmap(responseBitmap);
			}

			@Override
			public void onFailure() {
			}
		});

		descriptionView.getActionButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay stays up while OfferActivity runs; onActivityResult closes it on
				// success.
				openOffer(offer);
			}
		});
		descriptionView.getCloseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOfferDescription();
			}
		});
	}

	private void closeOfferDescription() {
		// Does nothing when no overlay is shown; clearing the field keeps onBackPressed from
		// treating a removed overlay as open.
		if (mOfferDescriptionOverlay != null) {
			mRootView.removeView(mOfferDescriptionOverlay);
			mOfferDescriptionOverlay = null;
		}
	}

	private void openOffer(WeltarenOffer offer) {
		Intent intent = new Intent(this, OfferActivity.class);
		intent.putExtra("clickURL", offer.getUrl());
		// The ad type travels as its enum ordinal, so the receiver must map it back through the
		// same constant order.
		intent.putExtra("conversionType", offer.getType().ordinal());
		intent.putExtra("adId", offer.getAdId());
		intent.putExtra("appId", offer.getPackageName());
		intent.putExtra("isWebApk", offer.isWebApkOffer());
		startActivityForResult(intent, OPEN_OFFER_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the returned store intent is launched; the wall stays open behind it.
		if (requestCode == OPEN_OFFER_REQUEST_CODE && resultCode == RESULT_OK) {
			// RESULT_OK without data launches nothing but still closes the overlay; any other
			// result leaves the description open.
			if (data != null) {
				startActivity(data);
			}
			closeOfferDescription();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the description; only without one does it reach the default, which
		// finishes the activity because nothing was put on the back stack.
		if (mOfferDescriptionOverlay != null) {
			closeOfferDescription();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// isFinishing tells a real close from a configuration recreation, so onCloseOffers does
		// not fire on rotation.
		if (isFinishing() && Weltaren.getEventListener() != null) {
			Weltaren.getEventListener().onCloseOffers();
		}
		super.onDestroy();
	}
}
