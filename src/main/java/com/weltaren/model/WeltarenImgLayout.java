/*
 * An unknown ordinal yields null here rather than a default, so callers can tell there is no valid
 * layout.
 */
package com.weltaren.model;

/**
 * The image layout an offer prefers for its popup. The server sends it as the ordinal.
 */
public enum WeltarenImgLayout {
	LONG, SQUARE, WIDE;

	public static boolean isValidOrdinal(int ordinal) {
		return ordinal >= 0 && ordinal < values().length;
	}

	public static WeltarenImgLayout fromOrdinal(int ordinal) {
		return isValidOrdinal(ordinal) ? values()[ordinal] : null;
	}
}
