/*
 * Middle tier of the category tree: a named group holding the item list passed to the constructor.
 * toString returns only the name.
 */
package com.netease.iplay.bean.category;

import com.netease.iplay.bean.BaseBean;

import java.util.List;

public class CategoryGroup extends BaseBean {
	private String name;
	private List<CategoryItem> items;

	public CategoryGroup(String name, List<CategoryItem> items) {
		this.name = name;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public List<CategoryItem> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return name;
	}
}
