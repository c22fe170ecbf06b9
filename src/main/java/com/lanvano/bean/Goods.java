/*
 * Mutable, serializable record of one goods item whose prices, counts and flags are all kept as
 * strings, with no parsing or arithmetic here. Next to the scalar fields it carries
 * property-selection state in prolist, proMap and prochoose. The two maps are created with each
 * instance and can be swapped by their setters. initPrope replaces both maps outright, so callers
 * that cached the old map references keep seeing the old contents.
 */
package com.lanvano.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Goods implements Serializable {

	/**
	 * Fields with no access modifier are package-private, so other classes in com.lanvano.bean can
	 * read or write them directly without going through the setters.
	 */
	String goods_id;
	String goods_name;
	private String market_price;
	private String watermark_img;
	String price;
	String image;
	String shop_price;
	String rec_id;
	String score;
	private String promote_price;
	private String goods_brief;
	private String is_best;
	private String gmt_end_time;
	private String zhekou;
	private String jiesheng;
	private String count1;
	private String goods_number;
	private String type;
	String is_pay_points;
	String is_discount;
	String exchange_integral;
	/**
	 * Created eagerly so that getProchoose and getProMap return a usable empty map on a fresh
	 * instance rather than null.
	 */
	private Map<String, Integer> prochoose = new HashMap<String, Integer>();
	private Map<String, List<GoodsProperty>> proMap = new HashMap<String, List<GoodsProperty>>();
	/**
	 * Unlike the maps, prolist has no initializer and stays null until setProlist is called.
	 */
	private List<GoodsProperty> prolist;
	public String getWatermark_img() {
		return watermark_img;
	}

	public void setWatermark_img(String watermark_img) {
		this.watermark_img = watermark_img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getGoods_brief() {
		return goods_brief;
	}

	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}

	public String getIs_best() {
		return is_best;
	}

	public void setIs_best(String is_best) {
		this.is_best = is_best;
	}

	public String getGmt_end_time() {
		return gmt_end_time;
	}

	public void setGmt_end_time(String gmt_end_time) {
		this.gmt_end_time = gmt_end_time;
	}

	public String getZhekou() {
		return zhekou;
	}

	public void setZhekou(String zhekou) {
		this.zhekou = zhekou;
	}

	public String getJiesheng() {
		return jiesheng;
	}

	public void setJiesheng(String jiesheng) {
		this.jiesheng = jiesheng;
	}

	public String getCount1() {
		return count1;
	}

	public void setCount1(String count1) {
		this.count1 = count1;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public Map<String, Integer> getProchoose() {
		return prochoose;
	}

	/**
	 * Stores the given reference as it is; passing null makes getProchoose return null until
	 * initPrope or another set runs.
	 */
	public void setProchoose(Map<String, Integer> prochoose) {
		this.prochoose = prochoose;
	}

	public Map<String, List<GoodsProperty>> getProMap() {
		return proMap;
	}

	public void setProMap(Map<String, List<GoodsProperty>> proMap) {
		this.proMap = proMap;
	}

	public List<GoodsProperty> getProlist() {
		return prolist;
	}

	public void setProlist(List<GoodsProperty> prolist) {
		this.prolist = prolist;
	}

	/**
	 * Assigns new empty HashMaps rather than clearing the old ones, so a map obtained earlier
	 * through getProMap or getProchoose keeps its old entries and is no longer linked to this
	 * object. prolist is left untouched.
	 */
	public void initPrope() {
		proMap = new HashMap<String, List<GoodsProperty>>();
		prochoose = new HashMap<String, Integer>();
	}

	/**
	 * Leaves every string field null; only the two maps are non-null after construction.
	 */
	public Goods() {
	}

	/**
	 * Sets only the name and the thumbnail. goods_thumb is declared further down, which makes no
	 * difference because it has no initializer.
	 */
	public Goods(String goods_name, String goods_thumb) {
		this.goods_name = goods_name;
		this.goods_thumb = goods_thumb;
	}

	String goods_thumb;

	public String getExchange_integral() {
		return exchange_integral;
	}

	public void setExchange_integral(String exchange_integral) {
		this.exchange_integral = exchange_integral;
	}

	public String getIs_pay_points() {
		return is_pay_points;
	}

	public void setIs_pay_points(String is_pay_points) {
		this.is_pay_points = is_pay_points;
	}

	public String getIs_discount() {
		return is_discount;
	}

	public void setIs_discount(String is_discount) {
		this.is_discount = is_discount;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
