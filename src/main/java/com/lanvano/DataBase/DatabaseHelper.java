/*
 * Column names shared by the user table's create statement.
 */
package com.lanvano.DataBase;

//定义数据库字段
public class DatabaseHelper {	 
	 public static final String ID = "id";
	 public static final String USERNAME ="user";
	}
