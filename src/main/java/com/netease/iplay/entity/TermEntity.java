/*
 * One term of a card with a boxed id, which can be null, and the ints seq, time_status and
 * gotten_status, which read 0 when absent. Only id and seq have setters, and begin_time stays as
 * the text it was given.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class TermEntity implements Serializable {
    private Integer id;
    private int seq;
    private String begin_time;
    private int time_status;
    private int gotten_status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public int getTime_status() {
        return time_status;
    }

    public int getGotten_status() {
        return gotten_status;
    }
}
