/*
 * Shows each topic as a pager row with its banner, title, description and follower count, and lets
 * the user follow or unfollow it with a CollectButton. Each row's follow state is read from
 * JingxuanCollectStore. A button press first goes to onCollectRequest, which makes the server
 * call. onCollectResult then updates the store, the entity's follower count and followedCount, and
 * sends the "com.netease.iplay.EVENT_CATE_CHANGE" broadcast. setData resets followedCount, and
 * every value of 0 or 1 passed to updateFollowedCount is reported to the OnToggleListener.
 */
package com.netease.iplay.jingxuan;

import android.content.Context;
import android.content.Intent;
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

public class JingXuanAdapter extends DragSortAdapter {

    private LayoutInflater inflater;

    /**
     * Count of followed topics kept by this adapter: set to 0 by setData, set directly by
     * updateFollowedCount, and moved by one in onCollectResult.
     */
    private int followedCount = 0;
    private boolean checkable = false;
    /**
     * Told through onToggle whenever updateFollowedCount receives 0 or 1; a null listener skips
     * these calls.
     */
    private OnToggleListener listener;

    public JingXuanAdapter(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PagerViewHolder) holder, position);
    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onItemMoved(int positionStart, int itemCount) {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public void setData(List items) {
        super.setData(items);
        // Reset after super.setData, so the count for a new list always starts at zero.
        followedCount = 0;
    }

    public void addPlaceholders() {
        // 根据本地关注记录刷新每一项的关注状态
        if (data != null) {
            // Unchecked cast: every element of data must be a JingXuanEntity, or the loop throws
            // ClassCastException.
            for (JingXuanEntity entity : (List<JingXuanEntity>) data) {
                if (JingxuanCollectStore.isCollected(entity)) {
                    entity.setCollectState(1);
                } else {
                    entity.setCollectState(0);
                }
            }
            // Redraws every row, because any entity's state may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Fires on the new value, not on a change: moving from 2 to 1 also calls onToggle(true), while
     * 2 to 3 calls nothing.
     */
    public void updateFollowedCount(int followedCount) {
        this.followedCount = followedCount;

        if (followedCount == 0 && listener != null) {
            listener.onToggle(false);
        }
        if (followedCount == 1 && listener != null) {
            listener.onToggle(true);
        }

    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public int getItemType(int position) {
        return 1;
    }

    protected PagerViewHolder inflateViewHolder(ViewGroup parent, int                                                                                                                                     viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View convertView = inflater.inflate(R.layout.jingxuan_pager_item, parent, false);
        return new PagerViewHolder(convertView);
    }

    protected void bindViewHolder(final PagerViewHolder holder, int position) {
        final JingXuanEntity entity = (JingXuanEntity) getItem(position);

        // 加载图片
        ImageLoader.getInstance().display(entity.getBannerUrl(), holder.bgImage, R.drawable.jx_load_image);

        holder.titleView.setText(entity.getTopicName());
        holder.digestView.setText(entity.getDescription());
        String format = context.getString(R.string.focus_num, entity.getFollowUserCount());
        holder.focusNumView.setText(format);

        // The button's initial state comes from the local store, not from the entity's
        // collectState field.
        holder.collectButton.setCollectState(JingxuanCollectStore.isCollected(entity), false);
        // A new listener is set on each bind, so a recycled holder always acts on the entity it
        // currently shows.
        holder.collectButton.setOnCollectListener(new CollectButton.OnCollectListener() {

            @Override
            public boolean onCollectRequest(boolean isCollect) {
                // Returns false only when the call throws IplayException; when no user is logged
                // in, no request is sent and the method still returns true.
                try {
                    boolean isLogin = AppSettings.isLoggedIn();
                    if (isLogin) {
                        if (isCollect) {
                            API.executeCall(ApiClient.getApiService()
                                    .collect(entity.getTopicId(),entity.getSourceType(),entity.getSortNum()+""));
                        } else {
                            API.executeCall(ApiClient.getApiService().unCollect(
                                    entity.getSourceType(),entity.getTopicId()));
                        }
                    }
                } catch (IplayException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public void onCollectResult(boolean isCollect) {

                // Follower count and store change only when the result disagrees with the store,
                // so a repeated result does not count twice; for example, 10 followers plus a new
                // follow gives 11, and followedCount goes up by one.
                holder.collectButton.setCollectState(isCollect, false);
                if (isCollect && !JingxuanCollectStore.isCollected(entity)) {
                    updateFollowedCount(followedCount + 1);

                    JingxuanCollectStore.addCollect(entity);

                    entity.setFollowUserCount(entity.getFollowUserCount() + 1);
                    String format = context.getString(R.string.focus_num, entity.getFollowUserCount());
                    holder.focusNumView.setText(format);
                } else if (!isCollect && JingxuanCollectStore.isCollected(entity)) {
                    updateFollowedCount(followedCount - 1);

                    JingxuanCollectStore.removeCollect(entity);

                    entity.setFollowUserCount(entity.getFollowUserCount() - 1);
                    String format = context.getString(R.string.focus_num, entity.getFollowUserCount());
                    holder.focusNumView.setText(format);
                }

                // Sent after every result, even when the state did not change.
                context.sendBroadcast(new Intent("com.netease.iplay.EVENT_CATE_CHANGE"));

            }

        });

    }

    public static class PagerViewHolder extends RecyclerView.ViewHolder {

        ImageView bgImage;
        TextView titleView;
        CollectButton collectButton;
        TextView focusNumView;
        TextView digestView;

        public PagerViewHolder(View itemView) {
            super(itemView);

            bgImage = (ImageView) itemView.findViewById(R.id.bgImg);
            titleView = (TextView) itemView.findViewById(R.id.title);
            collectButton = (CollectButton) itemView.findViewById(R.id.collectBtn);
            focusNumView = (TextView) itemView.findViewById(R.id.focusNum);
            digestView = (TextView) itemView.findViewById(R.id.digest);
        }

    }

    /**
     * isExpand is true when followedCount is set to 1 and false when it is set to 0.
     */
    public interface OnToggleListener {

        public void onToggle(boolean isExpand);

    }

}
