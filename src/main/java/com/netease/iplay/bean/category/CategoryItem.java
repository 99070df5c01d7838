/*
 * Leaf of the category tree. It holds a single name, which toString also returns.
 */
package com.netease.iplay.bean.category;

import com.netease.iplay.bean.BaseBean;

public class CategoryItem extends BaseBean {
	private String name;

	public String getName() {
		return name;
	}

	public CategoryItem(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
