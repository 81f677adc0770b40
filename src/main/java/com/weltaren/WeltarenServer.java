/*
 * Wraps HTTP access for the SDK: a blocking GET, a file download and two AsyncTask wrappers that
 * run executeHttpGet on a background thread and report back on the main thread. executeHttpGet
 * encodes its outcome in the returned string: the body on 2xx, or a CONNECTION_ERROR marker on
 * failure, optionally followed by a space and the status code. doGet passes the raw body to a
 * GETTaskFinishedListener. doGetJSON parses the body into a JSONObject and, for unexpected status
 * codes, first sends an error report through WeltarenErrorReporter. getNetworkType separately
 * classifies the active connection.
 */
package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to simplify HTTP GET and the parsing of JSON.
 *
 */
public class WeltarenServer {

    /**
     * Possible return values of getNetworkType.
     */
    public static final String NO_CONNECTION    = "NO_CONNECTION"    ;
    public static final String WIFI             = "WIFI"             ;
    public static final String MOBILE           = "MOBILE"           ;
    public static final String OTHER            = "OTHER"            ;
    private static final String TAG             = "WeltarenServer"      ;
    /**
     * Prefix marking a failed request in executeHttpGet's result; both tasks test results for it
     * with startsWith.
     */
    private static final String CONNECTION_ERROR= "CONNECTION_ERROR" ;

    /**
     * 65536-byte buffer wrapped around the download input stream in downloadFile.
     */
    private static final int    BUFFER_SIZE     = 64 * 1024 ;


    /**
     * Returns NO_CONNECTION when there is no active network or it is not connected. Otherwise it
     * returns WIFI, MOBILE or OTHER according to the active network's type.
     */
    public static String getNetworkType (Context context) {

        String status = NO_CONNECTION ;

        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if ((activeNetwork != null) && (activeNetwork.isConnected())) {
            if ((activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
                status = WIFI ;
            } else if ((activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)) {
                status = MOBILE ;
            } else {
                status = OTHER ;
            }

        }

        return  status ;
    }

    /**
     * Runs a plain GET off the main thread and hands the body, which may be empty, to the
     * listener. Failures here are not sent to the error reporter.
     */
    private static class GETTask extends AsyncTask<String, Void, String> {
        private Context context;
        private GETTaskFinishedListener listener;

        /**
         * Constructor
         * @param context - Android context
         * @param listener - single object that is notified when the task is complete or not.
         */
        public GETTask( Context context, GETTaskFinishedListener listener ) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... arg) {
            String url    = arg[0];
            String result = executeHttpGet(context,url);
            // Mapped to an empty string so onPostExecute can call startsWith without a null check.
            if (result == null) {
                result = "";
            }
            return result;
        }
        protected void onPostExecute(String result) {
            // Any CONNECTION_ERROR result, with or without a code, becomes an Exception whose
            // message is that result, e.g. "CONNECTION_ERROR 404".
            if (result.startsWith(CONNECTION_ERROR)) {
                if (listener != null) listener.error(new Exception(result));
            } else {
                if (listener != null) listener.finishedLoading(result);
            }
        }

    }

    /**
     * Like GETTask, but parses the body as a JSON object and reports unexpected server status
     * codes before signalling an error.
     */
    private static class JSONTask extends AsyncTask<String, Void, String> {
        private Context context;
        private String originalUrl;
        private JSONTaskFinishedListener listener;


        /**
         * Constructor
         * @param context - Android context
         * @param listener - single object that is notified when the task is complete or not.
         */
        public JSONTask( Context context, JSONTaskFinishedListener listener ) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... arg) {
            String url    = arg[0];
            // Kept for onPostExecute, which passes it to the error reporter; AsyncTask makes
            // fields written in doInBackground visible there.
            originalUrl   = url;
            return executeHttpGet(context,url);
        }

        protected void onPostExecute(String result) {
            if (result.startsWith(CONNECTION_ERROR)) {

                try {
                    int serverResponseCode;
                    // Recovers the status code from the marker. "CONNECTION_ERROR 404" leaves "
                    // 404"; the space is removed and 404 is parsed. A bare "CONNECTION_ERROR" from
                    // an exception or a null response leaves no space and becomes -1.
                    String strServerResponseCode = result.replaceFirst(CONNECTION_ERROR, "");
                    if (strServerResponseCode.startsWith(" ")){
                        strServerResponseCode = strServerResponseCode.replaceFirst(" ", "");
                    }else {
                        strServerResponseCode = "-1";
                    }
                    serverResponseCode = Integer.valueOf(strServerResponseCode);


                    //only report unexpected server responses
                    if (shouldErrorBeReported(serverResponseCode)){
                        WeltarenErrorReporter.reportErrorForServerResponseCode(context, originalUrl, serverResponseCode);
                        if (Weltaren.verbose){
                            Log.d(TAG, "Unexpected response (" + serverResponseCode + ") from server, reporting..");
                        }
                    }else{
                        if (Weltaren.verbose){
                            Log.d(TAG, "Server expected error (500), reporting..");
                        }
                    }
                } catch (Exception e) {
                    // If parsing or reporting throws, the listener gets that exception instead and
                    // the generic error below is skipped, so error is called only once.
                    if (listener != null) listener.error(e);
                    return;
                }

                if (listener != null) listener.error(new Exception(result));
            } else if (result != null) {
                try {
                    // A 204 response arrives as an empty string, which the JSONObject constructor
                    // rejects, so it reaches the listener as a JSONException.
                    JSONObject json = new JSONObject(result);
                    if (Weltaren.verbose) Log.i(TAG, json.toString());
                    if (listener != null) listener.finishedLoadingJSON(json);
                } catch (JSONException e) {
                    if (listener != null) listener.error(e);
                }
            }
        }

        /**
         * Reports 204 and any code above 300 except 500. For example, 404 and 503 are reported,
         * while 300, 500 and the -1 used for a missing code are not.
         */
        private boolean shouldErrorBeReported(int serverResponseCode) {
            return serverResponseCode == 204 || (serverResponseCode > 300 && serverResponseCode != 500);
        }
    }

    public interface GETTaskFinishedListener {
        public void finishedLoading(String httpGetResult);
        public void error(Exception e);
    }
    public interface JSONTaskFinishedListener {
        public void finishedLoadingJSON(JSONObject json);
        public void error(Exception e);
    }

    /**
     * Downloads the JSON asynchronously
     * @param context - Android context
     * @param url - url to download from
     * @param listener - completion callback
     */

    public static void doGetJSON(Context context, String url, JSONTaskFinishedListener listener) {
        // A new task is created per call, since an AsyncTask instance can execute only once.
        new JSONTask(context,listener).execute(url);
    }

    /**
     * Performs an HTTP GET asynchronously
     * @param context - Android context
     * @param url - url to download from
     * @param listener - completion callback
     */
    public static void doGet(Context context, String url, GETTaskFinishedListener listener) {
        new GETTask( context, listener).execute(url);
    }

    /**
     * Blocking GET, so it must run off the main thread, as the tasks' doInBackground does. A 2xx
     * status returns the body, decoded as UTF-8 unless the entity names a charset; 204 gives an
     * empty string instead. Other statuses give CONNECTION_ERROR, a space and the code, e.g.
     * "CONNECTION_ERROR 503". A null response or any exception, including an invalid URI, gives a
     * bare CONNECTION_ERROR.
     */
    public static String executeHttpGet(Context context,String url) {
        String result = null;

        if (Weltaren.verbose) Log.v(TAG,"executeHttpGet start !!!! ");

        if (Weltaren.verbose) Log.v(TAG,"requesting url: " + url);
        HttpClient httpclient = null;
        try {

            // A new client is built per call, so nothing is shared between requests; its
            // connections are shut down when the call ends.
            httpclient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI(url));

            if (Weltaren.verbose) Log.v(TAG,"Connecting " + url);
            HttpResponse responseGET = httpclient.execute(httpGet);

            if (responseGET != null ) {
                int code = responseGET.getStatusLine().getStatusCode();
                if (code >= 200 && code < 300) {
                    //204 carries no content
                    if (code == 204){
                        result = "";
                    }else{
                        result = EntityUtils.toString(responseGET.getEntity(), "UTF-8");
                    }
                } else {
                    result = CONNECTION_ERROR + " " + code;
                    if (Weltaren.verbose) {
                        Log.e(TAG,result);
                    }
                }
            } else {
                if (Weltaren.verbose) Log.v(TAG,"result is null " + url);
                result = CONNECTION_ERROR;
                if (Weltaren.verbose) {
                    Log.e(TAG,result);
                }
            }
        } catch (Exception e) {
            result = CONNECTION_ERROR;
            if (Weltaren.verbose) {
                Log.e(TAG,result + "e: " + e.getLocalizedMessage());
            }
        } finally {
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Copies the resource at source into the file named by destination in the app's private files
     * directory, overwriting it if present, using 1 KB reads. Returns true only when the whole
     * copy and both closes finish; any exception is caught and gives false.
     */
    public static boolean downloadFile(Context context, String source, String destination) {
        boolean bRet = false;
        try {

            URL url = new URL(source);
            URLConnection connection = url.openConnection();
            connection.connect();

            InputStream input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);

            File file = new File(context.getFilesDir(), destination);
            byte data[] = new byte[1024];
            int count;

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            while ((count = input.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
            bos.close();
            input.close();

            if (Weltaren.verbose){
                Log.i(TAG ,"Download " + destination + "  completed");
            }

            bRet = true;
        } catch (Exception e) {
            if (Weltaren.verbose){
                Log.i("Error: ", e.getMessage());
            }
        }
        return bRet;
    }




}
