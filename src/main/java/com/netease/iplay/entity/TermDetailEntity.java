/*
 * Read-only detail of one card: its terms, card texts and numbers, times kept as text, credits,
 * pictures, other cards of the same game, and game info. Boxed fields (Float, Integer) read null
 * when absent, while the int and boolean fields read 0 or false, so only the boxed ones show a
 * missing value. Unboxing a null one into an int throws NullPointerException.
 */
package com.netease.iplay.entity;

import com.netease.iplay.R;
import com.netease.iplay.common.MyApplication;
import java.io.Serializable;
import java.util.List;

public class TermDetailEntity implements Serializable {
    /** card_type of a welfare that is a physical item. */
    public static final String SUBSTANTIAL_BOON = MyApplication.getInstance().getString(R.string.substantialBoon);
    private List<TermEntity> terms;
    private int seq;
    private String term_id;
    private String card_id;
    private String card_name;
    private String card_type;
    private String card_cover_pic_url;
    private String card_detail_info;
    private String card_guide_info;
    /**
     * Float, so a missing rate reads null and must be checked before arithmetic.
     */
    private Float card_rate;
    private Integer card_key_amount;
    private String data;
    private Integer status;
    private String begin_time;
    /**
     * Primitive, so an absent value and a real 0 both read 0.
     */
    private int begin_time_left;
    private String expire_time;
    private String end_time;
    private String yaohao_end_time_estimated;
    private String user_yaohao_seqs;
    private String person_time;
    private Integer percent;
    private Integer first_credit;
    private Integer not_first_credit;
    private String taohao_delay;
    /**
     * Returned as the stored list, not a copy, and may be null.
     */
    private List<String> pics;
    private int pic_set_id;
    private List<OtherCardOfThisGameEntity> cards_with_same_game;
    private String game_id;
    private String game_name;
    private String game_pic_url;
    private boolean is_mobile_game;
    /**
     * Read through is_welfare(), not through a getIs_welfare() getter like the one
     * getIs_mobile_game() follows.
     */
    private boolean is_welfare;

    public List<TermEntity> getTerms() {
        return terms;
    }

    public int getSeq() {
        return seq;
    }

    public String getTerm_id() {
        return term_id;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getCard_cover_pic_url() {
        return card_cover_pic_url;
    }

    public String getCard_detail_info() {
        return card_detail_info;
    }

    public String getCard_guide_info() {
        return card_guide_info;
    }

    public Float getCard_rate() {
        return card_rate;
    }

    public Integer getCard_key_amount() {
        return card_key_amount;
    }

    public String getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public int getBegin_time_left() {
        return begin_time_left;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getYaohao_end_time_estimated() {
        return yaohao_end_time_estimated;
    }

    public String getUser_yaohao_seqs() {
        return user_yaohao_seqs;
    }

    public String getPerson_time() {
        return person_time;
    }

    public Integer getPercent() {
        return percent;
    }

    public Integer getFirst_credit() {
        return first_credit;
    }

    public Integer getNot_first_credit() {
        return not_first_credit;
    }

    public String getTaohao_delay() {
        return taohao_delay;
    }

    public List<String> getPics() {
        return pics;
    }

    public int getPic_set_id() {
        return pic_set_id;
    }

    public List<OtherCardOfThisGameEntity> getCards_with_same_game() {
        return cards_with_same_game;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGame_pic_url() {
        return game_pic_url;
    }

    public boolean getIs_mobile_game() {
        return is_mobile_game;
    }

    public boolean is_welfare() {
        return is_welfare;
    }
}
