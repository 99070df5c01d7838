package com.netease.iplay.entity;

/**
 * Holds regular expression and replacement strings as public fields with no defaults, so any of
 * them may be null.
 */
public class ItRegEntity {
	/**
	 * br标签匹配正则分组
	 */
	public String brFindReg;
	/**
	 * 三小图片匹配正则
	 */
	public String imgFindReg;
	/**
	 * 主贴中{第二个}的3g站点 的图片
	 */
	public String b3ThreeFindReg;
	/**
	 * 回复中楼层回复内容的替换
	 */
	public String replyReplaceReg;
	/**
	 *  回复中楼层的匹配
	 */
	public String replyFindReg;
	/**
	 * br 替换为3g的标签
	 */
	public String brTHreeReplaceReg;
	/**
	 * 大图的地址替换
	 */
	public String bigimgReplaceWifiReg;
	/**
	 * 在非wifi环境下的大图地址
	 */
	public String bigimgReplaceNotWifiReg;
	/**
	 * 小图匹配正则
	 */
	public String smallImgFindReg;
	/**
	 * 在非wifi环境下的小图地址
	 */
	public String smallImgReplaceNotWifiReg;
	/**
	 * 小图地址
	 */
	public String smallImgReplaceWifiReg;
}
