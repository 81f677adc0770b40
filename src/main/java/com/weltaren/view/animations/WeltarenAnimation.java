package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An opening animation for a popup, starting from a point on the screen. It travels to the popup
 * activity as an intent extra.
 */
public abstract class WeltarenAnimation implements Parcelable {

	protected int[] screenChoords;

	public WeltarenAnimation(int[] screenChoords) {
		this.screenChoords = screenChoords;
	}

	protected WeltarenAnimation(Parcel in) {
		screenChoords = in.createIntArray();
	}

	public int[] getScreenChoords() {
		return screenChoords;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenChoords);
	}
}
