/*
 * Covers browsing the goods catalogue: the categories tab with its sub-categories and brands,
 * paged goods lists and their sort buttons, keyword search, and the special-offer list. Lists are
 * compared by goods id through `ids`, and `waitForIds` polls until the loaded adapter matches,
 * because pages arrive asynchronously. `sort` checks a sort button's immediate effects (list
 * cleared, label and colour switched) and then waits for the first page in the new order. Each
 * test starts on the home screen and reaches its list by tapping through the UI.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lanvano.bean.Goods;
import com.lanvano.view.activity.CustomersGoodsListActivity;
import com.lanvano.view.activity.GoodsDetailActivity;
import com.lanvano.view.activity.GoodsListActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.SearchActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories, goods lists, search and special offers on the stand-in's catalogue (SHOP.md, goods 15-27 in 数码配件). */
public class CatalogueTest extends JobTest {

	/**
	 * Builds a comma-joined string of goods ids in adapter order, e.g. "13,4,1", so a whole list
	 * is compared in one assertion.
	 */
	private static String ids(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((Goods) lv.getAdapter().getItem(i)).getGoods_id());
		}
		return sb.toString();
	}

	private static void waitForIds(ListView lv, String ids) {
		waitFor("goods " + ids, () -> ids(lv).equals(ids));
	}

	/** Taps a sort button: the old rows go at once, and the list restarts from page 1 in the new order. */
	private static void sort(Activity a, int button, String label, String ids) {
		ListView lv = (ListView) a.findViewById(R.id.lvgoods);
		a.findViewById(button).performClick();
		// The old rows must be gone before any new page arrives.
		assertEquals(0, lv.getCount());
		assertEquals(label, text(a, button));
		assertEquals(a.getResources().getColor(R.color.red_theme), ((Button) a.findViewById(button)).getCurrentTextColor());
		// Waits for the expected first ids and then a full page of 12, or every id given when the
		// list has fewer goods: for a three-goods list, "3,6,9" needs a count of exactly 3.
		waitFor("sorted " + ids, () -> ids(lv).startsWith(ids) && (lv.getCount() == 12 || lv.getCount() == ids.split(",").length));
	}

	private static void openCategories(MainActivity main) {
		// The sub-category list and its adapter appear only after the tab's data loads, so both
		// are polled.
		bar(main, R.id.ll2).performClick();
		idle();
		waitFor("sub-categories", () -> main.findViewById(R.id.lvclassfy2) != null
				&& ((ListView) main.findViewById(R.id.lvclassfy2)).getAdapter() != null);
	}

	/** Left list, its sub-categories and brands (the first loaded at once, others on tap and kept), brand and sub-category lists. */
	@Test
	public void categoriesTab() {
		MainActivity main = launch();
		openCategories(main);
		ListView left = (ListView) main.findViewById(R.id.lvclassfy1);
		ListView subs = (ListView) main.findViewById(R.id.lvclassfy2);
		AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.gvbrand);
		assertEquals("服装,数码,食品", texts(left, R.id.tvname));
		assertEquals("男装,女装", texts(subs, R.id.tvname));
		assertEquals("衣朵,棉语", texts(brands, R.id.tvname));
		left.performItemClick(null, 1, 1);
		waitFor("数码", () -> texts(subs, R.id.tvname).equals("手机,数码配件"));
		assertEquals("星耀,声悦", texts(brands, R.id.tvname));
		left.performItemClick(null, 0, 0);
		// Switching back to the first category is asserted without waiting: its sub-categories and
		// brands were loaded earlier and kept.
		assertEquals("男装,女装", texts(subs, R.id.tvname));
		assertEquals("衣朵,棉语", texts(brands, R.id.tvname));
		brands.performItemClick(null, 1, 1);
		GoodsListActivity list = next(main);
		// A brand tap passes the brand's id as the "id" extra of the goods list.
		assertEquals("1", list.getIntent().getStringExtra("id"));
		waitForIds((ListView) list.findViewById(R.id.lvgoods), "13,4,1");
		subs.getChildAt(1).findViewById(R.id.tvname).performClick();
		list = next(main);
		ListView lv = (ListView) list.findViewById(R.id.lvgoods);
		waitForIds(lv, "4,3");
		assertEquals("衣朵 女士碎花连衣裙,¥128.00", texts(lv, R.id.tvtitle).split(",")[1] + "," + texts(lv, R.id.tvprice).split(",")[1]);
	}

	/** 数码配件: pages of 12 while scrolling, the four sorts each way, a row opens its detail, the bar opens search. */
	@Test
	public void goodsListPagesAndSorts() {
		MainActivity main = launch();
		openCategories(main);
		ListView subs = (ListView) main.findViewById(R.id.lvclassfy2);
		((ListView) main.findViewById(R.id.lvclassfy1)).performItemClick(null, 1, 1);
		waitFor("数码", () -> texts(subs, R.id.tvname).equals("手机,数码配件"));
		subs.getChildAt(1).findViewById(R.id.tvname).performClick();
		GoodsListActivity list = next(main);
		ListView lv = (ListView) list.findViewById(R.id.lvgoods);
		waitForIds(lv, "27,26,25,24,23,22,21,20,19,18,17,16");
		// The first scroll to the end loads page 2, bringing the list to 16; the next one finds no
		// page 3 and shows 已经是最后一页.
		scrollToEnd(list, lv);
		waitForIds(lv, "27,26,25,24,23,22,21,20,19,18,17,16,15,14,8,7");
		scrollToEnd(list, lv);
		waitForToast("已经是最后一页");
		sort(list, R.id.bt_se_time, "上架∧", "7,8,14,15");
		sort(list, R.id.bt_se_price, "价格∧", "27,18,15,23");
		sort(list, R.id.bt_se_price, "价格 ∨", "8,7,22,26");
		sort(list, R.id.bt_se_update, "更新∨", "7,14,8,18");
		sort(list, R.id.bt_se_pop, "销量∨", "7,8,14");
		sort(list, R.id.bt_se_pop, "销量∧", "27,23,21,26");
		scrollToEnd(list, lv);
		// After a sort, paging restarts, so scrolling again loads page 2 of the new order.
		waitFor("page 2", () -> lv.getCount() == 16);
		// Position 1 in the 销量∧ order is goods 23, which the detail intent carries as "id".
		lv.performItemClick(null, 1, 1);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("23", it.getStringExtra("id"));
		click(list, R.id.rlsearch);
		assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** Hot keywords fill the box; results open in the list, whose next page comes from search.php; empty box, no results. */
	@Test
	public void search() {
		MainActivity main = launch();
		openCategories(main);
		click(main, R.id.llsearch);
		SearchActivity s = next(main);
		ListView hot = (ListView) s.findViewById(R.id.lvhot);
		waitFor("hot keywords", () -> hot.getAdapter() != null);
		String[] words = texts(hot, R.id.tvname).split(",");
		assertEquals("T恤,手机", words[0] + "," + words[1]);
		click(s, R.id.btsearch);
		// With an empty box, search sends no request, so no progress dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int i = Arrays.asList(words).indexOf("耳机");
		hot.performItemClick(null, i, i);
		assertEquals("耳机", text(s, R.id.etsearch));
		click(s, R.id.btsearch);
		waitFor("results", () -> shadowOf(s).peekNextStartedActivity() != null);
		GoodsListActivity list = next(s);
		assertEquals("耳机", list.getIntent().getStringExtra("keywords"));
		// Results are asserted without waiting; the keyword search had already loaded them when
		// the list was started.
		assertEquals("8,7", ids((ListView) list.findViewById(R.id.lvgoods)));
		type(s, R.id.etsearch, "配件");
		click(s, R.id.btsearch);
		waitFor("results", () -> shadowOf(s).peekNextStartedActivity() != null);
		list = next(s);
		ListView lv = (ListView) list.findViewById(R.id.lvgoods);
		assertEquals("27,26,25,24,23,22,21,20,19,18,17,16", ids(lv));
		// The next page of a keyword list comes from search.php, adding the 13th match.
		scrollToEnd(list, lv);
		waitForIds(lv, "27,26,25,24,23,22,21,20,19,18,17,16,15");
		type(s, R.id.etsearch, "没有这种东西");
		click(s, R.id.btsearch);
		// With no matches the toast shows and no list activity is started.
		waitForToast("没有相关搜索结果");
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	/** 特价团购 from home: promotion goods with price, discount and buyers, the four sorts, the end of the list, a row as a group buy. */
	@Test
	public void specialOffers() {
		MainActivity main = launch();
		click(main, R.id.tvgroup);
		CustomersGoodsListActivity p = next(main);
		assertEquals("特价团购", text(p, R.id.tvtitle));
		ListView lv = (ListView) p.findViewById(R.id.lvgoods);
		waitForIds(lv, "9,6,3");
		assertEquals("¥99.00,¥799.00,¥128.00", texts(lv, R.id.tvprice));
		assertEquals("5.9折,6.7折,4.9折", texts(lv, R.id.tvdiscount));
		assertEquals("已有120人购买", texts(lv, R.id.tvnum).split(",")[0]);
		scrollToEnd(p, lv);
		// Special offers fit on one page: scrolling to the end only lets the progress dialog
		// close, with no last-page toast.
		waitFor("page 2", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		sort(p, R.id.bt_se_time, "上架∧", "3,6,9");
		sort(p, R.id.bt_se_price, "价格∧", "9,3,6");
		sort(p, R.id.bt_se_price, "价格 ∨", "6,3,9");
		sort(p, R.id.bt_se_update, "更新∨", "3,9,6");
		sort(p, R.id.bt_se_pop, "销量∨", "3,6,9");
		sort(p, R.id.bt_se_pop, "销量∧", "9,6,3");
		lv.performItemClick(null, 1, 1);
		Intent it = shadowOf(p).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("6", it.getStringExtra("id"));
		// Special-offer rows open the detail as a group buy, flagged by the "isgroup" extra of 1.
		assertEquals(1, it.getIntExtra("isgroup", 0));
	}
}
