/*
 * Shows suggested topics, each with a collect toggle, followed by a final "explore more" entry.
 * bindItemHolder fills every AddItemHolder. On a data row, the CollectButton listener calls the
 * collect or uncollect API when the user is logged in. It then applies the result to the entity,
 * to JingxuanCollectStore and to a running collectCount. setCollectCount reports the count
 * reaching zero or one to the OnModeChangeListener. setData resets the count without telling the
 * listener.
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
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.buttons.CollectButton;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

import java.util.List;

public class JingxuanCategoryAdapter extends DragSortAdapter {
    
    private LayoutInflater inflater;
    private OnModeChangeListener modeChangeListener;
    /**
     * Counts collects made through this adapter since the last setData. It is not read back from
     * JingxuanCollectStore.
     */
    private int collectCount = 0;
    
    public JingxuanCategoryAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Fires only on the exact values 0 and 1. Going 0→1 reports true, 1→2 reports nothing, and 1→0
     * reports false.
     */
    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
        if(collectCount == 0 && modeChangeListener != null){
            modeChangeListener.onModeChange(false);
        }
        if(collectCount == 1 && modeChangeListener != null){
            modeChangeListener.onModeChange(true);
        }
    }

    public void setModeChangeListener(OnModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        // Reset after the parent stores the data, and silently, so the listener keeps whatever
        // mode it was last given.
        collectCount = 0;
    }

    @Override
    public int getItemType(int position) {
        // Every position shares one view type; bindItemHolder tells the footer apart by its
        // position instead.
        return 1;
    }
    
    @Override
    public void onItemRemoved(int position) {
        
    }

    @Override
    public void onItemMoved(int positionStart, int itemCount) {

    }
    
    @Override
    protected void bindData(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder only ever builds AddItemHolder.
        bindItemHolder((AddItemHolder) viewHolder, position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onDragStart() {
        
    }

    @Override
    public void onDragEnd() {
        
    }

    
    protected AddItemHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.jingxuan_add_item, parent, false);
        return new AddItemHolder(view);
    }

    protected void bindItemHolder(final AddItemHolder viewHolder, final int position) {
        // The update counter is hidden on every row here, the footer included.
        viewHolder.updateNum.setVisibility(View.GONE);
        // the last position is the "explore more" entry
        if (position == getDataSize() - 1) {
            // INVISIBLE rather than GONE keeps the button's space, so the footer lays out like a
            // data row.
            viewHolder.icon.setImageResource(R.drawable.jx_find_more_selector);
            viewHolder.centerImg.setImageResource(R.drawable.btn_add_pgrecommend);
            viewHolder.title.setText(R.string.jx_explore_more);
            viewHolder.collectBtn.setVisibility(View.INVISIBLE);
        } else {
            final JingXuanEntity entity = (JingXuanEntity) getItem(position);
            viewHolder.centerImg.setImageResource(R.drawable.img_cir_pgrecommend);
            viewHolder.collectBtn.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(entity.getIconUrl(), viewHolder.icon, R.drawable.jx_find_more_selector);
        	viewHolder.title.setText(entity.getTopicName());
            // Each rebind rereads the collected state from the store, so a redraw shows the stored
            // state.
            viewHolder.collectBtn.setCollectState(JingxuanCollectStore.isCollected(entity),false);
            viewHolder.collectBtn.setOnCollectListener(new CollectButton.OnCollectListener() {
                @Override
                public boolean onCollectRequest(boolean collect) {
                    // When logged out, no request is sent and the toggle counts as a success, so
                    // collecting stays local.
                    boolean success = true;
                    if(AppSettings.isLoggedIn()){
                        try {
                            // Note the argument order differs: unCollect takes source type then
                            // topic id, while collect takes topic id, source type and an empty
                            // string.
                            if(!collect)
                                API.executeCall(ApiClient.getApiService().unCollect(entity.getSourceType(), entity.getTopicId()));
                            else
                                API.executeCall(ApiClient.getApiService().collect(entity.getTopicId(), entity.getSourceType(), ""));
                        } catch (IplayException e) {
                            e.printStackTrace();
                            // An API failure makes the request report false.
                            success = false;
                        }
                    }
                    return success;
                }

                @Override
                public void onCollectResult(boolean success) {
                    entity.setCollecting(false);
                    // A failure while the entity is stored drops it and decrements the count. A
                    // success while it is absent stores it and increments the count. The other two
                    // combinations only clear the collecting flag and redraw.
                    if(!success && JingxuanCollectStore.isCollected(entity)){
                        setCollectCount(collectCount - 1);
                        entity.setCollectState(0);
                        JingxuanCollectStore.removeCollect(entity);
                    }else if(success && !JingxuanCollectStore.isCollected(entity)){
                        entity.setCollectState(1);
                        setCollectCount(collectCount + 1);
                        JingxuanCollectStore.addCollect(entity);
                    }
                    // A full redraw makes every row rebind from the store.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Its fields are package-visible for bindItemHolder; note that icon is bound to the bgImg
     * view.
     */
    public static class AddItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        ImageView centerImg;
        TextView updateNum;
        CollectButton collectBtn;

        public AddItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.bgImg);
            title = (TextView) view.findViewById(R.id.title);
            centerImg = (ImageView) view.findViewById(R.id.centerImg);
            updateNum = (TextView) view.findViewById(R.id.updateNum);
            collectBtn = (CollectButton) view.findViewById(R.id.collectBtn);
        }
    }
    
    /**
     * Receives true when the first collect lands and false when the count returns to zero.
     */
    public static interface OnModeChangeListener{
        void onModeChange(boolean checkable);
    }

}
