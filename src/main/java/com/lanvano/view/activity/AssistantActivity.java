/*
 * Shows a help-centre menu of five rows. Each row opens CommonWebActivity with an int "type" extra
 * from 0 to 4 that tells it which page to show. It also reports page start, page end, resume and
 * pause to the Umeng analytics agent, and calls onAppStart on the Umeng push agent when the screen
 * is created.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;

public class AssistantActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private RelativeLayout rlrule;
	private RelativeLayout rlchange;
	private RelativeLayout rlsale;
	private RelativeLayout rlabout;
	private RelativeLayout rlsug;
	/**
	 * Type codes sent to CommonWebActivity. Only the int is passed, so these values must match the
	 * ones that activity reads.
	 */
	private final int Tsale = 0;
	private final int Tsug = 1;
	private final int Trule = 2;
	private final int Tchange = 3;
	private final int Tabout = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistan_layout);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must be the same string as in onPageEnd, so the two calls pair up as one
		// page visit.
		MobclickAgent.onPageStart("帮助中心");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帮助中心");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		rlsale = (RelativeLayout) findViewById(R.id.rlsale);
		rlsug = (RelativeLayout) findViewById(R.id.rlsuggest);
		rlrule = (RelativeLayout) findViewById(R.id.rlrule);
		rlchange = (RelativeLayout) findViewById(R.id.rlchange);
		rlabout = (RelativeLayout) findViewById(R.id.rlabout);
	}

	private void initViewArr() {
		tvtitle.setText("帮助中心");
	}

	private void initViewListner() {
		rlsale.setOnClickListener(this);
		rlsug.setOnClickListener(this);
		rlrule.setOnClickListener(this);
		rlchange.setOnClickListener(this);
		rlabout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		Intent it;
		// Each row id maps to exactly one type code; a click from any other view does nothing.
		switch (arg0.getId()) {
		case R.id.rlsale:
			it = new Intent(this, CommonWebActivity.class);
			it.putExtra("type", Tsale);
			startActivity(it);
			break;
		case R.id.rlsuggest:
			it = new Intent(this, CommonWebActivity.class);
			it.putExtra("type", Tsug);
			startActivity(it);
			break;

		case R.id.rlrule:
			it = new Intent(this, CommonWebActivity.class);
			it.putExtra("type", Trule);
			startActivity(it);
			break;

		case R.id.rlchange:
			it = new Intent(this, CommonWebActivity.class);
			it.putExtra("type", Tchange);
			startActivity(it);
			break;

		case R.id.rlabout:
			it = new Intent(this, CommonWebActivity.class);
			it.putExtra("type", Tabout);
			startActivity(it);
			break;

		default:
			break;
		}
	}
}
