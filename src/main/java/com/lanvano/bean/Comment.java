/*
 * Holds one goods review: author, text, time, a rank from 1 to 5 held as a string, and review
 * images whose nested type carries only a thumbnail address.
 */
package com.lanvano.bean;

import java.util.List;

/**
 * 商品评论
 */
public class Comment {
	private String username;
	private String content;
	private String add_time;
	private String rank;// 评分1-5
	private List<commentImage> image;

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getRank() {
		return rank;
	}

	public List<commentImage> getImage() {
		return image;
	}

	public static class commentImage {
		private String thumb_url;

		public String getThumb_url() {
			return thumb_url;
		}
	}
}
