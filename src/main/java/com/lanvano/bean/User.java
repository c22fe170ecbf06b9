/*
 * Serializable holder for a login type code, a user name, a password and two strings, rank_name
 * and pay_points, with plain accessors.
 */
package com.lanvano.bean;

import java.io.Serializable;

public class User implements Serializable{
	private String rank_name;
	public String getRank_name() {
		return rank_name;
	}
	public void setRank_name(String rank_name) {
		this.rank_name = rank_name;
	}
	public String getPay_points() {
		return pay_points;
	}
	public void setPay_points(String pay_points) {
		this.pay_points = pay_points;
	}
	private int login_Type;
	private String username;
	private String userpwd;
	private String pay_points;
	public User(){}
	/**
	 * Sets only the three login fields; rank_name and pay_points stay null until their setters
	 * run. login_Type is a bare int whose values are not checked here.
	 */
	public User(int login_Type, String username, String userpwd) {
		super();
		this.login_Type = login_Type;
		this.username = username;
		this.userpwd = userpwd;
	}
	public int getLogin_Type() {
		return login_Type;
	}
	public void setLogin_Type(int login_Type) {
		this.login_Type = login_Type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserpwd() {
		return userpwd;
	}
	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}
}
