/*
 * Lists the user's attention entries through a MyAttentionJxAdapter, preferring the server list
 * and falling back to AttentionCache. onInitView builds the views and calls initAdapter, which
 * creates the adapter and starts fetchAttentions; that method picks the list and hands it to
 * showAttentions. onAttentionChanged refreshes the adapter from the cache without a request.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.iplay.R;
import com.netease.iplay.adapter.MyAttentionJxAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.json.JSONArray;

public class MyAttentionJxFragment extends BaseRetainFragment {
    protected ListView listView;
    protected MyAttentionJxAdapter adapter;
    protected LoadingView loadingView;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_attention_jx, null);
        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        // Text the LoadingView shows in its no-content state.
        loadingView.setNoContentTxt("你还未关注任何精选栏目");
        initAdapter();
        return view;
    }

    protected void initAdapter() {
        adapter = new MyAttentionJxAdapter(getActivity());
        fetchAttentions();
    }

    protected void onAttentionChanged(Intent intent) {
        // skip changes that this fragment broadcast itself
        if (!getClass().getSimpleName().equals(intent.getStringExtra("EVENT_FROM"))) {
            // Reads the cache with a null argument. The sender must put the runtime class's simple
            // name in EVENT_FROM for the broadcast to be skipped.
            List<AttentionEntity> attentionList = AttentionCache.findByMobileGame(null);
            adapter.setAttentionList(attentionList);
            adapter.notifyDataSetChanged();
        }
    }

    protected void fetchAttentions() {
        List<AttentionEntity> attentionList = null;
        boolean fallback = false;
        // Example: logged in with code 0 uses the server list; logged in with any other code, or
        // logged out, uses the cached list.
        if (AppSettings.isLoggedIn()) {
            ApiResult result = Requests.user_follow_game.executeGet();
            switch (result.code) {
                case 0:
                    attentionList = JsonUtil.toList((JSONArray) result.info, AttentionEntity.class);
                    // The server list overwrites the cache, so later fallbacks and
                    // onAttentionChanged see it.
                    AttentionCache.replaceAll(attentionList);
                    break;
                default:
                    fallback = true;
                    break;
            }
        } else {
            fallback = true;
        }
        // not logged in or request failed: use the cached list
        if (fallback) {
            attentionList = AttentionCache.findByMobileGame(null);
        }
        showAttentions(attentionList);
    }

    protected void showAttentions(List<AttentionEntity> attentionList) {
        // The same list goes to both adapter methods, and the adapter is set on the ListView again
        // on every call.
        adapter.replaceEntities(attentionList);
        adapter.setAttentionList(attentionList);
        listView.setAdapter(adapter);

        // A null or empty list shows the no-content view after 1000 ms on the calling thread's
        // looper; otherwise content shows at once.
        if (attentionList == null || attentionList.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.showNoContent();
                }
            }, 1000);
        } else {
            loadingView.showContent();
        }
    }

}
