package com.netease.iplay.retrofit.response;

/**
 * The app server's answer: code 0 means success, and info carries the data.
 */
public class ApiResponse<T> {
    public int code;
    public T info;
}
