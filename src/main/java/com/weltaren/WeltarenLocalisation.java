/*
 * Supplies user-facing strings for the SDK, preferring translations downloaded from the server and
 * falling back to English defaults. init first fills the default map, then requests a JSON object
 * of translations for the device locale, package and SDK version through WeltarenServer.doGetJSON,
 * and stores it in a static field once it arrives. getLocalisedString and the helpers built on it
 * read that shared state. Until a download succeeds they return the caller's default; afterwards a
 * key absent from the JSON falls back to the built-in map.
 * getAndProcessLocalisedDataEmbeddedString then fills numbered {n} placeholders, and
 * getLocalizedPriceTerm maps English price terms onto their translated keys.
 */
package com.weltaren;

import android.content.Context;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeltarenLocalisation {
	private static final String TAG = "WeltarenLocalisation";

	/**
	 * Translations from the last successful init, and null until then; every lookup falls back to
	 * a default while it is null. It is shared by all callers and is replaced, not merged, on each
	 * successful download.
	 */
	private static JSONObject translationsFromServer;
	/**
	 * Built-in English default per key. It is rebuilt by each init and is created lazily by
	 * getDefaultValueForKey if it is still null.
	 */
	private static HashMap<String, String> mLocalisationHashMap;

	public static final String LOCAL_KEY_DOWNLOADING_POPUP_MSG="DOWNLOADING_POPUP_MSG";
	public static final String LOCAL_KEY_INCENT_ACCEPT_BUTTON="INCENT_ACCEPT_BUTTON";
	public static final String LOCAL_KEY_OW_MENU_PRIVACY="OW_MENU_PRIVACY";
	public static final String LOCAL_KEY_OW_MENU_TERMS="OW_MENU_TERMS";
	public static final String LOCAL_KEY_NON_INCENT_ACCEPT_BUTTON="NON_INCENT_ACCEPT_BUTTON";
	public static final String LOCAL_KEY_OPTOUT_DIAG_TEXT_ANDROID="OPTOUT_DIAG_TEXT_ANDROID";
	public static final String LOCAL_KEY_OPTOUT_DIAG_TITLE_ANDROID="OPTOUT_DIAG_TITLE";
	public static final String LOCAL_KEY_OW_OFFER_ITEM_PTERM_FREE="OW_OFFER_ITEM_PTERM_FREE";
	public static final String LOCAL_KEY_OW_OFFER_ITEM_PTERM_PAID="OW_OFFER_ITEM_PTERM_PAID";
	public static final String LOCAL_KEY_OW_OFFER_ITEM_PTERM_SUBSCRIPTION="OW_OFFER_ITEM_PTERM_SUBSCRIPTION";
	public static final String LOCAL_KEY_OW_NO_OFFERS="OW_NO_OFFERS";
	public static final String LOCAL_KEY_OW_MENU_SUPPORT="OW_MENU_SUPPORT";
	public static final String LOCAL_KEY_OW_MENU_OFFERS="OW_MENU_OFFERS";
	public static final String LOCAL_KEY_OPTOUT_DIAG_OK="OPTOUT_DIAG_OK";
	public static final String LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON="INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON";
	public static final String LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT="INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT";
	public static final String LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON="INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON";
	public static final String LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON="INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_CPE_PLAY="OW_OFFER_DESCRIPTION_APK_CPE_TERM";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_DOWNLOAD="OW_OFFER_DESCRIPTION_APK_DOWNLOAD";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_IN_PROGRESS="OW_OFFER_DESCRIPTION_APK_IN_PROGRESS";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_FREE="OW_OFFER_DESCRIPTION_APK_PTERM_FREE";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_PAID="OW_OFFER_DESCRIPTION_APK_PTERM_PAID";	
	/**
	 * Holds the same key string as LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_INSTALL, so both constants
	 * read the same translation and the same map entry ("Install").
	 */
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_CPE_INSTALL="OW_OFFER_DESCRIPTION_APK_INSTALL";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_INSTALL="OW_OFFER_DESCRIPTION_APK_INSTALL";
	public static final String LOCAL_KEY_OW_OFFER_DESCRIPTION_OPEN="OW_OFFER_DESCRIPTION_OPEN";
	

	public static final String DEFAULT_INCENT_ACCEPT_BUTTON="Earn";
	public static final String DEFAULT_PRIVACY="Privacy";
	public static final String DEFAULT_TERMS_OF_SERVICE="Terms Of Service";
	public static final String DEFAULT_NON_INCENT_ACCEPT_BUTTON="Install";
	public static final String DEFAULT_OPT_OUT_TEXT_ANDROID="Your device is not Ads enabled. Please go to Google Settings -> Ads and enable ad tracking.";
	public static final String DEFAULT_OPT_OUT_TITLE_ANDROID="Mobile ad tracking";
	public static final String DEFAULT_OW_OFFER_ITEM_PTERM_FREE="Free";
	public static final String DEFAULT_OW_OFFER_ITEM_PTERM_PAID="Paid";
	public static final String DEFAULT_OW_OFFER_ITEM_PTERM_SUBSCRIPTION="Subscription";
	public static final String DEFAULT_OW_NO_OFFERS="Sorry, no offers available. Please try again later.";
	public static final String DEFAULT_SUPPORT="Support";
	public static final String DEFAULT_OFFERS="Offers";
	public static final String DEFAULT_OPTOUT_DIAG_OK="Ok";
	/**
	 * Templates with {0} and {1} are meant for getAndProcessLocalisedDataEmbeddedString, which
	 * substitutes its extra arguments in index order.
	 */
	public static final String DEFAULT_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON="Earn {0} {1} Now!";
	public static final String DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT="Earn {0} {1} Now!";
	public static final String DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON="Earn Now!";
	public static final String DEFAULT_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON="Earn {0} {1} Now!";
	public static final String DEFAULT_OW_OFFER_DESCRIPTION_APK_DOWNLOAD="Downloading";
	public static final String DEFAULT_OW_OFFER_DESCRIPTION_APK_IN_PROGRESS="Pending";
	public static final String DEFAULT_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_FREE="Free";
	public static final String DEFAULT_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_PAID="Paid";
	public static final String DEFAULT_OW_OFFER_DESCRIPTION_APK_INSTALL="Install";
	public static final String DEFAULT_OW_OFFER_DESCRIPTION_APK_CPE_PLAY="Play";
	public static final String DEFAULT_OW_OFFER_DESCRIPTION_APK_CPE_INSTALL="Install";
	public static final String DEFAULT_KEY_OW_OFFER_DESCRIPTION_OPEN="Open";
	
	public static final String DEFAULT_DOWNLOADING_POPUP_MSG="Downloading...";
	
	
	/**
	 * Callback pair for init, called on the main thread from the JSON task's onPostExecute. init
	 * calls it without a null check, so the listener must be non-null.
	 */
	public interface LocalisationInitListener {
		public void localisationLoadedSuccessfully();
		public void localisationFailed(Exception e);
	}
	
	/**
	 * Initialises the localisation class ready for use.
	 * @param context - Android context instance
	 * @param listener - gets notified when the localisation is ready (or failed).
	 */
	public static void init(Context context, final LocalisationInitListener listener) {
		// Defaults are rebuilt first, so fallbacks work even if the download below fails or never
		// returns.
		initLocalisationHashMap();
		//make sure version is embedded
		String finalLocalUrl=WeltarenConfig.getLocalisationURL() + WeltarenUtils.getLocale(context) + "/" + WeltarenUtils.getPackageName(context) + "/" + Weltaren.getVersion();
		// The URL is the configured localisation URL followed directly by the locale, then "/",
		// the package name, "/" and the SDK version; no separator is added after the base. The
		// request runs asynchronously, so init returns before translations are available.
		WeltarenServer.doGetJSON(context,finalLocalUrl, new WeltarenServer.JSONTaskFinishedListener() {

			public void finishedLoadingJSON(JSONObject json) {
				// Stored before the listener runs, so lookups made inside
				// localisationLoadedSuccessfully already see the translations.
				translationsFromServer=json;
				listener.localisationLoadedSuccessfully();
			}

			public void error(Exception e) {
				// On failure any previously loaded translations stay in place; the stack trace is
				// printed only in verbose mode.
				listener.localisationFailed(e);
				if (Weltaren.verbose) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns a localised string with its {0}, {1}, ... placeholders replaced.
	 * @param key - the key to lookup
	 * @param defaultValue - value used when no translations are loaded
	 * @param dataValueStrings - values to substitute for {0}, {1} etc in the string.
	 * @return - localised String
	 */
	public static String getAndProcessLocalisedDataEmbeddedString( String key, String defaultValue, String... dataValueStrings) {
		// This can be null when translations are loaded, the key is missing from them and the key
		// has no built-in default. With at least one data value, the first replaceAll then throws
		// into the catch and null is returned.
		String localisedString = getLocalisedString(key, defaultValue);

		// Any exception ends substitution early and returns the string as replaced so far; a null
		// entry in dataValueStrings is one such case, because quoteReplacement cannot take null.
		try {
			// Placeholders are filled in index order, so text inserted for {0} can itself be
			// matched by a later {1}. Example: "Earn {0} {1} Now!" with "50" and "coins" gives
			// "Earn 50 coins Now!". Placeholders beyond the supplied values stay as written.
			for (int i =0;i<dataValueStrings.length;i++){
				// Pattern.quote is needed because braces are regex syntax.
				// Matcher.quoteReplacement keeps a value such as "$5" from being read as a group
				// reference.
				String placeholder="{".concat(String.valueOf(i)).concat("}");
				//replace placeholder with dataValueStrings[i]
				localisedString = localisedString.replaceAll(Pattern.quote(placeholder), Matcher.quoteReplacement(dataValueStrings[i]));
			}

		} catch (Exception e) {
			if (Weltaren.verbose) {
				e.printStackTrace();
			}
		}

		return localisedString;
	}

	/**
	 * Returns a localized string
	 * @param key - lookup key string
	 * @param defaultValue - value returned if no translations are loaded
	 * @return localized string, the built-in default for a missing key, or defaultValue
	 */
	public static String getLocalisedString(String key, String defaultValue) {
		String rvalue;
		try {
			// There are three outcomes. With no translations loaded, defaultValue is returned. A
			// key present in the JSON returns its translation. A key missing from loaded JSON
			// makes getString throw JSONException, so the built-in default is used instead; that
			// ignores defaultValue and yields null for a key not in the map.
			if ((translationsFromServer != null) && (translationsFromServer.getString(key) != null))
				rvalue = translationsFromServer.getString(key);
			else
				rvalue = defaultValue;
		} catch (JSONException e) {
			rvalue = getDefaultValueForKey(key);
		}
		return rvalue; 
	}
	
	/**
	 * Builds a fresh map on each call, so the defaults always match the constants above. As a
	 * private method, its only callers are init and getDefaultValueForKey.
	 */
	private static void initLocalisationHashMap (){
		mLocalisationHashMap = new HashMap<String, String>();
		
		
		mLocalisationHashMap.put(LOCAL_KEY_DOWNLOADING_POPUP_MSG , DEFAULT_DOWNLOADING_POPUP_MSG);
		mLocalisationHashMap.put(LOCAL_KEY_INCENT_ACCEPT_BUTTON, DEFAULT_INCENT_ACCEPT_BUTTON);
		mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_PRIVACY ,  DEFAULT_PRIVACY);
		mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_TERMS ,  DEFAULT_TERMS_OF_SERVICE);
		mLocalisationHashMap.put(LOCAL_KEY_NON_INCENT_ACCEPT_BUTTON , DEFAULT_NON_INCENT_ACCEPT_BUTTON);
		mLocalisationHashMap.put(LOCAL_KEY_OPTOUT_DIAG_TEXT_ANDROID , DEFAULT_OPT_OUT_TEXT_ANDROID);
		mLocalisationHashMap.put(LOCAL_KEY_OPTOUT_DIAG_TITLE_ANDROID , DEFAULT_OPT_OUT_TITLE_ANDROID);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_ITEM_PTERM_FREE , DEFAULT_OW_OFFER_ITEM_PTERM_FREE);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_ITEM_PTERM_PAID , DEFAULT_OW_OFFER_ITEM_PTERM_PAID);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_ITEM_PTERM_SUBSCRIPTION , DEFAULT_OW_OFFER_ITEM_PTERM_SUBSCRIPTION);
		mLocalisationHashMap.put(LOCAL_KEY_OW_NO_OFFERS , DEFAULT_OW_NO_OFFERS);
		mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_SUPPORT, DEFAULT_SUPPORT);
		mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_OFFERS , DEFAULT_OFFERS);
		mLocalisationHashMap.put(LOCAL_KEY_OPTOUT_DIAG_OK, DEFAULT_OPTOUT_DIAG_OK);
		mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON, DEFAULT_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON);
		mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT, DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT);
		mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON, DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON);
		mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON, DEFAULT_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON);
		
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_DOWNLOAD, DEFAULT_OW_OFFER_DESCRIPTION_APK_DOWNLOAD);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_IN_PROGRESS, DEFAULT_OW_OFFER_DESCRIPTION_APK_IN_PROGRESS);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_INSTALL, DEFAULT_OW_OFFER_DESCRIPTION_APK_INSTALL);
		// This constant's key string is OW_OFFER_DESCRIPTION_APK_CPE_TERM, so server translations
		// must use that name for it.
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_CPE_PLAY, DEFAULT_OW_OFFER_DESCRIPTION_APK_CPE_PLAY);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_FREE, DEFAULT_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_FREE);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_PAID, DEFAULT_KEY_OW_OFFER_DESCRIPTION_APK_PTERM_PAID);
		mLocalisationHashMap.put(LOCAL_KEY_OW_OFFER_DESCRIPTION_OPEN, DEFAULT_KEY_OW_OFFER_DESCRIPTION_OPEN);
		
	}
	
	
	/**
	 * Returns the built-in English text for key, or null for a key the map lacks. It builds the
	 * map first if init has not run.
	 */
	public static  String getDefaultValueForKey(String key){
		if ( null == mLocalisationHashMap){
			initLocalisationHashMap();
			
		}
		return mLocalisationHashMap.get(key);
	}
	
	
	/**
	 * Matches originalPriceTerm case-insensitively against the English terms Free, Paid and
	 * Subscription and returns the translation for the match. For example, "FREE" yields the
	 * OW_OFFER_ITEM_PTERM_FREE translation, while "Trial" comes back unchanged. A null term throws
	 * NullPointerException.
	 */
	public static String getLocalizedPriceTerm(String originalPriceTerm) {
		String rvalue = originalPriceTerm;

		if (originalPriceTerm.toLowerCase().equals(DEFAULT_OW_OFFER_ITEM_PTERM_FREE.toLowerCase())) {
			// The map default is passed as defaultValue, so the English word is returned while no
			// translations are loaded.
			rvalue = getLocalisedString(LOCAL_KEY_OW_OFFER_ITEM_PTERM_FREE , getDefaultValueForKey(LOCAL_KEY_OW_OFFER_ITEM_PTERM_FREE));

		}else if (originalPriceTerm.toLowerCase().equals(DEFAULT_OW_OFFER_ITEM_PTERM_PAID.toLowerCase())) {
			rvalue = getLocalisedString(LOCAL_KEY_OW_OFFER_ITEM_PTERM_PAID , getDefaultValueForKey(LOCAL_KEY_OW_OFFER_ITEM_PTERM_PAID));

		}else if (originalPriceTerm.toLowerCase().equals(DEFAULT_OW_OFFER_ITEM_PTERM_SUBSCRIPTION.toLowerCase())) {
			rvalue = getLocalisedString(LOCAL_KEY_OW_OFFER_ITEM_PTERM_SUBSCRIPTION  , getDefaultValueForKey(LOCAL_KEY_OW_OFFER_ITEM_PTERM_SUBSCRIPTION));

		} 
		return rvalue;
	}
	
	
	
}
