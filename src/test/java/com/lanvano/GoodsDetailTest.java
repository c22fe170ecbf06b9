/*
 * Tests the goods detail screen end to end under Robolectric: each test launches the app through
 * JobTest, moves by tapping shown text, and checks what the screen shows against replies fetched
 * straight from the shop server with data and api. tapGoods climbs from a matched text to its
 * clickable ancestor, clicks it and builds the activity that was started. open also waits for the
 * detail's name field, because the page fills in only after its server reply. The app's statics
 * and server session are shared by the helpers and reset by JobTest after each test. The cart
 * pop-up is read with pop(), and a lost network is made by clearing the shadow
 * ConnectivityManager's active network.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.bean.AskInfo;
import com.lanvano.bean.Comment;
import com.lanvano.bean.Goods;
import com.lanvano.view.activity.AskActivity;
import com.lanvano.view.activity.CustomersGoodsListActivity;
import com.lanvano.view.activity.GoodsDetailActivity;
import com.lanvano.view.activity.LoginAndRegistActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.MyColloctionActivity;
import com.lanvano.view.activity.SubmitAskActivity;
import com.lanvano.view.frgment.GoodsDetailFragment;
import com.lanvano.view.widget.CartAddPopWindow;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

public class GoodsDetailTest extends JobTest {

	/** Taps the first goods cell that shows the name; returns the detail it opens. */
	private static GoodsDetailActivity tapGoods(Activity from, String name) {
		// The match is the inner TextView, but the click listener sits on an enclosing cell, so
		// parents are climbed until one has a listener.
		View v = waitForText(from, name);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		// idle runs the click's posted work so that the started intent exists when next reads it.
		v.performClick();
		idle();
		return next(from);
	}

	/** Taps the first goods cell that shows the name; waits for its detail. */
	private static GoodsDetailActivity open(Activity from, String name) {
		GoodsDetailActivity d = tapGoods(from, name);
		// tapGoods returns before the detail's reply arrives; the name field equal to the tapped
		// name is taken as the sign that the page has loaded.
		waitFor("detail of " + name, () -> name.equals(text(d, R.id.tvname)));
		return d;
	}

	private static void tap(View root, String label) {
		// Asserting first makes a missing label fail with its text instead of a
		// NullPointerException on the click.
		View v = findText(root, label);
		assertNotNull(label + " not shown", v);
		v.performClick();
		idle();
	}

	private static String shown(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Home → goods: banner, prices and member price, properties, comment preview, recommendations, tabs; a group buy counts down. */
	@Test
	public void goodsDetail() throws Exception {
		MainActivity main = launchAs("test");
		GoodsDetailActivity d = open(main, "棉语 男士纯棉T恤");
		assertEquals("¥79.00", text(d, R.id.tvprice));
		assertEquals("¥99.00", text(d, R.id.tvmarketprice));
		assertEquals("VIP会员:¥75.05", text(d, R.id.tvrank));
		assertEquals("颜色 尺码 ", text(d, R.id.tvchoosearr));
		// The banner pager and its dot indicators in viewGroup must agree: two pages, two dots.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.adv_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.viewGroup)).getChildCount());
		// The count on page 1 is the total number of comments for goods 1; the preview lists at
		// most three, so with n = 7 it shows 3 and with n = 2 it shows 2.
		int n = data("comment_list.php", "id", "1", "page", "1").getInt("count");
		assertEquals("商品评价(" + n + ")", text(d, R.id.tvcommentnum));
		assertEquals(Math.min(3, n), ((ListView) d.findViewById(R.id.lvcomment)).getAdapter().getCount());
		assertEquals(4, ((GridView) d.findViewById(R.id.gvrecommend)).getAdapter().getCount());
		// The tab content sits under scroll2's fcontent, so the lookup is scoped there rather than
		// to the activity's first fcontent; rb2 and rb3 switch what it holds.
		ViewGroup tab = (ViewGroup) d.findViewById(R.id.scroll2).findViewById(R.id.fcontent);
		assertEquals(2, ((ViewGroup) tab.getChildAt(0)).getChildCount());
		click(d, R.id.rb2);
		// The attributes tab loads after its click, so the test waits for a property value instead
		// of asserting at once.
		waitFor("attributes", () -> findText(tab, "圆领短袖") != null);
		click(d, R.id.rb3);
		assertNotNull(findText(tab, d.getString(R.string.shouhou)));

		click(main, R.id.tvgroup);
		CustomersGoodsListActivity list = next(main);
		ListView lv = (ListView) list.findViewById(R.id.lvgoods);
		waitFor("group goods", () -> items(lv).getCount() > 0);
		// Every row is scanned and the one with goods id 3 is clicked; no view is passed because
		// only the position matters to the listener.
		for (int i = 0; i < items(lv).getCount(); i++) {
			if ("3".equals(((Goods) items(lv).getItem(i)).getGoods_id())) {
				lv.performItemClick(null, i, i);
			}
		}
		// Threads are snapshotted before the detail exists, so the countdown thread it starts can
		// be told apart from older ones.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		GoodsDetailActivity g = next(list);
		// The remaining time starts with two days; hours and later fields vary with the clock, so
		// only the prefix is matched.
		waitFor("countdown", () -> text(g, R.id.tvtime).matches("剩余时间:2天\\d+小时.*"));
		assertEquals("4.9折", text(g, R.id.tvdiscount));
		// get() throws if the detail started no new TimeThread, which fails the test.
		Thread tick = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof GoodsDetailFragment.TimeThread && !before.contains(t)).findFirst().get();
		g.finish();
		// finish only marks the activity as finishing; onDestroy is driven by hand, and the
		// countdown thread is expected to end after it.
		new Instrumentation().callActivityOnDestroy(g);
		waitFor("countdown stopped with the screen", () -> !tick.isAlive());
	}

	/** Detail → pop-up: none while the detail could not load; an unchosen property is refused; chosen values and quantity price the line; badge and cart follow. */
	@Test
	public void addToCartFromDetail() throws Exception {
		MainActivity main = launchAs(newUser());
		// The home list must be shown before the network is cut, or the goods cell would never
		// appear.
		waitForText(main, "棉语 男士纯棉T恤");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the app's connectivity check fails, so tapGoods is used: the
		// detail never gets its name and open would time out.
		shadowOf(cm).setActiveNetworkInfo(null);
		GoodsDetailActivity offline = tapGoods(main, "棉语 男士纯棉T恤");
		waitForToast("网络连接不可用，请检查网络");
		// The network is restored before anything else, so the later open loads normally.
		shadowOf(cm).setActiveNetworkInfo(net);
		click(offline, R.id.lladdcart);
		// A detail that never loaded must not open the pop-up; pop() is still null because no
		// pop-up has been shown in this test.
		assertNull("pop-up without the goods", pop());
		GoodsDetailActivity d = open(main, "棉语 男士纯棉T恤");
		click(d, R.id.lladdcart);
		CartAddPopWindow pop = pop();
		assertTrue(pop.isShowing());
		View content = pop.getContentView();
		tap(content, "天蓝");
		pop.btaddCart.performClick();
		// With a colour but no size, adding is refused; the toast shows the property names, the
		// same text as tvchoosearr.
		waitForToast("颜色 尺码 ");
		tap(content, "XL");
		// The chosen values set the unit price; two presses on ivadd raise the quantity from 1 to
		// 3, so the total is 94.0 × 3 = 282.0.
		assertEquals("¥94.0", shown(pop.tvprice));
		pop.ivadd.performClick();
		pop.ivadd.performClick();
		assertEquals("数量：3", shown(pop.tvnum_show));
		assertEquals("¥282.0", shown(pop.tvtotal));
		pop.btaddCart.performClick();
		waitForToast("添加成功");
		assertFalse(pop.isShowing());
		assertEquals("3", text(d, R.id.tvcart_num));
		// The cart is read from the server with the app's own session, so it is the line the app
		// just added.
		JSONObject line = data("cart/cart.php").getJSONArray("list").getJSONObject(0);
		assertEquals("颜色:天蓝\n尺码:XL", line.getString("goods_attr"));
		assertEquals(3, line.getInt("goods_number"));
		// A line with one more piece is added outside the app; after onRestart the badge must read
		// 3 + 1 = 4, so the count has to be fetched again rather than kept locally.
		data("cart/add_to_cart.php", "id", "7", "number", "1");
		new Instrumentation().callActivityOnRestart(d);
		waitFor("badge from the server", () -> "4".equals(text(d, R.id.tvcart_num)));
	}

	/** The detail re-created by the system (rotation, or the process brought back) holds one detail page. */
	@Test
	public void detailAfterRecreate() {
		// A fresh controller is built from the intent of a loaded detail so that the test can call
		// recreate on it.
		ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class,
				open(launch(), "山野 每日坚果礼盒").getIntent()).setup();
		waitFor("detail", () -> !requesting());
		c.recreate();
		waitFor("detail again", () -> !requesting());
		idle();
		// After recreate, fcontent must hold exactly one child; a fragment added again beside the
		// restored one would make two.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fcontent)).getChildCount());
		assertEquals("山野 每日坚果礼盒", text(c.get(), R.id.tvname));
	}

	/** A recommended goods opens; goods 12 has two in stock: the quantity stops there. */
	@Test
	public void quantityStopsAtStock() throws Exception {
		// The inner open taps a recommended goods inside the first detail, so the second detail
		// starts from a detail, not from home.
		GoodsDetailActivity d = open(open(launch(), "山野 每日坚果礼盒"), "茗香 安溪铁观音");
		click(d, R.id.lladdcart);
		CartAddPopWindow pop = pop();
		// This goods shows no property rows, so adding needs no choice.
		assertEquals(View.GONE, pop.slarr.getVisibility());
		// From 1, the first press gives 2; the second goes past the stock of two and is refused,
		// so the count stays 2 and the total is 2 × 98.0 = 196.0.
		pop.ivadd.performClick();
		pop.ivadd.performClick();
		waitForToast("库存不足");
		assertEquals("2", shown(pop.tvnum));
		assertEquals("¥196.0", shown(pop.tvtotal));
	}

	/** Favourite from the detail: a guest is sent to log in; a user adds it once, the second time the server's text shows. */
	@Test
	public void favouriteFromDetail() throws Exception {
		GoodsDetailActivity d = open(launch(), "棉语 男士纯棉T恤");
		// A guest tap gets a toast and starts the login screen instead of saving anything.
		click(d, R.id.llcollect);
		waitForToast("请登录");
		assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// A new account gives an empty favourites list, so exactly one entry is expected after the
		// tap.
		d = open(launchAs(newUser()), "棉语 男士纯棉T恤");
		click(d, R.id.llcollect);
		waitForToast("添加成功");
		JSONArray favs = api(AppContext.PHPSESSID, "user/collection_list.php", "page", "1").getJSONArray("data");
		assertEquals(1, favs.length());
		assertEquals("1", favs.getJSONObject(0).getString("goods_id"));
		// The second tap repeats the add; the toast carries the server's refusal text.
		click(d, R.id.llcollect);
		waitForToast("该商品已经在收藏夹中");
	}

	private static int star(View row, int id) {
		// The shadow records the resource the drawable was made from, so stars are compared with
		// R.drawable ids, not pixels.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Comments inside the detail: pages until the last, stars and photos, pull to refresh; a goods without any says so. */
	@Test
	public void commentsInDetail() throws Exception {
		MainActivity main = launchAs(newUser());
		// Eleven comments with rank 3 are added by this user, so the total n is above the page
		// size of 10 and paging is needed.
		for (int i = 1; i <= 11; i++) {
			data("comment_add.php", "id", "1", "content", "还不错" + i, "comment_rank", "3");
		}
		int n = data("comment_list.php", "id", "1", "page", "1").getInt("count");
		GoodsDetailActivity d = open(main, "棉语 男士纯棉T恤");
		click(d, R.id.rlcomment);
		assertEquals("评价(" + n + ")", text(d, R.id.tvtitle));
		PullToRefreshListView ptr = (PullToRefreshListView) d.findViewById(R.id.pull_refresh_list);
		ListView lv = ptr.getRefreshableView();
		waitFor("first page", () -> items(lv).getCount() == 10);
		// The newest comment comes first, so the last one added, number 11, is row 0.
		assertEquals("还不错11", ((Comment) items(lv).getItem(0)).getContent());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = shadowOf(cm);
		NetworkInfo on = cm.getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		// onScroll with first 0, visible 10, total 10 reports the last row as shown; the idle
		// state then asks for the next page, which fails with the network off.
		ptr.onScroll(lv, 0, 10, 10);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("网络连接不可用，请检查网络");
		net.setActiveNetworkInfo(on);
		// Each pass reports the current count as both visible and total, so the list asks for one
		// more page until all n comments are listed.
		while (items(lv).getCount() < n) {
			int had = items(lv).getCount();
			ptr.onScroll(lv, 0, had, had);
			ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("next page", () -> items(lv).getCount() > had);
		}
		// The load after the last page shows the last-page toast.
		waitForToast("已经是最后一页");
		// The oldest comment is last; it is a seeded one with one photo and five stars, so iv5 is
		// lit.
		View photo = items(lv).getView(n - 1, null, lv);
		assertEquals("面料很舒服，尺码标准。", text(photo, R.id.tvcontent));
		assertEquals(1, ((GridView) photo.findViewById(R.id.gvphoto)).getAdapter().getCount());
		assertEquals(R.drawable.icon_star_light, star(photo, R.id.iv5));
		// Row 0 is this user's rank 3 comment: the third star is lit and the fourth grey.
		View mine = items(lv).getView(0, null, lv);
		assertEquals(AppConfig.LoginName, text(mine, R.id.tvname));
		assertEquals(R.drawable.icon_star_light, star(mine, R.id.iv3));
		assertEquals(R.drawable.icon_star_grey, star(mine, R.id.iv4));
		// A newer comment is added outside the app; the pull must reload from page 1, giving 10
		// rows with it on top.
		data("comment_add.php", "id", "1", "content", "再来一条", "comment_rank", "5");
		pull(ptr);
		waitFor("refreshed", () -> items(lv).getCount() == 10 && "再来一条".equals(((Comment) items(lv).getItem(0)).getContent()));
		// Back leaves the comment view but stays on the detail, whose title returns.
		d.onBackPressed();
		assertEquals("商品详情", text(d, R.id.tvtitle));

		d = open(main, "山野 每日坚果礼盒");
		click(d, R.id.rlcomment);
		assertEquals("评价(0)", text(d, R.id.tvtitle));
		assertNotNull(waitForText(d, "暂无评论"));
		// The loading dialog closes when the empty page has arrived; only then does the next check
		// mean anything.
		waitFor("empty page", () -> !ShadowDialog.getLatestDialog().isShowing());
		ptr = (PullToRefreshListView) d.findViewById(R.id.pull_refresh_list);
		// Reporting the end of a list that holds only the empty row must start no further request,
		// seen as no loading dialog.
		ptr.onScroll(ptr.getRefreshableView(), 0, 1, 1);
		ptr.onScrollStateChanged(ptr.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse("asked for a page after an empty one", ShadowDialog.getLatestDialog().isShowing());
	}

	/** The detail's consult row opens the questions; an empty question is refused; a new one is listed under the user's name. */
	@Test
	public void consultation() throws Exception {
		MainActivity main = launchAs(newUser());
		GoodsDetailActivity d = open(main, "棉语 男士纯棉T恤");
		click(d, R.id.rlask);
		AskActivity ask = next(d);
		ListView lv = (ListView) ask.findViewById(R.id.lvask);
		// Goods 1 starts with two questions on the server.
		assertEquals(2, lv.getAdapter().getCount());
		click(ask, R.id.btask);
		SubmitAskActivity submit = next(ask);
		click(submit, R.id.btsubmit);
		waitForToast("请输入咨询内容");
		// A refused empty question leaves the submit screen open.
		assertFalse(submit.isFinishing());
		type(submit, R.id.etcontent, "有加大码吗？");
		click(submit, R.id.btsubmit);
		// The result goes back to AskActivity, which appends the new question as the third row,
		// index 2.
		returnResult(submit, ask);
		assertEquals(3, lv.getAdapter().getCount());
		AskInfo q = (AskInfo) lv.getAdapter().getItem(2);
		assertEquals("有加大码吗？", q.getQuestion());
		assertEquals(AppConfig.LoginName, q.getUserName());
		assertNotNull(waitForText(ask, "问：有加大码吗？"));
	}

	/** The shown row of the list that holds the text. */
	private static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			// Only rows on screen exist as children, so each position is scrolled into view before
			// searching.
			lv.setSelection(i);
			idle();
			View v = findText(lv, name);
			if (v != null) {
				// The row is the list's direct child that holds the matched text, so row buttons
				// can be found by id.
				while (v.getParent() != lv) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Mine → favourites: pages of ten, removal after confirming, two favourites to the cart in a row, each with its own properties. */
	@Test
	public void myFavourites() throws Exception {
		MainActivity main = launchAs(newUser());
		// Goods 1 to 11 are saved as favourites, one more than a page of ten.
		for (int i = 1; i <= 11; i++) {
			data("collect.php", "id", "" + i);
		}
		// ll4 opens the Mine tab, where rlcollect leads to the favourites.
		click(main, R.id.ll4);
		click(main, R.id.rlcollect);
		MyColloctionActivity c = next(main);
		ListView lv = (ListView) c.findViewById(R.id.lvcollect);
		waitFor("first page", () -> lv.getCount() == 10);
		scrollToEnd(c, lv);
		waitFor("second page", () -> lv.getCount() == 11);
		scrollToEnd(c, lv);
		waitForToast("已经是最后一页");

		// bt2 asks to remove the row; the dialog's bt1 confirms.
		row(lv, "茗香 明前西湖龙井").findViewById(R.id.bt2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		waitForToast("取消成功");
		assertEquals(10, lv.getCount());
		// The server also lists ten, so the removal reached it and is not only local.
		assertEquals(10, api(AppContext.PHPSESSID, "user/collection_list.php", "page", "1").getJSONArray("data").length());

		// bt1 on a row opens the cart pop-up, which loads the goods' properties first, hence the
		// wait.
		row(lv, "棉语 男士纯棉T恤").findViewById(R.id.bt1).performClick();
		waitFor("properties", () -> pop() != null && pop().isShowing());
		CartAddPopWindow pop = pop();
		// slarr's first child holds one group per property; the T-shirt has two.
		ViewGroup groups = (ViewGroup) pop.slarr.getChildAt(0);
		assertEquals(2, groups.getChildCount());
		pop.btaddCart.performClick();
		waitForToast("请选择商品属性");
		tap(groups, "黑色");
		tap(groups, "L");
		pop.ivadd.performClick();
		// One press on ivadd makes 2 pieces, so the total is 79.0 × 2 = 158.0.
		assertEquals("¥158.0", shown(pop.tvtotal));
		pop.btaddCart.performClick();
		waitForToast("添加成功");

		// The second goods reuses the same pop-up and group container: its groups replace the old
		// ones and the quantity starts again at 1.
		row(lv, "星耀 X1 智能手机").findViewById(R.id.bt1).performClick();
		waitFor("properties", () -> pop.isShowing());
		assertEquals(2, groups.getChildCount());
		assertNotNull(findText(groups, "内存"));
		assertEquals("1", shown(pop.tvnum));
		tap(groups, "星光银");
		tap(groups, "8G+256G");
		assertEquals("¥2299.0", shown(pop.tvtotal));
		pop.btaddCart.performClick();
		waitFor("added", () -> !pop.isShowing());
		// Cart lines come back in the order they were added, each with its own properties and
		// quantity.
		JSONArray cart = data("cart/cart.php").getJSONArray("list");
		assertEquals("颜色:黑色\n尺码:L", cart.getJSONObject(0).getString("goods_attr"));
		assertEquals(2, cart.getJSONObject(0).getInt("goods_number"));
		assertEquals("颜色:星光银\n内存:8G+256G", cart.getJSONObject(1).getString("goods_attr"));
		assertEquals(1, cart.getJSONObject(1).getInt("goods_number"));
	}
}
