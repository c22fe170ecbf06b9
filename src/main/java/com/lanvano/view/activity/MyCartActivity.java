/*
 * Shows the mycart_activity layout in a FragmentActivity and reports the app start to the Umeng
 * push agent; there is no other logic.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.message.PushAgent;
import com.lanvano.R;

public class MyCartActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycart_activity);

		PushAgent.getInstance(this).onAppStart();
	}

}
