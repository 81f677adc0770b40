/*
 * Builds a slide-in animation: slideAnimation moves the popup sideways from one parent width
 * off-screen to its place. The side it enters from depends on where the point lies, and the popup
 * starts at a vertical offset taken from the point's height. The display size comes from
 * WeltarenUtils's static fields.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.weltaren.WeltarenUtils;

/**
 * The popup slides in from the screen side nearer to the given point, at that point's height.
 */
public class WeltarenSideSlideAnimation extends WeltarenAnimation {

	public WeltarenSideSlideAnimation(int[] screenCoords) {
		super(screenCoords);
	}

	private WeltarenSideSlideAnimation(Parcel in) {
		super(in);
	}

	public static Animation slideAnimation(int[] coords) {
		Animation animation;
		// Without a point the popup enters from the left, with no vertical offset.
		if (coords == null || coords.length < 2) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		} else {
			// The side is picked by which half of the display holds x: on a 1080-px-wide display,
			// x 300 is below 540 and gives -1 (left side), while x 800 gives 1 (right side).
			float fromX = (coords[0] < WeltarenUtils.sDisplayWidth / 2) ? -1f : 1f;
			// The vertical start is the point's distance from the middle of the screen: on a
			// 1920-px-high display, y 400 minus 960 starts the popup 560 px higher, and it then
			// moves to 0.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.ABSOLUTE, coords[1] - WeltarenUtils.sDisplayHeight / 2, Animation.ABSOLUTE, 0f);
		}
		animation.setDuration(WeltarenScaleAnimation.DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	public static final Parcelable.Creator<WeltarenSideSlideAnimation> CREATOR = new Parcelable.Creator<WeltarenSideSlideAnimation>() {
		public WeltarenSideSlideAnimation createFromParcel(Parcel in) {
			return new WeltarenSideSlideAnimation(in);
		}

		public WeltarenSideSlideAnimation[] newArray(int size) {
			return new WeltarenSideSlideAnimation[size];
		}
	};
}
