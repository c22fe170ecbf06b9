/*
 * Runs a POST through HttpPostImpl and sends the caller's handler the server status directly in
 * what: 1 with the data string in obj, -1, or 0 for any other status. On no network, no response
 * or bad JSON, msg keeps what 0 and a null obj, and the failure shows only as a Toast from
 * hinthandler. On status -1 hinthandler shows a fixed login prompt and opens
 * LoginAndRegistActivity. run blocks, so it belongs on a worker thread.
 */
package com.lanvano.httpconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvano.app.AppContext;
import com.lanvano.view.activity.LoginAndRegistActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本数据请求的线程：（post方式）
 * 数据格式为：｛"status":"", "text":"","data":"" ｝
 * 注意其中data为字符串
 */
public class RequestJsonThread implements Runnable {
	
	private Context context;
	private String url;
	private Handler handler;
	private List<NameValuePair> pamarsList;
	private Message msg;
	private Message hintMsg = Message.obtain();

	/**
	 * Built with the object, so it runs on the constructing thread's Looper, which must exist;
	 * what 1 is ignored here.
	 */
	private Handler hinthandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Shows the text stored in hintMsg.obj, which is the server's text, a connection
				// message or the format-error message.
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
			} else 
				if (msg.what == -1) {
				// The server's text placed in hintMsg.obj for status -1 is not shown; a fixed
				// prompt replaces it.
				Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(context, LoginAndRegistActivity.class);
				context.startActivity(it);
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
	public RequestJsonThread(Context context, String url, Handler handler,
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
		boolean isConnect = appContext.isNetworkConnected();
		if (isConnect) {
			InetConnect connect = new HttpPostImpl();
			connect.postData(url, this.pamarsList, context);
			String resultJsonStr = (String) connect.getData();
			if(resultJsonStr!=null){
				// parseJsonData also sets msg.what and hintMsg as side effects, and returns
				// non-null only for status 1.
				String data = parseJsonData(resultJsonStr);
				if (data != null) {
					msg.obj = data;
				}
			}else{
				hintMsg.what = 0;
				hintMsg.obj = "服务器无法连接，请稍候再试";
			}
		} else {
			hintMsg.what = 0;
			hintMsg.obj = "网络连接不可用，请检查网络";
		}
		// obj is null on every failure path, so a caller must check what before using obj.
		handler.sendMessage(msg);
		hinthandler.sendMessage(hintMsg);
	}

	private String parseJsonData(String resultJsonStr) {
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(resultJsonStr);
			// 状态为1表示成功
			if (jsonObject.getInt("status") == 1) {
				// 成功状态下拿到的数据转换成字符串
				msg.what = 1;
				hintMsg.what = 1;
				data = jsonObject.getString("data");
			} else if (jsonObject.getInt("status") == -1) {
				// 请登录之类提示内容
				msg.what = -1;
				hintMsg.what = -1;
				hintMsg.obj = jsonObject.getString("text");
			} else {
				// 请登录之类提示内容
				msg.what = 0;
				hintMsg.what = 0;
				// If text is missing, getString throws after msg.what is already 0 (or -1 in the
				// branch above), so the caller keeps that status while the toast shows the format
				// error.
				hintMsg.obj = jsonObject.getString("text");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// msg.what keeps whatever was set before the throw; it stays 0 when status itself is
			// missing or not a number.
			hintMsg.what = 0;
			hintMsg.obj = "服务器数据格式错误";
		}

		return data;
	}
}
