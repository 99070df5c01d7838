/*
 * Serializable type with no fields or methods of its own.
 */
package com.netease.iplay.news.post;

import java.io.Serializable;

public class PostExtEntity implements Serializable {
}
