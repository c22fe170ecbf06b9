/*
 * Central table of server endpoint strings. Every endpoint is built by appending a relative script
 * path to Common_Http, so changing that one base changes all of them. The paths are grouped by
 * prefix into cart/, order/, user/ and root-level scripts. The class holds only static fields, so
 * although it is Serializable, an instance carries no state.
 */
package com.lanvano.bean;

import java.io.Serializable;

public class URLs implements Serializable {

	private final static String URL_SPLITTER = "/";
	private final static String URL_UNDERLINE = "_";
	/**
	 * HOST, HTTPS and HTTP are standalone values. Common_Http is a full literal and does not use
	 * them, so editing these three leaves every endpoint below unchanged.
	 */
	public final static String HOST = "www.oschina.net";
	public final static String HTTPS = "https://";
	public final static String HTTP = "http://";

	/**
	 * All fields here are static final Strings built from literals, which makes them compile-time
	 * constants that javac copies into the classes that use them. After changing this base, those
	 * classes must be recompiled too, or they keep the old value.
	 */
	public final static String Common_Http = "https://www.shop.example/api/phone/";
	/**
	 * The endpoints under the cart/ prefix start here. Each one is the base plus a path; for
	 * example, CART_NUM becomes Common_Http followed by cart/cart_number.php.
	 */
	public final static String CART_NUM = Common_Http + "cart/cart_number.php";
	public final static String ADDCART = Common_Http + "cart/add_to_cart.php";
	public final static String MyCART = Common_Http + "cart/cart.php";
	public final static String DELECTCART = Common_Http
			+ "cart/delete_from_cart.php";
	public final static String UPDATECART = Common_Http + "cart/update_cart.php";

	/**
	 * CREATORDER and UPDATEORDER use the order/ prefix. ORDERCREAT, ORDERSURE, ORDERINFO and
	 * ORDERCANCLE, despite their names, point to root or user/ scripts instead.
	 */
	public final static String CREATORDER = Common_Http
			+ "order/add_to_order.php";
	public final static String UPDATEORDER = Common_Http
			+ "order/update_order.php";

	public final static String CLASSIFY = Common_Http + "category_a.php";
	public final static String CLASSIFY2 = Common_Http + "category_b.php";
	public final static String SEARCH = Common_Http + "search.php";
	public final static String GOODSDETAIL = Common_Http + "goods.php";
	public final static String GETPROPERTY = Common_Http + "property.php";
	public final static String UPDATEPROPERTY = Common_Http
			+ "cart/update_property.php";
	public final static String COLLECTADD = Common_Http + "collect.php";
	public final static String COLLECTDELECT = Common_Http
			+ "user/delete_collection.php";
	public final static String IS_REGISTERED = Common_Http+"is_registered.php";
	public final static String REGIST = Common_Http + "register.php";
	public final static String MYORDER = Common_Http + "user/my_order.php";
	public final static String COMMENTSLIST = Common_Http + "comment_list.php";
	public final static String COMMENT_ADD = Common_Http + "comment_add.php";
	public final static String PUSHINFO = Common_Http + "user/set_tags.php";
	public final static String ORDERCREAT = Common_Http + "order.php";
	public final static String GETHEEPAYID = Common_Http + "heepay.php";
	public final static String ORDERSURE = Common_Http
			+ "user/order_confirm.php";
	public final static String ORDERINFO = Common_Http + "user/order_info.php";
	public final static String HOME = Common_Http + "index_2.php";
	public final static String LOGIN = Common_Http + "login.php";
	public final static String LOGINOUT = Common_Http + "logout.php";
	public final static String LOGINBYOTHERS = Common_Http + "oath_login.php";
	public final static String EDITPASSWORD = Common_Http + "user/edit_password.php";
	public final static String GETPASSWORD = Common_Http + "get_password.php";
	public final static String MYCOLLECT = Common_Http + "user/collection_list.php";
	public final static String MYSCORE = Common_Http + "user/my_points.php";
	public final static String MYMONEY = Common_Http + "user/my_money.php";
	public final static String MYMONEY_DETAIL = Common_Http + "user/money_detail.php";
	public final static String MYSCORE_DETAIL = Common_Http + "user/points_detail.php";
	public final static String SAVE_APP_INFO = Common_Http + "user/save_app_info.php";
	public final static String CHECK_EMAIL = Common_Http + "check_email.php";
	
	
	/**
	 * The address constants are split between two prefixes. ADDRESSLIST and ADDRESSADD use order/,
	 * while ADDRESSDELECT, EDIT_CONSIGNEE and CHANGE_CONSIGNEE use user/, so a change to one
	 * prefix affects only part of this group.
	 */
	public final static String ADDRESSLIST = Common_Http + "order/consignee_list.php";
	public final static String ADDRESSDELECT = Common_Http + "user/drop_consignee.php";
	public final static String ADDRESSADD = Common_Http + "order/add_consignee.php";
	public final static String EDIT_CONSIGNEE = Common_Http + "user/edit_consignee.php";
	public final static String ORDERCANCLE = Common_Http + "user/cancel_order.php";
	public final static String PROLIST = Common_Http + "pro_list.php";
	public final static String SEARCHKEYWORDS = Common_Http + "search_keywords.php";
	public final static String CHANGE_CONSIGNEE = Common_Http + "user/change_consignee.php";
	public final static String GOODSList = Common_Http + "list.php";
	public final static String EXCHANGE = Common_Http + "exchange.php";
	public final static String SCORE_CREATORDER = Common_Http + "order/exchange_order.php";
	public final static String SCOREGOODSDETAIL = Common_Http + "exchange_buy.php";
	public final static String VERSION = Common_Http + "check_version.php";
}
