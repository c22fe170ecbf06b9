/*
 * Holds two lists side by side, one of Classfy and one of brand, with plain getters and setters.
 * Both lists start null, and each setter keeps the caller's list reference.
 */
package com.lanvano.bean;

import java.util.List;

public class Classfysecond {
	private List<Classfy> category_list;
	private List<brand> brand_list;

	public List<Classfy> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(List<Classfy> category_list) {
		this.category_list = category_list;
	}

	public List<brand> getBrand_list() {
		return brand_list;
	}

	public void setBrand_list(List<brand> brand_list) {
		this.brand_list = brand_list;
	}
}
