/*
 * Holds a fixed array of three entity classes in a nested interface, where it is implicitly a
 * public static final constant.
 */
package com.netease.iplay.constants;

import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.entity.SearchEntity;

public interface EntityClassHolder {
    interface EntityClasses {
        Class<?>[] classes = new Class<?>[]{
                ColumnEntity.class, AttentionEntity.class, SearchEntity.class
        };
    }
}
