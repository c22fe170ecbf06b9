/*
 * Shows the account tab: either login and register buttons or the signed-in user's name, rank and
 * points, chosen by the static AppConfig.LoginType, and routes each row tap to another activity.
 * onCreateView inflates the layout, binds the widgets, fills them through setView and then
 * registers this fragment as the click listener; the order matters because each step uses fields
 * set by the one before. Rows that need an account open the login screen with request code 33
 * while LoginType is 0. onActivityResult redraws the view only when both codes equal 33. Logout
 * runs a RequestJsonThread on a new thread, and its reply reaches loginOutHandler, which resets
 * the login state and redraws.
 */
package com.lanvano.view.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lanvano.R;
import com.lanvano.app.AppConfig;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.activity.AddressListActivity;
import com.lanvano.view.activity.AssistantActivity;
import com.lanvano.view.activity.LoginAndRegistActivity;
import com.lanvano.view.activity.MyBalanceActivity;
import com.lanvano.view.activity.MyColloctionActivity;
import com.lanvano.view.activity.MyScoreActivity;
import com.lanvano.view.activity.OrderListActivity;
import com.lanvano.view.activity.SettingActivity;

public class MysFragment extends Fragment implements View.OnClickListener{
	/**
	 * Root view inflated in onCreateView; initView and the logout handler both read from it, so it
	 * must be set before either runs.
	 */
	private View v;
	private RelativeLayout rlorder,rlcollct,rladdress,rlassitant,rlinfo,
	rlscore,rlremain;
	private TextView tvtitle,tvusername,tvrank,tvscore;
	private ImageView ivright;
	private Button btlogin,btregist,btloginout;
	private LinearLayout lllogin;
	private AppConfig appconfig;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.mys_layout, null);
		initView();
		initViewArr();
		initListner();
		return v;
	}
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so each stretch of time the tab is
		// visible counts as one page view in Umeng analytics.
		MobclickAgent.onPageStart("我的");
		System.out.println("我的");
	} 
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
	}
	/**
	 * Picks between two states from static AppConfig fields, not instance state: LoginType 0 shows
	 * lllogin and hides the info row and logout button; any other value shows the info row filled
	 * from LoginName and userinfo. Called on first build, after logout, and after a login result.
	 */
	public void setView(){
		appconfig=AppConfig.getAppConfig(getActivity());
		System.out.println("logintype:;:::"+AppConfig.LoginType);
		if(AppConfig.LoginType==0){
			lllogin.setVisibility(View.VISIBLE);
			rlinfo.setVisibility(View.GONE);
			btloginout.setVisibility(View.GONE);
		}else{
			lllogin.setVisibility(View.GONE);
			btloginout.setVisibility(View.VISIBLE);
			rlinfo.setVisibility(View.VISIBLE);
			tvusername.setText(AppConfig.LoginName);
			// Reading rank and points here needs AppConfig.userinfo to be non-null whenever
			// LoginType is nonzero.
			tvrank.setText(AppConfig.userinfo.getRank_name());
			tvscore.setText(AppConfig.userinfo.getPay_points());
		}
		
	}
	private void initView(){
		btlogin=(Button) v.findViewById(R.id.btlogin);
		btregist=(Button) v.findViewById(R.id.btregist);
		btloginout=(Button) v.findViewById(R.id.btloginout);
		rlorder=(RelativeLayout) v.findViewById(R.id.rlorder);
		rlcollct=(RelativeLayout) v.findViewById(R.id.rlcollect);
		rladdress=(RelativeLayout) v.findViewById(R.id.rladdress);
		tvtitle=(TextView)v.findViewById(R.id.tvtitle);
		rlassitant=(RelativeLayout) v.findViewById(R.id.rlassistant);
		tvusername=(TextView)v.findViewById(R.id.tvuser);
		lllogin=(LinearLayout) v.findViewById(R.id.lllogin);
		rlinfo=(RelativeLayout) v.findViewById(R.id.rlinfo);
		tvrank=(TextView) v.findViewById(R.id.tvlevel);
		tvscore=(TextView) v.findViewById(R.id.tvscore);
		ivright=(ImageView) v.findViewById(R.id.ivright);
		rlscore=(RelativeLayout) v.findViewById(R.id.rlscore);
		rlremain=(RelativeLayout) v.findViewById(R.id.rlremain);
		
		
	}
	/**
	 * Must run after initView, because it and the setView call touch tvtitle, ivright, lllogin,
	 * rlinfo and the text views.
	 */
	private void initViewArr(){
		tvtitle.setText("我的示例店");
		ivright.setImageResource(R.drawable.btn_set_up);
		setView();
		
		
	}
	private void initListner(){
		btregist.setOnClickListener(this);
		btlogin.setOnClickListener(this);
		rladdress.setOnClickListener(this);
		rlorder.setOnClickListener(this);
		rlcollct.setOnClickListener(this);
		rlassitant.setOnClickListener(this);
		btloginout.setOnClickListener(this);
		ivright.setOnClickListener(this);
		rlscore.setOnClickListener(this);
		rlremain.setOnClickListener(this);
	}
	/**
	 * Created on the main thread with the fragment, so handleMessage runs on the UI thread and may
	 * touch views. Only what == 1 counts as success; any other reply leaves the login state as it
	 * was.
	 */
	private Handler loginOutHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Toast.makeText(v.getContext(), "退出成功", Toast.LENGTH_LONG).show();
				// Sets LoginType to 0 and blanks both strings before setView, so setView takes the
				// logged-out branch and brings back the login buttons.
				AppConfig.getAppConfig(v.getContext()).setLoginType(0, "", "");
				setView();
				
			}
		}
		
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code must also be 33, so LoginAndRegistActivity has to finish with 33.
		// Pressing back, which yields RESULT_CANCELED (0), leaves the view unchanged.
		if(requestCode==req&&resultCode==req){
		
		setView();
		}
		System.out.println("resultCode:  "+resultCode);
	}
	/**
	 * One request code shared by every startActivityForResult call in this fragment.
	 */
	private int req=33;
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.ivright:
			 it = new Intent(getActivity(),SettingActivity.class);
			 startActivity(it);
			break;
		case R.id.btlogin:
			 it = new Intent(getActivity(),LoginAndRegistActivity.class);
			 startActivityForResult(it,req);
			break;
		case R.id.btregist:
			 it = new Intent(getActivity(),LoginAndRegistActivity.class);
			 // Register reuses the login activity and tells it apart only by the intype extra of
			 // 1; the login button sends no extra.
			 it.putExtra("intype", 1);
			 startActivityForResult(it,req);
			break;
		// Orders and collections start with startActivityForResult even when signed in, so coming
		// back from them with code 33 also redraws. Score, balance and address use it only for the
		// login screen.
		case R.id.rlorder:
			 if(AppConfig.LoginType==0){
				 it = new Intent(getActivity(),LoginAndRegistActivity.class);
			 }else{
				
				 it = new Intent(getActivity(),OrderListActivity.class);
				
			 }
		
			 startActivityForResult(it,req);
			break;
		
		case R.id.rlscore:
			 if(AppConfig.LoginType==0){
				 it = new Intent(getActivity(),LoginAndRegistActivity.class);
				 startActivityForResult(it,req);
			 }else{
				 it = new Intent(getActivity(),MyScoreActivity.class);
				 startActivity(it);
			 }
			
			break;
		case R.id.rlremain:
			 if(AppConfig.LoginType==0){
				 it = new Intent(getActivity(),LoginAndRegistActivity.class);
				 startActivityForResult(it,req);
			 }else{
				 it = new Intent(getActivity(),MyBalanceActivity.class);
				 startActivity(it);
			 }
			break;
		case R.id.rlcollect:
			 if(AppConfig.LoginType==0){
				 it = new Intent(getActivity(),LoginAndRegistActivity.class);
			 }else{
				 it = new Intent(getActivity(),MyColloctionActivity.class);
			 }
			 startActivityForResult(it,req);
			break;
		case R.id.rladdress:
			 if(AppConfig.LoginType==0){
				 it = new Intent(getActivity(),LoginAndRegistActivity.class);
				 startActivityForResult(it,req);
			 }else{
				 it = new Intent(getActivity(),AddressListActivity.class);
				 it.putExtra("type", 1);
				 startActivity(it);
			 }
			break;
		case R.id.rlassistant:
			 it = new Intent(getActivity(),AssistantActivity.class);
			 startActivity(it);
			break;
		case R.id.btloginout:
			loginOut();
			break;

		default:
			break;
		}
	}
	/**
	 * Sends no parameters (null); nothing local changes until loginOutHandler receives the
	 * server's reply.
	 */
	private void loginOut(){
		Thread th=new Thread(new RequestJsonThread(getActivity(), "https://www.shop.example/api/phone/logout.php", loginOutHandler, null));
		th.start();
	}
}
