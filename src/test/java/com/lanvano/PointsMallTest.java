/*
 * Drives the points-mall screens end to end under Robolectric, against the shop backend reached
 * through the inherited api and data helpers. Three helpers chain the usual path. openMall taps
 * the home entry and waits for rows, sort taps a sort button and waits for a new price order, and
 * openDetail taps the row showing given points and waits for the detail to load. Each test then
 * compares what the screens show with replies fetched straight from the backend, so every wait has
 * to finish before views are read. The exchange test needs a fresh user, because its first tap
 * relies on having no points.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvano.app.AppContext;
import com.lanvano.view.activity.AddressListActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.MyCartActivity;
import com.lanvano.view.activity.OrderListActivity;
import com.lanvano.view.activity.ScoreGoodsDetailActivity;
import com.lanvano.view.activity.ScoreGoodsListActivity;
import com.lanvano.view.activity.ScoreOrderCheckActivity;
import com.lanvano.view.widget.RemindDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointsMallTest extends JobTest {

	/** Home → 积分商城, once its first page has loaded. */
	private static ScoreGoodsListActivity openMall(MainActivity main) {
		click(main, R.id.tvscoremall);
		ScoreGoodsListActivity list = next(main);
		// The view is checked for null before the cast because the list may not be inflated yet. A
		// count above zero means the first page has arrived, so callers can read rows at once.
		waitFor("points goods", () -> list.findViewById(R.id.lvgoods) != null && ((ListView) list.findViewById(R.id.lvgoods)).getCount() > 0);
		return list;
	}

	/** Taps a sort button, which empties the list at once, and waits for the list in its new order. */
	private static void sort(ScoreGoodsListActivity a, int button, String label, String expected) {
		ListView lv = (ListView) a.findViewById(R.id.lvgoods);
		a.findViewById(button).performClick();
		// Checking for zero right after the click proves the list was cleared before the reply.
		// Without it, a wait whose expected order matches the old rows would pass on stale data.
		assertEquals(0, lv.getCount());
		assertEquals(label, text(a, button));
		// texts joins each row's tvprice text with commas, so the comparison covers the whole
		// order, not just membership.
		waitFor("order " + expected, () -> texts(lv, R.id.tvprice).equals(expected));
	}

	/** Taps the row that shows {@code points} and returns the detail it opens, loaded. */
	private static ScoreGoodsDetailActivity openDetail(ScoreGoodsListActivity list, String points) {
		ListView lv = (ListView) list.findViewById(R.id.lvgoods);
		// The joined prices are split back into a list, and the first row with that text is taken,
		// so the points values in the list are expected to be unique.
		int i = Arrays.asList(texts(lv, R.id.tvprice).split(",")).indexOf(points);
		// No row view is passed, so only the position and the id reach the item listener.
		lv.performItemClick(null, i, i);
		ScoreGoodsDetailActivity d = next(list);
		waitFor("detail", () -> text(d, R.id.tvname).length() > 0);
		return d;
	}

	/** Home → 积分商城: the four sorts, each tap flipping its order; a failed page is asked again; the paging end; a row opens its detail. */
	@Test
	public void listSortsPagesAndOpensDetail() throws Exception {
		ScoreGoodsListActivity a = openMall(launch());
		ListView lv = (ListView) a.findViewById(R.id.lvgoods);
		assertEquals("积分商城", text(a, R.id.tvtitle));
		assertEquals("1500积分,800积分,6000积分,3000积分", texts(lv, R.id.tvprice));
		// Tapping the same button twice flips its order. The second 上架 tap gives back the initial
		// order, and only the zero-count check in sort keeps that wait meaningful.
		sort(a, R.id.bt_se_time, "上架∧", "3000积分,6000积分,800积分,1500积分");
		sort(a, R.id.bt_se_time, "上架 ∨", "1500积分,800积分,6000积分,3000积分");
		sort(a, R.id.bt_se_price, "价格∧", "800积分,1500积分,3000积分,6000积分");
		sort(a, R.id.bt_se_update, "更新∨", "3000积分,1500积分,800积分,6000积分");
		// The popularity order is not fixed in the test. It is read from exchange.php sorted by
		// click_count DESC and rebuilt in the same "N积分" comma-joined form that texts produces.
		JSONArray byClicks = api(null, "exchange.php", "page", "1", "sort", "click_count", "order", "DESC").getJSONObject("data").getJSONArray("list");
		StringBuilder clicks = new StringBuilder();
		for (int i = 0; i < byClicks.length(); i++) {
			clicks.append(i == 0 ? "" : ",").append(byClicks.getJSONObject(i).getString("exchange_integral")).append("积分");
		}
		sort(a, R.id.bt_se_pop, "销量∨", clicks.toString());
		// The active network is kept so it can be removed to make a page request fail, then put
		// back.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// An idle scroll state asks for the next page. With no network, the request is refused
		// with the toast.
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("网络连接不可用，请检查网络");
		shadowOf(cm).setActiveNetworkInfo(net);
		// Scrolling again after the network is back asks for the page again. Since all goods fit
		// on one page, the reply is the end-of-list toast.
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("已经是最后一页");
		// Four rows still: neither the failed request nor the final one appended anything.
		assertEquals(4, lv.getAdapter().getCount());
		ScoreGoodsDetailActivity d = openDetail(a, "800积分");
		// Both extras are strings, and joining them checks id and score in one assertion.
		assertEquals("10 800", d.getIntent().getStringExtra("id") + " " + d.getIntent().getStringExtra("score"));
	}

	/** Detail of 声悦 头戴式降噪耳机: pictures, name, points; the pop-up's property, +/- and total; into the cart. */
	@Test
	public void detailPopupAddsToCart() throws Exception {
		ScoreGoodsDetailActivity d = openDetail(openMall(launch()), "6000积分");
		assertEquals("声悦 头戴式降噪耳机 6000", text(d, R.id.tvname) + " " + text(d, R.id.tvscore));
		assertEquals(1, ((ViewPager) d.findViewById(R.id.adv_pager)).getAdapter().getCount());
		// The description container's first child is expected to hold a single element.
		assertEquals(1, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.fcontent)).getChildAt(0)).getChildCount());
		assertEquals("颜色 ", text(d, R.id.tvchoosearr));
		click(d, R.id.llarr);
		PopupWindow pop = pop();
		View p = pop.getContentView();
		assertTrue(pop.isShowing());
		// Before any property is picked, price and total both show the base price with two
		// decimals.
		assertEquals("¥599.00 ¥599.00", text(p, R.id.tvprice) + " " + text(p, R.id.tvtotal));
		findText(p, "白色").performClick();
		p.findViewById(R.id.iv_add).performClick();
		// Picking 白色 raises the unit price from 599.00 to 619.0, and + sets the quantity to 2, so
		// the total is 619.0 × 2 = 1238.0. These values are shown without the two-decimal form.
		assertEquals("¥619.0 ¥1238.0 数量：2", text(p, R.id.tvprice) + " " + text(p, R.id.tvtotal) + " " + text(p, R.id.tvnum_show));
		p.findViewById(R.id.iv_reduce).performClick();
		// After - the quantity is back to 1, so the total equals the unit price.
		assertEquals("¥619.0", text(p, R.id.tvtotal));
		p.findViewById(R.id.btaddcart).performClick();
		waitForToast("添加成功");
		assertFalse(pop.isShowing());
		// The cart is read from the backend. Its first line must carry goods 8, quantity 1, the
		// picked attribute and the price with two decimals.
		JSONObject line = data("cart/cart.php").getJSONArray("list").getJSONObject(0);
		assertEquals("8 1 颜色:白色 619.00", line.getString("goods_id") + " " + line.getInt("goods_number") + " " + line.getString("goods_attr")
				+ " " + line.getString("goods_price"));
		click(d, R.id.ivright);
		MyCartActivity cart = next(d);
		waitForText(cart, "声悦 头戴式降噪耳机");
	}

	/** Points the shop's way: an order of 星耀 X1 (¥1999) paid, shipped and received gives 1999 points. */
	private static void earnPoints(String s, String address) throws Exception {
		// Puts goods 5 with the given spec into the cart of session s, then orders that single
		// cart line.
		api(s, "cart/add_to_cart.php", "id", "5", "number", "1", "spec", "[501,503]", "parent", "0");
		String rec = api(s, "cart/cart.php").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("rec_id");
		// The rec_id[0] key sends the cart line as a one-element array.
		JSONObject o = api(s, "order/add_to_order.php", "rec_id[0]", rec).getJSONObject("data");
		api(s, "order/update_order.php", "order_id", o.getString("order_id"), "address_id", address, "payment", "4");
		ship(o);
		// The order is paid, shipped and then confirmed received, and only after that do the
		// points count toward points().
		assertEquals(1, api(s, "user/order_confirm.php", "order_id", o.getString("order_id")).getInt("status"));
	}

	private static int points() throws Exception {
		// Used before and after the exchange to measure how many points were spent.
		return data("user/my_points.php").getInt("pay_points");
	}

	/**
	 * 立即兑换 with too few points is refused with the shop's text; with enough, the order screen wants an
	 * address, takes the picked one, and 确认兑换 makes the order: points go down, My orders shows it.
	 */
	@Test
	public void exchangeWithPickedAddress() throws Exception {
		MainActivity main = launchAs(newUser());
		// The session the app logged in with. The backend calls below pass it so they act for the
		// same user.
		String s = AppContext.PHPSESSID;
		// Created up front so the address picker has exactly one entry to choose.
		String address = address("张三", "4", "12", "107", "天河路1号");
		ScoreGoodsListActivity list = openMall(main);
		ScoreGoodsDetailActivity d = openDetail(list, "800积分");
		click(d, R.id.tvsubmit);
		waitForToast("您的积分不足");
		// With too few points, the tap shows only the toast and starts no screen.
		assertNull(shadowOf(d).getNextStartedActivity());
		earnPoints(s, address);
		assertEquals(1999, points());
		click(d, R.id.tvsubmit);
		// peek leaves the started intent in place so that next can still take it.
		waitFor("order screen", () -> shadowOf(d).peekNextStartedActivity() != null);
		ScoreOrderCheckActivity check = next(d);
		waitForText(check, "山野 内蒙风干牛肉干");
		assertEquals("800", text(check, R.id.tvprice));
		click(check, R.id.btsure);
		// Read without waiting, since the missing-address check gives its toast at once.
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		click(check, R.id.rladdress);
		AddressListActivity pick = next(check);
		waitForText(pick, "张三");
		ListView lv = (ListView) pick.findViewById(R.id.lvaddress);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// returnResult hands the picker's result back to the order screen, which then shows the
		// address.
		returnResult(pick, check);
		assertEquals("收货地址：广东广州天河区天河路1号", text(check, R.id.tvaddress));
		click(check, R.id.btsure);
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof RemindDialog);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Read once the dialog is up, so the order exists: 1999 − 800 = 1199.
		assertEquals(1199, points());
		JSONObject order = api(s, "user/my_order.php").getJSONArray("data").getJSONObject(0);
		assertEquals("1,2,0 积分兑换 800", order.getString("status") + " " + order.getString("pay_name") + " "
				+ order.getJSONArray("goods").getJSONObject(0).getString("score"));
		findText(dialog, "查看订单").performClick();
		OrderListActivity orders = next(check);
		// The orders screen opened from the order screen must list the new order by its number.
		waitForText(orders, "订单号:" + order.getString("order_sn"));
		findText(dialog, "返回首页").performClick();
		Intent home = shadowOf(check).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP means returning home removes the screens stacked above the main screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
