/*
 * Describes one gift card offer: id, name, remaining and total counts, claim status and related
 * game. Here id and list_status are Strings and the counts are Integer objects, so each can be
 * null when unset. Unboxing a null remain or amount into an int throws.
 */
package com.netease.iplay.entity;

public class GiftPackageEntity {
    
    private String id;//礼品卡的id
    private String card_name;//礼品卡的名称
    private Integer remain;//礼品卡的剩余量
    private Integer amount;//礼品卡的数量
    /**
     * Kept as a String, so the status codes compare as text, e.g. "1" rather than 1.
     */
    private String list_status;//	1:爽领领号 。2：享有领号资格 。3：无领号资格
    private GameInfoEntity game;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getCard_name() {
        return card_name;
    }
    
    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }
    
    public Integer getRemain() {
        return remain;
    }
    
    public void setRemain(Integer remain) {
        this.remain = remain;
    }
    
    public Integer getAmount() {
        return amount;
    }
    
    public void setAmount(Integer amount) {
        this.amount = amount;
    }
 
    public String getList_status() {
        return list_status;
    }
    
    public void setList_status(String list_status) {
        this.list_status = list_status;
    }

    public GameInfoEntity getGame() {
        return game;
    }

    public void setGame(GameInfoEntity game) {
        this.game = game;
    }
    

}
