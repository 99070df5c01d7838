package com.netease.iplay.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload policy, sent as JSON: expiry time, method, target url, size range and allowed types.
 */
public class PolicyEntity {
    private long timestamp;
    private String method;
    private String url;
    private List<Integer> fsizeLimit = new ArrayList<Integer>();
    private List<String> mimeLimit = new ArrayList<String>();

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addFsizeLimit(int size) {
        fsizeLimit.add(size);
    }

    public void addMimeLimit(String mime) {
        mimeLimit.add(mime);
    }
}
