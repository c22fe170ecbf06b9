/*
 * Exercises the shipping-address screens end to end against the server: the list reached from the
 * Mine tab, swipe-to-delete, the add and edit form with its region wheels, picking an address for
 * an order, and the province/city/district chooser. Each test seeds addresses through the
 * inherited `address` helper, drives the UI with the shared click, type and wait helpers, and then
 * reads the stored addresses back through `saved()` to confirm what the server kept. Touch
 * gestures go through `touch`, which hands each event to the list and lets the looper settle
 * before the next one.
 */
package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanvano.app.AppContext;
import com.lanvano.bean.AddressInfo;
import com.lanvano.bean.cityName;
import com.lanvano.view.activity.AddressAddActivity;
import com.lanvano.view.activity.AddressListActivity;
import com.lanvano.view.activity.CityChooseActivity;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends JobTest {

	/**
	 * Reads the current session's stored addresses; tests index into the result, expecting the
	 * seeded address at 0 and one added through the form at 1.
	 */
	private static JSONArray saved() throws Exception {
		return api(AppContext.PHPSESSID, "order/consignee_list.php").getJSONArray("data");
	}

	/** Mine → 收货地址, once the row with {@code shows} has loaded. */
	private static AddressListActivity openList(MainActivity main, String shows) {
		// The Mine tab must be opened before its address row exists to click; waiting for `shows`
		// ensures the asynchronously loaded rows are present before the caller inspects them.
		click(main, R.id.ll4);
		click(main, R.id.rladdress);
		AddressListActivity list = next(main);
		waitForText(list, shows);
		return list;
	}

	private static void touch(View v, int action, int x, int y) {
		// Down time, event time and meta state are all 0; the event is recycled after dispatch,
		// and `idle()` runs whatever the dispatch posted so the next event sees the updated row
		// state.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** Mine → address list; a row dragged to the left shows 删除, which deletes it at the server. */
	@Test
	public void listAndSwipeDelete() throws Exception {
		MainActivity main = launchAs(newUser());
		address("张三", "4", "12", "107", "天河路1号");
		address("李四", "5", "14", "113", "西湖路2号");
		AddressListActivity a = openList(main, "广东广州天河区天河路1号");
		ListView list = (ListView) a.findViewById(R.id.lvaddress);
		waitForText(a, "浙江杭州西湖区西湖路2号");
		View row = list.getChildAt(0);
		// `y` is the middle of the first row, so every event in the gesture stays on the same row.
		int w = list.getWidth(), y = row.getTop() + row.getHeight() / 2;
		// Press 5 px from the right edge, drag through the middle to 5 px from the left, and
		// release: a leftward swipe. The second press and release at the right edge then lands on
		// the 删除 button the swipe revealed.
		touch(list, MotionEvent.ACTION_DOWN, w - 5, y);
		touch(list, MotionEvent.ACTION_MOVE, w / 2, y);
		touch(list, MotionEvent.ACTION_MOVE, 5, y);
		touch(list, MotionEvent.ACTION_UP, 5, y);
		touch(list, MotionEvent.ACTION_DOWN, w - 5, y);
		touch(list, MotionEvent.ACTION_UP, w - 5, y);
		waitForToast("删除成功");
		assertEquals(2, list.getAdapter().getCount());// 李四 and the footer
		assertNull(findText(list, "张三"));
		// The server must hold exactly one address afterwards, confirming the delete was sent and
		// not just a local removal.
		JSONArray left = saved();
		assertEquals("1 李四", left.length() + " " + left.getJSONObject(0).getString("consignee"));
	}

	/**
	 * 新增收货地址: each empty field is refused with its own text; the region is the one the wheels
	 * show, though the district picked before sat at the same index; the list gets the new row.
	 */
	@Test
	public void addAddressWithWheelRegion() throws Exception {
		MainActivity main = launchAs(newUser());
		address("张三", "4", "12", "107", "天河路1号");
		AddressListActivity list = openList(main, "张三");
		click(list, R.id.btadd);
		AddressAddActivity add = next(list);
		assertEquals("新建收货地址", text(add, R.id.tvtitle));
		// Each pass taps save and expects the next refusal, then fills one field: with everything
		// empty the name is refused first, then the phone, then the address; on the fourth pass
		// only the region is missing.
		String[] refused = { "请输入姓名", "请输入手机号码", "请输入地址", "请选择地区" };
		int[] fields = { R.id.etname, R.id.etphone, R.id.etaddress };
		String[] values = { "王五", "13900000000", "长安街3号" };
		for (int i = 0; i < refused.length; i++) {
			click(add, R.id.llsave);
			waitForToast(refused[i]);
			if (i < fields.length) {
				type(add, fields[i], values[i]);
			}
		}
		// The district wheel is moved to index 2 before the province is reset to 0, so the
		// confirmed text shows the district the wheels display under the new province.
		click(add, R.id.rllocation);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.loc)).setCurrentItem(2);
		((WheelView) d.findViewById(R.id.provice)).setCurrentItem(0);
		d.findViewById(R.id.btcommit).performClick();
		idle();
		assertEquals("北京北京朝阳区", text(add, R.id.tvlocation));
		click(add, R.id.llsave);
		waitForToast("添加成功");
		returnResult(add, list);
		waitForText(list, "北京北京朝阳区长安街3号");
		// Index 1 is the address added here, after the one seeded at the start.
		JSONObject s = saved().getJSONObject(1);
		assertEquals("王五 朝阳区", s.getString("consignee") + " " + s.getString("district"));
	}

	/** A row's 编辑 opens the address prefilled; saving changes the row and keeps the region. */
	@Test
	public void editAddressKeepsRegion() throws Exception {
		MainActivity main = launchAs(newUser());
		address("张三", "4", "12", "107", "天河路1号");
		AddressListActivity list = openList(main, "广东广州天河区天河路1号");
		findText(list.findViewById(R.id.lvaddress), "编辑").performClick();
		idle();
		AddressAddActivity edit = next(list);
		// The title distinguishes edit mode (收货地址) from the add mode checked in the previous test
		// (新建收货地址).
		assertEquals("收货地址", text(edit, R.id.tvtitle));
		assertEquals("张三", text(edit, R.id.etname));
		type(edit, R.id.etaddress, "体育西路5号");
		click(edit, R.id.llsave);
		waitForToast("修改成功");
		returnResult(edit, list);
		waitForText(list, "广东广州天河区体育西路5号");
		JSONObject s = saved().getJSONObject(0);
		// The concatenated region fields must be unchanged after saving; only the street part was
		// retyped.
		assertEquals("广东广州天河区体育西路5号", s.getString("province") + s.getString("city") + s.getString("district") + s.getString("address"));
	}

	/** Started as the order screen starts it (type 0, selectId): a tapped row goes back to it. */
	@Test
	public void checkoutPicksAddress() throws Exception {
		MainActivity main = launchAs(newUser());
		String first = address("张三", "4", "12", "107", "天河路1号");
		address("李四", "5", "14", "113", "西湖路2号");
		// The value returned by `address` for the first seed is passed as `selectId`. The request
		// code 4 is the one the result code is later checked against.
		main.startActivityForResult(new Intent(main, AddressListActivity.class).putExtra("selectId", first), 4);
		AddressListActivity list = next(main);
		waitForText(list, "李四");
		ListView lv = (ListView) list.findViewById(R.id.lvaddress);
		// Only the row matching `selectId` shows its select mark; the other row's mark stays
		// invisible but keeps its space.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.ivselect).getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.ivselect).getVisibility());
		// Position 1 is the second seeded address. Tapping it must finish the list at once,
		// returning that address's bean under "addinfo".
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());
		assertEquals(4, shadowOf(list).getResultCode());
		AddressInfo picked = (AddressInfo) shadowOf(list).getResultIntent().getSerializableExtra("addinfo");
		assertEquals("李四浙江杭州西湖区西湖路2号", picked.getConsignee() + picked.getProvince() + picked.getCity()
				+ picked.getDistrict() + picked.getAddress());
	}

	private static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by the item's `String.valueOf`, so this depends on the adapter
			// items rendering as their names. The click passes no row view.
			if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// A missing name fails the test here instead of silently tapping nothing.
		throw new AssertionError(name + " not listed");
	}

	/** Province, city, district from the shipped region data; Back goes up a level. */
	@Test
	public void regionDrillDown() {
		// Started with an empty intent, so the chooser begins at the province level.
		CityChooseActivity c = Robolectric.buildActivity(CityChooseActivity.class, new Intent()).setup().get();
		ListView list = (ListView) c.findViewById(R.id.listview);
		assertEquals("北京,上海,广东,浙江,江苏", texts(list, R.id.tvname));
		tapRow(list, "广东");
		assertEquals("广州,深圳", texts(list, R.id.tvname));
		c.onBackPressed();
		assertEquals("北京,上海,广东,浙江,江苏", texts(list, R.id.tvname));
		tapRow(list, "浙江");
		tapRow(list, "杭州");
		assertEquals("西湖区,上城区,滨江区", texts(list, R.id.tvname));
		tapRow(list, "滨江区");
		// Choosing a district finishes the chooser with result code 2 and all three levels as
		// serializable extras; 5 and 14 are the same ids the address tests pass for this province
		// and city.
		Intent r = shadowOf(c).getResultIntent();
		assertEquals(2, shadowOf(c).getResultCode());
		assertEquals(5, ((cityName) r.getSerializableExtra("province")).getRegion_id());
		assertEquals(14, ((cityName) r.getSerializableExtra("city")).getRegion_id());
		assertEquals("滨江区", ((cityName) r.getSerializableExtra("loc")).getRegion_name());
	}
}
