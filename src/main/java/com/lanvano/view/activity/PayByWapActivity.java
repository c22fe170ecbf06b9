/*
 * Opens a payment page for an order in a WebView. The type extra picks the title and, for the
 * online-bank type, builds the page URL from the order id. Cookie acceptance is switched on before
 * loading, and JavaScript is enabled with this activity exposed to pages as android. The client
 * keeps every navigation inside the WebView and checks each target host to decide whether that
 * bridge stays exposed.
 */
package com.lanvano.view.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.lanvano.R;

/**
 * 网银在线支付和工行银行支付
 */
public class PayByWapActivity extends BaseTitleActivity {
	private WebView webView;
	private String url;
	private int inType;
	// wap类型
	private final int HuiOnline = 2, GongSHANG = 3;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);
		initBar();
		initView();
		PushAgent.getInstance(this).onAppStart();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {
		inType = getIntent().getIntExtra("type", HuiOnline);
		orderId = getIntent().getStringExtra("id");
		switch (inType) {
		case HuiOnline:
			tvtitle.setText("网银在线支付");
			url = "https://www.shop.example/api/phone/wap_heepay.php?order_id="
					+ orderId;
			break;
		case GongSHANG:
			tvtitle.setText("工商银行支付");
			break;
		}
		System.out.println("url:  " + url);
		webView = (WebView) findViewById(R.id.webview);
		synCookies();
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL itself and returning true keeps navigation in this WebView instead
			// of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有本站页面可调用android接口，其他站点的页面不给
				if ("www.shop.example".equals(Uri.parse(url).getHost()))
					view.addJavascriptInterface(PayByWapActivity.this, "android");
				else
					view.removeJavascriptInterface("android");
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// This registration covers the first page; later navigations pass through
		// shouldOverrideUrlLoading, which adds or removes it by host.
		webView.addJavascriptInterface(this, "android");
	}

	public void synCookies() {
		// 同步cookie
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
	}

	public void returnResult(int resultCode) {
	}

	/**
	 * Public so it can be reached through the android bridge; shows the given text as a short
	 * toast.
	 */
	public void startFunction(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
