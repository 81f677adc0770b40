/*
 * Converts a WeltarenSponsoredBy and its nested WeltarenOffer to a JSON string and back, so the
 * object can be passed around as text. deflateSponsoredByObj writes the top-level fields under the
 * sby_key_ names and nests the sub-offer as its own JSON object, using the offer-side key names.
 * inflateSponsoredByObj reads the same keys back and hands the nested object to the WeltarenOffer
 * constructor. Both methods share these key constants, so a key renamed for one side must be
 * renamed for the other. Enum values travel as ordinals, and JSON failures are reported only by
 * printing a stack trace.
 */
package com.weltaren.air;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;

import org.json.JSONException;
import org.json.JSONObject;

class WeltarenSponsoredByUtil {
	
	/**
	 * Keys used inside the nested sub-offer object; on inflate, that nested object is passed as is
	 * to the WeltarenOffer constructor.
	 */
	public static final String WSO_URL_KEY = "clickURL";
	public static final String WSO_AD_TYPE_KEY = "conversionType";
	private static final String WSO_TITLE_KEY = "title";
	private static final String WSO_DESCRIPTION_KEY = "subtitle";
	private static final String WSO_APP_RANKING_KEY = "appRanking";
	private static final String WSO_CREDITS_KEY = "credits";
	private static final String WSO_PRICE_TERM_KEY = "priceTerm";
	private static final String WSO_AD_ID_KEY = "adId";
	private static final String WSO_PREFERRED_IMAGE_KEY = "preferredImgLayout";
	private static final String WSO_VIDEO_IMAGE_KEY = "thumbnail";
	private static final String WSO_SQUARE_IMAGE_KEY = "artworkSqr";
	private static final String WSO_LONG_IMAGE_KEY = "artworkLong";
	private static final String WSO_WIDE_IMAGE_KEY = "artworkWide";
	private static final String WSO_SQR_NOT_ICON_IMAGE_KEY = "artworkSqrNotIcon";
	private static final String WSO_BRAND_IMAGE_KEY = "brandImage";
	private static final String WSO_BRAND_NAME_KEY = "brandName";
	private static final String WSO_ACCUM_IS_OFFER_FOR_ACCUM_KEY = "isForAccumulation";
	private static final String WSO_ACCUM_OFFER_PTS_KEY = "accumPoints";
	private static final String WSO_IS_OFFER_PRICE_TERM_FREE = "priceTermIsFree";
	private static final String WSO_SBY_DIALOG_DESCRIPTION_KEY = "sByDialogDescription";
	private static final String WSO_SBY_DIALOG_TITLE_KEY = "sByDialogTitle";
	private static final String WSO_SBY_DIALOG_ACCEPT_BTN_TEXT_KEY = "sByDialogAcceptBtnText";
	private static final String WSO_SBY_DIALOG_REJECT_BTN_TEXT_KEY = "sByDialogRejectBtnText";
	
	/**
	 * Top-level keys of the serialized form; deflate writes and inflate reads each of them, so
	 * both methods depend on these exact strings.
	 */
	public static final String JSON_KEY_IMAGE_URL = "sby_key_img_url";
	public static final String JSON_KEY_CLICK_URL = "sby_key_click_url";
	public static final String JSON_KEY_TOKEN_NAME = "sby_key_token_name";
	public static final String JSON_KEY_BRAND_NAME = "sby_key_brand_name";
	public static final String JSON_KEY_CREDIT_AMOUNT = "sby_key_credit_amount";
	public static final String JSON_KEY_WELTAREN_SUB_OFFER = "sby_key_sub_offer";
	public static final String JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME = "sby_key_sub_offer_credits_name";
	public static final String JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL = "sby_key_sub_offer_currency_img_url";
	public static final String JSON_KEY_AD_TYPE = "sby_key_ad_type";
	public static final String JSON_KEY_AD_ID = "sby_key_ad_id";
	public static final String JSON_KEY_DIAG_DESC = "sby_key_diag_desc";
	public static final String JSON_KEY_DIAG_TITLE = "sby_key_diag_title";
	public static final String JSON_KEY_DIAG_ACCEPT_BTN_TEXT = "sby_key_diag_accept_btn_text";
	public static final String JSON_KEY_DIAG_REJECT_BTN_TEXT = "sby_key_diag_reject_btn_text";
	public static final String JSON_KEY_IS_VAST = "sby_key_is_vast";
	public static final String JSON_KEY_VAST_TITLE = "sby_key_vast_title";
	public static final String JSON_KEY_PACKAGE_NAME = "sby_key_package_name";
	
	/**
	 * Returns the serialized string on success and an empty string if any put throws
	 * JSONException. sByObj, its ad type and its sub-offer must be non-null, because their methods
	 * are called directly and a null would throw NullPointerException, which is not caught here.
	 */
	public static String deflateSponsoredByObj(WeltarenSponsoredBy sByObj) {					
		JSONObject sbyJson = new JSONObject();
		try {
			sbyJson.put(JSON_KEY_IMAGE_URL, sByObj.getImageUrl());
			sbyJson.put(JSON_KEY_CLICK_URL, sByObj.getClickUrl());
			sbyJson.put(JSON_KEY_TOKEN_NAME, sByObj.getTokenName());
			sbyJson.put(JSON_KEY_BRAND_NAME, sByObj.getBrandName());
			sbyJson.put(JSON_KEY_CREDIT_AMOUNT, sByObj.getTokenAmount());			
			// The number written depends on the declaration order of WeltarenAdType; inflate turns
			// it back with WeltarenAdType.fromOrdinal, so reordering the constants changes what
			// stored text maps to.
			sbyJson.put(JSON_KEY_AD_TYPE, sByObj.getAdType().ordinal());
			sbyJson.put(JSON_KEY_AD_ID, sByObj.getAdid());
			sbyJson.put(JSON_KEY_DIAG_DESC, sByObj.getDialogDescription());
			sbyJson.put(JSON_KEY_DIAG_TITLE, sByObj.getDialogTitle());				
			sbyJson.put(JSON_KEY_DIAG_ACCEPT_BTN_TEXT, sByObj.getDialogAcceptBtnText());
			sbyJson.put(JSON_KEY_DIAG_REJECT_BTN_TEXT, sByObj.getDialogRejectBtnText());
			sbyJson.put(JSON_KEY_IS_VAST, sByObj.getIsVast());
			sbyJson.put(JSON_KEY_VAST_TITLE, sByObj.getVastTitle());
			sbyJson.put(JSON_KEY_PACKAGE_NAME, sByObj.getPackageName());
			
			// The sub-offer goes into its own object rather than into sbyJson, except for its
			// credits name and currency image URL, which are written at top level below.
			WeltarenOffer weltarenSubOffer = sByObj.getWeltarenSubOffer();			
			JSONObject jsonOffer = new JSONObject();
			jsonOffer.put(WSO_URL_KEY, weltarenSubOffer.getUrl());
			jsonOffer.put(WSO_AD_TYPE_KEY, weltarenSubOffer.getType().ordinal());
			jsonOffer.put(WSO_TITLE_KEY, weltarenSubOffer.getTitle());
			jsonOffer.put(WSO_DESCRIPTION_KEY, weltarenSubOffer.getDescription());
			jsonOffer.put(WSO_APP_RANKING_KEY, weltarenSubOffer.getRanking());
			jsonOffer.put(WSO_CREDITS_KEY, weltarenSubOffer.getCredits());
			jsonOffer.put(WSO_PRICE_TERM_KEY, weltarenSubOffer.getPrice());
			jsonOffer.put(WSO_AD_ID_KEY, weltarenSubOffer.getAdId());
			jsonOffer.put(WSO_PREFERRED_IMAGE_KEY, weltarenSubOffer.getPreferredImage());
			jsonOffer.put(WSO_VIDEO_IMAGE_KEY, weltarenSubOffer.getSquareImageUrl());
			jsonOffer.put(WSO_SQUARE_IMAGE_KEY, weltarenSubOffer.getSquareImageUrl());
			jsonOffer.put(WSO_LONG_IMAGE_KEY, weltarenSubOffer.getLongImageUrl());
			jsonOffer.put(WSO_WIDE_IMAGE_KEY, weltarenSubOffer.getWideImageUrl());
			jsonOffer.put(WSO_SQR_NOT_ICON_IMAGE_KEY, weltarenSubOffer.getSquareNotIconImageUrl());
			jsonOffer.put(WSO_BRAND_IMAGE_KEY, weltarenSubOffer.getBrandImageUrl());
			jsonOffer.put(WSO_BRAND_NAME_KEY, weltarenSubOffer.getBrandName());
			jsonOffer.put(WSO_ACCUM_IS_OFFER_FOR_ACCUM_KEY, weltarenSubOffer.getIsOfferForAccumulation());
			// NaN is written as 0 because org.json rejects non-finite numbers in put; the
			// resulting JSONException would otherwise make the whole method return an empty
			// string.
			jsonOffer.put(WSO_ACCUM_OFFER_PTS_KEY, (Double.isNaN(weltarenSubOffer.getAccumulationOfferPoints())) ? 0 : weltarenSubOffer.getAccumulationOfferPoints());
			jsonOffer.put(WSO_IS_OFFER_PRICE_TERM_FREE, weltarenSubOffer.getIsOfferPriceTermFree());
			jsonOffer.put(WSO_SBY_DIALOG_DESCRIPTION_KEY, weltarenSubOffer.getSByDialogDescription());
			jsonOffer.put(WSO_SBY_DIALOG_TITLE_KEY, weltarenSubOffer.getSByDialogTitle());				
			jsonOffer.put(WSO_SBY_DIALOG_ACCEPT_BTN_TEXT_KEY, weltarenSubOffer.getSByDialogAcceptBtnText());
			jsonOffer.put(WSO_SBY_DIALOG_REJECT_BTN_TEXT_KEY, weltarenSubOffer.getSByDialogRejectBtnText());
			
			sbyJson.put(JSON_KEY_WELTAREN_SUB_OFFER, jsonOffer);
			// Kept at top level because inflate reads them separately and passes them to the
			// WeltarenOffer constructor alongside the nested JSON.
			sbyJson.put(JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME, weltarenSubOffer.getCreditsName());
			sbyJson.put(JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL, weltarenSubOffer.getCurrencyImageUrl());			
			
			return sbyJson.toString();
		}catch(JSONException e) {
			e.printStackTrace();
		}
		
		// Reached only after a JSONException; parsing this empty result with inflateSponsoredByObj
		// fails and yields null.
		return "";
	}
	
	/**
	 * Rebuilds an object from text written by deflateSponsoredByObj. It returns null if the text
	 * is not valid JSON or if any key is missing or has the wrong type, because getString, getInt,
	 * getDouble, getBoolean and getJSONObject all throw JSONException in those cases.
	 */
	public static WeltarenSponsoredBy inflateSponsoredByObj(String sponsoredByObj) {
		WeltarenSponsoredBy result = null;
		try {
			JSONObject jo = new JSONObject(sponsoredByObj); 
			@SuppressWarnings("unused")
			String imageUrl = jo.getString(JSON_KEY_IMAGE_URL);
			String clickUrl = jo.getString(JSON_KEY_CLICK_URL);
			String tokenName = jo.getString(JSON_KEY_TOKEN_NAME);
			String brandName = jo.getString(JSON_KEY_BRAND_NAME);			
			double creditAmount = jo.getDouble(JSON_KEY_CREDIT_AMOUNT);
			// Reverses the ordinal encoding written by deflateSponsoredByObj.
			WeltarenAdType adType = WeltarenAdType.fromOrdinal(jo.getInt(JSON_KEY_AD_TYPE));
			int adId = jo.getInt(JSON_KEY_AD_ID);
			String currencyImageUrl = jo.getString(JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL);
			String creditsName = jo.getString(JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME);
			JSONObject jsonOffer = jo.getJSONObject(JSON_KEY_WELTAREN_SUB_OFFER);
			// The sub-offer is built before the dialog fields are read, but a missing dialog key
			// still discards it, because result is assigned only at the end.
			WeltarenOffer weltarenSubOffer = new WeltarenOffer(jsonOffer, creditsName, creditsName, currencyImageUrl);
			String diagDesc = jo.getString(JSON_KEY_DIAG_DESC);
			String diagTitle = jo.getString(JSON_KEY_DIAG_TITLE);
			String diagAcceptBtn = jo.getString(JSON_KEY_DIAG_ACCEPT_BTN_TEXT);
			String diagRejectBtn = jo.getString(JSON_KEY_DIAG_REJECT_BTN_TEXT);
			boolean isVast = jo.getBoolean(JSON_KEY_IS_VAST);
			String vastTitle = jo.getString(JSON_KEY_VAST_TITLE);
			String packageName = jo.getString(JSON_KEY_PACKAGE_NAME);
									
			// Assigned only after every read succeeds, so a partially filled object is never
			// returned.
			result = new WeltarenSponsoredBy(currencyImageUrl, clickUrl, tokenName, brandName, creditAmount, adType, adId, weltarenSubOffer, diagDesc, diagTitle, diagAcceptBtn, diagRejectBtn, isVast, vastTitle, packageName);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return result;
	}

}
