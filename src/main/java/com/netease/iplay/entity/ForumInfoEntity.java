package com.netease.iplay.entity;

/**
 * is_nickname_used is a primitive, so it reads false when absent. nickname and images stay null
 * until set.
 */
public class ForumInfoEntity {
    
    private boolean is_nickname_used;
    private String nickname;
    private ForumImageEntity images;
    /**
     * @return the is_nickname_used
     */
    public boolean isIs_nickname_used() {
        // The getter doubles the "is" prefix because the field name already begins with is_.
        return is_nickname_used;
    }
    /**
     * @param is_nickname_used the is_nickname_used to set
     */
    public void setIs_nickname_used(boolean is_nickname_used) {
        this.is_nickname_used = is_nickname_used;
    }
    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }
    /**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    /**
     * @return the images
     */
    public ForumImageEntity getImages() {
        return images;
    }
    /**
     * @param images the images to set
     */
    public void setImages(ForumImageEntity images) {
        this.images = images;
    }
    
}
