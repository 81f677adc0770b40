/*
 * AIR context exposing two functions, one that creates a session and one that fetches an ad.
 * getFunctions() builds a fresh map with new function objects on every call.
 */
package com.talvebex.aarkianenative.nativex;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class NativeXContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("NativeXCreateSession", new NativeXCreateSession());
		functionMap.put("NativeXFetchAd", new NativeXFetchAd());
		return functionMap;
	}

}
