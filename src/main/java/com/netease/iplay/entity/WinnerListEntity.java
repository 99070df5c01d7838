/*
 * List of ItemWinnerEntity rows, returned as the stored list, which may be null.
 */
package com.netease.iplay.entity;

import java.util.List;

public class WinnerListEntity {
    private List<ItemWinnerEntity> items;

    public List<ItemWinnerEntity> getItems() {
        return items;
    }
}
