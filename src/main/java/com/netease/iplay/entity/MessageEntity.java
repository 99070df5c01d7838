/*
 * Carries one user message: its id, data, text and time fields, optional details of a related game
 * and of a related gift or card, and a numeric message type. It is made of plain fields with
 * accessors and has no logic of its own.
 */
package com.netease.iplay.entity;

public class MessageEntity{
	private String id;
	private String data;
	/**
	 * date, time and datetime are three independent strings; no accessor derives one from another.
	 */
	private String date;
	private String time;
	/**
	 * A primitive, so it reads false until set, while is_mobile_game is a Boolean and stays null
	 * when no value was given.
	 */
	private boolean is_welfare;
	private String text;
	private String datetime;
	/*related game*/
	private String game_name;	// 游戏名
	private String game_id;	// 游戏id
	private Boolean is_mobile_game;
	/*related welfare - gift or card*/
	private String card_name;		// 卡片名称
	private String icon_url;	// 游戏图标
	private String term_id;
	
	/**
	 * Reads 0 when it was never set.
	 */
	private int msg_type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean is_welfare() {
		return is_welfare;
	}
	public void setIs_welfare(boolean is_welfare) {
		this.is_welfare = is_welfare;
	}
	public void setText(String text) {
		this.text = text;
	}	
	public String getText() {
		return text;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}	
	public String getDatetime() {
		return datetime;
	}
	
	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}
	public String getGame_name() {
		return game_name;
	}
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	public String getGame_id() {
		return game_id;
	}
	
	public void setIs_mobile_game(Boolean is_mobile_game) {
		this.is_mobile_game = is_mobile_game;
	}
	public Boolean getIs_mobile_game() {
		return is_mobile_game;
	}
	
	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}
	public String getCard_name() {
		return card_name;
	}
	
	/**
	 * setIcon_urlt and setIcon_url both write the same icon_url field, so either name sets the
	 * icon.
	 */
	public void setIcon_urlt(String icon_url) {
		this.icon_url = icon_url;
	}
	public String getIcon_url() {
		return icon_url;
	}
	
	public void setTerm_id(String term_id) {
		this.term_id = term_id;
	}
	public String getTerm_id() {
		return term_id;
	}
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
