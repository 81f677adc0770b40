/*
 * Checks an ad page loaded in a WebView for signs of a server error and reports them to the
 * server. initiateJSHTMLProcessing reads the ad and session ids from the page URL, then runs
 * JavaScript that passes the page's whole HTML and both ids to a JavaScript interface named
 * HTMLOUT. parseForErrorsAndReportIfNeeded takes such HTML and ids, matches the HTML against known
 * error phrases, and sends at most one GET report through WeltarenServer. An empty page is
 * reported as well.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;

public class WeltarenHtmlProcessor {

    private static final String TAG = "WeltarenHtmlProcessor";

    /**
     * Matched case-insensitively and in list order, and the first match wins: a page holding both
     * "404 not found" and "HTTP Status 404" is reported as "404 not found".
     */
    private static final ArrayList<String> POSSIBLE_SUSPECT_PROBLEMS = new ArrayList<String>() {{
        add("noads.gif");

        add("ad not available");
        add("http status 500");
        add("404 not found");
        add("We're sorry, the requested URL was not found on this server");
        add("502 bad gateway");
        add("HTTP Status 404");
    }};

    private static final String ERROR_SUSPECT_SERVER_REPORT_STRING = "Suspected problem in client processed html: %s";
    private static final String EMPTY_HTML_PAGE_ENCOUNTERED = "Ad stopped on empty HTML page.";

    /**
     * Initiates processing of the HTML in {@link WebView} in order to resolve / report different types of server errors.
     * 
     * @param webView
     *            the {@link WebView} whose page is processed.
     * @param urlToLook
     *            a urlString to be search for strings that hold params for parsing.
     */
    public static void initiateJSHTMLProcessing(WebView webView, String urlToLook) {
        // Both ids must be present in the URL; if either is missing, no script is run and no
        // report can follow from this page.
        String adId = WeltarenUtils.getKeyPairValueFromUrl(Consts.CLICK_URL_OFFER_AD_ID_KEY, urlToLook);
        String sessionId = WeltarenUtils.getKeyPairValueFromUrl(Consts.CLICK_URL_OFFER_SESSION_ID_KEY, urlToLook);

        // Pass the page's HTML to the Java side through the JS interface.
        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(sessionId)) {
            try {
                // Rewraps the html element's innerHTML in html tags and passes sessionId before
                // adId, the same order parseForErrorsAndReportIfNeeded takes them; the ids are
                // escaped because they sit inside single-quoted JavaScript literals.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML(" + "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','" + escapeJsString(sessionId) + "','" + escapeJsString(adId) + "');");
            } catch (Exception ignore) {
                // Failures of the JavaScript bridge are ignored so they don't crash the host application.
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private static String escapeJsString(String value) {
        // Backslashes are escaped first so the backslashes added before quotes aren't doubled
        // again; e.g. a'b becomes a\'b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Parse for errors and report when parsing resulted in an error.
     * 
     * @param context
     *            - an instance of {@link Context}, to be used for sending a request to a Server with parsed error if any.
     * @param htmlString
     *            - a string representation of an url to be looked through,
     * @param sessionId
     *            - a session id to be used in case an error is discovered.
     * @param adId
     *            - an ad id to be used in case an error is discovered.
     */
    public static void parseForErrorsAndReportIfNeeded(Context context, String htmlString, String sessionId, String adId) {
        // A null or empty string both count as an empty page and are always reported.
        if (!TextUtils.isEmpty(htmlString)) {
            // Something is on this page, possibly a server error or custom error.
            String suspectedError = parseForErrorSuspects(htmlString);
            // No matching phrase means no report.
            if (!TextUtils.isEmpty(suspectedError))
                reportSuspectedError(context, sessionId, adId, String.format(ERROR_SUSPECT_SERVER_REPORT_STRING, suspectedError));
        } else {
            // Nothing on this page.
            reportSuspectedError(context, sessionId, adId, String.format(ERROR_SUSPECT_SERVER_REPORT_STRING, EMPTY_HTML_PAGE_ENCOUNTERED));
        }
    }

    /**
     * reportSuspectedError fills the placeholders in the order sessionId, adId, errorMsg.
     */
    private static final String SERVER_REPORT_URL = WeltarenConfig.getErrorReportURL() + "?sessionId=%s&adId=%s&errorMsg=%s";

    /**
     * Reports an error to a Weltaren Server
     * 
     * @param context
     *            - an instance of {@link Context} to be passed to {@link WeltarenServer}.
     * @param sessionId
     *            - a session id for setting a tracking param.
     * @param adId
     *            - an ad id for setting a tracking param.
     * @param errorMsgParsed
     *            - a parsed error that should be send to a server.
     */
    private static void reportSuspectedError(Context context, String sessionId, String adId, String errorMsgParsed) {
        // All three values are encoded, so a message such as "Suspected problem in client
        // processed html: 404 not found" arrives as one query value despite its spaces and colon.
        String finalUrl = String.format(SERVER_REPORT_URL, Uri.encode(sessionId), Uri.encode(adId), Uri.encode(errorMsgParsed));

        if (Weltaren.verbose) Log.d("TAG", "reportSuspectedError | finalUrl = "+finalUrl);

        WeltarenServer.doGet(context, finalUrl, null);
    }

    /**
     * Parses {@link String} for possible strings from an array of known possible error string responses.
     * 
     * @param htmlString
     *            - a param of {@link String} that is supposed to be parsed and match a possible error server / client response.
     * @return string error if any or <code>null</code> if no error match was possible.
     */
    private static String parseForErrorSuspects(String htmlString) {
        String errorStringResult = null;

        // Both sides are lowercased, so "HTTP STATUS 500" on the page matches "http status 500",
        // but the entry is returned in its stored spelling.
        String lowerCaseHtml = htmlString.toLowerCase();

        for (String errorStringExpected : POSSIBLE_SUSPECT_PROBLEMS) {
            String lowerCaseErrorCopy = errorStringExpected.toLowerCase();
            if (lowerCaseHtml.contains(lowerCaseErrorCopy)) {
                errorStringResult = errorStringExpected;
                break;
            }
        }

        return errorStringResult;
    }
}
