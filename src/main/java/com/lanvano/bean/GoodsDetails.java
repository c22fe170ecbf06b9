/*
 * Carries the goods.php detail response: gallery images, prices, member price, stock, selectable
 * properties, spec attributes, description images, reviews and recommended goods. Most fields are
 * read-only values parsed from the server. Only cart, goods_price, goods_market_price and score
 * have setters, and the last three are filled locally rather than parsed.
 */
package com.lanvano.bean;

import java.util.List;

/**
 * 商品详情（goods.php 的数据）
 */
public class GoodsDetails {
	private String goods_name;
	private String goods_thumb;
	private List<String> images;
	private String shop_price_formated;
	private String market_price;
	/**
	 * Check for null before reading the member rank or price.
	 */
	private rankPrice rank_price;// 会员价，未登录为null
	private int cart;// 购物车商品数
	/**
	 * Stock arrives as a string, so it must be parsed before any numeric comparison.
	 */
	private String goods_number;// 库存
	/**
	 * One entry per selectable value; entries that share a name form one choice group, as
	 * GoodsProperty describes.
	 */
	private List<GoodsProperty> goods_property;
	private List<goodsattr> goods_attr;
	private List<String> goods_desc_image2;
	private goodsComment comment;
	private List<Goods> recommend_goods;
	/**
	 * The seconds remaining at the moment the server answered.
	 */
	private int left_time;// 团购剩余秒数
	private String zhekou;
	private String is_discount;
	private String is_pay_points;
	// 以下本地设置
	private double goods_price;
	private double goods_market_price;
	private String score;

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public List<String> getImages() {
		return images;
	}

	public String getShop_price_formated() {
		return shop_price_formated;
	}

	public String getMarket_price() {
		return market_price;
	}

	public rankPrice getRank_price() {
		return rank_price;
	}

	public int getCart() {
		return cart;
	}

	public void setCart(int cart) {
		this.cart = cart;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public List<GoodsProperty> getGoods_property() {
		return goods_property;
	}

	public List<goodsattr> getGoods_attr() {
		return goods_attr;
	}

	public List<String> getGoods_desc_image2() {
		return goods_desc_image2;
	}

	public goodsComment getComment() {
		return comment;
	}

	public List<Goods> getRecommend_goods() {
		return recommend_goods;
	}

	public int getLeft_time() {
		return left_time;
	}

	public String getZhekou() {
		return zhekou;
	}

	public String getIs_discount() {
		return is_discount;
	}

	public String getIs_pay_points() {
		return is_pay_points;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public double getGoods_market_price() {
		return goods_market_price;
	}

	public void setGoods_market_price(double goods_market_price) {
		this.goods_market_price = goods_market_price;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * A member-rank name and its price, both kept as strings from the server.
	 */
	public static class rankPrice {
		private String rank_name;
		private String price;

		public String getRank_name() {
			return rank_name;
		}

		public String getPrice() {
			return price;
		}
	}

	/**
	 * The review summary: the count exactly as the server sends it, and the reviews included in
	 * this response.
	 */
	public static class goodsComment {
		private String count;
		private List<Comment> list;

		public String getCount() {
			return count;
		}

		public List<Comment> getList() {
			return list;
		}
	}
}
