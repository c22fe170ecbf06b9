/*
 * A read-only name and value pair for one line of goods specification.
 */
package com.lanvano.bean;

/**
 * 商品规格参数
 */
public class goodsattr {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
