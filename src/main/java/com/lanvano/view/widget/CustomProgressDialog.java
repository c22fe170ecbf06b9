package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanvano.R;

/**
 * 加载中对话框：转圈加提示文字。
 */
public class CustomProgressDialog extends Dialog {

	private TextView tvmsg;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customprogressdialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		tvmsg = (TextView) findViewById(R.id.tvmsg);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * 设置提示文字
	 */
	public void setTitle(String title) {
		tvmsg.setText(title);
	}
}
