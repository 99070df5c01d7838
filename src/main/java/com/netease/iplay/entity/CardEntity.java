/*
 * Describes one gift card: its name, total and remaining counts, claim status, credit values, id,
 * linked game, progress percent, and the flags and pictures used to show it. Every field has a
 * plain accessor that stores or returns the value unchanged. The boolean flags is_welfare and
 * is_mobile_game are read through methods named exactly after the field, with no get or is prefix,
 * while bucang uses a get prefix. It is Serializable with a fixed version number.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class CardEntity implements Serializable
{

    private static final long serialVersionUID = -8145266473643072450L;
    private String card_name;// 卡片的种类名
    /**
     * amount and remain are independent ints; nothing here keeps remain at or below amount or
     * above zero.
     */
    private int amount;// 礼品卡总量
    private int remain;// 礼品卡的剩余量
    private int list_status;// 1:爽领领号 。2：享有领号资格 。3：无领号资格 。
    private int credit;// 可累计的战斗力
    private int id;// 礼品卡的id，
    private GameInfoEntity game;// 这是个json
    /**
     * Stored as given; nothing here derives it from remain and amount or limits it to 0 to 100.
     */
    private int percent;// 进度条显示
    private boolean bucang;// 该礼品是否为补偿全服礼品
    private String ifhot;//礼品热度
    private String img;//juese tu
    private boolean is_mobile_game;
    private boolean is_welfare;
    private String simple_description;//优惠券短编码
    private int linghao_not_first_credit;//普通版领号战斗力
    
    /**
     * Cover picture URL for the card, kept apart from img; setting one leaves the other unchanged.
     */
    private String card_cover_pic_url;
    
    
    public int getLinghao_not_first_credit()
    {
        return linghao_not_first_credit;
    }

    public void setLinghao_not_first_credit(int linghao_not_first_credit)
    {
        this.linghao_not_first_credit = linghao_not_first_credit;
    }

    public String getSimple_description()
    {
        return simple_description;
    }

    public void setSimple_description(String simple_description)
    {
        this.simple_description = simple_description;
    }

    /**
     * Named after the field itself rather than isIs_welfare or getIs_welfare; setIs_welfare below
     * is its matching setter.
     */
    public boolean is_welfare()
    {
        return is_welfare;
    }

    public void setIs_welfare(boolean is_welfare)
    {
        this.is_welfare = is_welfare;
    }

    /**
     * Same naming as is_welfare(): the accessor carries the field name, paired with
     * setIs_mobile_game.
     */
    public boolean is_mobile_game()
    {
        return is_mobile_game;
    }

    public void setIs_mobile_game(boolean is_mobile_game)
    {
        this.is_mobile_game = is_mobile_game;
    }

    public String getCard_name()
    {
        return card_name;
    }

    public void setCard_name(String card_name)
    {
        this.card_name = card_name;
    }

    public int getAmount()
    {
        return amount;
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public int getList_status()
    {
        return list_status;
    }

    public void setList_status(int list_status)
    {
        this.list_status = list_status;
    }

    public int getCredit()
    {
        return credit;
    }

    public void setCredit(int credit)
    {
        this.credit = credit;
    }

    public int getRemain()
    {
        return remain;
    }

    public void setRemain(int remain)
    {
        this.remain = remain;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public GameInfoEntity getGame()
    {
        return game;
    }

    public void setGame(GameInfoEntity game)
    {
        this.game = game;
    }

    public int getPercent()
    {
        return percent;
    }

    public void setPercent(int percent)
    {
        this.percent = percent;
    }

    public boolean getBucang()
    {
        return bucang;
    }

    public void setBucang(boolean bucang)
    {
        this.bucang = bucang;
    }
    
    public String getImg()
    {
        return img;
    }

    public void setImg(String img)
    {
        this.img = img;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid()
    {
        // Static, so it can be called without an instance; returns the same constant that
        // serialization checks.
        return serialVersionUID;
    }

    public String getIfhot()
    {
        return ifhot;
    }

    public void setIfhot(String ifhot)
    {
        this.ifhot = ifhot;
    }

    public String getCard_cover_pic_url()
    {
        return card_cover_pic_url;
    }

    public void setCard_cover_pic_url(String card_cover_pic_url)
    {
        this.card_cover_pic_url = card_cover_pic_url;
    }
}
