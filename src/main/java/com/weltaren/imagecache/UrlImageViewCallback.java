/*
 * Notified by UrlImageViewHelper when a load ends, whether from cache, download or failure.
 */
package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
	/**
	 * Called on the main thread once the image is set, with a null bitmap when it failed to load;
	 * loadedFromCache is true when no download was needed.
	 */
	void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
