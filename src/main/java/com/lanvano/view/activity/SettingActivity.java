/*
 * Settings screen: it shows the size of the app's files directory and can delete it, checks for a
 * new version, opens password change, and turns push messages on or off. Deletion runs on one
 * background thread that posts its end to a main-thread Handler; that Handler records the
 * deletion, shows a toast and measures the size again. The push checkbox turns the push agent on
 * or off and also saves the choice through AppConfig.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.app.AppConfig;
import com.lanvano.app.AppContext;
import com.lanvano.common.CheckVersionTool;
import com.lanvano.common.FileUtils;

import java.io.File;

public class SettingActivity extends BaseTitleActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Path to this package's files directory (set in initViewArr). It is both measured and deleted.
	 */
	private String filePath;
	private RelativeLayout rlclear, rlversion, rlchange;
	private TextView tvsize, tvversion;
	private CheckBox cbpush;
	private PushAgent mPushAgent;
	private AppConfig config;

	/**
	 * Becomes true once a deletion has finished; after that, a tap on clear only shows the
	 * already-cleared toast and does not start the thread again.
	 */
	private boolean isDelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initBar();
		initView();
		// initViewArr sets the checkbox from the push agent before initListner attaches the change
		// listener, so that first setChecked does not call onCheckedChanged and does not save the
		// setting again.
		initViewArr();
		initListner();
		tvtitle.setText("设置");
		PushAgent.getInstance(this).onAppStart();
	}

	private void initView() {

		rlclear = (RelativeLayout) this.findViewById(R.id.rlclear);
		rlversion = (RelativeLayout) this.findViewById(R.id.rlversion);

		tvsize = (TextView) this.findViewById(R.id.tvsize);
		tvversion = (TextView) this.findViewById(R.id.tvversion);

		rlchange = (RelativeLayout) this.findViewById(R.id.rlchange);
		cbpush = (CheckBox) this.findViewById(R.id.cb_push);

	}

	private void initListner() {

		rlclear.setOnClickListener(this);
		rlversion.setOnClickListener(this);
		rlchange.setOnClickListener(this);
		cbpush.setOnCheckedChangeListener(this);
	}

	private void initViewArr() {
		config = AppConfig.getAppConfig(this);
		filePath = getFilesDir().getPath();
		countsize();

		String version = ((AppContext) getApplicationContext()).getVersion();
		System.out.println("version:" + version);
		tvversion.setText("当前版本" + version);
		mPushAgent = PushAgent.getInstance(this);
		cbpush.setChecked(mPushAgent.isEnabled());
	}

	private void countsize() {
		long filelong = FileUtils.getDirSize(new File(filePath));
		String filesize = FileUtils.formatFileSize(filelong);
		// When the formatted size is exactly ".00B" the label is left blank; any other text is
		// shown as is.
		tvsize.setText(filesize.contentEquals(".00B") ? "" : filesize);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");

		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlchange:
			Intent it = new Intent(this, PwdChageActivity.class);
			startActivity(it);
			break;

		case R.id.rlclear:
			// The loading dialog is shown here and is dismissed only by delectHandler when the
			// thread has finished.
			if (isDelect) {
				Toast.makeText(this, "已清除", Toast.LENGTH_LONG).show();
			} else {
				loadDialog.show();
				t.start();
			}
			break;
		case R.id.rlversion:
			CheckVersionTool tool = new CheckVersionTool(this, 1);
			tool.checkVersion();
			break;
		}
	}

	/**
	 * A single Thread object created along with the activity; run reads filePath when it starts,
	 * and by then initViewArr has set it.
	 */
	Thread t = new Thread(new Runnable() {

		public void run() {
			RecursionDeleteFile(new File(filePath));
			Message message = Message.obtain();
			message.what = 1;
			delectHandler.sendMessage(message);
		}
	});

	private Handler delectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isDelect = true;
				loadDialog.dismiss();
				Toast.makeText(SettingActivity.this, "删除成功",
						Toast.LENGTH_LONG).show();

				countsize();
			}
		}
	};

	/**
	 * Deletes depth first: every child is removed before its directory, since a directory is only
	 * deleted when it is empty. The results of delete are not checked, so files that cannot be
	 * removed stay without any error.
	 */
	public void RecursionDeleteFile(File file) {

		if (file.isFile()) {

			file.delete();
			return;

		}

		if (file.isDirectory()) {

			// listFiles returns null when the directory cannot be listed; that case is treated
			// like an empty directory.
			File[] childFile = file.listFiles();

			if (childFile == null || childFile.length == 0) {

				file.delete();

				return;

			}

			for (File f : childFile) {

				RecursionDeleteFile(f);

			}

			file.delete();

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The push agent and the saved flag are always changed together, so the saved value
		// follows the checkbox.
		if (isChecked) {

			mPushAgent.enable();
			config.saveSwitchMsg(true);

		} else {

			mPushAgent.disable();
			config.saveSwitchMsg(false);
		}
	}
}
