package com.weltaren.sourcekit.util;

import android.util.Log;

import com.weltaren.Weltaren;

import java.io.InputStream;

public class XmlValidation {
	
	private static String TAG="XmlTools";

	/**
	 * Validation is disabled; always reports the XML as valid.
	 */
	public static boolean validate( InputStream schemaStream, String xml)
	{
		// Both arguments are ignored, and the stream is neither read nor closed.
		if (Weltaren.verbose) Log.i(TAG, "Weltaren, Validation removed.");
		return true;
	}
	
}
