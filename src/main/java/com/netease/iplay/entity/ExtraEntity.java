/*
 * Three read-only id strings, docId, tid and pid, carried by PushMessageEntity as its extra part.
 */
package com.netease.iplay.entity;

public class ExtraEntity {
    private String docId;
    private String tid;
    private String pid;

    public String getDocId() {
        return docId;
    }

    public String getTid() {
        return tid;
    }

    public String getPid() {
        return pid;
    }
}
