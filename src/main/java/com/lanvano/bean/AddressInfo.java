/*
 * Holds one shipping address parsed from the server. Province, city and district are kept as
 * separate strings, and the address list joins them in front of the street address.
 */
package com.lanvano.bean;

import java.io.Serializable;

/**
 * 收货地址（consignee_list.php 的元素，也是订单里的 consignee）
 */
public class AddressInfo implements Serializable {
	private String address_id;
	private String consignee;
	private String tel;
	private String address;
	/**
	 * email and location have setters only, with no getters here.
	 */
	private String email;
	private String province;
	private String city;
	private String district;
	private String location;// 仅本地显示用

	/**
	 * 没有地址id即还没有收货地址
	 */
	public boolean getIsNull() {
		// An address with every other field filled in but no id still counts as no address.
		return address_id == null || address_id.length() == 0;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
