/*
 * Receives the outcome of API's asynchronous helpers: onSuccess or onError.
 */
package com.netease.iplay.retrofit;

import com.netease.iplay.exception.IplayException;

public abstract class ApiCallback<T> {
	public abstract void onSuccess(T data);
	public abstract void onError(IplayException e);
	
}
