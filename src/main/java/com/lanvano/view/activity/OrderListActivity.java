/*
 * Hosts the order list screen: onCreate looks up the tab labels, count badges, title and back
 * views, then places a single OrderFragment into the fcontent frame. No listener is attached to
 * the tabs, so the fragment added at creation is the one that stays shown.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.view.frgment.OrderFragment;

/**
 * 订单列表，包括tag转换器
 */
public class OrderListActivity extends FragmentActivity {
	// 所有
	private TextView tvall;
	// 待支付
	private TextView tvpay;
	// 待发货
	private TextView tvdelivery;
	// 待收货
	private TextView tvreceiving;
	// 待评论
	private TextView tvcomment;
	// 数字表示
	private TextView tvnum_pay;
	private TextView tvnum_delivery;
	private TextView tvnum_receiving;
	private TextView tvnum_comment;
	// 切换帧
	private FrameLayout fcontent;
	private ImageView ivback;
	private TextView tvtitle;
	private FragmentTransaction transatcion;
	private OrderFragment allFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: initViewArr adds a new order list and loads it again.
		super.onCreate(null);
		setContentView(R.layout.layout_order);
		initView();
		initViewArr();
		initViewListner();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tvall = (TextView) findViewById(R.id.tvall);
		tvpay = (TextView) findViewById(R.id.tvpay);
		tvdelivery = (TextView) findViewById(R.id.tvdelivery);
		tvreceiving = (TextView) findViewById(R.id.tvreceive);
		tvcomment = (TextView) findViewById(R.id.tvcomment);
		tvnum_pay = (TextView) findViewById(R.id.tvnum_pay);
		tvnum_delivery = (TextView) findViewById(R.id.tvnum_deliverfy);
		tvnum_receiving = (TextView) findViewById(R.id.tvnum_receive);
		tvnum_comment = (TextView) findViewById(R.id.tvnum_comment);
		fcontent = (FrameLayout) findViewById(R.id.fcontent);
	}

	/**
	 * 处理视图逻辑
	 */
	private void initViewArr() {
		ivback = (ImageView) findViewById(R.id.back);
		tvtitle = (TextView) findViewById(R.id.tvtitle1);
		// commit only schedules the add, so the fragment attaches after onCreate returns rather
		// than at once. Because saved state is discarded in onCreate, each creation adds exactly
		// one fresh fragment.
		transatcion = this.getSupportFragmentManager().beginTransaction();
		allFragment = new OrderFragment();
		transatcion.add(R.id.fcontent, allFragment).commit();
	}

	private void initViewListner() {

	}

}
