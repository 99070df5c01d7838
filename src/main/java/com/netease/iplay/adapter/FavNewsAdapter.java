/*
 * Lists favorite articles by title and, in edit mode, shows a delete label on each row. Tapping
 * delete asks the server to drop the favorite when the user is logged in. It then removes the
 * favorite from the local FavoriteStore whatever the server answers, reloads the whole list from
 * that store, and reports the new count to the inherited itemCountListener. setFavNews must be
 * called before the list is shown, since getCount reads the list without a null check.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.FavNewsEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.news.AnimationUtils2;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.ImageUtils;

import java.util.ArrayList;

public class FavNewsAdapter extends CallbackBaseAdapter {
    private final static String TAG = FavNewsAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<FavNewsEntity> favNews;

    /**
     * Flipped by toggleEditMode. getView uses it to decide whether the delete label sits in place
     * or is shifted aside and hidden.
     */
    private boolean editMode = false;

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    public FavNewsAdapter(Context context) {
        this.context = context;
    }

    public void setFavNews(ArrayList<FavNewsEntity> favNews) {
        this.favNews = favNews;
    }

    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favNews.size();
    }

    public FavNewsEntity getNews(int position) {
        return favNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_article, null);
        }
        final RelativeLayout dragItemLayout = (RelativeLayout) ImageUtils.findCachedView(
                convertView, R.id.item_layout);
        final TextView textViewt = (TextView) ImageUtils.findCachedView(convertView, R.id.title);
        // The empty-string prefix turns a null title into the text "null" instead of passing null.
        textViewt.setText("" + getNews(position).title);

        final TextView del = (TextView) ImageUtils.findCachedView(convertView, R.id.del);
        ImageView dragIcon = (ImageView) ImageUtils.findCachedView(convertView, R.id.drag_handle);
        dragIcon.setVisibility(View.GONE);

        // 初始化时计算删除项目的宽度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        del.measure(w, h);
        // getWidth gives the size from the view's last layout pass. It is used as the rightward
        // offset of the delete label when edit mode is off.
        final int deleteWidth = del.getWidth();

        if (editMode) {
            del.setText("删除");
            // Both branches set every offset and the visibility, so a recycled row always reflects
            // the current mode.
            AnimationUtils2.setTranslationX(dragItemLayout, 0);
            AnimationUtils2.setTranslationX(del, 0.0f);
            del.setVisibility(View.VISIBLE);
        } else {
            AnimationUtils2.setTranslationX(dragItemLayout, 0);
            AnimationUtils2.setTranslationX(del, deleteWidth);
            del.setVisibility(View.INVISIBLE);
        }

        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppSettings.isLoggedIn()) {
                    // The server call's result is only logged. The local removal below runs at
                    // once and does not wait for it.
                    API.enqueueCall(ApiClient.getApiService().unCollectArticle(getNews(position).docid),
                            new ApiCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    AppLog.error(TAG, "取消文章收藏成功，数据同步至服务端");
                                }

                                @Override
                                public void onError(IplayException e) {
                                    AppLog.error(TAG, "服务端取消收藏文章失败，" + e.toString());
                                }
                            }

                    );
                }

                // position was captured when the row was bound, so this reads whatever item sits
                // at that index when the click happens.
                FavoriteStore.removeNewsFavorite(context, getNews(position).docid);
                ArrayList<FavNewsEntity> list = FavoriteStore.getNewsFavorites(context);
                // The adapter now holds the freshly loaded list in place of the old one, and the
                // listener receives its size.
                setFavNews(list);
                notifyDataSetChanged();
                if (itemCountListener != null) {
                    itemCountListener.onItemCountChanged(list.size());
                }
            }
        });

        return convertView;
    }
}
