/*
 * Only an uploadhash string, a public field read and written directly.
 */
package com.netease.iplay.entity.bbs;

public class AllowPermEntity {
    public String uploadhash;
}
