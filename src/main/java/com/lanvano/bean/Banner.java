/*
 * Holds the image address of one home-page banner, read-only after parsing.
 */
package com.lanvano.bean;

import java.io.Serializable;

/**
 * 首页广告图
 */
public class Banner implements Serializable {
	private String image;// 图片地址

	public String getImage() {
		return image;
	}
}
