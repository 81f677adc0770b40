/*
 * Relays sponsored-by results from the SDK to Air as asynchronous status events on the given
 * context: the ready case sends the object deflated to a string, and the error case sends the
 * error name.
 */
package com.weltaren.air;

import com.weltaren.WeltarenError;
import com.weltaren.WeltarenSposnoredByListener;
import com.weltaren.model.WeltarenSponsoredBy;

class SponsoredByListener implements WeltarenSposnoredByListener {
    private WeltarenAirContext mAirContext;
    
    public SponsoredByListener(WeltarenAirContext airContext) {
        mAirContext = airContext;
    }
    
    @Override
    public void onReady(WeltarenSponsoredBy sponsoredBy) {
        String deflatedJson = WeltarenSponsoredByUtil.deflateSponsoredByObj(sponsoredBy);
        mAirContext.dispatchStatusEventAsync(ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_READY, "" + deflatedJson);
    }

    @Override
    public void onError(WeltarenError error) {
        mAirContext.dispatchStatusEventAsync(ListenerEventNames.SPONSORED_BY_EVENT_NAME_ON_ERROR, "" + error.name());
    }
}
