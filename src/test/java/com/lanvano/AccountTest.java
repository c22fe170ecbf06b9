package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.view.activity.AgreementActivity;
import com.lanvano.view.activity.AssistantActivity;
import com.lanvano.view.activity.BaseTitleActivity;
import com.lanvano.view.activity.CommonWebActivity;
import com.lanvano.view.activity.LoginAndRegistActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.MyBalanceActivity;
import com.lanvano.view.activity.MyScoreActivity;
import com.lanvano.view.activity.PwdChageActivity;
import com.lanvano.view.activity.PwdForgetActivity;
import com.lanvano.view.activity.SettingActivity;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends JobTest {

	/** Mine → help centre → each page opens in the web screen with its title. */
	@Test
	public void helpCentreOpensEachPage() {
		MainActivity main = launch();
		click(main, R.id.ll4);
		click(main, R.id.rlassistant);
		AssistantActivity help = next(main);
		int[] rows = { R.id.rlsale, R.id.rlsuggest, R.id.rlrule, R.id.rlchange, R.id.rlabout };
		String[] titles = { "售后咨询", "投诉与建议", "退换货原则", "退换办理", "关于我们" };
		String[] ids = { "21", "73", "75", "82", "24" };
		for (int i = 0; i < rows.length; i++) {
			click(help, rows[i]);
			CommonWebActivity web = next(help);
			assertEquals(titles[i], text(web, R.id.tvtitle));
			assertEquals("http://www.shop.example/help.php?id=" + ids[i],
					shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	/** Mine → login: empty fields and a wrong password refused; success shows the account, and the next start logs in again. */
	@Test
	public void loginShowsAccountAndLastsAcrossStarts() throws Exception {
		String name = newUser();
		MainActivity main = launch();
		click(main, R.id.ll4);
		click(main, R.id.btlogin);
		LoginAndRegistActivity login = next(main);
		click(login, R.id.btlogin);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etname, name);
		type(login, R.id.etpwd, "654321");
		click(login, R.id.btlogin);
		waitForToast("用户名或密码错误");
		type(login, R.id.etpwd, PWD);
		click(login, R.id.btlogin);
		waitFor("login", login::isFinishing);
		returnResult(login, main);
		assertEquals(name, text(main, R.id.tvuser));
		assertEquals("注册用户", text(main, R.id.tvlevel));
		assertEquals("0", text(main, R.id.tvscore));

		restartApp();
		waitFor("login at start", () -> AppConfig.LoginType == 1);
		main = launch();
		click(main, R.id.ll4);
		assertEquals(name, text(main, R.id.tvuser));
	}

	/** Mine, logged out → the orders row, then the favourites row: each opens the login screen, and logging in there shows the account. */
	@Test
	public void loginFromOrdersAndFavouritesShowsAccount() throws Exception {
		String name = newUser();
		MainActivity main = launch();
		click(main, R.id.ll4);
		for (int row : new int[] { R.id.rlorder, R.id.rlcollect }) {
			click(main, row);
			LoginAndRegistActivity login = next(main);
			type(login, R.id.etname, name);
			type(login, R.id.etpwd, PWD);
			click(login, R.id.btlogin);
			waitFor("login", login::isFinishing);
			returnResult(login, main);
			assertEquals(View.VISIBLE, main.findViewById(R.id.rlinfo).getVisibility());
			assertEquals(name, text(main, R.id.tvuser));
			click(main, R.id.btloginout);
			waitForToast("退出成功");
		}
	}

	/** Mine → register: agreement link; a taken name and a bad e-mail refused with the stand-in's text; success logs in. */
	@Test
	public void registerLogsNewUserIn() {
		MainActivity main = launch();
		click(main, R.id.ll4);
		click(main, R.id.btregist);
		LoginAndRegistActivity reg = next(main);
		assertEquals("注册", text(reg, R.id.tvtitle));
		click(reg, R.id.tvagreement);
		AgreementActivity agreement = next(reg);
		assertEquals("用户协议", text(agreement, R.id.tvtitle));
		String name = "r" + System.nanoTime() % 100000000;
		type(reg, R.id.etname_r, "test");
		type(reg, R.id.etemail, name + "@mail.example");
		type(reg, R.id.etpwd_r, PWD);
		type(reg, R.id.etpwd_sure, PWD);
		click(reg, R.id.btregist);
		waitForToast("该用户名已被注册");
		type(reg, R.id.etname_r, name);
		type(reg, R.id.etemail, name + "@mail");
		click(reg, R.id.btregist);
		waitForToast("邮箱格式不正确");
		type(reg, R.id.etemail, name + "@mail.example");
		click(reg, R.id.btregist);
		waitFor("register", reg::isFinishing);
		assertEquals(1, AppConfig.LoginType);
		returnResult(reg, main);
		assertEquals(name, text(main, R.id.tvuser));
	}

	/** Login → forgotten password: a name and e-mail that don't match are refused; a match shows the hint. */
	@Test
	public void forgottenPasswordShowsHint() throws Exception {
		String name = newUser();
		MainActivity main = launch();
		click(main, R.id.ll4);
		click(main, R.id.btlogin);
		LoginAndRegistActivity login = next(main);
		click(login, R.id.tvforget);
		PwdForgetActivity forget = next(login);
		ViewSwitcher vswitch = (ViewSwitcher) forget.findViewById(R.id.vswitch);
		type(forget, R.id.etuser, name);
		type(forget, R.id.etemail, "x" + name + "@mail.example");
		click(forget, R.id.btcommit);
		waitForToast("用户名与邮箱不匹配");
		assertEquals(0, vswitch.getDisplayedChild());
		type(forget, R.id.etemail, name + "@mail.example");
		click(forget, R.id.btcommit);
		waitFor("hint", () -> vswitch.getDisplayedChild() == 1);
	}

	/** Mine → log out: the stand-in ends the session, "退出成功", and the login buttons show again. */
	@Test
	public void logoutShowsLoginButtons() throws Exception {
		MainActivity main = launchAs(newUser());
		click(main, R.id.ll4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlinfo).getVisibility());
		click(main, R.id.btloginout);
		waitForToast("退出成功");
		assertEquals(View.VISIBLE, main.findViewById(R.id.lllogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rlinfo).getVisibility());
		assertEquals(-1, api(AppContext.PHPSESSID, "user/my_points.php").getInt("status"));
	}

	/** Log out, and the main screen is recreated (e.g. turned) before the reply: the user is still logged out, no crash. */
	@Test
	public void logoutReplyAfterScreenRecreated() throws Exception {
		MainActivity main = launchAs(newUser());
		click(main, R.id.ll4);
		main.findViewById(R.id.btloginout).performClick();
		new Instrumentation().callActivityOnDestroy(main);
		waitForToast("退出成功");
		assertEquals(0, AppConfig.LoginType);
		assertEquals(0, AppConfig.getAppConfig(main).getLoginUser().getLogin_Type());
	}

	/** Settings → change password: checks, edit_password, back to login; the new password works, the old one no longer. */
	@Test
	public void changePasswordThenLoginWithNewOne() throws Exception {
		String name = newUser();
		MainActivity main = launchAs(name);
		click(main, R.id.ll4);
		click(main, R.id.ivright);
		SettingActivity setting = next(main);
		click(setting, R.id.rlchange);
		PwdChageActivity change = next(setting);
		click(change, R.id.btcommit);
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.etpwd_old, PWD);
		type(change, R.id.etpwd_new, "abcdef");
		type(change, R.id.etpwd_sure, "abcdeg");
		click(change, R.id.btcommit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.etpwd_sure, "abcdef");
		click(change, R.id.btcommit);
		waitForToast("修改成功，请重新登录");
		assertTrue(change.isFinishing());
		LoginAndRegistActivity login = next(change);
		type(login, R.id.etname, name);
		type(login, R.id.etpwd, PWD);
		click(login, R.id.btlogin);
		waitForToast("用户名或密码错误");
		type(login, R.id.etpwd, "abcdef");
		click(login, R.id.btlogin);
		waitFor("login", login::isFinishing);
		assertEquals(1, api(AppContext.PHPSESSID, "user/my_points.php").getInt("status"));
	}

	/** Settings: cache size and clearing, version shown and checked, push switch kept and applied at the next start. */
	@Test
	public void settingsCacheVersionAndPush() throws Exception {
		MainActivity main = launch();
		try (OutputStream o = main.openFileOutput("home", 0)) {
			o.write(new byte[2048]);
		}
		click(main, R.id.ll4);
		click(main, R.id.ivright);
		SettingActivity setting = next(main);
		assertEquals("2.00K", text(setting, R.id.tvsize));
		click(setting, R.id.rlclear);
		waitForToast("删除成功");
		assertEquals("", text(setting, R.id.tvsize));
		assertFalse(new File(main.getFilesDir(), "home").exists());
		assertEquals("当前版本1.0", text(setting, R.id.tvversion));
		click(setting, R.id.rlversion);
		waitForToast("当前已是最新版本");
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_push)).isChecked());
		click(setting, R.id.cb_push);
		assertFalse(PushAgent.getInstance(setting).isEnabled());
		PushAgent.getInstance(setting).enable();
		restartApp();
		launch();
		assertFalse(PushAgent.getInstance(setting).isEnabled());
	}

	/** A login-only call answered with -1 (here change password while logged out) opens the login screen. */
	@Test
	public void loggedOutCallOpensLogin() {
		MainActivity main = launch();
		click(main, R.id.ll4);
		click(main, R.id.ivright);
		SettingActivity setting = next(main);
		click(setting, R.id.rlchange);
		PwdChageActivity change = next(setting);
		type(change, R.id.etpwd_old, PWD);
		type(change, R.id.etpwd_new, PWD);
		type(change, R.id.etpwd_sure, PWD);
		click(change, R.id.btcommit);
		waitForToast("请登录");
		LoginAndRegistActivity login = next(change);
		assertEquals("登录", text(login, R.id.tvtitle));
	}

	/** Mine → my points, my balance (seed user test): totals, then each tab's records as the stand-in has them, paged to the end. */
	@Test
	public void pointsAndBalanceShowRecords() throws Exception {
		MainActivity main = launchAs("test");
		click(main, R.id.ll4);
		click(main, R.id.rlscore);
		MyScoreActivity score = next(main);
		JSONObject p = data("user/my_points.php");
		waitFor("points", () -> text(score, R.id.rb2).equals("积分支出(" + p.optString("pay_record") + ")"));
		assertEquals(p.getString("pay_points"), text(score, R.id.tvscore_sale));
		assertEquals("距离下次升级还需要" + p.getString("need_points") + "积分", text(score, R.id.tvdisup));
		assertEquals("积分获取(" + p.getString("get_record") + ")", text(score, R.id.rb1));
		checkRecords(score, "user/points_detail.php", "pay_points");

		click(main, R.id.rlremain);
		MyBalanceActivity balance = next(main);
		waitFor("balance", () -> text(balance, R.id.tvbalance).equals("150.00"));
		assertEquals("余额获取(1)", text(balance, R.id.rb1));
		assertEquals("余额支出(1)", text(balance, R.id.rb2));
		checkRecords(balance, "user/money_detail.php", "user_money");
	}

	/** 支出 tapped before the first 获取 page has come: each tab still lists only its own records (my points, my balance). */
	@Test
	public void spendingTabBeforeFirstPage() throws Exception {
		MainActivity main = launchAs("test");
		click(main, R.id.ll4);
		spendingFirst(main, R.id.rlscore, "user/points_detail.php", "pay_points");
		spendingFirst(main, R.id.rlremain, "user/money_detail.php", "user_money");
	}

	private static void spendingFirst(MainActivity main, int row, String path, String field) throws Exception {
		click(main, row);
		Intent it = shadowOf(main).getNextStartedActivity();
		BaseTitleActivity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(BaseTitleActivity.class), it)
				.create().get();
		a.findViewById(R.id.rb2).performClick();
		waitFor("both pages", () -> !requesting());
		idle();
		ListView list = (ListView) a.findViewById(R.id.lvscore);
		assertEquals(records(path, 1, 1, field), rows(list));
		click(a, R.id.rb1);
		assertEquals(records(path, 0, 1, field), rows(list));
	}

	/** My points with eleven records: the next page is added below the rows seen, where the list stays. */
	@Test
	public void pointsNextPageKeepsPlace() throws Exception {
		MainActivity main = launchAs(newUser());
		for (int i = 0; i < 11; i++) {
			CartTest.add("13", 1, "");
			JSONObject o = ship(data("order/add_to_order.php", "rec_id[0]", CartTest.cartLine(0).getString("rec_id")));
			data("user/order_confirm.php", "order_id", o.getString("order_id"));
		}
		click(main, R.id.ll4);
		click(main, R.id.rlscore);
		MyScoreActivity score = next(main);
		ListView list = (ListView) score.findViewById(R.id.lvscore);
		waitFor("page 1", () -> list.getCount() == 10);
		scrollToEnd(score, list);
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		waitFor("page 2", () -> list.getCount() == 11);
		idle();
		assertEquals(first, list.getFirstVisiblePosition());
	}

	/** Both tabs list the stand-in's first page; scrolling to the end adds its next page (none at the end). */
	private static void checkRecords(BaseTitleActivity a, String path, String field) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.lvscore);
		for (int type = 0; type < 2; type++) {
			if (type == 1) {
				click(a, R.id.rb2);
			}
			String page1 = records(path, type, 1, field);
			waitFor("records", () -> rows(list).equals(page1));
			((AbsListView.OnScrollListener) a).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("page 2", () -> !a.loadDialog.isShowing());
			assertEquals(page1 + records(path, type, 2, field), rows(list));
		}
	}

	private static String records(String path, int type, int page, String field) throws Exception {
		JSONArray l = data(path, "type", "" + type, "page", "" + page).getJSONArray("list");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.length(); i++) {
			sb.append(type == 0 ? "+" : "").append(l.getJSONObject(i).getString(field)).append(' ').append(l.getJSONObject(i).getString("change_desc")).append(';');
		}
		return sb.toString();
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.tvscore)).append(' ').append(text(row, R.id.tvdesc)).append(';');
		}
		return sb.toString();
	}
}
