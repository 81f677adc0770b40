/*
 * A package-private callback that gives its implementer a ready JSONObject through onReady.
 */
package com.weltaren;

import org.json.JSONObject;

interface WeltarenInternalCacheListener {
    public void onReady(JSONObject json);
}
