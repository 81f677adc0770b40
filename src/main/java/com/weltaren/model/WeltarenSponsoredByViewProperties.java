package com.weltaren.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.weltaren.WeltarenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds graphic properties for the "Sponsored By" view.
 * 
 */
public class WeltarenSponsoredByViewProperties {

	private static final String TAG = "WeltarenSponsoredByViewProperties";
	
	public static final String CONFIGURATION_FEED_KEY = "sByDecor";
	// SharedPreferences key under which the serialized instance is stored
	private final static String PERSISTENT_DATA_KEY = "WeltarenSponsoredByViewProperties_File";

	// JSON keys
	private static final String BG_COLOR_2 = "bgColor2";
	private static final String BG_COLOR = "bgColor"; 
	private static final String BORDER_COLOR = "borderColor";
	private static final String CANCEL_BTN_COLOR = "cancelBtnColor";
	private static final String OK_BTN_COLOR = "okBtnColor";
	private static final String CANCEL_BTN_TEXT_COLOR = "cancelBtnTextColor";
	private static final String OK_BTN_TEXT_COLOR = "okBtnTextColor";

	private static final String TYPEFACE_INT_VALUE = "typefaceIntValue";
	private static final String IS_FONT_BOLD = "isFontBold";
	private static final String IS_FONT_ITALIC = "isFontItalic";
	
	private static final String WINDOW_COLOR = "windowColor";
	
	// whether to display the "X" on the popup window
	private static final String DISPLAY_X = "displayX";

	
	// font sizes for title, description, ok button and cancel button
	private static final String FONT_SIZE_TITLE = "fontSizeTitle";
	private static final String FONT_SIZE_DESC = "fontSizeDesc";
	private static final String FONT_SIZE_OK = "fontSizeOk";
	private static final String FONT_SIZE_CANCEL = "fontSizeCancel";
	
	// text color for title and description
	private static final String TEXT_COLOR_TITLE = "textColorTitle";
	private static final String TEXT_COLOR_DESC = "textColorDesc";
	
	// colors held as String, typeface as int
	private String mBgColor2;
	private String mBgColor;
	private String mBorderColor;
	private String mCancelBtnColor;
	private String mOkBtnColor;
	
	private int mTypefaceIntValue;
	private boolean mIsFontBold;
	private boolean mIsFontItalic;
	
	private boolean mDisplayX;
	
private String mWindowColor;
	
	// font size
	private int mFontSizeTitle;
	private int mFontSizeDesc;
	private int mFontSizeOk;
	private int mFontSizeCancel;
	
	// text color
	private String mTextColorTitle;
	private String mTextColorDesc;
		
	// button text colors
	private String mCancelBtnTextColor;
	private String mOkBtnTextColor;
	
	/**
	 * Dummy constructor.
	 */
	public WeltarenSponsoredByViewProperties() {
	}

	/**
	 * Instantiate from json representation
	 * 
	 * @param viewPropertiesJsonObject
	 */
	public WeltarenSponsoredByViewProperties(JSONObject viewPropertiesJsonObject) {
		// Keys that are missing or hold a value of the wrong type get defaults: Integer.MIN_VALUE
		// for ints, "" for strings, false for booleans. Passing null throws NullPointerException
		// at the first read.
		inflateFromJson(viewPropertiesJsonObject);
	}

	/**
	 * A convenience method that null's the local SharedPrefs value.
	 */
	public static void saveEmptyInstanceToSPrefs(Context context) {
		// Storing null under the key removes it, so a later loadInstanceFromSPrefs finds nothing
		// and returns false. commit() writes synchronously, and its result is ignored.
		Editor edit = WeltarenUtils.getSharedPrefs(context).edit();
		
		// replace data value with null
		edit.putString(PERSISTENT_DATA_KEY, null);
		edit.commit();
	}
	
	/**
	 * Serialize and persist to SharedPrefs
	 */
	public void saveInstanceToSPrefs(Context context) {
		// 	serialize and persist locally
		JSONObject deflatedJSONObject = deflateToJson();
		Editor edit = WeltarenUtils.getSharedPrefs(context).edit();
		
		edit.putString(PERSISTENT_DATA_KEY, deflatedJSONObject.toString());
		// The whole instance is stored as one string, so this save replaces every field from an
		// earlier save.
		edit.commit();
	}

	/**
	 * Restore and deserialize from shared prefs
	 * 
	 * @return - true upon successful load from SharedPrefs, false otherwise
	 */
	public boolean loadInstanceFromSPrefs(Context context){
		
		//check that we have data locally
		SharedPreferences sharePref = WeltarenUtils.getSharedPrefs(context);
		// A missing key and an empty string both count as no data. In those cases, and when
		// parsing fails, this instance's fields stay untouched.
		String representingString = sharePref.getString(PERSISTENT_DATA_KEY, null);

		// if we have have a value
		if (!TextUtils.isEmpty(representingString)) {
			
			// deserialize form shared prefs
			JSONObject jo;
			try {
				// inflateFromJson catches every per-field error. Once parsing succeeds, all fields
				// are overwritten and true is returned, even if the stored JSON held none of the
				// expected keys.
				jo = new JSONObject(representingString);
				inflateFromJson(jo);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//none of the above succeeded...
		return false;
	}
	
	/**
	 * Touch up on current state after it has been loaded from e.g. JSON object, SharedPrefs value.
	 * The members are filled with default values if data is not specified externally.
	 */
	private void inflateFromJson(JSONObject jo) {
		
		// making sure font sizes are inflated properly and set default values if doesn't exist in configuration files
		
		try {
			// getInt coerces, so 14.7 gives 14 and "14" gives 14. A non-numeric value throws and
			// falls back like a missing key. Integer.MIN_VALUE marks a size that was not
			// configured. The no-argument constructor leaves sizes at 0 instead, so only inflated
			// instances carry this marker.
			mFontSizeTitle = jo.getInt(FONT_SIZE_TITLE);
		} catch (JSONException ignored) {
			// set fontSizeTitle to Integer.MIN_VALUE when missing
			mFontSizeTitle = Integer.MIN_VALUE;
		}
		
		try {
			mFontSizeDesc = jo.getInt(FONT_SIZE_DESC);
		} catch (JSONException ignored) {
			// set fontSizeDesc to Integer.MIN_VALUE when missing
			mFontSizeDesc = Integer.MIN_VALUE;
		}
		
		try {
			mFontSizeOk = jo.getInt(FONT_SIZE_OK);
		} catch (JSONException ignored) {
			// set fontSizeOk to Integer.MIN_VALUE when missing
			mFontSizeOk = Integer.MIN_VALUE;
		}
		
		try {
			mFontSizeCancel = jo.getInt(FONT_SIZE_CANCEL);
		} catch (JSONException ignored) {
			// set fontSizeCancel to Integer.MIN_VALUE when missing
			mFontSizeCancel = Integer.MIN_VALUE;
		}
		
		// making sure text colors are inflated properly and set default values if doesn't exist in configuration files
		
		try {
			// getString also accepts non-string values and returns their text, so 255 becomes
			// "255".
			mTextColorTitle = jo.getString(TEXT_COLOR_TITLE);
		} catch (JSONException ignored) {
			// set textColorTitle to default value which will be an empty string
			mTextColorTitle = "";
		}
		
		try {
			mTextColorDesc = jo.getString(TEXT_COLOR_DESC);
		} catch (JSONException ignored) {
			// set textColorDesc to default value which will be an empty string
			mTextColorDesc = "";
		}
		
		// Get and cache from jo all instance members as string
		try {
			mBgColor2 = jo.getString(BG_COLOR_2);
		} catch (JSONException ignored) {
			mBgColor2 = "";
		}

		try {
			mBgColor = jo.getString(BG_COLOR);
		} catch (JSONException ignored) {
			mBgColor = "";
		}
		
		try {
			mBorderColor = jo.getString(BORDER_COLOR);
		} catch (JSONException ignored) {
			mBorderColor = "";
		}
		
		try {
			mCancelBtnColor = jo.getString(CANCEL_BTN_COLOR);
		} catch (JSONException ignored) {
			mCancelBtnColor = "";
		}
		
		try {
			mCancelBtnTextColor = jo.getString(CANCEL_BTN_TEXT_COLOR);
		} catch (JSONException ignored) {
			mCancelBtnTextColor = "";
		}
		
		try {
			mOkBtnColor = jo.getString(OK_BTN_COLOR);
		} catch (JSONException ignored) {
			mOkBtnColor = "";
		}
		
		try {
			mOkBtnTextColor = jo.getString(OK_BTN_TEXT_COLOR);
		} catch (JSONException ignored) {
			mOkBtnTextColor = "";
		}
		
		// Get and cache from jo all instance members as integer
		try {
			mTypefaceIntValue = jo.getInt(TYPEFACE_INT_VALUE);
		} catch (JSONException ignored) {
			// Uses the same not-configured marker as the font sizes.
			mTypefaceIntValue = Integer.MIN_VALUE;
		}
		
		// font is bold
		try {
			// A value that is neither a boolean nor the text "true" or "false" leaves the font
			// non-bold.
			mIsFontBold = jo.getBoolean(IS_FONT_BOLD);
		} catch (JSONException ignored) {
			mIsFontBold = false;
		}
		
		// font is italic
		try {
			mIsFontItalic = jo.getBoolean(IS_FONT_ITALIC);
		} catch (JSONException ignored) {
			mIsFontItalic = false;
		}
		
		try {
			// An absent or unreadable value hides the X.
			setDisplayX(jo.getBoolean(DISPLAY_X));
		} catch (JSONException ignored) {
			setDisplayX(false);
		}
		
		try {
			mWindowColor = jo.getString(WINDOW_COLOR);
		} catch (JSONException ignored) {
			mWindowColor = "";
		}
	}

	/**
	 * Serialize self into JSON structure.
	 * 
	 * @return - the new JSONObject that represents self.
	 */
	private JSONObject deflateToJson() {
		JSONObject jo = new JSONObject();
		// Every value is an int, boolean or String, so put never meets a non-finite number and
		// this catch is not expected to run. A null String field has its key removed, and that
		// field reloads as "".
		try {
			//put fonts size
			
			jo.put(FONT_SIZE_TITLE, mFontSizeTitle);
			jo.put(FONT_SIZE_DESC, mFontSizeDesc);
			jo.put(FONT_SIZE_OK, mFontSizeOk);
			jo.put(FONT_SIZE_CANCEL, mFontSizeCancel);
			
			// put text colors
			jo.put(TEXT_COLOR_TITLE, mTextColorTitle);
			jo.put(TEXT_COLOR_DESC, mTextColorDesc);
			
			jo.put(BG_COLOR, mBgColor);
			jo.put(BG_COLOR_2, mBgColor2);
			jo.put(BORDER_COLOR, mBorderColor);
			jo.put(CANCEL_BTN_COLOR, mCancelBtnColor);
			jo.put(CANCEL_BTN_TEXT_COLOR, mCancelBtnTextColor);
			
			jo.put(OK_BTN_COLOR, mOkBtnColor);
			jo.put(OK_BTN_TEXT_COLOR, mOkBtnTextColor);
			
			// Integer.MIN_VALUE markers are written as they are, so a value that was not
			// configured stays that way after a save and load.
			jo.put(TYPEFACE_INT_VALUE, mTypefaceIntValue);
			jo.put(IS_FONT_BOLD, mIsFontBold);
			jo.put(IS_FONT_ITALIC, mIsFontItalic);
			jo.put(DISPLAY_X, getDisplayX());
			jo.put(WINDOW_COLOR, mWindowColor);
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
		// The object is always returned, even if a put failed part way.
		return jo;
	}

	// getters & setters
	
	public String getBgColor() {
		return mBgColor;
	}

	public void setBgColor(String mBgColor) {
		this.mBgColor = mBgColor;
	}
	
	public String getBgColor2() {
		return mBgColor2;
	}

	public void setBgColor2(String mBgColor2) {
		this.mBgColor2 = mBgColor2;
	}

	public String getBorderColor() {
		return mBorderColor;
	}

	
	public void setBorderColor(String mBorderColor) {
		this.mBorderColor = mBorderColor;
	}

	public String getCancelBtnColor() {
		return mCancelBtnColor;
	}

	public void setCancelBtnColor(String mCancelBtnColor) {
		this.mCancelBtnColor = mCancelBtnColor;
	}

	public String getOkBtnColor() {
		return mOkBtnColor;
	}

	public void setOkBtnColor(String mOkBtnColor) {
		this.mOkBtnColor = mOkBtnColor;
	}

	public int getTypefaceIntValue() {
		return mTypefaceIntValue;
	}

	public void setTypefaceIntValue(int mTypefaceIntValue) {
		this.mTypefaceIntValue = mTypefaceIntValue;
	}

	public boolean isIsFontBold() {
		return mIsFontBold;
	}

	public void setIsFontBold(boolean mIsFontBold) {
		this.mIsFontBold = mIsFontBold;
	}

	public boolean isIsFontItalic() {
		return mIsFontItalic;
	}

	public void setIsFontItalic(boolean mIsFontItalic) {
		this.mIsFontItalic = mIsFontItalic;
	}

	public String getCancelBtnTextColor() {
		return mCancelBtnTextColor;
	}

	public void setCancelBtnTextColor(String mCancelBtnTextColor) {
		this.mCancelBtnTextColor = mCancelBtnTextColor;
	}
	
	public String getOkBtnTextColor() {
		return mOkBtnTextColor;
	}

	public void setOkBtnTextColor(String mOkBtnTextColor) {
		this.mOkBtnTextColor = mOkBtnTextColor;
	}
	
	public boolean getDisplayX() {
		return mDisplayX;
	}

	public void setDisplayX(boolean displayX) {
		this.mDisplayX = displayX;
	}
	
	public String getWindowColor() {
		return mWindowColor;
	}

	public void setWindowColor(String color) {
		this.mWindowColor = color;
	}
	
	public int getFontSizeTitle() {
		return mFontSizeTitle;
	}

	public void setFontSizeTitle(int fontSizeTitle) {
		this.mFontSizeTitle = fontSizeTitle;
	}
	
	public int getFontSizeDesc() {
		return mFontSizeDesc;
	}

	public void setFontSizeDesc(int fontSizeDescription) {
		this.mFontSizeDesc = fontSizeDescription;
	}
	
	public int getFontSizeOk() {
		return mFontSizeOk;
	}

	public void setFontSizeOk(int mFontSizeOk) {
		this.mFontSizeOk = mFontSizeOk;
	}
	
	public int getFontSizeCancel() {
		return mFontSizeCancel;
	}

	public void setFontSizeCancel(int mFontSizeCancel) {
		this.mFontSizeCancel = mFontSizeCancel;
	}
	
	public String getTextColorTitle() {
		return mTextColorTitle;
	}

	public void setTextColorTitle(String textColorTitle) {
		this.mTextColorTitle = textColorTitle;
	}
	
	public String getTextColorDesc() {
		return mTextColorDesc;
	}

	public void setTextColorDesc(String textColorDesc) {
		this.mTextColorDesc = textColorDesc;
	}
}
