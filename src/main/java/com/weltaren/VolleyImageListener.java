/*
 * Callback for an image load: a bitmap on success, nothing on failure.
 */
package com.weltaren;

import android.graphics.Bitmap;

public interface VolleyImageListener {
	public void onSuccess(Bitmap bitmap);

	public void onFailure();
}
