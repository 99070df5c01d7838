/*
 * List adapter that shows one row per LoginAccount in the supplied list, with the account name,
 * avatar and app icon. getView reuses convertView through an AccountViewHolder stored as the
 * view's tag, so view lookups happen only when a row is first inflated. The list is kept by
 * reference, so a caller that changes it must notify the adapter.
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
import com.netease.iplay.leaf.lib.widget.CircleImageView;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.loginapi.LoginAccount;

import java.util.List;

/**
 * 账号选择Adapter
 */

public class AccountAdapter extends BaseAdapter {

    private List<LoginAccount> accounts;
    private Context context;

    public AccountAdapter(Context context, List<LoginAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay attached to an account when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        if (convertView == null) {
            holder = new AccountViewHolder();
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, null);
            holder.headerImage = (CircleImageView) convertView.findViewById(R.id.accountHeaderImage);
            holder.nameText = (TextView) convertView.findViewById(R.id.accountName);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.appIconImage);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        LoginAccount account = accounts.get(position);
        holder.nameText.setText(account.getAccountName());
        // The avatar and the app icon are both given the same default drawable.
        ImageLoader.getInstance().display(account.getAvatarUrl(), holder.headerImage, R.drawable.share_login_default_header);
        ImageLoader.getInstance().display(account.getAppIconUrl(), holder.iconImage, R.drawable.share_login_default_header);
        return convertView;
    }

    /**
     * Caches the row's three views; as a non-static inner class, each holder also keeps a
     * reference to its adapter.
     */
    public class AccountViewHolder {
        public CircleImageView headerImage;
        public TextView nameText;
        public ImageView iconImage;
    }
}
