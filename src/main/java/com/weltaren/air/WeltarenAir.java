/*
 * Extension entry point; each context type requested gets a fresh WeltarenAirContext, and
 * lifecycle hooks do nothing.
 */
package com.weltaren.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class WeltarenAir implements FREExtension {

	public WeltarenAir() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new WeltarenAirContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
