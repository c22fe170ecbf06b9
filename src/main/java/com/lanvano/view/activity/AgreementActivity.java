/*
 * Shows the user agreement: sets its static layout, sets up the inherited title bar with its
 * title, and reports the app start to Umeng push.
 */
package com.lanvano.view.activity;

import android.os.Bundle;

import com.umeng.message.PushAgent;
import com.lanvano.R;

/**
 * 功能：用户协议
 * 
 */
public class AgreementActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreementlayout);
		initBar();
		tvtitle.setText("用户协议");
		PushAgent.getInstance(this).onAppStart();
	}

}
