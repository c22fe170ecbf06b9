/*
 * Changes the user's password. The commit button reads the three fields, CheckResult validates
 * them, and only then are the old and new passwords posted to the edit-password endpoint on a
 * worker thread. The reply arrives on handler on the UI thread. Success closes this screen and
 * opens the login screen; any other reply only dismisses the loading dialog.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.httpconnect.RequestJsonThread;

import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 */
public class PwdChageActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private Button btcommit;
	private Button btrelogin;
	private EditText etpwd_old, etpwd_new, etpwd_sure;
	private ViewSwitcher vswitch;
	private String pwdold, pwdnew, pwdsure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pwd_chage);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改密码"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码");
		MobclickAgent.onPause(this);
	}

	private void initViewArr() {
		tvtitle.setText("修改密码");
		btcommit.setText("确定");
	}

	private void initViewListner() {
		btcommit.setOnClickListener(this);
		btrelogin.setOnClickListener(this);
	}

	private void initView() {
		btcommit = (Button) findViewById(R.id.btcommit);
		vswitch = (ViewSwitcher) findViewById(R.id.vswitch);
		btrelogin = (Button) findViewById(R.id.btrelogin);
		etpwd_old = (EditText) findViewById(R.id.etpwd_old);
		etpwd_new = (EditText) findViewById(R.id.etpwd_new);
		etpwd_sure = (EditText) findViewById(R.id.etpwd_sure);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btcommit:
			// The fields are read again on every click, so edits made after a failed check are
			// picked up.
			pwdold = etpwd_old.getText().toString();
			pwdnew = etpwd_new.getText().toString();
			pwdsure = etpwd_sure.getText().toString();
			// Nothing is sent unless every check passes, and the confirmation value is only
			// compared locally, never sent.
			if (CheckResult()) {
				loadDialog.show();
				pamarsList.add(new BasicNameValuePair("old_password", pwdold));
				pamarsList.add(new BasicNameValuePair("new_password", pwdnew));
				Thread thread = new Thread(new RequestJsonThread(
						PwdChageActivity.this,
						"https://www.shop.example/api/phone/user/edit_password.php", handler,
						pamarsList));
				thread.start();
			}
			break;
		}
	}

	/**
	 * 更改密码
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(PwdChageActivity.this, "修改成功，请重新登录",
						Toast.LENGTH_LONG).show();
				finish();
				Intent it = new Intent(PwdChageActivity.this,
						LoginAndRegistActivity.class);
				startActivity(it);
			} 
		}
	};

	/**
	 * Checks run in order and only the first failure is reported: empty old password, empty new
	 * password, empty confirmation, then a mismatch. The comparison is exact, so "abc" and "abc "
	 * count as different. Returns true only when every check passes.
	 */
	private boolean CheckResult() {
		if (TextUtils.isEmpty(pwdold)) {
			Toast.makeText(PwdChageActivity.this, "请输入原密码",
			Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwdnew)) {
			Toast.makeText(PwdChageActivity.this, "请输入新密码",
			Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwdsure)) {
			Toast.makeText(PwdChageActivity.this, "请确认新密码",
			Toast.LENGTH_LONG).show();
		} else if (!pwdnew.contentEquals(pwdsure)) {
			Toast.makeText(PwdChageActivity.this, "两次输入的密码不一致",
			Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}
}
