package com.lanvano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanvano.view.activity.AssistantActivity;
import com.lanvano.view.activity.CommonWebActivity;
import com.lanvano.view.activity.MainActivity;

import org.junit.Test;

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
}
