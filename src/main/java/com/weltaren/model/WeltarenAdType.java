/*
 * Maps the server's integer conversion type to a constant, falling back to APP_INSTALL.
 */
package com.weltaren.model;

/**
 * The conversion type of an offer. The server sends it as the ordinal.
 */
public enum WeltarenAdType {
	/**
	 * The order is the wire format: reordering or inserting constants changes what each server
	 * number means.
	 */
	APP_INSTALL, VIDEO, REGISTRATION, PURCHASE, FREE_TRIAL, MOBILE_CONTENT;

	/**
	 * An ordinal out of range gives APP_INSTALL.
	 */
	public static WeltarenAdType fromOrdinal(int ordinal) {
		WeltarenAdType[] types = values();
		return (ordinal >= 0 && ordinal < types.length) ? types[ordinal] : APP_INSTALL;
	}
}
