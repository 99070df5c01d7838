package com.netease.iplay.retrofit.response;

import com.netease.iplay.entity.bbs.BbsResponseEntity;

/**
 * The forum's answer, read as a BbsResponseEntity. It fails without variables, or when a message
 * value is present that does not contain "suc".
 */
public class BbsResponse extends BbsResponseEntity {

    public boolean isSuccess() {
        return getVariables() != null && (getMessage() == null || getMessage().getMessageval() == null
                || getMessage().getMessageval().contains("suc"));
    }

    public BbsResponseEntity getEntity() {
        return this;
    }
}
