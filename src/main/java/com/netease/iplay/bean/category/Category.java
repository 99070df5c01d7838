/*
 * Top tier of a three-level name tree: a named category holds a list of groups, and each group
 * holds named items. toString returns just the name, so list widgets that render items via
 * toString show that name.
 */
package com.netease.iplay.bean.category;

import com.netease.iplay.bean.BaseBean;

import java.util.List;

public class Category extends BaseBean {
	private String name;
	private List<CategoryGroup> groups;

	public Category(String name, List<CategoryGroup> groups) {
		this.name = name;
		this.groups = groups;
	}

	public List<CategoryGroup> getGroups() {
		return groups;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
