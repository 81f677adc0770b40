/*
 * VASTProcessor fills this model, adding URLs as it walks wrappers and the InLine ad, and
 * VastVideoActivity reads it after receiving it as a serialized intent extra. URLs keep their
 * insertion order, and duplicates are not removed.
 */
package com.weltaren.sourcekit.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the player needs from a processed VAST response: the picked media file and the URLs to
 * call. Impression, tracking and click-tracking URLs hold those of every wrapper followed plus
 * those of the final InLine ad.
 */
public class VASTModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> impressions = new ArrayList<String>();
    /**
     * Keyed by the Tracking element's event attribute; a Tracking element without one is stored
     * under "", since the processor passes getAttribute's result through unchanged.
     */
    private HashMap<String, ArrayList<String>> trackings = new HashMap<String, ArrayList<String>>();
    private String clickThrough;
    private ArrayList<String> clickTrackings = new ArrayList<String>();
    private VASTMediaFile pickedMediaFile;

    public void addImpression(String url) {
        impressions.add(url);
    }

    public void addTracking(String event, String url) {
        // The list for an event is created when its first URL arrives, so later URLs for that
        // event are appended to it.
        ArrayList<String> urls = trackings.get(event);
        if (urls == null) {
            urls = new ArrayList<String>();
            trackings.put(event, urls);
        }
        urls.add(url);
    }

    public void addClickTracking(String url) {
        clickTrackings.add(url);
    }

    public void setClickThrough(String url) {
        clickThrough = url;
    }

    public void setPickedMediaFile(VASTMediaFile mediaFile) {
        pickedMediaFile = mediaFile;
    }

    public List<String> getImpressions() {
        // Returns the model's own list rather than a copy, so changes to it change the model.
        return impressions;
    }

    /**
     * The URLs of the Tracking elements with this event attribute (e.g. "start", "complete");
     * empty when there are none.
     */
    public List<String> getTrackingUrls(String event) {
        List<String> urls = trackings.get(event);
        // A missing event yields a fresh list that is not stored, so adding to it leaves the model
        // unchanged.
        return urls != null ? urls : new ArrayList<String>();
    }

    public String getClickThroughUrl() {
        return clickThrough;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackings;
    }

    public String getPickedMediaFileURL() {
        // Null until a media file is picked.
        return pickedMediaFile != null ? pickedMediaFile.getUrl() : null;
    }
}
