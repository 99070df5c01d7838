/*
 * Groups three lists of AttentionEntity games, one per category field. Each setter stores the
 * given list as is, and each getter returns that same reference. A list stays null until it is
 * set.
 */
package com.netease.iplay.entity;

import java.util.List;

public class GameListEntity {
    
    private List<AttentionEntity> ntes_games;
    private List<AttentionEntity> special_zone_games;
    private List<AttentionEntity> chosen_games;
    
    public List<AttentionEntity> getNtes_games()
    {
        return ntes_games;
    }
    
    public void setNtes_games(List<AttentionEntity> ntes_games)
    {
        this.ntes_games = ntes_games;
    }
    
    public List<AttentionEntity> getSpecial_zone_games()
    {
        return special_zone_games;
    }
    
    public void setSpecial_zone_games(List<AttentionEntity> special_zone_games)
    {
        this.special_zone_games = special_zone_games;
    }
    
    public List<AttentionEntity> getChosen_games()
    {
        return chosen_games;
    }
    
    public void setChosen_games(List<AttentionEntity> chosen_games)
    {
        this.chosen_games = chosen_games;
    }
    
    
    
}
