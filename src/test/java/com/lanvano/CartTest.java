/*
 * Covers the shopping cart and the checkout that follows it: cart rows, choosing rows and the
 * running total, quantity and property edits, deletion, turning chosen rows into an order, filling
 * in that order, and the payment ways. Carts are seeded through `add`, which calls the server
 * directly, and are read back with `cartLine` or `order` so that every UI assertion is matched
 * against server state. `row` scrolls a list position into view before returning its view, so all
 * row lookups go through it. `checkout` chains the cart tab and 结算 to produce an
 * `OrderCheckActivity`, which the payment tests build on.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.lanvano.app.AppContext;
import com.lanvano.bean.order_info;
import com.lanvano.contrl.adapter.PayWayAdapter;
import com.lanvano.view.activity.AddressListActivity;
import com.lanvano.view.activity.GoodsDetailActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.MyCartActivity;
import com.lanvano.view.activity.OrderCheckActivity;
import com.lanvano.view.activity.OrderListActivity;
import com.lanvano.view.activity.PayByWapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends JobTest {

	static ListView cartList(View root) {
		// The pull-to-refresh wrapper is not itself a `ListView`; rows live in the list it wraps.
		return ((PullToRefreshListView) view(root, R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The shown row of the list at an adapter position, scrolled into view. */
	static View row(ListView list, int position) {
		// Header views shift adapter positions, so they are added first. Only visible rows have
		// child views, so after scrolling the child index is the list position minus the first
		// visible one.
		int p = position + list.getHeaderViewsCount();
		list.setSelection(p);
		idle();
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	static JSONObject cartLine(int i) throws Exception {
		return data("cart/cart.php").getJSONArray("list").getJSONObject(i);
	}

	static void add(String goods, int n, String spec) throws Exception {
		// Quantity goes over the wire as a string, and an empty `spec` is used for goods without
		// properties. Anything but status 1 fails the test during setup.
		assertEquals(1, api(AppContext.PHPSESSID, "cart/add_to_cart.php", "id", goods, "number", "" + n, "spec", spec).getInt("status"));
	}

	/** Opens a goods shown on the home page and taps the cart icon of its detail. */
	static GoodsDetailActivity cartFromGoods(MainActivity main, String name) {
		View v = waitForText(main, name);
		// The goods title text is not clickable itself, so the loop climbs parents until it
		// reaches the view that has the click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		GoodsDetailActivity detail = next(main);
		click(detail, R.id.ivright);
		return detail;
	}

	/** Cart tab → 结算 → the order screen (add_to_order.php made the order). */
	static OrderCheckActivity checkout(MainActivity main) {
		click(main, R.id.ll3);
		View root = main.getWindow().getDecorView();
		// 结算(0) means the cart has not loaded or nothing is chosen; waiting past it ensures 结算
		// submits real rows.
		waitFor("cart", () -> !text(root, R.id.btsubmit).equals("结算(0)"));
		click(main, R.id.btsubmit);
		waitForToast("订单提交成功");
		return next(main);
	}

	static JSONObject order(OrderCheckActivity check) throws Exception {
		// The order screen receives its order as the "order" extra; its id is used to fetch the
		// server's view of the order.
		order_info o = (order_info) check.getIntent().getSerializableExtra("order");
		return data("user/order_info.php", "order_id", o.getOrder_id());
	}

	/** Cart tab: rows, choosing rows and all with the total following, refresh, the empty cart's way home. */
	@Test
	public void cartRowsChoiceAndEmptyCart() throws Exception {
		MainActivity main = launchAs(newUser());
		add("7", 2, "");
		add("1", 1, "[102,106]");
		// These are 2 + 1 + 6 units in 8 rows; the title counts units, hence 购物车(9), and every row
		// starts out chosen.
		for (String g : new String[] { "9", "10", "13", "14", "4", "2" }) {
			add(g, 1, "[401,201]");
		}
		click(main, R.id.ll3);
		View root = main.getWindow().getDecorView();
		waitFor("cart", () -> text(root, R.id.tvtitle).equals("购物车(9)"));
		assertEquals("共计：￥1310.00", text(root, R.id.tvtotal));
		assertEquals("结算(9)", text(root, R.id.btsubmit));
		ListView list = cartList(root);
		View r0 = row(list, 0);
		assertEquals("声悦 无线蓝牙耳机", text(r0, R.id.tvtitle));
		assertEquals("¥299.0", text(r0, R.id.tvprice));
		assertEquals("2", text(r0, R.id.tvnum));
		// Thumbnails load asynchronously; a width of 300 shows the real image has replaced any
		// placeholder.
		waitFor("thumb", () -> ((ImageView) view(row(list, 0), R.id.image)).getDrawable().getIntrinsicWidth() == 300);
		assertEquals("颜色:黑色;尺码:XL", text(row(list, 1), R.id.tvarr));
		((CheckBox) view(row(list, 0), R.id.cb)).performClick();
		// Unchecking row 0 removes its 2 × 299 = 598: 1310 − 598 = 712, and 9 − 2 = 7 units left
		// to settle.
		assertEquals("共计：￥712.00", text(root, R.id.tvtotal));
		assertEquals("结算(7)", text(root, R.id.btsubmit));
		// Scrolling through the other rows pushes row 0 out of view and back, checking that its
		// unchecked state and the total survive view recycling.
		for (int i = 1; i < 8; i++) {
			row(list, i);
		}
		assertFalse(((CheckBox) view(row(list, 0), R.id.cb)).isChecked());
		assertEquals("共计：￥712.00", text(root, R.id.tvtotal));
		// With one row unchecked, the first tap chooses all rows and the second clears every
		// choice.
		click(main, R.id.llchoose_all);
		assertEquals("结算(9)", text(root, R.id.btsubmit));
		click(main, R.id.llchoose_all);
		assertEquals("共计：￥0.00", text(root, R.id.tvtotal));
		assertEquals("结算(0)", text(root, R.id.btsubmit));
		// One more unit of goods 13 adds 59, giving 1369 and 10 units after the pull refresh.
		add("13", 1, "");
		pull(view(root, R.id.pull_refresh_list));
		waitFor("refresh", () -> text(root, R.id.tvtitle).equals("购物车(10)"));
		assertEquals("共计：￥1369.00", text(root, R.id.tvtotal));
		JSONArray rows = data("cart/cart.php").getJSONArray("list");
		// Rows are deleted on the server, not through the UI, so only the pull refresh can reveal
		// the empty cart.
		for (int i = 0; i < rows.length(); i++) {
			api(AppContext.PHPSESSID, "cart/delete_from_cart.php", "id", rows.getJSONObject(i).getString("rec_id"));
		}
		pull(view(root, R.id.pull_refresh_list));
		waitFor("empty cart", () -> findText(root, "购物车还是空的") != null);
		assertEquals("购物车(0)", text(root, R.id.tvtitle));
		// The empty cart's button switches to the home tab, whose search bar text then shows.
		view(root, R.id.bthome).performClick();
		idle();
		assertNull(findText(root, "购物车还是空的"));
		assertNotNull(findText(root, "搜索商品"));
	}
	/** Quantity from a goods detail's cart: + and - go through update_cart.php, never below 1. */
	@Test
	public void changeQuantity() throws Exception {
		MainActivity main = launchAs(newUser());
		add("10", 1, "");
		MyCartActivity cart = next(cartFromGoods(main, "山野 内蒙风干牛肉干"));
		View root = cart.getWindow().getDecorView();
		waitFor("cart", () -> text(root, R.id.tvtitle).equals("购物车(1)"));
		ListView list = cartList(root);
		// At quantity 1 the minus button is refused with a toast instead of calling
		// update_cart.php.
		view(row(list, 0), R.id.iv_reduce).performClick();
		waitForToast("数量不能少于1");
		view(row(list, 0), R.id.iv_add).performClick();
		waitFor("plus", () -> text(root, R.id.tvtitle).equals("购物车(2)"));
		assertEquals("2", text(row(list, 0), R.id.tvnum));
		// Two units cost 136, so goods 10 is priced at 68 each.
		assertEquals("共计：￥136.00", text(root, R.id.tvtotal));
		assertEquals(2, cartLine(0).getInt("goods_number"));
		view(row(list, 0), R.id.iv_reduce).performClick();
		waitFor("minus", () -> text(root, R.id.tvtitle).equals("购物车(1)"));
		assertEquals(1, cartLine(0).getInt("goods_number"));
		click(cart, R.id.ivback);
		assertTrue(cart.isFinishing());
	}

	/** 结算, then Back out of the cart screen before add_to_order.php answers: no crash, and the order took the row. */
	@Test
	public void leaveCartWhileOrdering() throws Exception {
		MainActivity main = launchAs(newUser());
		add("10", 1, "");
		MyCartActivity cart = next(cartFromGoods(main, "山野 内蒙风干牛肉干"));
		View root = cart.getWindow().getDecorView();
		waitFor("cart", () -> text(root, R.id.tvtitle).equals("购物车(1)"));
		cart.findViewById(R.id.btsubmit).performClick();
		// Dismisses the progress dialog while add_to_order.php is still outstanding, so the screen
		// can be left and destroyed mid-request.
		ShadowDialog.getLatestDialog().onBackPressed();
		cart.findViewById(R.id.ivback).performClick();
		new Instrumentation().callActivityOnDestroy(cart);
		// `requesting()` turning false means the pending request completed after the activity was
		// destroyed; the emptied server cart proves it still took the row.
		waitFor("order made", () -> !requesting());
		idle();
		assertEquals(0, data("cart/cart.php").getJSONArray("list").length());
	}

	/** Delete in edit mode after confirming; the emptied cart's button goes home. */
	@Test
	public void deleteRow() throws Exception {
		MainActivity main = launchAs(newUser());
		add("10", 1, "");
		add("13", 2, "");
		MyCartActivity cart = next(cartFromGoods(main, "山野 内蒙风干牛肉干"));
		View root = cart.getWindow().getDecorView();
		waitFor("cart", () -> text(root, R.id.tvtitle).equals("购物车(3)"));
		ListView list = cartList(root);
		view(row(list, 0), R.id.btedit).performClick();
		view(row(list, 0), R.id.btdelect).performClick();
		// bt2 cancels the confirmation, leaving the row in place; the second attempt confirms with
		// bt1.
		answer("确定从购物车中移除？", R.id.bt2);
		view(row(list, 0), R.id.btdelect).performClick();
		answer("确定从购物车中移除？", R.id.bt1);
		waitForToast("删除成功");
		assertEquals("购物车(2)", text(root, R.id.tvtitle));
		// Only goods 13 remains, 2 units at 59 each, so 118.
		assertEquals("共计：￥118.00", text(root, R.id.tvtotal));
		assertEquals("13", cartLine(0).getString("goods_id"));
		view(row(list, 0), R.id.btedit).performClick();
		view(row(list, 0), R.id.btdelect).performClick();
		answer("确定从购物车中移除？", R.id.bt1);
		waitFor("empty", () -> findText(root, "购物车还是空的") != null);
		click(cart, R.id.bthome);
		Intent home = shadowOf(cart).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Going home uses `FLAG_ACTIVITY_CLEAR_TOP`, returning to the existing main screen instead
		// of stacking a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** In edit mode the properties text opens the property chooser; the choice goes to update_property.php. */
	@Test
	public void changeProperties() throws Exception {
		MainActivity main = launchAs(newUser());
		add("1", 1, "[101,104]");
		click(main, R.id.ll3);
		View root = main.getWindow().getDecorView();
		waitFor("cart", () -> text(root, R.id.tvtitle).equals("购物车(1)"));
		ListView list = cartList(root);
		view(row(list, 0), R.id.btedit).performClick();
		// 完成 leaves edit mode, so the properties text tapped next must open nothing and no popup
		// appears.
		view(row(list, 0), R.id.tvfinish).performClick();
		view(row(list, 0), R.id.tvarr).performClick();
		idle();
		assertNull(pop());
		view(row(list, 0), R.id.btedit).performClick();
		view(row(list, 0), R.id.tvarr).performClick();
		waitFor("chooser", () -> pop() != null);
		View pop = pop().getContentView();
		pop.findViewById(R.id.btaddcart).performClick();
		// Committing the chooser without picking properties is refused with 请选择属性 before any
		// request.
		waitForToast("请选择属性");
		findText(pop, "天蓝").performClick();
		findText(pop, "XL").performClick();
		pop.findViewById(R.id.btaddcart).performClick();
		waitForToast("修改成功");
		waitFor("new price", () -> text(root, R.id.tvtotal).equals("共计：￥94.00"));
		assertEquals("颜色:天蓝;尺码:XL", text(row(list, 0), R.id.tvarr));
		// The server keeps properties one per line; the row shows them joined with ";".
		assertEquals("颜色:天蓝\n尺码:XL", cartLine(0).getString("goods_attr"));
	}

	/** 结算 sends the chosen rows to add_to_order.php and opens the order with its goods. */
	@Test
	public void checkOutChosenRows() throws Exception {
		MainActivity main = launchAs(newUser());
		add("10", 1, "");
		add("13", 2, "");
		add("14", 1, "");
		click(main, R.id.ll3);
		View root = main.getWindow().getDecorView();
		waitFor("cart", () -> text(root, R.id.tvtitle).equals("购物车(4)"));
		// The cart opens with every row chosen, so this first tap clears them and 结算 is refused
		// with 请选择商品.
		click(main, R.id.llchoose_all);
		click(main, R.id.btsubmit);
		waitForToast("请选择商品");
		click(main, R.id.llchoose_all);
		((CheckBox) view(row(cartList(root), 2), R.id.cb)).performClick();
		// Row 2 (goods 14) is unchecked, leaving 68 + 2 × 59 = 186 for the order; goods 14 stays
		// in the cart afterwards.
		click(main, R.id.btsubmit);
		waitForToast("订单提交成功");
		OrderCheckActivity check = next(main);
		assertEquals("填写订单", text(check, R.id.tvtitle));
		assertEquals("订单总计:￥186.00", text(check, R.id.tvtotal));
		assertEquals(2, ((ListView) check.findViewById(R.id.lvgoods)).getAdapter().getCount());
		// A freshly made order reports status "0,0,0"; after update_order.php it becomes "1,0,0".
		assertEquals("0,0,0", order(check).getString("status"));
		assertEquals("14", cartLine(0).getString("goods_id"));
	}

	/** Address picked from the list, out-of-stock choice, invoice, points up to the maximum (blanks around them ignored), message; update_order.php takes them. */
	@Test
	public void fillInOrder() throws Exception {
		// Runs as an existing account that holds 100 points, so everything it creates is undone in
		// the finally block, leaving that account's orders and addresses as they were.
		MainActivity main = launchAs("lisi");
		add("10", 1, "");
		OrderCheckActivity check = checkout(main);
		String addr = null;
		try {
			// 100 points can all be used on this order and are worth 1.0.
			assertEquals("您拥有100积分,本单可使用100,抵扣1.0元", text(check, R.id.tvscore));
			click(check, R.id.btsure);
			waitForToast("请填写收货地址");
			addr = address("王五", "4", "12", "107", "体育西路1号");
			click(check, R.id.rladdress);
			AddressListActivity list = next(check);
			ListView lv = (ListView) list.findViewById(R.id.lvaddress);
			waitFor("addresses", () -> lv.getAdapter().getCount() > 1);
			lv.performItemClick(null, 0, 0);
			returnResult(list, check);
			assertEquals("收货人：王五", text(check, R.id.tvname));
			assertEquals("收货地址：广东广州天河区体育西路1号", text(check, R.id.tvaddress));
			click(check, R.id.rlshort);
			Dialog less = ShadowDialog.getLatestDialog();
			less.findViewById(R.id.rb3).performClick();
			less.findViewById(R.id.bt1).performClick();
			assertEquals("与店主协商", text(check, R.id.tvshort));
			click(check, R.id.cb_invoice);
			type(check, R.id.etinvoice, "示例公司");
			type(check, R.id.etmessage, "周末送货");
			click(check, R.id.cb_score);
			// Blanks around the number are ignored, so " 101 " is refused just like 101.
			type(check, R.id.etscore, " 101 ");
			click(check, R.id.btsure);
			waitForToast("使用积分数不得大于100");
			// Clearing toasts makes the next wait depend on a new refusal rather than the one
			// already shown.
			ShadowToast.reset();
			type(check, R.id.etscore, "101");
			click(check, R.id.btsure);
			waitForToast("使用积分数不得大于100");
			type(check, R.id.etscore, "100");
			click(check, R.id.btsure);
			// After update_order.php accepts the order, the same button changes to 去支付 for the
			// payment step.
			waitFor("submitted", () -> text(check, R.id.btsure).equals("去支付"));
			JSONObject o = order(check);
			assertEquals("1,0,0", o.getString("status"));
			assertEquals("王五", o.getJSONObject("consignee").getString("consignee"));
			assertEquals("与店主协商", o.getString("how_oos"));
			assertEquals("示例公司", o.getString("inv_payee"));
			assertEquals("周末送货", o.getString("postscript"));
			assertEquals("100", o.getString("integral"));
			assertEquals("5", o.getString("pay_id"));
		} finally {
			// Runs whether or not an assertion failed; the address is dropped only if it was
			// created.
			api(AppContext.PHPSESSID, "user/cancel_order.php", "order_id", order(check).getString("order_id"));
			if (addr != null) {
				api(AppContext.PHPSESSID, "user/drop_consignee.php", "id", addr);
			}
		}
	}

	/** Huifubao, the way the screen offers: heepay.php, then the Heepay service; unpaid says so, paid leads to the orders. */
	@Test
	public void payByHuifubao() throws Exception {
		MainActivity main = launchAs(newUser());
		address("王五", "4", "12", "107", "体育西路1号");
		add("13", 1, "");
		OrderCheckActivity check = checkout(main);
		// The first pay-way row is the only one offered by default, and its pay id 5 is the one
		// stored with the order.
		View pay = ((ListView) check.findViewById(R.id.lvpay_way)).getChildAt(0);
		assertEquals("储蓄卡信用卡支付,无需开通网银", text(pay, R.id.tv_intro));
		click(check, R.id.btsure);
		waitForToast("未支付");
		assertEquals("5", order(check).getString("pay_id"));
		// A static flag on the Heepay helper decides whether payment succeeds. It is reset in the
		// finally block so other tests keep the unpaid default.
		HeepayServiceHelper.paid = true;
		try {
			click(check, R.id.btsure);
			waitForToast("支付成功");
		} finally {
			HeepayServiceHelper.paid = false;
		}
		// bt1 on the success dialog goes to the order list.
		answer("支付成功", R.id.bt1);
		assertEquals(OrderListActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The pay-way list offers Huifubao only; rows added to its public list reach Alipay through AlipayKeys (unpaid, then paid →
	 * home) and the WAP page with its URL; a link to another site leaves the page's "android" interface behind.
	 */
	@Test
	public void payByAlipayAndWapPage() throws Exception {
		MainActivity main = launchAs(newUser());
		address("王五", "4", "12", "107", "体育西路1号");
		add("13", 1, "");
		OrderCheckActivity check = checkout(main);
		ListView ways = (ListView) check.findViewById(R.id.lvpay_way);
		PayWayAdapter adapter = (PayWayAdapter) ways.getAdapter();
		// The adapter's list is public, so rows for pay ids 4 and 2 are added directly and the
		// list is refreshed.
		adapter.list.add(adapter.new payWay("支付宝快捷支付", "", R.drawable.icon_huifubao, 4));
		adapter.list.add(adapter.new payWay("网银在线支付", "", R.drawable.icon_huifubao, 2));
		adapter.notifyDataSetChanged();
		// Position 1 is the pay-id-4 row; paying then goes through `PayTask`, whose static `paid`
		// flag chooses failure or success.
		ways.performItemClick(null, 1, 1);
		click(check, R.id.btsure);
		waitForToast("支付失败，请重试");
		assertEquals("4", order(check).getString("pay_id"));
		PayTask.paid = true;
		try {
			click(check, R.id.btsure);
			waitForToast("支付成功");
		} finally {
			PayTask.paid = false;
		}
		// Unlike the Heepay dialog, bt2 here leads back to the main screen.
		answer("支付成功", R.id.bt2);
		Intent home = shadowOf(check).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Position 2 (pay id 2) opens the WAP payment page, loaded with the order's id in its URL.
		ways.performItemClick(null, 2, 2);
		click(check, R.id.btsure);
		waitFor("wap page", () -> shadowOf(check).peekNextStartedActivity() != null);
		PayByWapActivity wap = next(check);
		assertEquals("网银在线支付", text(wap, R.id.tvtitle));
		String url = "https://www.shop.example/api/phone/wap_heepay.php?order_id=" + order(check).getString("order_id");
		WebView web = (WebView) wap.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("android"));
		// Navigating to another site removes the page's "android" JavaScript interface; going back
		// to the order URL restores it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bank.example/pay");
		assertNull(shadowOf(web).getJavascriptInterface("android"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		assertNotNull(shadowOf(web).getJavascriptInterface("android"));
	}
}
