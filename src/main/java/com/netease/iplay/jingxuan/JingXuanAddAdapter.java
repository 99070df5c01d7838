/*
 * Lists the user's followed topics as tiles, each with an icon, a name and an update badge; the
 * last data position is drawn as an "explore more" tile instead. Binding is routed through
 * bindItemView, and clicks go through markItemRead, which skips the last tile. For the other tiles
 * it forwards the click to the DragSortAdapter and then clears the topic's update count. Drag
 * removal and moves are passed to the superclass's remove and move.
 */
package com.netease.iplay.jingxuan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.buttons.CollectButton;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

public class JingXuanAddAdapter extends DragSortAdapter<JingXuanEntity, RecyclerView.ViewHolder>{

    private LayoutInflater inflater;

    public JingXuanAddAdapter(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int position) {
        bindItemView((AddViewHolder) holder, position);
    }

    /**
     * Runs on click, so the update badge is cleared once the topic is opened.
     */
    @Override
    protected void onItemClick(RecyclerView.ViewHolder holder, int position) {
        markItemRead((AddViewHolder) holder, position);
    }

    @Override
    public int getItemType(int position) {
        return 1;
    }

    @Override
    public void onItemRemoved(int position) {
        // Removes the entry from the superclass data when a drag drops it.
        remove(position);
    }

    @Override
    public void onItemMoved(int positionStart, int itemCount) {
        // Forwards both arguments unchanged to the superclass's move.
        move(positionStart, itemCount);
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {

    }

    protected AddViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.jingxuan_add_item, parent, false);
        return new AddViewHolder(convertView);
    }

    protected void bindItemView(AddViewHolder holder, int position) {
        // The badge is hidden first because holders are recycled; otherwise the explore tile could
        // keep a badge from an earlier topic.
        holder.updateNumView.setVisibility(View.GONE);
        // The final entry of the data list is drawn as the explore tile, so none of its entity
        // fields are read here.
        if(position == getDataSize()-1){
            ImageLoader.getInstance().display("",holder.bgImage,R.drawable.jx_find_more_selector);
            holder.centerImage.setImageResource(R.drawable.btn_add_pgrecommend);
            holder.titleView.setText(R.string.jx_explore_more);
        }else{
            holder.centerImage.setImageResource(R.drawable.img_cir_pgrecommend);
            // Populate data into holder
            JingXuanEntity entity = getItem(position);
            ImageLoader.getInstance().display(entity.getIconUrl(), holder.bgImage,R.drawable.jx_find_more_selector);
            holder.titleView.setText(entity.getTopicName());
            // 0 hides the badge; values below 10 use the short background, e.g. 7 shows "7"; 10 or
            // more use the long background with a plus, e.g. 25 shows "25+".
            if (entity.getUpdateNum() == 0) {
                holder.updateNumView.setVisibility(View.GONE);
            }else {
                holder.updateNumView.setVisibility(View.VISIBLE);
                if(entity.getUpdateNum()<10){
                    holder.updateNumView.setBackgroundResource(R.drawable.img_shortbg_pgrecommend);
                    holder.updateNumView.setText(entity.getUpdateNum()+"");
                }else{
                    holder.updateNumView.setBackgroundResource(R.drawable.img_longbg_pgrecommend);
                    holder.updateNumView.setText(entity.getUpdateNum()+"+");
                }
            }
        }
    }

    protected void markItemRead(AddViewHolder holder, int position) {
        // The explore tile gets no superclass click and no read mark.
        if(position != getDataSize()-1){
            // The count is zeroed without a notify, so the badge disappears only when this row is
            // next bound.
            super.onItemClick(holder, position);
            // 置为已读
            getItem(position).setUpdateNum(0);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {

        ImageView bgImage;
        TextView titleView;
        ImageView centerImage;
        CollectButton collectButton;
        TextView updateNumView;

        public AddViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.bgImg);
            titleView = (TextView) itemView.findViewById(R.id.title);
            centerImage = (ImageView) itemView.findViewById(R.id.centerImg);
            collectButton = (CollectButton) itemView.findViewById(R.id.collectBtn);
            updateNumView = (TextView) itemView.findViewById(R.id.updateNum);
            // This layout shares the collect button, but tiles here never show it.
            collectButton.setVisibility(View.GONE);
        }

    }

}
