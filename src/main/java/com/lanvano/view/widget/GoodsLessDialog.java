/*
 * Dialog with a three-option radio group and confirm and cancel buttons. setCheck preselects an
 * option by index 0 to 2. Confirming maps the checked radio button back to that index, hands it to
 * the sureOnclick callback and dismisses, while cancel only dismisses.
 */
package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lanvano.R;

public class GoodsLessDialog extends Dialog implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup rg;
	private Button bt1, bt2;

	public GoodsLessDialog(Context context) {
		super(context);
		setContentView(R.layout.goodsdialog);
		init();
	}

	public GoodsLessDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.goodsdialog);
		init();
	}

	public GoodsLessDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.goodsdialog);
		init();
	}

	private void init() {
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		rg = (RadioGroup) findViewById(R.id.rg);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
	}

	/**
	 * Indexes outside 0 to 2 leave the current check unchanged.
	 */
	public void setCheck(int id) {
		switch (id) {
		case 0:
			rg.check(R.id.rb1);
			break;

		case 1:
			rg.check(R.id.rb2);
			break;
		case 2:
			rg.check(R.id.rb3);
			break;
		}
	}

	public interface sureOnclick {
		public void getChoose(int posotion);
	}

	/**
	 * Must be set through setSureOnclick before the confirm button is tapped, since onClick calls
	 * it without a null check.
	 */
	private sureOnclick sureOnclick;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt1:
			// Stays 0 when no radio button is checked, so an empty choice reports the first
			// option.
			int postion = 0;
			switch (rg.getCheckedRadioButtonId()) {
			case R.id.rb1:
				postion = 0;
				break;
			case R.id.rb2:
				postion = 1;
				break;
			case R.id.rb3:
				postion = 2;
				break;
			}
			sureOnclick.getChoose(postion);
			dismiss();
			break;
		case R.id.bt2:
			dismiss();
			break;
		}

	}

	public void setSureOnclick(sureOnclick click) {
		this.sureOnclick = click;
	}

}
