package com.netease.iplay.entity.bbs;

public class CommentEntity {
}
