/*
 * Serializable container for the data of one screen: several Banner lists, a homelead holding four
 * Goods lists, promotion goods and a Classfy list. Every field starts null and each getter hands
 * back the stored reference, so callers must check for null on any section that was never set.
 */
package com.lanvano.bean;

import java.io.Serializable;
import java.util.List;

public class Home implements Serializable {
	private List<Banner> banner;// 首页轮播广告图
	/**
	 * A single homelead object rather than a list; its four Goods lists are reached through it.
	 */
	private homelead home_lead;
	private List<Banner> today_value_upside;
	private List<Banner> today_value;
	private List<Goods> promotion_goods;
	private List<Classfy> category_goods_list;

	public List<Classfy> getCategory_goods_list() {
		return category_goods_list;
	}

	public void setCategory_goods_list(List<Classfy> category_goods_list) {
		this.category_goods_list = category_goods_list;
	}

	public List<Goods> getPromotion_goods() {
		return promotion_goods;
	}

	public void setPromotion_goods(List<Goods> promotion_goods) {
		this.promotion_goods = promotion_goods;
	}

	public List<Banner> getToday_value_upside() {
		return today_value_upside;
	}

	public void setToday_value_upside(List<Banner> today_value_upside) {
		this.today_value_upside = today_value_upside;
	}

	public List<Banner> getToday_value() {
		return today_value;
	}

	public void setToday_value(List<Banner> today_value) {
		this.today_value = today_value;
	}

	public List<Banner> getBanner() {
		return banner;
	}

	public void setBanner(List<Banner> banner) {
		this.banner = banner;
	}

	public homelead getHome_lead() {
		return home_lead;
	}

	public void setHome_lead(homelead home_lead) {
		this.home_lead = home_lead;
	}
}
