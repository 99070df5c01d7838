/*
 * Serializable image entry of ArticleEntity with five strings: ref, src, alt, pixel and
 * photosetID. Each is read-only and null when never set, and pixel is kept as text, not parsed.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class ImgEntity implements Serializable {
    private String ref;
    private String src;
    private String alt;
    private String pixel;
    private String photosetID;

    public String getRef() {
        return ref;
    }

    public String getSrc() {
        return src;
    }

    public String getAlt() {
        return alt;
    }

    public String getPixel() {
        return pixel;
    }

    public String getPhotosetID() {
        return photosetID;
    }
}
