/*
 * Serializable wrapper for a single word string, used in ArticleEntity.keyword_search.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class WordEntity implements Serializable {
    private String word;

    public String getWord() {
        return word;
    }
}
