/*
 * Declares no fields or methods, so an instance holds no data of its own.
 */
package com.netease.iplay.entity;

public class ForumImageEntity {
}
