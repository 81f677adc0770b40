/*
 * Base class for popup opening animations that carry only a screen point. The point is written to
 * a Parcel as an int array and read back by the Parcel constructor, and each subclass's Creator
 * calls that constructor to rebuild the object.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An opening animation for a popup, starting from a point on the screen. It travels to the popup
 * activity as an intent extra.
 */
public abstract class WeltarenAnimation implements Parcelable {

	protected int[] screenCoords;

	public WeltarenAnimation(int[] screenCoords) {
		this.screenCoords = screenCoords;
	}

	/**
	 * Reads the array in the same form that writeToParcel writes it.
	 */
	protected WeltarenAnimation(Parcel in) {
		screenCoords = in.createIntArray();
	}

	public int[] getScreenCoords() {
		return screenCoords;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenCoords);
	}
}
