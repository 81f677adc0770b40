/*
 * Receives the points total as a double, or an error.
 */
package com.weltaren;

public interface WeltarenGetPointsListener {
	public void onPointsRetrieved(double points);

	public void onError(WeltarenError e);
}
