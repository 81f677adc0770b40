/*
 * Handles a single popup ad. get() builds the popup request URL, fetches the JSON, turns the first
 * offer into a WeltarenOffer and preloads its image through the image cache. Only then does it
 * store the offer and call the cache listener. show() uses that stored offer to start one of two
 * popup activities, chosen by the incentivised flag fixed at construction. Every failure along the
 * way goes to the global event listener rather than the cache listener, so onReady is the only
 * signal the cache listener ever gets.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.weltaren.imagecache.UrlImageViewCallback;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;
import com.weltaren.model.WeltarenImgLayout;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.NonIncentOfferAppDescriptionPopupActivity;
import com.weltaren.view.OfferAppDescriptionPopupActivity;
import com.weltaren.view.animations.WeltarenAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One popup offer: get() fetches it and caches its image, show() opens the popup with it.
 */
public class WeltarenPopupAd {

	private static final String TAG = "WeltarenPopupAd";

	private final Activity mActivity;
	private final boolean mIncentivised;
	private String mAppId;
	private String mClientId;
	private String mCustomParams;
	private String mUsrStat;
	private String mLevel;
	/**
	 * Default ad type, used when setWeltarenAdType is never called.
	 */
	private WeltarenAdType mAdType = WeltarenAdType.APP_INSTALL;
	private WeltarenCacheListener mCacheListener;
	private WeltarenAnimation mAnimation;
	/**
	 * Set only by onCached, after the image is in the cache; show() does nothing while it is null.
	 */
	private WeltarenOffer mOffer;

	public WeltarenPopupAd(Activity activity, String appId, boolean incentivised) {
		mActivity = activity;
		mAppId = appId;
		mIncentivised = incentivised;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setCustomParams(String customParams) {
		mCustomParams = customParams;
	}

	public void setUsrStat(String usrStat) {
		mUsrStat = usrStat;
	}

	public void setLevel(String level) {
		mLevel = level;
	}

	public void setWeltarenAdType(WeltarenAdType adType) {
		mAdType = adType;
	}

	public void setWeltarenCacheListener(WeltarenCacheListener cacheListener) {
		mCacheListener = cacheListener;
	}

	public void setAnimation(WeltarenAnimation animation) {
		mAnimation = animation;
	}

	/**
	 * Fetches one offer of the ad type and caches its image; the cache listener hears onReady when
	 * both are done. Failures go to the general event listener's onError.
	 */
	public void get() {
		// The final flag is !mIncentivised, so incentivised and non-incentivised popups send
		// different requests.
		String url = WeltarenUtils.getFinalAdRequestUrl(mActivity, WeltarenUtils.POPUP_URL_FORMAT, mAdType, mAppId, mClientId,
				mCustomParams, mUsrStat, mLevel, null, null, null, null, -1, null, null, null, null, null, !mIncentivised);

		WeltarenServer.doGetJSON(mActivity, url, new WeltarenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				WeltarenOffer offer;
				try {
					// A missing offers array throws and is reported below as a server error; an
					// empty array is reported as no offers.
					JSONArray offers = json.getJSONArray("offers");
					if (offers.length() == 0) {
						reportError(WeltarenError.API_ERROR_NO_OFFERS);
						return;
					}
					// The image URL comes without a scheme, as on the offer wall.
					offer = new WeltarenOffer(offers.getJSONObject(0), json.optString("creditsSingular"),
							json.optString("creditsPlural"), "http:" + json.optString("creditsUrlImg"));
				} catch (Exception e) {
					// Any parsing failure, including one inside WeltarenOffer's constructor, is
					// logged only when verbose is set.
					if (Weltaren.verbose) {
						Log.e(TAG, "bad popup response", e);
					}
					reportError(WeltarenError.API_ERROR_SERVER);
					return;
				}
				// Outside the try, so an exception during caching is not reported as
				// API_ERROR_SERVER.
				cacheOffer(offer);
			}

			@Override
			public void error(Exception e) {
				reportError(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * Opens the popup with the offer of the last successful get(); does nothing before that.
	 */
	public void show() {
		if (mOffer == null) {
			return;
		}
		// The incentivised flag passed to the constructor picks the activity class.
		Intent intent = new Intent(mActivity, mIncentivised ? OfferAppDescriptionPopupActivity.class
				: NonIncentOfferAppDescriptionPopupActivity.class);
		intent.putExtra("OFFER_EXTRA", mOffer);
		intent.putExtra("ANIMATION_EXTRA", mAnimation);
		intent.putExtra(OfferAppDescriptionPopupActivity.APP_ID_EXTRA, mAppId);
		intent.putExtra(OfferAppDescriptionPopupActivity.CLIENT_ID_EXTRA, mClientId);
		// The preferred layout ordinal is passed along too, matching the image that cacheOffer
		// loaded.
		intent.putExtra(Consts.IS_PREFERRED_IMG_LAYOUT_EXTRA, mOffer.getPreferredImage());
		// Marked as showing an ad as soon as the popup is started.
		GlobalState.sUIState = GlobalState.UIState.SHOWING_AD;
		mActivity.startActivity(intent);
	}

	/**
	 * Loads the image the popup will show (the artwork of the preferred layout, else the square
	 * image) into the image cache, so that the popup opens with it at once.
	 */
	private void cacheOffer(final WeltarenOffer offer) {
		// For example, a LONG preference loads the long image URL, WIDE loads the wide one, and
		// any other layout keeps the square one.
		WeltarenImgLayout layout = WeltarenImgLayout.fromOrdinal(offer.getPreferredImage());
		String imageUrl = offer.getSquareImageUrl();
		if (layout == WeltarenImgLayout.LONG) {
			imageUrl = offer.getLongImageUrl();
		} else if (layout == WeltarenImgLayout.WIDE) {
			imageUrl = offer.getWideImageUrl();
		}
		// An offer without that image has nothing to cache.
		if (TextUtils.isEmpty(imageUrl)) {
			// An empty or null URL counts as cached right away, so onReady still fires.
			onCached(offer);
			return;
		}
		// A new ImageView that nothing else keeps serves as the target; only the callback matters,
		// to learn that the load has finished.
		UrlImageViewHelper.setUrlDrawable(new ImageView(mActivity), imageUrl, 0, new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				// A null bitmap means the load failed; mOffer keeps its previous value and onReady
				// is not called.
				if (loadedBitmap == null) {
					reportError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
					return;
				}
				onCached(offer);
			}
		}, null);
	}

	private void onCached(WeltarenOffer offer) {
		// Replaces any offer from an earlier get(), so show() always uses the latest cached offer.
		mOffer = offer;
		if (mCacheListener != null) {
			mCacheListener.onReady();
		}
	}

	private void reportError(WeltarenError error) {
		// Errors raised before init has set a listener are dropped.
		if (Weltaren.getEventListener() != null) {
			Weltaren.getEventListener().onError(error);
		}
	}
}
