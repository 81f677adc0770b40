/*
 * Requests a NativeX ad for the placement named in the first argument. Each ad event is forwarded
 * to script as a status event named after the AdEvent, with the placement and message as its
 * level. One listener instance serves every fetch from this object and reads the stored context.
 */
package com.talvebex.aarkianenative.nativex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

public class NativeXFetchAd  implements FREFunction {

	private FREContext _context;
	
    private OnAdEventV2 onAdEvent = new OnAdEventV2() {
    	public void onEvent(AdEvent event, AdInfo adInfo, String message){
    		// The level joins placement and message with a pipe, so placement "main" with message
    		// "loaded" gives "main|loaded".
    		String eventText = adInfo.getPlacement().concat("|");
    		eventText = eventText.concat(message);
        	_context.dispatchStatusEventAsync(event.toString(), eventText);
        }
    };

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		// Must be set before fetchAd, because events reach the shared listener only through this
		// field.
		_context  = ctx;
		try {
		final String placement = args[0].getAsString();
			MonetizationManager.fetchAd(_context.getActivity(), placement, onAdEvent);
		} catch (IllegalStateException e) {
				e.printStackTrace();
		} catch (FRETypeMismatchException e) {
				e.printStackTrace();
		} catch (FREInvalidObjectException e) {
				e.printStackTrace();
		} catch (FREWrongThreadException e) {
				e.printStackTrace();
		}
		
		
		return null;
	}

}
