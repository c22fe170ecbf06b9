package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.app.AppConfig;
import com.lanvano.httpconnect.RequestJsonThread;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：登录和注册（intype=1 时打开注册）。成功后保存账号，供下次启动时自动登录，返回结果码33。
 */
public class LoginAndRegistActivity extends BaseTitleActivity implements View.OnClickListener {

	// 1,普通登录
	private final int LOGIN_COMMEN = 1;
	private final int RESULT_LOGIN = 33;
	private LinearLayout lllogin, llregist;
	private EditText etname, etpwd, etname_r, etemail, etpwd_r, etpwd_sure;
	private Button btlogin, btregist;
	private TextView tvforget, tvagreement;
	// 0 登录 1 注册
	private int intype = 0;
	private String name, pwd;

	/**
	 * 登录、注册成功后 data 带 rank_name 和 pay_points
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				AppConfig.getAppConfig(LoginAndRegistActivity.this).setLoginType(LOGIN_COMMEN, name, pwd);
				AppConfig.LoginName = name;
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					AppConfig.userinfo.setRank_name(obj.optString("rank_name"));
					AppConfig.userinfo.setPay_points(obj.optString("pay_points"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(LoginAndRegistActivity.this, intype == 0 ? "登录成功" : "注册成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_LOGIN);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_regist);
		initBar();
		initView();
		initViewListner();
		setType(getIntent().getIntExtra("intype", 0));
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录注册");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录注册");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		lllogin = (LinearLayout) findViewById(R.id.lllogin);
		llregist = (LinearLayout) findViewById(R.id.llregist);
		etname = (EditText) findViewById(R.id.etname);
		etpwd = (EditText) findViewById(R.id.etpwd);
		etname_r = (EditText) findViewById(R.id.etname_r);
		etemail = (EditText) findViewById(R.id.etemail);
		etpwd_r = (EditText) findViewById(R.id.etpwd_r);
		etpwd_sure = (EditText) findViewById(R.id.etpwd_sure);
		btlogin = (Button) findViewById(R.id.btlogin);
		btregist = (Button) findViewById(R.id.btregist);
		tvforget = (TextView) findViewById(R.id.tvforget);
		tvagreement = (TextView) findViewById(R.id.tvagreement);
	}

	private void initViewListner() {
		tvbarright.setOnClickListener(this);
		btlogin.setOnClickListener(this);
		btregist.setOnClickListener(this);
		tvforget.setOnClickListener(this);
		tvagreement.setOnClickListener(this);
	}

	/**
	 * 切换登录/注册表单，标题栏右边是另一个表单的入口
	 */
	private void setType(int type) {
		intype = type;
		lllogin.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		llregist.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
		tvtitle.setText(type == 0 ? "登录" : "注册");
		tvbarright.setText(type == 0 ? "注册" : "登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvright:
			setType(1 - intype);
			break;
		case R.id.btlogin:
			name = etname.getText().toString().trim();
			pwd = etpwd.getText().toString();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				break;
			}
			loadDialog.show();
			pamarsList.clear();
			pamarsList.add(new BasicNameValuePair("username", name));
			pamarsList.add(new BasicNameValuePair("password", pwd));
			new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/login.php", loginHandler, pamarsList)).start();
			break;
		case R.id.btregist:
			name = etname_r.getText().toString().trim();
			String email = etemail.getText().toString().trim();
			pwd = etpwd_r.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(email)) {
				Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(etpwd_sure.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				loadDialog.show();
				pamarsList.clear();
				pamarsList.add(new BasicNameValuePair("username", name));
				pamarsList.add(new BasicNameValuePair("email", email));
				pamarsList.add(new BasicNameValuePair("password", pwd));
				new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/register.php", loginHandler, pamarsList)).start();
			}
			break;
		case R.id.tvforget:
			startActivity(new Intent(this, PwdForgetActivity.class));
			break;
		case R.id.tvagreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		default:
			break;
		}
	}
}
