package com.lanvano.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.RemindDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 带标题栏的界面基类：setContentView 之后调用 initBar() 绑定标题、右侧文字和返回按钮。
 * 返回按钮走 onBackPressed()，子类可以改写返回的行为。
 */
public class BaseTitleActivity extends Activity {

	public ImageView ivback;
	public TextView tvtitle, tvbarright;
	public RemindDialog rDialog;
	public CustomProgressDialog loadDialog;
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	public void initBar() {
		loadDialog = CustomProgressDialog.createDialog(this);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
