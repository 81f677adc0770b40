/*
 * Immutable pixel insets that UrlImageViewHelper applies around a bitmap through an InsetDrawable.
 */
package com.weltaren.imagecache;

/**
 * Pixel insets around a loaded image inside its view.
 */
public class InsetInformation {
	final int left, top, right, bottom;

	public InsetInformation(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
