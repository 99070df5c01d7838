package com.netease.iplay.forum;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class ForumBean {
}
