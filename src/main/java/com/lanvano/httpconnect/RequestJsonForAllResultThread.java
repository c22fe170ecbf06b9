/*
 * Runs a POST through HttpPostImpl, parses the JSON envelope and always sends exactly one message
 * to the caller's handler, whatever the outcome. On status 1 the caller gets what 1 with the data
 * field as a string. No network, no response, any other status or malformed JSON all give what 0
 * with a text in obj. A second message goes to an internal handler whose cases do nothing. run
 * blocks on the network, so it belongs on a worker thread.
 */
package com.lanvano.httpconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvano.app.AppContext;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestJsonForAllResultThread implements Runnable {
	
	private Context context;
	private String url;
	private Handler handler;
	private List<NameValuePair> pamarsList;
	private Message msg;
	private Message hintMsg = Message.obtain();
	/**
	 * Built when the object is constructed, so it binds to the constructing thread's Looper, and
	 * that thread must have one.
	 */
	private Handler hinthandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
		    case -1:
				break;
			}
		};
	};
	
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            链接
	 * @param handler
	 *            处理者
	 * @param list
	 *            参数列表
	 */
	public RequestJsonForAllResultThread(Context context, String url, Handler handler,
			List<NameValuePair> list) {
		this.context = context;
		this.url = url;
		this.handler = handler;
		this.pamarsList = list;
	}

	@Override
	public void run() {
		msg = Message.obtain();
		AppContext appContext = (AppContext) context.getApplicationContext();
		// Without a network the caller still gets the server-unreachable text, while only hintMsg
		// carries the network text.
		boolean isConnect = appContext.isNetworkConnected();
		if (isConnect) {
			InetConnect connect = new HttpPostImpl();
			connect.postData(url, this.pamarsList, context);
			String resultJsonStr = (String) connect.getData();
			if(resultJsonStr!=null){
				parseJsonData(resultJsonStr);
			}else{
				// 数据连接失败
				msg.what = 0;
				msg.obj = "服务器无法连接，请稍候再试";
				hintMsg.what = 0;
				hintMsg.obj = "服务器无法连接，请稍候再试";
			}
		} else {
			msg.what = 0;
			msg.obj = "服务器无法连接，请稍候再试";
			hintMsg.what = 0;
			hintMsg.obj = "网络连接不可用，请检查网络";
		}
		// Sent on every path, so the caller's handler always receives what 0 or 1.
		handler.sendMessage(msg);
		hinthandler.sendMessage(hintMsg);
	}

	private void parseJsonData(String resultJsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(resultJsonStr);
			// Status -1 and every other status reach the caller as what 0 with the server's text.
			// Only hintMsg keeps -1.
			if (jsonObject.getInt("status") == 1) {
				// 成功状态下拿到的数据转换成字符串
				hintMsg.what = 1;
				msg.what = 1;
				// getString also turns a nested object or array into its JSON text, so data always
				// reaches the caller as a String.
				String data = jsonObject.getString("data");
				if (data != null) {
					msg.obj = data;
				}
			} else if (jsonObject.getInt("status") == -1) {
				// 请登录之类提示内容
				hintMsg.what = -1;
				hintMsg.obj = jsonObject.getString("text");
				msg.what = 0;
				msg.obj = jsonObject.getString("text");
			} else {
				// 请登录之类提示内容
				String text = jsonObject.getString("text");
				hintMsg.what = 0;
				hintMsg.obj = text;
				msg.what = 0;
				msg.obj = text;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hintMsg.what = 0;
			// A missing status, text or data field also lands here, because getInt and getString
			// throw JSONException.
			hintMsg.obj = "服务器数据格式错误";
			msg.what = 0;
			msg.obj = "服务器数据格式错误";
		}
	}
}
