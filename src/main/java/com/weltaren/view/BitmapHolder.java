/*
 * Mutable holder pairing a Bitmap with an optional file name; setBitmap replaces only the bitmap
 * and leaves any earlier file name in place.
 */
package com.weltaren.view;

import android.graphics.Bitmap;

public class BitmapHolder {

	private Bitmap mBitmap;

	private String mFileName;

	public BitmapHolder() {
		super();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setBitmapWithFileName(Bitmap bitmap, String fileName) {
		mBitmap = bitmap;
		mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

		

}
