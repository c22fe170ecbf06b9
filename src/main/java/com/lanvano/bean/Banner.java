package com.lanvano.bean;

import java.io.Serializable;

/**
 * 首页广告图
 */
public class Banner implements Serializable {
	private String image;// 图片地址
	private String url;// 链接

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
