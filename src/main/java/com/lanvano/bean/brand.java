/*
 * A read-only brand record: id, name and logo address as parsed strings.
 */
package com.lanvano.bean;

/**
 * 品牌
 */
public class brand {
	private String id;
	private String name;
	private String logo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
