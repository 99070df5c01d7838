/*
 * Feeds a drag-sortable list of forum threads that can end in a "find more" row. Once paging ends
 * the fragment calls addPlaceholders, which sets loadingMore and appends a null item.
 * getDataViewType then reports that last position as FIND_MORE_TYPE, so holder creation and
 * binding pick the find-more layout and never touch an entity there. hideFooter clears the flag
 * and drops the null again before a fresh first page. Binding and clicks both color titles through
 * ThreadReadCache, so a clicked thread switches to its read color at once.
 */
package com.netease.iplay.forum.community.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.util.StringUtils;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

public class CommunityRecommendAdapter extends DragSortAdapter {

    /**
     * True from addPlaceholders until hideFooter; while set, the last position counts as the
     * find-more row whatever item sits there.
     */
    private boolean loadingMore;

    public CommunityRecommendAdapter(Context context) {
        super(context);
        loadingMore = false;
    }


    /**
     * The null is appended only when the list is non-empty and its last item is not already null,
     * so repeated calls add at most one placeholder; on an empty list only the flag changes.
     */
    public void addPlaceholders() {
        loadingMore = true;
        if(getDataSize()>0&&getItem(getDataSize()-1)!=null) {
            insert(getDataSize(), (ForumThreadEntity) null);
        }
    }

    /**
     * Removes only a trailing null, so calling this when no placeholder exists leaves the real
     * threads in place.
     */
    public void hideFooter() {
        loadingMore = false;
        if(getDataSize()>0&&getItem(getDataSize()-1)==null) {
            remove(getDataSize()-1);
        }
    }

    @Override
    protected int getDataViewType(int position) {
        // Example: with 21 items and loadingMore set, position 20 gives FIND_MORE_TYPE and
        // positions 0 to 19 give THREAD_TYPE.
        if (position == getDataSize() - 1 && loadingMore) {
            return FIND_MORE_TYPE;
        } else {
            return THREAD_TYPE;
        }
    }

    static final int FIND_MORE_TYPE = 2;
    static final int THREAD_TYPE = 1;

    static class ThreadViewHolder extends RecyclerView.ViewHolder {
        ImageView hotIcon;
        ImageView recommendIcon;
        TextView authorView;
        TextView titleView;
        TextView forumNameView;
        TextView replyCountView;
        TextView timeView;

        /**
         * A find-more holder leaves every view field null; binding and clicks avoid them by
         * checking the type first.
         */
        public ThreadViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == THREAD_TYPE) {
                hotIcon = (ImageView) itemView.findViewById(R.id.jing);
                recommendIcon = (ImageView) itemView.findViewById(R.id.re);
                authorView = (TextView) itemView.findViewById(R.id.nickName);
                forumNameView = (TextView) itemView.findViewById(R.id.category);
                titleView = (TextView) itemView.findViewById(R.id.postName);
                replyCountView = (TextView) itemView.findViewById(R.id.replyNum);
                timeView = (TextView) itemView.findViewById(R.id.time);
            }
        }
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onItemRemoved(int position) {
        // do nothing
    }

    @Override
    public void onItemMoved(int positionStart, int itemCount) {
        // do nothing
    }

    @Override
    public void onDragEnd() {
        // do nothing
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createThreadViewHolder(parent, viewType);
    }

    /**
     * Returns null for any view type other than the two constants.
     */
    protected ThreadViewHolder createThreadViewHolder(ViewGroup parent, int viewType) {
        ThreadViewHolder viewHolder = null;
        if (viewType == FIND_MORE_TYPE) {
            View newView = LayoutInflater.from(context).inflate(R.layout.recommend_find_more, parent, false);
            viewHolder = new ThreadViewHolder(newView, viewType);
        } else if (viewType == THREAD_TYPE) {
            View newView = LayoutInflater.from(context).inflate(R.layout.forum_post_item2, parent, false);
            viewHolder = new ThreadViewHolder(newView, viewType);
        }
        return viewHolder;
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder vh, int position) {
        bindThreadItem((ThreadViewHolder) vh, position);
    }

    protected void bindThreadItem(ThreadViewHolder viewHolder, int position) {
        // The type is recomputed from the position rather than read from the holder, so it follows
        // the current loadingMore state.
        int viewType = getDataViewType(position);
        if (viewType == FIND_MORE_TYPE) {
            //do nothing
        } else {
            ForumThreadEntity entity = (ForumThreadEntity) getItem(position);
            // The color comes from the read state at bind time, so a recycled holder gets the
            // right color for its new entity.
            setTitleColor(viewHolder.titleView, entity, entity.needHightLight());
            viewHolder.authorView.setText(entity.getAuthor());
            viewHolder.titleView.setText(entity.getSubject());
            viewHolder.replyCountView.setText(context.getString(R.string.replyNum, entity.getReplies()));
                try
                {
                    // lastpost is in seconds and StringUtils expects milliseconds, e.g.
                    // "1500000000" → 1500000000000. A missing or non-numeric value clears the
                    // time text.
                    long l = Long.valueOf(entity.getLastpost())*1000L;
                    viewHolder.timeView.setText(StringUtils.formatTime(l)+"前");
                }catch(NumberFormatException e)
                {
                    e.printStackTrace();
                    viewHolder.timeView.setText("");
                }
                viewHolder.forumNameView.setText(entity.getFname());
            // Only a digest of exactly "0" hides the icon, and INVISIBLE keeps its space so the
            // row layout does not shift; null or any other value shows it.
            if ("0".equals(entity.getDigest())) {
                viewHolder.hotIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.hotIcon.setVisibility(View.VISIBLE);
            }
            // A non-numeric view count stays 0 and so hides the recommend icon.
            int views = 0;
            try {
                 views = Integer.valueOf(entity.getViews());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            // Example: "1001" shows the icon, while "1000" sets it GONE and frees its space.
            if (views > 1000) {
                viewHolder.recommendIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recommendIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routed through bindReadThreadItem so the base click handling and the read-state update
     * happen in one place.
     */
    @Override
    protected void onItemClick(RecyclerView.ViewHolder vh, int position) {
        bindReadThreadItem((ThreadViewHolder) vh, position);
    }

    /**
     * The base click handling runs first. The placeholder row is then skipped because it has no entity; a
     * real thread is marked read and its title recolored.
     */
    protected void bindReadThreadItem(ThreadViewHolder viewHolder, int position) {
        super.onItemClick(viewHolder, position);
        if(loadingMore && position == getDataSize() - 1){
            return;
        }
        ForumThreadEntity entity = (ForumThreadEntity) getItem(position);
        ThreadReadCache.markRead(entity);
        setTitleColor(viewHolder.titleView, entity, entity.needHightLight());
    }

    /**
     * Picks one of four colors from two inputs, read or unread and whether highlighting is asked
     * for; for example a read, highlighted thread gets readed_highlight.
     */
    private void setTitleColor(TextView view, ForumThreadEntity entity, boolean isTop) {
        if (ThreadReadCache.isRead(entity)) {
            if (isTop) {
                view.setTextColor(context.getResources().getColor(R.color.readed_highlight));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.readed));
            }
        } else {
            if (isTop) {
                view.setTextColor(context.getResources().getColor(R.color.unread_highlight));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.unread_normal));
            }
        }
    }
}
