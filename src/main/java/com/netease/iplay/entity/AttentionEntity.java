/*
 * Describes a game for the attention table: the Column-marked fields hold follower count, id,
 * name, cover picture URL and the mobile-game flag. Equality and hash code both rest only on the
 * id and the mobile-game flag. Two entries with the same id but different platforms therefore stay
 * distinct in sets and maps.
 */
package com.netease.iplay.entity;

import com.netease.iplay.db.annotation.Column;
import com.netease.iplay.db.annotation.Table;

import java.io.Serializable;

@Table(name = "attention")
public class AttentionEntity implements Serializable
{

    private static final long serialVersionUID = -1305501122013021754L;
    
    @Column
    private Long follower_num;
    @Column
    private String id;
    @Column
    private String name;
    @Column
    private String cover_pic_url;
    @Column
    private Boolean is_mobile_game;
    /**
     * Has no Column annotation, unlike the fields above, so the follow flag is not one of the
     * columns marked for the attention table.
     */
    private Boolean is_follow_game;
    
    public Boolean getIs_follow_game()
    {
        return is_follow_game;
    }

    public void setIs_follow_game(Boolean is_follow_game)
    {
        this.is_follow_game = is_follow_game;
    }

    public Boolean getIs_mobile_game()
    {
        return is_mobile_game;
    }

    public void setIs_mobile_game(Boolean is_mobile_game)
    {
        this.is_mobile_game = is_mobile_game;
    }

    public Long getFollower_num()
    {
        return follower_num;
    }

    public void setFollower_num(Long follower_num)
    {
        this.follower_num = follower_num;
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

    public String getCover_pic_url()
    {
        return cover_pic_url;
    }

    public void setCover_pic_url(String cover_pic_url)
    {
        this.cover_pic_url = cover_pic_url;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof AttentionEntity) {
            AttentionEntity a = (AttentionEntity) o;
            // Both id and is_mobile_game must match; follower count, name and picture are ignored.
            // For example, two objects with id "12" and is_mobile_game true are equal even if
            // their follower counts differ.
            if (id.equals(a.getId()) && is_mobile_game.equals(a.getIs_mobile_game())) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: 31 * hash(id) + hash(flag), with a null part counted as 0, so equal
        // objects get equal hashes.
        int result = id == null ? 0 : id.hashCode();
        return 31 * result + (is_mobile_game == null ? 0 : is_mobile_game.hashCode());
    }
    
}
