/*
 * Exposes Weltaren ad, offer, count and points calls to an Air app as named native functions, each
 * wrapped in a FunctionExecutor that turns a thrown exception into a toast and a null result. Most
 * functions read string arguments at fixed indexes and then either call a static Weltaren method
 * or configure an ad object held in a field. Results that come later are not returned from the
 * call; they reach Air as asynchronous status events, using codes from ListenerEventNames or the
 * listener method names. The pro-ad functions post their work to the UI thread, while the popup
 * functions set their field on the calling thread.
 */
package com.weltaren.air;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.weltaren.STAGE_TEXT;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenCountListener;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenPopupAd;
import com.weltaren.WeltarenProAd;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;
import com.weltaren.model.WeltarenSponsoredBy;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes the Weltaren SDK to Air by function name. Ad objects are kept per context so that a later
 * call can act on one fetched earlier.
 */
public class WeltarenAirContext extends FREContext{

	private static final String AIR_PLUGIN_VERSION = "Air-Mercury-1.0.0"; 
	/**
	 * Set only by getWeltarenPopup and read by showWeltarenPopup; getAndShowWeltarenPopup does not
	 * touch it.
	 */
	private WeltarenPopupAd mWeltarenPopupAd;
	/**
	 * Written on the UI thread by the three pro-ad functions; getWeltarenPro and
	 * getAndShowWeltarenPro always replace it, while showWeltarenPro creates one only when it is
	 * still null.
	 */
	private WeltarenProAd mWeltarenProAd;
	/********************************************
	 * ADS LISTENERS
	 *******************************************/
	private WeltarenEventListener listener = new WeltarenEventListener() {

		// Each callback of the listener given to Weltaren.init becomes a status event whose code
		// is the callback's own name and whose level is empty, except onError, which carries the
		// error name.
		@Override
		public void onShowOffers() {
			dispatchStatusEventAsync("onShowOffers", "");
		}

		@Override
		public void onCloseOffers() {
			dispatchStatusEventAsync("onCloseOffers", "");
		}

		@Override
		public void onShowPopup() {
			dispatchStatusEventAsync("onShowPopup", "");
		}

		@Override
		public void onClosePopup() {
			dispatchStatusEventAsync("onClosePopup", "");
		}

		@Override
		public void onInitialized() {
			dispatchStatusEventAsync("onInitialized", "");
		}

		@Override
		public void onError(WeltarenError error) {
			dispatchStatusEventAsync("onError", "" + error.name());
		}

        @Override
        public void onShowWoobProDialog() {
        	dispatchStatusEventAsync("onShowWoobProDialog", "");            
        }

        @Override
        public void onCloseWoobProDialog() {	
        	dispatchStatusEventAsync("onCloseWoobProDialog", "");            
        }
	};


	/**
	 * The keys are the names Air uses to call into this extension, so renaming one breaks the Air
	 * side; every Performer is an inner class and so shares this context's ad fields.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {

		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		// Registers the shared listener, so the later show, close, initialized and error callbacks
		// all arrive as status events from this context.
		functions.put("init", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				Weltaren.init(getActivity(), listener);
				return null;
			}
		}));

		functions.put("getWeltarenPro", new FunctionExecutor(new FunctionExecutor.Performer() {

            @Override
            public String perform(FREObject[] args) throws Exception {
				// Argument layout for the pro functions: 1 appId, 3 clientId, 4 customParams, 5
				// usrStat, 6 level; indexes 0 and 2 are not read. Passing fewer arguments throws
				// ArrayIndexOutOfBoundsException, which FunctionExecutor turns into a toast and a
				// null result.
				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				String customParams = (args[4] == null)? null : args[4].getAsString();
				String usrStat = (args[5] == null)? null : args[5].getAsString();
				String level = (args[6] == null)? null : args[6].getAsString();
                // An absent flag means fetch only, without showing.
                boolean showDefault = (args[7] == null)? false : args[7].getAsBool();

				// Index 8 here, but index 7 in getAndShowWeltarenPro; null when the argument is
				// absent or does not name a stage.
				STAGE_TEXT stageText = getStageTextFromArg(args[8]);

				final Activity activity = getActivity();

				// Posting means perform returns null before the ad exists, and any exception
				// inside run is thrown later on the UI thread, outside FunctionExecutor's catch.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// This replaces any earlier pro ad, so a later showWeltarenPro acts on this
						// one.
						mWeltarenProAd = Weltaren.getWeltarenPro(activity, appId); 
						mWeltarenProAd.setClientId(clientId);
						mWeltarenProAd.setCustomParams(customParams);
						mWeltarenProAd.setUsrStat(usrStat);
						mWeltarenProAd.setLevel(level);
						// The sponsored-by result arrives as a SPONSORED_BY_EVENT_NAME_ON_READY
						// event; that string can be passed back as argument 7 of showWeltarenPro,
						// which inflates it again.
						mWeltarenProAd.setSponsoredByListener(new SponsoredByListener(WeltarenAirContext.this));
						// A null stage text leaves the ad's own setting in place.
						if (stageText !=  null) {
							mWeltarenProAd.setStageText(stageText);
						}
						if (showDefault) {
							mWeltarenProAd.getAndShow();
						} else {
							mWeltarenProAd.get();
						}
					}
		        });
						
				return null;
            }
        }));
		
        functions.put("showWeltarenPro", new FunctionExecutor(new FunctionExecutor.Performer() {

            @Override
            public String perform(FREObject[] args) throws Exception {
				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				String customParams = (args[4] == null)? null : args[4].getAsString();
				String usrStat = (args[5] == null)? null : args[5].getAsString();
				String level = (args[6] == null)? null : args[6].getAsString();
				// Here index 7 is the sponsored-by string and index 8 the dialog flag, so the
				// layout differs from getWeltarenPro after index 6.
				String sponsoredByString = (args[7] == null)? null : args[7].getAsString();
				boolean showDefaultDialog = (args[8] == null)? false : args[8].getAsBool();
				
				final Activity activity = getActivity();
				
				activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // An ad from getWeltarenPro is reused so that show acts on what was fetched.
                        // In that case appId is not applied to it.
                        if (mWeltarenProAd == null) {
                            mWeltarenProAd = Weltaren.getWeltarenPro(activity, appId);
                        }
                        
                        mWeltarenProAd.setClientId(clientId);
                        mWeltarenProAd.setCustomParams(customParams);
                        mWeltarenProAd.setUsrStat(usrStat);
                        mWeltarenProAd.setLevel(level);
                        // Rebuilds the object from the string that SponsoredByListener deflated,
                        // so both sides must use the same format in WeltarenSponsoredByUtil.
                        WeltarenSponsoredBy sponsoredByDataObj = WeltarenSponsoredByUtil.inflateSponsoredByObj(sponsoredByString);
                        mWeltarenProAd.setSponsoredByDataObj(sponsoredByDataObj);
                        if (showDefaultDialog) {
                            mWeltarenProAd.showWithDefaultDialog();
                        } else {
                            mWeltarenProAd.show();
                        }
                    }
                });
                
				return null;
            }
        }));

		functions.put("getAndShowWeltarenPro", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				String customParams = (args[4] == null)? null : args[4].getAsString();
				String usrStat = (args[5] == null)? null : args[5].getAsString();
				String level = (args[6] == null)? null : args[6].getAsString();
								
				// Stage text sits at index 7 here because this function takes no show flag.
				STAGE_TEXT stageText = getStageTextFromArg(args[7]);

				final Activity activity = getActivity();
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Always a new ad, replacing any fetched by getWeltarenPro; no
						// SponsoredByListener is attached on this path.
						mWeltarenProAd = Weltaren.getWeltarenPro(activity, appId);
						mWeltarenProAd.setAppId(appId);
						mWeltarenProAd.setClientId(clientId);
						mWeltarenProAd.setCustomParams(customParams);
						mWeltarenProAd.setUsrStat(usrStat);
						mWeltarenProAd.setLevel(level);						
						if (stageText !=  null) {
							mWeltarenProAd.setStageText(stageText);
						}
						
						mWeltarenProAd.getAndShow();						
					}
		        });
						
				return null;
			}
		}));

		functions.put("getAndShowWeltarenPopup", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {

				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				String customParams = (args[4] == null)? null : args[4].getAsString();
				String usrStat = (args[5] == null)? null : args[5].getAsString();
				String level = (args[6] == null)? null : args[6].getAsString();								
				// Popup layout: index 7 is the ad type ordinal, read as 0 when absent.
				int adTypeOrdinal = (args[7] == null)? 0 : args[7].getAsInt();
				
				// Runs on the calling thread and keeps no reference, so showWeltarenPopup cannot
				// act on this popup.
				Weltaren.showPopup(getActivity(), null, appId, clientId, customParams, usrStat, level, WeltarenAdType.fromOrdinal(adTypeOrdinal));
				return null;
			}
		}));

        functions.put("getWeltarenPopup", new FunctionExecutor(new FunctionExecutor.Performer() {

            @Override
            public String perform(FREObject[] args) throws Exception {
                
                String appId = (args[1] == null)? null : args[1].getAsString();
                String clientId = (args[3] == null)? null : args[3].getAsString();
                String customParams = (args[4] == null)? null : args[4].getAsString();
                String usrStat = (args[5] == null)? null : args[5].getAsString();
                String level = (args[6] == null)? null : args[6].getAsString();                                
                int adTypeOrdinal = (args[7] == null)? 0 : args[7].getAsInt();
                
                // Kept in a field so that showWeltarenPopup can show it after WELTAREN_POPUP_GET_READY
                // arrives.
                mWeltarenPopupAd = Weltaren.getWeltarenPopupAd(getActivity(), appId, true);
                mWeltarenPopupAd.setClientId(clientId);
                mWeltarenPopupAd.setCustomParams(customParams);
                mWeltarenPopupAd.setUsrStat(usrStat);
                mWeltarenPopupAd.setLevel(level);
                mWeltarenPopupAd.setWeltarenAdType(WeltarenAdType.fromOrdinal(adTypeOrdinal));
                // Readiness is reported only through this event; the get call below returns before
                // it fires.
                mWeltarenPopupAd.setWeltarenCacheListener(new WeltarenCacheListener() {                    
                    @Override
                    public void onReady() {
                        dispatchStatusEventAsync(ListenerEventNames.WELTAREN_POPUP_GET_READY, "");                                
                    }
                });
                // Starts the fetch after all setters, so the request carries these values.
                mWeltarenPopupAd.get();
                return null;
            }
        }));

        functions.put("showWeltarenPopup", new FunctionExecutor(new FunctionExecutor.Performer() {

            @Override
            public String perform(FREObject[] args) throws Exception {
                // This requires getWeltarenPopup to have run in this context first. Otherwise the
                // NullPointerException is caught by FunctionExecutor, which shows a toast and
                // returns null.
                mWeltarenPopupAd.show();
                
                return null;
            }
        }));


		// Same index layout as the pro functions, with no trailing arguments; the SDK call runs on
		// the calling thread.
		functions.put("showOffers", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {

				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				String customParams = (args[4] == null)? null : args[4].getAsString();
				String usrStat = (args[5] == null)? null : args[5].getAsString();
				String level = (args[6] == null)? null : args[6].getAsString();								

				Weltaren.showOffers(getActivity(), appId, clientId, customParams, usrStat, level);
				return null;
			}
		}));
    
        // The count comes back only as a COUNT_EVENT_ON_OFFERS_COUNT event whose level is the
        // number as text, for example 7 becomes "7".
        functions.put("getOffersCount", new FunctionExecutor(new FunctionExecutor.Performer() {
            
            @Override
            public String perform(FREObject[] args) throws Exception {
                
                String appId = (args[1] == null)? null : args[1].getAsString();
                String clientId = (args[3] == null)? null : args[3].getAsString();
                String customParams = (args[4] == null)? null : args[4].getAsString();
                String usrStat = (args[5] == null)? null : args[5].getAsString();
                String level = (args[6] == null)? null : args[6].getAsString();
                
                Weltaren.countOffers(getActivity(), appId, clientId, customParams, usrStat, level, new WeltarenCountListener() {
                    // Left empty since this call asks for offers only; getPopupsCount is the one
                    // that reports popup counts.
                    @Override
                    public void onPopupCount(int count) {
                        
                    }
                    
                    @Override
                    public void onOffersCount(int count) {
                        dispatchStatusEventAsync(ListenerEventNames.COUNT_EVENT_ON_OFFERS_COUNT, "" + count);
                    }
                    
                    @Override
                    public void onError(WeltarenError e) {
                        // Unlike the init listener, which sends error.name(), the count errors
                        // send toString().
                        dispatchStatusEventAsync(ListenerEventNames.COUNT_EVENT_ON_OFFERS_COUNT_ERROR, "" + e.toString());
                    }
                });
                return null;
            }
        }));
        
        functions.put("getPopupsCount", new FunctionExecutor(new FunctionExecutor.Performer() {
            
            @Override
            public String perform(FREObject[] args) throws Exception {
                
                String appId = (args[1] == null)? null : args[1].getAsString();
                String clientId = (args[3] == null)? null : args[3].getAsString();
                String customParams = (args[4] == null)? null : args[4].getAsString();
                String usrStat = (args[5] == null)? null : args[5].getAsString();
                String level = (args[6] == null)? null : args[6].getAsString();                               
                int adTypeOrdinal = (args[7] == null)? 0 : args[7].getAsInt();
                
                // Ad type comes first in this SDK call, unlike showPopup, where it is the last
                // argument.
                Weltaren.countPopups(getActivity(), WeltarenAdType.fromOrdinal(adTypeOrdinal), appId, clientId, customParams, usrStat, level, new WeltarenCountListener() {
                    @Override
                    public void onPopupCount(int count) {
                        dispatchStatusEventAsync(ListenerEventNames.COUNT_EVENT_ON_POPUPS_COUNT, "" + count);
                    }
                    
                    // Left empty because only popup counts are reported from this call.
                    @Override
                    public void onOffersCount(int count) {
                        
                    }
                    
                    @Override
                    public void onError(WeltarenError e) {
                        dispatchStatusEventAsync(ListenerEventNames.COUNT_EVENT_ON_POPUPS_COUNT_ERROR, "" + e.toString());
                    }
                });
                return null;
            }
        }));

		functions.put("getPoints", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {

				// Only appId, clientId and customParams are read; usrStat and level are not passed
				// to getPoints.
				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				String customParams = (args[4] == null)? null : args[4].getAsString();								

                Weltaren.getPoints(getActivity(), appId, clientId, customParams, new WeltarenGetPointsListener() {
                    @Override
                    public void onPointsRetrieved(double points) {
                        // Points are a double, so 12 points reach Air as the text "12.0".
                        dispatchStatusEventAsync(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS, String.valueOf(points));
                    }
                    
                    @Override
                    public void onError(WeltarenError e) {
                        dispatchStatusEventAsync(ListenerEventNames.GET_POINTS_EVENT_ON_GET_POINTS_ERROR, "" + e.toString());
                    }
                });
            
				return null;
			}
		}));

		functions.put("showNonIncentivised", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				
				String appId = (args[1] == null)? null : args[1].getAsString();
				String clientId = (args[3] == null)? null : args[3].getAsString();
				// This layout differs: the ad type is at index 4, which shifts customParams,
				// usrStat and level to 5, 6 and 7.
				int adTypeOrdinal = (args[4] == null)? 0 : args[4].getAsInt();
				String customParams = (args[5] == null)? null : args[5].getAsString();
				String usrStat = (args[6] == null)? null : args[6].getAsString();
				String level = (args[7] == null)? null : args[7].getAsString();
	
				Weltaren.showNonIncentivisedPopup(getActivity(), null, appId, clientId, customParams, usrStat, level, WeltarenAdType.fromOrdinal(adTypeOrdinal));
				return null;
			}
		}));

		functions.put("setStaging", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				// Unlike the ad functions, this reads index 0. A null argument throws, and
				// FunctionExecutor catches it.
				// Weltaren.staging is static, so the change applies to every context.
				Weltaren.staging = args[0].getAsBool();
				return null;
			}
		}));

		functions.put("getStaging", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				// Returned as the text "true" or "false", which FunctionExecutor wraps for Air.
				return String.valueOf(Weltaren.staging);
			}
		}));

		functions.put("setVerbose", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				// Weltaren.verbose is static, so the change applies to every context.
				Weltaren.verbose = args[0].getAsBool();
				return null;
			}
		}));

		functions.put("getVerbose", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				// Same as getStaging: the flag comes back as text.
				return String.valueOf(Weltaren.verbose);
			}
		}));


		functions.put("getSDKVersion", new FunctionExecutor(new FunctionExecutor.Performer() {

			@Override
			public String perform(FREObject[] args) throws Exception {
				// The SDK version string, not AIR_PLUGIN_VERSION.
				return Weltaren.getVersion();
			}
		}));

		return functions;
	}

	/**
	 * Sends the sponsored-by result to Air through a new SponsoredByListener on this context, so
	 * it arrives as the same ready or error events as in getWeltarenPro.
	 */
	private void getSponsoredBy(String appId, String clientId, String customParams, String usrStat, String level, boolean showDefault) {
	    Weltaren.getSponsoredBy(getActivity(), appId, clientId, customParams, usrStat, level, new SponsoredByListener(this), showDefault);
    }

    @Override
	public void dispose() {
	}

	/**
	 * Converts a FREObject of String into a STAGE_TEXT enum
	 * @param freObject input param
	 * @return STAGE_TEXT enum if succeed, NULL otherwise
	 */
	private STAGE_TEXT getStageTextFromArg(FREObject freObject) {
		// An absent argument means no stage text, so callers skip setStageText.
		if (freObject == null) return null;

		STAGE_TEXT stageText = null;
		String stageTextString;
		// getAsString throws when the Air value is not a string; that case also yields null.
		try {
			stageTextString = freObject.getAsString();
		} catch (Exception e) {
			// in case not a string
			e.printStackTrace();
			return null;
		}

		// Matching ignores case: "STAGE_3" gives STAGE_3, while "stage3" or "stage_5" match
		// nothing and return null.
		if (stageTextString.toLowerCase().equals("stage_1")) {
			stageText = STAGE_TEXT.STAGE_1;
		} else if (stageTextString.toLowerCase().equals("stage_2")) {
			stageText = STAGE_TEXT.STAGE_2;
		} else if (stageTextString.toLowerCase().equals("stage_3")) {
			stageText = STAGE_TEXT.STAGE_3;
		} else if (stageTextString.toLowerCase().equals("stage_4")) {
			stageText = STAGE_TEXT.STAGE_4;
		}

		return stageText;
	}
}
