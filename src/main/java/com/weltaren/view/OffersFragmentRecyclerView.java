/*
 * Shows an offer wall: it builds its screen in code, fetches offers as JSON from the server and
 * shows those whose app is not installed in a staggered grid. Arguments from newInstance, or else
 * the host activity's intent extras, are read in onCreateView and used to build the request URL;
 * getOffers then loads it and hands the result to populateView. populateView fills
 * offersPrimitiveArray, which initializeNotSeenAds uses to fill the not-seen id list. Touch,
 * scroll-idle and onPause move ids to the seen list when at least 60% of an offer view is on
 * screen, and onPause reports both lists as impressions.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.ImpressionType;
import com.weltaren.model.WeltarenOffer;
import android.support.v7.widget.RecyclerView;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement MenuFragment.MenuListener, because the menu icon's click
 * handler casts the activity to it.
 */
public class OffersFragmentRecyclerView extends Fragment {
    private static final String TAG = "OffersFragment";
    /**
     * These constants are view ids set in code, so findViewById and the RelativeLayout BELOW rules
     * can find the top bar, the accumulation block, its progress bar and its text.
     */
    private static final int PROGRESS_BAR_VIEW_ID = 48526;
    private static final int TOP_BAR_VIEW_ID = 48525;
    private static final int ACCUMULATION_VIEW_ID = 48527;
    private static final int ACCUMULATION_TEXTVIEW_ID = 48528;
    private static final int UNIQUE_ID_PREFIX = 48524;
    /**
     * Kept from the last accumulation response so onConfigurationChanged can rebuild the same
     * view.
     */
    private float accumulatedOriginalBalance;
    private String accumulationDescText;
    private static String NO_OFFERS_STRING;
    private String mClientId;
    private String mAppId;
    private String advertiserId;
    private String creditsSingular;
    private String creditsPlural;
    private String currencyImageUrl;

    private String finalURL;
    /**
     * The last offers array from the server. It is null until a response arrives, and populateView
     * does nothing then.
     */
    private JSONArray offers;
    private TextView noOffersWatermark;

    /**
     * Ids of offers judged visible, with no duplicates. An id is removed from the not-seen list
     * once it is added here.
     */
    private ArrayList<Integer> mSeenAdIdsToReport;
    private ArrayList<Integer> mNotSeenAdIdsToReport;
    /**
     * The offers actually shown, with installed apps filtered out. It is the source for the
     * not-seen ids.
     */
    private WeltarenOffer[] offersPrimitiveArray;
    private WeltarenRecyclerViewStaggeredGridView mRecyclerGridView;

    private boolean isForAccumulation = false;
    private String customParams;
    private String usrStat;
    private String level;
    private Integer userAge;
    private String userGender;
    private SpinningTokenBalls mSpinningTokenadsBalls;

    /**
     * Makes the touch listener measure impressions only on the first touch after creation, a
     * rotation or a pause.
     */
    private boolean mFirstImpressionsMeasuredOnce = false;

    /**
     * The bundle keys must match those read in initWithBundle.
     */
    public static OffersFragmentRecyclerView newInstance(String appId, String clientId, String advertiserId,
                                                         String customParams, String usrStat, String level, Integer userAge,
                                                         String userGender) {
        OffersFragmentRecyclerView fragment = new OffersFragmentRecyclerView();
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID_EXTRA", appId);
        bundle.putString("CLIENT_ID_EXTRA", clientId);
        bundle.putString("ADVERTISER_ID_EXTRA", advertiserId);

        bundle.putString("CUSTOM_PARAMS_EXTRA", customParams);
        bundle.putString("USR_STAT_EXTRA", usrStat);
        bundle.putString("LEVEL_EXTRA", level);
        bundle.putInt("USER_AGE_EXTRA", userAge);
        bundle.putString("USER_GENDER_EXTRA", userGender);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repopulating recomputes the column count for the new orientation. If no offers have
        // loaded yet, populateView does nothing.
        mFirstImpressionsMeasuredOnce = false;
        populateView(offers, creditsSingular, creditsPlural, currencyImageUrl, accumulatedOriginalBalance, accumulationDescText);
    }

    /**
     * Missing string keys give null. A missing age gives -1.
     */
    private void initWithBundle(Bundle bundle) {
        mAppId = bundle.getString("APP_ID_EXTRA");
        mClientId = bundle.getString("CLIENT_ID_EXTRA");
        advertiserId = bundle.getString("ADVERTISER_ID_EXTRA");

        customParams = bundle.getString("CUSTOM_PARAMS_EXTRA");
        usrStat = bundle.getString("USR_STAT_EXTRA");
        level = bundle.getString("LEVEL_EXTRA");
        userAge = bundle.getInt("USER_AGE_EXTRA", -1);
        userGender = bundle.getString("USER_GENDER_EXTRA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resolved on each view creation. A default string is used when no localisation exists for
        // the key.
        NO_OFFERS_STRING = WeltarenLocalisation.getLocalisedString("OW_NO_OFFERS",
                WeltarenLocalisation.getDefaultValueForKey("OW_NO_OFFERS"));
        final Activity activity = getActivity();

        /** The parameters are read from the fragment's arguments (newInstance), else from the hosting activity's intent extras **/
        final Bundle bundle = (getArguments() != null) ? getArguments() : activity.getIntent().getExtras();
        initWithBundle(bundle);
        RelativeLayout offersFragmentView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams offersFragmentViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        offersFragmentView.setLayoutParams(offersFragmentViewLayoutParams);
        offersFragmentView.setBackgroundColor(Color.LTGRAY);

        /****** fetch the ads here ******/
        finalURL = WeltarenUtils.getFinalAdRequestUrl(container.getContext(), WeltarenUtils.OFFERS_URL_FORMAT, null, mAppId,
                mClientId, customParams, usrStat, level, userAge, userGender, advertiserId, null, -1, null,
                WeltarenUtils.getDeviceManufacturer(), WeltarenUtils.getDeviceDescription(),
                WeltarenUtils.getScreenWidthAndHeight(activity), WeltarenUtils.getDeviceMCCAndMNC(activity), false);
        getOffers(finalURL);

        /**  Setting up the top drop shadow bar **/
        RelativeLayout topBar = new RelativeLayout(activity);
        float actionBarHeight = WeltarenUtils.ACTION_BAR_HEIGHT;
        RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (actionBarHeight));
        topBar.setLayoutParams(topBarLayoutParams);
        topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
        topBar.setId(TOP_BAR_VIEW_ID);

        /**
         * The menu icon that links in to the menu fragment; the image is
         * loaded through WeltarenAssets.
         **/
        final ImageView menuImageView = new ImageView(activity);
        RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) (actionBarHeight / 2), (int) (actionBarHeight / 2));
        menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        WeltarenAssets.getBitmapAsset(activity, WeltarenAssets.MENU_ICON_FILE_NAME, new VolleyImageListener() {

            @Override
            public void onSuccess(Bitmap responseBitmap) {
                menuImageView.setImageBitmap(responseBitmap);
            }

            // If the asset fails to load, the icon stays empty but is still clickable.
            @Override
            public void onFailure() {
            }
        });
        menuImageView.setLayoutParams(menuImageViewLayoutParams);
        menuImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                (((MenuFragment.MenuListener) activity)).onClickedMenuIcon();
            }
        });
        topBar.addView(menuImageView);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) actionBarHeight, (int) actionBarHeight);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Centered in the top bar. The animation starts in onResume.
        mSpinningTokenadsBalls = new SpinningTokenBalls(activity);
        mSpinningTokenadsBalls.setLayoutParams(rlp);
        topBar.addView(mSpinningTokenadsBalls);
        offersFragmentView.addView(topBar);

        // The accumulation block sits below the top bar; populateView shows or hides it depending
        // on isForAccumulation.
        offersFragmentView.addView(buildAccumulationView());

        noOffersWatermark = new TextView(activity);
        RelativeLayout.LayoutParams noOffersWatermarkLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noOffersWatermarkLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noOffersWatermark.setLayoutParams(noOffersWatermarkLayoutParams);
        noOffersWatermark.setText(NO_OFFERS_STRING);
        noOffersWatermark.setTypeface(Typeface.SANS_SERIF);
        // The size is the font size scaled by the device density multiplier.
        noOffersWatermark.setTextSize(18f * WeltarenUtils.DP_MULTIPLIER);
        noOffersWatermark.setGravity(Gravity.CENTER);

        /**** Ad grid view components ****/
        mSeenAdIdsToReport = new ArrayList<Integer>();
        mNotSeenAdIdsToReport = new ArrayList<Integer>();
        // The 3 is only an initial column count; populateView replaces it with the value from
        // getColumnsBySizeAndOrientation.
        mRecyclerGridView = new WeltarenRecyclerViewStaggeredGridView(activity, 3);
        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The grid sits under the accumulation block, even when that block is GONE, because
        // RelativeLayout then places it directly under the top bar.
        gridViewLayoutParams.addRule(RelativeLayout.BELOW, ACCUMULATION_VIEW_ID);
        mRecyclerGridView.setLayoutParams(gridViewLayoutParams);
        mRecyclerGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Measures visible offers on the first touch, so the offers on screen before any
                // scroll are counted. It returns false so the grid still gets the touch and can
                // scroll.
                if (!mFirstImpressionsMeasuredOnce) {
                    whichViewsAreInVisiblePartOfGridView(mRecyclerGridView);
                    mFirstImpressionsMeasuredOnce = true;
                }
                return false;
            }
        });
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                switch (scrollState) {
                    // Measuring only when scrolling stops avoids walking the view tree on every
                    // scroll frame and counts just the offers left on screen.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        whichViewsAreInVisiblePartOfGridView(recyclerView);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        mRecyclerGridView
                .setOnScrollListener(scrollListener);
        mRecyclerGridView.setBackgroundColor(Color.TRANSPARENT);
        offersFragmentView.addView(noOffersWatermark);
        // The watermark starts hidden and is shown only by showNoOffers in the load callback.
        noOffersWatermark.setVisibility(View.INVISIBLE);

        offersFragmentView.addView(mRecyclerGridView);

        return offersFragmentView;
    }

    /**
     * Public entry point that measures the fragment's own grid.
     */
    public void whichViewsAreInVisiblePartOfGridView() {
        whichViewsAreInVisiblePartOfGridView(mRecyclerGridView);
    }

    // marks the offer views that are currently visible enough as seen
    private void whichViewsAreInVisiblePartOfGridView(ViewGroup view) {
        List<View> allViews = getAllChildrenViewsBFS(view);

        for (View v : allViews) {
            if (v instanceof OfferItemView) {
                int adId = ((OfferItemView) v).getAdId();
                if (isViewVisibleInCurrentScreen(v)) {
                    /* It is visible */
                    if (!mSeenAdIdsToReport.contains(adId)) {
                        mSeenAdIdsToReport.add(adId);
                    }
                    // Boxing to Integer selects List.remove(Object), which removes the value.
                    // remove(int) would treat the ad id as an index.
                    mNotSeenAdIdsToReport.remove(new Integer(adId));
                }
            }
        }
    }

    /*
     *  collects the view and all of its descendants, breadth first
     */
    private List<View> getAllChildrenViewsBFS(View v) {
        List<View> visited = new ArrayList<View>();
        List<View> unvisited = new ArrayList<View>();
        unvisited.add(v);

        while (!unvisited.isEmpty()) {
            View child = unvisited.remove(0);
            visited.add(child);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) child;
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) unvisited.add(group.getChildAt(i));
        }

        return visited;
    }

    /**
     * Example: a 300 px tall view gives a threshold of 180, so a visible height of 200 passes and
     * 150 fails. If the view is fully clipped, getLocalVisibleRect returns false and the result is
     * false without checking the height.
     */
    private boolean isViewVisibleInCurrentScreen(View specificAdView) {
        final int adHeight = specificAdView.getHeight();
        // The fraction is truncated to int, so a 0 px tall view has a threshold of 0 and passes if
        // it is not clipped.
        final int adPartHeightForImpression = (int) (0.6f * (adHeight));
        Rect scrollBounds = new Rect();
        Rect viewsVisibleRect = new Rect();
        if (specificAdView.getLocalVisibleRect(scrollBounds)) {
            specificAdView.getGlobalVisibleRect(viewsVisibleRect);
            if (viewsVisibleRect.bottom - viewsVisibleRect.top >= adPartHeightForImpression) {
                // at least 60% of the view is visible
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the progress bar with the description text below it. The ids set here are the ones
     * populateView looks up to fill them.
     */
    private RelativeLayout buildAccumulationView() {
        FragmentActivity fActivity = getActivity();
        RelativeLayout generalAccumulationLayout = new RelativeLayout(fActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, TOP_BAR_VIEW_ID);
        generalAccumulationLayout.setId(ACCUMULATION_VIEW_ID);
        generalAccumulationLayout.setLayoutParams(lp);

        WeltarenProgressBar progressBar = new WeltarenProgressBar(fActivity);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 20);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setId(PROGRESS_BAR_VIEW_ID);

        TextView accumDescTV = new TextView(fActivity);
        RelativeLayout.LayoutParams accumDescTVParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        accumDescTV.setLayoutParams(accumDescTVParams);
        accumDescTV.setGravity(Gravity.CENTER);
        accumDescTV.setTextColor(Color.BLACK);
        accumDescTV.setId(ACCUMULATION_TEXTVIEW_ID);
        // The text size is a share of the screen given in pixels, so it uses COMPLEX_UNIT_PX.
        accumDescTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                WeltarenUtils.getTextSizeInScreenPercentPixels(0.04f));

        accumDescTVParams.addRule(RelativeLayout.BELOW, PROGRESS_BAR_VIEW_ID);

        generalAccumulationLayout.addView(progressBar);
        generalAccumulationLayout.addView(accumDescTV);
        return generalAccumulationLayout;
    }

    @Override
    public void onResume() {
        if (Weltaren.verbose)
            Log.i(TAG, "onResume");
        mNotSeenAdIdsToReport = new ArrayList<Integer>();
        mSeenAdIdsToReport = new ArrayList<Integer>();
        initializeNotSeenAds();
        mSpinningTokenadsBalls.startAnimation();
        super.onResume();
    }

    /**
     * It keeps the ids that are not in the seen list. Before the first response,
     * offersPrimitiveArray is null and the list stays empty.
     */
    private void initializeNotSeenAds() {
        // Rebuilt from the offers now shown, so a refresh leaves no stale or already seen ids.
        mNotSeenAdIdsToReport.clear();
        if (offersPrimitiveArray != null) {
            for (int i = 0; i < offersPrimitiveArray.length; i++) {
                if (!mSeenAdIdsToReport.contains(offersPrimitiveArray[i].getAdId())) {
                    mNotSeenAdIdsToReport.add(offersPrimitiveArray[i].getAdId());
                }
            }
        }
    }

    /**
     * Reloads from the URL built in onCreateView. The response goes through the same path as the
     * first load, including the fallback on error.
     */
    public void refresh() {
        getOffers(finalURL);
    }

    /**
     * Example: [12, 34] becomes "12, 34" after the brackets are cut and "12,34" after the spaces
     * are removed. An empty list becomes an empty string.
     */
    public void reportAccurateImpressions() {
        if (mSeenAdIdsToReport != null && mNotSeenAdIdsToReport != null) {
            String seenAdIdsString = mSeenAdIdsToReport.toString();
            seenAdIdsString = seenAdIdsString.substring(1,
                    seenAdIdsString.length() - 1).replaceAll(" ", "");
            String notSeenAdIdsString = mNotSeenAdIdsToReport.toString();
            notSeenAdIdsString = notSeenAdIdsString.substring(1,
                    notSeenAdIdsString.length() - 1).replaceAll(" ", "");
            WeltarenUtils.reportImpressions(getActivity(), mAppId, mClientId,
                    seenAdIdsString, notSeenAdIdsString,
                    ImpressionType.OFFERWALL);
        }
    }

    @Override
    public void onPause() {
        mFirstImpressionsMeasuredOnce = false;
        whichViewsAreInVisiblePartOfGridView(mRecyclerGridView);
        reportAccurateImpressions();
        // Puts the activity back to unspecified orientation while the fragment is paused.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }

    private void getOffers(final String callingUrl) {
        if (Weltaren.verbose)
            Log.i(TAG, "getOffers");

        // The fallback URL uses app id "0" and a client id generated for this device. It is used
        // only after the first request fails.
        final String fallbackOffersUrl = String.format(WeltarenUtils.OFFERS_URL_FORMAT, "0",
                WeltarenUtils.generateClientId(getActivity()));

        WeltarenServer.doGetJSON(getActivity(), callingUrl,new WeltarenServer.JSONTaskFinishedListener() {
            @Override
            public void finishedLoadingJSON(JSONObject json) {
                try {
                    // getJSONArray throws if the key is missing, and the catch below reports a
                    // server error without trying the fallback URL.
                    offers = json.getJSONArray("offers");
                    if (offers != null && offers.length() > 0) { // in case there are ads to show....
                        isForAccumulation = json.optBoolean("isForAccumulation");
                        mRecyclerGridView.setVisibility(View.VISIBLE);
                        noOffersWatermark.setVisibility(View.INVISIBLE);
                        creditsSingular = json.optString("creditsSingular");// "credits" = singular.
                        creditsPlural = json.optString("creditsPlural");// "credits" = plural.
                        currencyImageUrl = "http:" + json.optString("creditsUrlImg");// the image URL comes without a scheme
                        if (Weltaren.verbose)
                            Log.i(TAG, "creditURl" + currencyImageUrl);
                        // Non-accumulation offers use the four-argument overload, which passes a
                        // balance of -1 so the progress bar is left alone.
                        if (!isForAccumulation)
                            populateView(offers, creditsSingular, creditsPlural, currencyImageUrl);
                        else {
                            accumulatedOriginalBalance = (float) json.optDouble("accumulatedBalance");
                            accumulationDescText = json.optString("accumDescText");
                            populateView(offers, creditsSingular, creditsPlural, currencyImageUrl, accumulatedOriginalBalance, accumulationDescText);
                        }
                        // This runs after populateView has rebuilt offersPrimitiveArray, so the
                        // not-seen ids match the offers actually shown.
                        initializeNotSeenAds();
                    } else {
                        showNoOffers();
                        if (Weltaren.getEventListener() != null) {
                            Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
                        }
                    }

                } catch (Exception e) {
                    if (Weltaren.getEventListener() != null) {
                        Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
                    }
                    e.printStackTrace();
                }
            }

            private void showNoOffers() {
                mRecyclerGridView.setVisibility(View.INVISIBLE);
                noOffersWatermark.setVisibility(View.VISIBLE);
            }

            @Override
            public void error(Exception e) {
                if (!callingUrl.equals(fallbackOffersUrl)) {
                    getOffers(fallbackOffersUrl);
                } else{
                    showNoOffers();
                    if (Weltaren.getEventListener() != null) {
                        Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
                    }
                }
            }
        });
    }

    /**
     * Starts at 2 columns. Example: a normal-size phone in landscape gets 4 and in portrait 2. Any
     * size bucket not listed, such as extra large or undefined, uses 5 in landscape and 4 in
     * portrait.
     */
    private int getColumnsBySizeAndOrientation(Activity activity) {
        int screenSizeMasked = WeltarenUtils
                .getDeviceScreenSize(activity);
        boolean isLandscape = WeltarenUtils
                .getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;

        int numberOfColumnsToSet = 2;
        switch (screenSizeMasked) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: // small phones
                numberOfColumnsToSet = isLandscape ? 3 : 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: // normal phones and
                // tablets
                numberOfColumnsToSet = isLandscape ? 4 : 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // 7inch tablets
                numberOfColumnsToSet = isLandscape ? 4 : 2;
                break;
            default: // extra large tablets
                numberOfColumnsToSet = isLandscape ? 5 : 4;
                break;
        }
        return numberOfColumnsToSet;
    }

    private void populateView(JSONArray offers, String creditsSingular, String creditsPlural, String currencyURL) {
        populateView(offers, creditsSingular, creditsPlural, currencyURL, -1f, null);
    }

    /**
     * getView() must already return the root view. If it is null, the exception is caught below
     * and the grid is not updated.
     */
    private void populateView(JSONArray offers, String creditsSingular, String creditsPlural, String currencyURL,
                                float accumulatedOriginalBalance, String accumulationDescText) {
        try {
            if (null != offers) {
                View thisView = getView();
                if (isForAccumulation) {
                    thisView.findViewById(ACCUMULATION_VIEW_ID).setVisibility(View.VISIBLE);
                    TextView accumulationTextView = (TextView) thisView.findViewById(ACCUMULATION_VIEW_ID)
                            .findViewById(ACCUMULATION_TEXTVIEW_ID);
                    accumulationTextView.setText(accumulationDescText);
                    // Negative balances skip the bar. The value is taken modulo 100, so a balance
                    // of 250 shows progress 50.
                    if (accumulatedOriginalBalance >= 0) {
                        ((WeltarenProgressBar) thisView.findViewById(ACCUMULATION_VIEW_ID).findViewById(
                                PROGRESS_BAR_VIEW_ID)).setProgress((int) (accumulatedOriginalBalance % 100));
                    }
                } else {
                    thisView.findViewById(ACCUMULATION_VIEW_ID).setVisibility(View.GONE);
                }

                // Filter out the ads of apps that are already installed
                List<PackageInfo> installedPackages = WeltarenUtils.getInstalledPackages(getActivity());
                ArrayList<WeltarenOffer> offerArrayList = new ArrayList<WeltarenOffer>();
                for (int index = 0; index < offers.length(); index++) {
                    JSONObject jsonOffer = (JSONObject) offers.get(index);
                    if (!WeltarenUtils
                            .isPackageNameInstalled(getActivity(), jsonOffer.optString("appId"), installedPackages)) {
                        WeltarenOffer offer = new WeltarenOffer(jsonOffer, creditsSingular, creditsPlural, currencyURL);
                        offerArrayList.add(offer);
                    }
                }

                offersPrimitiveArray = offerArrayList
                        .toArray(new WeltarenOffer[offerArrayList.size()]);

                // The data is set before the column count, and the count is recomputed on every
                // populate so a rotation can change it.
                mRecyclerGridView.setAdsData(offersPrimitiveArray);
                mRecyclerGridView.setNumberOfColumns(getColumnsBySizeAndOrientation(getActivity()));
                // Fires whenever populating reaches this point, even if the filter left no offers
                // to show.
                if (Weltaren.getEventListener() != null) {
                    Weltaren.getEventListener().onShowOffers();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed tag for callers that look up this fragment.
     */
    public String getFragmentTag() {
        return "OfferwallTag";
    }
}
