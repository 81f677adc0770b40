/*
 * Builds a spin-and-grow animation: rotateAnimation pairs WeltarenScaleAnimation's grow animation
 * with a full 0-to-360 turn around the same pivot. The set's duration is then applied to both
 * children, using the shared DURATION. The class itself only carries the point through a Parcel.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

/**
 * The popup spins once while growing out of the given screen point.
 */
public class WeltarenRotateAnimation extends WeltarenAnimation {

	public WeltarenRotateAnimation(int[] screenCoords) {
		super(screenCoords);
	}

	private WeltarenRotateAnimation(Parcel in) {
		super(in);
	}

	public static Animation rotateAnimation(int[] coords) {
		RotateAnimation rotate;
		// With fewer than two coordinates there is no usable point, so the turn pivots on the
		// view's own centre, the same fallback the scale uses.
		if (coords == null || coords.length < 2) {
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotate = new RotateAnimation(0, 360, Animation.ABSOLUTE, coords[0], Animation.ABSOLUTE, coords[1]);
		}
		// false lets each child keep its own interpolator, so the scale still overshoots while the
		// rotation does not.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(WeltarenScaleAnimation.scaleAnimation(coords));
		set.addAnimation(rotate);
		set.setDuration(WeltarenScaleAnimation.DURATION);
		return set;
	}

	public static final Parcelable.Creator<WeltarenRotateAnimation> CREATOR = new Parcelable.Creator<WeltarenRotateAnimation>() {
		public WeltarenRotateAnimation createFromParcel(Parcel in) {
			return new WeltarenRotateAnimation(in);
		}

		public WeltarenRotateAnimation[] newArray(int size) {
			return new WeltarenRotateAnimation[size];
		}
	};
}
