/*
 * Stored column record whose five fields carry @Column; id, name and canEdit can only be read,
 * while index and added can only be set.
 */
package com.netease.iplay.entity;

import com.netease.iplay.db.annotation.Column;

public class ColumnEntity {
    @Column
    private String id;
    @Column
    private String name;
    @Column
    private boolean canEdit;
    /**
     * Stored as column_index instead of under its field name.
     */
    @Column(name = "column_index")
    private int index;
    @Column
    private boolean added;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getCanEdit() {
        return canEdit;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
