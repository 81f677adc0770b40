/*
 * Shared constants: Android permission names, storage subfolder names, intent-extra, preference
 * and URL query keys, and sentinel values that mark absent or invalid data.
 */
package com.weltaren;

import android.text.Html;

public class Consts {
    
    public static final String PERMISSION_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String PERMISSION_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    
    public static final String TMP_VIDEO_FILES = "tmpVideoResources";
    public static final String BITMAP_ASSETS = "bitmapAssets";
    public static final String TMP_BITMAP_IMAGES = "tmpBitmapResources";
    public static final String IS_PREFERRED_IMG_LAYOUT_EXTRA = "IS_PREFERRED_IMG_LAYOUT_EXTRA";
    
    public static final String CLICK_URL_OFFER_AD_ID_KEY = "a";
    public static final String CLICK_URL_OFFER_SESSION_ID_KEY = "s";
    
    public static final String PREFERRED_IMG_LAYOUT_KEY = "preferredImgLayout";
    
    public static final String WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING = "http://static.weltaren.com/upload/null";
    
    public static final int NO_PREFERRED_IMG_LAYOUT_VALUE_IN_JSON = -1;

    /**
     * Built once, when the class loads, by passing a numeric HTML character reference through
     * Html.fromHtml, so loading Consts at all needs the Android framework's Html class.
     */
    public static final String HTML_FOR_BEAUTIFUL_X = Html.fromHtml("&#10006;").toString();
    
    public static final int INVALID_MCC_MNC = -1;
    public static final int INVALID_USER_AGE = -1;
    
    //Screen Decoration Constants
    public static final int SBY_DECOR_NA_INT                     = Integer.MIN_VALUE;
    public static final String SBY_DECOR_NA_STRING               = "";
    
    //null and Not Available
    public static final int NA_INT = Integer.MIN_VALUE;
    
    /**
     * The -1 sentinels here and above suit values that are never negative. NA_INT instead uses
     * Integer.MIN_VALUE, so it cannot collide with those -1 markers.
     */
    public static final int INVALID_SCREEN_DIMENSION = -1;
    
    public static final String DEFAULT_APP_ID = "default";
    
    public static final int SPREFS_APK_DOWNLOAD_ADID_TO_DID_VALUE_NOT_FOUND = -1;
    
    public static final String SPREFS_KEY_APK_DOWNLOAD_ADID_TO_DID_PREFIX = "sprefs_key_apk_download_adId_to_dId_";
    
    public static final String FALLBACK_APP_ID = "0";
    public static final String FALLBACK_IDFA   = "";
    
    /**
     * Packed ARGB int: alpha 0xFF (fully opaque), red 0x07, green 0x56, blue 0x87.
     */
    public static final int DEFAULT_LOADING_IMAGE_COLOR = 0xFF075687;
}
