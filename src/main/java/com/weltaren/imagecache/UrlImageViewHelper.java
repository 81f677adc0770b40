package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Loads an image URL into an ImageView over Volley, keeping decoded bitmaps in a memory cache.
 */
public class UrlImageViewHelper {

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(40);
	private static RequestQueue sQueue;

	public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource,
			final UrlImageViewCallback callback, final InsetInformation insets) {
		if (TextUtils.isEmpty(url)) return;
		// The tag ties the view to its latest URL, so a recycled view ignores an older download.
		imageView.setTag(url);
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			setBitmap(imageView, cached, url, callback, insets, true);
			return;
		}
		if (defaultResource != 0) imageView.setImageResource(defaultResource);
		if (sQueue == null) sQueue = Volley.newRequestQueue(imageView.getContext().getApplicationContext());
		sQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				sCache.put(url, bitmap);
				if (url.equals(imageView.getTag())) setBitmap(imageView, bitmap, url, callback, insets, false);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed download still ends the load: the callback gets no bitmap.
				if (callback != null) callback.onLoaded(imageView, null, url, false);
			}
		}));
	}

	private static void setBitmap(ImageView imageView, Bitmap bitmap, String url, UrlImageViewCallback callback,
			InsetInformation insets, boolean fromCache) {
		Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		if (insets != null) drawable = new InsetDrawable(drawable, insets.left, insets.top, insets.right, insets.bottom);
		imageView.setImageDrawable(drawable);
		if (callback != null) callback.onLoaded(imageView, bitmap, url, fromCache);
	}
}
