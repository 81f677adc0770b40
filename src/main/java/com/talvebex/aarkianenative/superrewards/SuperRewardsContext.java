/*
 * AIR context whose dispose() does nothing and whose getFunctions() returns a fresh empty map, so
 * every lookup by name returns null.
 */
package com.talvebex.aarkianenative.superrewards;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class SuperRewardsContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// SuperRewards exposes no functions.
		return new HashMap<String, FREFunction>();
	}

}
