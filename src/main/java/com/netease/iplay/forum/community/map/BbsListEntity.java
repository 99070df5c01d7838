/*
 * One forum category as returned by the bbs list call: its type, which carries an id and a name,
 * and the columns listed under it, which CommunityMapFragment flattens into map rows.
 */
package com.netease.iplay.forum.community.map;

import java.util.List;

public class BbsListEntity {
    private BbsTypeEntity type;
    private List<BbsColumnEntity> detailList;

    public List<BbsColumnEntity> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<BbsColumnEntity> detailList) {
        this.detailList = detailList;
    }

    public BbsTypeEntity getType() {
        return type;
    }

    public void setType(BbsTypeEntity type) {
        this.type = type;
    }

}
