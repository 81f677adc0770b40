/*
 * Loads the SDK's remote configuration JSON and keeps the URLs, asset list and app-category map it
 * holds in static fields, which other classes read through the getters. init builds the config URL
 * from the staging or live endpoint plus the app id, and fetches it through
 * WeltarenServer.doGetJSON. The callback fills the fields, refreshes formats through
 * WeltarenUtils, stores the sponsored-by view properties in shared preferences, and only then
 * reports success to the listener. Until a load succeeds the getters return empty strings or null,
 * except getBaseURL, which falls back to a staging or live offers URL.
 */
package com.weltaren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.weltaren.model.WeltarenSponsoredByViewProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeltarenConfig {

    private static final String TAG = "WeltarenConfig";

    // SERVERs
    private static String                              AMS0_SERVER                   = "https://static.adsdk.example/SDK/Android/";

    private static String                              CDN_SERVER                    = "https://cdn.adsdk.example/SDK/Android/";

    /**
     * Both config URLs are built once, at class initialization, with the version number as a path
     * segment; getConfigUrl chooses between them by Weltaren.staging at the time it is called.
     */
    private static String                              CONFIG_STAGING_URL            = AMS0_SERVER + Weltaren.getVersionNumber() + "/android_config_staging.php";
    private static String                              CONFIG_LIVE_URL               = AMS0_SERVER + Weltaren.getVersionNumber() + "/android_config_live.php";

    /**
     * Held in an AtomicReference so the preferences file name can be read and replaced as a single
     * value from any thread.
     */
    public static final AtomicReference<String>        PREFS_FILE                    = new AtomicReference<String>("weltaren.xml");

    private static final String                        FALLBACK_BASE_URL_LIVE        = "http://api.adsdk.example/TAS/v1/offers/";
    private static final String                        FALLBACK_BASE_URL_STAGING     = "http://dev-api.adsdk.example/TAS/v1/offers/";

    /**
     * Query parameter name under which init sends the app id.
     */
    private static final String                        CONFIG_URL_KEY_APP_ID         = "appId";
    /**
     * These keys name fields of the config JSON, and init reads every one of them with getString
     * or getJSONArray, so a response missing any of them ends in configurationFailed.
     */
    public static final String                        ERROR_REPORT_URL_KEY          = "weltaren_error_report_base_url";
    public static final String                        BASE_URL_KEY                  = "weltaren_base_url";
    public static final String                        ASSETS_URL_KEY                = "assets_url";
    public static final String                        SUPPORT_URL_KEY               = "weltaren_base_support";
    public static final String                        LOCALISATION_URL_KEY          = "weltaren_localisation_url_key";
    public static final String                        TERMS_URL_KEY                 = "weltaren_terms_url_key";
    public static final String                        PRIVACY_URL_KEY               = "weltaren_privacy_url_key";
    public static final String                        APP_CATEGORY_MAP_KEY          = "apkDownloadCategoryMap";
    public static final String                        ASSET_LIST_KEY                = "asset_list_key";
    public static final String                        ERROR_REPORT_SERVER_RESPONSE_URL_KEY = "weltaren_error_report_server_response";

    // IDs & PREFERENCES
    public static final String                        PREFS_DEVICE_ID               = "client_id";

    /**
     * Filled only by a successful init, so these hold empty strings until then.
     */
    private static String                              BASE_URL                      = "";
    private static String                              ASSETS_URL                    = "";
    private static String                              SUPPORT_URL                   = "";
    private static String                              LOCALISATION_URL              = "";
    private static String                              TERMS_URL                     = "";
    private static String                              PRIVACY_URL                   = "";
    /**
     * Stays null until a config with an asset array has been parsed.
     */
    private static List<String>                        ASSET_LIST                    = null;
    private static String                              ERROR_REPORT_URL              = "";
    private static String                              ERROR_REPORT_SERVER_RESPONSE_URL = "";
    /**
     * Keyed by position in the config's category array; it stays null until loaded, and
     * getAppCategoryUrl checks for that.
     */
    private static HashMap<Integer, String>            APP_CATEGORY_MAP              = null;

    private static String                              DEFAULT_CURRENCY_SINGULAR     = "Token";
    private static String                              DEFAULT_CURRENCY_PLURAL       = "Tokens";

    public static String getLocalisationURL() {
        return LOCALISATION_URL;
    }

    public static String getAssetsURL() {
        return ASSETS_URL;
    }

    /**
     * Example: with nothing loaded and Weltaren.staging true, this returns
     * FALLBACK_BASE_URL_STAGING; once init has stored a non-empty value, that value is returned
     * whatever the staging flag is.
     */
    public static String getBaseURL() {
        return TextUtils.isEmpty(BASE_URL) ? (Weltaren.staging ? FALLBACK_BASE_URL_STAGING : FALLBACK_BASE_URL_LIVE) : BASE_URL;
    }

    public static String getSupportBaseURL() {
        return SUPPORT_URL;
    }

    /**
     * Get the url that points to the terms page.
     *
     * @return url string, or an empty string if the config file hasn't been loaded.
     */
    public static String getTermsURL() {
        return TERMS_URL;
    }

    public static String getPrivacyURL() {
        return PRIVACY_URL;
    }

    public static List<String> getAssetList() {
        return ASSET_LIST;
    }

    public static String getErrorReportURL() {
        return ERROR_REPORT_URL;
    }

    public static String getErrorReportServerResponseURL() {
        return ERROR_REPORT_SERVER_RESPONSE_URL;
    }


    /**
     * Returns as soon as the request is started and reports the outcome only through the listener,
     * so getters read before configurationLoadedSuccessfully still see the old values; an empty id
     * leaves the appId parameter out of the URL.
     */
    public static void init(final Context context, String id, final ConfigInitListener listener) {

        String config_url = getConfigUrl(new Pair<String, String>(CONFIG_URL_KEY_APP_ID, id));
        if (Weltaren.verbose) Log.i(TAG, "config_url: " + config_url);

        WeltarenServer.doGetJSON(context, config_url, new WeltarenServer.JSONTaskFinishedListener() {

            @Override
            public void finishedLoadingJSON(JSONObject jo) {
                try {
                    // getString throws JSONException when a key is missing; since the fields are
                    // assigned in order, those set before the missing key already hold the new
                    // values when configurationFailed runs.
                    BASE_URL = jo.getString(BASE_URL_KEY);
                    ASSETS_URL = jo.getString(ASSETS_URL_KEY);
                    SUPPORT_URL = jo.getString(SUPPORT_URL_KEY);
                    LOCALISATION_URL = jo.getString(LOCALISATION_URL_KEY);
                    TERMS_URL = jo.getString(TERMS_URL_KEY);
                    PRIVACY_URL = jo.getString(PRIVACY_URL_KEY);
                    ERROR_REPORT_URL = jo.getString(ERROR_REPORT_URL_KEY);
                    ERROR_REPORT_SERVER_RESPONSE_URL = jo.getString(ERROR_REPORT_SERVER_RESPONSE_URL_KEY);

                    JSONArray asset_list = jo.getJSONArray(ASSET_LIST_KEY);
                    // A new list replaces the old one instead of being appended to, so repeated
                    // loads don't pile up entries.
                    ASSET_LIST = new ArrayList<String>();
                    for (int j = 0; j < asset_list.length(); j++) {
                        ASSET_LIST.add(asset_list.getString(j));
                    }

                    // The category data arrives as a JSON array, and each index becomes the map
                    // key, e.g. ["u0","u1"] gives 0→"u0" and 1→"u1".
                    JSONArray appCategoriesMapObject = jo.getJSONArray(APP_CATEGORY_MAP_KEY);
                    APP_CATEGORY_MAP = new HashMap<Integer, String>();
                    for (int index = 0; index < appCategoriesMapObject.length(); index++) {
                        String urlString = appCategoriesMapObject.optString(index);
                        APP_CATEGORY_MAP.put(index, urlString);
                    }
                    if (Weltaren.verbose) Log.i(TAG, "APP_CATEGORY_MAP " + APP_CATEGORY_MAP.size());
                    if (Weltaren.verbose) Log.i(TAG, "ASSET_LIST " + ASSET_LIST.size());

                    // Reached only when every required key parsed; a JSONException skips this and
                    // the sponsored-by step.
                    WeltarenUtils.refreshFormats();

                    saveWeltarenSponsoredByInfoIfAvailable(jo);

                    // Success is signalled only after the fields, formats and sponsored-by
                    // preferences have all been updated.
                    listener.configurationLoadedSuccessfully();

                } catch (JSONException e) {
                    listener.configurationFailed(e);
                    if (Weltaren.verbose) e.printStackTrace();
                }
            }

            // "sByDecor" is optional: when present it is parsed and stored, and when absent
            // saveEmptyInstanceToSPrefs is called instead, so every successful load writes
            // sponsored-by preferences.
            private void saveWeltarenSponsoredByInfoIfAvailable(JSONObject jo) {
                JSONObject viewPropertiesJo = jo.optJSONObject("sByDecor");
                if (viewPropertiesJo != null) {
                    WeltarenSponsoredByViewProperties sByPropertiesObj = new WeltarenSponsoredByViewProperties(viewPropertiesJo);
                    sByPropertiesObj.saveInstanceToSPrefs(context);
                } else {
                    WeltarenSponsoredByViewProperties.saveEmptyInstanceToSPrefs(context);
                }
            }

            @Override
            public void error(Exception e) {
                // Request failures from WeltarenServer reach the listener the same way as parse
                // failures, through configurationFailed.
                listener.configurationFailed(e);
                if (Weltaren.verbose) e.printStackTrace();
            }
        });
    }

    /**
     * Returns "" while the map is unloaded, but null for a key the loaded map lacks, because
     * HashMap.get returns null; e.g. with three categories loaded, key 5 gives null.
     */
    public static String getAppCategoryUrl(int appCategoryKey) {
        String url = "";
        if (APP_CATEGORY_MAP == null) {
            if (Weltaren.verbose)
                Log.d(TAG, "Failed to get app category from map.");
        } else {
            url = APP_CATEGORY_MAP.get(appCategoryKey);
        }

        return url;

    }

    /**
     * Listener for the result of loading the config.
     */
    public interface ConfigInitListener {

        public void configurationLoadedSuccessfully();

        public void configurationFailed(Exception ex);
    }

    /**
     * Example: in live mode, the pair ("appId","abc") yields CONFIG_LIVE_URL + "?appId=abc"; a
     * pair with an empty or null value is skipped, and the other values are appended as given.
     */
    private final static String getConfigUrl( Pair<String, String>... params) {

        String config_url = Weltaren.staging ? CONFIG_STAGING_URL : CONFIG_LIVE_URL;

        StringBuilder sb = new StringBuilder();
        sb.append(config_url);
        if (params.length != 0) {
            // The '?' is added whenever at least one pair is passed, even if every value turns out
            // empty.
            sb.append('?');
            for (int i = 0; i < params.length; i++) {
                if (!TextUtils.isEmpty(params[i].second)) {
                    sb.append(params[i].first + "=" + params[i].second);
                    if (i < (params.length - 1)) sb.append('&');
                }
            }
        }
        return sb.toString();
    }
}
