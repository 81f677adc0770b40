/*
 * Built from one offer JSON object with lenient reads, so a missing key yields a default instead
 * of failing: org.json's optString gives an empty string, optInt 0 and optBoolean false. The
 * credits names and the currency image come from the caller, not from the offer JSON. Parcel
 * support writes and reads every field in one fixed order, so an offer survives being passed to
 * another activity.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaren.Consts;

import org.json.JSONObject;

/**
 * One offer as the server describes it in offer JSON. Parcelable, so it travels in intent extras.
 */
public class WeltarenOffer implements Parcelable {

	private String mUrl;
	private WeltarenAdType mType;
	private String mTitle;
	private String mDescription;
	private double mRanking;
	private double mCredits;
	private String mPrice;
	private int mAdId;
	private int mPreferredImage;
	private String mSquareImageUrl;
	private String mLongImageUrl;
	private String mWideImageUrl;
	private String mSquareNotIconImageUrl;
	private String mBrandImageUrl;
	private String mBrandName;
	private boolean mIsOfferForAccumulation;
	private double mAccumulationOfferPoints;
	private boolean mIsOfferPriceTermFree;
	private String mSByDialogDescription;
	private String mSByDialogTitle;
	private String mSByDialogAcceptBtnText;
	private String mSByDialogRejectBtnText;
	private String mCreditsSingular;
	private String mCreditsPlural;
	private String mCurrencyImageUrl;
	private String mPackageName;
	private boolean mIsApkOffer;
	private boolean mIsWebApkOffer;

	public WeltarenOffer(JSONObject jo, String creditsSingular, String creditsPlural, String currencyImageUrl) {
		mUrl = jo.optString("clickURL");
		// A missing conversionType reads as 0, which is APP_INSTALL.
		mType = WeltarenAdType.fromOrdinal(jo.optInt("conversionType"));
		mTitle = jo.optString("title");
		mDescription = jo.optString("subtitle");
		// Ranking and credits default to 0 when missing or not numeric.
		mRanking = jo.optDouble("appRanking", 0);
		mCredits = jo.optDouble("credits", 0);
		mPrice = jo.optString("priceTerm");
		mAdId = jo.optInt("adId");
		// The raw int is kept as sent and not checked against WeltarenImgLayout; a missing key
		// gives Consts.NO_PREFERRED_IMG_LAYOUT_VALUE_IN_JSON.
		mPreferredImage = jo.optInt(Consts.PREFERRED_IMG_LAYOUT_KEY, Consts.NO_PREFERRED_IMG_LAYOUT_VALUE_IN_JSON);
		// Falls back to "thumbnail" when "artworkSqr" is absent.
		mSquareImageUrl = jo.optString("artworkSqr", jo.optString("thumbnail"));
		mLongImageUrl = jo.optString("artworkLong");
		mWideImageUrl = jo.optString("artworkWide");
		mSquareNotIconImageUrl = jo.optString("artworkSqrNotIcon");
		mBrandImageUrl = jo.optString("brandImage");
		mBrandName = jo.optString("brandName");
		mIsOfferForAccumulation = jo.optBoolean("isForAccumulation");
		// optDouble with no fallback gives NaN when the key is missing.
		mAccumulationOfferPoints = jo.optDouble("accumPoints");
		mIsOfferPriceTermFree = jo.optBoolean("priceTermIsFree");
		mSByDialogDescription = jo.optString("sByDialogDescription");
		mSByDialogTitle = jo.optString("sByDialogTitle");
		mSByDialogAcceptBtnText = jo.optString("sByDialogAcceptBtnText");
		mSByDialogRejectBtnText = jo.optString("sByDialogRejectBtnText");
		// The package name is read from the "appId" key.
		mPackageName = jo.optString("appId");
		mIsApkOffer = jo.optBoolean("isApk");
		mIsWebApkOffer = jo.optBoolean("isWebApk");
		mCreditsSingular = creditsSingular;
		mCreditsPlural = creditsPlural;
		mCurrencyImageUrl = currencyImageUrl;
	}

	/**
	 * Reads must follow writeToParcel's order and types exactly. A field added on one side must be
	 * added at the same place on the other, or every later field is misread.
	 */
	private WeltarenOffer(Parcel in) {
		mUrl = in.readString();
		// The type travels as its ordinal; fromOrdinal maps an unknown one to APP_INSTALL.
		mType = WeltarenAdType.fromOrdinal(in.readInt());
		mTitle = in.readString();
		mDescription = in.readString();
		mRanking = in.readDouble();
		mCredits = in.readDouble();
		mPrice = in.readString();
		mAdId = in.readInt();
		mPreferredImage = in.readInt();
		mSquareImageUrl = in.readString();
		mLongImageUrl = in.readString();
		mWideImageUrl = in.readString();
		mSquareNotIconImageUrl = in.readString();
		mBrandImageUrl = in.readString();
		mBrandName = in.readString();
		// Booleans travel as the ints 1 or 0.
		mIsOfferForAccumulation = in.readInt() == 1;
		mAccumulationOfferPoints = in.readDouble();
		mIsOfferPriceTermFree = in.readInt() == 1;
		mSByDialogDescription = in.readString();
		mSByDialogTitle = in.readString();
		mSByDialogAcceptBtnText = in.readString();
		mSByDialogRejectBtnText = in.readString();
		mCreditsSingular = in.readString();
		mCreditsPlural = in.readString();
		mCurrencyImageUrl = in.readString();
		mPackageName = in.readString();
		mIsApkOffer = in.readInt() == 1;
		mIsWebApkOffer = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mUrl);
		// mType is never null here, since fromOrdinal always returns a constant.
		out.writeInt(mType.ordinal());
		out.writeString(mTitle);
		out.writeString(mDescription);
		out.writeDouble(mRanking);
		out.writeDouble(mCredits);
		out.writeString(mPrice);
		out.writeInt(mAdId);
		out.writeInt(mPreferredImage);
		out.writeString(mSquareImageUrl);
		out.writeString(mLongImageUrl);
		out.writeString(mWideImageUrl);
		out.writeString(mSquareNotIconImageUrl);
		out.writeString(mBrandImageUrl);
		out.writeString(mBrandName);
		out.writeInt(mIsOfferForAccumulation ? 1 : 0);
		out.writeDouble(mAccumulationOfferPoints);
		out.writeInt(mIsOfferPriceTermFree ? 1 : 0);
		out.writeString(mSByDialogDescription);
		out.writeString(mSByDialogTitle);
		out.writeString(mSByDialogAcceptBtnText);
		out.writeString(mSByDialogRejectBtnText);
		out.writeString(mCreditsSingular);
		out.writeString(mCreditsPlural);
		out.writeString(mCurrencyImageUrl);
		out.writeString(mPackageName);
		out.writeInt(mIsApkOffer ? 1 : 0);
		out.writeInt(mIsWebApkOffer ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	/**
	 * Required by Parcelable so intent extras can rebuild offers.
	 */
	public static final Parcelable.Creator<WeltarenOffer> CREATOR = new Parcelable.Creator<WeltarenOffer>() {
		public WeltarenOffer createFromParcel(Parcel in) {
			return new WeltarenOffer(in);
		}

		public WeltarenOffer[] newArray(int size) {
			return new WeltarenOffer[size];
		}
	};

	public String getUrl() { return mUrl; }
	public WeltarenAdType getType() { return mType; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public double getRanking() { return mRanking; }
	public double getCredits() { return mCredits; }
	public String getPrice() { return mPrice; }
	public int getAdId() { return mAdId; }
	public int getPreferredImage() { return mPreferredImage; }
	public String getSquareImageUrl() { return mSquareImageUrl; }
	public String getLongImageUrl() { return mLongImageUrl; }
	public String getWideImageUrl() { return mWideImageUrl; }
	public String getSquareNotIconImageUrl() { return mSquareNotIconImageUrl; }
	public String getBrandImageUrl() { return mBrandImageUrl; }
	public String getBrandName() { return mBrandName; }
	public boolean getIsOfferForAccumulation() { return mIsOfferForAccumulation; }
	public double getAccumulationOfferPoints() { return mAccumulationOfferPoints; }
	public boolean getIsOfferPriceTermFree() { return mIsOfferPriceTermFree; }
	public String getSByDialogDescription() { return mSByDialogDescription; }
	public String getSByDialogTitle() { return mSByDialogTitle; }
	public String getSByDialogAcceptBtnText() { return mSByDialogAcceptBtnText; }
	public String getSByDialogRejectBtnText() { return mSByDialogRejectBtnText; }
	public String getCurrencyImageUrl() { return mCurrencyImageUrl; }
	public String getPackageName() { return mPackageName; }
	public boolean getIsApkOffer() { return mIsApkOffer; }
	public boolean isWebApkOffer() { return mIsWebApkOffer; }

	/**
	 * The singular credits name for exactly one credit, the plural otherwise.
	 */
	public String getCreditsName() {
		// An exact comparison: 1.0 credit gives the singular, while 0, 0.5 or 2 give the plural.
		return mCredits == 1 ? mCreditsSingular : mCreditsPlural;
	}
}
