/*
 * A keyword with a boxed priority, so getPriority() returns null when no priority was set.
 */
package com.netease.iplay.entity;

public class DefaultWordsEntity {
    private String keyword;
    private Integer priority;

    public String getKeyword() {
        return keyword;
    }

    public Integer getPriority() {
        return priority;
    }
}
