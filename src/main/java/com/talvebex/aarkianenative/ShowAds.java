/*
 * Bridges a script call to Aarki.showAds. It reads the placement id from the first argument and
 * shows ads on the context's activity. It reports the outcome back to script as an
 * AarkiOfferWallFinished status event whose level is the status name. Errors from reading the
 * argument are printed and swallowed, and the call returns null.
 */
package com.talvebex.aarkianenative;

import android.app.Activity;
import android.util.Log;

import com.aarki.Aarki;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class ShowAds implements FREFunction {
	/**
	 * Overwritten on each call, and the listener reads this field rather than ctx, so a finish
	 * event goes to the context of the most recent call.
	 */
	private FREContext _context;
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] passedArgs) {
		try {
			_context  = ctx;
			final String placementId = passedArgs[0].getAsString();
			final Activity activity = ctx.getActivity();		
			Aarki.showAds(activity, placementId, new Aarki.AarkiListener() {
				public void onFinished(Aarki.Status status) {
					// Dispatched for every status, while the logging below covers only OK and
					// AppNotRegistered.
					_context.dispatchStatusEventAsync("AarkiOfferWallFinished", status.toString());
					if(status == Aarki.Status.OK) {
						Log.i("Aarki", "Ad showed");
					}else if(status == Aarki.Status.AppNotRegistered) {
						Log.i("Aarki", "This app was not registered in Aarki. Call registerApp to register in Aarki.");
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
