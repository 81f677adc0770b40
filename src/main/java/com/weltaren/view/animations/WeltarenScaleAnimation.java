/*
 * Builds the grow animation, which is used on its own and also inside the rotate set.
 * scaleAnimation scales the view from nothing to full size around the given point, and DURATION
 * sets the timing shared with the other animation classes.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * The popup grows out of the given screen point.
 */
public class WeltarenScaleAnimation extends WeltarenAnimation {

	/**
	 * In milliseconds; the rotate and side-slide animations also read this value, so changing it
	 * retimes all three.
	 */
	static final int DURATION = 500;

	public WeltarenScaleAnimation(int[] screenCoords) {
		super(screenCoords);
	}

	private WeltarenScaleAnimation(Parcel in) {
		super(in);
	}

	public static Animation scaleAnimation(int[] coords) {
		Animation animation;
		// Without a point the popup grows from its own centre.
		if (coords == null || coords.length < 2) {
			animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			// ABSOLUTE pivots are pixel offsets inside the animated view, and the coordinates are
			// passed in unchanged.
			animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, coords[0], Animation.ABSOLUTE, coords[1]);
		}
		animation.setDuration(DURATION);
		// With the overshoot interpolator, the popup grows a little past full size before it
		// settles.
		animation.setInterpolator(new OvershootInterpolator());
		return animation;
	}

	public static final Parcelable.Creator<WeltarenScaleAnimation> CREATOR = new Parcelable.Creator<WeltarenScaleAnimation>() {
		public WeltarenScaleAnimation createFromParcel(Parcel in) {
			return new WeltarenScaleAnimation(in);
		}

		public WeltarenScaleAnimation[] newArray(int size) {
			return new WeltarenScaleAnimation[size];
		}
	};
}
