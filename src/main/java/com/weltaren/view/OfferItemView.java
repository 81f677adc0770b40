/*
 * Builds an offer card entirely in code: the constructors call layoutOffer, which creates one
 * vertical inner layout and adds it as this view's child. From top to bottom the card holds an
 * image, a bold title, a separator, and a two-column row: a currency icon with credit text, a
 * vertical line, then a price-term icon with price text. Below that come a bottom separator and a
 * one-line description. The getters hand these children to callers so they can fill in images and
 * text, while the ad id is stored on its own through setAdId.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.WeltarenUtils;

public class OfferItemView extends LinearLayout {
    private final static String TAG = "OfferItemView";
    public static final int X_COORD_INDEX = 0;
    public static final int Y_COORD_INDEX = 1;
    /**
     * One dp scaled by WeltarenUtils.DP_MULTIPLIER and computed once when the class loads. Each
     * use casts it to int, so a multiplier of 1.5 gives a 1-pixel line.
     */
    private static final float SEPARATOR_SIZE = 1.0f * WeltarenUtils.DP_MULTIPLIER;
    /**
     * Holds 0 until setAdId is called, since nothing else in this class writes it.
     */
    protected int mAdId;
    protected ScaleImageView offerImageView;
    protected TextView offerTitleTextView;
    protected ImageView offerCurrencyImageView;
    protected TextView offerCreditTextView;
    protected ImageView offerPriceTermImageView;
    protected TextView offerPriceTextView;
    protected View offerBottomHorizontalSeparatorView;
    protected TextView offerDescriptionTextView;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * layoutOffer runs here, so every child field is non-null once construction returns. A
     * subclass that overrides layoutOffer gets called before its own field initializers have run.
     */
    public OfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutOffer(context);
    }

    public OfferItemView(Context context) {
        // Passes null attributes so that both constructors build the same hierarchy.
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * <p>Method that sets the integer ad id to this particular OfferItemView.
     * <p>This method needs to be called when setting the necessary values of this OfferItemView
     *
     */
    public void setAdId(int id) {
        mAdId = id;
    }

    /**
     * <p>Returns the ad id for the offer item view
     *
     */
    public int getAdId() {
        return mAdId;
    }

    /**
     * <p>Returns the image view for the offer item view
     */
    public ScaleImageView getOfferImageView() {
        return offerImageView;
    }

    /**
     * <p>Returns the title text view for the offer item view
     */
    public TextView getOfferTitleTextView() {
        return offerTitleTextView;
    }

    /**
     * <p>Returns the currency image view for the offer item view
     */
    public ImageView getOfferCurrencyImageView() {
        return offerCurrencyImageView;
    }

    /**
     * <p>Returns the credit text view for the offer item view
     */
    public TextView getOfferCreditTextView() {
        return offerCreditTextView;
    }

    /**
     * <p>Returns the image view for the offer price term
     */
    public ImageView getOfferPriceTermImageView() {
        return offerPriceTermImageView;
    }

    /**
     * <p>Returns the price text view for the offer item view
     */
    public TextView getOfferPriceTextView() {
        return offerPriceTextView;
    }

    /**
     * <p>Returns the horizontal separator View at the bottom of the offer item view.
     */
    public View getOfferBottomHorizontalSeparatorView() {
        return offerBottomHorizontalSeparatorView;
    }

    /**
     * <p>Returns the description text view of the offer item view.
     */
    public TextView getOfferDescriptionTextView() {
        return offerDescriptionTextView;
    }

    /**
     * <p>Lays out the view for the offer item view
     */
    protected void layoutOffer(Context ctx) {

        LinearLayout offerlayout = new LinearLayout(ctx);
        offerlayout.setOrientation(VERTICAL);
        offerlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // A single RectShape is shared by the gradient layer and the white layer, so both draw the
        // same rectangle geometry.
        RectShape rectShape = new RectShape();
        ShapeDrawable graysParallShape = new ShapeDrawable(rectShape);
        // ShapeDrawable calls resize whenever its bounds change, so the gradient is rebuilt to
        // span the drawable's current height.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient is vertical, running from y=0 to the drawable's height, and repeats
                // outside that range.
                LinearGradient gradient = new LinearGradient(0, 0, 0, height, new int[]{Color.parseColor("#ff333333"), Color.parseColor("#ff666666"), Color.parseColor("#ff999999"), Color.parseColor("#ffcccccc")}, new float[]{1, 1, 1, 1}, Shader.TileMode.REPEAT);
                return gradient;
            }
        };
        graysParallShape.setShaderFactory(shaderFactory);

        ShapeDrawable whiteParallShape = new ShapeDrawable(rectShape);
        whiteParallShape.getPaint().setStyle(Paint.Style.FILL);
        whiteParallShape.getPaint().setColor(Color.WHITE);

        // Layer 0, the gradient, is drawn first and layer 1, the white fill, is drawn over it.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{graysParallShape, whiteParallShape});
        // Only the white layer is inset, by 1 dp on the right and bottom, so a strip of the
        // gradient layer stays visible along those two edges. With a multiplier of 2 the strip is
        // 2 pixels wide.
        layerDrawable.setLayerInset(1, 0, 0, (int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER));
        offerlayout.setBackgroundDrawable(layerDrawable);

        offerImageView = new ScaleImageView(ctx);
        // Within the vertical layout the image weight of 17, the title weight of 1 and the credits
        // row weight of 17 split any leftover height 17:1:17. The separators and the description
        // get none of it.
        LinearLayout.LayoutParams offerImageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
        // The 1 dp right margin keeps the image from covering the exposed right-hand strip of the
        // background.
        offerImageViewParams.setMargins(0, 0, (int) (1.0f * WeltarenUtils.DP_MULTIPLIER), 0);
        offerImageView.setLayoutParams(offerImageViewParams);
        offerlayout.addView(offerImageView);

        offerTitleTextView = new TextView(ctx);
        offerTitleTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerTitleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        LinearLayout.LayoutParams offerTitleTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        // Insets the title 7 dp from the sides and 10 dp from its neighbours above and below.
        offerTitleTextViewLayoutParams.setMargins((int) (7.0f * WeltarenUtils.DP_MULTIPLIER), (int) (10.0f * WeltarenUtils.DP_MULTIPLIER), (int) (7.0f * WeltarenUtils.DP_MULTIPLIER), (int) (10.0f * WeltarenUtils.DP_MULTIPLIER));
        offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);

        offerlayout.addView(offerTitleTextView);

        View titleSeparatorView = new View(ctx);
        // A full-width horizontal line that is SEPARATOR_SIZE pixels tall.
        LinearLayout.LayoutParams titleSeparatorViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ((int) SEPARATOR_SIZE));
        titleSeparatorView.setLayoutParams(titleSeparatorViewParams);
        titleSeparatorView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        offerlayout.addView(titleSeparatorView);

        // Add second row
        LinearLayout creditsLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams creditsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 17);
        creditsLayoutParams.setMargins((int) ((3.0f * WeltarenUtils.DP_MULTIPLIER)), (int) (10.0f * WeltarenUtils.DP_MULTIPLIER), (int) ((3.0f * WeltarenUtils.DP_MULTIPLIER)), (int) (10.0f * WeltarenUtils.DP_MULTIPLIER));
        creditsLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        creditsLayout.setId(1);

        LinearLayout creditsLayoutLeft = new LinearLayout(ctx);
        // The left and right halves both use width 0 with weight 1, so they split the row's width
        // equally after the separator's fixed width is taken out.
        LinearLayout.LayoutParams creditsLayoutLeftLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        creditsLayoutLeft.setGravity(Gravity.CENTER);
        creditsLayoutLeft.setId(2);

        offerCurrencyImageView = new ImageView(ctx);
        // Fixed 25 by 25 dp icon box. FIT_CENTER scales the image into the area left after the 1
        // dp padding, so with a multiplier of 2 the box is 50 px and the image fits in 46 px.
        LinearLayout.LayoutParams creditIconLayoutParams = new LinearLayout.LayoutParams((int) (25 * WeltarenUtils.DP_MULTIPLIER), (int) (25 * WeltarenUtils.DP_MULTIPLIER), Gravity.CENTER);
        offerCurrencyImageView.setId(5);
        offerCurrencyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        offerCurrencyImageView.setPadding((int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER));

        offerCreditTextView = new TextView(ctx);
        offerCreditTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerCreditTextView.setTypeface(Typeface.SANS_SERIF);
        // The credit text stays on one line and is cut with an ellipsis at the end when too long.
        offerCreditTextView.setSingleLine();
        offerCreditTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 17);

        offerCreditTextViewLayoutParams.leftMargin = (int) (1.0f * WeltarenUtils.DP_MULTIPLIER);
        offerCreditTextViewLayoutParams.topMargin = (int) (3.0f * WeltarenUtils.DP_MULTIPLIER);

        offerCreditTextView.setId(6);

        View verticalSeparatorView = new View(ctx);
        // A vertical line SEPARATOR_SIZE pixels wide that stretches to the row's height between
        // the two halves.
        LinearLayout.LayoutParams verticalSeparatorViewParams = new LinearLayout.LayoutParams(((int) SEPARATOR_SIZE), LayoutParams.FILL_PARENT);
        verticalSeparatorView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        verticalSeparatorView.setId(3);

        LinearLayout creditsLayoutRight = new LinearLayout(ctx);
        // Unlike the left half, the right half fills the row's height.
        LinearLayout.LayoutParams creditsLayoutRightLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
        creditsLayoutRight.setId(4);
        creditsLayoutRight.setGravity(Gravity.CENTER);

        offerPriceTermImageView = new ImageView(ctx);
        LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams((int) (20 * WeltarenUtils.DP_MULTIPLIER), (int) (20 * WeltarenUtils.DP_MULTIPLIER), Gravity.CENTER);
        // The icon keeps its fixed 20 dp width and also gets weight 6, while the price text starts
        // at width 0 with weight 20. The right half's leftover width is split 6:20 between them,
        // so 260 spare pixels give 60 to the icon and 200 to the price.
        offerPriceTermImageViewLayoutParams.weight = 6;
        offerPriceTermImageViewLayoutParams.leftMargin = (int) (2 * WeltarenUtils.DP_MULTIPLIER);

        offerPriceTermImageView.setId(7);
        offerPriceTermImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        offerPriceTermImageView.setPadding((int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER), (int) (1.0f * WeltarenUtils.DP_MULTIPLIER));

        LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 17);
        offerPriceTextViewLayoutParams.weight = 20;

        offerPriceTextView = new TextView(ctx);
        offerPriceTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerPriceTextView.setTypeface(Typeface.SANS_SERIF);
        offerPriceTextView.setSingleLine();
        offerPriceTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);

        // Centers the price text inside the width that the weights give it.
        offerPriceTextView.setGravity(Gravity.CENTER);

        // The order of addView calls sets the left-to-right order: left half, separator, right
        // half.
        creditsLayout.setLayoutParams(creditsLayoutParams);
        offerlayout.addView(creditsLayout);

        creditsLayoutLeft.setLayoutParams(creditsLayoutLeftLayoutParams);
        creditsLayout.addView(creditsLayoutLeft);

        verticalSeparatorView.setLayoutParams(verticalSeparatorViewParams);
        creditsLayout.addView(verticalSeparatorView);

        creditsLayoutRight.setLayoutParams(creditsLayoutRightLayoutParams);
        creditsLayout.addView(creditsLayoutRight);

        // Layout params are attached just before each child is added, so every child carries its
        // params when it enters its parent.
        offerCurrencyImageView.setLayoutParams(creditIconLayoutParams);
        offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
        creditsLayoutLeft.addView(offerCurrencyImageView);
        creditsLayoutLeft.addView(offerCreditTextView);

        offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
        offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
        creditsLayoutRight.addView(offerPriceTermImageView);
        creditsLayoutRight.addView(offerPriceTextView);
        creditsLayoutRight.setGravity(Gravity.CENTER);

        offerBottomHorizontalSeparatorView = new View(ctx);
        LinearLayout.LayoutParams offerBottomHorizontalSeparatorViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ((int) SEPARATOR_SIZE));
        offerBottomHorizontalSeparatorView.setLayoutParams(offerBottomHorizontalSeparatorViewParams);
        offerBottomHorizontalSeparatorView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        // Unlike the title separator, this one is kept in a field, so callers can reach it through
        // getOfferBottomHorizontalSeparatorView.
        offerBottomHorizontalSeparatorView.setId(8);
        offerlayout.addView(offerBottomHorizontalSeparatorView);

        offerDescriptionTextView = new TextView(ctx);
        offerDescriptionTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerDescriptionTextView.setTypeface(Typeface.SANS_SERIF);
        LinearLayout.LayoutParams offerDescriptionTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        offerDescriptionTextViewLayoutParams.setMargins((int) (7.0f * WeltarenUtils.DP_MULTIPLIER), (int) (10.0f * WeltarenUtils.DP_MULTIPLIER), (int) (7.0f * WeltarenUtils.DP_MULTIPLIER), (int) (10.0f * WeltarenUtils.DP_MULTIPLIER));
        // Limits the description to one line and ellipsizes its end when it is too long.
        offerDescriptionTextView.setMaxLines(1);
        offerDescriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
        offerDescriptionTextView.setSingleLine();
        offerDescriptionTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // setSingleLine turns horizontal scrolling on, and this later call turns it off again.
        // Swapping the two calls would leave scrolling on.
        offerDescriptionTextView.setHorizontallyScrolling(false);

        offerlayout.addView(offerDescriptionTextView);

        // The inner layout is this view's only direct child, and everything the getters return
        // sits inside it.
        this.addView(offerlayout);
    }

}
