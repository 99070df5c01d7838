/*
 * Holds a user's credit and task progress: today's credit as a string, the credit total as an int,
 * an all-done flag and the ids of finished tasks.
 */
package com.netease.iplay.entity;

import java.io.Serializable;
import java.util.List;

public class TaskEntity implements Serializable {
	private static final long serialVersionUID = 8297397170463477359L;
	private String credit_today;
	private int credit;	
	private Boolean all_task_done;
	private List<Integer> done_task_ids;// 任务ids
	
	public void setCredit_today(String credit_today) {
		this.credit_today = credit_today;
	}
	public String getCredit_today() {
		return credit_today;
	}
	
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public int getCredit() {
		return credit;
	}
	
	public void setAll_task_done(Boolean all_task_done) {
		this.all_task_done = all_task_done;
	}
	/**
	 * getAll_task_doney and getAll_task_done return the same Boolean field, which is null until it
	 * is set, so callers must check for null before unboxing.
	 */
	public Boolean getAll_task_doney() {
		return all_task_done;
	}
	public List<Integer> getDone_task_ids() {
		return done_task_ids;
	}
	public void setDone_task_ids(List<Integer> done_task_ids) {
		this.done_task_ids = done_task_ids;
	}
	public Boolean getAll_task_done() {
		return all_task_done;
	}
	
	
	
	
}
