/*
 * Loads a bitmap for a URL into an ImageView, first from a shared memory cache, otherwise through
 * VolleyManager. The view's tag records the URL it currently wants. A download sets the view only
 * if the tag still matches when it finishes, but the cache is filled either way. setBitmap wraps
 * the bitmap in an InsetDrawable when insets are given, then calls the callback.
 */
package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.weltaren.VolleyImageListener;
import com.weltaren.VolleyManager;

/**
 * Loads an image URL into an ImageView through VolleyManager, keeping decoded bitmaps in a memory cache.
 */
public class UrlImageViewHelper {

	/**
	 * With the default size measure, LruCache counts entries, so it holds at most 40 bitmaps and
	 * evicts the least recently used one.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(40);

	public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource,
			final UrlImageViewCallback callback, final InsetInformation insets) {
		// An empty URL returns at once: the view keeps its image and tag, and the callback is
		// never called.
		if (TextUtils.isEmpty(url)) return;
		// The tag ties the view to its latest URL, so a recycled view ignores an older download.
		imageView.setTag(url);
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			setBitmap(imageView, cached, url, callback, insets, true);
			return;
		}
		VolleyManager.getInstance(imageView.getContext()).downloadImageUsingVolley(imageView.getContext(), new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// Cached even when the view has moved on, so a later request for the same URL hits
				// the cache.
				sCache.put(url, bitmap);
				if (url.equals(imageView.getTag())) setBitmap(imageView, bitmap, url, callback, insets, false);
			}

			@Override
			public void onFailure() {
				// A failed download still ends the load: the callback gets no bitmap.
				if (callback != null) callback.onLoaded(imageView, null, url, false);
			}
		}, url, null, null, null);
	}

	private static void setBitmap(ImageView imageView, Bitmap bitmap, String url, UrlImageViewCallback callback,
			InsetInformation insets, boolean fromCache) {
		Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		if (insets != null) drawable = new InsetDrawable(drawable, insets.left, insets.top, insets.right, insets.bottom);
		imageView.setImageDrawable(drawable);
		if (callback != null) callback.onLoaded(imageView, bitmap, url, fromCache);
	}
}
