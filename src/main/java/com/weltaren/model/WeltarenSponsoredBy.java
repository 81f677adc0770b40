/*
 * Holds one sponsored-by ad exactly as it was built. The constructor takes all fifteen values and
 * each getter returns one of them unchanged, with no checks or defaults, so a null passed in comes
 * back as null. There are no setters, so nothing changes after construction. Callers read from one
 * object the dialog texts, the reward (token name and amount), the sub-offer and, through the VAST
 * flag, whether the click URL is a feed to play.
 */
package com.weltaren.model;

/**
 * A sponsored-by ad as served: the sponsor's offer, the reward it gives and the dialog texts. For a
 * VAST one the click URL is the VAST feed URL.
 */
public class WeltarenSponsoredBy {

	private String mImageUrl;
	private String mClickUrl;
	private String mTokenName;
	private String mBrandName;
	/**
	 * Kept as a double, so a fractional reward passes through unrounded; how it is displayed is
	 * left to the reader.
	 */
	private double mTokenAmount;
	private WeltarenAdType mAdType;
	private int mAdId;
	private WeltarenOffer mWeltarenSubOffer;
	private String mDialogDescription;
	private String mDialogTitle;
	private String mDialogAcceptBtnText;
	private String mDialogRejectBtnText;
	private boolean mIsVast;
	private String mVastTitle;
	private String mPackageName;

	/**
	 * Arguments are stored purely by position, and many are Strings side by side, so swapping two
	 * of them (for example the accept and reject texts) still compiles and silently mislabels the
	 * dialog.
	 */
	public WeltarenSponsoredBy(String imageUrl, String clickUrl, String tokenName, String brandName, double tokenAmount, WeltarenAdType adType, int adId, WeltarenOffer subOffer, String diagDesc, String diagTitle, String diagAcceptBtn, String diagRejectBtn, boolean isVast, String vastTitle, String packageName) {
		mImageUrl = imageUrl;
		mClickUrl = clickUrl;
		mTokenName = tokenName;
		mBrandName = brandName;
		mTokenAmount = tokenAmount;
		mAdType = adType;
		mAdId = adId;
		mWeltarenSubOffer = subOffer;
		mDialogDescription = diagDesc;
		mDialogTitle = diagTitle;
		mDialogAcceptBtnText = diagAcceptBtn;
		mDialogRejectBtnText = diagRejectBtn;
		mIsVast = isVast;
		mVastTitle = vastTitle;
		mPackageName = packageName;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getClickUrl() {
		return mClickUrl;
	}

	public String getTokenName() {
		return mTokenName;
	}

	public String getBrandName() {
		return mBrandName;
	}

	public double getTokenAmount() {
		return mTokenAmount;
	}

	public WeltarenAdType getAdType() {
		return mAdType;
	}

	/**
	 * Spelled getAdid, with a lower-case d, unlike the field; callers must use this spelling.
	 */
	public int getAdid() {
		return mAdId;
	}

	public WeltarenOffer getWeltarenSubOffer() {
		return mWeltarenSubOffer;
	}

	public String getDialogDescription() {
		return mDialogDescription;
	}

	public String getDialogTitle() {
		return mDialogTitle;
	}

	public String getDialogAcceptBtnText() {
		return mDialogAcceptBtnText;
	}

	public String getDialogRejectBtnText() {
		return mDialogRejectBtnText;
	}

	public boolean getIsVast() {
		return mIsVast;
	}

	public String getVastTitle() {
		return mVastTitle;
	}

	public String getPackageName() {
		return mPackageName;
	}
}
