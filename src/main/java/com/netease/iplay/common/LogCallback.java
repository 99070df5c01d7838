package com.netease.iplay.common;

/**
 * Receives the raw text of a server answer, or the error that kept it from arriving.
 */
public abstract class LogCallback {

	public abstract void onLog(String response);

	/**
	 * Hands the error on to onFailure; a caller overrides either of the two.
	 */
	public void onError(Exception e, String msg) {
		onFailure(e, msg);
	}

	public void onFailure(Exception e, String msg) {
	}
}
