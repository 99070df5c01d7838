/*
 * Shows one category of messages in a paged recycler list; the category comes from the MSG_TYPE
 * intent extra, which decides the title, the empty-list text, which API page is fetched and how a
 * tap is handled. onCreate binds views, attaches dataLoader as the list's load listener, installs
 * the click routing and calls refresh to trigger the first load. dataLoader fetches through the
 * API with msgType, and for system messages it records the id of the newest message. A tap opens a
 * card, news, web, forum, reward-record or card-list screen depending on the tapped entity's
 * fields.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.adapter.MessageAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.MessageEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.news.NewsDetailActivity_;
import com.netease.iplay.news.main.NewsItemDecoration;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.List;

public class OtherMessageActivity extends BaseActivity {

    private CompositeRecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private View closeButton;
    /**
     * Message category from the intent; read by the title setup, the click handler and dataLoader.
     */
    private int msgType;
    private TextView titleView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_message);
        Intent intent = getIntent();
        // A missing MSG_TYPE extra falls back to 2, the reward-ticket list.
        msgType = intent.getIntExtra("MSG_TYPE", 2);

        titleView = (TextView) findViewById(R.id.titleText);
        emptyView = (TextView) findViewById(R.id.nocontent_txt);
        if (msgType == 2) {//2:奖券
            titleView.setText(R.string.boon_msg);
            emptyView.setText(R.string.boon_no_content);
        } else if (msgType == 3) {//3:系统消息
            titleView.setText(R.string.sys_msg);
            emptyView.setText(R.string.system_no_content);
        } else {
            titleView.setText(R.string.user_msg);
            emptyView.setText(R.string.user_no_content);
        }

        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OtherMessageActivity.this.finish();
            }
        });

        recyclerView = (CompositeRecyclerView) findViewById(R.id.bbsMsgRecyclerView);
        // dataLoader is an instance field initializer, so it already exists when onCreate runs.
        recyclerView.setLoadListener(dataLoader);
        recyclerView.addItemDecoration(new NewsItemDecoration(this));
        recyclerView.setGrayHeader();
        messageAdapter = new MessageAdapter(this);
        recyclerView.setAdapter(messageAdapter);

        messageAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Types 3 and 1 are routed by each item's msg_type code and data string; every
                // other category takes the welfare/hot-card branch below.
                if (msgType == 3 || msgType == 1) {  //type == 3 系统消息
                	/*点击进入对应详情页面*/
                    int type = messageAdapter.getData().get(position).getMsg_type();
                    // An item whose data is null or empty opens nothing.
                    if (!TextUtils.isEmpty(messageAdapter.getData().get(position).getData())) {  //data有数值时才进入详情页面
                        String url = messageAdapter.getData().get(position).getData();
                        // Only codes 51 to 54 navigate; any other code falls through and the tap
                        // does nothing.
                        switch (type) {
                            case 51:  //礼包详情页
                                Intent intent = new Intent(OtherMessageActivity.this, CardDetailActivity2_.class);
                                // The raw data string is passed as the card id.
                                intent.putExtra("CARD_ID", url);
                                startActivity(intent);
                                break;
                            case 52:  //新闻回复评论页
                                // The doc id sits between the last '/' and ".html". For
                                // "a/b/D1.html" it is "D1". Without ".html" after the last '/' nothing
                                // opens. Without '/', begin is -1, so the id starts at index 0.
                                int begin = url.lastIndexOf("/");
                                int end = url.lastIndexOf(".html");
                                // Also rejects a URL whose last ".html" comes before its last '/',
                                // e.g. "x.html/y" gives end 1 and begin 6.
                                if (end > begin) {
                                    String docid = url.substring(begin + 1, end);
                                    Intent intent2 = new Intent();
                                    intent2.setClass(OtherMessageActivity.this, NewsDetailActivity_.class);
                                    intent2.putExtra("DOC_ID", docid);
                                    startActivity(intent2);
                                }
                                break;
                            case 53:  //网页
                                Intent intent2 = new Intent(OtherMessageActivity.this, WebViewActivity_.class);
                                intent2.putExtra("WEBVIEW_URL", url);
                                startActivity(intent2);
                                break;
                            case 54:  //论坛帖子详情页
                                ForumThreadEntity forumThreadEntity = new ForumThreadEntity();
                                // The forum entity carries only the thread id taken from data.
                                forumThreadEntity.setTid(url);
                                Intent intent3 = new Intent(OtherMessageActivity.this, ForumThreadDetailActivity.class);
                                intent3.putExtra("thread", forumThreadEntity);
                                intent3.putExtra("src", true);
                                startActivity(intent3);
                                break;
                        }
                    }

                } else {
                    final MessageEntity entity = messageAdapter.getData().get(position);
                    // A null entity at the tapped position is ignored.
                    if (entity != null) {
                        String title = entity.getText();
                        // Code 100 is deliberately inert and code 30 opens the reward exchange
                        // record; these checks come before is_welfare, so they win even for
                        // welfare entities.
                        if (entity.getMsg_type() == 100) {
                            // no action
                        } else if (entity.getMsg_type() == 30) {
                            //boon
                            startActivity(new Intent(OtherMessageActivity.this, MyBoonExchangeRecordActivity_.class));
                        } else if (entity.is_welfare()) {
                            // A title containing both "恭喜" and "摇中" opens the card list; the
                            // welfare and hot-card branches differ only in the is_boon flag, true
                            // here and false below.
                            if (title != null && title.contains("恭喜") && title.contains("摇中")) {
                                //中奖消息
                                Intent intent = new Intent(OtherMessageActivity.this, CardActivity_.class);
                                intent.putExtra("is_boon", true);
                                startActivity(intent);
                            } else {
                                //发布消息
                                String cardid = entity.getTerm_id();
                                // No screen opens when the term id is blank.
                                if (!HtmlUtil.isBlank(cardid))
                                    startActivity(new Intent(OtherMessageActivity.this, CardDetailActivity2_.class).putExtra("TERM_ID", cardid));
                            }
                        } else {//hot card
                            if (title != null && title.contains("恭喜") && title.contains("摇中")) {
                                //中奖消息
                                Intent intent = new Intent(OtherMessageActivity.this, CardActivity_.class);
                                intent.putExtra("is_boon", false);
                                startActivity(intent);
                            } else {
                                //发布消息
                                String cardid = entity.getTerm_id();
                                if (!HtmlUtil.isBlank(cardid))
                                    startActivity(new Intent(OtherMessageActivity.this, CardDetailActivity2_.class).putExtra("TERM_ID", cardid));
                            }
                        }
                    }

                }
            }
        });

        // Triggers the first page load through dataLoader.
        recyclerView.refresh();
    }

    private CompositeRecyclerView.LoadListener<MessageEntity> dataLoader = new CompositeRecyclerView.DefaultLoadListener<MessageEntity>() {
        @Override
        public List<MessageEntity> loadRemote(int offset, int limit, int type) throws IplayException {
            // The limit and type arguments are ignored; the call uses msgType and passes offset +
            // 1, so offset 0 requests 1. An IplayException from executeCall propagates to the
            // recycler view.
            List<MessageEntity> messageEntities = API.executeCall(ApiClient.getApiService().getMessage(msgType, offset + 1));
            // Only the first page of system messages records a last-seen id, and only when it is
            // non-empty, taking the first entry; later pages or other types leave the setting
            // untouched.
            if (messageEntities.size() > 0 && msgType == 3 && offset == 0) {  // 系统消息
                AppSettings.setLastSysMessage(messageEntities.get(0).getId());
            }

            return messageEntities;
        }
    };
}
