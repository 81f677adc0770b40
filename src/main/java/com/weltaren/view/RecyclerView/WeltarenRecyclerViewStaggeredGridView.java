/*
 * Shows offers as cards in a vertical staggered grid inside the hosting Activity. setAdsData
 * copies the array into mAdInfoList and notifies OfferAdapter. The adapter gives each card a
 * LinearLayout holding one OfferItemView and fills it from the offer at that position. Images
 * arrive later through UrlImageViewHelper and WeltarenAssets callbacks. A tap looks up the offer
 * in the same list by the holder's position and hands it, with the card's on-screen centre, to the
 * parent activity, which must be an OfferWallActivity.
 */
package com.weltaren.view.RecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.InsetInformation;
import com.weltaren.imagecache.UrlImageViewCallback;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.OfferWallActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A vertical staggered grid with one card per WeltarenOffer. The whole offer list is replaced on each
 * setAdsData call.
 */
public class WeltarenRecyclerViewStaggeredGridView extends RecyclerView {


    private static final String TAG = "WeltarenRecyclerViewStaggeredGridView";
    /**
     * Five dp, applied on all four sides of every item by WeltarenAdItemDecoration. Neighbouring
     * cards end up 10 dp apart, with 5 dp at the outer edges.
     */
    private static final int INTER_ITEM_SPACING = (int) (5 * WeltarenUtils.DP_MULTIPLIER);

    /**
     * Reachable only from inside this class; it sets none of the fields, so the list, adapter,
     * layout manager and parent activity stay null.
     */
    private WeltarenRecyclerViewStaggeredGridView(Context context) {
        super(context);
    }

    /**
     * Read by getItemCount, onBindViewHolder and the click handler; setAdsData swaps in a new list
     * rather than editing this one.
     */
    private ArrayList<WeltarenOffer> mAdInfoList;
    private OfferAdapter mRecyclerViewAdAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Used as the context for asset loading and, on a click, cast to OfferWallActivity to report
     * the tapped offer.
     */
    private Activity mParentActivity;

    /**
     * numberOfColumns becomes the span count of the layout manager; the adapter starts with an
     * empty list, so the grid is empty until setAdsData.
     */
    public WeltarenRecyclerViewStaggeredGridView(Activity activity,int numberOfColumns) {
        super(activity);
        mParentActivity = activity;
        mAdInfoList = new ArrayList<WeltarenOffer>();

        LayoutParams recyclerViewLPs = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        setLayoutParams(recyclerViewLPs);
        // False means RecyclerView may change its own size when the adapter's contents change, so
        // it lays itself out again.
        setHasFixedSize(false);
        setItemAnimator(new DefaultItemAnimator());
        addItemDecoration(new WeltarenAdItemDecoration(INTER_ITEM_SPACING));
        setBackgroundColor(Color.BLACK);
        mLayoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(mLayoutManager);
        mRecyclerViewAdAdapter = new OfferAdapter();
        setAdapter(mRecyclerViewAdAdapter);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Changes the span count on the existing layout manager, which lays the current cards out
     * again in the new number of columns.
     */
    public void setNumberOfColumns(int numOfColumns){
        mLayoutManager.setSpanCount(numOfColumns);
    }

    /**
     * The loop throws on a null array; an empty array gives an empty grid. notifyDataSetChanged
     * makes every visible card rebind against the new list.
     */
    public void setAdsData(WeltarenOffer[]  weltarenOffers){
        mAdInfoList = new ArrayList<WeltarenOffer>();
        for (WeltarenOffer weltarenOffer: weltarenOffers){
            mAdInfoList.add(weltarenOffer);
        }
        mRecyclerViewAdAdapter.notifyDataSetChanged();
    }

    public class OfferAdapter extends RecyclerView.Adapter<OffersFragmentViewHolder> {


        @Override
        public int getItemCount() {
            return mAdInfoList.size();
        }

        @Override
        public void onBindViewHolder(OffersFragmentViewHolder offersFragmentViewHolder, int position) {


            final WeltarenOffer offer = mAdInfoList.get(position);
            final OfferItemView offerItemView = offersFragmentViewHolder.getOfferItemView();

            // Insets scale with the display width, e.g. a width of 1080 px gives 77 px left and
            // right and 135 px top and bottom for the offer image.
            final int leftRightDefaultBGPadding = WeltarenUtils.sDisplayWidth/14;
            final int topBottomDefaultBGPadding = WeltarenUtils.sDisplayWidth/8;
            boolean isOfferForAccumulation = offer.getIsOfferForAccumulation();

            final TextView offerTitleTV = offerItemView.getOfferTitleTextView();
            offerTitleTV.setText(offer.getTitle());
            offerTitleTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            offerTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            UrlImageViewHelper.setUrlDrawable(offerItemView.getOfferImageView(), offer.getSquareImageUrl(), 0,new UrlImageViewCallback()  {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // Only images fetched over the network get the pop-in: a 300 ms scale from 0
                    // to 1 about the view's centre with overshoot. Cached images show at once.
                    if (!loadedFromCache) {
                        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                        scale.setDuration(300);
                        scale.setInterpolator(new OvershootInterpolator());
                        imageView.startAnimation(scale);
                    }
                    else{
                        Log.i(TAG,"loadedFromCache: "+loadedFromCache);
                    }
                }
            }, new InsetInformation(leftRightDefaultBGPadding,topBottomDefaultBGPadding,
                    leftRightDefaultBGPadding,
                    topBottomDefaultBGPadding));

            final ImageView offerCurrencyIV = offerItemView.getOfferCurrencyImageView();
            // Accumulation offers show a bundled asset in the currency slot; other offers load the
            // offer's own currency image URL.
            if (isOfferForAccumulation) {
                WeltarenAssets.getBitmapAsset(mParentActivity, WeltarenAssets.OFFER_ACCUMULATION_ICON_FILE_NAME, new VolleyImageListener() {
                    @Override
                    public void onSuccess(Bitmap responseBitmap) {
                        offerCurrencyIV.setImageBitmap(responseBitmap);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {

                if (Weltaren.verbose)Log.i(TAG,"offer.getCurrencyImageUrl() "+offer.getCurrencyImageUrl());
                UrlImageViewHelper.setUrlDrawable(offerCurrencyIV, offer.getCurrencyImageUrl(), 0, null ,null);
            }

            // The default pattern follows the default locale; with the separator hidden, a whole
            // value such as 150.0 prints as 150.
            DecimalFormat format = new DecimalFormat() ;
            format.setDecimalSeparatorAlwaysShown(false) ;
            // Set the formatted offer points according to the accumulation mode
            String creditToShow;
            if (offer.getIsOfferForAccumulation()) {
                creditToShow = format.format(offer.getAccumulationOfferPoints());
            } else {
                creditToShow = format.format(offer.getCredits());
            }
            final TextView offerCreditTV = offerItemView.getOfferCreditTextView() ;
            offerCreditTV.setText(creditToShow);
            offerCreditTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            offerCreditTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);


            // APK offers always use the APK asset for the price-term icon; other offers get the
            // icon chosen for their ad type.
            if (offer.getIsApkOffer()){
                WeltarenAssets.getBitmapAsset(mParentActivity, WeltarenAssets.APK_OFFER_ICON_FILE_NAME, new VolleyImageListener() {
                    @Override
                    public void onSuccess(Bitmap responseBitmap) {
                        offerItemView.getOfferPriceTermImageView().setImageBitmap(responseBitmap);
                    }

                    @Override
                    public void onFailure() {

                    }
                }) ;
            }
            else {
                WeltarenAdType type = offer.getType();
                WeltarenAssets.iconForAdType(getContext(), type, new VolleyImageListener() {
                    @Override
                    public void onSuccess(Bitmap responseBitmap) {
                        offerItemView.getOfferPriceTermImageView().setImageBitmap(responseBitmap);
                    }

                    @Override
                    public void onFailure() {

                    }
                }) ;
            }

            final TextView priceTermTV = offerItemView.getOfferPriceTextView();
            String priceTerm = WeltarenLocalisation.getLocalizedPriceTerm(offer.getPrice());
            priceTermTV.setText(priceTerm);
            priceTermTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            priceTermTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

            TextView bottomDescriptionTV = offerItemView.getOfferDescriptionTextView() ;
            // Visibility is set on both branches because a recycled holder may still be GONE from
            // an earlier video offer.
            if (offer.getType() == WeltarenAdType.VIDEO) {
                bottomDescriptionTV.setVisibility(View.GONE);
            } else{
                bottomDescriptionTV.setVisibility(View.VISIBLE);
                bottomDescriptionTV.setText(offer.getDescription());
                bottomDescriptionTV.setTextColor(Color.parseColor("#ff5b5b5b"));
                bottomDescriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
            // Tags the item view with the offer's ad id after every bind, so a recycled card never
            // keeps the previous offer's id.
            offerItemView.setAdId(offer.getAdId());

        }

        /**
         * Every holder gets a fresh wrapper that fills its column's width and wraps its content's
         * height. viewType is ignored, since all cards share one layout.
         */
        @Override
        public OffersFragmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            MarginLayoutParams viewHolderParentLPs = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout viewHolderParent = new LinearLayout(viewGroup.getContext());
            viewHolderParent.setLayoutParams(viewHolderParentLPs);
            return new OffersFragmentViewHolder(viewHolderParent);
        }


    }


    /**
     * Creates one OfferItemView per holder, adds it into the wrapper and attaches the click
     * listener to the wrapper. Binding then only changes the view's contents.
     */
    public class OffersFragmentViewHolder extends RecyclerView.ViewHolder {

        private OfferItemView mOfferItemView;

        public OffersFragmentViewHolder(LinearLayout parent) {
            super(parent);
            Context context = parent.getContext();
            mOfferItemView = new OfferItemView(context);
            setOnItemClick(parent);
            setLayout(parent);
        }

        private void setOnItemClick(LinearLayout parent) {
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Weltaren.verbose)Log.i(TAG,"item clicked position");

                    // getLocationOnScreen gives the top-left corner; adding half the measured size
                    // moves it to the centre. For example, (100, 400) with a 300×200 view becomes
                    // (250, 500).
                    int[] location = new int[2];
                    mOfferItemView.getLocationOnScreen(location);
                    location[OfferItemView.X_COORD_INDEX] +=mOfferItemView.getMeasuredWidth()/2;
                    location[OfferItemView.Y_COORD_INDEX] += mOfferItemView.getMeasuredHeight()/2;

                    ((OfferWallActivity)mParentActivity).offerWallItemClicked(mAdInfoList.get(getPosition()),location);
                }
            });
        }

        private void setLayout(LinearLayout parent){
            parent.addView(getOfferItemView());
        }


        public OfferItemView getOfferItemView() {
            return mOfferItemView;
        }

        /**
         * Replaces only the field. The view added to the wrapper in the constructor stays in the
         * layout.
         */
        public void setOfferItemView(OfferItemView mOfferItemView) {
            this.mOfferItemView = mOfferItemView;
        }
    }

    public class WeltarenAdItemDecoration extends RecyclerView.ItemDecoration {

        private int space ;

        public WeltarenAdItemDecoration(int space){
            this.space = space ;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // Every item gets the same space on all four sides, whatever its position or span.
            outRect.left = space ;
            outRect.right = space ;
            outRect.bottom = space ;
            outRect.top = space;

        }
    }

}
