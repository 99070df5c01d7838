/*
 * Holds one page entry: its page number and a display label.
 */
package com.netease.iplay.forum.detail;

public class PageItem {
    public PageItem(int page, String label) {
        super();
        this.page = page;
        this.label = label;
    }

    int page;
    String label;
}
