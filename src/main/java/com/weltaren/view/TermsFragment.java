/*
 * Builds the terms screen in code: a RelativeLayout with a top bar as tall as the theme's action
 * bar, a menu icon in that bar, and a WebView below it. On the first view creation it shows a
 * progress dialog and loads URL. MyWebViewClient keeps link navigation inside the WebView and
 * dismisses the dialog when a page finishes. onPause saves the WebView state into webViewBundle,
 * which later onCreateView calls restore instead of reloading. The host activity must implement
 * MenuFragment.MenuListener.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenConfig;

/**
 * Shows the page at WeltarenConfig.getTermsURL() in a WebView placed under a top bar that holds a
 * menu icon. The WebView's history is kept in a field, so a recreated view can restore it instead
 * of loading the page again.
 */
public class TermsFragment extends Fragment {
    /**
     * Evaluated once, when the class is initialised; every instance loads that same value.
     */
    private static String URL = WeltarenConfig.getTermsURL() ;
    private ProgressDialog progressDialog;

    /**
     * Null until the first onPause. It lives on the fragment instance, so it outlasts a destroyed
     * view but not the fragment.
     */
    private Bundle webViewBundle;
    private WebView myWebView;
    @SuppressWarnings("unused")
    private static String TAG = "TermsFragment";

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment TermsFragment.
     */
    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        return fragment;
    }

    private RelativeLayout view;

    public TermsFragment() {
        // Required empty public constructor
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = new RelativeLayout(getActivity()) ;
        RelativeLayout topBar = new RelativeLayout(getActivity()) ;

        // Stays 0 when the theme does not resolve actionBarSize, which leaves the bar and the icon
        // with zero height.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight) ;
        topBar.setLayoutParams(topBarLayoutParams);
        topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
        // The id lets the WebView's BELOW rule place the page under the bar.
        topBar.setId(1) ;

        final ImageView menuImageView = new ImageView(getActivity()) ;
        // The icon is a square half the bar's height, e.g. a 168 px bar gives an 84 px icon,
        // centred vertically at the left edge.
        RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight/2,actionBarHeight/2) ;
        menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        WeltarenAssets.getBitmapAsset(getActivity(),"ic_menu.png", new VolleyImageListener() {
            @Override
            public void onSuccess(Bitmap responseBitmap) {
                menuImageView.setImageBitmap(responseBitmap);
            }

            @Override
            public void onFailure() {

            }
        });
        menuImageView.setLayoutParams(menuImageViewLayoutParams);
        // The cast throws ClassCastException if the host activity does not implement
        // MenuFragment.MenuListener.
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuFragment.MenuListener)getActivity()).onClickedMenuIcon();
            }
        });

        topBar.addView(menuImageView);
        view.addView(topBar) ;

        myWebView = new WebView(getActivity());
        RelativeLayout.LayoutParams myWebViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
        myWebViewLayoutParams.addRule(RelativeLayout.BELOW,topBar.getId());
        myWebView.setLayoutParams(myWebViewLayoutParams);
        view.addView(myWebView);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setDomStorageEnabled(true) ;
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.setWebViewClient(new MyWebViewClient());

        // Only a first creation loads the page and shows the dialog. A saved state restores the
        // history and current page without a dialog.
        if (webViewBundle == null) {
            try {
                // Null title and message. The content is replaced by a bare ProgressBar, and the
                // dialog stays up until a page finishes or the view is destroyed.
                progressDialog = ProgressDialog.show(getActivity(), null,
                        null);
                progressDialog.setContentView(new ProgressBar(getActivity()));
                myWebView.loadUrl(URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myWebView.restoreState(webViewBundle);
        }
        return view;
    }

    private class MyWebViewClient extends WebViewClient
    {
        /**
         * Loading every link in this same WebView and returning true keeps navigation on this
         * screen instead of handing the URL elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

    }



    /**
     * Saves the state on every pause, so the latest page is what a recreated view restores.
     * Releasing the orientation request lets other screens rotate freely.
     */
    @Override
    public void onPause(){
        webViewBundle = new Bundle();
        myWebView.saveState(webViewBundle);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A page still loading leaves the dialog up; it goes with the view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * While resumed, the screen is held to portrait, either way up according to the sensor.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}
