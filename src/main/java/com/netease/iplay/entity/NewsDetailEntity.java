/*
 * Groups an article with its comment data, topic subscription info and a collect flag, all as
 * public fields. Tie and TopicOrderSource are inner (non-static) classes, so building one by hand
 * needs an enclosing NewsDetailEntity instance.
 */
package com.netease.iplay.entity;

import com.netease.iplay.news.post.PostCommentEntity;
import com.netease.iplay.news.post.PostEntity;

import java.util.ArrayList;
import java.util.Map;

public class NewsDetailEntity {
	public ArticleEntity article;
	public PostCommentEntity tie;
	public TopicOrderSource topicOrderSource;
	public boolean isCollectArticle;

	public class Tie{
		public int code;
		public String docUrl;
		public ArrayList<Map<String, PostEntity>> hotPosts;
	}

	public class TopicOrderSource{
		public boolean collect;
		public JingXuanEntity info;
	}
}
