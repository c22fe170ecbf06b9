/*
 * Lets a user request a forgotten password. The commit button reads the user name and email, shows
 * the inherited loading dialog, and passes the values and the handler to a RequestJsonThread
 * started on a new thread. The handler is created on the main thread and receives the reply there.
 * It always dismisses the dialog, and on what 1 it flips the ViewSwitcher to its next child. The
 * relogin button just finishes the activity.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.httpconnect.RequestJsonThread;

import org.apache.http.message.BasicNameValuePair;

public class PwdForgetActivity extends BaseTitleActivity implements View.OnClickListener {

	private String user, email;
	// 获取按钮,退出按钮
	private Button btcommit,  btrelogin;

	// 用户名邮箱
	private EditText etuser, etemail;

	private TextView tvhint;

	private ViewSwitcher vswitch;

	/**
	 * Runs on the main thread, so it may touch loadDialog and vswitch even though the request runs
	 * elsewhere; any what other than 1 only closes the dialog and leaves the form showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			loadDialog.dismiss();
			switch (msg.what) {
			case 1:
				vswitch.showNext();
				break;
			}
		}
	};

	/**
	 * 回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_layout);
		initBar();
		// initView must run before initViewListner, which calls setOnClickListener on the buttons
		// found here and would hit null fields otherwise.
		initView();
		initViewArr();
		initViewListner();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码"); // 保证onPageEnd在onPause之前调用,因为onPause中会保存信息
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置标题
	 */
	private void initViewArr() {
		tvtitle.setText("获取密码");
	}

	/**
	 * 绑定点击事件
	 */
	private void initViewListner() {
		btcommit.setOnClickListener(this);
		btrelogin.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		etuser = (EditText) findViewById(R.id.etuser);
		etemail = (EditText) findViewById(R.id.etemail);
		btcommit = (Button) findViewById(R.id.btcommit);
		tvhint = (TextView) findViewById(R.id.tvhint);
		vswitch = (ViewSwitcher) findViewById(R.id.vswitch);
		btrelogin=(Button) findViewById(R.id.btrelogin);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btcommit:
			user = etuser.getText().toString();
			email=etemail.getText().toString();
			if (CheckResult(user, email)) {
					loadDialog.show();
					// Both pairs go into the list inherited from the base class, which the request
					// thread receives as its form parameters.
					pamarsList.add(new BasicNameValuePair("username", user));
					pamarsList.add(new BasicNameValuePair("email", email));

					Thread thread = new Thread(new RequestJsonThread(this,
							"https://shop.example/api/phone/get_password.php", handler, pamarsList));
					thread.start();
			}
			break;
		case R.id.btrelogin:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交验证
	 */
	private boolean CheckResult(String user, String email) {
		return true;
	}
}
