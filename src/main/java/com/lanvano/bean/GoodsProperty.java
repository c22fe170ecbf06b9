/*
 * One selectable value of a goods property. Callers group entries by name to build each choice
 * set, and the nested value carries the id, the label and the extra price that this choice adds.
 */
package com.lanvano.bean;

import java.io.Serializable;

/**
 * 商品属性的一个可选值，name 相同的为一组
 */
public class GoodsProperty implements Serializable {
	private String name;
	private propertyValue values;

	public String getName() {
		return name;
	}

	public propertyValue getValues() {
		return values;
	}

	public static class propertyValue implements Serializable {
		private String id;
		private String label;
		private String price;// 加价

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public String getPrice() {
			return price;
		}
	}
}
