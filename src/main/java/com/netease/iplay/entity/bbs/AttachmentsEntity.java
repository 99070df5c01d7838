package com.netease.iplay.entity.bbs;

/**
 * An image attached to a post: its file name, its folder url, and the full image url.
 */
public class AttachmentsEntity {
    public String attachment;
    public String url;
    public String image;
}
