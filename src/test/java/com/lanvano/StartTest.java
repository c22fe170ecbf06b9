/*
 * Covers the app's start-up jobs under Robolectric: guide versus splash at launch, the bottom tab
 * bar and its Back history, the home page filled from the backend, the launch version check, and
 * logging in with a saved account. Four parallel arrays share one index per tab: bar entry, icon,
 * label, checked and plain drawable, and a text unique to that tab's page. tab taps a bar entry
 * and lets the main looper run. assertTab then checks all four tabs together, so a stale icon,
 * colour or page left behind fails too. Expected values come from backend replies fetched
 * directly, not from constants.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.app.AppStart;
import com.lanvano.view.activity.CustomersGoodsListActivity;
import com.lanvano.view.activity.GoodsDetailActivity;
import com.lanvano.view.activity.GoodsListActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.ScoreGoodsListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends JobTest {
	private static final int[] TABS = { R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4 };
	private static final int[] ICONS = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4 };
	private static final int[] LABELS = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4 };
	private static final int[] CHECKED = { R.drawable.bottom_icon_home_check, R.drawable.bottom_icon_class_check,
			R.drawable.bottom_icon_cart_check, R.drawable.bottom_icon_mys_check };
	private static final int[] PLAIN = { R.drawable.bottom_icon_home, R.drawable.bottom_icon_class,
			R.drawable.bottom_icon_cart, R.drawable.bottom_icon_mys };
	/** A text that only the tab's own page shows. */
	private static final String[] PAGES = { "特价团购", "品牌", "全选", "我的示例店" };

	private static void tab(Activity main, int i) {
		bar(main, TABS[i]).performClick();
		idle();
	}

	private static void assertTab(Activity main, int shown) {
		for (int i = 0; i < 4; i++) {
			ImageView iv = (ImageView) bar(main, ICONS[i]);
			// getCreatedFromResId tells which drawable resource the icon was built from, checked
			// or plain.
			assertEquals((i == shown ? CHECKED : PLAIN)[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
			assertEquals(main.getResources().getColor(i == shown ? R.color.bottom_red : R.color.bottom_grey),
					((TextView) bar(main, LABELS[i])).getCurrentTextColor());
			// Each page's text must be found exactly when its tab is shown, so a page left in
			// fcontent beside the new one also fails.
			assertEquals(PAGES[i], i == shown, findText(main.findViewById(R.id.fcontent), PAGES[i]) != null);
		}
	}

	/** Job 1: the guide on the first launch, its last page opens the main screen; later the splash. */
	@Test
	public void guideFirstThenSplash() {
		AppStart first = Robolectric.buildActivity(AppStart.class).setup().get();
		ViewPager guide = (ViewPager) first.findViewById(R.id.vp_guide);
		assertEquals(4, guide.getAdapter().getCount());
		// The pager keeps neighbouring pages as children, so the loop requires exactly one child
		// with a click listener, and that child is on the last page.
		guide.setCurrentItem(3);
		idle();
		View last = null;
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).hasOnClickListeners()) {
				assertNull("only the last page opens the app", last);
				last = guide.getChildAt(i);
			}
		}
		last.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The guide finishes as it opens the main screen, so Back cannot return to it.
		assertTrue(first.isFinishing());

		AppStart later = Robolectric.buildActivity(AppStart.class).setup().get();
		// A second launch shows no guide, only the splash with the app name.
		assertNull(later.findViewById(R.id.vp_guide));
		assertNotNull(findText(later.getWindow().getDecorView(), later.getString(R.string.app_name)));
		// After 3 s the splash hands over to the main thread, which opens the main screen.
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s until something is posted to the main looper or the splash finishes.
		while (shadowOf(Looper.getMainLooper()).isIdle() && !later.isFinishing() && System.currentTimeMillis() < end) {
			sleep(50);
		}
		// Not finished yet means the redirect was posted to the main looper rather than run on
		// another thread. waitFor then lets it run.
		assertFalse("redirect ran off the main thread", later.isFinishing());
		waitFor("splash ends", later::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 2: the tabs switch page, icon and colour; Back walks back through them; home warns. */
	@Test
	public void tabsAndBack() {
		MainActivity main = launch();
		assertTab(main, 0);
		tab(main, 2);
		assertTab(main, 2);
		tab(main, 1);
		assertTab(main, 1);
		tab(main, 3);
		assertTab(main, 3);
		// Back walks the visits in reverse, 3 → 1 → 2 → 0, and each tab is left once.
		main.onBackPressed();
		idle();
		assertTab(main, 1);
		main.onBackPressed();
		idle();
		assertTab(main, 2);
		main.onBackPressed();
		idle();
		assertTab(main, 0);
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// On the home tab the first Back only warns; the screen does not finish.
		assertFalse(main.isFinishing());
	}

	/** Job 2 after the system re-creates the main screen (rotation, or the process brought back): one page, and the tabs go on. */
	@Test
	public void tabsAfterRecreate() {
		// Built from launch's intent so the controller owns the activity and can recreate it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch().getIntent()).setup();
		tab(c.get(), 1);
		tab(c.get(), 3);
		c.recreate();
		idle();
		// After recreate the home tab is shown, and assertTab confirms that no earlier page
		// remains in fcontent.
		assertTab(c.get(), 0);
		tab(c.get(), 3);
		assertTab(c.get(), 3);
	}

	/** Job 3, the main screen closed before the home page answers: the late reply crashes nothing. */
	@Test
	public void homeReplyAfterScreenGone() {
		// The screen is destroyed before the home reply arrives. Waiting until no request is
		// pending and then idling delivers the late reply, and the test passes if nothing throws.
		Robolectric.buildActivity(MainActivity.class, launch().getIntent()).create().start().stop().destroy();
		waitFor("home reply", () -> !requesting());
		idle();
	}

	/** Job 3: the home page shows the shop's data; goods, "more" and the two entries open their screens. */
	@Test
	public void homeShowsShopData() throws Exception {
		JSONObject home = api(null, "index_2.php").getJSONObject("data");
		JSONObject newtop = home.getJSONObject("home_lead").getJSONArray("newtop").getJSONObject(0);
		JSONObject cat = home.getJSONArray("category_goods_list").getJSONObject(0);
		JSONObject goods = cat.getJSONArray("goods_list").getJSONObject(0);
		JSONArray promo = home.getJSONArray("promotion_goods");
		MainActivity main = launch();
		View page = main.findViewById(R.id.fcontent);
		waitForText(main, cat.getString("name"));
		assertNotNull(findText(page.findViewById(R.id.gvnew), newtop.getString("goods_name")));
		ViewGroup list = (ViewGroup) page.findViewById(R.id.lvclassfy);
		// One row per category, plus a last row for the promotion goods.
		assertEquals(home.getJSONArray("category_goods_list").length() + 1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals(goods.getString("price"), text(row, R.id.tvprice));
		assertNotNull(findText(row, goods.getString("goods_name")));
		// ll1 in the first row opens that category's first goods, and tvmore opens the category
		// list with its id.
		row.findViewById(R.id.ll1).performClick();
		GoodsDetailActivity detail = next(main);
		assertEquals(goods.getString("goods_id"), detail.getIntent().getStringExtra("id"));
		row.findViewById(R.id.tvmore).performClick();
		GoodsListActivity goodsList = next(main);
		assertEquals(cat.getString("id"), goodsList.getIntent().getStringExtra("id"));
		View promoRow = list.getChildAt(list.getChildCount() - 1);
		assertEquals("更多特惠推荐", text(promoRow, R.id.tvclassfy));
		assertNotNull(findText(promoRow, promo.getJSONObject(promo.length() - 1).getString("goods_name")));
		promoRow.findViewById(R.id.tvmore).performClick();
		assertEquals(CustomersGoodsListActivity.class, next(main).getClass());
		page.findViewById(R.id.tvgroup).performClick();
		CustomersGoodsListActivity group = next(main);
		// The group entry's list must show the first goods of pro_list.php fetched with
		// intro=promotion.
		waitForText(group, firstName("pro_list.php", "intro", "promotion"));
		page.findViewById(R.id.tvscoremall).performClick();
		ScoreGoodsListActivity mall = next(main);
		waitForText(mall, firstName("exchange.php"));
	}

	private static String firstName(String path, String... kv) throws Exception {
		// Takes the first goods_name from a list reply, passing kv on as key/value request
		// parameters.
		return api(null, path, kv).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("goods_name");
	}

	/** Job 4: the launch check says nothing when up to date, and offers an older app the download. */
	@Test
	public void versionCheckAtLaunch() throws Exception {
		JSONObject v = api(null, "check_version.php").getJSONObject("data");
		MainActivity main = launch();
		waitFor("version reply", () -> !requesting());
		idle();
		// Up to date, the check shows neither a dialog nor a toast.
		assertNull(updateOffer());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Lowering versionName in the package manager makes the next launch report an older
		// version.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "0.9";
		MainActivity old = launch();
		waitFor("update offer", () -> updateOffer() != null);
		assertNotNull(findText(updateOffer(), "发现新版本" + v.getString("version") + "，是否下载更新？"));
		findText(updateOffer(), "立即下载").performClick();
		Intent it = shadowOf(old).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The download opens the server's url with ACTION_VIEW.
		assertEquals(v.getString("url"), it.getDataString());
	}

	/** The shown dialog offering a download, or null. */
	private static View updateOffer() {
		// All shown dialogs are searched because the latest one may be a different dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && findText(d.getWindow().getDecorView(), "立即下载") != null) {
				return d.getWindow().getDecorView();
			}
		}
		return null;
	}

	/** Job 5: a saved account logs in at start and the Mine tab shows it; a wrong password doesn't. */
	@Test
	public void savedAccountLogsIn() throws Exception {
		String name = newUser();
		// Logging in directly gives the expected rank and points to compare with the Mine tab.
		JSONObject u = api(null, "login.php", "username", name, "password", PWD).getJSONObject("data");
		MainActivity main = launchAs(name);
		tab(main, 3);
		assertEquals(name, text(main, R.id.tvuser));
		assertEquals(u.getString("rank_name"), text(main, R.id.tvlevel));
		assertEquals(u.getString("pay_points"), text(main, R.id.tvscore));
		// Status 1 from my_points with the app's session shows the app's login is live on the
		// backend.
		assertEquals(1, api(AppContext.PHPSESSID, "user/my_points.php").getInt("status"));

		// A wrong password is saved as the login, so the automatic login on restart fails with the
		// toast, and Mine shows the login prompt instead of the user's info.
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setLoginType(1, name, "wrong" + PWD);
		restartApp();
		waitForToast("用户名或密码错误");
		main = launch();
		tab(main, 3);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lllogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rlinfo).getVisibility());
	}
}
