/*
 * AIR context exposing one function that shows an offer wall. Each getFunctions() call builds a
 * new map and a new function object.
 */
package com.talvebex.aarkianenative.sponsorpay;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class SponsorpayContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("SponsorpayShowOfferWall", new SponsorpayShowOfferWall());
		return functionMap;
	}

}
