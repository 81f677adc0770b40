package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weltaren.Consts;
import com.weltaren.GlobalState;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenGetPointsManager;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenImgLayout;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

/**
 * Base popup presenting the description of an app install offer.
 * Lays out according to the preferred image layout (LONG, WIDE, SQUARE),
 * or according to the screen orientation when there is none.
 */
abstract class AbstractOfferAppDescriptionPopupActivity extends Activity {

	protected static final int CREDITSVIEWID = 3, INFOLEFTLAYOUTPTID = 4, TITLETEXTVIEWID = 2, DESCRIPTIONTEXTVIEWID = 5, 
			PRICETERMTEXTVIEWID = 6, OFFERICONIMAGEVIEWID = 1, OFFERDESCRIPTIONTEXTVIEWID = 1, OUTLINE_STROKE_WIDTH =2;
	/**
	 * Colors are ARGB; the 0xAA alpha makes the backdrop about 67% opaque black (170 of 255).
	 */
	protected static final int GRADIENT_START_COLOR = 0xFF608593, GRADIENT_END_COLOR = 0xFF295476, WINDOW_TRANSLUCENCY_COLOR = 0xAA000000, 
			BORDER_COLOR = 0xFF00FFC6, INSTALL_BUTTON_COLOR = 0xFF00FFC6, DESCRIPTION_TEXT_COLOR = 0xFFFFFFFF;
	protected int small = 10, medium = 14, large = 22;
	protected WeltarenOffer mOffer;
	protected WeltarenAnimation mAnimation;
	protected Button mActionButton;
	protected ImageButton mCloseButton;
	protected FrameLayout mWindowView;
	protected FrameLayoutOutlined mPopupFrame;
	private static String TAG;
	protected LinearLayout mContentView;
	protected String mAppId;
	protected String mClientId;
	protected long mOpenTime;
	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
	private static final int OPEN_OFFER_REQUEST_CODE = 20;
	protected int mPreferredImgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first so that the early finish() below still meets the framework
		// rule that super.onCreate is called.
		super.onCreate(savedInstanceState);

		// Notify Listeners
		WeltarenEventListener generalEventListener = Weltaren.getEventListener();
		if (generalEventListener != null) {
			generalEventListener.onShowPopup();
		}
		
		// Listeners have already received onShowPopup here, even when the popup closes at once
		// because initialization did not succeed.
		if (GlobalState.sInitState != GlobalState.InitState.SUCCESSFUL) {
			finish();
		} else {

			// Lets touches outside the popup window reach the windows behind it.
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			// Window features must be requested before content is set, which happens at the end of
			// layout().
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

			//Init global variables
			WeltarenUtils.initScaleFactor(this);
			WeltarenUtils.initActionBarHeight(this);
			WeltarenUtils.initMaxScreenPixelsForText(this);

			// Prepare data extracted from bundle
			Intent intent = getIntent();
			if ((intent != null) && (intent.getExtras() != null)) {
				// Read on every create: a popup recreated from saved state still has its intent.
				initWithBundle(intent.getExtras());
			}

			// sets text sizes based on screen density and dimensions
			if (WeltarenUtils.DP_MULTIPLIER <= 1) {
				medium *= WeltarenUtils.DP_MULTIPLIER;
				large *= WeltarenUtils.DP_MULTIPLIER;
			}

			layout();

			mOpenTime = System.currentTimeMillis();

			// Must follow layout(), which creates mWindowView. Any other animation type gets no
			// layout animation, and the zero delay starts all children together.
			if (mAnimation != null) {
				if (mAnimation instanceof WeltarenScaleAnimation) {
					LayoutAnimationController layoutAnimationController = new LayoutAnimationController(WeltarenScaleAnimation
							.scaleAnimation(mAnimation.getScreenCoords()), 0);
					mWindowView.setLayoutAnimation(layoutAnimationController);
				} else if (mAnimation instanceof WeltarenRotateAnimation) {
					LayoutAnimationController layoutAnimationController = new LayoutAnimationController(WeltarenRotateAnimation
							.rotateAnimation(mAnimation.getScreenCoords()), 0);
					mWindowView.setLayoutAnimation(layoutAnimationController);
				} else if (mAnimation instanceof WeltarenSideSlideAnimation) {
					LayoutAnimationController layoutAnimationController = new LayoutAnimationController(WeltarenSideSlideAnimation
							.slideAnimation(mAnimation.getScreenCoords()), 0);
					mWindowView.setLayoutAnimation(layoutAnimationController);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Runs on every pause, not only on close, so onClosePopup also fires when another activity
		// covers the popup.
		GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;

		// Notify Listeners
		if(Weltaren.getEventListener() != null){
			Weltaren.getEventListener().onClosePopup();
		}
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Only a return to the host app triggers the points request, and this is decided before
		// super.onStop().
		final boolean isGoingBackToHostApp = WeltarenUtils.isGoingBackToHostApp(this);
		if (Weltaren.verbose) {
			Log.d(TAG, "AbstractOfferAppDescriptionPopupActivity | isGoingBackToHostApp() = " + WeltarenUtils.isGoingBackToHostApp(this));
		}
		if (isGoingBackToHostApp) {
			// go to app and leave pop up
			WeltarenGetPointsManager.getInstance().runGetPointsThroughManager(this);
		}
		super.onStop();
	}
	
	/**
	 * Ensure that when a user click on the back button, the popup window will close
	 */
	@Override
	public void onBackPressed() {
		// report the closed offer with the time it was open
		WeltarenUtils.internalClosedOffer(getApplicationContext(), mAppId, mClientId, System.currentTimeMillis() - mOpenTime);

		super.onBackPressed();		
	}

	private void initWithBundle(Bundle bundle) {
		mOffer = bundle.getParcelable("OFFER_EXTRA");
		mAnimation = bundle.getParcelable("ANIMATION_EXTRA");
		mAppId = bundle.getString(APP_ID_EXTRA);
		mClientId = bundle.getString(CLIENT_ID_EXTRA);
		// Defaults to -1 when the extra is absent; getWeltarenImgLayout returns null for any value
		// isValidOrdinal rejects.
		mPreferredImgLayout = bundle.getInt(Consts.IS_PREFERRED_IMG_LAYOUT_EXTRA, -1);
	}
	
	/**
	 * Init all the components of the pop up
	 * @param context
	 */
	private void initComponents(final Context context){
		// Each call creates a new view tree, so rerunning layout() on a configuration change
		// discards the previous views and their state.
		mWindowView = new FrameLayout(context);
		mPopupFrame = new FrameLayoutOutlined(context, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
		mCloseButton = new ImageButton(context);
		mContentView = new LinearLayout(context);

		initComponentsChild(context);
	}
	
	protected void openOffer(WeltarenOffer offer) {
		Intent intent = new Intent(this, OfferActivity.class);
		if (Weltaren.verbose) {
			Log.i(TAG, " openOffer");
		}
		intent.putExtra("clickURL", offer.getUrl());
		// Sent as an ordinal, so the receiver must decode it against the same enum order.
		intent.putExtra("conversionType", offer.getType().ordinal());
		intent.putExtra("adId", offer.getAdId());
		intent.putExtra("appId", offer.getPackageName());
		intent.putExtra("isWebApk", offer.isWebApkOffer());
		startActivityForResult(intent, OPEN_OFFER_REQUEST_CODE);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result keeps the popup open; on success the returned intent, if present, is
		// launched before closing.
		if (requestCode == OPEN_OFFER_REQUEST_CODE && resultCode ==RESULT_OK) {
			if (Weltaren.verbose) {
				Log.i(TAG, " OPEN_OFFER_REQUEST_CODE");
			}
			if(data != null) {
				startActivity(data);
			}
			finish();
		}
		
	}
	
	/**
	 * Only the orientation-based layout depends on orientation, so a popup with a preferred image
	 * layout is not rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getWeltarenImgLayout() == null) {
			layout();
		}
	}

	/**
	 * layout popup according to requirements
	 * @param preferredImgLayout - the preferred image layout, or null
	 */
	private void conditionalLayout(final WeltarenImgLayout preferredImgLayout){
		if (preferredImgLayout != null) {
			switch (preferredImgLayout) {
			case LONG:
				if (Weltaren.verbose) {
					Log.i(TAG, "Square Popup: LONG LAYOUT");
				}
				layoutLongAppImgAppInstallOffer(this);
				return;
			case SQUARE:
				if (Weltaren.verbose) {
					Log.i(TAG, "Square Popup: SQUARE LAYOUT");
				}
				layoutSquareAppImgAppInstallOffer(this);
				return;
			case WIDE:
				if (Weltaren.verbose) {
					Log.i(TAG, "Square Popup: WIDE LAYOUT");
				}
				layoutWideAppImgAppInstallOffer(this);
				return;
			}
		}

		// No preferred layout or invalid - figure out layout according to orientation
		int orientation = WeltarenUtils.getScreenOrientation(this);
		if(Configuration.ORIENTATION_LANDSCAPE == orientation){
			layoutLandscapeAppInstallOffer(this);
		}else{
			layoutPortraitAppInstallOffer(this);
		}
	}

	public WeltarenImgLayout getWeltarenImgLayout() {
		if (WeltarenImgLayout.isValidOrdinal(mPreferredImgLayout)) {
			return WeltarenImgLayout.fromOrdinal(mPreferredImgLayout);
		}
		return null;
	}
	
	/**
	 * FrameLayout draws later children on top, so the close button is added after the content to
	 * stay above it.
	 */
	private void generalPopupLayout(){
		mPopupFrame.addView(mContentView);
		mPopupFrame.addView(mCloseButton);
		mWindowView.addView(mPopupFrame);
		mWindowView.setBackgroundColor(WINDOW_TRANSLUCENCY_COLOR);
	}
	/**
	 * general layout function
	 */
	private void layout(){

		final WeltarenImgLayout preferredImgLayout = getWeltarenImgLayout();
		initComponents(this);
		generalPopupLayout();
		conditionalLayout(preferredImgLayout);
		layoutData(preferredImgLayout);

		setContentView(mWindowView);
	}


	/**
	 * Init children layouts components that inherits this abstract class
	 * @param context
	 */
	abstract void initComponentsChild(final Context context);

	/**
	 * layout ponrait layout
	 * @param context - context that is used to layout pop up
	 */
	abstract void layoutPortraitAppInstallOffer(final Context context);

	/**
	 * layout landscape layout
	 * @param context - context that is used to layout pop up
	 */
	abstract void layoutLandscapeAppInstallOffer(final Context context);

	/**
	 * laoyt the data in the pop up
	 * @param preferredImgLayout - the preferred image layout, or null
	 */
	abstract void layoutData(final WeltarenImgLayout preferredImgLayout);

	/**
	 * layout WIDE layout
	 * @param context
	 */
	abstract void layoutWideAppImgAppInstallOffer(final Context context);

	/**
	 * layout LONG layout
	 * @param context
	 */
	abstract void layoutLongAppImgAppInstallOffer(final Context context);
	
	abstract void layoutSquareAppImgAppInstallOffer(final Context context);
	
}
