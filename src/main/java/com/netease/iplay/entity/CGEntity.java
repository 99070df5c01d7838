/*
 * Groups two lists that travel together, games as AttentionEntity items and terms as CardEntity
 * items; setters keep the given list reference as is.
 */
package com.netease.iplay.entity;

import java.util.List;

public class CGEntity {
    
    private List<AttentionEntity> games;
    private List<CardEntity> terms;
    public List<AttentionEntity> getGames() {
        return games;
    }
    public void setGames(List<AttentionEntity> games) {
        this.games = games;
    }
    public List<CardEntity> getTerms() {
        return terms;
    }
    public void setTerms(List<CardEntity> terms) {
        this.terms = terms;
    }

}
