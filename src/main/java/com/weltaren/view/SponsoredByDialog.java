/*
 * Builds the sponsored-by prompt in code: a rounded border box holding the title with an optional
 * close X, the description, a box with brand and token amount, and accept and reject buttons.
 * Every colour, font size and the typeface come from the loaded view properties. Any value marked
 * not configured falls back to a constant or a screen-relative text size. The dialog window fills
 * the screen with the backdrop colour and centres the box.
 */
package com.weltaren.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.Consts;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.model.WeltarenSponsoredByViewProperties;

import org.json.JSONObject;

/**
 * The default sponsored-by dialog, built in code and decorated from the saved
 * WeltarenSponsoredByViewProperties; a value left unconfigured gets the default below. Accept runs
 * the given listener and closes, reject and the X only close.
 */
public class SponsoredByDialog extends Dialog {

	/**
	 * All four corner flags, so every rounded box here is rounded on each corner.
	 */
	private static final int ALL_CORNERS = LinearLayoutRoundedCorners.FLAG_TOP_LEFT | LinearLayoutRoundedCorners.FLAG_TOP_RIGHT
			| LinearLayoutRoundedCorners.FLAG_BOTTOM_RIGHT | LinearLayoutRoundedCorners.FLAG_BOTTOM_LEFT;

	private static final int DEFAULT_WINDOW_COLOR = 0x99000000;
	private static final int DEFAULT_BORDER_COLOR = 0xFF00B4E6;
	private static final int DEFAULT_BG_COLOR = Color.WHITE;
	private static final int DEFAULT_BG_COLOR_2 = 0xFFEFEFEF;
	private static final int DEFAULT_TITLE_COLOR = Color.BLACK;
	private static final int DEFAULT_DESC_COLOR = Color.DKGRAY;
	private static final int DEFAULT_OK_BTN_COLOR = 0xFF00B4E6;
	private static final int DEFAULT_OK_BTN_TEXT_COLOR = Color.WHITE;
	private static final int DEFAULT_CANCEL_BTN_COLOR = Color.TRANSPARENT;
	private static final int DEFAULT_CANCEL_BTN_TEXT_COLOR = Color.GRAY;

	/**
	 * Filled once in the constructor; every colour, size and typeface lookup reads it.
	 */
	private WeltarenSponsoredByViewProperties mProps;
	private Typeface mTypeface;

	public SponsoredByDialog(Activity activity, WeltarenSponsoredBy sponsoredBy, final View.OnClickListener acceptListener) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mProps = new WeltarenSponsoredByViewProperties();
		if (!mProps.loadInstanceFromSPrefs(activity)) {
			// nothing saved: an empty feed marks every value as not configured
			mProps = new WeltarenSponsoredByViewProperties(new JSONObject());
		}
		mTypeface = getConfiguredTypeface();

		int padding = dp(12);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// 85% of the shorter screen side, so the width is the same in both orientations; 1080 x
		// 1920 gives 918 px.
		int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);

		LinearLayoutRoundedCorners border = new LinearLayoutRoundedCorners(activity, color(mProps.getBorderColor(), DEFAULT_BORDER_COLOR), ALL_CORNERS, dp(14));
		// The border box is filled with the border colour and padded 3 dp. The content box inside
		// uses a slightly smaller radius, so the border shows as a 3 dp ring.
		border.setPadding(dp(3), dp(3), dp(3), dp(3));
		LinearLayoutRoundedCorners content = new LinearLayoutRoundedCorners(activity, color(mProps.getBgColor(), DEFAULT_BG_COLOR), ALL_CORNERS, dp(12));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		border.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout top = new FrameLayout(activity);
		TextView title = text(activity, sponsoredBy.getDialogTitle(), color(mProps.getTextColorTitle(), DEFAULT_TITLE_COLOR), mProps.getFontSizeTitle(), WeltarenTextSizes.SBY_DIALOG_TITLE);
		// The 30 dp side padding keeps the centred title clear of the 30 dp X button in the top
		// right, and keeps it centred whether or not the X is shown.
		title.setPadding(dp(30), 0, dp(30), 0);
		top.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (mProps.getDisplayX()) {
			int xColor = color(mProps.getBorderColor(), DEFAULT_BORDER_COLOR);
			DialogCloseButton close = new DialogCloseButton(activity, dp(30), Color.WHITE, dp(30), Color.WHITE, dp(26), xColor);
			close.setText(Consts.HTML_FOR_BEAUTIFUL_X);
			close.setTextColor(Color.WHITE);
			close.setPadding(0, 0, 0, 0);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			top.addView(close, new FrameLayout.LayoutParams(dp(30), dp(30), Gravity.TOP | Gravity.RIGHT));
		}
		content.addView(top);

		int descColor = color(mProps.getTextColorDesc(), DEFAULT_DESC_COLOR);
		TextView desc = text(activity, sponsoredBy.getDialogDescription(), descColor, mProps.getFontSizeDesc(), WeltarenTextSizes.SBY_DIALOG_DESC_TEXTS);
		desc.setPadding(0, padding, 0, padding);
		content.addView(desc);

		LinearLayoutRoundedCorners rewardBox = new LinearLayoutRoundedCorners(activity, color(mProps.getBgColor2(), DEFAULT_BG_COLOR_2), ALL_CORNERS, dp(8));
		rewardBox.setOrientation(LinearLayout.VERTICAL);
		rewardBox.setPadding(padding, dp(6), padding, dp(6));
		rewardBox.addView(text(activity, sponsoredBy.getBrandName(), descColor, mProps.getFontSizeDesc(), WeltarenTextSizes.SBY_DIALOG_DESC_TEXTS));
		// formatAmount drops a zero fraction, so 5.0 tokens read as "5" followed by a space and
		// the token name.
		rewardBox.addView(text(activity, formatAmount(sponsoredBy.getTokenAmount()) + " " + sponsoredBy.getTokenName(), descColor, mProps.getFontSizeDesc(), WeltarenTextSizes.SBY_DIALOG_DESC_TEXTS));
		content.addView(rewardBox);

		Button accept = button(activity, sponsoredBy.getDialogAcceptBtnText(), color(mProps.getOkBtnColor(), DEFAULT_OK_BTN_COLOR),
				color(mProps.getOkBtnTextColor(), DEFAULT_OK_BTN_TEXT_COLOR), mProps.getFontSizeOk(), WeltarenTextSizes.SBY_DIALOG_BTNS);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// acceptListener must not be null; it receives the accept button as its view.
				acceptListener.onClick(v);
			}
		});
		Button reject = button(activity, sponsoredBy.getDialogRejectBtnText(), color(mProps.getCancelBtnColor(), DEFAULT_CANCEL_BTN_COLOR),
				color(mProps.getCancelBtnTextColor(), DEFAULT_CANCEL_BTN_TEXT_COLOR), mProps.getFontSizeCancel(), WeltarenTextSizes.SBY_DIALOG_BTNS_REJECT);
		reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both buttons share one params object, so each gets the same top margin below the view
		// above it.
		btnParams.topMargin = padding;
		content.addView(accept, btnParams);
		content.addView(reject, btnParams);

		FrameLayout root = new FrameLayout(activity);
		// The root fills the window and centres the fixed-width border box in it.
		root.addView(border, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(color(mProps.getWindowColor(), DEFAULT_WINDOW_COLOR)));
		// Stretched to full screen so the backdrop colour covers everything behind the box.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The system dim is cleared so only the configured window colour shades the screen.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private TextView text(Activity activity, String value, int textColor, int fontSize, float defaultScreenPercent) {
		TextView tv = new TextView(activity);
		tv.setText(value);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(textColor);
		style(tv, fontSize, defaultScreenPercent);
		return tv;
	}

	private Button button(Activity activity, String value, int bgColor, int textColor, int fontSize, float defaultScreenPercent) {
		Button btn = new Button(activity);
		btn.setText(value);
		btn.setAllCaps(false);
		btn.setBackgroundColor(bgColor);
		btn.setTextColor(textColor);
		style(btn, fontSize, defaultScreenPercent);
		return btn;
	}

	private void style(TextView tv, int fontSize, float defaultScreenPercent) {
		// An unconfigured size falls back to a share of the screen in pixels. A configured size is
		// taken as sp, so it follows the user's font scale.
		if (fontSize == Consts.SBY_DECOR_NA_INT) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(defaultScreenPercent));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
		tv.setTypeface(mTypeface);
	}

	/**
	 * The typeface value follows android:typeface (0 normal, 1 sans, 2 serif, 3 monospace).
	 */
	private Typeface getConfiguredTypeface() {
		// Value 1 and any value outside 0 to 3 give sans serif.
		Typeface family;
		switch (mProps.getTypefaceIntValue()) {
		case 0:
			family = Typeface.DEFAULT;
			break;
		case 2:
			family = Typeface.SERIF;
			break;
		case 3:
			family = Typeface.MONOSPACE;
			break;
		default:
			family = Typeface.SANS_SERIF;
			break;
		}
		int style = Typeface.NORMAL;
		// Both flags OR together into BOLD_ITALIC.
		if (mProps.isIsFontBold()) style |= Typeface.BOLD;
		if (mProps.isIsFontItalic()) style |= Typeface.ITALIC;
		return Typeface.create(family, style);
	}

	private static int color(String value, int defaultColor) {
		// Any other string goes to Color.parseColor, which accepts forms like "#RRGGBB" or
		// "#AARRGGBB" and throws IllegalArgumentException for text it cannot parse.
		return (value == null || Consts.SBY_DECOR_NA_STRING.equals(value)) ? defaultColor : Color.parseColor(value);
	}

	private int dp(float value) {
		// The converted value is truncated toward zero, e.g. 12.7 px becomes 12.
		return (int) WeltarenUtils.getValueInDP(getContext(), value);
	}

	private static String formatAmount(double amount) {
		// Whole amounts print without a fraction: 5.0 gives "5", while 2.5 stays "2.5".
		return (amount == Math.rint(amount)) ? String.valueOf((long) amount) : String.valueOf(amount);
	}
}
