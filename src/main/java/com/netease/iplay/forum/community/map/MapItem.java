/*
 * Immutable row model for the forum map: a view type, the category id and name, and, for column
 * rows, the column entity. Title and expand rows carry a null column.
 */
package com.netease.iplay.forum.community.map;

public class MapItem {
    private BbsColumnEntity column;
    private int typeId;
    private int viewType;
    private String typeName;

    public MapItem(BbsColumnEntity column, int typeId, int viewType, String typeName) {
        this.column = column;
        this.typeId = typeId;
        this.viewType = viewType;
        this.typeName = typeName;
    }

    public BbsColumnEntity getColumn() {
        return column;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getViewType() {
        return viewType;
    }

}
