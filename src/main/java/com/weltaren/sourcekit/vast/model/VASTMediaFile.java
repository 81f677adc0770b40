package com.weltaren.sourcekit.vast.model;

import java.io.Serializable;

/**
 * One MediaFile element of a VAST Linear creative: its URL and attributes. Width, height and
 * bitrate are 0 when the attribute is missing or not a number.
 */
public class VASTMediaFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String delivery;
    private String type;
    private int width;
    private int height;
    private int bitrate;

    public VASTMediaFile(String url, String delivery, String type, int width, int height, int bitrate) {
        this.url = url;
        this.delivery = delivery;
        this.type = type;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public String getUrl() {
        return url;
    }

    public String getDelivery() {
        return delivery;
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

    public int getBitrate() {
        return bitrate;
    }
}
