/*
 * Describes one featured topic entry: its ids, icons, name, description, update pattern, source,
 * follower count, sort position and the current collect status. The constants give named values
 * for update frequency, platform, source and collect state. Equality and hash code both rest on
 * topicId alone, so entries for the same topic count as one in sets and in list lookups, whatever
 * their other fields hold.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class JingXuanEntity implements Serializable {


    /**
     * id has only a private setter, so code outside this class can read it but cannot assign it
     * through an accessor.
     */
    private int id;

    private String iconUrl;

    //专题部分数据用
    private String topicIconRectangleUrl;
    private String topicIconName;
    private String topicId;//专题id
    private String topicName;
    private String description;
    private int type;
    /**
     * The TYPE_FREQUENCY_ constants below name values for this field: 0 for frequent updates and 1
     * for occasional ones.
     */
    private int updateFrequency;//更新频率
    private int updateNum;//更新数量
    /**
     * The TYPE_SOURCE_ constants below name values for this field: 0 for a mixed source and 1 for
     * a game source.
     */
    private int sourceType;//source 表示专题的来源
    private int followUserCount;//关注人数
    private int sortNum;

    /**
     * Kept apart from isCollecting: neither setter touches the other field, so callers must keep
     * the two in step themselves.
     */
    private int collectState;//收藏状态
    private boolean isCollecting;//是否在收藏中



    /**
     * bannerUrl has a getter but no setter, so it can be filled only from inside the class or by
     * reflection.
     */
    private String bannerUrl;//banner背景图





    public static final int TYPE_FREQUENCY_FREQUENTLY = 0;//频繁更新
    public static final int TYPE_FREQUENCY_OCCASION = 1;//偶尔更新


    public static final int TYPE_PLATFORM_ALL = 0; //标识全平台
    public static final int TYPE_PLATFORM_ANDROID = 1;  //标识android平台
    public static final int TYPE_PLATFORM_IOS = 2;//标识ios平台

    public static final int TYPE_SOURCE_COMPLEX = 0;  //综合来源
    public static final int TYPE_SOURCE_GAME = 1;  //游戏来源

    public static final int UN_COLLECTED = 0;//未收藏
    public static final int COLLECTED = 1;//已经收藏
    public static final int COLLECTING = 2;//收藏中



    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getTopicIconRectangleUrl() {
        return topicIconRectangleUrl;
    }

    public void setTopicIconRectangleUrl(String topicIconRectangleUrl) {
        this.topicIconRectangleUrl = topicIconRectangleUrl;
    }

    public String getTopicIconName() {
        return topicIconName;
    }

    public void setTopicIconName(String topicIconName) {
        this.topicIconName = topicIconName;
    }

    public int getCollectState() {
        return collectState;
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    public boolean isCollecting() {
        return isCollecting;
    }

    public void setCollecting(boolean collecting) {
        isCollecting = collecting;
    }

    public int getFollowUserCount() {
        return followUserCount;
    }

    public void setFollowUserCount(int followUserCount) {
        this.followUserCount = followUserCount;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public void setUpdateFrequency(int updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Matches any JingXuanEntity whose topicId equals this one's and ignores every other field; a
     * null argument or an object of another type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if(o!=null){
            if (o instanceof JingXuanEntity){
                JingXuanEntity e = (JingXuanEntity)o;
                if(e.getTopicId().equals(topicId)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Hashes topicId alone, or gives 0 when it is null, so two entries that equals matches always
     * share a hash.
     */
    @Override
    public int hashCode() {
        return topicId != null ? topicId.hashCode() : 0;
    }

    /**
     * Lists most fields but leaves out id, bannerUrl and isCollecting.
     */
    @Override
    public String toString() {
        return "JingXuanEntity{" +
                ", sourceType=" + sourceType +
                ", iconUrl='" + iconUrl + '\'' +
                ", topicIconRectangleUrl='" + topicIconRectangleUrl + '\'' +
                ", topicIconName='" + topicIconName + '\'' +
                ", topicId='" + topicId + '\'' +
                ", topicName='" + topicName + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                ", updateFrequency=" + updateFrequency +
                ", updateNum=" + updateNum +
                ", collectState=" + collectState +
                ", followUserCount=" + followUserCount +
                ", sortNum=" + sortNum +
                '}';
    }
}
