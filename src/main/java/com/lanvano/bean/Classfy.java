/*
 * A goods category node from the server. It carries a row of goods for the home page and child
 * categories for the category grid, plus local flags for lazily loaded second-level data.
 */
package com.lanvano.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类
 */
public class Classfy implements Serializable {
	private String id;
	private String name;
	private String image;
	private List<Goods> goods_list;// 首页分类行的商品
	private List<Classfy> children;// 二级分类下的三级分类（分类页的图标格子）
	// 以下本地使用：二级分类是否已加载及其数据
	private boolean isload = false;
	/**
	 * Being transient, this is not kept through serialization, while isload is kept.
	 */
	private transient Classfysecond classfysecond;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public List<Goods> getGoods_list() {
		return goods_list;
	}

	public List<Classfy> getChildren() {
		return children;
	}

	public boolean isIsload() {
		return isload;
	}

	public void setIsload(boolean isload) {
		this.isload = isload;
	}

	public Classfysecond getClassfysecond() {
		return classfysecond;
	}

	public void setClassfysecond(Classfysecond classfysecond) {
		this.classfysecond = classfysecond;
	}
}
