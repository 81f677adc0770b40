/*
 * A plain serializable value that VASTProcessor builds from each MediaFile and DefaultMediaPicker
 * compares. It must serialize because the picked one travels inside VASTModel as an intent extra.
 */
package com.weltaren.sourcekit.vast.model;

import java.io.Serializable;

/**
 * One MediaFile element of a VAST Linear creative: its URL and attributes. Width and height
 * are 0 when the attribute is missing or not a number.
 */
public class VASTMediaFile implements Serializable {

    /**
     * Fixed so a serialized instance reads back under the same class.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String type;
    private int width;
    private int height;

    public VASTMediaFile(String url, String type, int width, int height) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
