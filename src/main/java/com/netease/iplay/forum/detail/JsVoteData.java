/*
 * Plain holder pairing a vote title with its count.
 */
package com.netease.iplay.forum.detail;

public class JsVoteData {

	/**
	 * 投票主题
	 */
	String title;

	/**
	 * 票数
	 */
	int voteNum;
}
