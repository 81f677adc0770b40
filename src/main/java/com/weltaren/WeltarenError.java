/*
 * API_ values come from server replies, and CLIENT_ values come from init steps and image caching.
 */
package com.weltaren;

/**
 * Errors reported to the SDK's listeners. Air receives them by name.
 */
public enum WeltarenError {
	API_ERROR_SERVER,
	API_ERROR_NO_OFFERS,
	API_ERROR_FRAUD,
	CLIENT_ERROR_FAILED_CACHING_AD,
	CLIENT_ERROR_CONFIG_FAILED,
	CLIENT_ERROR_LOCALISATION_FAILED,
	CLIENT_ERROR_ASSETS_FAILED
}
