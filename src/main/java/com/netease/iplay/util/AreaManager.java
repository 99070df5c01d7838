/*
 * Lazily builds a three-level tree, province Category to city CategoryGroup to district
 * CategoryItem, from a bundled JSON file and keeps it in one shared instance. Both methods are
 * synchronized, so the parse never runs twice at once, and the tree is cached only when the whole
 * file parsed.
 */
package com.netease.iplay.util;

import com.netease.iplay.bean.category.Category;
import com.netease.iplay.bean.category.CategoryGroup;
import com.netease.iplay.bean.category.CategoryItem;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * Provinces with their cities and districts, read once from the asset area.json, which maps each
 * province to its cities and each city to its list of districts.
 */
public class AreaManager {

	private static AreaManager instance;

	/**
	 * Null until a parse succeeds; after that the same list is returned to every caller.
	 */
	private List<Category> categories;

	public static synchronized AreaManager getInstance() {
		if (instance == null) {
			instance = new AreaManager();
		}
		return instance;
	}

	/**
	 * In the file's order; empty when the file cannot be read.
	 */
	public synchronized List<Category> getCategories() {
		if (categories == null) {
			try {
				InputStream in = MyApplication.getInstance().getAssets().open("area.json");
				// The \A delimiter makes next() return the whole stream as one token.
				JSONObject provinces = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
				List<Category> list = new ArrayList<Category>();
				for (Iterator<String> p = provinces.keys(); p.hasNext(); ) {
					String province = p.next();
					JSONObject cities = provinces.getJSONObject(province);
					List<CategoryGroup> groups = new ArrayList<CategoryGroup>();
					for (Iterator<String> c = cities.keys(); c.hasNext(); ) {
						String city = c.next();
						JSONArray districts = cities.getJSONArray(city);
						List<CategoryItem> items = new ArrayList<CategoryItem>();
						for (int i = 0; i < districts.length(); i++) {
							items.add(new CategoryItem(districts.getString(i)));
						}
						groups.add(new CategoryGroup(city, items));
					}
					list.add(new Category(province, groups));
				}
				categories = list;
			} catch (Exception e) {
				AppLog.error("area.json: " + e);
				// Failure is not cached: categories stays null, so the next call tries the file
				// again.
				return new ArrayList<Category>();
			}
		}
		return categories;
	}
}
