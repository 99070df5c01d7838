/*
 * Shows the community recommendation page: a header with a focus banner, three recommended forums
 * and a link to the forum map, above a paged list of recommended threads. CompositeRecyclerView
 * drives loading through loadListener. loadLocal reads the cached HTTP response, loadRemote forces
 * a fresh one, and onPageEnd copies the banner and forum lists into focusList and forumList before
 * rebuilding the whole header from them. Paging stops after the third page or once fewer than 20
 * threads are held, and the adapter then gains its find-more row. The first refresh waits for
 * onLazyLoad.
 */
package com.netease.iplay.forum.community.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.community.bean.FocusBean;
import com.netease.iplay.forum.community.bean.ForumBean;
import com.netease.iplay.forum.community.bean.RecommendBean;
import com.netease.iplay.forum.community.mainPage.CommunityFragment;
import com.netease.iplay.forum.community.map.BbsMapAdapter;
import com.netease.iplay.forum.detail.ForumDetailActivity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.LazyFragment;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommendFragment extends LazyFragment {

    private CompositeRecyclerView recyclerView;
    private CommunityRecommendAdapter adapter;

    private View headerView;
    private ConvenientBanner banner;

    /**
     * Both lists are replaced when a remote page ends and are read later by the click listeners,
     * so a click uses whatever the latest response held.
     */
    private List<FocusBean> focusList;
    private List<ForumBean> forumList;


    public static CommunityRecommendFragment newInstance() {
        return new CommunityRecommendFragment();
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community_recommend, container, false);
        recyclerView = (CompositeRecyclerView) rootView.findViewById(R.id.crv_community_recommend);
        recyclerView.setGrayHeader();

        headerView = inflater.inflate(R.layout.community_recommend_header, recyclerView, false);
        recyclerView.setHeaderView(headerView, true);

        adapter = new CommunityRecommendAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                // The find-more row holds a null item, so its type must be checked before the item
                // is cast to a thread.
                int viewType = adapter.getDataViewType(position);
                if (viewType == CommunityRecommendAdapter.FIND_MORE_TYPE) {
                    Fragment parentFragment = getParentFragment();
                    // The instanceof test is already false for null, so nothing happens when this
                    // fragment is not hosted by a CommunityFragment.
                    if (parentFragment != null && parentFragment instanceof CommunityFragment) {
                        ((CommunityFragment) parentFragment).selectTab(CommunityFragment.TAB_MAP);
                    }
                } else {
                    ForumThreadEntity entity = (ForumThreadEntity) adapter.getItem(position);
                    Analytics.getTracker().logEvent("BbsRecommendThread", null, entity.getSubject());
                    Intent intent = new Intent(getActivity(), ForumThreadDetailActivity.class);
                    // The extras "src" and "thread" match the keys the focus banner click uses for
                    // thread detail.
                    intent.putExtra("src", true);
                    intent.putExtra("thread", entity);
                    startActivity(intent);
                }
            }
        });

        recyclerView.setLoadListener(loadListener);

        return rootView;
    }

    @Override
    protected void onLazyLoad() {
        // Loading starts here and not in onInitView, so the first request waits until LazyFragment
        // triggers the lazy load.
        recyclerView.refresh();
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        // Only stale data sends the list back to the top when the page is hidden.
        if (recyclerView != null && recyclerView.isDataStale()) {
            recyclerView.scrollToTop();
        }
    }

    private CompositeRecyclerView.LoadListener<ForumThreadEntity> loadListener = new CompositeRecyclerView.DefaultLoadListener<ForumThreadEntity>() {
        // These fields live on the listener and carry results from the load calls to onPageEnd,
        // which reads the last response and the last page index from them.
        private RecommendBean cachedRecommend;
        private RecommendBean freshRecommend;
        private int pageIndex;
        @Override
        public List<ForumThreadEntity> loadLocal(int page, int pageSize, int offset) throws IplayException {
            // For page 0 the placeholder row is dropped and the refresh header is shown again,
            // undoing what onPageEnd did when paging last ended; runOnUiThread is used because
            // these calls change views.
            if(page==0&&!isActivityFinished()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter!=null) {
                            adapter.hideFooter();
                            recyclerView.getRefreshHeader().setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            pageIndex=page;
            // The server pages are 1-based, so page 0 requests page 1, always with 20 threads
            // whatever pageSize is; "only-if-cached, max-stale=1209600" asks for a stored response
            // up to 1209600 seconds (14 days) stale without going to the network.
            cachedRecommend = API.executeCall(ApiClient.getApiService().getForumRecommend("only-if-cached, max-stale=1209600",page+1,20));
            List<ForumThreadEntity> data = null;
            if (cachedRecommend != null && cachedRecommend.getThreadList() != null) {
                data = cachedRecommend.getThreadList();
            }
            // Without a usable response the adapter's current list is returned, so the threads
            // already shown stay; only a null adapter list yields an empty one.
            if (data == null) {
                if(adapter.getData()!=null){
                    data=adapter.getData();
                }else {
                    data = new ArrayList<>();
                }
            }
            return data;
        }

        @Override
        public List<ForumThreadEntity> loadRemote(int page, int pageSize, int offset) throws IplayException {
            if(page==0&&!isActivityFinished()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter!=null) {
                            adapter.hideFooter();
                            recyclerView.getRefreshHeader().setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            pageIndex=page;
            // "no-cache" makes the HTTP layer revalidate with the server instead of serving the
            // stored copy; everything else mirrors loadLocal.
            freshRecommend = API.executeCall(ApiClient.getApiService().getForumRecommend("no-cache",page+1,20));
            List<ForumThreadEntity> data = null;
            if (freshRecommend != null && freshRecommend.getThreadList() != null) {
                data = freshRecommend.getThreadList();
            }
            if (data == null) {
                if(adapter.getData()!=null){
                    data=adapter.getData();
                }else {
                    data = new ArrayList<>();
                }
            }
            return data;
        }

        @Override
        public void onPageEnd(boolean useRemote) {
            // The header lists change only when a remote page ends; the fresh response wins, and
            // the cached one is used when no fresh one exists.
            if (useRemote) {
                if (freshRecommend != null) {
                    focusList = freshRecommend.getFocusList();
                    forumList = freshRecommend.getForumList();
                } else if(cachedRecommend != null){
                    focusList = cachedRecommend.getFocusList();
                    forumList = cachedRecommend.getForumList();
                }
            }

            // Paging stops after the third page or when the adapter holds fewer than 20 threads.
            // Example: pageIndex 2 gives 2+1 == 3 and stops, and a first page of 12 threads stops
            // because 12 < 20.
            if(adapter.getData().size()<20||(pageIndex+1)==3){//no more data
                adapter.addPlaceholders();
                recyclerView.setNoMoreData();
                recyclerView.getRefreshHeader().setVisibility(View.GONE);
            }

            // The header is rebuilt after every page end, later pages included, from the current
            // lists.
            bindForumViews();
        }
    };

    /**
     * The banner is rebuilt from whatever focusList holds at this moment, with a FocusBannerHolder
     * for each page.
     */
    private void setupBanner() {
        banner = (ConvenientBanner) headerView.findViewById(R.id.recommendBanner);
        // Pages turn automatically every 5000 ms; banner clicks go to FocusItemClickListener,
        // which indexes focusList.
        banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            @Override
            public com.netease.iplay.widget.banner.FocusBannerHolder createHolder() {
                return new com.netease.iplay.widget.banner.FocusBannerHolder();
            }
        }, focusList).setPageIndicator(new int[]{
                R.drawable.pgbbs_slide1, R.drawable.pgbbs_slide2
        }).setOnItemClickListener(new FocusItemClickListener()).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).startTurning(5000L);
    }

    private void bindForumViews() {
        setupBanner();
        // recommend1 to recommend3 show forumList entries 0 to 2, while recommend4 serves only as
        // the link to the map tab.
        final View recommend1 = headerView.findViewById(R.id.recommend1);
        final View recommend2 = headerView.findViewById(R.id.recommend2);
        final View recommend3 = headerView.findViewById(R.id.recommend3);
        View findMore = headerView.findViewById(R.id.recommend4);
        findMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null && parentFragment instanceof CommunityFragment) {
                    ((CommunityFragment) parentFragment).selectTab(CommunityFragment.TAB_MAP);
                }
            }
        });
        bindForumItem(recommend1, 0);
        bindForumItem(recommend2, 1);
        bindForumItem(recommend3, 2);
        // One listener serves all three slots and maps the clicked view back to its index by
        // identity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = -1;
                if (v == recommend1) {
                    position = 0;
                } else if (v == recommend2) {
                    position = 1;
                } else if (v == recommend3) {
                    position = 2;
                }
                // Skips slots that have no forum, for example when forumList holds two forums and
                // the third slot is clicked.
                if (position != -1 && forumList != null && position < forumList.size()) {
                    ForumBean forum = forumList.get(position);
                    Analytics.getTracker().logEvent("BbsRecommendForum", null, forum.getTitle());
                    Intent intent = new Intent(getActivity(), ForumDetailActivity.class);
                    // Concatenating with "" turns the fid into a String for the "forum_fid" extra.
                    intent.putExtra("forum_fid", "" + forum.getFid());
                    startActivity(intent);
                }
            }
        };
        recommend1.setOnClickListener(onClickListener);
        recommend2.setOnClickListener(onClickListener);
        recommend3.setOnClickListener(onClickListener);
    }

    private void bindForumItem(View itemView, int position) {
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView digest = (TextView) itemView.findViewById(R.id.digest);
        TextView subscribers = (TextView) itemView.findViewById(R.id.num);
        // The subscriber count is hidden in every case, even before the early return.
        subscribers.setVisibility(View.GONE);
        // When there is no forum for this slot, its views keep whatever they showed before.
        if (forumList == null || forumList.isEmpty() || position >= forumList.size()) {
            return;
        }
        ForumBean forum = forumList.get(position);
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        // The model type id is compared as text with the big-icon constant; any other value, null
        // included, gets the small size.
        if (String.valueOf(BbsMapAdapter.MODEL_TYPE_BIG_ICON).equals(forum.getDiscuzModelTypeId())) {
            lp.width = getResources().getDimensionPixelOffset(R.dimen.community_item_icon_big);
            lp.height = getResources().getDimensionPixelOffset(R.dimen.community_item_icon_big);
        } else {
            lp.width = getResources().getDimensionPixelOffset(R.dimen.community_item_icon_small);
            lp.height = getResources().getDimensionPixelOffset(R.dimen.community_item_icon_small);
        }
        icon.setLayoutParams(lp);
        ImageLoader.getInstance().display(forum.getIcon(), icon, false, false);
        title.setText(forum.getTitle());
        digest.setText(forum.getDescription());
    }

    private class FocusItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            Context context = getContext();
            // The position comes from the banner and indexes the focusList current at click time.
            FocusBean focus = (FocusBean) focusList.get(position);
            Analytics.getTracker().trackEvent("BbsFocusClick");
            // A focus item with a thread id opens thread detail through a new entity that holds
            // only that id; any other item opens its URL in a web view titled with the focus
            // title.
            if (!TextUtils.isEmpty(focus.getTid())) {
                ForumThreadEntity thread = new ForumThreadEntity();
                thread.setTid(focus.getTid());
                Intent detailIntent = new Intent(context, ForumThreadDetailActivity.class);
                detailIntent.putExtra("thread", thread);
                detailIntent.putExtra("src", true);
                startActivity(detailIntent);
            } else {
                AppSettings.openWebView(context, focus.getUrl(), focus.getTitle());
            }
        }
    }
}
