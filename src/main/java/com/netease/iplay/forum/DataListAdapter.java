/*
 * Abstract list adapter that holds its rows in a list and calls notifyDataSetChanged after every
 * change, so attached views redraw; subclasses supply the row views.
 */
package com.netease.iplay.forum;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<T>();

    protected Context context;

    public DataListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The null check only matters if a subclass assigns null directly, because setItems never
        // stores null.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // The caller's list is kept rather than copied, so later addItems or clearItems calls also
        // change that list.
        this.items = items == null ? new ArrayList<T>() : items;
        this.notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }


}
