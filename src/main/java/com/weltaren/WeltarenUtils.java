/*
 * Holds process-wide static state that views and requests read. Screen metrics are filled from an
 * Activity by the init methods, and the request URL formats are built from the configured base
 * URL. getFinalAdRequestUrl turns a format plus optional values into an encoded query. The
 * reporting methods extend that query with their own parameters and send a GET whose reply is
 * ignored. The rest are helpers for device details, preferences, files under the app's files
 * directory, button drawables and a background video download. The init methods must run before
 * any size helper, since the statics start at 1.0 or 0.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.weltaren.model.ImpressionType;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Screen figures the views size themselves by, request URLs, and small device and file helpers.
 */
public class WeltarenUtils {

	/**
	 * Screen density; stays 1.0 until initScaleFactor runs.
	 */
	public static float DP_MULTIPLIER = 1.0f;
	public static int sDisplayWidth;
	public static int sDisplayHeight;
	/**
	 * Set by initActionBarHeight and 0 until then.
	 */
	public static float ACTION_BAR_HEIGHT;
	/** The shorter screen side, in pixels, so sizes derived from it don't change with rotation. */
	public static int ORIENTATION_INDEPENDENT_SCREEN_PIXELS;
	/**
	 * Set by initMaxScreenPixelsForText; text sizes come out as 0 until it runs.
	 */
	private static int sMaxScreenPixelsForText;

	/** Each format takes the app id, then the client id. */
	public static String OFFERS_URL_FORMAT;
	public static String GET_GET_POINTS_URL_FORMAT;
	public static String COUNT_URL_FORMAT;
	public static String POPUP_URL_FORMAT;
	public static String SPONSORED_BY_URL_FORMAT;
	/**
	 * Private: only reportImpressions and internalClosedOffer build URLs from these two.
	 */
	private static String IMPRESSIONS_URL_FORMAT;
	private static String CLOSED_OFFER_URL_FORMAT;

	static {
		// Runs at class load, so the formats are never null when first read.
		refreshFormats();
	}

	/**
	 * Rebuilds the request formats from the current base URL (the config's, or the fallback).
	 */
	public static void refreshFormats() {
		String base = WeltarenConfig.getBaseURL();
		// Every format ends in this query, so each parameter appended later starts with '&'. The
		// offers format adds no path segment to the base.
		String ids = "?appId=%s&clientId=%s";
		OFFERS_URL_FORMAT = base + ids;
		GET_GET_POINTS_URL_FORMAT = base + "points" + ids;
		COUNT_URL_FORMAT = base + "count" + ids;
		POPUP_URL_FORMAT = base + "popup" + ids;
		SPONSORED_BY_URL_FORMAT = base + "sponsoredBy" + ids;
		IMPRESSIONS_URL_FORMAT = base + "impressions" + ids;
		CLOSED_OFFER_URL_FORMAT = base + "closedOffer" + ids;
	}

	/**
	 * Fills the format with the app and client ids (a missing client id is this device's) and
	 * appends every given parameter; null, -1 and false ones are left out.
	 */
	public static String getFinalAdRequestUrl(Context context, String urlFormat, WeltarenAdType adType, String appId, String clientId,
			String customParams, String usrStat, String level, Integer userAge, String userGender, String idfa, String hash, int limit,
			STAGE_TEXT stageText, String manufacturer, String deviceDescription, String screenWidthAndHeight, String mccMnc,
			boolean nonIncentivised) {
		// A null client id falls back to the device's stored random id, so every request names
		// some client.
		if (clientId == null) clientId = generateClientId(context);
		// Both ids are encoded before substitution; a null app id becomes the text "null" through
		// String.valueOf.
		StringBuilder sb = new StringBuilder(String.format(urlFormat, Uri.encode(String.valueOf(appId)), Uri.encode(clientId)));
		appendParam(sb, "adType", adType == null ? null : String.valueOf(adType.ordinal()));
		appendParam(sb, "customParams", customParams);
		appendParam(sb, "usrStat", usrStat);
		appendParam(sb, "level", level);
		// Consts.INVALID_USER_AGE counts as no age.
		appendParam(sb, "age", (userAge == null || userAge == Consts.INVALID_USER_AGE) ? null : String.valueOf(userAge));
		appendParam(sb, "gender", userGender);
		appendParam(sb, "idfa", idfa);
		appendParam(sb, "hash", hash);
		appendParam(sb, "limit", limit == -1 ? null : String.valueOf(limit));
		appendParam(sb, "stage", stageText == null ? null : stageText.name());
		appendParam(sb, "manufacturer", manufacturer);
		appendParam(sb, "device", deviceDescription);
		appendParam(sb, "screen", screenWidthAndHeight);
		appendParam(sb, "mccMnc", mccMnc);
		appendParam(sb, "nonIncent", nonIncentivised ? "true" : null);
		// Locale and SDK version are sent whenever they are non-empty, whatever the caller passes.
		appendParam(sb, "locale", getLocale(context));
		appendParam(sb, "sdk", Weltaren.getVersion());
		return sb.toString();
	}

	private static void appendParam(StringBuilder sb, String key, String value) {
		// Empty strings are skipped just like nulls. Example: key "level" with value "a b" appends
		// "&level=a%20b".
		if (!TextUtils.isEmpty(value)) sb.append('&').append(key).append('=').append(Uri.encode(value));
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			// Any failure, such as the algorithm being unavailable, falls through to the catch.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// %02x on a byte gives two lower-case hex digits even for a negative byte, so the 16
			// digest bytes give 32 characters.
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** A random id made once per device and kept in the SDK's preferences. */
	public static String generateClientId(Context context) {
		SharedPreferences prefs = getSharedPrefs(context);
		String id = prefs.getString(WeltarenConfig.PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is stored before it is returned and later
			// calls read the same one.
			prefs.edit().putString(WeltarenConfig.PREFS_DEVICE_ID, id).commit();
		}
		return id;
	}

	public static SharedPreferences getSharedPrefs(Context context) {
		// The file name comes from WeltarenConfig.PREFS_FILE; MODE_PRIVATE keeps the file to this
		// app.
		return context.getSharedPreferences(WeltarenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
	}

	public static String getLocale(Context context) {
		// The Locale.toString form, e.g. "en_US".
		return context.getResources().getConfiguration().locale.toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getKeyPairValueFromUrl(String key, String url) {
		try {
			// getQueryParameter throws on a non-hierarchical URI, which the catch turns into null;
			// an absent key also gives null.
			return Uri.parse(url).getQueryParameter(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static File getFile(Context context, String fileName) {
		// Names resolve under the app's private files directory; whether the file exists is not
		// checked.
		return new File(context.getFilesDir(), fileName);
	}

	/** Unpacks a zip from the app's files into the app's files; false on any failure. */
	public static boolean unzip(Context context, String zipFileName) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(getFile(context, zipFileName)));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names become paths under filesDir, so nested entries recreate their
				// folders there.
				File out = getFile(context, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A zip may list a file before its folder, so the parent is created first.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				int n;
				while ((n = zis.read(buffer)) > 0) fos.write(buffer, 0, n);
				fos.close();
			}
			zis.close();
			return true;
		} catch (Exception e) {
			// Files written before the failure stay in place.
			return false;
		}
	}

	public static boolean deleteFile(Context context, String fileName) {
		// False when the file is missing or cannot be deleted.
		return getFile(context, fileName).delete();
	}

	public static void initScaleFactor(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		DP_MULTIPLIER = metrics.density;
		sDisplayWidth = metrics.widthPixels;
		sDisplayHeight = metrics.heightPixels;
		// Example: a 1080x1920 px screen gives 1080 in either orientation.
		ORIENTATION_INDEPENDENT_SCREEN_PIXELS = Math.min(sDisplayWidth, sDisplayHeight);
	}

	/** The theme's action bar height, or 48dp where the theme gives none. */
	public static void initActionBarHeight(Activity activity) {
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// Converted to whole pixels for the current density.
			ACTION_BAR_HEIGHT = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		} else {
			// At density 2.0, 48 dp gives 96 px.
			ACTION_BAR_HEIGHT = getValueInDP(activity, 48);
		}
	}

	public static void initMaxScreenPixelsForText(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The same value as ORIENTATION_INDEPENDENT_SCREEN_PIXELS, but kept in its own field with
		// its own init call.
		sMaxScreenPixelsForText = Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/** A text size in pixels as a share of the shorter screen side, e.g. 0.04 of 480 px is 19.2 px. */
	public static float getTextSizeInScreenPercentPixels(float percent) {
		return percent * sMaxScreenPixelsForText;
	}

	public static float getValueInDP(Context context, float value) {
		// Example: 10 dp at density 1.5 gives 15 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	/** The pressed asset while pressed, the idle asset otherwise. */
	public static StateListDrawable createDrawable(final Context context, String idleAssetName, String pressedAssetName) {
		final StateListDrawable drawable = new StateListDrawable();
		// The pressed state is requested first because StateListDrawable uses the first state set
		// that matches, and the empty set added for the idle asset matches every state. Both loads
		// run asynchronously, so the returned drawable may be empty at first and fill in later; a
		// failed load leaves its state out.
		WeltarenAssets.getBitmapAsset(context, pressedAssetName, new VolleyImageListener() {
			public void onSuccess(Bitmap bitmap) {
				drawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), bitmap));
			}

			public void onFailure() {
			}
		});
		WeltarenAssets.getBitmapAsset(context, idleAssetName, new VolleyImageListener() {
			public void onSuccess(Bitmap bitmap) {
				drawable.addState(new int[] {}, new BitmapDrawable(context.getResources(), bitmap));
			}

			public void onFailure() {
			}
		});
		return drawable;
	}

	/** An ad activity that stops while finishing hands the screen back to the host app. */
	public static boolean isGoingBackToHostApp(Activity activity) {
		return activity.isFinishing();
	}

	/** Reports an offer closed after being open for the given time. */
	public static void internalClosedOffer(Context context, String appId, String clientId, long openMillis) {
		// Appended after the built query, so openTime follows the locale and sdk parameters.
		String url = getFinalAdRequestUrl(context, CLOSED_OFFER_URL_FORMAT, null, appId, clientId, null, null, null, null, null, null,
				null, -1, null, null, null, null, null, false) + "&openTime=" + openMillis;
		// The null listener means the reply is ignored.
		WeltarenServer.doGet(context, url, null);
	}

	/** Reports the ad ids seen and not seen, comma separated. */
	public static void reportImpressions(Context context, String appId, String clientId, String seenAdIds, String notSeenAdIds,
			ImpressionType type) {
		// Each id list is encoded as one value, so its commas arrive escaped.
		String url = getFinalAdRequestUrl(context, IMPRESSIONS_URL_FORMAT, null, appId, clientId, null, null, null, null, null, null,
				null, -1, null, null, null, null, null, false) + "&type=" + type.getServerExpectedValue() + "&seen=" + Uri.encode(seenAdIds)
				+ "&notSeen=" + Uri.encode(notSeenAdIds);
		WeltarenServer.doGet(context, url, null);
	}

	/** Configuration.ORIENTATION_LANDSCAPE when the screen is wider than tall, else ORIENTATION_PORTRAIT. */
	public static int getScreenOrientation(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// A square screen counts as portrait.
		return metrics.widthPixels > metrics.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	public static int getOrientation(Activity activity) {
		return getScreenOrientation(activity);
	}

	/** One of the Configuration.SCREENLAYOUT_SIZE_* values. */
	public static int getDeviceScreenSize(Activity activity) {
		return activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceDescription() {
		return Build.MODEL;
	}

	public static String getScreenWidthAndHeight(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** The network operator's MCC and MNC digits, or null when there is none. */
	public static String getDeviceMCCAndMNC(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service this gives null instead of failing.
		String operator = tm == null ? null : tm.getNetworkOperator();
		// An empty operator becomes null so that getFinalAdRequestUrl leaves mccMnc out.
		return TextUtils.isEmpty(operator) ? null : operator;
	}

	public static List<PackageInfo> getInstalledPackages(Context context) {
		// Flags 0 asks for basic package info only.
		return context.getPackageManager().getInstalledPackages(0);
	}

	public static boolean isPackageNameInstalled(Context context, String packageName, List<PackageInfo> installedPackages) {
		// Pass one getInstalledPackages list to check many names without querying the package
		// manager again; an empty name is never installed.
		if (TextUtils.isEmpty(packageName)) return false;
		for (PackageInfo info : installedPackages) {
			if (packageName.equals(info.packageName)) return true;
		}
		return false;
	}

	public static String getFileNameFromUrl(String url) {
		// The query string is not part of the result; a URL with no path gives null.
		return Uri.parse(url).getLastPathSegment();
	}

	/**
	 * Downloads a video into filesDir/tmpVideoResources/fileName off the main thread, then calls
	 * onReady on the main thread; a failed download is reported as a caching error.
	 */
	public static void cacheTempVideo(final Context context, final String url, final String fileName, final WeltarenCacheListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The folder must exist before the download writes into it.
				new File(context.getFilesDir(), Consts.TMP_VIDEO_FILES).mkdirs();
				final boolean ok = WeltarenServer.downloadFile(context, url, Consts.TMP_VIDEO_FILES + File.separator + fileName);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							// On failure this listener is never called; only the global event
							// listener, if one is set, hears of it.
							listener.onReady();
						} else if (Weltaren.getEventListener() != null) {
							Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
						}
					}
				});
			}
		}).start();
	}
}
