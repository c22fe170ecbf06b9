/*
 * Tests the order screens: the list with paging and its status buttons, cancel and confirm, the
 * detail and pay path, parcel tracking, reviews with camera or album photos, the return screen and
 * the merge screen. order() creates orders straight at the server by filling the cart and turning
 * all of its lines into one order; JobTest's paid and ship move them on, and status reads the
 * server's status back. Screens are reached with openOrders and rows are read with row; shown
 * renders a row as its status followed by its visible buttons, as one string to compare. Photos
 * come from takePhoto, a camera result carrying a bitmap, or from cameraRoll, JPEG files listed in
 * the Media provider registered under the MediaStore authority.
 */
package com.lanvano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.view.activity.AlbumActivity;
import com.lanvano.view.activity.CommonWebActivity;
import com.lanvano.view.activity.GalleryActivity;
import com.lanvano.view.activity.LoginAndRegistActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.OrderCheckActivity;
import com.lanvano.view.activity.OrderCombinActivity;
import com.lanvano.view.activity.OrderInfoActivity;
import com.lanvano.view.activity.ReturnApplyActivity;
import com.lanvano.view.activity.ToCommentActivity;
import com.lanvano.view.activity.OrderListActivity;
import com.lanvano.view.frgment.OrderFragment;
import com.lanvano.view.widget.SettingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends JobTest {

	/** The logged-in user's order of one of each goods, made as the cart's checkout makes it ("0,0,0"). */
	private static JSONObject order(String... ids) throws Exception {
		for (String id : ids) {
			// A single id is ordered twice; several ids once each.
			api(AppContext.PHPSESSID, "cart/add_to_cart.php", "id", id, "number", ids.length == 1 ? "2" : "1", "parent", "0");
		}
		JSONArray cart = data("cart/cart.php").getJSONArray("list");
		// One rec_id[i] pair per cart line, so the order takes every line in the cart, earlier
		// ones included.
		String[] kv = new String[cart.length() * 2];
		for (int i = 0; i < cart.length(); i++) {
			kv[2 * i] = "rec_id[" + i + "]";
			kv[2 * i + 1] = cart.getJSONObject(i).getString("rec_id");
		}
		return data("order/add_to_order.php", kv);
	}

	/** 填写订单 filled in and sent for the order ("1,0,0"): address, 汇付宝, invoice title, message. */
	private static void fillIn(JSONObject o) throws Exception {
		String addr = address("张三", "4", "12", "107", "天河路1号");
		// The address id returned above ties the saved address to the order.
		api(AppContext.PHPSESSID, "order/update_order.php", "order_id", o.getString("order_id"), "payment", "5", "inv_payee", "蓝帆公司",
				"postscript", "周末送货", "how_oos", "0", "address_id", addr);
	}

	private static String status(JSONObject o) throws Exception {
		return data("user/order_info.php", "order_id", o.getString("order_id")).getString("status");
	}

	/** Mine → 我的订单, once {@code rows} orders are listed (at once for none). */
	private static OrderListActivity openOrders(MainActivity main, int rows) {
		click(main, R.id.ll4);
		click(main, R.id.rlorder);
		OrderListActivity a = next(main);
		// With rows 0 nothing is waited for, because an empty list never reaches a count to wait
		// on.
		waitFor(rows + " orders", () -> rows == 0 || orders(a).getCount() == rows);
		return a;
	}

	private static ListView list(OrderListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The orders listed (the list also holds the pull header and footer). */
	private static Adapter orders(OrderListActivity a) {
		return items(list(a));
	}

	/** Row {@code i} as the list shows it: status, then the buttons shown. */
	private static View row(OrderListActivity a, int i) {
		return orders(a).getView(i, null, list(a));
	}

	/** Lays a row out as the list would, so its nested goods list makes its rows. */
	private static View laidOut(View v) {
		// The width is 480 exactly; a height spec of 0 means unspecified, so the row takes the
		// height it needs.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	private static String shown(View row) {
		StringBuilder sb = new StringBuilder(text(row, R.id.tvstatus));
		// The buttons share bt1's parent; visible Buttons are appended in child order, each after
		// a space.
		ViewGroup bar = (ViewGroup) row.findViewById(R.id.bt1).getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof Button && bar.getChildAt(i).getVisibility() == View.VISIBLE) {
				sb.append(' ').append(((Button) bar.getChildAt(i)).getText());
			}
		}
		return sb.toString();
	}

	/** The list reports its last row visible and its scrolling stopped. */
	private static void scrollToEnd(OrderListActivity a) {
		// The PullToRefreshListView is itself the scroll listener; visible equal to total reports
		// the last row as shown.
		AbsListView.OnScrollListener p = (AbsListView.OnScrollListener) a.findViewById(R.id.pull_refresh_list);
		ListView lv = list(a);
		p.onScroll(lv, 0, lv.getCount(), lv.getCount());
		p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static OrderFragment fragment(OrderListActivity a) {
		// The order list lives in the fragment placed in fcontent.
		return (OrderFragment) a.getSupportFragmentManager().findFragmentById(R.id.fcontent);
	}

	/**
	 * 我的订单: none yet says so; after a pull, ten orders a page, newest first, each with its goods,
	 * label and the buttons its status allows; the last row loads the next page, an empty page ends paging.
	 */
	@Test
	public void myOrdersPaged() throws Exception {
		MainActivity main = launchAs(newUser());
		OrderListActivity a = openOrders(main, 0);
		waitForToast("暂无订单");
		// Eleven orders in all, oldest first: one shipped, one paid, one cancelled, then eight
		// unpaid, so with the newest first the unpaid fill rows 0–7, the cancelled is row 8, the
		// paid row 9 and the shipped one comes on page 2.
		ship(order("13"));
		paid(order("10"));
		api(AppContext.PHPSESSID, "user/cancel_order.php", "order_id", order("10").getString("order_id"));
		JSONObject last = null;
		for (int i = 0; i < 8; i++) {
			last = order("10");
		}
		pull(a.findViewById(R.id.pull_refresh_list));
		waitFor("page 1", () -> orders(a).getCount() == 10);
		View top = row(a, 0);
		assertEquals("订单号:" + last.getString("order_sn"), text(top, R.id.tvid));
		assertEquals("¥136.00", text(top, R.id.tvtotal));
		// A one-id order holds 2 pieces, hence 2 goods in total.
		assertEquals("共2件商品  应付款：", text(top, R.id.tvnum));
		// The row's nested goods list makes its rows only after layout.
		assertTrue(findText(laidOut(top), "山野 内蒙风干牛肉干") != null);
		assertEquals("未支付 去支付 取消订单 评价", shown(top));
		assertEquals("已取消", shown(row(a, 8)));
		assertEquals("已付款", shown(row(a, 9)));
		scrollToEnd(a);
		waitFor("page 2", () -> orders(a).getCount() == 11);
		assertEquals("已发货 查看物流 确认收货 评价", shown(row(a, 10)));
		scrollToEnd(a);
		waitForToast("已经是最后一页");
		scrollToEnd(a);
		// A third report after the last page must start no load, so the dialog stays closed.
		assertFalse(fragment(a).loadDialog.isShowing());
	}

	/** The order list made again (as after a rotation) holds one order list, not the old one beside a new one. */
	@Test
	public void ordersAfterRecreate() throws Exception {
		// A fresh controller from the opened list's intent lets the test recreate it.
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
				openOrders(launchAs(newUser()), 0).getIntent()).setup();
		waitForToast("暂无订单");
		c.recreate();
		waitFor("orders again", () -> !requesting());
		idle();
		// After recreate, fcontent must hold one child, not the restored fragment beside a new
		// one.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fcontent)).getChildCount());
	}

	/** 取消订单 and 确认收货 ask first; the row then shows its new status and buttons, as the shop does. */
	@Test
	public void cancelAndConfirmReceipt() throws Exception {
		MainActivity main = launchAs(newUser());
		JSONObject shipped = ship(order("13"));
		JSONObject unpaid = order("10");
		OrderListActivity a = openOrders(main, 2);
		// Row 0 is the newer, unpaid order; its bt4 cancels.
		row(a, 0).findViewById(R.id.bt4).performClick();
		answer("确定要取消订单吗？", R.id.bt1);
		waitForToast("订单已取消");
		assertEquals("已取消", shown(row(a, 0)));
		// The server's status changed too, not only the row.
		assertEquals("2,0,0", status(unpaid));
		// Row 1 is the shipped order; its bt2 confirms receipt.
		row(a, 1).findViewById(R.id.bt2).performClick();
		answer("确定要确认收货吗？", R.id.bt1);
		waitForToast("确认成功，订单完成");
		assertEquals("已收货 评价", shown(row(a, 1)));
		assertEquals("5,2,2", status(shipped));
	}

	/**
	 * A tapped order opens its detail as order_info.php gives it; 去支付 opens 填写订单 for that order. With the session
	 * gone the order can't load: the login screen opens, and the address row and 确定 do nothing.
	 */
	@Test
	public void orderDetailAndPay() throws Exception {
		MainActivity main = launchAs(newUser());
		JSONObject o = order("10");
		// fillIn gives the order the address, payment, invoice title and message that the detail
		// then shows.
		fillIn(o);
		OrderListActivity a = openOrders(main, 1);
		row(a, 0).performClick();
		OrderInfoActivity d = next(a);
		waitForText(d, "收货人：张三");
		assertEquals("订单号：" + o.getString("order_sn"), text(d, R.id.tvid));
		assertEquals("订单信息已确认", text(d, R.id.tvstatus));
		assertEquals("13800000000", text(d, R.id.tvphone));
		assertEquals("收货地址：广东广州天河区天河路1号", text(d, R.id.tvaddress));
		assertEquals("￥136.00", text(d, R.id.tvtotal));
		assertEquals("发票抬头：蓝帆公司", text(d, R.id.tvinvoice));
		assertEquals("周末送货", text(d, R.id.tvmessage));
		assertEquals("汇付宝快捷", text(d, R.id.tvpay));
		assertEquals("等待所有商品备齐后再发", text(d, R.id.tvshort));
		waitForText(d, "山野 内蒙风干牛肉干");
		// bt3 opens the pay screen with this order's id.
		click(d, R.id.bt3);
		OrderCheckActivity c = next(d);
		assertEquals(o.getString("order_id"), c.getIntent().getStringExtra("order_id"));
		waitForText(c, "订单总计：￥136.00");
		assertEquals("蓝帆公司", text(c, R.id.etinvoice));
		assertEquals("收货人：张三", text(c, R.id.tvname));
		// Logging out ends the session at the server while the app keeps the old id, so the next
		// load is refused.
		api(AppContext.PHPSESSID, "logout.php");
		click(d, R.id.bt3);
		OrderCheckActivity lost = next(d);
		waitForToast("请登录");
		click(lost, R.id.rladdress);
		click(lost, R.id.btsure);
		// The login screen was started once; the next call returns null, so the address row and
		// the confirm button started nothing more.
		assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(lost).getNextStartedActivity());
	}

	/** 查看物流 opens the courier's page for the order's company and waybill number. */
	@Test
	public void trackParcel() throws Exception {
		MainActivity main = launchAs(newUser());
		JSONObject o = ship(order("13"));
		OrderListActivity a = openOrders(main, 1);
		row(a, 0).findViewById(R.id.bt1).performClick();
		CommonWebActivity w = next(a);
		assertEquals("查看物流", text(w, R.id.tvtitle));
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded URL carries the courier code and ends with the waybill number that ship set.
		assertTrue(url, url.contains("id=shunfeng&") && url.endsWith("postid=SF" + o.getString("order_id")));
	}

	/** Row {@code i} of a screen's goods list. */
	private static View goodsRow(Activity a, int id, int i) {
		// idle lets the list lay out its children before row i is read.
		idle();
		return ((ViewGroup) a.findViewById(id)).getChildAt(i);
	}

	/** 拍照 on the photo sheet that {@code tap} opens; the camera hands back a small picture. */
	private static void takePhoto(Activity a, View tap) {
		tap.performClick();
		((SettingDialog) ShadowDialog.getLatestDialog()).bt1.performClick();
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// The camera result carries a 64 × 48 blue bitmap under data, the key a thumbnail capture
		// uses.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		idle();
	}

	/** The newest comment on the goods, as comment_list.php gives it. */
	private static JSONObject comment(String goods) throws Exception {
		// Read without a session; page 1's first item is the newest comment.
		return api(null, "comment_list.php", "id", goods, "page", "1").getJSONObject("data").getJSONArray("list").getJSONObject(0);
	}

	private static byte[] image(JSONObject comment, int i) throws Exception {
		// Downloads the i-th uploaded image so its bytes can be compared.
		try (InputStream in = new URL(comment.getJSONArray("image").getJSONObject(i).getString("img_url")).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * 评价 from the list: an empty text is refused; stars, text and a camera photo go up through
	 * comment_add.php, the photo as the file it was saved to; the row then offers no 评价.
	 */
	@Test
	public void reviewWithCameraPhoto() throws Exception {
		String user = newUser();
		MainActivity main = launchAs(user);
		ship(order("13"));
		OrderListActivity a = openOrders(main, 1);
		// bt5 opens the review screen for the shipped order.
		row(a, 0).findViewById(R.id.bt5).performClick();
		ToCommentActivity tc = next(a);
		assertEquals("评价商品", text(tc, R.id.tvtitle));
		assertEquals("棉语 男士运动短裤", text(goodsRow(tc, R.id.lv, 0), R.id.tvname));
		click(tc, R.id.bt_submit);
		waitForToast("评论内容不能为空");
		// The fourth star sets the rank to 4, which the server later reports.
		goodsRow(tc, R.id.lv, 0).findViewById(R.id.iv4).performClick();
		((EditText) goodsRow(tc, R.id.lv, 0).findViewById(R.id.etcomment)).setText("面料舒服，尺码合适");
		takePhoto(tc, goodsRow(tc, R.id.lv, 0).findViewById(R.id.ivphoto));
		assertEquals(1, ((GridView) goodsRow(tc, R.id.lv, 0).findViewById(R.id.gvphoto)).getCount());
		// The path of the file the app saved the camera picture to; the upload must carry the same
		// bytes.
		String saved = ToCommentActivity.goodlist.get(0).tempSelectBitmap.get(0).getImagePath();
		click(tc, R.id.bt_submit);
		waitForToast("发表成功");
		returnResult(tc, a);
		// After the result, the row on screen shows no review button.
		assertEquals("已发货 查看物流 确认收货", shown(list(a).getChildAt(1)));// the row on screen, under the pull header
		JSONObject c = comment("13");
		assertEquals(user + " 面料舒服，尺码合适 4", c.getString("username") + " " + c.getString("content") + " " + c.getString("rank"));
		assertArrayEquals(Files.readAllBytes(Paths.get(saved)), image(c, 0));
	}

	/** The device's media store, holding what the camera app filed. */
	public static class Media extends ContentProvider {
		/**
		 * In-memory rows, filled by insert in order.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(v);
			// The id is the row's 1-based position, written into the same ContentValues that was
			// added, so queries return it.
			v.put(MediaStore.Images.Media._ID, rows.size());
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// Selection and order are ignored; every row comes back with the requested columns,
			// null where a row has none.
			MatrixCursor c = new MatrixCursor(cols);
			for (ContentValues v : rows) {
				Object[] r = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					r[i] = v.get(cols[i]);
				}
				c.addRow(r);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	/** {@code n} pictures taken with the device's camera on its SD card; returns their files. */
	private static List<File> cameraRoll(int n) throws Exception {
		// External storage must report mounted before the app's album reads it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering Media under the MediaStore authority routes the app's media queries to these
		// rows.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		List<File> files = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			// Widths 40 + i make each JPEG different, so the uploaded photos can be matched to
			// files.
			Bitmap b = Bitmap.createBitmap(40 + i, 40, Bitmap.Config.ARGB_8888);
			try (OutputStream o = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
			ContentValues v = new ContentValues();
			// Every picture goes in the same bucket, one Camera folder.
			v.put(MediaStore.Images.Media.BUCKET_ID, "1");
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			files.add(f);
		}
		return files;
	}

	/**
	 * 评价 from the detail, photos from the album: at most AppConfig.num are taken; one is removed in
	 * the preview; the rest go up and the detail offers no 评价.
	 */
	@Test
	public void reviewPhotosFromAlbum() throws Exception {
		MainActivity main = launchAs(newUser());
		// One picture more than AppConfig.num, so the limit is reached.
		List<File> roll = cameraRoll(AppConfig.num + 1);
		ship(order("10"));
		OrderListActivity a = openOrders(main, 1);
		row(a, 0).performClick();
		OrderInfoActivity d = next(a);
		waitForText(d, "已发货");
		click(d, R.id.bt5);
		// The controller is kept so the review screen's lifecycle can be driven by hand around the
		// album and gallery.
		ActivityController<ToCommentActivity> tcc = Robolectric.buildActivity(ToCommentActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		ToCommentActivity tc = tcc.get();
		goodsRow(tc, R.id.lv, 0).findViewById(R.id.ivphoto).performClick();
		((SettingDialog) ShadowDialog.getLatestDialog()).bt2.performClick();
		// Paused and stopped as when the album covers it.
		tcc.pause().stop();
		AlbumActivity album = next(tc);
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		for (int i = 0; i < roll.size(); i++) {
			// Every picture is tapped; the last is refused with the limit toast and stays
			// unchecked.
			grid.getChildAt(i).findViewById(R.id.toggle_button).performClick();
		}
		assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) grid.getChildAt(AppConfig.num).findViewById(R.id.toggle_button)).isChecked());
		assertEquals("完成(5/5)", text(album, R.id.ok_button));
		click(album, R.id.ok_button);
		assertTrue(album.isFinishing());
		// Restart and resume bring the chosen photos into the review's grid.
		tcc.restart().resume();
		GridView photos = (GridView) goodsRow(tc, R.id.lv, 0).findViewById(R.id.gvphoto);
		assertEquals(5, photos.getCount());
		// Tapping the second photo opens the gallery at 2/5; tvright removes it, leaving 2/4.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		tcc.pause().stop();
		GalleryActivity g = next(tc);
		assertEquals("2/5", text(g, R.id.tvtitle));
		click(g, R.id.tvright);
		assertEquals("2/4", text(g, R.id.tvtitle));
		tcc.restart().resume();
		assertEquals(4, ((GridView) goodsRow(tc, R.id.lv, 0).findViewById(R.id.gvphoto)).getCount());
		((EditText) goodsRow(tc, R.id.lv, 0).findViewById(R.id.etcomment)).setText("坚果很新鲜");
		click(tc, R.id.bt_submit);
		waitForToast("发表成功");
		returnResult(tc, d);
		assertEquals(View.GONE, d.findViewById(R.id.bt5).getVisibility());
		JSONObject c = comment("10");
		assertEquals("坚果很新鲜 4", c.getString("content") + " " + c.getJSONArray("image").length());
		// With roll 1 removed, the upload holds roll 0, 2, 3 and 4, so image 1 must equal roll 2.
		assertArrayEquals(Files.readAllBytes(roll.get(2).toPath()), image(c, 1));
	}

	/**
	 * The return screen (its 退货 button is hidden for every status, but joined): the goods with the
	 * count to return, kept within 1 and the count bought, and photos from the camera or the album; it sends nothing.
	 */
	@Test
	public void returnApplyScreen() throws Exception {
		MainActivity main = launchAs(newUser());
		JSONObject o = ship(order("10"));
		OrderListActivity a = openOrders(main, 1);
		row(a, 0).findViewById(R.id.bt6).performClick();
		ReturnApplyActivity r = next(a);
		assertEquals("申请退货", text(r, R.id.tvtitle));
		View goods = goodsRow(r, R.id.lvgoods, 0);
		assertEquals("山野 内蒙风干牛肉干", text(goods, R.id.tvtitle));
		// The count starts at the 2 bought, so adding is refused; one reduce gives 1, a second is
		// refused.
		goods.findViewById(R.id.iv_add).performClick();
		assertEquals("数量不能多于购买数量", ShadowToast.getTextOfLatestToast());
		goods.findViewById(R.id.iv_reduce).performClick();
		assertEquals("1", text(goodsRow(r, R.id.lvgoods, 0), R.id.tvnum));
		goodsRow(r, R.id.lvgoods, 0).findViewById(R.id.iv_reduce).performClick();
		assertEquals("数量不能少于1", ShadowToast.getTextOfLatestToast());
		// Grid cell 0 takes the photo; its delete mark shows and, once clicked, hides again.
		takePhoto(r, goodsRow(r, R.id.gvphoto, 0));
		View cell = goodsRow(r, R.id.gvphoto, 0).findViewById(R.id.ivdelect);
		assertEquals(View.VISIBLE, cell.getVisibility());
		cell.performClick();
		assertEquals(View.GONE, goodsRow(r, R.id.gvphoto, 0).findViewById(R.id.ivdelect).getVisibility());
		// One album picture is filed, then chosen through the sheet's album choice.
		cameraRoll(1);
		goodsRow(r, R.id.gvphoto, 0).performClick();
		((SettingDialog) ShadowDialog.getLatestDialog()).bt2.performClick();
		AlbumActivity album = next(r);
		((GridView) album.findViewById(R.id.myGrid)).getChildAt(0).findViewById(R.id.toggle_button).performClick();
		click(album, R.id.ok_button);
		returnResult(album, r);
		assertEquals(View.VISIBLE, goodsRow(r, R.id.gvphoto, 0).findViewById(R.id.ivdelect).getVisibility());
		// The order's status is unchanged, since the screen sent nothing.
		assertEquals("5,2,1", status(o));
	}

	/** The merge screen (nothing starts it): unpaid orders only; main, then second, then a confirmation; no server call. */
	@Test
	public void orderMergeScreen() throws Exception {
		MainActivity main = launchAs(newUser());
		JSONObject first = order("10"), second = order("13");
		// A third order is cancelled, so only the two unpaid ones are listed.
		api(AppContext.PHPSESSID, "user/cancel_order.php", "order_id", order("10").getString("order_id"));
		main.startActivity(new Intent(main, OrderCombinActivity.class));
		OrderCombinActivity m = next(main);
		ListView lv = (ListView) m.findViewById(R.id.lvorder);
		waitFor("unpaid orders", () -> lv.getCount() == 2);
		// The first tap picks the main order and asks for a second; the next tap on row 0 leads to
		// the confirmation naming second, then first.
		lv.performItemClick(goodsRow(m, R.id.lvorder, 0), 0, 0);
		assertEquals("请选择合并订单", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(goodsRow(m, R.id.lvorder, 0), 0, 0);
		answer("确定合并订单" + second.getString("order_sn") + "和订单" + first.getString("order_sn"), R.id.bt1);
		assertEquals("订单合并成功", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
		// Both orders keep their status, so the merge reached no server.
		assertEquals("0,0,0 0,0,0", status(first) + " " + status(second));
	}

	/** 评价 offers only the goods not reviewed yet; a text of blanks passes the screen but the shop refuses it. */
	@Test
	public void reviewOnlyUnreviewedGoods() throws Exception {
		MainActivity main = launchAs(newUser());
		// One order holds both goods; goods 13 is reviewed at the server first, so only goods 10
		// is offered.
		ship(order("10", "13"));
		api(AppContext.PHPSESSID, "comment_add.php", "id", "13", "content", "不错", "comment_rank", "5");
		OrderListActivity a = openOrders(main, 1);
		row(a, 0).findViewById(R.id.bt5).performClick();
		ToCommentActivity tc = next(a);
		ListView lv = (ListView) tc.findViewById(R.id.lv);
		assertEquals(1, lv.getCount());
		assertEquals("山野 内蒙风干牛肉干", text(goodsRow(tc, R.id.lv, 0), R.id.tvname));
		((EditText) goodsRow(tc, R.id.lv, 0).findViewById(R.id.etcomment)).setText("  ");
		click(tc, R.id.bt_submit);
		waitForToast("请填写评价内容");
		assertFalse(tc.isFinishing());
	}
}
