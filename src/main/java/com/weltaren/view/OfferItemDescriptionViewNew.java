/*
 * Builds, entirely in code, a white offer card with a large image, a title and three-line
 * description, a scrollable row of circular info icons, a credits area with an action button, and
 * a close button in the top-right corner. The three-argument constructor runs layoutOffer, which
 * creates every view and sizes it with LinearLayout weights that switch between a stacked portrait
 * arrangement and a side-by-side landscape one. layoutOffer then calls addCircleIconPlaceHolders
 * to fill the icon row. The class puts no offer content into the views: callers fetch them through
 * the getters and fill in images and text. The only content it loads is the close icon, requested
 * through WeltarenAssets with a callback that sets it as the close button's background.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;

/**
 * Unqualified LayoutParams in this class resolve to LinearLayout.LayoutParams because it extends
 * LinearLayout; the children of windowView use FrameLayout.LayoutParams explicitly.
 */
public class OfferItemDescriptionViewNew extends LinearLayout {

	/**
	 * Opaque ARGB fill of the action button; the label drawn over it uses the near-white #FFFCFCFE
	 * text colour.
	 */
	private final static int INSTALL_BUTTON_COLOR = 0xFF00FFC6;

    /**
     * These views are created only in layoutOffer, so they stay null for an instance built with
     * the AttributeSet constructor alone; being protected, subclasses can reach them directly.
     */
    protected ImageView offerImageView;
    protected ImageView offerCurrencyImageView;
    protected TextView offerTitleTextView;
    protected TextView offerCreditOnlyNumberTextView;
    protected TextView offerCreditTextView;
    protected ImageView offerPriceTermImageView;
    protected TextView offerPriceTermTextView;
    protected TextView offerDescriptionTextView;
    protected View offerBottomHorizontalSeparatorView;
    protected Button mActionButton;
    protected ImageButton closeButton;

    /**
     * Background layouts of the five circle icons; each fills its icon frame underneath that
     * icon's ImageView, so anything a caller shows here appears behind the icon image.
     */
    private LinearLayout mCircleIconTimeEst;
	private LinearLayout mCircleIconCPE;
	private LinearLayout mCircleIconCategory;
	private LinearLayout mCircleIconPrice;
	private LinearLayout mCircleIconRating;

	/**
	 * Two-line captions placed under each circle icon.
	 */
	private TextView mCircleIconTimeEstTV;
	private TextView mCircleIconCpeTV;
	private TextView mCircleIconCategoryTV;
	private TextView mCircleIconPriceTV;
	private TextView mCircleIconRatingTV;

	/**
	 * Icon images, added to each frame after the background layout so they draw on top of it.
	 */
	private ImageView mCircleTimeEstIV;
	private ImageView mCircleCpeIV;
	private ImageView mCircleCategoryIV;
	private ImageView mCirclePriceIV;
	private ImageView mCircleRatingIV;

	/**
	 * Last item in the action button's label row, after the price-term image and text, held at a
	 * set width.
	 */
	private WeltarenAnimatedTextView mThreeDotsTV;

    private static final String TAG = "OfferItemDescriptionViewNew";
    public static final int X_COORD_INDEX = 0;
    public static final int Y_COORD_INDEX = 1;

    /**
     * Builds the whole card at once; isPortrait chooses the stacked or side-by-side arrangement
     * and isShowingRating adds a fifth circle icon.
     */
    public OfferItemDescriptionViewNew(Context context, boolean isPortrait, boolean isShowingRating) {
        
        // Delegates with null attributes to the constructor that only sets up the LinearLayout
        // itself; the view tree is built on the next line.
        this(context, (AttributeSet) null);
        
        layoutOffer(context, isPortrait, isShowingRating);
    }

    /**
     * Creates no child views: an instance made only through this constructor, for example one
     * inflated from XML, has null fields and null getter results until layoutOffer is called.
     */
    public OfferItemDescriptionViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each getter hands out a view created in layoutOffer so callers can fill it; the result is
     * null if layoutOffer has not run.
     */
    public ImageView getOfferImageView() {
        return offerImageView;
    }

    public TextView getOfferTitleTextView() {
        return offerTitleTextView;
    }

    public ImageView getOfferCurrencyImageView() {
        return offerCurrencyImageView;
    }

    public TextView getOfferCreditTextView() {
        return offerCreditTextView;
    }

    public TextView getOfferCreditOnlyNumberTextView() {
        return offerCreditOnlyNumberTextView;
    }

    public ImageView getOfferPriceTermImageView() {
        return offerPriceTermImageView;
    }

    public TextView getOfferPriceTermTextView() {
        return offerPriceTermTextView;
    }

    public View getOfferBottomHorizontalSeparatorView() {
        return offerBottomHorizontalSeparatorView;
    }

    public TextView getOfferDescriptionTextView() {
        return offerDescriptionTextView;
    }

    public Button getActionButton() {
        return mActionButton;
    }
    
    public ImageButton getCloseButton() {
		return closeButton;
	}

    /**
     * Creates every child view, sets up its layout parameters, then assembles the tree: windowView
     * holds contentView and, above it, the close button, while contentView splits into the image
     * pane and the info pane. The steps run in a set order: construction, then one block attaching
     * all layout parameters, then the addView calls, and last the circle icons, which need
     * offerInfoCirclesLayout in place. Calling it again adds a second windowView to this view and
     * replaces every field.
     */
    protected void layoutOffer(Context context, boolean isPortrait, boolean isShowingRating) {

        FrameLayout windowView = new FrameLayout(context);

        // contentView fills the window on a white background; its orientation decides whether the
        // image pane sits above (portrait) or to the left of (landscape) the info pane.
        LinearLayout contentView = new LinearLayout(context);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setBackgroundColor(Color.WHITE);
        
        if (isPortrait) {
            contentView.setOrientation(LinearLayout.VERTICAL);
        } else {
            // landscape
            contentView.setOrientation(LinearLayout.HORIZONTAL);
        } // end if

        LinearLayout imageLayout = new LinearLayout(context);
        // The same margin value is reused for the info pane and, halved, for the gap between the
        // credit text and the button.
        int offerImageViewMargins = (int) WeltarenUtils.getValueInDP(getContext(), 20);
        LayoutParams imageLayoutParams;
        // The size along contentView's axis is 0 so the 52 and 48 weights below divide that axis
        // alone: for example 1000 px left after margins gives the image pane about 520 px and the
        // info pane about 480 px.
        if (isPortrait) {
            imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        } else {
            imageLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        }

        if (isPortrait) {
            imageLayoutParams.setMargins(offerImageViewMargins, offerImageViewMargins, offerImageViewMargins,
                    offerImageViewMargins);
        } else {
            // Landscape keeps full top and bottom margins but narrower sides; with a margin value
            // of 20, left becomes (int)(20 * 0.7) = 14 and right 20 / 4 = 5. The info pane beside
            // it has a zero left margin in this mode.
            imageLayoutParams.setMargins((int) (offerImageViewMargins * 0.7), offerImageViewMargins,
                    offerImageViewMargins / 4, offerImageViewMargins);
        }
        
        imageLayoutParams.weight = 52f;

        offerImageView = new ImageView(context);
        LayoutParams offerImageViewNormalLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The image fills its pane, and FIT_CENTER scales it to fit whole, centred, keeping its
        // aspect ratio.
        offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;
        offerImageView.setScaleType(ScaleType.FIT_CENTER);

        LinearLayout offerInfoLayout = new LinearLayout(context);
        LayoutParams offerInfoLayoutParams;
        if (isPortrait) {
            offerInfoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        } else {
            offerInfoLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        } // end if
        offerInfoLayout.setOrientation(LinearLayout.VERTICAL);
        offerInfoLayoutParams.weight = 48f;

        // The info pane's children have height 0 and share this sum of 3.05 by weight. In
        // landscape their weights add to 0.9 + 0.025 + 1.1 + 0.025 + 1 = 3.05, filling the pane;
        // in portrait they add to 0.9 + 0.025 + 1.125 + 0.025 + 0.725 = 2.8, leaving 0.25 / 3.05,
        // about 8 %, of the height empty below the last child.
        offerInfoLayout.setWeightSum(3.05f);
        int offerInfoLayoutMargins = (int) WeltarenUtils.getValueInDP(getContext(), 20);
        if (isPortrait) {
        	offerInfoLayoutParams.setMargins(offerInfoLayoutMargins, 0, offerInfoLayoutMargins, 0);
        } else {
        	// Landscape margins: none on the left, (int)(m * 1.8) on top and (int)(m * 0.7) on the
        	// right, e.g. 36 and 14 for m = 20, with the full m at the bottom.
        	offerInfoLayoutParams.setMargins(0, (int) (offerInfoLayoutMargins * 1.8), (int) (offerInfoLayoutMargins * 0.7), offerInfoLayoutMargins);
        } // end if
        
        // Small spacing around the info pane's sections; the icon row scales it by 1.2 and the
        // credits row's top by 1.35, each truncated to int.
        int offerInfoLayoutInternalMargins = (int) (WeltarenUtils.getValueInDP(getContext(), 2));
        
        //offer main text layout
        LinearLayout offerMainTextLayout = new LinearLayout(context);
        LayoutParams offerMainTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        offerMainTextLayoutParams.setMargins(offerInfoLayoutInternalMargins, offerInfoLayoutInternalMargins, offerInfoLayoutInternalMargins, offerInfoLayoutInternalMargins);
        offerMainTextLayout.setGravity(Gravity.CENTER);
        offerMainTextLayout.setOrientation(LinearLayout.VERTICAL);
        // 0.9 of the pane's 3.05 weight sum, about 30 % of the leftover height, goes to the title
        // and description together.
        offerMainTextLayoutParams.weight = 0.9f;

        //offer title text view
        offerTitleTextView = new TextView(context);
        // The dark grey #ff505050 is shared by the title, description, credit texts and icon
        // captions.
        offerTitleTextView.setTextColor(Color.parseColor("#ff505050"));
        offerTitleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        LayoutParams offerTitleTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Title and description both wrap their text; their weights 2 and 5.25 then share out any
        // height left over, or missing, in that 2 : 5.25 ratio.
        offerTitleTextViewLayoutParams.weight = 2f;
        // COMPLEX_UNIT_PX uses the returned size as raw pixels, so the system font scale does not
        // enlarge it; the same holds for every text size in this class.
        offerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.045f));
        offerTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        //offer description text view
        offerDescriptionTextView = new TextView(context);
        offerDescriptionTextView.setTextColor(Color.parseColor("#ff505050"));
        offerDescriptionTextView.setTypeface(Typeface.SANS_SERIF);
        // Adds -3 px to each line's spacing, drawing lines closer than the font's default.
        offerDescriptionTextView.setLineSpacing(-3f, 1f);
        offerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.04f));
        LayoutParams offerDescriptionTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Min and max of 3 reserve exactly three lines of height whatever the text length: a
        // shorter description leaves blank lines, and a longer one is cut with an ellipsis at the
        // end.
        offerDescriptionTextView.setMinLines(3);
        offerDescriptionTextView.setMaxLines(3);
        offerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        offerDescriptionTextViewLayoutParams.weight = 5.25f;

        //view for the line under the title and description text
        View separator1 = new View(context);
        LayoutParams separatorLayoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        separatorLayoutParams1.setMargins(offerInfoLayoutInternalMargins, 0, offerInfoLayoutInternalMargins, 0);
        // A height-0 child with weight 0.025 becomes a thin line whose thickness follows the pane
        // height: 610 px of leftover height gives 610 * 0.025 / 3.05 = 5 px.
        separatorLayoutParams1.weight = 0.025f;
        // Light grey #ffcccccc, used for both separator lines.
        separator1.setBackgroundColor(Color.parseColor("#ffcccccc"));

        //view for the line between the icons and the credits section
        View separator2 = new View(context);
        LayoutParams separatorLayoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        separatorLayoutParams2.setMargins(offerInfoLayoutInternalMargins, 0, offerInfoLayoutInternalMargins, 0);
        separatorLayoutParams2.weight = 0.025f;
        separator2.setBackgroundColor(Color.parseColor("#ffcccccc"));

        //circles icon layout
        LinearLayout offerInfoCirclesLayout = new LinearLayout(context);
        LayoutParams offerInfoCirclesLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // (int)(m * 1.2) truncates: an internal margin of 5 px gives 6 px above and below the icon
        // row.
        offerInfoCirclesLayoutParams.setMargins(offerInfoLayoutInternalMargins, 
        		(int) (offerInfoLayoutInternalMargins * 1.2), offerInfoLayoutInternalMargins, 
        		(int) (offerInfoLayoutInternalMargins * 1.2));
        offerInfoCirclesLayout.setGravity(Gravity.CENTER);
        // Portrait gives the icon row 1.125 of the weight sum; landscape gives it 1.1 and centres
        // it vertically.
        if (isPortrait) {
            offerInfoCirclesLayoutParams.weight = 1.125f;
        } else {
            offerInfoCirclesLayoutParams.weight = 1.1f;
            offerInfoCirclesLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }

        //currency icon, action button, and credits section (excluding the circles icons)
        LinearLayout creditsLayout = new LinearLayout(context);
        LayoutParams creditsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        creditsLayoutParams.setMargins(offerInfoLayoutInternalMargins, 
        		(int) (offerInfoLayoutInternalMargins * 1.35), offerInfoLayoutInternalMargins,
        		offerInfoLayoutInternalMargins);
        creditsLayout.setGravity(Gravity.CENTER);
        // The credits row gets more height in landscape (1 against 0.725), which is what makes the
        // landscape weights reach the full 3.05.
        if (isPortrait) {
            creditsLayoutParams.weight = 0.725f;
        } else {
            creditsLayoutParams.weight = 1f;
        }
        // With a sum of 2 and each half weighted 1, the credit text side and the button side each
        // take half the row width after margins.
        creditsLayout.setWeightSum(2.0f);

        //currency icon
        offerCurrencyImageView = new ImageView(context);
        // A square of 35 times DP_MULTIPLIER, cast to int: 70 px when the multiplier is 2.
        LayoutParams creditIconLayoutParams = new LayoutParams((int) (35 * WeltarenUtils.DP_MULTIPLIER), (int) (35 * WeltarenUtils.DP_MULTIPLIER));
        creditIconLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        offerCurrencyImageView.setId(5);
        offerCurrencyImageView.setScaleType(ScaleType.FIT_CENTER);
        // One unit of padding on every side shrinks the drawing area inside the square; FIT_CENTER
        // keeps the whole image within it.
        offerCurrencyImageView.setPadding((int) (1 * WeltarenUtils.DP_MULTIPLIER),
                (int) (1 * WeltarenUtils.DP_MULTIPLIER),
                (int) (1 * WeltarenUtils.DP_MULTIPLIER),
                (int) (1 * WeltarenUtils.DP_MULTIPLIER));
        
        //credits left hand side (beside currency icon)
        LinearLayout creditsLayoutLeft = new LinearLayout(context);
        LayoutParams creditsLayoutLeftLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);       
        creditsLayoutLeftLayoutParams.weight = 1f;
        // This right margin is copied as the button frame's left margin, so the gap between the
        // two halves is twice it: with a margin value of 20 that is 10 + 10 = 20.
        creditsLayoutLeftLayoutParams.rightMargin = offerImageViewMargins / 2;
        creditsLayoutLeft.setGravity(Gravity.LEFT);
        
        //credit info text wrapper
        LinearLayout offerCreditTextWrapper = new LinearLayout(context);
        // Stacks the bold number above the regular credit text; the number is added first, so it
        // shows on top.
        LayoutParams currencyTextWrapperLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        offerCreditTextWrapper.setGravity(Gravity.LEFT);
        offerCreditTextWrapper.setLayoutParams(currencyTextWrapperLayoutParams);
        offerCreditTextWrapper.setOrientation(LinearLayout.VERTICAL);
        
        //credit text view
        offerCreditTextView = new TextView(context);
        offerCreditTextView.setTextColor(Color.parseColor("#ff505050"));
        offerCreditTextView.setTypeface(Typeface.SANS_SERIF);
        offerCreditTextView.setMaxLines(1);
        offerCreditTextView.setEllipsize(TextUtils.TruncateAt.END);
        offerCreditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.04f));
        LayoutParams offerCreditTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT, 3);
        offerCreditTextViewLayoutParams.leftMargin = (int) (2 * WeltarenUtils.DP_MULTIPLIER);
        
        //number out of credit only text view
        offerCreditOnlyNumberTextView = new TextView(context);
        offerCreditOnlyNumberTextView.setTextColor(Color.parseColor("#ff505050"));
        offerCreditOnlyNumberTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        offerCreditOnlyNumberTextView.setMaxLines(1);
        offerCreditOnlyNumberTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The number is bold at the 6 % size, against 4 % for the credit text; both keep to one
        // line with an ending ellipsis.
        offerCreditOnlyNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.06f));
        LayoutParams offerCreditOnlyNumberTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT, 3);
        offerCreditOnlyNumberTextViewLayoutParams.leftMargin = (int) (2 * WeltarenUtils.DP_MULTIPLIER);
        
        //install button wrapper
        FrameLayout creditsLayoutRight = new FrameLayout(this.getContext());
        LayoutParams actionButtonFrameLayoutParams;
        // In portrait the frame fills the credits row's height; in landscape it wraps its
        // children, so its height follows the label row, which then carries 20 units of vertical
        // padding instead of 1.
        if (isPortrait) {
            actionButtonFrameLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        } else {
            actionButtonFrameLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        }
        actionButtonFrameLayoutParams.weight = 1f;
        actionButtonFrameLayoutParams.leftMargin = creditsLayoutLeftLayoutParams.rightMargin;
        // Top and bottom margins are twice the internal margin, e.g. 10 px each for a 5 px margin.
        actionButtonFrameLayoutParams.topMargin = offerInfoLayoutInternalMargins * 2;
        actionButtonFrameLayoutParams.bottomMargin = actionButtonFrameLayoutParams.topMargin;
        
        //install button      
        mActionButton = new Button(context);
        mActionButton.setTypeface(Typeface.SANS_SERIF);
        // The button fills the frame, and the label overlay also fills it, so the two cover the
        // same area.
        LayoutParams actionButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mActionButton.setBackgroundColor(INSTALL_BUTTON_COLOR);
        // The label is the button's sibling in its frame; a raised (elevated) button would be drawn over it.
        mActionButton.setStateListAnimator(null);
        
        // The overlay is added to the frame after the button, so it draws above it; its gravity
        // centres the label row inside the button's area.
        RelativeLayout actionButtonRelativeLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams actionButtonRelativeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        actionButtonRelativeLayout.setGravity(Gravity.CENTER);
        
        LinearLayout centerInActionButtonView = new LinearLayout(getContext());
        LayoutParams centerInActionButtonViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerInActionButtonView.setGravity(Gravity.CENTER);
        // Portrait padding is 5 units left and right and 1 top and bottom; landscape keeps 5 at
        // the sides but uses 20 top and bottom.
        if(isPortrait) {
        	int centerInActionButtonViewPaddingGeneral = (int)WeltarenUtils.getValueInDP(context, 1);
        	int centerInActionButtonViewPaddingLeftRight = (int)WeltarenUtils.getValueInDP(context, 5);
        	centerInActionButtonView.setPadding(centerInActionButtonViewPaddingLeftRight, 
        			centerInActionButtonViewPaddingGeneral, centerInActionButtonViewPaddingLeftRight,	
        			centerInActionButtonViewPaddingGeneral);
        } else {
        	int centerInActionButtonViewPaddingTopBottom = (int)WeltarenUtils.getValueInDP(context, 20);
        	int centerInActionButtonViewPaddingLeftRight = (int)WeltarenUtils.getValueInDP(context, 5);
        	centerInActionButtonView.setPadding(centerInActionButtonViewPaddingLeftRight, 
        			centerInActionButtonViewPaddingTopBottom, centerInActionButtonViewPaddingLeftRight,	
        			centerInActionButtonViewPaddingTopBottom);
        } // end if
        
        //price term text and icon
        offerPriceTermTextView = new TextView(context);
        offerPriceTermTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.04f));
        offerPriceTermTextView.setTextColor(Color.parseColor("#FFFCFCFE"));
        LayoutParams offerPriceTermTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 17);
        offerPriceTermTextView.setMaxLines(1);
        
        mThreeDotsTV = new WeltarenAnimatedTextView(context);
        mThreeDotsTV.setTextColor(Color.parseColor("#FFFCFCFE"));
        mThreeDotsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.045f));
        // Set width of 14 times DP_MULTIPLIER, so the label row's width does not change with the
        // dots view's text.
        LayoutParams offerPriceTerm3DotsTextViewLayoutParams = new LayoutParams((int)(14 * WeltarenUtils.DP_MULTIPLIER), LayoutParams.MATCH_PARENT, 17);

        offerPriceTermImageView = new ImageView(context);
        LayoutParams offerPriceTermImageViewLayoutParams = new LayoutParams((int)(32 * WeltarenUtils.DP_MULTIPLIER), LayoutParams.MATCH_PARENT, 17);
        offerPriceTermImageView.setId(7);
        // CENTER_INSIDE scales the image down to fit its box, 32 units wide, when needed, but
        // never enlarges it.
        offerPriceTermImageView.setScaleType(ScaleType.CENTER_INSIDE);

        windowView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The close button starts with a transparent background; its icon arrives later as the
        // background through the asset callback below.
        closeButton = new ImageButton(context);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        int closeButtonSize = (int) WeltarenUtils.getValueInDP(getContext(), 21);
        int closeButtonMargins = (int) WeltarenUtils.getValueInDP(getContext(), 12);
        // A 21-unit square pinned to the top-right corner of windowView, 12 units in from each
        // edge.
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.RIGHT|Gravity.TOP);
        closeButtonLayoutParams.setMargins(closeButtonMargins, closeButtonMargins, closeButtonMargins, closeButtonMargins);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        
        // Requests the close icon bitmap; onSuccess turns it into the button's background.
        WeltarenAssets.getBitmapAsset(context, WeltarenAssets.CLOSE_ICON_FILE_NAME, new VolleyImageListener() {
			
			@Override
			public void onSuccess(Bitmap responseBitmap) {
		        // A BitmapDrawable used as a background is stretched to the button's 21-unit
		        // bounds.
		        BitmapDrawable d = new BitmapDrawable(responseBitmap);
		        closeButton.setBackgroundDrawable(d);
			}
			
			// Failure leaves the transparent background in place: the button stays sized and
			// placed but shows nothing.
			@Override
			public void onFailure() {
				
			}
		});

        // All layout parameters are attached here, before any view joins its parent; several
        // children of FrameLayouts receive LinearLayout.LayoutParams, which the parent converts
        // when addView runs.
        mActionButton.setLayoutParams(actionButtonLayoutParams);
        creditsLayoutRight.setLayoutParams(actionButtonFrameLayoutParams);
        imageLayout.setLayoutParams(imageLayoutParams);
        offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
        offerInfoCirclesLayout.setLayoutParams(offerInfoCirclesLayoutParams);
        offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
        offerCurrencyImageView.setLayoutParams(creditIconLayoutParams);
        offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
        offerCreditOnlyNumberTextView.setLayoutParams(offerCreditOnlyNumberTextViewLayoutParams);
        offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);

        creditsLayout.setLayoutParams(creditsLayoutParams);
        creditsLayoutLeft.setLayoutParams(creditsLayoutLeftLayoutParams);
        offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        offerDescriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
        offerMainTextLayout.setLayoutParams(offerMainTextLayoutParams);
        separator1.setLayoutParams(separatorLayoutParams1);
        separator2.setLayoutParams(separatorLayoutParams2);
        contentView.setLayoutParams(contentLayoutParams);
        actionButtonRelativeLayout.setLayoutParams(actionButtonRelativeLayoutParams);
        centerInActionButtonView.setLayoutParams(centerInActionButtonViewLayoutParams);
        offerPriceTermTextView.setLayoutParams(offerPriceTermTextViewLayoutParams);
        mThreeDotsTV.setLayoutParams(offerPriceTerm3DotsTextViewLayoutParams);
        
        // Assembly runs from the inside out; addView order sets the on-screen order inside
        // LinearLayouts and the drawing order inside FrameLayouts.
        imageLayout.addView(offerImageView);

        offerMainTextLayout.addView(offerTitleTextView);
        offerMainTextLayout.addView(offerDescriptionTextView);
        offerInfoLayout.addView(offerMainTextLayout);
        offerInfoLayout.addView(separator1);
        // Currency icon on the left, credit text column to its right.
        creditsLayoutLeft.addView(offerCurrencyImageView);
        creditsLayoutLeft.addView(offerCreditTextWrapper);
        offerCreditTextWrapper.addView(offerCreditOnlyNumberTextView);
        offerCreditTextWrapper.addView(offerCreditTextView);
        creditsLayout.addView(creditsLayoutLeft);
        creditsLayout.addView(creditsLayoutRight);
        // Button first and label overlay second, so the overlay draws above the button.
        creditsLayoutRight.addView(mActionButton);
        creditsLayoutRight.addView(actionButtonRelativeLayout);
        actionButtonRelativeLayout.addView(centerInActionButtonView);
        // The label row reads left to right: price-term image, price-term text, dots.
        centerInActionButtonView.addView(offerPriceTermImageView);
        centerInActionButtonView.addView(offerPriceTermTextView);
        centerInActionButtonView.addView(mThreeDotsTV);
        // The info pane's top-to-bottom order is text block, separator, icon row, separator,
        // credits row, matching the weights set above.
        offerInfoLayout.addView(offerInfoCirclesLayout);
        offerInfoLayout.addView(separator2);
        offerInfoLayout.addView(creditsLayout);

        contentView.addView(imageLayout);
        contentView.addView(offerInfoLayout);
        windowView.addView(contentView);
        // Added after contentView so the close button draws above whichever pane occupies the
        // corner.
        windowView.addView(closeButton);
        addView(windowView);

        // Runs last because it fills offerInfoCirclesLayout, which by now is built and attached.
        addCircleIconPlaceHolders(context, offerInfoCirclesLayout, isPortrait, isShowingRating);
    }
    
    /**
     * Builds up to five icon columns (time estimate, CPE, category, price, rating) inside a
     * horizontal scroll view, so a row wider than its space scrolls instead of being squeezed. All
     * five sets of views are always created and stored in fields, but the rating column is
     * attached only when isShowingRating is true.
     */
    private void addCircleIconPlaceHolders(Context context, LinearLayout offerInfoCirclesLayout,
            boolean isPortrait, boolean isShowingRating) {
        HorizontalScrollView iconsScrollView = new HorizontalScrollView(context);
        LayoutParams iconsScrollViewLPs = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconsScrollViewLPs.gravity = Gravity.CENTER;
        iconsScrollView.setLayoutParams(iconsScrollViewLPs);
        // Both scroll bars are hidden, so nothing on screen shows that the row can scroll.
        iconsScrollView.setHorizontalScrollBarEnabled(false);
        iconsScrollView.setVerticalScrollBarEnabled(false);
        offerInfoCirclesLayout.addView(iconsScrollView);

        LinearLayout iconsScrollViewInternal = new LinearLayout(context);
        iconsScrollViewInternal.setOrientation(LinearLayout.HORIZONTAL);
        // The inner row reuses the scroll view's LayoutParams object, so a change to that object
        // affects both views.
        iconsScrollViewInternal.setLayoutParams(iconsScrollViewLPs);

        int iconEdgeSize;
        int iconRightMargins;
        int iconTopMargins;
        int iconBottomMargins;

        // All sizes are fractions of WeltarenUtils.ORIENTATION_INDEPENDENT_SCREEN_PIXELS. For a value
        // of 1000, portrait icons are 130 px wide, with a 50 px gap when rating is shown (five
        // icons) or 120 px without it (four icons). Landscape icons are 140 px with a 48 px gap.
        if (isPortrait) {

            // Total row widths for the sizes in the comment above: portrait with rating 5 * 130 +
            // 4 * 50 = 850 px, without it 4 * 130 + 3 * 120 = 880 px; landscape 5 * 140 + 4 * 48 =
            // 892 px or 4 * 140 + 3 * 48 = 704 px. Each product is truncated to int, so a value of
            // 1080 gives (int)(1080 * 0.13) = 140.
            iconRightMargins = (int) (WeltarenUtils.ORIENTATION_INDEPENDENT_SCREEN_PIXELS * ((isShowingRating ? 0.05f : 0.12f))); // By screen percentage
            // The left margins is defined by the scroll view
            iconTopMargins = 0;
            // Top and bottom margins are 0 in both branches, so the frame and icon margins set
            // below add no space.
            iconBottomMargins = 0;
            iconEdgeSize = (int) (WeltarenUtils.ORIENTATION_INDEPENDENT_SCREEN_PIXELS * 0.13);

        } else {

            iconTopMargins = 0;
            iconBottomMargins = 0;
            iconRightMargins = (int)(WeltarenUtils.ORIENTATION_INDEPENDENT_SCREEN_PIXELS * 0.048);
            iconEdgeSize = (int) (WeltarenUtils.ORIENTATION_INDEPENDENT_SCREEN_PIXELS * 0.14);
        }

        // Lp of the circle's frame view to allow defining the top margin of the
        // icons.
        LayoutParams circleIconFrameLayoutParams = new LayoutParams(iconEdgeSize, iconEdgeSize);
        // A single params object is shared by all five icon frames, as are the other params
        // objects below, so editing one after this point changes every icon that uses it.
        circleIconFrameLayoutParams.topMargin = iconTopMargins;

        // Lp of the icon ImageView, to allow defining of white circle.
        LayoutParams circleIconParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        circleIconParams.setMargins(0, 0, 0, iconBottomMargins);

        // Lp of the icon's LinearLayout. Defines the right margins of the icon,
        // which will also be the left margin of the next icon.
        LayoutParams circleIconWrapperParams = new LayoutParams(iconEdgeSize, LayoutParams.WRAP_CONTENT);
        // Each column's right margin is the gap to the next column; the first column has no left
        // margin.
        circleIconWrapperParams.rightMargin = iconRightMargins;
        circleIconWrapperParams.gravity = Gravity.CENTER_VERTICAL;

        // Lp for the circle view of the last icon, which doesn't
        // have right margin.
        LayoutParams circleIconWrapperMostRightParams = new LayoutParams(iconEdgeSize, LayoutParams.WRAP_CONTENT);
        circleIconWrapperMostRightParams.gravity = Gravity.CENTER_VERTICAL;

        // Lp of the TextView under the icon.
        LayoutParams circleIconTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Caption size for all five icons, 3 % of the screen-based size.
        float iconTextSize = WeltarenUtils.getTextSizeInScreenPercentPixels(0.03f);

        // Layout with LinearLayout as parent which wraps the frame layout with
        // the image icon with the text below.
        LinearLayout circleIconTimeEstWrapper = new LinearLayout(context);
        circleIconTimeEstWrapper.setLayoutParams(circleIconWrapperParams);
        circleIconTimeEstWrapper.setOrientation(LinearLayout.VERTICAL);

        FrameLayout circleIconFrameLayoutTimeEst = new FrameLayout(context);
        circleIconFrameLayoutTimeEst.setLayoutParams(circleIconFrameLayoutParams);
        
        mCircleTimeEstIV = new ImageView(context);
        mCircleTimeEstIV.setLayoutParams(circleIconParams);

        mCircleIconTimeEst = new LinearLayout(context);
        mCircleIconTimeEst.setLayoutParams(circleIconParams);

        mCircleIconTimeEstTV = new TextView(context);
        mCircleIconTimeEstTV.setLayoutParams(circleIconTextViewParams);
        mCircleIconTimeEstTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mCircleIconTimeEstTV.setTextColor(Color.parseColor("#ff505050"));
        mCircleIconTimeEstTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        // Exactly two lines of caption height for every icon, so the columns line up whatever
        // their text.
        mCircleIconTimeEstTV.setMinLines(2);
        mCircleIconTimeEstTV.setMaxLines(2);
        mCircleIconTimeEstTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Layout with LinearLayout as parent which wraps the frame layout with
        // the image icon with the text below.
        LinearLayout circleIconCpeWrapper = new LinearLayout(context);
        circleIconCpeWrapper.setLayoutParams(circleIconWrapperParams);
        circleIconCpeWrapper.setOrientation(LinearLayout.VERTICAL);

        FrameLayout circleIconFrameLayoutCpe = new FrameLayout(context);
        circleIconFrameLayoutCpe.setLayoutParams(circleIconFrameLayoutParams);

        mCircleCpeIV = new ImageView(context);
        mCircleCpeIV.setLayoutParams(circleIconParams);

        mCircleIconCPE = new LinearLayout(context);
        mCircleIconCPE.setLayoutParams(circleIconParams);

        mCircleIconCpeTV = new TextView(context);
        mCircleIconCpeTV.setLayoutParams(circleIconTextViewParams);
        mCircleIconCpeTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mCircleIconCpeTV.setTextColor(Color.parseColor("#ff505050"));
        mCircleIconCpeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        mCircleIconCpeTV.setMinLines(2);
        mCircleIconCpeTV.setMaxLines(2);
        mCircleIconCpeTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Layout with LinearLayout as parent which wraps the frame layout with
        // the image icon with the text below.
        LinearLayout circleIconCategoryWrapper = new LinearLayout(context);
        circleIconCategoryWrapper.setLayoutParams(circleIconWrapperParams);
        circleIconCategoryWrapper.setOrientation(LinearLayout.VERTICAL);

        FrameLayout circleIconFrameLayoutCategory = new FrameLayout(context);
        circleIconFrameLayoutCategory.setLayoutParams(circleIconFrameLayoutParams);

        mCircleCategoryIV = new ImageView(context);
        mCircleCategoryIV.setLayoutParams(circleIconParams);

        mCircleIconCategory = new LinearLayout(context);
        mCircleIconCategory.setLayoutParams(circleIconParams);

        mCircleIconCategoryTV = new TextView(context);
        mCircleIconCategoryTV.setLayoutParams(circleIconTextViewParams);
        mCircleIconCategoryTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mCircleIconCategoryTV.setTextColor(Color.parseColor("#ff505050"));
        mCircleIconCategoryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        mCircleIconCategoryTV.setMinLines(2);
        mCircleIconCategoryTV.setMaxLines(2);
        mCircleIconCategoryTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Layout with LinearLayout as parent which wraps the frame layout with
        // the image icon with the text below.
        LinearLayout circleIconPriceWrapper = new LinearLayout(context);
        // Price is the last column when rating is hidden and then takes the params without a right
        // margin; with rating it keeps the normal gap and rating becomes last.
        if (isShowingRating) {
            circleIconPriceWrapper.setLayoutParams(circleIconWrapperParams);
        } else {
            circleIconPriceWrapper.setLayoutParams(circleIconWrapperMostRightParams);
        }
        circleIconPriceWrapper.setOrientation(LinearLayout.VERTICAL);

        FrameLayout circleIconFrameLayoutPrice = new FrameLayout(context);
        circleIconFrameLayoutPrice.setLayoutParams(circleIconFrameLayoutParams);

        mCirclePriceIV = new ImageView(context);
        mCirclePriceIV.setLayoutParams(circleIconParams);

        mCircleIconPrice = new LinearLayout(context);
        mCircleIconPrice.setLayoutParams(circleIconParams);

        mCircleIconPriceTV = new TextView(context);
        mCircleIconPriceTV.setLayoutParams(circleIconTextViewParams);
        mCircleIconPriceTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mCircleIconPriceTV.setTextColor(Color.parseColor("#ff505050"));
        mCircleIconPriceTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        mCircleIconPriceTV.setMinLines(2);
        mCircleIconPriceTV.setMaxLines(2);
        mCircleIconPriceTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Layout with LinearLayout as parent which wraps the frame layout with
        // the image icon with the text below.
        LinearLayout circleIconRatingWrapper = new LinearLayout(context);
        // The rating column always takes the params without a right margin, as it can only appear
        // last.
        circleIconRatingWrapper.setLayoutParams(circleIconWrapperMostRightParams);
        circleIconRatingWrapper.setOrientation(LinearLayout.VERTICAL);

        FrameLayout circleIconFrameLayoutRating = new FrameLayout(context);
        circleIconFrameLayoutRating.setLayoutParams(circleIconFrameLayoutParams);

        mCircleRatingIV = new ImageView(context);
        mCircleRatingIV.setLayoutParams(circleIconParams);

        mCircleIconRating = new LinearLayout(context);
        mCircleIconRating.setLayoutParams(circleIconParams);

        mCircleIconRatingTV = new TextView(context);
        mCircleIconRatingTV.setLayoutParams(circleIconTextViewParams);
        mCircleIconRatingTV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mCircleIconRatingTV.setTextColor(Color.parseColor("#ff505050"));
        mCircleIconRatingTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        mCircleIconRatingTV.setMinLines(2);
        mCircleIconRatingTV.setMaxLines(2);
        mCircleIconRatingTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Add views to layouts
        iconsScrollView.addView(iconsScrollViewInternal);

        // In each frame the background layout goes in first and the image second, so the image
        // draws on top.
        circleIconFrameLayoutTimeEst.addView(mCircleIconTimeEst);
        circleIconFrameLayoutTimeEst.addView(mCircleTimeEstIV);
        circleIconTimeEstWrapper.addView(circleIconFrameLayoutTimeEst);
        circleIconTimeEstWrapper.addView(mCircleIconTimeEstTV);
        iconsScrollViewInternal.addView(circleIconTimeEstWrapper);

        circleIconFrameLayoutCpe.addView(mCircleIconCPE);
        circleIconFrameLayoutCpe.addView(mCircleCpeIV);
        circleIconCpeWrapper.addView(circleIconFrameLayoutCpe);
        circleIconCpeWrapper.addView(mCircleIconCpeTV);
        iconsScrollViewInternal.addView(circleIconCpeWrapper);

        circleIconFrameLayoutCategory.addView(mCircleIconCategory);
        circleIconFrameLayoutCategory.addView(mCircleCategoryIV);
        circleIconCategoryWrapper.addView(circleIconFrameLayoutCategory);
        circleIconCategoryWrapper.addView(mCircleIconCategoryTV);
        iconsScrollViewInternal.addView(circleIconCategoryWrapper);

        circleIconFrameLayoutPrice.addView(mCircleIconPrice);
        circleIconFrameLayoutPrice.addView(mCirclePriceIV);
        circleIconPriceWrapper.addView(circleIconFrameLayoutPrice);
        circleIconPriceWrapper.addView(mCircleIconPriceTV);
        iconsScrollViewInternal.addView(circleIconPriceWrapper);

        // Without rating, these views still exist and are returned by the getters, but they are
        // never attached, so changes to them do not show.
        if (isShowingRating) {
            circleIconFrameLayoutRating.addView(mCircleIconRating);
            circleIconFrameLayoutRating.addView(mCircleRatingIV);
            circleIconRatingWrapper.addView(circleIconFrameLayoutRating);
            circleIconRatingWrapper.addView(mCircleIconRatingTV);
            iconsScrollViewInternal.addView(circleIconRatingWrapper);
        }

    }

    /**
     * Circle icon getters return the views made in addCircleIconPlaceHolders, or null before
     * layoutOffer has run.
     */
    public LinearLayout getCircleIconTimeEst() {
        return mCircleIconTimeEst;
    }

    public LinearLayout getCircleIconCPE() {
        return mCircleIconCPE;
    }

    public LinearLayout getCircleIconCategory() {
        return mCircleIconCategory;
    }

    public LinearLayout getCircleIconPrice() {
        return mCircleIconPrice;
    }

    /**
     * Returns a view even when the rating column was not attached; see addCircleIconPlaceHolders.
     */
    public LinearLayout getCircleIconRating() {
        return mCircleIconRating;
    }

    public TextView getCircleIconTimeEstTV() {
        return mCircleIconTimeEstTV;
    }

    public TextView getCircleIconCpeTV() {
        return mCircleIconCpeTV;
    }

    public TextView getCircleIconCategoryTV() {
        return mCircleIconCategoryTV;
    }

    public TextView getCircleIconPriceTV() {
        return mCircleIconPriceTV;
    }

    public TextView getCircleIconRatingTV() {
        return mCircleIconRatingTV;
    }

    public ImageView getCircleTimeEstIV() {
        return mCircleTimeEstIV;
    }

    public ImageView getCircleCpeIV() {
        return mCircleCpeIV;
    }

    public ImageView getCircleCategoryIV() {
        return mCircleCategoryIV;
    }

    public ImageView getCirclePriceIV() {
        return mCirclePriceIV;
    }

    public ImageView getCircleRatingIV() {
        return mCircleRatingIV;
    }

    /**
     * Dots view at the end of the action button's label row.
     */
    public WeltarenAnimatedTextView getThreeDotsTV() {
        return mThreeDotsTV;
    }
}
