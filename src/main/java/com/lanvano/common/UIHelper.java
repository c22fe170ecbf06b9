/*
 * Shows a short toast. Call it from a thread with a Looper, normally the main thread.
 */
package com.lanvano.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面帮助类
 */
public class UIHelper {

	/**
	 * 弹出提示
	 */
	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
