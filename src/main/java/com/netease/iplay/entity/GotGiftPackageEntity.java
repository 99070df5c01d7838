/*
 * Result of claiming a gift: a code string, a credit for sharing the card, which popup size to
 * show, an id string and an estimated end time. It is Serializable.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class GotGiftPackageEntity implements Serializable{

    private static final long serialVersionUID = -8673251095521012740L;
    private String data;// 激活码
    /**
     * Integer rather than int, so a missing value stays null, and unboxing it into an int throws.
     */
    private Integer share_card_credit;
    /**
     * A primitive boolean, so an unset value reads as false, meaning the small popup.
     */
    private boolean follow_game_hint; // true 表示显示大弹窗，false 表示只弹小弹窗
    private String seqs; // id
    /**
     * Estimated end time kept as raw text; nothing here parses or checks it.
     */
    private String yaohao_end_time_estimated;
    
    /**
     * @return the data
     */
    public String getData() {
        return data;
    }
    
    /**
     * @param data
     *            the data to set
     */
    public void setData(String data) {
        this.data = data;
    }
    
    /**
     * @return the share_card_credit
     */
    public Integer getShare_card_credit() {
        return share_card_credit;
    }
    
    /**
     * @param share_card_credit
     *            the share_card_credit to set
     */
    public void setShare_card_credit(Integer share_card_credit) {
        this.share_card_credit = share_card_credit;
    }
    
    /**
     * @return the follow_game_hint
     */
    public boolean isFollow_game_hint() {
        return follow_game_hint;
    }
    
    /**
     * @param follow_game_hint
     *            the follow_game_hint to set
     */
    public void setFollow_game_hint(boolean follow_game_hint) {
        this.follow_game_hint = follow_game_hint;
    }

    public String getSeqs()
    {
        return seqs;
    }

    public void setSeqs(String seqs)
    {
        this.seqs = seqs;
    }

    public String getYaohao_end_time_estimated()
    {
        return yaohao_end_time_estimated;
    }

    public void setYaohao_end_time_estimated(String yaohao_end_time_estimated)
    {
        this.yaohao_end_time_estimated = yaohao_end_time_estimated;
    }
    
    
    
}
