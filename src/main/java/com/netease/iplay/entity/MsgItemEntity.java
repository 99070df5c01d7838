/*
 * Pairs an unread-message count, which is 0 by default, with one TopMsgEntity, which is null until
 * set.
 */
package com.netease.iplay.entity;

public class MsgItemEntity {
	private int notReadNum;
	private TopMsgEntity topMsg;
	public int getNotReadNum() {
		return notReadNum;
	}
	public void setNotReadNum(int notReadNum) {
		this.notReadNum = notReadNum;
	}
	public TopMsgEntity getTopMsg() {
		return topMsg;
	}
	public void setTopMsg(TopMsgEntity topMsg) {
		this.topMsg = topMsg;
	}
}
