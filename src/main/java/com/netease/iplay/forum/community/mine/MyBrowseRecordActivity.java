/*
 * Shows the threads the user has read, taken from ThreadReadCache, in a list with pull refresh and
 * loading turned off. refreshList copies at most the first twenty records into displayedRecords
 * and sets the footer text to say whether more exist. Tapping a record marks it read and opens its
 * detail screen.
 */
package com.netease.iplay.forum.community.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.forum.detail.PostAdapter;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

// 我的浏览记录

public class MyBrowseRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView moreText;
    private TextView titleText;
    private ImageButton closeButton;
    private RelativeLayout noRecordLayout;
    private CardPullToRefreshListView pullListView;
    private List<ForumThreadEntity> allRecords = new ArrayList<ForumThreadEntity>();
    /**
     * The rows actually given to the adapter, at most the first twenty of allRecords; onItemClick
     * indexes into it.
     */
    private List<ForumThreadEntity> displayedRecords = new ArrayList<ForumThreadEntity>();
    private PostAdapter postAdapter;
    private ViewGroup footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_browse_record);

        titleText = (TextView) findViewById(R.id.titleText);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        titleText.setText(getResources().getString(R.string.brecord));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullListView = (CardPullToRefreshListView)findViewById(R.id.myPullToRefreshListView);
        noRecordLayout = (RelativeLayout) findViewById(R.id.noRecord);
        postAdapter = new PostAdapter(this);
        postAdapter.setSkipReadColor(true);

        // The footer holds the text telling whether more records exist beyond the shown ones; it
        // is added after the items, so it sits at position displayedRecords.size().
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.more, null);
        moreText = (TextView) footerView.findViewById(R.id.more);
        pullListView.getRefreshableView().addFooterView(footerView);
        pullListView.getRefreshableView().setFooterDividersEnabled(false);

        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);


        pullListView.getRefreshableView().setOnItemClickListener(this);

        refreshList();
    }

    protected void refreshList() {
        // With a null or empty cache, the items and the no-record layout are left as they were,
        // but the adapter is still attached below.
        allRecords = ThreadReadCache.load();
        if (allRecords!=null && allRecords.size()>0) {
            noRecordLayout.setVisibility(View.INVISIBLE);

            // Example: 12 records are all shown with the no-more text; 35 records show the first
            // 20 with the text for more.
            if (allRecords.size() < 20) {
                displayedRecords.clear();
                for (int i=0;i<allRecords.size();i++) {
                    displayedRecords.add(allRecords.get(i));
                }

                postAdapter.setItems(displayedRecords);
                moreText.setText(getString(R.string.no_more));

            }
            else {
                displayedRecords.clear();
                for (int i=0;i<20;i++) {
                    displayedRecords.add(allRecords.get(i));
                }

                postAdapter.setItems(displayedRecords);

                moreText.setText(getString(R.string.most));
            }
        }

        // The adapter is attached on the first call; later calls only notify it of the new items.
        if(pullListView.getRefreshableView().getAdapter() == null) {
            pullListView.getRefreshableView().setAdapter(postAdapter);
        } else {
            postAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A tap on the footer row, one past the last record, does nothing.
        if (position != displayedRecords.size()) {
            // The record is marked read before its screen opens, and the thread is sent with the
            // src flag set to true.
            ThreadReadCache.markRead(displayedRecords.get(position));
            ForumThreadEntity thread = (ForumThreadEntity)parent.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.setClass(this, ForumThreadDetailActivity.class);
            intent.putExtra("thread", thread);
            intent.putExtra("src", true);
            startActivity(intent);
        }
    }
}
