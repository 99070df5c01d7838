/*
 * Shows one column's article list, with a header and a sliding footer that both carry the column's
 * title, description and a collect button. The column entity arrives in the intent extra and is
 * read before any view is built, because header, footer and list all use it. A tap on either
 * collect button goes through handleCollect. Its result then syncs both buttons and notifies other
 * screens by broadcast and EventBus. The list's header-visibility callback drives showFooter and
 * hideFooter, and the list loader pages through the column's articles and caches the newest doc
 * id.
 */
package com.netease.iplay.artilce;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.fragment.MySelectFragment;
import com.netease.iplay.jingxuan.JingXuanCache;
import com.netease.iplay.jingxuan.JingxuanCollectStore;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.NewsItemRouter;
import com.netease.iplay.widget.buttons.CollectButton;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 专栏财文列表
 *
 */
public class ArticleListActivity extends BaseActivity {
    private JingXuanEntity topicEntity;// 专栏

    private CompositeRecyclerView recyclerView;
    private ArticleListAdapter adapter;

    private View floatLayout;// 悬浮view
    private TextView headerTitle, footerTitle; // header/footer 名称
    private TextView headerSubtitle, footerSubtitle; // header/footer 简介
    private CollectButton headerCollectButton; // header 收藏
    private CollectButton footerCollectButton; // footer 收藏

    private View headerView; // 自定义 头部
    private View footerView; // 自定义 尾部

    /**
     * Holds the running footer slide, so each new show or hide cancels it first and two animations
     * never drive the footer's y at once.
     */
    private ViewPropertyAnimator footerAnimator;

    /**
     * The entity travels as a Serializable extra under the key "JingXuanEntity"; readTopicEntity
     * reads the same key, so the two must stay in step.
     */
    public static void start(Context context, JingXuanEntity entity) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("JingXuanEntity", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_list_layout_refactor);
        // Must come before initViews, since every init step reads topicEntity.
        readTopicEntity();
        initViews();
    }

    private void readTopicEntity() {
        topicEntity = (JingXuanEntity) getIntent().getSerializableExtra(
                "JingXuanEntity");
    }

    private void initViews() {
        // Order matters: headerView and footerView must exist before initList, which hands
        // headerView to the list and registers a listener that reads footerView.
        initHeader();
        initFooter();
        initList();
    }

    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(
                R.layout.headview_article_list, recyclerView, false);
        headerTitle = (TextView) headerView.findViewById(R.id.header_title);
        headerTitle.setText(topicEntity.getTopicName());
        headerSubtitle = (TextView) headerView
                .findViewById(R.id.header_subtitle);
        headerSubtitle.setText(topicEntity.getDescription());
        headerCollectButton = (CollectButton) headerView
                .findViewById(R.id.cb_collect);
        headerCollectButton.setCollectState(
                JingxuanCollectStore.isCollected(topicEntity), false);
        headerCollectButton
                .setOnCollectListener(new CollectButton.OnCollectListener() {
                    @Override
                    public boolean onCollectRequest(boolean toCollect) {
                        // handleCollect returns false only when a logged-in server call throws
                        // IplayException.
                        return handleCollect(toCollect);
                    }

                    @Override
                    public void onCollectResult(boolean isCollected) {
                        if (isCollected) {
                            // The header path hides the footer at once, while the footer's own
                            // button slides it out through hideFooter.
                            footerView.setVisibility(View.GONE);// 收藏则将footer 隐藏
                        }

                        // Both buttons are reset, so header and footer show the same state
                        // whichever one was tapped.
                        headerCollectButton.setCollectState(isCollected, false);
                        footerCollectButton.setCollectState(isCollected, false);
                        sendBroadcast(new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE"));
                        EventBus.getDefault().post(new MySelectFragment.CollectChangeEvent(false));
                    }

                });
    }

    private void initFooter() {
        footerView = findViewById(R.id.footView);
        footerTitle = (TextView) footerView.findViewById(R.id.header_title);
        footerTitle.setText(topicEntity.getTopicName());
        footerSubtitle = (TextView) footerView
                .findViewById(R.id.header_subtitle);
        footerSubtitle.setText(topicEntity.getDescription());
        footerCollectButton = (CollectButton) footerView
                .findViewById(R.id.cb_collect);
        footerCollectButton.setCollectState(
                JingxuanCollectStore.isCollected(topicEntity), false);
        footerCollectButton
                .setOnCollectListener(new CollectButton.OnCollectListener() {

                    @Override
                    public boolean onCollectRequest(boolean toCollect) {
                        return handleCollect(toCollect);
                    }

                    @Override
                    public void onCollectResult(boolean isCollected) {
                        if (isCollected) {
                            // Slides the footer away instead of hiding it instantly, since the tap
                            // came from the visible footer.
                            hideFooter();
                        }

                        headerCollectButton.setCollectState(isCollected, false);
                        footerCollectButton.setCollectState(isCollected, false);
                        sendBroadcast(new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE"));
                        EventBus.getDefault().post(new MySelectFragment.CollectChangeEvent(false));
                    }
                });

        // A collected column starts with its footer gone, and showFooter also refuses to show it,
        // so the footer only ever offers collecting a column not yet collected.
        if (JingxuanCollectStore.isCollected(topicEntity)) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 处理收藏
     *
     * @param collect true 为收藏，false 为取消收藏
     */
    private boolean handleCollect(boolean collect) {
        // Logged in: the server call runs first and the local store changes only after it
        // succeeds, so an IplayException leaves the store untouched. Logged out: the local store
        // is toggled from its current state and the collect argument is ignored.
        if (AppSettings.isLoggedIn()) {
            try {
                if (collect) {
                    // The sort number is sent as a string by concatenation, e.g. 5 becomes "5".
                    // collect and unCollect take topicId and sourceType in opposite argument
                    // orders.
                    API.executeCall(ApiClient.getApiService().collect(
                            topicEntity.getTopicId(),
                            topicEntity.getSourceType(),"" + topicEntity.getSortNum()));
                    JingxuanCollectStore.addCollect(topicEntity);
                } else {
                    API.executeCall(ApiClient.getApiService().unCollect(
                            topicEntity.getSourceType(),
                            topicEntity.getTopicId()));
                    JingxuanCollectStore.removeCollect(topicEntity);
                }

                // This broadcast fires on every successful change; onCollectResult sends the same
                // action again.
                sendBroadcast(new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE"));

            } catch (IplayException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            if (JingxuanCollectStore.isCollected(topicEntity)) {
                JingxuanCollectStore.removeCollect(topicEntity);
            } else {
                JingxuanCollectStore.addCollect(topicEntity);
            }

            sendBroadcast(new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE"));
        }

        return true;
    }

    /**
     * footer 显示操作
     */
    private void showFooter() {
        // Never slides in for a collected column.
        if( JingxuanCollectStore.isCollected(topicEntity) ){
            return;
        }
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }

        // The footer is placed at the list's bottom edge and then animated up by its own height,
        // so it slides in from below.
        footerView.setY(recyclerView.getBottom());
        int height = footerView.getHeight();

        // A GONE view that has not been laid out reports height 0, so it is measured unconstrained
        // to get a target. For example, a measured 120 px with the list bottom at 1800 gives a
        // target y of 1680.
        if (height == 0) {
            footerView.measure(View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            height = footerView.getMeasuredHeight();
        }

        footerAnimator = footerView.animate().y(
                recyclerView.getBottom() - height);
        footerAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the slide starts, so the footer can be seen while it moves up.
                footerView.setVisibility(View.VISIBLE);
            }
        });
        footerAnimator.start();
    }

    /**
     * footer 隐藏操作
     */
    private void hideFooter() {
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }

        // Slides back to the list bottom and goes GONE only when the animation ends, so the footer
        // stays VISIBLE while it slides out.
        footerAnimator = footerView.animate().y(recyclerView.getBottom());
        footerAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                footerView.setVisibility(View.GONE);
            }
        });
        footerAnimator.start();
    }

    private void initList() {

        recyclerView = (CompositeRecyclerView) findViewById(R.id.crv_article);
        recyclerView.setHeaderView(headerView, true);
        recyclerView
                .setHeaderListener(new CompositeRecyclerView.HeaderListener() {

                    @Override
                    public void onHeaderStateChanged(boolean show) {
                        // The visibility checks stop a repeated callback from restarting an
                        // animation that already matches the state.
                        if (show && footerView.getVisibility() == View.GONE) {
                            showFooter();
                        } else if (!show
                                && footerView.getVisibility() == View.VISIBLE) {
                            hideFooter();
                        }
                    }
                });
        floatLayout = LayoutInflater.from(this).inflate(
                R.layout.float_layout_back, recyclerView, false);// 根据需求定制 悬浮头部
        recyclerView.setFloatLayout(floatLayout);

        adapter = new ArticleListAdapter(this, topicEntity);
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int posision, View view) {
                NewsItemEntity entity = (NewsItemEntity) adapter.getItem(posision);
                // Logs the click with the column name and the article title.
                Analytics.getInstance().onEvent("ColumnNewsClick", topicEntity.getTopicName(), entity.getTitle());

                NewsItemRouter.openNewsItem(ArticleListActivity.this, posision, entity, true);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadListener(loadListener);
        recyclerView.refresh();


    }

    /**
     * This field initializer runs before onCreate, but topicEntity is only read when loadRemote
     * runs, and by then readTopicEntity has set it.
     */
    private CompositeRecyclerView.LoadListener<NewsItemEntity> loadListener = new CompositeRecyclerView.DefaultLoadListener<NewsItemEntity>() {

        @Override
        public List<NewsItemEntity> loadRemote(int type, int pagesize, int page) throws IplayException {
            List<NewsItemEntity> newsItemEntities = API.executeCall(ApiClient.getApiService()
                    .getNewsColumnList("no-cache", topicEntity.getTopicId(), page, pagesize));
            // Each non-empty page, not just the first, overwrites the cached id with its own first
            // item. An empty or null page leaves the cache as it is and is returned unchanged.
            if (newsItemEntities != null && newsItemEntities.size() > 0) {
                // 缓存该专栏最新文章的id
                String docid = newsItemEntities.get(0).getDocid();
                JingXuanCache.putNewestDoc(topicEntity.getTopicId(), docid);
            }

            return newsItemEntities;
        }
    };

    public void backViewClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
