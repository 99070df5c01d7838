package com.netease.iplay.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.news.post.WritePostActivity;

/**
 * Comment bar under a comment list: a tap opens the comment editor for the news, quoting the post
 * set by setQuote; the editor hands its text back through setTextBeforeSend.
 */
public class SendCommedLayout extends RelativeLayout implements WritePostActivity.SendTextListener {
	private TextView postTextView;
	private IndexNewsEntity newsEntity;
	private String quote = "";
	/** 0 comments on a photo set, 1 comments on a thread. */
	private int type = 1;

	public SendCommedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_send_comment, this);
		postTextView = (TextView) findViewById(R.id.textViewPost);
		postTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newsEntity != null) {
					WritePostActivity.setSendListener(SendCommedLayout.this);
					Intent i = new Intent(getContext(), WritePostActivity.class);
					i.putExtra("DOC_ID", newsEntity.getDocid());
					i.putExtra("QUOTE", quote);
					i.putExtra("POST_TEXT", postTextView.getText().toString());
					i.putExtra("news_img", type);
					if (type == 0) {
						i.putExtra("setid", newsEntity.bigpic_id);
					}
					getContext().startActivity(i);
				}
			}
		});
	}

	public void setNewsEntity(IndexNewsEntity newsEntity) {
		this.newsEntity = newsEntity;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setTextBeforeSend(String text) {
		postTextView.setText(text);
	}
}
