/*
 * Shows the user's favorite image sets in a list, read from FavoriteStore when AppSettings reports
 * no login and from ApiClient.getImgSets otherwise. loadData fills imgSetList, setupAdapter builds
 * an ImageSetAdapter over that same list, and refreshView binds it and sets slot 1 of
 * MyCollectActivity.rightBtnVisible. When the adapter reports a removal, the favorite is cancelled
 * on the server or in local storage and dropped from imgSetList. A PageEvent for position 1
 * toggles the adapter's delete mode, and tapping a row opens the set in NewsDetialBigPicActivity_.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.iplay.MyCollectActivity;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.R;
import com.netease.iplay.adapter.CallbackBaseAdapter.ItemCountListener;
import com.netease.iplay.adapter.ImageSetAdapter;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.FavImgSetEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.widget.loadingview.LoadingView;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyImgsetColFragment extends BaseRetainFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView listView;
    private ImageSetAdapter adapter;
    /**
     * Shared with the adapter, so removals made here followed by notifyDataSetChanged update the
     * rows; the logged-out path replaces it with FavoriteStore's list, which may be null.
     */
    private ArrayList<FavImgSetEntity> imgSetList = new ArrayList<FavImgSetEntity>();
    protected LoadingView loadingView;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_imgset_col, null);

        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);

        loadingView.setNoContentTxt("好图集，要收藏！");
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {

            @Override
            public void onRetry() {
                loadData();
            }
        });
        listView.setOnItemClickListener(this);
        loadData();

        EventBus.getDefault().register(this);
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void loadData() {
        // Logged out: null shows the error view, an empty list shows no-content, and only a
        // non-empty list gets an adapter.
        if (!AppSettings.isLoggedIn()) {

            imgSetList = FavoriteStore.getImgSetFavorites(getActivity());

             if(imgSetList==null) {
                 loadingView.showError();
             }else if (imgSetList.size() == 0) {
                 loadingView.showNoContent();
             }else {
                 loadingView.showContent();
                 setupAdapter();
                 refreshView();
             }
        } else {
            ApiClient client = ApiClient.getInstance();
            // A null or empty result shows no-content without creating an adapter; otherwise the
            // items are appended to imgSetList before binding.
            client.getImgSets(1, 20, new JsonResponseCallback<List<FavImgSetEntity>>() {

                @Override
                public void onError(Exception e, String msg) {
                    loadingView.showError();
                }

                @Override
                public void onSuccess(List<FavImgSetEntity> t) {
                    if (t == null || t.size() == 0) {
                        loadingView.showNoContent();
                    } else {
                        loadingView.showContent();
                        imgSetList.addAll(t);
                        setupAdapter();
                        refreshView();
                    }
                }
            });
        }
    }

    private void setupAdapter() {
        adapter = new ImageSetAdapter(this.getActivity());
        adapter.setImageSets(imgSetList);
        // The int the adapter passes is used as the position of the removed item in imgSetList.
        adapter.setItemCountListener(new ItemCountListener() {

            @Override
            public void onItemCountChanged(final int count) {
                // Read before the remove below, because afterwards the same index refers to the
                // next entry: with three sets and count 1, the second set's id is cancelled and
                // the first and third remain.
                final String picSetId = imgSetList.get(count).picSetId;
                if(AppSettings.isLoggedIn()){
                    // The server request runs on a plain thread and its result is not checked; the
                    // row is removed right away either way.
                    new Thread(){
                        @Override
                        public void run() {
                            Requests.collect_imgset_cancel.executePostReplaceParams("picSetId", URLEncoder.encode(picSetId));
                        }
                    }.start();
                }else{
                    FavoriteStore.removeImgSetFavorite(MyImgsetColFragment.this.getActivity(),
                            picSetId);
                }
                
                imgSetList.remove(count);
                adapter.notifyDataSetChanged();

                // Removing the last set hides page 1's right button and shows the no-content view.
                if (imgSetList.size() == 0) {
                    MyCollectActivity.rightBtnVisible.put(1,false);
                    loadingView.showNoContent();

                }
            }
        });
    }

    private void refreshView() {

        listView.setAdapter(adapter);
        // The empty case waits 1000 ms before showing no-content; the non-empty case marks page
        // 1's right button visible and shows content at once.
        if (imgSetList == null || imgSetList.size() == 0) {
            MyCollectActivity.rightBtnVisible.put(1,false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    loadingView.showNoContent();
                }
            }, 1000);
        }else{
            MyCollectActivity.rightBtnVisible.put(1,true);
            loadingView.showContent();
        }
    }

    /**
     * EventBus delivers each posted PageEvent here by method name and parameter type; only
     * position 1, this page, toggles delete mode.
     */
    public void onEvent(final MyCollectActivity.PageEvent event) {

            if (event.position == 1) {
                // 如果当前页是收藏页面
                adapter.toggleDeleteMode();
            }
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The detail screen receives only the docid in the news entity, the set id prefixed with a
        // bar under setid, and start index 0.
        FavImgSetEntity entity = imgSetList.get(position);
        IndexNewsEntity data = new IndexNewsEntity();
        data.setDocid(entity.docid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("news", data);
        Intent intent = new Intent(getActivity(), NewsDetialBigPicActivity_.class)
                .putExtra("setid", "|" + (entity).picSetId).putExtra("index", 0).putExtras(bundle);
        startActivity(intent);
    }
}
