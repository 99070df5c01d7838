/*
 * Lays out the header above the topic list: a container of news banners plus a no-topic hint.
 * JingxuanFragment sets the hint's text and visibility and passes news lists to setData. setData
 * rebuilds the banners, and each banner opens NewsDetailActivity_ with its own doc id.
 */
package com.netease.iplay.jingxuan;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.news.NewsDetailActivity_;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.util.image.ImageLoader;

import java.util.List;

public class JingxuanHeaderView extends LinearLayout {
	
    private ViewGroup bannerContainer;
    private TextView noTopicHint;

    /**
     * Every constructor ends in the three-argument form, so initView always runs.
     */
    public JingxuanHeaderView(Context context) {
        this(context, null);
    }

    public JingxuanHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JingxuanHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void setData(List<NewsItemEntity> data) {
        // A null or empty list keeps the banners already shown.
        if (data != null && data.size() != 0) {
            renderBanners(data);
        }
    }


    private void initView() {
        // Attaching to this view makes the header layout the LinearLayout's content; the two
        // lookups depend on it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jingxuan_header, this, true);
        bannerContainer = (ViewGroup) view.findViewById(R.id.bigImgContainer);
        noTopicHint = (TextView) view.findViewById(R.id.noTopicHint);
    }

    public void setNoTopicText(int textId) {
        noTopicHint.setText(textId);
    }

    public void setNoTopicVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden hint leaves no gap.
        if (visible) {
            noTopicHint.setVisibility(View.VISIBLE);
        } else {
            noTopicHint.setVisibility(View.GONE);
        }
    }

    private void renderBanners(List<NewsItemEntity> data) {
        // Clearing first keeps repeated setData calls from stacking banners.
        bannerContainer.removeAllViews();
            LayoutInflater inflater= LayoutInflater.from(getContext());
            View v= null;
            for(NewsItemEntity entity: data) {
                // Passing this with attach false gives the item layout params without adding it
                // here; it is added to bannerContainer below.
                v= inflater.inflate(R.layout.jingxuan_header_item, this, false);
                ImageView imageView= (ImageView) v.findViewById(R.id.img);
                TextView textView= (TextView) v.findViewById(R.id.text);
                ImageLoader.getInstance().display(entity.getImgUrl(), imageView);
                textView.setText(entity.getTitle());
                // The doc id is captured per banner, so each click opens its own article.
                final String docId = entity.getDocid();
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), NewsDetailActivity_.class);
                        intent.putExtra("DOC_ID", docId);
                        intent.putExtra("from_jingxuan_column", false);
                        getContext().startActivity(intent);
                    }
                });
                bannerContainer.addView(v);
            }
    }



}
