package com.lanvano.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.lanvano.R;
import com.lanvano.bean.ImageItem;
import com.lanvano.contrl.adapter.MyPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：预览评价商品（extra position）已选的图片，从第 ID 张开始，可删除当前这张。返回结果码33。
 */
public class GalleryActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ArrayList<ImageItem> list;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		initBar();
		list = ToCommentActivity.goodlist.get(getIntent().getIntExtra("position", 0)).tempSelectBitmap;
		current = getIntent().getIntExtra("ID", 0);
		pager = (ViewPager) findViewById(R.id.gallery);
		pager.setOnPageChangeListener(this);
		tvbarright.setText("删除");
		tvbarright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(current);
				if (list.isEmpty()) {
					finish();
				} else {
					current = Math.min(current, list.size() - 1);
					showPages();
				}
			}
		});
		// 选择可能被改过，调用方据此刷新
		setResult(33);
		showPages();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("图片预览");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图片预览");
		MobclickAgent.onPause(this);
	}

	private void showPages() {
		List<View> views = new ArrayList<View>();
		for (ImageItem item : list) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(item.getBitmap());
			views.add(iv);
		}
		pager.setAdapter(new MyPageAdapter(views));
		pager.setCurrentItem(current);
		tvtitle.setText((current + 1) + "/" + list.size());
	}

	@Override
	public void onPageSelected(int arg0) {
		current = arg0;
		tvtitle.setText((current + 1) + "/" + list.size());
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
