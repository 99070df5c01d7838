/*
 * Adapts ColumnEntity items for a DragGrid. Fixed entries get a recycled read-only cell, and
 * editable entries get a cell with a close icon. During a drag, the grid calls swapItems to move
 * an item and setDragging to report the drag state. The cell at the last swap target is drawn
 * blank once dragging is reported over. dataChanged records whether any add, move or removal
 * happened, and isDataChanged exposes it.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.widget.DragGrid;

/**
 * 编辑频道拖拽排序适配器
 */
public class ChannelDragAdapter extends DragGrid.DragGridItemAdapter<ColumnEntity> {

    private final int TYPE_NORMAL = 0;
    private final int TYPE_EDIT = 1;

    private boolean dragging = false;

    private boolean pendingMove = false;

    /**
     * Target index of the most recent swapItems call, compared in getView to find the cell to
     * blank.
     */
    private int lastPosition;

    private boolean dataChanged = false;

    boolean canDrag = true;

    public int hidePosition = -1;
    private boolean showClose = true;


    @Override
    public int getItemViewType(int position) {
        ColumnEntity e = getItemAt(position);
        return e.getCanEdit() ? TYPE_EDIT : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public ChannelDragAdapter(Context ctx) {
        super(ctx);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnEntity item = getItemAt(position);
        if (!item.getCanEdit()){
            View view;
            ViewHolder holder = null;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_channel_not_edit, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.text_item);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(item.getName());
            return view;
        }
        // 刚移动到的位置在拖动结束前显示为空白
        boolean needEmpty = pendingMove && position == lastPosition && !dragging;
        if (needEmpty) {
            pendingMove = false;
        }
        // A cell is blank when it is the pending move target, the hidden position, or the last
        // slot while canDrag is false.
        if ((!canDrag && position == getCount() - 1) || needEmpty || hidePosition == position) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_channel_empty, null);
            return convertView;
        } else {
            // Editable cells inflate a new view on every call and never reuse convertView.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_channel_user, null);
        }
        // These fields hold the views of the most recently built editable cell and are overwritten
        // on each call.
        this.textView = (TextView) convertView.findViewById(R.id.text_item);
        closeImg=(ImageView) convertView.findViewById(R.id.closeImg);
        if(showClose){
            closeImg.setVisibility(View.VISIBLE);
        }else{
            closeImg.setVisibility(View.GONE);
        }
        textView.setText(item.getName());

        return convertView;
    }

    /**
     * 添加频道
     */
    public void addItem(ColumnEntity channel) {
        getItems().add(channel);
        dataChanged = true;
        notifyDataSetChanged();
    }
    public boolean isShowClose(){
        return showClose;
    }
    @Override
    public void swapItems(int startPosition, int endPosition) {
        // Example with [a,b,c,d,e]: swapItems(1,3) adds b at 4, giving [a,b,c,d,b,e], then removes
        // index 1, giving [a,c,d,b,e]. swapItems(3,1) adds d at 1, giving [a,d,b,c,d,e], then
        // removes index 4, giving [a,d,b,c,e]. Inserting first shifts indices, which is why one
        // branch adds 1.
        lastPosition = endPosition;
        ColumnEntity startItem = getItemAt(startPosition);
        com.lidroid.xutils.util.LogUtils.e("startPostion=" + startPosition + ";endPosition=" + endPosition);
        if (startPosition < endPosition) {
            getItems().add(endPosition + 1, startItem);
            getItems().remove(startPosition);
        }
        else {
            getItems().add(endPosition, startItem);
            getItems().remove(startPosition + 1);
        }

        pendingMove = true;
        dataChanged = true;
        notifyDataSetChanged();
    }

    public void setHidePosition(int hidePosition) {
        this.hidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * 移除隐藏的频道
     */
    public void removeHidden() {
        getItems().remove(hidePosition);
        hidePosition = -1;
        dataChanged = true;
        notifyDataSetChanged();
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public static class ViewHolder {
        public TextView textView;
    }

    private TextView textView = null;
    private ImageView closeImg=null;
    @Override
    public void setShowClose(boolean set) {
        // Stores the inverse of the argument, so setShowClose(true) hides the close icon and
        // setShowClose(false) shows it.
        showClose=!set;
    }
}
