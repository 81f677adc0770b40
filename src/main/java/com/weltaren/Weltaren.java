/*
 * Static facade of the SDK. init() chains three asynchronous loads (config, then localisation,
 * then assets), starting each one only from the previous one's success callback. Every outcome
 * goes through initFinished, which moves GlobalState's init state and notifies the listener, which
 * is also kept for other classes to use. The ad methods build requests and then either start an
 * activity directly (the offer wall), query the server (counts), hand off to the points manager,
 * or configure a popup or pro ad object and start it.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;
import com.weltaren.model.WeltarenGetPoints;
import com.weltaren.view.OfferWallActivity;
import com.weltaren.view.animations.WeltarenAnimation;

import org.json.JSONObject;

/**
 * The SDK's entry points. State is static: one init serves the whole process.
 */
public class Weltaren {

	/**
	 * getVersion() returns this dotted form; getVersionNumber() drops the dots, so 2.4.0 becomes
	 * 240.
	 */
	private static final String VERSION = "2.4.0";

	/**
	 * Read by other classes; WeltarenPopupAd, for example, logs response errors only while this is
	 * true.
	 */
	public static boolean verbose = false;
	public static boolean staging = false;

	/**
	 * Set by init() and read through getEventListener(), which popup ads use to report errors;
	 * null until init runs.
	 */
	private static WeltarenEventListener sEventListener;

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * The version without dots, as the config path on the server names it.
	 */
	public static String getVersionNumber() {
		return VERSION.replace(".", "");
	}

	public static WeltarenEventListener getEventListener() {
		return sEventListener;
	}

	/**
	 * Loads the config, then the localisation, then the assets; the listener hears onInitialized or
	 * one onError for the step that failed.
	 */
	public static void init(final Activity activity, WeltarenEventListener listener) {
		// Stored before any load begins, so an error from any step reaches this listener.
		sEventListener = listener;
		// The screen measures are taken first and synchronously from the activity, before any
		// network step.
		WeltarenUtils.initScaleFactor(activity);
		WeltarenUtils.initActionBarHeight(activity);
		WeltarenUtils.initMaxScreenPixelsForText(activity);
		// Set before the loads start, because initFinished acts only while the state is
		// INITIALIZING.
		GlobalState.sInitState = GlobalState.InitState.INITIALIZING;

		WeltarenConfig.init(activity, null, new WeltarenConfig.ConfigInitListener() {
			@Override
			public void configurationLoadedSuccessfully() {
				WeltarenLocalisation.init(activity, new WeltarenLocalisation.LocalisationInitListener() {
					@Override
					public void localisationLoadedSuccessfully() {
						WeltarenAssets.initUsingVolley(activity, new WeltarenAssets.AssetsLoaderListener() {
							@Override
							public void finishedLoadingAssets(boolean success) {
								if (success) {
									// A null error is what initFinished reads as success.
									initFinished(null);
								} else {
									initFinished(WeltarenError.CLIENT_ERROR_ASSETS_FAILED);
								}
							}
						});
					}

					@Override
					public void localisationFailed(Exception e) {
						initFinished(WeltarenError.CLIENT_ERROR_LOCALISATION_FAILED);
					}
				});
			}

			@Override
			public void configurationFailed(Exception ex) {
				initFinished(WeltarenError.CLIENT_ERROR_CONFIG_FAILED);
			}
		});
	}

	// Only the first outcome of an init is reported; later asset failures of the same load are dropped.
	private static void initFinished(WeltarenError error) {
		if (GlobalState.sInitState != GlobalState.InitState.INITIALIZING) return;
		// The outcome is fixed before the listener runs, so a listener that reads GlobalState sees
		// SUCCESSFUL or FAILED.
		GlobalState.sInitState = (error == null) ? GlobalState.InitState.SUCCESSFUL : GlobalState.InitState.FAILED;
		// Without a listener the state still changes.
		if (sEventListener == null) return;
		if (error == null) {
			sEventListener.onInitialized();
		} else {
			sEventListener.onError(error);
		}
	}

	public static void showOffers(Activity activity, String appId, String clientId, String customParams, String usrStat, String level) {
		// Every parameter travels as an extra; the advertiser id is read from the points manager
		// at the time of the call.
		Intent intent = new Intent(activity, OfferWallActivity.class);
		intent.putExtra("APP_ID_EXTRA", appId);
		intent.putExtra("CLIENT_ID_EXTRA", clientId);
		intent.putExtra("ADVERTISER_ID_EXTRA", WeltarenGetPointsManager.getInstance().getIdfaString());
		intent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
		intent.putExtra("USR_STAT_EXTRA", usrStat);
		intent.putExtra("LEVEL_EXTRA", level);
		// Age and gender are left unset, as the invalid-age constant and a null string.
		intent.putExtra("USER_AGE_EXTRA", Consts.INVALID_USER_AGE);
		intent.putExtra("USER_GENDER_EXTRA", (String) null);
		activity.startActivity(intent);
	}

	public static void countOffers(Activity activity, String appId, String clientId, String customParams, String usrStat, String level,
			WeltarenCountListener listener) {
		// A null ad type selects the offer-wall count.
		count(activity, null, appId, clientId, customParams, usrStat, level, listener);
	}

	public static void countPopups(Activity activity, WeltarenAdType adType, String appId, String clientId, String customParams,
			String usrStat, String level, WeltarenCountListener listener) {
		count(activity, adType, appId, clientId, customParams, usrStat, level, listener);
	}

	// Without an ad type the server counts the offer wall's offers, with one the popup offers of that type.
	private static void count(Activity activity, final WeltarenAdType adType, String appId, String clientId, String customParams,
			String usrStat, String level, final WeltarenCountListener listener) {
		// Only the ad type differs between the two kinds of count request; the remaining optional
		// parts are passed as null, -1 or false.
		String url = WeltarenUtils.getFinalAdRequestUrl(activity, WeltarenUtils.COUNT_URL_FORMAT, adType, appId, clientId, customParams,
				usrStat, level, null, null, null, null, -1, null, null, null, null, null, false);
		WeltarenServer.doGetJSON(activity, url, new WeltarenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				// A reply without count is reported as a server error. optInt gives 0 for a count
				// that cannot be read as a number.
				if (!json.has("count")) {
					listener.onError(WeltarenError.API_ERROR_SERVER);
				} else if (adType == null) {
					// adType is captured at call time, so the callback routes the count by it.
					listener.onOffersCount(json.optInt("count"));
				} else {
					listener.onPopupCount(json.optInt("count"));
				}
			}

			@Override
			public void error(Exception e) {
				// Any failure reported by the server layer gives the same error as a reply that
				// lacks count.
				listener.onError(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * The publisher secret verifies the server's answer. The request is kept by the points manager,
	 * so that returning from an offer asks again.
	 */
	public static void getPoints(Activity activity, String appId, String clientId, String secret, WeltarenGetPointsListener listener) {
		WeltarenGetPointsManager manager = WeltarenGetPointsManager.getInstance();
		// Stored first, together with the secret and the advertiser id, so the manager can repeat
		// the request later.
		manager.setGetPointsListener(listener, appId, clientId, manager.getIdfaString(), secret);
		// Passing true for userRequested makes this run start even while a chain is already
		// running.
		getPointsInternalVerify(activity, appId, clientId, secret, listener, true);
	}

	/**
	 * Starts a chain of points requests. A run that the user didn't ask for leaves a chain already
	 * running alone.
	 */
	public static void getPointsInternalVerify(Activity activity, String appId, String clientId, String secret,
			WeltarenGetPointsListener listener, boolean userRequested) {
		// An automatic call, with userRequested false, returns at once while sGetPointsRunning is
		// set; a user request starts a run regardless.
		if (WeltarenGetPoints.sGetPointsRunning && !userRequested) return;
		WeltarenGetPoints.startGetPoints();
		WeltarenGetPoints.getPointsInternalExecute(activity, appId, clientId, WeltarenGetPointsManager.getInstance().getIdfaString(),
				secret, listener);
	}

	public static WeltarenPopupAd getWeltarenPopupAd(Activity activity, String appId, boolean incentivised) {
		// Returns an unconfigured ad; the caller sets its parameters and then calls get() and
		// show().
		return new WeltarenPopupAd(activity, appId, incentivised);
	}

	public static void showPopup(Activity activity, WeltarenAnimation animation, String appId, String clientId, String customParams,
			String usrStat, String level, WeltarenAdType adType) {
		getAndShowPopup(activity, animation, appId, clientId, customParams, usrStat, level, adType, true);
	}

	public static void showNonIncentivisedPopup(Activity activity, WeltarenAnimation animation, String appId, String clientId,
			String customParams, String usrStat, String level, WeltarenAdType adType) {
		getAndShowPopup(activity, animation, appId, clientId, customParams, usrStat, level, adType, false);
	}

	private static void getAndShowPopup(Activity activity, WeltarenAnimation animation, String appId, String clientId,
			String customParams, String usrStat, String level, WeltarenAdType adType, boolean incentivised) {
		// Final so that the cache listener below can call show() on this same instance.
		final WeltarenPopupAd popupAd = new WeltarenPopupAd(activity, appId, incentivised);
		popupAd.setAnimation(animation);
		popupAd.setClientId(clientId);
		popupAd.setCustomParams(customParams);
		popupAd.setUsrStat(usrStat);
		popupAd.setLevel(level);
		popupAd.setWeltarenAdType(adType);
		popupAd.setWeltarenCacheListener(new WeltarenCacheListener() {
			@Override
			public void onReady() {
				// onReady comes only after get() has fetched the offer and cached its image, so
				// show() finds mOffer set.
				popupAd.show();
			}
		});
		// If get() fails, nothing is shown and the error goes to the event listener instead.
		popupAd.get();
	}

	public static WeltarenProAd getWeltarenPro(Activity activity, String appId) {
		return new WeltarenProAd(activity, appId);
	}

	public static void getSponsoredBy(Activity activity, String appId, String clientId, String customParams, String usrStat,
			String level, WeltarenSposnoredByListener listener, boolean showDefault) {
		WeltarenProAd proAd = new WeltarenProAd(activity, appId);
		proAd.setClientId(clientId);
		proAd.setCustomParams(customParams);
		proAd.setUsrStat(usrStat);
		proAd.setLevel(level);
		proAd.setSponsoredByListener(listener);
		// showDefault selects getAndShow(), and otherwise get() runs alone; the listener is set
		// before either one starts.
		if (showDefault) {
			proAd.getAndShow();
		} else {
			proAd.get();
		}
	}
}
