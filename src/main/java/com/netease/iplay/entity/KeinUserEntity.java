/*
 * Holds a user's nickname and an ImagesEntity. images starts as an empty ImagesEntity, so
 * getIamges returns non-null unless setIamges is passed null.
 */
package com.netease.iplay.entity;

public class KeinUserEntity{
	
	
	private String nickname;
	private ImagesEntity images = new ImagesEntity();

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname(){
	    return nickname;
	}

    public void setIamges(ImagesEntity images) {
        this.images = images;
    }

	public ImagesEntity getIamges() {
		return images;
	}

}
