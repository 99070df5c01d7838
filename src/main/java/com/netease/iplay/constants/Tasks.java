/*
 * Defines credit tasks as enum constants carrying a display message, a numeric id, a point value,
 * a maximum and a mutable act value. Most messages come from string resources at class load, so
 * the application instance must exist before Tasks is first touched. A static SparseArray filled
 * once from values() lets valueOf(int) find a constant by id.
 */
package com.netease.iplay.constants;

import android.util.SparseArray;

import com.netease.iplay.R;
import com.netease.iplay.common.MyApplication;

public enum Tasks {
    share_for_card(MyApplication.getInstance().getString(R.string.share_for_card),3,15,1,0),//分享任务
    first_click_share("",4,5,1,0),
    second_click_share("",5,10,1,0),
    third_click_share("",6,15,1,0),
    start_app(MyApplication.getInstance().getString(R.string.start_app),7,10,1,0),//启动App
    read_three_news(MyApplication.getInstance().getString(R.string.read_three_news),8,5,1,0),//读3条新闻
    reply_news(MyApplication.getInstance().getString(R.string.reply_news),9,10,1,0),//回复资讯
    first_reply_bbs(MyApplication.getInstance().getString(R.string.reply_bbs),10,10,1,0),//回帖任务
    second_reply_bbs(MyApplication.getInstance().getString(R.string.reply_bbs),11,5,1,0),
    third_reply_bbs(MyApplication.getInstance().getString(R.string.reply_bbs),12,5,1,0);
    private String msg;
    private int id;
    private int integral;
    private int max;
    private int act;
    private static SparseArray<Tasks> datas = new SparseArray<>();

    static{
        // The loop variable shadows the static field, hence the Tasks.datas qualifier; the field
        // is declared above this block, so it is already built when the loop runs.
        for(Tasks datas:Tasks.values()){
            Tasks.datas.put(datas.getId(),datas);
        }
    }

    Tasks(String msg,int id,int integral,int max,int act){
        this.msg = msg;
        this.id = id;
        this.integral = integral;
        this.max = max;
        this.act = act;
    }

    /**
     * Returns null for an id with no task, such as 1 or 13.
     */
    public static Tasks valueOf(int id){
        return datas.get(id);
    }
    public int getAct() {
        return act;
    }
    /**
     * act is the only mutable field, and each constant is a single shared instance, so a change is
     * seen by every holder of that constant.
     */
    public void setAct(int act) {
        this.act = act;
    }
    public int getId() {
        return id;
    }


    public int getIntegral() {
        return integral;
    }
    public int getMax() {
        return max;
    }
    public String getMsg() {
        return msg;
    }
}
