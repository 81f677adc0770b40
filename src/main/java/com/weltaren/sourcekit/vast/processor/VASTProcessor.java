/*
 * process() loops once per VAST document. It parses and checks the text, takes the first Ad, adds
 * that ad's URLs to one shared VASTModel, and either stops at an InLine or fetches the wrapper's
 * tag URI as the next document. Media files are collected only from the InLine, and the picker
 * runs after the loop. getModel is meaningful only after process() returns ERROR_NONE.
 */
package com.weltaren.sourcekit.vast.processor;

import android.util.Log;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenServer;
import com.weltaren.sourcekit.util.XmlValidation;
import com.weltaren.sourcekit.vast.VASTPlayer;
import com.weltaren.sourcekit.vast.model.VASTMediaFile;
import com.weltaren.sourcekit.vast.model.VASTModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Turns VAST XML into a {@link VASTModel}. Wrapper ads are followed through their VASTAdTagURI
 * (blocking, so call it off the main thread) and their impression, tracking and click-tracking
 * URLs are kept; the InLine ad at the end gives the media files, of which the picker chooses one.
 */
public class VASTProcessor {

    private static final String TAG = "VASTProcessor";

    /**
     * Most wrappers followed before an InLine ad must be reached.
     */
    public static final int MAX_WRAPPERS = 5;

    private VASTMediaPicker mediaPicker;
    /**
     * Assigned only on success, so it stays null after any error.
     */
    private VASTModel vastModel;

    public VASTProcessor(VASTMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    /**
     * Returns one of the VASTPlayer.ERROR_ codes; the model is set only for ERROR_NONE.
     */
    public int process(String xml) {
        // Cleared first so that a failed call never leaves the previous call's model visible.
        vastModel = null;
        VASTModel model = new VASTModel();
        List<VASTMediaFile> mediaFiles = new ArrayList<VASTMediaFile>();
        int wrappers = 0;

        while (true) {
            Document doc;
            try {
                // Leading whitespace is trimmed before parsing; any parser or configuration
                // failure becomes ERROR_XML_PARSE.
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
            } catch (Exception e) {
                if (Weltaren.verbose) Log.e(TAG, "parse failed", e);
                return VASTPlayer.ERROR_XML_PARSE;
            }
            if (!"VAST".equals(doc.getDocumentElement().getTagName())) {
                return VASTPlayer.ERROR_XML_PARSE;
            }
            // Every document in the chain must pass this check, so one failing wrapper ends the
            // whole call.
            if (!XmlValidation.validate(null, xml)) {
                return VASTPlayer.ERROR_SCHEMA_VALIDATION;
            }

            // Only the first Ad is used. If there is no Ad, the loop ends with the files collected
            // so far, which are none, so the result is ERROR_POST_VALIDATION.
            Element ad = firstElement(doc.getDocumentElement(), "Ad");
            if (ad == null) break;

            Element inLine = firstElement(ad, "InLine");
            Element wrapper = firstElement(ad, "Wrapper");
            // If an Ad contains both, InLine wins and the chain ends there.
            Element body = inLine != null ? inLine : wrapper;
            if (body == null) break;

            for (String url : texts(body, "Impression")) model.addImpression(url);
            // getElementsByTagName searches all descendants, so Tracking elements from every
            // creative under this ad are collected; blank ones are skipped.
            NodeList trackings = body.getElementsByTagName("Tracking");
            for (int i = 0; i < trackings.getLength(); i++) {
                Element tracking = (Element) trackings.item(i);
                String url = tracking.getTextContent().trim();
                if (url.length() > 0) model.addTracking(tracking.getAttribute("event"), url);
            }
            for (String url : texts(body, "ClickTracking")) model.addClickTracking(url);

            if (inLine != null) {
                List<String> clickThroughs = texts(inLine, "ClickThrough");
                // Only the InLine ad sets the click-through, and only its first non-empty one, so
                // wrappers' click-throughs are ignored.
                if (!clickThroughs.isEmpty()) model.setClickThrough(clickThroughs.get(0));

                NodeList files = inLine.getElementsByTagName("MediaFile");
                for (int i = 0; i < files.getLength(); i++) {
                    Element file = (Element) files.item(i);
                    // A missing or non-numeric width or height becomes 0 via toInt.
                    mediaFiles.add(new VASTMediaFile(file.getTextContent().trim(), file.getAttribute("type"),
                            toInt(file.getAttribute("width")), toInt(file.getAttribute("height"))));
                }
                break;
            }

            List<String> tagUris = texts(wrapper, "VASTAdTagURI");
            if (tagUris.isEmpty()) break;
            // The counter is raised before each fetch, so five wrappers are followed. On a sixth
            // wrapper the counter reaches 6, which is greater than 5, and the call returns before
            // fetching.
            if (++wrappers > MAX_WRAPPERS) {
                return VASTPlayer.ERROR_EXCEEDED_WRAPPER_LIMIT;
            }
            if (Weltaren.verbose) Log.d(TAG, "following wrapper to " + tagUris.get(0));
            // Only the first VASTAdTagURI is followed.
            xml = WeltarenServer.executeHttpGet(null, tagUris.get(0));
            // A null response or one starting with "CONNECTION_ERROR" is treated as a failed read.
            if (xml == null || xml.startsWith("CONNECTION_ERROR")) {
                return VASTPlayer.ERROR_XML_OPEN_OR_READ;
            }
        }

        // The picker is not called on an empty list, and a null pick is also an error, so a
        // successful model always has a media file.
        VASTMediaFile picked = mediaFiles.isEmpty() ? null : mediaPicker.pickVideo(mediaFiles);
        if (picked == null) {
            return VASTPlayer.ERROR_POST_VALIDATION;
        }
        model.setPickedMediaFile(picked);
        vastModel = model;
        return VASTPlayer.ERROR_NONE;
    }

    public VASTModel getModel() {
        return vastModel;
    }

    private static Element firstElement(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /**
     * The trimmed, non-empty texts of the elements with this tag under parent.
     */
    private static List<String> texts(Element parent, String tag) {
        List<String> result = new ArrayList<String>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // getTextContent joins all descendant text, CDATA included, before trimming.
            String text = nodes.item(i).getTextContent().trim();
            if (text.length() > 0) result.add(text);
        }
        return result;
    }

    private static int toInt(String value) {
        try {
            // getAttribute returns "" for a missing attribute, which parseInt rejects, giving 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
