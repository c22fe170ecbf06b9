package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanvano.bean.cityName;
import com.lanvano.view.activity.CityChooseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressTest extends JobTest {

	private static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(list.getAdapter().getItem(i));
		}
		return sb.toString();
	}

	/** Province, city, district from the shipped region data; Back goes up a level. */
	@Test
	public void regionDrillDown() {
		CityChooseActivity c = Robolectric.buildActivity(CityChooseActivity.class, new Intent()).setup().get();
		ListView list = (ListView) c.findViewById(R.id.listview);
		assertEquals("北京,上海,广东,浙江,江苏", rows(list));
		tapRow(list, "广东");
		assertEquals("广州,深圳", rows(list));
		c.onBackPressed();
		assertEquals("北京,上海,广东,浙江,江苏", rows(list));
		tapRow(list, "浙江");
		tapRow(list, "杭州");
		assertEquals("西湖区,上城区,滨江区", rows(list));
		tapRow(list, "滨江区");
		Intent r = shadowOf(c).getResultIntent();
		assertEquals(2, shadowOf(c).getResultCode());
		assertEquals(5, ((cityName) r.getSerializableExtra("province")).getRegion_id());
		assertEquals(14, ((cityName) r.getSerializableExtra("city")).getRegion_id());
		assertEquals("滨江区", ((cityName) r.getSerializableExtra("loc")).getRegion_name());
	}
}
