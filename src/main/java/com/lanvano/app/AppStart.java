/*
 * Launch screen that asks AppConfig whether this is the first run; that call also clears the flag,
 * so the guide appears only once. On a first run it shows a four-page image pager whose last page
 * opens MainActivity when tapped. Otherwise it shows a splash layout, waits three seconds on a
 * background thread, then posts to a main-thread Handler that opens MainActivity and finishes this
 * activity.
 */
package com.lanvano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanvano.R;
import com.lanvano.contrl.adapter.MyPageAdapter;
import com.lanvano.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AppStart extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	private View view;
	private boolean isFirst = true;
	private ViewPager vp_guide;
	private List<View> pageList;
	private int dotCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig c = AppConfig.getAppConfig(this);
		boolean isFirst = c.getIsFirst();

		if (isFirst) {
			view = View.inflate(this, R.layout.activity_guide_page,
					null);
		} else {
			view = View.inflate(this, R.layout.start, null);
		}
		setContentView(view);
		if (isFirst) {
			initView();
		} else {
			Thread t = new Thread() {
				public void run() {
					try {
						// The delay runs off the main thread so the splash stays responsive; the
						// empty Message only serves as a signal.
						sleep(3000);
						mHandler.sendMessage(new Message());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Skips the redirect if the activity is already finishing, for example after the user
			// backs out during the delay, so MainActivity is not opened then.
			if (!isFinishing())
				redirectTo();
		}
	};

	/**
	 * 跳转页面
	 */
	private void redirectTo() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}

	private void initView() {
		vp_guide = (ViewPager) view.findViewById(R.id.vp_guide);
		vp_guide.setOnPageChangeListener(this);
		pageList = new ArrayList<View>();
		pageList.add(getPageView(R.drawable.leader_1));
		pageList.add(getPageView(R.drawable.leader_2));
		pageList.add(getPageView(R.drawable.leader_3));
		pageList.add(getPageView(R.drawable.leader_4));
		dotCount = pageList.size();
		vp_guide.setAdapter(new MyPageAdapter(pageList));
		// Only the last page gets the click listener, so earlier pages can only be swiped.
		pageList.get(pageList.size() - 1).setOnClickListener(this);

	}

	private View getPageView(int imgResId) {
		View pageView = LayoutInflater.from(this).inflate(
				R.layout.page_item, null);
		ImageView imgPage = (ImageView) pageView.findViewById(R.id.imgPage);
		imgPage.setImageResource(imgResId);
		return pageView;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onClick(View v) {
		redirectTo();
	}

}
