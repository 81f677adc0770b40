/*
 * A callback that tells its implementer a precache attempt has ended, without saying whether it
 * succeeded.
 */
package com.weltaren;

public interface WeltarenInternalGetAndShowHelperListener {

    /**
     * Called when a caching attempt has finished, successfully or unsuccessfully. (it means the attempt has been made; the call doesn't indicate
     * success or fail for this listener)
     */
    public void onFinishedPrecacheAttempt();
}
