/*
 * Mutable, serializable row of cart or order data that mixes server values with on-screen state.
 * Prices are doubles and goods_number is an int, while subtotal and score stay strings, and
 * nothing in the class computes one value from another. The selection, edit, submit and comment
 * fields carry defaults that a fresh item starts with. The property maps, like those in Goods, are
 * created eagerly and are replaced only through their setters.
 */
package com.lanvano.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class cart_bean implements Serializable {

	private String goods_attr;
	private String rec_id;
	private String goods_id;
	private double goods_price;
	public String getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	private String goods_name;
	private String subtotal;
	private String goods_thumb;
	/**
	 * Defaults to true, so every new item starts selected until setChoose(false) is called.
	 */
	private boolean isChoose = true;
	private int goods_number;
	private double market_price;

	private boolean isEdit = false;

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public cart_bean() {
	}

	/**
	 * Sets the name, thumbnail, quantity and score only. The prices stay 0.0, rec_id and goods_id
	 * stay null, and the other fields keep their declared defaults.
	 */
	public cart_bean(String goods_name, String goods_thumb, int goods_number,
			String score) {
		this.goods_name = goods_name;
		this.goods_thumb = goods_thumb;
		this.goods_number = goods_number;
		this.score = score;
	}

	public int getEditNum() {
		return editNum;
	}

	public void setEditNum(int editNum) {
		this.editNum = editNum;
	}

	private int is_comment;

	/**
	 * Starts at 5, so an item whose score is never set still reports 5 rather than 0.
	 * setComment_score accepts any int without a range check.
	 */
	private int comment_score = 5;
	private String comment_content;

	public boolean isIssubmit() {
		return issubmit;
	}

	public void setIssubmit(boolean issubmit) {
		this.issubmit = issubmit;
	}

	/**
	 * Kept separate from goods_number; no code here copies one into the other, so callers must do
	 * that themselves.
	 */
	private int editNum = 0;

	public int getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(int is_comment) {
		this.is_comment = is_comment;
	}

	public int getComment_score() {
		return comment_score;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public void setComment_score(int comment_score) {
		this.comment_score = comment_score;
	}

	/**
	 * Public and eagerly created, so callers that add to it directly or through the getter reach
	 * the same list. The setter replaces the list, and a null argument makes the getter return
	 * null.
	 */
	public ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	public ArrayList<ImageItem> getTempSelectBitmap() {
		return tempSelectBitmap;
	}

	public void setTempSelectBitmap(ArrayList<ImageItem> tempSelectBitmap) {
		this.tempSelectBitmap = tempSelectBitmap;
	}

	private String score;
	private List<GoodsProperty> prolist;
	private boolean issubmit = false;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<GoodsProperty> getProlist() {
		return prolist;
	}

	public void setProlist(List<GoodsProperty> prolist) {
		this.prolist = prolist;
	}

	/**
	 * Created per instance so the getters never return null on a fresh object. There is no reset
	 * method here, so clearing them means calling the setters with new maps.
	 */
	private Map<String, Integer> prochoose = new HashMap<String, Integer>();
	private Map<String, List<GoodsProperty>> proMap = new HashMap<String, List<GoodsProperty>>();

	public Map<String, Integer> getProchoose() {
		return prochoose;
	}

	public void setProchoose(Map<String, Integer> prochoose) {
		this.prochoose = prochoose;
	}

	public Map<String, List<GoodsProperty>> getProMap() {
		return proMap;
	}

	public void setProMap(Map<String, List<GoodsProperty>> proMap) {
		this.proMap = proMap;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}
}
