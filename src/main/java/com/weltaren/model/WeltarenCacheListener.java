/*
 * Callback fired once a download, such as cacheTempVideo's, completes.
 */
package com.weltaren.model;

public interface WeltarenCacheListener {
	public void onReady();
}
