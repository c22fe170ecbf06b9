package com.lanvano.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝快捷支付：拼订单信息、签名、调起支付，结果以 what=1（SDK_PAY_FLAG）、obj=结果字符串 发给 handler
 */
public class AlipayKeys {
	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	// 商户收款账号
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	// 商户私钥，pkcs8格式（Base64），未填写时不签名
	public static final String RSA_PRIVATE = "";

	public static final int SDK_PAY_FLAG = 1;

	private Activity activity;

	public AlipayKeys(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param notifyUrl 服务器异步通知地址
	 * @param outTradeNo 商户订单号
	 * @param handler 接收结果
	 */
	public void pay(String subject, String body, String price, String notifyUrl,
			String outTradeNo, final Handler handler) {
		String orderInfo = getOrderInfo(subject, body, price, notifyUrl, outTradeNo);
		String sign = sign(orderInfo);
		if (sign != null) {
			try {
				orderInfo += "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final String payInfo = orderInfo;
		// 支付调用会阻塞，放到子线程
		new Thread(new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String getOrderInfo(String subject, String body, String price,
			String notifyUrl, String outTradeNo) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/**
	 * RSA（SHA1）签名，未设置私钥或签名失败时返回null
	 */
	private String sign(String content) {
		if (RSA_PRIVATE.length() == 0) {
			return null;
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
