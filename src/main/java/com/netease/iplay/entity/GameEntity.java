/*
 * Describes a game as a whole: id, name, cover picture, follow, favourite, mobile and welfare
 * flags, plus its CardEntity gift terms. It is Serializable. The follow and mobile flags each have
 * two getters, one prefixed get and one prefixed is, and both read the same field. Either name
 * therefore returns the same value.
 */
package com.netease.iplay.entity;

import java.io.Serializable;
import java.util.List;

public class GameEntity implements Serializable {
    private static final long serialVersionUID = -3179965315309062734L;
    private String id;
    private String name;
    private boolean is_mobile_game;
    private boolean is_follow_game;
    private boolean is_fav_game;//json是否为他人玩家收藏者
    private String cover_pic_url;
    /**
     * Stored by reference: changes made through the list that getTerms returns show up in this
     * object too.
     */
    private List<CardEntity> terms;
    private boolean is_welfare;
    
    
    
    public boolean getIs_welfare()
    {
        return is_welfare;
    }
    public void setIs_welfare(boolean is_welfare)
    {
        this.is_welfare = is_welfare;
    }
    /**
     * Returns the same field as isIs_follow_game below.
     */
    public boolean getIs_follow_game()
    {
        return is_follow_game;
    }
    public boolean getIs_fav_game()
    {
        return is_fav_game;
    }
    public void setIs_fav_game(boolean is_fav_game)
    {
        this.is_fav_game = is_fav_game;
    }
    /**
     * Returns the same field as isIs_mobile_game below.
     */
    public boolean getIs_mobile_game()
    {
        return is_mobile_game;
    }
    public String getCover_pic_url()
    {
        return cover_pic_url;
    }
    public void setCover_pic_url(String cover_pic_url)
    {
        this.cover_pic_url = cover_pic_url;
    }
    public List<CardEntity> getTerms()
    {
        return terms;
    }
    public void setTerms(List<CardEntity> terms)
    {
        this.terms = terms;
    }
    public boolean isIs_follow_game()
    {
        return is_follow_game;
    }
    public void setIs_follow_game(boolean is_follow_game)
    {
        this.is_follow_game = is_follow_game;
    }
    public boolean isIs_mobile_game()
    {
        return is_mobile_game;
    }
    public void setIs_mobile_game(boolean is_mobile_game)
    {
        this.is_mobile_game = is_mobile_game;
    }
    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }

}
