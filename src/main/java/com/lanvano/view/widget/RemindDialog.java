/*
 * Prompt dialog with a title and up to two buttons, with a line view separating the second button.
 * The setters toggle the second button and the line, so the order of calls decides the layout:
 * setButton1 hides them, setButton2 shows them, and setSingelButton leaves one button that just
 * dismisses.
 */
package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvano.R;

public class RemindDialog extends Dialog  {

	private Button bt1, bt2;
	private TextView tvtile;
	private View line;

	public RemindDialog(Context context) {
		super(context);
		setContentView(R.layout.reminddialog);
		init();
	}

	public RemindDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.reminddialog);
		init();
	}

	public RemindDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.reminddialog);
		init();
	}

	private void init() {
		tvtile = (TextView) findViewById(R.id.tvtitle);
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		line = findViewById(R.id.tline);
	}

	public void setTitle(String title) {
		tvtile.setText(title);
	}

	/**
	 * To show two buttons, call this before setButton2, because this call hides the second button
	 * and the divider.
	 */
	public void setButton1(String bt1text, View.OnClickListener onClickListener) {
		bt1.setText(bt1text);
		bt1.setOnClickListener(onClickListener);
		line.setVisibility(View.GONE);
		bt2.setVisibility(View.GONE);
	}

	public void setButton2(String bt2text, View.OnClickListener click) {
		bt2.setText(bt2text);
		bt2.setOnClickListener(click);
		line.setVisibility(View.VISIBLE);
		bt2.setVisibility(View.VISIBLE);
	}
	/**
	 * Replaces any listener on the first button with one that only dismisses the dialog.
	 */
	public void setSingelButton(String text){
		bt1.setText(text);
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		line.setVisibility(View.GONE);
		bt2.setVisibility(View.GONE);
	}



}
