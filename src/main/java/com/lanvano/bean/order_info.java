/*
 * A serializable order record shared by several order endpoints, so any one response fills only
 * some of its fields. goods and goods_list both hold line items under different keys. Identity
 * rests on order_id alone, so objects for the same order fetched from different calls compare
 * equal and collapse into one entry in sets or maps.
 */
package com.lanvano.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单（add_to_order.php、order_info.php、my_order.php 的数据）
 */
public class order_info implements Serializable {
	private String order_id;
	private String order_sn;
	private String order_time;
	private String total;
	private String total_fee;
	private String status;// 订单状态,支付状态,配送状态
	private AddressInfo consignee;
	private List<cart_bean> goods;
	private List<cart_bean> goods_list;
	private String how_oos;
	private String inv_payee;
	private String postscript;
	private String pay_id;
	private String order_max_integral;
	private String your_integral;
	private String shipping_name;
	private String invoice_no;
	private int num;// 商品种数，本地设置

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof order_info)) {
			return false;
		}
		String id = ((order_info) o).order_id;
		// Two orders that both lack an id are equal. Because instanceof is used, a subclass
		// instance can equal a base instance.
		return order_id == null ? id == null : order_id.equals(id);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, the same as every other null-id order it equals.
		return order_id == null ? 0 : order_id.hashCode();
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getTotal() {
		return total;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public AddressInfo getConsignee() {
		return consignee;
	}

	public void setConsignee(AddressInfo consignee) {
		this.consignee = consignee;
	}

	public List<cart_bean> getGoods() {
		return goods;
	}

	public List<cart_bean> getGoods_list() {
		return goods_list;
	}

	public String getHow_oos() {
		return how_oos;
	}

	public String getInv_payee() {
		return inv_payee;
	}

	public String getPostscript() {
		return postscript;
	}

	public String getPay_id() {
		return pay_id;
	}

	public String getOrder_max_integral() {
		return order_max_integral;
	}

	public String getYour_integral() {
		return your_integral;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public String getInvoice_no() {
		return invoice_no;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
