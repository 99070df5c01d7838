/*
 * Public-field record of a saved category: source type, sort number and topic id.
 */
package com.netease.iplay.entity;

/**
 * 收藏分类json
 */
public class FavCategoryEntity {
	
	public int sourceType;
	public String sortNum;
	public String topicId;
}
