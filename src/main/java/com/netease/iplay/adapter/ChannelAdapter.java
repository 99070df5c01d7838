/*
 * Backs a grid of channel cells from a list of ColumnEntity. Each cell shows a channel name,
 * except for one blank cell: the position stored by setHidePosition, or the last slot while
 * setCanEdit(false) is in effect. setChannels must be called before addChannel or removeHidden,
 * because both work on the list directly. removeHidden deletes whatever index setHidePosition
 * stored, so a valid position has to be set first.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.ColumnEntity;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    private Context context;// 上下文对象
    private List<ColumnEntity> channels;// 频道
    private final int TYPE_NORMAL = 0;
    private final int TYPE_EDIT = 1;
    private boolean canEdit = true;
    /**
     * -1 means no cell is blanked. Any index below getCount marks that cell as empty until
     * removeHidden deletes it and resets this to -1.
     */
    private int hidePosition = -1;//隐藏掉的频道的position

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return channels != null? channels.size() : 0;
    }
    public ColumnEntity getChannel(int position){
        // Returns null instead of throwing when no list is set or the index is past the end. A
        // negative index still reaches List.get.
        return channels != null && position < channels.size() ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int size = getCount();
        // Example with 5 channels and canEdit false: position 4 is TYPE_EDIT, and with
        // hidePosition 2, position 2 is TYPE_EDIT too. Every other position is TYPE_NORMAL.
        return (!canEdit && position == size - 1) || hidePosition == position ? TYPE_EDIT : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycling is split by view type, so the tag cast below only meets views built by the
        // TYPE_NORMAL branch.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_NORMAL:
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_service, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.text_item);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ColumnEntity channel = getChannel(position);
                holder.textView.setText(channel.getName());
                break;
            case TYPE_EDIT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_empty, null);
                }
                break;
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

    /** 获取频道列表 */
    public List<ColumnEntity> getChannels() {
        return channels;
    }
    /** 添加频道 */
    public void addChannel(ColumnEntity channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }
    public void setChannels(List<ColumnEntity> channels) {
        // Sends no change notification, so the caller must refresh the view after replacing the
        // list.
        this.channels = channels;
    }

    public void setHidePosition(int hidePosition) {
        this.hidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /** 删除隐藏的频道 */
    public void removeHidden() {
        channels.remove(hidePosition);
        hidePosition = -1;
        notifyDataSetChanged();
    }

    public void setCanEdit(boolean canEdit) {
        // Takes effect only on the next redraw, since no notification is sent here.
        this.canEdit = canEdit;
    }

}
