/*
 * Starts a NativeX monetization session using the app id and user id taken from the first two
 * arguments. The result is reported back to script as a status event. Only a successful session
 * with the offer wall enabled counts as success, and any other outcome dispatches
 * CreateSessionFailed.
 */
package com.talvebex.aarkianenative.nativex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.listeners.SessionListener;

public class NativeXCreateSession implements FREFunction {

	private FREContext _context;
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		// Stored before the try block so the asynchronous listener below always has a context to
		// dispatch through.
		_context  = ctx;
		try {
			final String appId = args[0].getAsString();
			final String userId = args[1].getAsString();
			
			MonetizationManager.createSession(ctx.getActivity(), appId, userId, new SessionListener() {
				
				@Override
				public void createSessionCompleted(boolean success, boolean isOfferWallEnabled,
						String sessionErrorMessage) {
					// Both events carry the same text. For example, success true with the offer
					// wall off gives "success:true isOfferWallEnabled:false" under
					// CreateSessionFailed.
					String eventText = String.format("success:%s isOfferWallEnabled:%s",success, isOfferWallEnabled);
					if(success && isOfferWallEnabled) {
						_context.dispatchStatusEventAsync("CreateSessionSuccess", eventText);
					}
					else {
						_context.dispatchStatusEventAsync("CreateSessionFailed",  eventText);
					}
				}
			});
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
