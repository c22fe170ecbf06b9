/*
 * Dialog with two public option buttons, an optional divider line and a cancel button. Callers set
 * the texts and attach their own listeners to bt1 and bt2, while the cancel button closes the
 * dialog through cancel(), which also fires any cancel listener.
 */
package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvano.R;

public class SettingDialog extends Dialog implements android.view.View.OnClickListener {
	public Button bt1, bt2, btcancle;
	private View line;

	public SettingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Only this constructor sets the layout and binds the buttons. With the other two constructors
	 * the fields stay null, so the setters below need a dialog built here.
	 */
	public SettingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.settingdialog);
		init();
	}

	public SettingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("oncreat");
	}

	private void init() {
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		btcancle = (Button) findViewById(R.id.btcancle);
		line = findViewById(R.id.line);
		btcancle.setOnClickListener(this);
	}

	public void setButtonContent(String text1, String text2) {
		bt1.setText(text1);
		bt2.setText(text2);
	}

	public void setButton1(String text) {
		bt1.setText(text);
	}

	public void setOnButton() {
		bt2.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}

	public void setTwoButton() {
		bt2.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		cancel();
	}
}
