/*
 * RecyclerView version of the thread-row binding, built on DragSortAdapter: the base class calls
 * createItemViewHolder, bindData and onItemClick, and each forwards to a post-specific method
 * here. Rows show author, subject, reply count, last-post time, category tag, and the essence and
 * hot markers. applyTitleColor picks the subject colour from the read state and the highlight
 * flag. setTypeInfo supplies the mapping used for category tags, and a click recolours the subject
 * so it matches the read state after the base click handling.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.ThreadTypeEntity;
import com.netease.iplay.util.StringUtils;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

public class PostListAdapter extends DragSortAdapter<ForumThreadEntity, RecyclerView.ViewHolder> {

    /**
     * Created once in the constructor from the adapter's context and reused for every row.
     */
    private LayoutInflater inflater;
    private ThreadTypeEntity typeInfo;
    /**
     * Private and never changed in this class, so titles always consult ThreadReadCache.
     */
    private boolean skipReadColor = false;

    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int position) {
        // createItemViewHolder here always returns a PostListViewHolder, which makes this cast
        // hold.
        bindPostView((PostListViewHolder) holder, position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createPostHolder(parent, viewType);
    }

    @Override
    protected void onItemClick(RecyclerView.ViewHolder holder, int position) {
        onBindPostHolder((PostListViewHolder) holder, position);
    }

    public void setTypeInfo(ThreadTypeEntity typeInfo) {
        this.typeInfo = typeInfo;
    }

    public PostListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    protected PostListViewHolder createPostHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.forum_post_item2, parent, false);
        PostListViewHolder holder = new PostListViewHolder(contentView);
        return holder;
    }

    protected void onBindPostHolder(PostListViewHolder holder, int position) {
        // The base click handling runs first, then the title colour is applied over it.
        super.onItemClick(holder, position);
        ForumThreadEntity item = getItem(position);
        applyTitleColor(holder.subjectName,item,item.needHightLight());
    }

    protected void bindPostView(PostListViewHolder holder, int position) {
        ForumThreadEntity item = getItem(position);
        holder.authorName.setText(item.getAuthor());
        holder.subjectName.setText(item.getSubject());

        boolean needHIghLight=item.needHightLight();
       applyTitleColor(holder.subjectName,item,needHIghLight);
        holder.replyCount.setText(item.getReplies() + "回复");

        // lastpost is in seconds and is scaled to milliseconds, e.g. "90" gives 90000; null throws
        // NumberFormatException too and ends in the empty text.
        try {
            long timestamp = Long.valueOf(item.getLastpost()) * 1000;
            holder.timeText.setText(StringUtils.formatTimeAgo(timestamp) + "前");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric lastpost is shown as HTML text, and a missing one as no text. "&nbsp"
            // without a semicolon is also turned into a space.
            holder.timeText.setText(item.getLastpost() == null ? "" : Html.fromHtml(item.getLastpost()).toString().replace("&nbsp", " "));
        }
        // The tag shows as #name# only when setTypeInfo gave a mapping and it turns the typeid
        // into a non-empty name.
        if (typeInfo == null || TextUtils.isEmpty(typeInfo.type2String(item.getTypeid()))) {
            holder.categoryName.setVisibility(View.GONE);
        } else {
            holder.categoryName.setText("#" + typeInfo.type2String(getItem(position).getTypeid()) + "#");
            holder.categoryName.setVisibility(View.VISIBLE);
        }
        // Only exactly "0" hides the essence icon; INVISIBLE keeps its space, while null or any
        // other value shows it.
        if ("0".equals(item.getDigest()))
            holder.essenceIcon.setVisibility(View.INVISIBLE);
        else
            holder.essenceIcon.setVisibility(View.VISIBLE);
        // Stays 0 when views is null or non-numeric, so such threads never get the hot icon.
        int views = 0;
        try {
            views = Integer.valueOf(item.getViews());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The threshold is strict: 1000 views hides the icon and 1001 shows it.
        if (views > 1000) {
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Four outcomes from two flags: read with highlight, read, unread with highlight, and the
     * normal unread colour.
     */
    private void applyTitleColor(TextView titleTextView, ForumThreadEntity item, boolean needHIghLight) {
        boolean isRead = false;
        if (!skipReadColor && ThreadReadCache.isRead(item)) {
            isRead = true;
        }
        if (isRead) {
            if (needHIghLight) {
                titleTextView.setTextColor(context.getResources().getColor(R.color.readed_highlight));
            } else {
                titleTextView.setTextColor(context.getResources().getColor(R.color.readed));
            }
        } else if (needHIghLight) {
            titleTextView.setTextColor(context.getResources().getColor(R.color.unread_highlight));
            
        } else {
            titleTextView.setTextColor(context.getResources().getColor(R.color.unread_normal));
        }
    }

    /**
     * Looks up every child view once when the holder is built, so binding only sets text, colour
     * and visibility.
     */
    public static class PostListViewHolder extends RecyclerView.ViewHolder {
        ImageView essenceIcon;
        ImageView hotIcon;
        TextView authorName;
        TextView categoryName;
        TextView subjectName;
        TextView replyCount;
        TextView timeText;


        public PostListViewHolder(View itemView) {
            super(itemView);
            essenceIcon = (ImageView) itemView.findViewById(R.id.jing);
            hotIcon = (ImageView) itemView.findViewById(R.id.re);
            authorName = (TextView) itemView.findViewById(R.id.nickName);
            categoryName = (TextView) itemView.findViewById(R.id.category);
            subjectName = (TextView) itemView.findViewById(R.id.postName);
            replyCount = (TextView) itemView.findViewById(R.id.replyNum);
            timeText = (TextView) itemView.findViewById(R.id.time);


        }
    }
}
