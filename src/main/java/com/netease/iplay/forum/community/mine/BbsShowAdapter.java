/*
 * Shows the user's saved forum columns as a drag-sortable list: each row binds a column's name,
 * today's post count and icon, and the row's sort image serves as the drag handle. Starting a drag
 * asks the owning fragment to hide its sort hint. Ending a drag writes the adapter's current item
 * order back to BbsColumnCache, so the order chosen by dragging is what later loads read from that
 * cache.
 */
package com.netease.iplay.forum.community.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

/**
 * 显示BBS 列表的Adapter
 */
public class BbsShowAdapter extends DragSortAdapter {
    /**
     * Owning fragment, told when a drag starts; the null check means a missing fragment simply
     * leaves the hint alone.
     */
    private MyBbsFragement fragment;
    private LayoutInflater inflater;
    private Context context3;
    public static int layoutType = 1;


    public BbsShowAdapter(Context context, MyBbsFragement fragement) {
        super(context);
        fragment = fragement;
        this.context3 = context;
        inflater = LayoutInflater.from(this.context3);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Drag moves change the data order; onDragEnd persists it.
        move(fromPosition, toPosition);
    }

    @Override
    public void onItemRemoved(int position) {
        remove(position);
    }

    @Override
    public void onDragStart() {
        // Once a drag starts, the sort hint in the fragment is hidden.
        if (fragment != null) {
            fragment.setSortVisibility(View.GONE);
        }
    }

    /**
     * Only a row's sort image starts a drag, not the whole row; the cast assumes every holder was
     * built by createHolder.
     */
    @Override
    public View getDragHandle(RecyclerView.ViewHolder holder) {
        return getSortView((BbsShowHolder) holder);
    }

    public View getSortView(BbsShowHolder holder) {
        return holder.sortView;
    }

    /**
     * Saves the whole reordered list, so the cache holds the dragged order as soon as the drag
     * finishes.
     */
    @Override
    public void onDragEnd() {
        BbsColumnCache.saveColumns(getData());
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BbsShowHolder) holder, position);
    }

    protected BbsShowHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_bbs_show, parent, false);
        return new BbsShowHolder(v);
    }

    /**
     * Each item is cast to BbsColumnEntity, so the data must hold only column entities; the post
     * count is shown after a fixed text label.
     */
    protected void bindHolder(BbsShowHolder holder, int position) {
        BbsColumnEntity entity = (BbsColumnEntity) getItem(position);

        holder.titleView.setText(entity.getModelName());
        holder.updateView.setText("今日 " + entity.getTodayPosts());
        ImageLoader.getInstance().display(entity.getIconUrl(), holder.iconView);
    }

    public static class BbsShowHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView updateView;
        ImageView iconView;
        ImageView sortView;

        public BbsShowHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            updateView = (TextView) v.findViewById(R.id.updateNum);
            iconView = (ImageView) v.findViewById(R.id.icon);
            sortView = (ImageView) v.findViewById(R.id.sort);
        }
    }
}
