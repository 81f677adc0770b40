/*
 * onCreate loads the click URL in a script-enabled WebView. The client intercepts each navigation,
 * and the first store link ends the activity. Pages that finish before the store is reached have
 * their HTML handed through the HTMLOUT bridge to WeltarenHtmlProcessor for error reporting.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenErrorReporter;
import com.weltaren.WeltarenHtmlProcessor;

/**
 * Follows an offer's click URL in a WebView until it reaches a store link, then returns that link
 * as a view intent with RESULT_OK to the activity that started it for a result (the wall, a popup),
 * or opens it itself when nothing waits for one (a pro ad, started from the host's activity).
 */
public class OfferActivity extends Activity {

	private static final String TAG = "OfferActivity";
	private static final String PLAY_STORE_DETAILS_URL = "https://play.google.com/store/apps/details";
	private String mClickUrl;
	private String mAppId;
	private int mAdId;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mClickUrl = intent.getStringExtra("clickURL");
		mAppId = intent.getStringExtra("appId");
		// -1 when the extra is absent; a mismatch report then carries "-1".
		mAdId = intent.getIntExtra("adId", -1);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts see this object as HTMLOUT, and processHTML is the only method they can
		// reach, being the only one with @JavascriptInterface.
		webView.addJavascriptInterface(new HtmlOutInterface(), "HTMLOUT");
		webView.setWebViewClient(new OfferWebViewClient());
		setContentView(webView);
		if (Weltaren.verbose) Log.i(TAG, "loading " + mClickUrl);
		webView.loadUrl(mClickUrl);
	}

	private static boolean isStoreLink(String url) {
		return url != null && (url.startsWith("market://") || url.startsWith(PLAY_STORE_DETAILS_URL));
	}

	private void returnStoreLink(String url) {
		// The package comes from the id query parameter and is null if it is absent.
		// TextUtils.equals treats two nulls as equal and null against a value as a mismatch.
		String packageName = Uri.parse(url).getQueryParameter("id");
		// A store link for another package than the offer's is still followed, but reported.
		if (!TextUtils.equals(packageName, mAppId)) {
			WeltarenErrorReporter.reportErrorForMismatchMarketUrl(this, String.valueOf(mAdId), url);
		}
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// getCallingActivity is non-null only when this activity was started for a result, which
		// decides whether the link is returned or opened here.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, store);
		} else {
			startActivity(store);
		}
		finish();
	}

	private class OfferWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isStoreLink(url)) {
				returnStoreLink(url);
				// Returning true stops the WebView from loading the store link itself.
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A page that ends the redirects short of the store is checked for error pages.
			if (!isStoreLink(url)) {
				// Runs for every page that finishes without being a store link, including
				// intermediate pages of the redirect chain.
				WeltarenHtmlProcessor.initiateJSHTMLProcessing(view, mClickUrl);
			}
		}
	}

	private class HtmlOutInterface {

		@JavascriptInterface
		public void processHTML(String html, String sessionId, String adId) {
			// Android calls JavaScript interface methods on a WebView background thread, not the
			// main thread.
			WeltarenHtmlProcessor.parseForErrorsAndReportIfNeeded(OfferActivity.this, html, sessionId, adId);
		}
	}
}
