/*
 * Adapter for a fixed set of share targets: icons and labels are parallel arrays indexed by
 * position, and getView shows the pair at that index. getCount uses the icon array's length, so
 * both arrays must keep the same length and order.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;

/**
 * 分享Adapter
 */

public class ShareAdapter extends BaseAdapter {
    Context context;
    /**
     * Order must match labels entry for entry, since getView reads both at the same index.
     */
    private Integer[] icons = new Integer[]{R.drawable.share_yixing1, R.drawable.share_yiying2, R.drawable.share_weixin1, R.drawable.share_weixin2, R.drawable.share_qq1, R.drawable.share_qq2, R.drawable.share_sina, R.drawable.share_imessage};
    /**
     * Public, so callers can read the label for a clicked position.
     */
    public String[] labels = new String[]{"易信好友", "易信朋友圈", "微信好友", "微信朋友圈", "QQ好友", "QQ动态", "微博", "短信"};

    /**
     * Returns the drawable resource id for the position, not its label.
     */
    @Override
    public Object getItem(int i) {
        return getIcon(i);
    }

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    public Integer getIcon(int i) {
        return icons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShareViewHolder holder = null;
        if (view == null) {
            holder = new ShareViewHolder();
            // Inflated with a null parent, like the other list adapters, so the row root's layout
            // params are not resolved against the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_share, null);
            holder.iconView = (ImageView) view.findViewById(R.id.imageViewShare);
            holder.labelView = (TextView) view.findViewById(R.id.textViewShare);
            view.setTag(holder);
        } else {
            holder = (ShareViewHolder) view.getTag();
        }

        // Icon and label come from the same index i of the two arrays.
        holder.iconView.setImageResource(icons[i]);
        holder.labelView.setText(labels[i]);

        return view;
    }

    class ShareViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
