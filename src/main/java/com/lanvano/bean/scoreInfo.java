/*
 * Serializable holder of seven string values with plain getters and setters and no parsing, so any
 * numeric use must convert them first.
 */
package com.lanvano.bean;

import java.io.Serializable;

public class scoreInfo implements Serializable {
	/**
	 * These fields have no access modifier, so they are package-private and other classes in
	 * com.lanvano.bean can set them without the setters. All of them start null.
	 */
	String rank_points;
	String pay_points;
	String need_points;
	String change_desc;
	String get_record;
	String pay_record;
	String user_money;
	public String getRank_points() {
		return rank_points;
	}
	public String getUser_money() {
		return user_money;
	}
	public void setUser_money(String user_money) {
		this.user_money = user_money;
	}
	public void setRank_points(String rank_points) {
		this.rank_points = rank_points;
	}
	public String getPay_record() {
		return pay_record;
	}
	public void setPay_record(String pay_record) {
		this.pay_record = pay_record;
	}
	public String getGet_record() {
		return get_record;
	}
	public void setGet_record(String get_record) {
		this.get_record = get_record;
	}
	public String getPay_points() {
		return pay_points;
	}
	public void setPay_points(String pay_points) {
		this.pay_points = pay_points;
	}
	public String getNeed_points() {
		return need_points;
	}
	public void setNeed_points(String need_points) {
		this.need_points = need_points;
	}
	public String getChange_desc() {
		return change_desc;
	}
	public void setChange_desc(String change_desc) {
		this.change_desc = change_desc;
	}
}
