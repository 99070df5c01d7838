/*
 * Public-field record of a saved picture set: count, id, title, cover and document URL.
 */
package com.netease.iplay.entity;

public class FavImgSetEntity {
	public int picNum;
	public String picSetId;
	public String title;
	public String coverPic;
	public String docurl;
	public String docid;
}
