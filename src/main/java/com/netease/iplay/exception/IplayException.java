/*
 * Checked exception with an optional int code; only the int constructor sets it, others leave
 * getExceptionCode returning 0.
 */
package com.netease.iplay.exception;

public class IplayException extends Exception {

	private int mExceptionCode;

	public IplayException() {
		super();
	}

	public IplayException(String detailMessage) {
		super(detailMessage);
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}

	public IplayException(int exceptionCode) {
		mExceptionCode = exceptionCode;
	}

	public IplayException(Throwable throwable) {
		super(throwable);
	}

}
