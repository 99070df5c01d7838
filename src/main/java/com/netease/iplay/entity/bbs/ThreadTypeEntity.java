/*
 * Serializable holder of a map from thread-type id to name; type2String returns the mapped name.
 */
package com.netease.iplay.entity.bbs;

import java.io.Serializable;
import java.util.HashMap;

public class ThreadTypeEntity implements Serializable{
    private static final long serialVersionUID = -4257218808473609057L;
    public HashMap<String, String> types;

    public String type2String(String typeid) {
        return types.get(typeid);
    }
}
