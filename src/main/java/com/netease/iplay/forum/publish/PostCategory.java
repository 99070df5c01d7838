/*
 * Plain holder for a post category's id and display name; CategoryAdapter shows and selects
 * categories by name.
 */
package com.netease.iplay.forum.publish;

public class PostCategory {

	String id;
	String name;
}
