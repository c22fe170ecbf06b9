/*
 * One region row from ecs_region. toString returns the name, so adapters that use String.valueOf,
 * such as ArrayWheelAdapter, display the name directly.
 */
package com.lanvano.bean;

import java.io.Serializable;

/**
 * 地区（省、市、区），对应表 ecs_region 的一行
 */
public class cityName implements Serializable {
	private String region_name;
	/**
	 * Refers to the enclosing region's region_id; it has no getter here.
	 */
	private int parent_id;
	private int region_id;

	public cityName(String region_name, int parent_id, int region_id) {
		this.region_name = region_name;
		this.parent_id = parent_id;
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public int getRegion_id() {
		return region_id;
	}

	@Override
	public String toString() {
		return region_name;
	}
}
