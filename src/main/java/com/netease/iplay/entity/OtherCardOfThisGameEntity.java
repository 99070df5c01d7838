/*
 * Describes one card tied to a game: the card and game names, a picture URL, a list status, a
 * percent, a term id and a bucang flag. It is made of plain fields with accessors only.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class OtherCardOfThisGameEntity implements Serializable{
	/**
	 * A fixed id keeps Java serialization of saved instances compatible after the class changes in
	 * ways serialization allows.
	 */
	private static final long serialVersionUID = 44252122L;
	private String card_name;
	private String game_name;
	/**
	 * list_status and percent are Integer and stay null when unset, while bucang is a primitive
	 * that starts as false.
	 */
	private Integer list_status;	
	private String game_pic_url;
	private Integer percent;
	private String term_id;
	private boolean bucang;
	
	public String getCard_name() {
		return card_name;
	}
	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}
	public String getGame_name() {
		return game_name;
	}
	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}
	public Integer getList_status() {
		return list_status;
	}
	public void setList_status(Integer list_status) {
		this.list_status = list_status;
	}
	public String getGame_pic_url() {
		return game_pic_url;
	}
	public void setGame_pic_url(String game_pic_url) {
		this.game_pic_url = game_pic_url;
	}
	public Integer getPercent() {
		return percent;
	}
	public void setPercent(Integer percent) {
		this.percent = percent;
	}
	public String getTerm_id() {
		return term_id;
	}
	public void setTerm_id(String term_id) {
		this.term_id = term_id;
	}
	public boolean isBucang() {
		return bucang;
	}
	public void setBucang(boolean bucang) {
		this.bucang = bucang;
	}
	
}
