/*
 * Fetches the user's point balance from the server and keeps polling with growing delays while the
 * server answers that points are not ready yet. Each response is checked against an MD5 hash of
 * app id, client id, points and secret key before its value is reported to the listener. Progress
 * lives in static state shared by all calls: the attempt counter, the start time and a running
 * flag. startGetPoints must therefore be called before the first request of a chain, and two
 * concurrent chains would share one counter and one start time.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;

import org.json.JSONObject;

/**
 * WeltarenGetPoints class is responsible for retrieving the user's points from the server.
 */

public class WeltarenGetPoints {
		
	public static final String TAG ="WeltarenGetPoints";
	
	/**
	 * Retry schedule: the delay before retry n+1 is 100 ms times 1.5 to the power n. There are at
	 * most 10 retries, and polling gives up once more than 10 seconds have passed since
	 * startGetPoints.
	 */
	public static final int REQUEST_INITIAL_RETRY_TIME_MILLIS = 100;
	public static final float REQUEST_TIME_MULTIPLIER = 1.5f;
	public static final int REQUEST_MAX_RETRIES = 10;
	public static final int REQUEST_MAX_TOTAL_TIME_SECONDS = 10;
	/**
	 * Created lazily on the first call with the no-argument constructor, so it is bound to that
	 * thread's Looper and delayed retries run on that thread.
	 */
	private static Handler mRetriesHandler;
	/**
	 * Reset by startGetPoints and incremented just before each delayed retry.
	 */
	public static int sCurrentAttempt;
	public static long sRequestStartTimeMillis;
	public static boolean sGetPointsRunning = false;
	/**
	 * Point values the server uses as signals rather than balances: -1 ends polling with a result
	 * of 0.0, and 0 means try again.
	 */
	public static final double SERVER_RESPONSE_STOP_TRYING = -1.0;
	public static final double SERVER_RESPONSE_NOT_YET_KEEP_TRYING = 0.0;

	/**
	 * Executes a point balance update request to the server.
	 */
	public static void getPointsInternalExecute(final Activity parentActivity, final String appId, String clientId, final String idfa, final String secretKey, final WeltarenGetPointsListener pointsListener) {
		// Without a listener there is nowhere to deliver a result, so no request is sent and no
		// retry is scheduled.
		if(pointsListener == null) {
			if(Weltaren.verbose) Log.i(TAG, "Weltaren getPointsListener is null. Aborting get points.");
			return;
		}
		
		if(mRetriesHandler == null) {
			mRetriesHandler = new Handler();
		}
		
		// The generated id is passed on to every retry and used in both hashes, so request and
		// verification always use the same id.
		if (clientId == null) {   
			clientId = WeltarenUtils.generateClientId(parentActivity);
		}
		
		// The request carries md5(appId + clientId + secretKey) for the server to check.
		final String finalURL = WeltarenUtils.getFinalAdRequestUrl(parentActivity, WeltarenUtils.GET_GET_POINTS_URL_FORMAT, null, appId, clientId, null, null, null, null, null, idfa, WeltarenUtils.md5(appId + clientId + secretKey), -1, null, null, null, null, null, false);
		
		final String passedClientId = clientId;
		
		WeltarenServer.doGetJSON(parentActivity, finalURL,  new WeltarenServer.JSONTaskFinishedListener() {
			
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				boolean stopRetries = processResponseShouldStopTrying(json, appId, passedClientId, secretKey, pointsListener);
				
				// A non-final answer keeps polling unless the 10-second budget is spent; in that
				// case the listener gets 0.0 as the balance.
				if (!stopRetries) {
					if(maxTimePassed()) {
						stopGetPoints();
						pointsListener.onPointsRetrieved(0.0);
					} else {
						retryDelayed(parentActivity, appId, passedClientId, idfa, secretKey, pointsListener);
					}
				} else {
					stopGetPoints();
				}
			}
			
			@Override
			public void error(Exception ex) {
				// A network or parse failure ends the chain at once, with no retry.
				if(Weltaren.verbose) Log.i(TAG, "doGetJSON error: " + ex.getLocalizedMessage());
				pointsListener.onError(WeltarenError.API_ERROR_SERVER);
				stopGetPoints();
			}
		});
	}
	
	/**
	 * Private method to parse the server response and decide whether retrying should stop
	 * @return true if retries should stop
	 */
	private static boolean processResponseShouldStopTrying(JSONObject json, final String appId, final String clientId, final String secretKey, final WeltarenGetPointsListener pointsListener) {
		if(Weltaren.verbose) Log.i(TAG, "processResponseShouldStopTrying starting");
		
		boolean stopRetryAttempts = false;
		// optString yields an empty string for a missing key, so a response without a hash never
		// matches the local hash and is reported as fraud.
		final String points = json.optString("points");
		final String serverHash = json.optString("hash");
		final String localVerificationHash = WeltarenUtils.md5(appId + clientId + points + secretKey);

		// Example: appId "a", clientId "c", points "25" and secret "s" give md5("ac25s"). A server
		// hash computed over any other points value differs and ends polling with API_ERROR_FRAUD.
		if(!serverHash.equals(localVerificationHash)) {
			stopRetryAttempts = true;
			pointsListener.onError(WeltarenError.API_ERROR_FRAUD);
		} else {
			// Any value other than -1 and 0 is delivered as the balance; for example, "12.5" gives
			// onPointsRetrieved(12.5).
			if(Double.valueOf(points) == SERVER_RESPONSE_STOP_TRYING) { // server wants you to stop retrying
				stopRetryAttempts = true;
				pointsListener.onPointsRetrieved(0.0);
			} else if (Double.valueOf(points) == SERVER_RESPONSE_NOT_YET_KEEP_TRYING) { // continue retrying
				// The counter reaches 10 only after ten delayed retries, so the eleventh 0 answer
				// ends polling with 0.0.
				if(sCurrentAttempt == REQUEST_MAX_RETRIES) { // until you reach max retries
					stopRetryAttempts = true;
					pointsListener.onPointsRetrieved(0.0);
				}
			} else {
				stopRetryAttempts = true;
				pointsListener.onPointsRetrieved(Double.valueOf(points));
			}
		}
		
		return stopRetryAttempts;
	}
	
	/**
	 * Private method to check if the elapsed time since the request started is greater than the max
	 * @return true if max is passed
	 */
	private static boolean maxTimePassed() {
		long currentTimeMillis = System.currentTimeMillis();
		
		// The comparison is strict, so exactly 10000 ms elapsed still counts as within budget. If
		// startGetPoints was never called, the start time is 0 and this check is always true.
		if((currentTimeMillis - sRequestStartTimeMillis) > (REQUEST_MAX_TOTAL_TIME_SECONDS * 1000)) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Private method to retry get points after a growing delay
	 */
	private static void retryDelayed(final Activity parentActivity, final String appId, final String clientId, final String idfa, final String secretKey, final WeltarenGetPointsListener pointsListener) {
		// No retry is posted once the counter has reached the limit.
		if(sCurrentAttempt < REQUEST_MAX_RETRIES) {  
			mRetriesHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sCurrentAttempt++;
						getPointsInternalExecute(parentActivity, appId, clientId, idfa, secretKey, pointsListener);
					}
				}, getNextRetryTime());
			
		}
	}
	
	/**
	 * Private method to calculate the next retry time
	 * @return delay time
	 */
	private static long getNextRetryTime() {
		// The delay uses the counter before the runnable increments it, so the first retry waits
		// 100 ms, the second 150 ms and the third 225 ms. The long cast truncates, so the fourth
		// retry waits 337 ms rather than 337.5 ms.
		double sleep = REQUEST_INITIAL_RETRY_TIME_MILLIS * Math.pow(REQUEST_TIME_MULTIPLIER, sCurrentAttempt);
		if(Weltaren.verbose) Log.i(TAG, "getPoints sleeping for = " + (long) sleep);
		return (long) sleep;
	}
	
	/**
	 * Public method to start tracking state of a get points chain of requests
	 */
	public static void startGetPoints() {
		// Retries do not call this, so the counter and start time carry across them until the next
		// chain starts.
		sGetPointsRunning = true;
		sCurrentAttempt = 0;
		sRequestStartTimeMillis = System.currentTimeMillis();
	}
	
	/**
	 * Public method to stop tracking state of a get points chain of requests
	 */
	public static void stopGetPoints() {
		// Only clears the flag; a retry already posted to the handler is not removed by this code.
		sGetPointsRunning = false;
	}
}
