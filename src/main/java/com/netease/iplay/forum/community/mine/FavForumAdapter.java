/*
 * Lists suggested forum columns with a collect button on each row, ending with a "find more" row
 * that uses its own layout. Tapping a row's button adds the column to BbsColumnCache or removes
 * it, then moves a collect counter up or down by one. setState tells the listener whenever the
 * counter lands on 0 or 1, which lets the fragment swap its header hint between the not-collected
 * and collected texts. setData resets the counter to 0 without notifying anyone.
 */
package com.netease.iplay.forum.community.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.entity.bbs.FavForum;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.buttons.CollectButton;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing Forums of user collected
 */
public class FavForumAdapter extends DragSortAdapter {
    private LayoutInflater inflater;
    private ArrayList<FavForum> favForums = new ArrayList<FavForum>();
    private OnEmptyStateListener stateListener;

    /**
     * Counter moved by one for each collect or uncollect result; it starts from 0, not from how
     * many columns the cache already holds.
     */
    private int state = 0;
    private boolean flag = false;

    public FavForumAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the values 0 and 1 notify the listener: collecting two columns moves 0 to 1 (listener
     * gets true), then 1 to 2 (no call); uncollecting both moves 2 to 1 (true again), then 1 to 0
     * (false).
     */
    public void setState(int newState) {
        state = newState;
        if (state == 0 && stateListener != null) {
            stateListener.onStateChanged(false);
        }

        if (state == 1 && stateListener != null) {
            stateListener.onStateChanged(true);
        }
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        state = 0;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemRemoved(int position) {
        // nothing
    }

    /**
     * The last data position gets view type 1, the find-more row; every other position gets type
     * 0.
     */
    @Override
    protected int getDataViewType(int i) {
        if (i == getData().size() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragStart() {
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AddItemHolder) holder, position);
    }

    public void setStateListener(OnEmptyStateListener listener) {
        stateListener = listener;
    }


    /**
     * View type 1 inflates the find-more layout and every other type the column row; both are
     * wrapped in AddItemHolder.
     */
    protected AddItemHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) {
            v = inflater.inflate(R.layout.find_more, parent, false);
        } else {
            v = inflater.inflate(R.layout.bbs_add_item, parent, false);
        }
        return new AddItemHolder(v);
    }

    /**
     * The last position is left unbound, matching the find-more row. Every other row shows a
     * placeholder until the icon loads, and its button starts from whether the cache already
     * contains the column.
     */
    protected void bindHolder(final AddItemHolder holder, int position) {
        if (position == getDataSize() - 1) {
            ;
        } else {
            final BbsColumnEntity entity = (BbsColumnEntity) getItem(position);

            ImageLoader.getInstance().displayWithPlaceholder(
                    entity.getIconUrl(), holder.iconView, R.drawable.jx_load_image);
            holder.titleView.setText(entity.getModelName());
            holder.focusView.setText(entity.getModelDesc());
            holder.collectButton.setCollectState(BbsColumnCache.containsColumn(entity), false);
            holder.collectButton.setOnCollectListener(new CollectButton.OnCollectListener() {
                // Always returns true; the containment checks keep a repeated request from adding
                // a column twice or removing one the cache lacks.
                @Override
                public boolean onCollectRequest(boolean checkFlag) {
                    /**
                     * Add or remove the column in the local cache.
                     */
                    if (checkFlag && !BbsColumnCache.containsColumn(entity)) {
                        BbsColumnCache.addColumn(entity);
                    } else if (!checkFlag && BbsColumnCache.containsColumn(entity)) {
                        BbsColumnCache.removeColumn(entity);
                    }
                    return true;
                }

                @Override
                public void onCollectResult(boolean checkFlag) {
                    // The button state is set explicitly after the counter changes, keeping its
                    // look in step with the result it reported.
                    if (checkFlag) {
                        setState(state + 1);
                        holder.collectButton.setCollectState(true, false);
                    } else if (!checkFlag) {
                        setState(state - 1);
                        holder.collectButton.setCollectState(false, false);
                    }
                }
            });
        }
    }


    public static class AddItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        ProgressBar progressBar;
        TextView focusView;
        CollectButton collectButton;

        public AddItemHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.bgImg);
            titleView = (TextView) v.findViewById(R.id.title);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
            focusView = (TextView) v.findViewById(R.id.focusNum);
            collectButton=(CollectButton)v.findViewById(R.id.cb_collect);
        }
    }

    // data change listener
    public interface OnEmptyStateListener {
        void onStateChanged(boolean collected);
    }
}
