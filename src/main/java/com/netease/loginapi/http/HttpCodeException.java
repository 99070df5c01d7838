/*
 * Carries a non-2xx HTTP reply out of the requester, keeping the status line and entity and
 * reading the body into a string once, when the exception is built.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class HttpCodeException extends Exception {
    private static final String TAG = "HttpCodeException";
    private static final long serialVersionUID = -3473070155529137010L;
	private String response;
	private StatusLine statusLine;
	private HttpEntity httpEntity;
	
	/**
	 * Package-private, so only code in this package, such as the requester's status check, can
	 * raise it.
	 */
	HttpCodeException(StatusLine statusLine, HttpEntity httpEntity){
		this.statusLine = statusLine;
		this.httpEntity = httpEntity;
		// If reading the body fails, response stays null and the error is only logged.
		try {
			this.response = EntityUtils.toString(httpEntity);
		} catch (IOException e) {
			Logger.error(TAG, Logger.getStackTrace(e));
		}
	}
	
	public int getStatusCode(){
		// Returns -1 when no status line was given.
		return statusLine != null ? this.statusLine.getStatusCode() : -1;
	}
	
	public StatusLine getStatusLine(){
		return statusLine;
	}
	
	public HttpEntity getHttpEntity(){
		return httpEntity;
	}
	
	public String getResponse(){
		return response;
	}

	@Override
	public String toString() {
		return "HttpCodeException{" +
				"response='" + response + '\'' +
				", statusLine=" + statusLine +
				'}';
	}
}
