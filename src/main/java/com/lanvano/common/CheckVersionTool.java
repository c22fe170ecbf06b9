/*
 * Fetches the version JSON on a background thread through RequestJsonThread and handles the reply
 * in a Handler. The server version is compared with the running app's version from AppContext. A
 * newer server version opens a dialog whose download button passes the URL to an ACTION_VIEW
 * intent; otherwise a toast appears, but only for the manual check type. The Handler binds to the
 * Looper of the thread that builds this object, so build it on the main thread, where the dialog
 * and toast must run.
 */
package com.lanvano.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lanvano.R;
import com.lanvano.app.AppContext;
import com.lanvano.bean.URLs;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.RemindDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：服务器返回 {"version":"1.1","url":"下载地址"}
 */
public class CheckVersionTool {
	private Context context;
	private int type;// 0 启动时检查（已是最新时不提示） 1 设置里手动检查
	private RemindDialog rDialog;

	public CheckVersionTool(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void checkVersion() {
		Thread thread = new Thread(new RequestJsonThread(context, URLs.VERSION, versionHandler, null));
		thread.start();
	}

	private Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 is handled. Any other code leaves no message, even for a manual
			// check.
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					String version = obj.optString("version");
					String current = ((AppContext) context.getApplicationContext()).getVersion();
					if (isNewer(version, current)) {
						showUpdate(version, obj.optString("url"));
					} else if (type == 1) {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 按点分的数字逐段比较，如 1.10 比 1.9 新
	 */
	private boolean isNewer(String version, String current) {
		String[] v = version.split("\\.");
		String[] c = current.split("\\.");
		// Missing segments count as 0, so 1.1 and 1.1.0 are equal and 1.1.1 is newer than 1.1.
		// Tracing 1.10 against 1.9: the first segments are equal, then 10 > 9 returns true. A
		// non-numeric segment such as 2a also counts as 0.
		for (int i = 0; i < Math.max(v.length, c.length); i++) {
			int a = i < v.length ? toInt(v[i]) : 0;
			int b = i < c.length ? toInt(c[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showUpdate(String version, final String url) {
		rDialog = new RemindDialog(context, R.style.setting_dialog_style);
		rDialog.setTitle("发现新版本" + version + "，是否下载更新？");
		rDialog.setButton1("立即下载", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rDialog.dismiss();
				// The URL is opened by whichever app handles ACTION_VIEW for it; nothing is
				// downloaded in this class.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		rDialog.setButton2("以后再说", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
		rDialog.show();
	}
}
