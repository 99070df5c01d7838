/*
 * Binds NewsItemEntity rows for a DragSortAdapter. bindData loads the first image, builds the
 * title with every occurrence of the keyword coloured, and colours the title by read state from
 * NewsReadCache. onItemClick marks an unread item read, greys its title in place and, once
 * NewsReadCache.load() reaches 3, starts the read-three-news task. A keyword set with setKeyword
 * takes effect on the next bind.
 */
package com.netease.iplay.news.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.NewsReadCache;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

/**
 * News rows: image, title (read ones greyed, the search keyword marked), subtitle and reply
 * count. Opening a row marks it read.
 */
public class NewsColumnAdapter extends DragSortAdapter<NewsItemEntity, NewsColumnAdapter.NewsViewHolder> {

    private LayoutInflater inflater;
    /**
     * Null or empty means no highlighting.
     */
    private String keyword;

    public NewsColumnAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected NewsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(inflater.inflate(R.layout.item_article_sameas_news, parent, false));
    }

    @Override
    protected void bindData(NewsViewHolder holder, int position) {
        NewsItemEntity entity = getItem(position);
        ImageLoader.getInstance().display(entity.getImgUrl(), holder.image);
        // A null title becomes an empty string, so the span work below never sees null.
        SpannableString title = new SpannableString(entity.getTitle() == null ? "" : entity.getTitle());
        if (!TextUtils.isEmpty(keyword)) {
            int color = context.getResources().getColor(R.color.unread_highlight);
            // The search resumes after each match, so matches never overlap: the keyword "aa" in
            // "aaaa" is marked at 0 and at 2.
            for (int i = title.toString().indexOf(keyword); i >= 0; i = title.toString().indexOf(keyword, i + keyword.length())) {
                title.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.title.setText(title);
        // The read colour is applied after the text; it changes the whole title colour, while the
        // keyword spans keep their own colour.
        setTitleColor(NewsReadCache.isRead(entity.getIdentity()), holder);
        holder.subtitle.setText(entity.getSubtitle());
        // Adding "" turns the int into text; setText with a plain int would treat it as a string
        // resource id.
        holder.replyCount.setText(entity.getReplyCount() + "");
    }

    @Override
    protected void onItemClick(NewsViewHolder holder, int position) {
        NewsItemEntity entity = getItem(position);
        // 标记已读
        if (!NewsReadCache.isRead(entity.getIdentity())) {
            NewsReadCache.markRead(entity.getIdentity());
            // Because this uses >= rather than ==, every first-time read while load() is at least
            // 3 starts the task again.
            if (NewsReadCache.load() >= 3) {
                new TaskCompleteTask(context, Tasks.read_three_news).start();
            }
            // Updates the bound row directly instead of rebinding it.
            setTitleColor(true, holder);
        }
    }

    private void setTitleColor(boolean isRead, NewsViewHolder holder) {
        holder.title.setTextColor(context.getResources().getColor(isRead ? R.color.newsRead : R.color.newsUnRead));
    }

    /**
     * Holds the row's views, looked up once for each inflated row.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView subtitle;
        private TextView replyCount;

        public NewsViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            replyCount = (TextView) itemView.findViewById(R.id.tvGt);
        }
    }
}
