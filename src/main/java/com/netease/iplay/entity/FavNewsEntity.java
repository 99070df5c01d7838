/*
 * Public-field record of a saved news item: top picture, title, topic, document URL and id.
 */
package com.netease.iplay.entity;

public class FavNewsEntity {
	public String topPicUrl;
	public String title;
	public String topicId;
	public String docurl;
	public String docid;
}
