/*
 * Recycler adapter for the forum map, where every row is a MapItem. The row's own view type picks
 * the layout to inflate and the fields to bind: title rows show the category name, and column rows
 * show the icon, name, today's post count and description. Expand rows show a fixed layout with no
 * bound data. The drag callbacks from DragSortAdapter are implemented as empty methods.
 */
package com.netease.iplay.forum.community.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

public class BbsMapAdapter extends DragSortAdapter {

    /**
     * These values must match the viewType stored in each MapItem, because creating and binding
     * rows both branch on them.
     */
    public static int TYPE_ITEM = 0x01;
    public static int TYPE_TITLE = 0x02;
    public static int TYPE_EXPAND = 0x03;
    /**
     * A column whose discuz model type id equals this value gets the big icon size.
     */
    public static int MODEL_TYPE_BIG_ICON = 1;

    private LayoutInflater inflater;

    public BbsMapAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Item and expand rows map to 1, while title rows and any unknown type map to 2.
     */
    @Override
    public int getItemType(int position) {
        int viewType = getDataViewType(position);
        if (viewType == TYPE_ITEM) {
            return 1;
        }
        if (viewType == TYPE_TITLE) {
            return 2;
        }
        if (viewType == TYPE_EXPAND) {
            return 1;
        }
        return 2;
    }

    @Override
    protected int getDataViewType(int position) {
        // Every row must be a MapItem, or this cast throws ClassCastException.
        MapItem item = (MapItem) getItem(position);
        return item.getViewType();
    }

    /**
     * An unknown view type leaves the holder null.
     */
    protected ItemViewHolder createMapViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        if (viewType == TYPE_TITLE) {
            View v = inflater.inflate(R.layout.community_map_title, parent, false);
            viewHolder = new ItemViewHolder(v, viewType);
        } else if (viewType == TYPE_ITEM) {
            View v = inflater.inflate(R.layout.community_map_item, parent, false);
            viewHolder = new ItemViewHolder(v, viewType);
        } else if (viewType == TYPE_EXPAND) {
            View v = inflater.inflate(R.layout.community_map_expand, parent, false);
            viewHolder = new ItemViewHolder(v, viewType);
        }
        return viewHolder;
    }

    /**
     * The view type is read again from the data, so the holder must have been created for that
     * same type, or its fields for this branch are null.
     */
    protected void bindMapViewHolder(ItemViewHolder holder, int position) {
        MapItem item = (MapItem) getItem(position);
        int viewType = getDataViewType(position);
        if (viewType == TYPE_TITLE) {
            holder.titleView.setText(item.getTypeName());
        } else if (viewType == TYPE_EXPAND) {
            // the expand row has nothing to bind
        } else if (viewType == TYPE_ITEM) {
            BbsColumnEntity columnEntity = item.getColumn();
            ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
            // Both branches set the width and height, so a recycled holder never keeps the icon
            // size from a previous column.
            if (columnEntity.getDiscuzModelTypeId() == MODEL_TYPE_BIG_ICON) {
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.community_item_icon_big);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.community_item_icon_big);
            } else {
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.community_item_icon_small);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.community_item_icon_small);
            }
            // The params object is changed in place, and setting it again makes the view apply the
            // new size.
            holder.iconView.setLayoutParams(layoutParams);
            ImageLoader.getInstance().display(columnEntity.getIconUrl(), holder.iconView, false, false);
            holder.nameView.setText(columnEntity.getModelName());
            // The count is capped at 999, so 1500 posts shows "999" and 42 shows "42".
            holder.numView.setText(Math.min(columnEntity.getTodayPosts(), 999) + "");
            holder.digestView.setText(columnEntity.getModelDesc());
        }
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder vh, int position) {
        ItemViewHolder holder = (ItemViewHolder) vh;
        bindMapViewHolder(holder, position);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMapViewHolder(parent, viewType);
    }

    /**
     * Removing or moving rows by drag changes nothing beyond what the base adapter does, because
     * these callbacks are empty.
     */
    @Override
    public void onItemRemoved(int pos) {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
    }

    /**
     * Each holder looks up only the views for its own type, so the other fields stay null.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView iconView;
        private TextView nameView;
        private TextView numView;
        private TextView digestView;

        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            if (type == TYPE_TITLE) {
                titleView = (TextView) itemView.findViewById(R.id.header);
            } else if (type == TYPE_ITEM) {
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                nameView = (TextView) itemView.findViewById(R.id.title);
                numView = (TextView) itemView.findViewById(R.id.num);
                digestView = (TextView) itemView.findViewById(R.id.digest);
            }
        }
    }

}
