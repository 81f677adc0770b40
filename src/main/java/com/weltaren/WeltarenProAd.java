/*
 * Fetches one sponsored-by ad, parses it into a WeltarenSponsoredBy and keeps it in mSponsoredBy,
 * which every show path reads. get() and getAndShow() share one request. The reply goes straight
 * to ready() or, for a VAST ad, first through the VASTPlayer singleton so the video is cached.
 * ready() tells the listener and, when asked, opens the dialog, whose accept button calls show().
 * The setters must run before get(), since the request URL is built from the fields at call time.
 * Failures reach the caller only through reportError() and the listener.
 */
package com.weltaren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.weltaren.model.ImpressionType;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.sourcekit.vast.VASTPlayer;
import com.weltaren.view.OfferActivity;
import com.weltaren.view.SponsoredByDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sponsored-by ("pro") ad: get() fetches it and reports it to the listener, show() opens the
 * sponsored offer (or plays its VAST video), showWithDefaultDialog() offers it in a dialog first.
 */
public class WeltarenProAd {

	private static final String TAG = "WeltarenProAd";

	/**
	 * JSON keys of the sponsored-by reply; parseSponsoredBy requires all of them except
	 * KEY_VAST_TITLE.
	 */
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_CLICK_URL = "clickUrl";
	private static final String KEY_TOKEN_NAME = "tokenName";
	private static final String KEY_BRAND_NAME = "brandName";
	private static final String KEY_TOKEN_AMOUNT = "tokenAmount";
	private static final String KEY_AD_TYPE = "adType";
	private static final String KEY_AD_ID = "adId";
	private static final String KEY_DIAG_DESC = "dialogDescription";
	private static final String KEY_DIAG_TITLE = "dialogTitle";
	private static final String KEY_DIAG_ACCEPT_BTN_TEXT = "dialogAcceptBtnText";
	private static final String KEY_DIAG_REJECT_BTN_TEXT = "dialogRejectBtnText";
	private static final String KEY_IS_VAST = "isVast";
	private static final String KEY_VAST_TITLE = "vastTitle";
	private static final String KEY_PACKAGE_NAME = "packageName";
	private static final String KEY_SUB_OFFER = "subOffer";
	private static final String KEY_CREDITS_NAME = "creditsName";
	private static final String KEY_CURRENCY_IMAGE_URL = "currencyImageUrl";

	/**
	 * Used as the context for requests, dialogs and the offer intent, and held for this object's
	 * whole life.
	 */
	private Activity mActivity;
	private String mAppId;
	private String mClientId;
	private String mCustomParams;
	private String mUsrStat;
	private String mLevel;
	/**
	 * Sent as its name() in the "stage" request parameter; null leaves the parameter out.
	 */
	private STAGE_TEXT mStageText;
	/**
	 * Optional; with none set, ready and error results are dropped silently.
	 */
	private WeltarenSposnoredByListener mSponsoredByListener;
	/**
	 * The last fetched or injected ad. show() and showWithDefaultDialog() do nothing while it is
	 * null, and each parsed reply replaces it.
	 */
	private WeltarenSponsoredBy mSponsoredBy;

	public WeltarenProAd(Activity activity, String appId) {
		mActivity = activity;
		mAppId = appId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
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

	public void setStageText(STAGE_TEXT stageText) {
		mStageText = stageText;
	}

	public void setSponsoredByListener(WeltarenSposnoredByListener listener) {
		mSponsoredByListener = listener;
	}

	/**
	 * Lets a caller show an ad it already holds without calling get() first.
	 */
	public void setSponsoredByDataObj(WeltarenSponsoredBy sponsoredBy) {
		mSponsoredBy = sponsoredBy;
	}

	public void get() {
		get(false);
	}

	/**
	 * Same fetch as get(), but the default dialog opens as soon as the ad is ready.
	 */
	public void getAndShow() {
		get(true);
	}

	private void get(final boolean showWhenReady) {
		// Only app id, client id, custom params, user stat, level and stage feed this request; the
		// other arguments are null, -1 or false, so getFinalAdRequestUrl leaves them out.
		String url = WeltarenUtils.getFinalAdRequestUrl(mActivity, WeltarenUtils.SPONSORED_BY_URL_FORMAT, null, mAppId, mClientId, mCustomParams, mUsrStat, mLevel, null, null, null, null, -1, mStageText, null, null, null, null, false);
		WeltarenServer.doGetJSON(mActivity, url, new WeltarenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				try {
					// Assigned before the VAST check, so a VAST ad whose caching later fails still
					// stays in mSponsoredBy.
					mSponsoredBy = parseSponsoredBy(json);
				} catch (JSONException e) {
					if (Weltaren.verbose) Log.e(TAG, "bad sponsored-by: " + e.getMessage());
					reportError(WeltarenError.API_ERROR_SERVER);
					return;
				}
				// A VAST ad counts as ready only once its video is cached; any other ad is ready
				// at once.
				if (mSponsoredBy.getIsVast()) {
					cacheVast(showWhenReady);
				} else {
					ready(showWhenReady);
				}
			}

			@Override
			public void error(Exception e) {
				// No sponsored-by comes as a 204, whose empty body fails to parse as JSON.
				reportError((e instanceof JSONException) ? WeltarenError.API_ERROR_NO_OFFERS : WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * A missing required key or a wrong type throws JSONException, which get() reports as
	 * API_ERROR_SERVER. The sub offer reads its own keys leniently. It gets the one credits name
	 * as both singular and plural, so its getCreditsName() gives the same word for any amount. An
	 * out-of-range adType becomes APP_INSTALL.
	 */
	private static WeltarenSponsoredBy parseSponsoredBy(JSONObject json) throws JSONException {
		String creditsName = json.getString(KEY_CREDITS_NAME);
		String currencyImageUrl = json.getString(KEY_CURRENCY_IMAGE_URL);
		WeltarenOffer subOffer = new WeltarenOffer(json.getJSONObject(KEY_SUB_OFFER), creditsName, creditsName, currencyImageUrl);
		return new WeltarenSponsoredBy(json.getString(KEY_IMAGE_URL), json.getString(KEY_CLICK_URL), json.getString(KEY_TOKEN_NAME),
				json.getString(KEY_BRAND_NAME), json.getDouble(KEY_TOKEN_AMOUNT), WeltarenAdType.fromOrdinal(json.getInt(KEY_AD_TYPE)),
				json.getInt(KEY_AD_ID), subOffer, json.getString(KEY_DIAG_DESC), json.getString(KEY_DIAG_TITLE),
				json.getString(KEY_DIAG_ACCEPT_BTN_TEXT), json.getString(KEY_DIAG_REJECT_BTN_TEXT), json.getBoolean(KEY_IS_VAST),
				json.optString(KEY_VAST_TITLE), json.getString(KEY_PACKAGE_NAME));
	}

	/**
	 * The VAST feed behind the click URL is fetched and its video cached before the ad counts as ready.
	 */
	private void cacheVast(final boolean showWhenReady) {
		// Context and listener are set on the shared player before the feed request, so that
		// request's callbacks reach this ad.
		VASTPlayer.getInstance().setContext(mActivity);
		VASTPlayer.getInstance().setVASTPlayerListener(new VASTPlayer.VASTPlayerListener() {

			@Override
			public void vastReadyAndCached() {
				// Posted to the UI thread because ready() may open a dialog.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						ready(showWhenReady);
					}
				});
			}

			@Override
			public void vastError(int error) {
				reportError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
			}

			// Only caching success and failure matter for fetching, so the playback callbacks are
			// left empty.
			@Override
			public void vastReady() {
			}

			@Override
			public void vastClick() {
			}

			@Override
			public void vastDismiss() {
			}

			@Override
			public void vastComplete() {
			}
		});
		// For a VAST ad the click URL is the feed address, not a landing page.
		VASTPlayer.getInstance().getVideoFeedFromUrl(mSponsoredBy.getClickUrl(), null);
	}

	/**
	 * The listener is told first and the dialog opens after, so the listener already holds the ad
	 * when the dialog appears.
	 */
	private void ready(boolean show) {
		if (mSponsoredByListener != null) {
			mSponsoredByListener.onReady(mSponsoredBy);
		}
		if (show) {
			showWithDefaultDialog();
		}
	}

	private void reportError(WeltarenError error) {
		if (mSponsoredByListener != null) {
			mSponsoredByListener.onError(error);
		}
	}

	/**
	 * Opens the sponsored offer without asking: a VAST ad plays its cached video, any other opens
	 * OfferActivity on the click URL.
	 */
	public void show() {
		if (mSponsoredBy == null) return;
		if (mSponsoredBy.getIsVast()) {
			// The video was cached during get(), so this plays without another download; the VAST
			// title is passed along for the popup.
			VASTPlayer.getInstance().playCachedVideoPopup(mSponsoredBy.getVastTitle());
			return;
		}
		Intent intent = new Intent(mActivity, OfferActivity.class);
		intent.putExtra("clickURL", mSponsoredBy.getClickUrl());
		// OfferActivity gets the conversion type as its ordinal, and the "appId" extra carries the
		// offer's package name, not mAppId.
		intent.putExtra("conversionType", mSponsoredBy.getAdType().ordinal());
		intent.putExtra("adId", mSponsoredBy.getAdid());
		intent.putExtra("appId", mSponsoredBy.getPackageName());
		// False when the ad has no sub offer.
		intent.putExtra("isWebApk", mSponsoredBy.getWeltarenSubOffer() != null && mSponsoredBy.getWeltarenSubOffer().isWebApkOffer());
		mActivity.startActivity(intent);
	}

	/**
	 * Asks in the sponsored-by dialog first; accept opens the offer as show() does.
	 */
	public void showWithDefaultDialog() {
		if (mSponsoredBy == null) return;
		// Captured now so the impression names the ad this dialog shows, even if a later get()
		// replaces mSponsoredBy.
		final int adId = mSponsoredBy.getAdid();
		SponsoredByDialog dialog = new SponsoredByDialog(mActivity, mSponsoredBy, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				if (Weltaren.getEventListener() != null) Weltaren.getEventListener().onShowWoobProDialog();
				// Reports an impression each time the dialog shows, with this ad as the only seen
				// id and no not-seen ids.
				WeltarenUtils.reportImpressions(mActivity, mAppId, mClientId, String.valueOf(adId), "", ImpressionType.SPONSORED_BY);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (Weltaren.getEventListener() != null) Weltaren.getEventListener().onCloseWoobProDialog();
			}
		});
		dialog.show();
	}
}
