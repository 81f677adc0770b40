/*
 * Sends error reports to the server as GET requests, with one method for each kind of error. Each
 * method fills a URL template with the matching base URL, read from WeltarenConfig at that moment,
 * and with the report values, then passes the URL to WeltarenServer.doGet with no listener, so the
 * response is ignored. A report made before the config loads uses the empty base URL the getter
 * returns then.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Utility class used for reporting errors to the Weltaren server.
 *
 */
public class WeltarenErrorReporter {

    // The base URLs come from the config when each report is made, since the config may load later.
    private static final String SERVER_RESPONSE_ERRORS_REPORT_URL = "%serrorCode=%s&callingUrl=%s";
    /**
     * The server-response template appends "errorCode=" directly after its base URL with no
     * separator, while the two mismatch templates put a '/' and a path segment after theirs.
     */
    private static final String FEED_URL_MISMATCH_REPORT_URL = "%s/wrongMakretLink?adId=%s&finalUrl=%s";
    private static final String APK_DOWNLOAD_MISMATCH_PACKAGE_NAME_REPORT_URL = "%s/wrongApkPkg?adId=%s&finalPkgName=%s";

    /**
     * Report an error for a given server response.
     * 
     * @param context
     *            - an instance of {@link Context} class.
     * @param originalCallingUrl
     *            - an original url that was send to a server.
     * @param responseCode
     *            - a server respond for the original url request call.
     */
    public static void reportErrorForServerResponseCode(Context context, String originalCallingUrl, int responseCode) {
        String finalUrl = String.format(SERVER_RESPONSE_ERRORS_REPORT_URL, WeltarenConfig.getErrorReportServerResponseURL(), String.valueOf(responseCode), Uri.encode(originalCallingUrl));

        if (Weltaren.verbose) Log.d("TAG", "reportErrorForServerResponseCode | finalUrl = "+finalUrl);

        WeltarenServer.doGet(context, finalUrl, null);
    }

    /**
     * Report an error that a final market url doesn't match the parsed final market url from html ad feed.
     * 
     * @param context
     *            - an instance of {@link Context} used for sending the report.
     * @param adIdString
     *            - an ad id string that couldn't match the final Url
     * @param finalMarketUrl
     *            - a final market Url
     */
    public static void reportErrorForMismatchMarketUrl(Context context, String adIdString, String finalMarketUrl) {
        // The ad id goes through String.valueOf without encoding, so a null id is sent as "null";
        // only the market URL is encoded.
        String finalUrl = String.format(FEED_URL_MISMATCH_REPORT_URL, WeltarenConfig.getErrorReportURL(), String.valueOf(adIdString), Uri.encode(finalMarketUrl));

        if (Weltaren.verbose) Log.d("TAG", "reportErrorForMismatchMarketUrl | finalUrl = "+finalUrl);

        WeltarenServer.doGet(context, finalUrl, null);
    }

    /**
     * Report an error that a downloaded package name doesn't match with the expected package name from Weltaren Server.
     * 
     * @param context
     *            - an instance of {@link Context} used for sending the report.
     * @param adIdString
     *            - an expected adId.
     * @param finalApkPkgName
     *            - a final package name that downloaded.
     */
    public static void reportErrorForMismatchedApkDownload(Context context, String adIdString, String finalApkPkgName) {
        // Uses the same base URL as the market mismatch report; only the path segment and the last
        // parameter name differ.
        String finalUrl = String.format(APK_DOWNLOAD_MISMATCH_PACKAGE_NAME_REPORT_URL, WeltarenConfig.getErrorReportURL(), String.valueOf(adIdString), Uri.encode(finalApkPkgName));

        if (Weltaren.verbose) Log.d("TAG", "reportErrorForMismatchedApkDownload | finalUrl = "+finalUrl);

        WeltarenServer.doGet(context, finalUrl, null);
    }
}
