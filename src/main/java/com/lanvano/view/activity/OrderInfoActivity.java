/*
 * Shows one order's details. onCreate reads the order id, status, carrier and tracking number from
 * the launching Intent, then posts the id to the order-info endpoint on a worker thread. The JSON
 * reply comes back to handler on the UI thread, is parsed into order, and Update fills the views
 * and calls setStatus. setStatus chooses the action buttons from the status string taken from the
 * Intent, not from the parsed order, and the confirm and cancel handlers rewrite that string
 * locally. order must be loaded before any goods-based method or the comment flow runs.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.cart_bean;
import com.lanvano.bean.order_info;
import com.lanvano.contrl.adapter.OrderCheckListAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.NoScrollListView;

import java.lang.reflect.Type;

import org.apache.http.message.BasicNameValuePair;

/**
 * 订单详情
 */

public class OrderInfoActivity extends BaseTitleActivity implements
		View.OnClickListener {
	// 收货人，电话，收货地址(bg!)
	private TextView tvname, tvphone, tvaddress;
	// 商品总计100(bg!)
	private TextView tvtotal;
	// 5个按钮
	private Button btship, btsure, btpay, btcancle, btcomment;
	// 商品列表
	private NoScrollListView lvgoods;
	private OrderCheckListAdapter adapter;// 适配器
	// 请输入收货地址
	private TextView tvaddhint;
	// 缺货处理,发票信息,订单留言
	private TextView tvshort, tvinvoice, tvmessage;
	// 下单时间
	private TextView tvtime;
	// 共x件商品
	private TextView tvnum;
	// 订单号，状态(bg)
	private TextView tvid, tvstatus;
	// 支付方式
	private TextView tvpay;
	// 状态
	private String status;
	// 快递公司
	private String ship;
	// 快递单号
	private String postid;
	// 订单号
	private String orderId;
	// 服务器返回的订单详情
	private order_info order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_layout);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		// Needs orderId, which initViewArr has just read from the Intent, so the two calls cannot
		// swap places.
		startGetData();
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 初始化视图元素
	 */
	private void initView() {
		tvname = (TextView) findViewById(R.id.tvname);
		tvphone = (TextView) findViewById(R.id.tvphone);
		tvaddress = (TextView) findViewById(R.id.tvaddress);
		tvtotal = (TextView) findViewById(R.id.tvtotal);
		btship = (Button) findViewById(R.id.bt1);
		btsure = (Button) findViewById(R.id.bt2);
		btpay = (Button) findViewById(R.id.bt3);
		btcancle = (Button) findViewById(R.id.bt4);
		btcomment = (Button) findViewById(R.id.bt5);
		lvgoods = (NoScrollListView) findViewById(R.id.lvgoods);
		tvaddhint = (TextView) findViewById(R.id.tvaddhint);
		tvshort = (TextView) findViewById(R.id.tvshort);
		tvinvoice = (TextView) findViewById(R.id.tvinvoice);
		tvmessage = (TextView) findViewById(R.id.tvmessage);
		tvtime = (TextView) findViewById(R.id.tvtime);
		tvnum = (TextView) findViewById(R.id.tvnum);
		tvid = (TextView) findViewById(R.id.tvid);
		tvstatus = (TextView) findViewById(R.id.tvstatus);
		tvpay = (TextView) findViewById(R.id.tvpay);
	}

	private void startGetData() {
		loadDialog.show();
		// The parameter list is shared by every request of this screen, so it is emptied first;
		// otherwise pairs from an earlier request would be sent along.
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("order_id", orderId + ""));
		// The request runs off the UI thread, and RequestJsonThread is given handler to report its
		// reply.
		Thread thread = new Thread(
				new RequestJsonThread(OrderInfoActivity.this,
						"https://www.shop.example/api/phone/user/order_info.php", handler,
						pamarsList));
		thread.start();
	}

	/**
	 * Created on the UI thread while the activity is built, so its messages are handled there and
	 * may touch views. A what of 1 means obj holds the JSON reply; any other value only closes the
	 * loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				Gson gson = new Gson();
				Type type = new TypeToken<order_info>() {
				}.getType();
				// The TypeToken hands Gson the target type; for a plain class this has the same
				// effect as passing order_info.class.
				order = gson.fromJson(result, type);
				Update();
				loadDialog.dismiss();
			} else {
				loadDialog.dismiss();
			}
		}
	};

	/**
	 * 更新视图
	 */
	private void Update() {
		tvid.setText("订单号：" + order.getOrder_sn());
		tvtime.setText("下单时间:" + order.getOrder_time());
		// When the server marks the consignee as empty, only the hint asking for an address is
		// shown, and the name, phone and address views are left unset.
		if (order.getConsignee().getIsNull()) {
			tvaddhint.setVisibility(View.VISIBLE);
		} else {
			tvname.setText("收货人：" + order.getConsignee().getConsignee());
			tvphone.setText(order.getConsignee().getTel());
			tvaddress.setText("收货地址："
					+ order.getConsignee().getProvince()
					+ order.getConsignee().getCity()
					+ order.getConsignee().getDistrict()
					+ order.getConsignee().getAddress());
		}
		tvtotal.setText("￥" + order.getTotal());
		// 商品列表
		adapter = new OrderCheckListAdapter(OrderInfoActivity.this,
				order.getGoods_list());
		lvgoods.setAdapter(adapter);

		tvshort.setText(order.getHow_oos());
		// TextUtils.isEmpty treats null and "" alike, so either way the order shows that no
		// invoice was requested.
		tvinvoice.setText(TextUtils.isEmpty(order.getInv_payee()) ? "不开发票"
				: "发票抬头：" + order.getInv_payee());
		tvmessage.setText(TextUtils.isEmpty(order.getPostscript()) ? ""
				: order.getPostscript());
		// Runs before the goods loop, so the action buttons are in place even if counting fails
		// later.
		setStatus();
		// Sums item quantities, not lines: two lines holding 2 and 3 items give 共5件商品.
		int s = 0;
		for (int i = 0; i < order.getGoods_list().size(); i++) {
			s += order.getGoods_list().get(i).getGoods_number();
		}
		tvnum.setText("共" + s + "件商品" + " 应付款：");
		tvpay.setText(getPayWay());
	}

	private String getPayWay() {
		// An empty pay_id gives no text; otherwise it must parse as an integer, and only 4 and 5
		// have names, so every other id also gives an empty string.
		if (!order.getPay_id().contentEquals("")) {
			int pay = Integer.parseInt(order.getPay_id());
			switch (pay) {
			case 4:
				return "支付宝快捷支付";
			case 5:
				return "汇付宝快捷";
			}
		}
		return "";
	}

	private void setStatus() {
		String orderstatus;
		// Each status is matched whole and exactly against a comma-separated triple; a match sets
		// the label and one of the three button layouts, and any unlisted string falls to the
		// abnormal-order label with no action buttons. Only the three branches that call
		// setCommentButton touch the comment button; the others leave it as it was.
		if (status.contentEquals("0,0,0")) {
			orderstatus = "未支付";
			NoPay();
		} else if (status.contentEquals("2,0,0")) {
			orderstatus = "已取消";
			OnlyWatch();
		} else if (status.contentEquals("1,0,0")) {
			orderstatus = "订单信息已确认";
			NoPay();
			setCommentButton();
		} else if (status.contentEquals("1,2,0")) {
			orderstatus = "已付款";
			OnlyWatch();
		} else if (status.contentEquals("1,2,3")) {
			orderstatus = "配货中";
			OnlyWatch();
		} else if (status.contentEquals("5,2,1")) {
			orderstatus = "已发货";
			PayAndDelivery();
			setCommentButton();
		} else if (status.contentEquals("5,2,2")) {
			orderstatus = "已收货";
			OnlyWatch();
			setCommentButton();
		} else if (status.contentEquals("4,0,0")) {
			orderstatus = "退货";
			OnlyWatch();
		} else {
			orderstatus = "订单异常";
			OnlyWatch();
		}
		tvstatus.setText(orderstatus);
	}

	/**
	 * Used both as the request code when opening the comment screen and as the result code
	 * expected back from it.
	 */
	private final int CODE_TOCOMMENT = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 10; then every item is marked as commented locally, without
		// refetching, which makes setCommentButton hide the button.
		if (requestCode == CODE_TOCOMMENT && resultCode == CODE_TOCOMMENT) {
			for (int i = 0; i < order.getGoods_list().size(); i++) {
				// 已评论
				order.getGoods_list().get(i).setIs_comment(1);
			}
			setCommentButton();
		} else {
			return;
		}
	}

	/**
	 * Shows the comment button while at least one item has is_comment 0; an empty list or fully
	 * commented goods hide it. The click listener is attached and removed here rather than in
	 * initViewListner, so the button reacts only while shown.
	 */
	private void setCommentButton() {
		boolean iscomment = false;
		for (int i = 0; i < order.getGoods_list().size(); i++) {
			if (order.getGoods_list().get(i).getIs_comment() == 0) {
				iscomment = true;
			}
		}
		if (iscomment) {
			btcomment.setVisibility(View.VISIBLE);
			btcomment.setOnClickListener(this);
		} else {
			btcomment.setVisibility(View.GONE);
			btcomment.setOnClickListener(null);
		}
	}

	/**
	 * Unpaid layout: pay and cancel are shown, tracking and confirm-receipt hidden.
	 */
	private void NoPay() {
		btship.setVisibility(View.GONE);
		btsure.setVisibility(View.GONE);

		btpay.setVisibility(View.VISIBLE);
		btcancle.setVisibility(View.VISIBLE);
	}

	/**
	 * Shipped layout: tracking and confirm-receipt are shown, pay and cancel hidden.
	 */
	private void PayAndDelivery() {
		btship.setVisibility(View.VISIBLE);
		btsure.setVisibility(View.VISIBLE);

		btpay.setVisibility(View.GONE);
		btcancle.setVisibility(View.GONE);
	}

	/**
	 * Hides all four action buttons; the comment button is handled only by setCommentButton.
	 */
	private void OnlyWatch() {
		btship.setVisibility(View.GONE);
		btsure.setVisibility(View.GONE);

		btpay.setVisibility(View.GONE);
		btcancle.setVisibility(View.GONE);
	}

	/**
	 * 处理数据
	 */
	private void initViewArr() {
		tvtitle.setText("订单详情");
		// getStringExtra gives null for any extra the caller did not put.
		orderId = getIntent().getStringExtra("orderId");
		status = getIntent().getStringExtra("status");
		ship = getIntent().getStringExtra("ship");
		postid = getIntent().getStringExtra("postid");
	}

	private void initViewListner() {
		btship.setOnClickListener(this);
		btsure.setOnClickListener(this);
		btpay.setOnClickListener(this);
		btcancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt1:
			// 去快递界面
			Intent it1 = new Intent(OrderInfoActivity.this,
					CommonWebActivity.class);
			it1.putExtra("type", 5);
			it1.putExtra("ship", ship);
			it1.putExtra("postid", postid);
			startActivity(it1);
			break;
		// Confirms receipt by posting the order id; sureHandler updates the screen when the reply
		// arrives.
		case R.id.bt2:
			loadDialog.show();
			pamarsList.clear();
			pamarsList.add(new BasicNameValuePair("order_id", orderId));
			Thread thread = new Thread(new RequestJsonThread(
					OrderInfoActivity.this, "https://www.shop.example/api/phone/"
							+ "user/order_confirm.php", sureHandler,
					pamarsList));
			thread.start();
			break;
		case R.id.bt3:
			// 去支付
			Intent it = new Intent(OrderInfoActivity.this,
					OrderCheckActivity.class);
			it.putExtra("type", 1);
			it.putExtra("order_id", orderId);
			startActivity(it);
			break;
		case R.id.bt4:
			// 取消
			loadDialog.show();
			pamarsList.clear();
			pamarsList.add(new BasicNameValuePair("order_id", orderId));
			Thread cancleThread = new Thread(
					new RequestJsonThread(OrderInfoActivity.this,
							"https://www.shop.example/api/phone/"
									+ "user/cancel_order.php", cancleHandler,
							pamarsList));
			cancleThread.start();
			break;
		case R.id.bt5:
			// 去评论
			Intent it2 = new Intent(OrderInfoActivity.this,
					ToCommentActivity.class);
			// ToCommentActivity reads its goods from a static list, so the list is cleared and
			// refilled with only the uncommented items before the screen opens.
			ToCommentActivity.goodlist.clear();
			for (int i = 0; i < order.getGoods_list().size(); i++) {
				cart_bean cart = order.getGoods_list().get(i);
				if (cart.getIs_comment() == 0) {
					ToCommentActivity.goodlist.add(cart);
				}
			}

			startActivityForResult(it2, CODE_TOCOMMENT);
			break;
		}
	}

	/**
	 * Dismisses the dialog on every reply. On success it sets the received status triple and
	 * redraws the label and buttons without reloading the order; any other reply shows nothing.
	 */
	private Handler sureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(OrderInfoActivity.this, "确认成功", Toast.LENGTH_LONG)
						.show();
				status = "5,2,2";
				order.setStatus(status);
				setStatus();
			} 
		}
	};
	/**
	 * Same pattern as sureHandler, moving the order to the cancelled triple, which leaves no
	 * action buttons visible.
	 */
	private Handler cancleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(OrderInfoActivity.this, "订单已取消",
						Toast.LENGTH_LONG).show();
				status = "2,0,0";
				order.setStatus(status);
				setStatus();
			} 
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单详情页"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单详情页");
		MobclickAgent.onPause(this);
	}
}
