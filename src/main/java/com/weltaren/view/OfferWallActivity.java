package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
	private static final int WINDOW_TRANSLUENCY_COLOR = 0xAA000000;
	private FrameLayout mRootView;
	private FrameLayout mOfferDescriptionOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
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
		Fragment menuFragment = fragmentManager.findFragmentByTag(MENU_TAG);
		if (menuFragment == null) {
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
		} else if (MenuFragment.MENU_ITEM_SUPPORT.equals(title)) {
			page = WebPageFragment.newInstance(WeltarenConfig.getSupportBaseURL());
		} else if (MenuFragment.MENU_ITEM_TERMS.equals(title)) {
			page = TermsFragment.newInstance();
		} else if (MenuFragment.MENU_ITEM_PRIVACY.equals(title)) {
			page = WebPageFragment.newInstance(WeltarenConfig.getPrivacyURL());
		} else {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment menuFragment = fragmentManager.findFragmentByTag(MENU_TAG);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (menuFragment != null) {
			transaction.remove(menuFragment);
		}
		transaction.replace(CONTENT_VIEW_ID, page, tag).commit();
	}

	/**
	 * Shows the offer's description over the wall, growing out of the tapped point.
	 */
	public void offerWallItemClicked(WeltarenOffer offer, int[] location) {
		closeOfferDescription();
		boolean isPortrait = WeltarenUtils.getOrientation(this) != Configuration.ORIENTATION_LANDSCAPE;
		OfferItemDescriptionViewNew descriptionView = new OfferItemDescriptionViewNew(this, isPortrait, false);
		int margins = (int) (20 * WeltarenUtils.DP_MULTPLIER);
		FrameLayout.LayoutParams descriptionLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		descriptionLayoutParams.setMargins(margins, margins, margins, margins);
		descriptionView.setLayoutParams(descriptionLayoutParams);
		fillOfferDescription(descriptionView, offer);

		mOfferDescriptionOverlay = new FrameLayout(this);
		mOfferDescriptionOverlay.setBackgroundColor(WINDOW_TRANSLUENCY_COLOR);
		// Taps on the dimmed backdrop must not reach the wall under it.
		mOfferDescriptionOverlay.setClickable(true);
		mOfferDescriptionOverlay.addView(descriptionView);
		mRootView.addView(mOfferDescriptionOverlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The location is on screen; the pivot is relative to the overlay, which fills the root.
		int[] rootLocation = new int[2];
		mRootView.getLocationOnScreen(rootLocation);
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
		descriptionView.getOfferCreditOnlyNumberTextView().setText(format.format(offer.getCredits()));
		descriptionView.getOfferCreditTextView().setText(offer.getCreditsName());
		// The action button's label is the ad type icon and the localised price term.
		descriptionView.getOfferPriceTermTextView().setText(WeltarenLocalisation.getLocalizedPriceTerm(offer.getPrice()));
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
		if (mOfferDescriptionOverlay != null) {
			mRootView.removeView(mOfferDescriptionOverlay);
			mOfferDescriptionOverlay = null;
		}
	}

	private void openOffer(WeltarenOffer offer) {
		Intent intent = new Intent(this, OfferActivity.class);
		intent.putExtra("clickURL", offer.getUrl());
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
			if (data != null) {
				startActivity(data);
			}
			closeOfferDescription();
		}
	}

	@Override
	public void onBackPressed() {
		if (mOfferDescriptionOverlay != null) {
			closeOfferDescription();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (isFinishing() && Weltaren.getEventListener() != null) {
			Weltaren.getEventListener().onCloseOffers();
		}
		super.onDestroy();
	}

	/**
	 * A page of the menu (support, privacy): the top bar with the menu icon over a WebView.
	 */
	public static class WebPageFragment extends Fragment {

		private static final String URL_EXTRA = "URL_EXTRA";
		private static final int TOP_BAR_VIEW_ID = 1;

		public static WebPageFragment newInstance(String url) {
			WebPageFragment fragment = new WebPageFragment();
			Bundle bundle = new Bundle();
			bundle.putString(URL_EXTRA, url);
			fragment.setArguments(bundle);
			return fragment;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			RelativeLayout view = new RelativeLayout(getActivity());
			int actionBarHeight = (int) WeltarenUtils.ACTION_BAR_HEIGHT;

			RelativeLayout topBar = new RelativeLayout(getActivity());
			topBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight));
			topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
			topBar.setId(TOP_BAR_VIEW_ID);

			final ImageView menuImageView = new ImageView(getActivity());
			RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight / 2, actionBarHeight / 2);
			menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			menuImageView.setLayoutParams(menuImageViewLayoutParams);
			menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			WeltarenAssets.getBitmapAsset(getActivity(), "ic_menu.png", new VolleyImageListener() {
				@Override
				public void onSuccess(Bitmap responseBitmap) {
					menuImageView.setImageBitmap(responseBitmap);
				}

				@Override
				public void onFailure() {
				}
			});
			menuImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MenuFragment.MenuListener) getActivity()).onClickedMenuIcon();
				}
			});
			topBar.addView(menuImageView);
			view.addView(topBar);

			WebView webView = new WebView(getActivity());
			RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			webViewLayoutParams.addRule(RelativeLayout.BELOW, TOP_BAR_VIEW_ID);
			webView.setLayoutParams(webViewLayoutParams);
			webView.getSettings().setJavaScriptEnabled(true);
			// Links open inside the page, not in another app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getArguments().getString(URL_EXTRA));
			view.addView(webView);
			return view;
		}
	}
}
