/*
 * A read-only name and value pair, implemented by BasicNameValuePair.
 */
package com.netease.iplay.retrofit;

public interface NameValuePair {


	String getName();


	String getValue();
}
