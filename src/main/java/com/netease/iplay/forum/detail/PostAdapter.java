/*
 * Binds forum thread rows for a list view: author, subject, reply count, last-post time, category
 * tag, and the essence and hot markers. getView inflates or reuses a row and its holder, then
 * bindPostView fills it from the thread at that position. applyTitleColor picks the subject colour
 * from the read state and the highlight flag. typeInfo and skipReadColor are shared state that
 * every bind reads.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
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
import com.netease.iplay.forum.DataListAdapter;
import com.netease.iplay.util.StringUtils;

public class PostAdapter extends DataListAdapter<ForumThreadEntity> {
    private ThreadTypeEntity typeInfo;
    /**
     * When true, titles ignore the read cache and always get an unread colour.
     */
    private boolean skipReadColor = false;

    public PostAdapter(Context context) {
        super(context);
    }

    public void setSkipReadColor(boolean skipReadColor) {
        this.skipReadColor = skipReadColor;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.forum_post_item2, parent, false);
            holder = new PostViewHolder();
            holder.essenceIcon = (ImageView) convertView.findViewById(R.id.jing);
            holder.hotIcon = (ImageView) convertView.findViewById(R.id.re);
            holder.authorName = (TextView) convertView.findViewById(R.id.nickName);
            holder.categoryName = (TextView) convertView.findViewById(R.id.category);
            holder.subjectName = (TextView) convertView.findViewById(R.id.postName);
            holder.replyCount = (TextView) convertView.findViewById(R.id.replyNum);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);


            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }
        bindPostView(holder, position);
        return convertView;
    }

    private static class PostViewHolder {
        ImageView essenceIcon;
        ImageView hotIcon;
        TextView authorName;
        TextView categoryName;
        TextView subjectName;
        TextView replyCount;
        TextView timeText;
    }


    private void bindPostView(PostViewHolder holder, int position) {
        ForumThreadEntity item = getItem(position);
        holder.authorName.setText(item.getAuthor());
        holder.subjectName.setText(item.getSubject());

        boolean needHIghLight=item.needHightLight();
        applyTitleColor(holder.subjectName,item,needHIghLight);
        // Reply count followed by a fixed suffix, e.g. 12 gives "12回复".
        holder.replyCount.setText(item.getReplies() + "回复");

        try {
            // lastpost holds seconds and is scaled to milliseconds, e.g. "90" becomes 90000; a
            // null value also throws NumberFormatException, which leads to the empty-text case
            // below.
            long timestamp = Long.valueOf(item.getLastpost()) * 1000;
            holder.timeText.setText(StringUtils.formatTimeAgo(timestamp) + "前");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric lastpost is shown as HTML text, and a missing one as no text. "&nbsp"
            // without a semicolon is also turned into a space.
            holder.timeText.setText(item.getLastpost() == null ? "" : Html.fromHtml(item.getLastpost()).toString().replace("&nbsp", " "));
        }
        // The tag shows as #name# only when typeInfo exists and maps the typeid to a non-empty
        // name; otherwise it is GONE and takes no space.
        if (typeInfo == null || TextUtils.isEmpty(typeInfo.type2String(getItem(position).getTypeid()))) {
            holder.categoryName.setVisibility(View.GONE);
        } else {
            holder.categoryName.setText("#" + typeInfo.type2String(getItem(position).getTypeid()) + "#");
            holder.categoryName.setVisibility(View.VISIBLE);
        }
        // Only a digest of exactly "0" hides the essence icon, and INVISIBLE keeps its space so
        // the row layout does not shift; any other value, null included, shows it.
        if ("0".equals(getItem(position).getDigest()))
            holder.essenceIcon.setVisibility(View.INVISIBLE);
        else
            holder.essenceIcon.setVisibility(View.VISIBLE);
        // Stays 0 when views is null or not numeric, which leaves the hot icon hidden.
        int views = 0;
        try {
            views = Integer.valueOf(getItem(position).getViews());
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
     * Picks one of four colours from two flags: read and highlighted, read only, highlighted only,
     * or neither.
     */
    private void applyTitleColor(TextView titleTextView, ForumThreadEntity item, boolean needHIghLight) {
        boolean isRead = false;
        // skipReadColor short-circuits the cache lookup, so while it is set every thread counts as
        // unread.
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

}
