/*
 * Opens one of five fixed help pages or a parcel-tracking page in a WebView, chosen by the int
 * extra type, and shows a matching title. For type 5 the tracking URL is built from two parts: the
 * carrier name in the ship extra, converted to a code by getShip, and the postid extra. A
 * WebViewClient keeps every followed link inside the same WebView. title also serves as the
 * analytics page name in onResume and onPause.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;

/**
 * 常用webview
 * 
 * 
 */
public class CommonWebActivity extends BaseTitleActivity {

	private WebView webview;
	private int type;
	private String ship;

	private final int Tsale = 0;// 售后咨询
	private final int Tsug = 1;// 投诉与建议
	private final int Trule = 2;// 退换货原则
	private final int Tchange = 3;// 退换办理
	private final int Tabout = 4;// 关于我们
	private final int Tship = 5;// 查看物流 直接调用

	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);
		initBar();
		webview = (WebView) findViewById(R.id.webview);

		// A missing type extra defaults to 0, which opens the after-sale page.
		type = getIntent().getIntExtra("type", 0);
		ship = getIntent().getStringExtra("ship");
		String postid = getIntent().getStringExtra("postid");

		String url = null;
		switch (type) {
		case Tsale:
			url = "http://www.shop.example/help.php?id=21";
			title = "售后咨询";
			break;
		case Tsug:
			url = "http://www.shop.example/help.php?id=73";
			title = "投诉与建议";
			break;
		case Trule:
			url = "http://www.shop.example/help.php?id=75";
			title = "退换货原则";
			break;
		case Tchange:
			url = "http://www.shop.example/help.php?id=82";
			title = "退换办理";
			break;
		case Tabout:
			url = "http://www.shop.example/help.php?id=24";
			title = "关于我们";
			break;
		case Tship:
			// postid 是物流编号
			url = "http://wap.kuaidi100.com/wap_result.jsp?rand=20120517&id="
					+ getShip() + "&fromWeb=null&&postid=" + postid;
			title = "查看物流";
			break;
		// An unknown type leaves url null and title empty.
		default:

			break;
		}
		System.out.println("url: "+url);

		tvtitle.setText(title);
		PushAgent.getInstance(this).onAppStart();
		// Returning true after loadUrl tells the WebView the link is handled here, so navigation
		// stays in this activity.
		webview.setWebViewClient(new   WebViewClient(){   
            @Override  
            public   boolean   shouldOverrideUrlLoading(WebView   view,   String   url)   {   
                    view.loadUrl(url);   
                    return true;   
             }   
        }); 
		webview.loadUrl(url);

	}

	// 返回订单所用的物流编号
	private String getShip() {
		// Maps a carrier display name to its tracking code by exact string match. EMS and 中国邮政
		// both give ems, and an unmatched name gives an empty string. ship must not be null, since
		// contentEquals is called on it.
		String ret = "";
		if (ship.contentEquals("EMS") || ship.contentEquals("中国邮政")) {
			ret = "ems";
		} else if (ship.contentEquals("申通快递")) {
			ret = "shentong";
		} else if (ship.contentEquals("圆通速递")) {
			ret = "yuantong";
		} else if (ship.contentEquals("顺丰速运")) {
			ret = "shunfeng";
		} else if (ship.contentEquals("天天快递")) {
			ret = "tiantian";
		} else if (ship.contentEquals("韵达快递")) {
			ret = "yunda";
		} else if (ship.contentEquals("中通速递")) {
			ret = "zhongtong";
		} else if (ship.contentEquals("龙邦物流")) {
			ret = "longbanwuliu";
		} else if (ship.contentEquals("宅急送")) {
			ret = "zhaijisong";
		} else if (ship.contentEquals("全一快递")) {
			ret = "quanyikuaidi";
		} else if (ship.contentEquals("汇通速递")) {
			ret = "huitongkuaidi";
		} else if (ship.contentEquals("民航快递")) {
			ret = "minghangkuaidi";
		} else if (ship.contentEquals("亚风速递")) {
			ret = "yafengsudi";
		} else if (ship.contentEquals("快捷速递")) {
			ret = "kuaijiesudi";
		} else if (ship.contentEquals("华宇物流")) {
			ret = "tiandihuayu";
		} else if (ship.contentEquals("中铁快运")) {
			ret = "zhongtiewuliu";
		} else if (ship.contentEquals("FedEx")) {
			ret = "fedex";
		} else if (ship.contentEquals("UPS")) {
			ret = "ups";
		} else if (ship.contentEquals("DHL")) {
			ret = "dhl";
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is appended so each page is tracked under its own name, and onPause must end
		// that same name.
		MobclickAgent.onPageStart("WEBVIEW:" + title);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WEBVIEW:" + title);
		MobclickAgent.onPause(this);
	}

}
