/*
 * Runs a points-exchange order confirmation screen. It shows the cart items passed in the
 * launching Intent, lets the user choose a delivery address through AddressListActivity, and on
 * confirm posts the address id to the exchange endpoint on a background RequestJsonThread. Replies
 * come back as Messages to the Handler fields, so network work stays off the UI thread and screen
 * updates happen on it. The Alipay and Heepay paths share order_info, pamarsList and _paymentInfo,
 * and Heepay needs an init reply with agent id and token before handler can start the payment
 * service.
 */
package com.lanvano.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.AddressInfo;
import com.lanvano.bean.GoodsDetails;
import com.lanvano.bean.cart_bean;
import com.lanvano.bean.order_info;
import com.lanvano.common.UIHelper;
import com.lanvano.contrl.adapter.OrderCheckListAdapter;
import com.lanvano.contrl.adapter.PayWayAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.sdk.alipay.AlipayKeys;
import com.lanvano.sdk.alipay.Result;
import com.lanvano.sdk.huifubao.PaymentInfo;
import com.lanvano.view.widget.GoodsLessDialog;
import com.lanvano.view.widget.NoScrollListView;
import com.lanvano.view.widget.RemindDialog;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreOrderCheckActivity extends BaseTitleActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	// sdk call back
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * mHandler switches on these codes: the SDK_PAY_FLAG payload is parsed as a Result string, and
	 * the SDK_CHECK_FLAG payload is shown as-is in a toast.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	private RelativeLayout rladdress, rlshort, rlinvoce, rlscore;
	private LinearLayout llhint, llpay;
	private TextView tvname, tvaddress, tvphone, tvshort, tvtotal, tvscore;
	private EditText etmessage, etinvoice, etscore;
	private Button btsure;
	private CheckBox cbinvoice, cbscore;
	private AddressInfo addinfo;// 地址
	private NoScrollListView lvgoods, lvpay_way;
	private GoodsDetails gooddetail;
	private order_info order_info;
	private OrderCheckListAdapter adapter;
	private GoodsLessDialog lessDialog;

	// 支付方式
	private final int AliPay = 4, HuifuBaoPay = 5, HuiOnline = 2, GongSHANG = 3;

	/**
	 * payWay starts as AliPay and onItemClick replaces it with the chosen PayWayAdapter entry.
	 * lessIndex is the shortage choice (0, 1 or 2), which Update derives from the how_oos text and
	 * LessGood sets from the dialog.
	 */
	private int payWay = AliPay, lessIndex = 0;
	private String url = "", payAmt, totalAmt;

	private double amountTotal = 0.0;
	/**
	 * initViewArr replaces this list with the Intent extra and Update replaces it with the server
	 * goods list; PayForAli reads element 0, so the list must not be empty there.
	 */
	private List<cart_bean> cartlist = new ArrayList<cart_bean>();

	private boolean isCheck = false, isPaySussful = false;
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private HeepayServiceHelper _heepayHelper;
	private Bundle _payInfoBundle;
	/**
	 * Stays null until HuiInitHandler handles a successful init reply; initPay uses that null
	 * check to choose between fetching init data and going straight to the service check.
	 */
	private PaymentInfo _paymentInfo;
	private String _payType, _agentBillNo;

	private Dialog progressDialog;

	private int Intype = 0;
	private final int ReType = 0, OrderType = 1;
	private String order_Id;

	private PayWayAdapter payAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initViewArr and initListener, because both dereference the view
		// fields it assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_check_layout);
		initBar();
		initView();
		initViewArr();
		initListener();
		PushAgent.getInstance(this).onAppStart();
	}

	private void initView() {
		rladdress = (RelativeLayout) findViewById(R.id.rladdress);
		llhint = (LinearLayout) findViewById(R.id.llhint);
		tvname = (TextView) findViewById(R.id.tvname);
		tvaddress = (TextView) findViewById(R.id.tvaddress);
		tvphone = (TextView) findViewById(R.id.tvphone);
		tvtotal = (TextView) findViewById(R.id.tvtotal);
		lvgoods = (NoScrollListView) findViewById(R.id.lvgoods);
		etmessage = (EditText) findViewById(R.id.etmessage);
		btsure = (Button) findViewById(R.id.btsure);
		lvpay_way = (NoScrollListView) findViewById(R.id.lvpay_way);
		cbinvoice = (CheckBox) findViewById(R.id.cb_invoice);
		rlshort = (RelativeLayout) findViewById(R.id.rlshort);
		tvshort = (TextView) findViewById(R.id.tvshort);
		etinvoice = (EditText) findViewById(R.id.etinvoice);
		lvpay_way = (NoScrollListView) findViewById(R.id.lvpay_way);
		tvscore = (TextView) findViewById(R.id.tvscore);
		etscore = (EditText) findViewById(R.id.etscore);
		cbscore = (CheckBox) findViewById(R.id.cb_score);
		rlscore = (RelativeLayout) findViewById(R.id.rlscore);
		rlinvoce = (RelativeLayout) findViewById(R.id.rlinvoice);
		llpay = (LinearLayout) findViewById(R.id.llpay);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period of this page is reported as one
		// page session.
		MobclickAgent.onPageStart("积分兑换订单页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("积分兑换订单页");
		MobclickAgent.onPause(this);
	}

	/**
	 * Hides the invoice, score, shortage, message and payment rows, which this exchange screen
	 * does not use. order_info starts empty, so its consignee stays null until an address comes
	 * back, and OrderWriteInfo checks for that.
	 */
	private void initViewArr() {
		tvtitle.setText("填写订单");
		rlinvoce.setVisibility(View.GONE);
		rlscore.setVisibility(View.GONE);
		rlshort.setVisibility(View.GONE);
		etmessage.setVisibility(View.GONE);
		llpay.setVisibility(View.GONE);
		order_info = new order_info();
		btsure.setText("确认兑换");
		cartlist = (List<cart_bean>) getIntent().getSerializableExtra("cart");
		adapter = new OrderCheckListAdapter(this, cartlist);
		lvgoods.setAdapter(adapter);
	}

	/**
	 * Refills the whole screen from a server-supplied order_info: address or hint, total, goods
	 * list, shortage text, invoice payee and score summary.
	 */
	private void Update() {
		etmessage.setText(order_info.getPostscript());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 强制隐藏键盘
		imm.hideSoftInputFromWindow(etmessage.getWindowToken(), 0);
		if (order_info.getConsignee().getIsNull()) {
			llhint.setVisibility(View.VISIBLE);
		} else {
			llhint.setVisibility(View.GONE);
			tvname.setText("收货人：" + order_info.getConsignee().getConsignee());
			tvphone.setText("联系电话：" + order_info.getConsignee().getTel());
			tvaddress.setText("收货地址："
					+ order_info.getConsignee().getProvince()
					+ order_info.getConsignee().getCity()
					+ order_info.getConsignee().getDistrict()
					+ order_info.getConsignee().getAddress());
		}
		tvtotal.setText("订单总计：￥" + order_info.getTotal());
		cartlist = order_info.getGoods_list();
		adapter = new OrderCheckListAdapter(this, cartlist);
		lvgoods.setAdapter(adapter);
		tvshort.setText(order_info.getHow_oos());
		if (!TextUtils.isEmpty(order_info.getInv_payee())) {
			cbinvoice.setChecked(true);
			etinvoice.setText(order_info.getInv_payee());
		}
		// Maps the shortage text back to the index LessGood uses. Any other text, including the
		// third option, gives 2. getHow_oos is dereferenced here, so it must be non-null.
		if (order_info.getHow_oos().contentEquals("等待所有商品备齐后再发")) {
			lessIndex = 0;
		} else if (order_info.getHow_oos().contentEquals("取消订单")) {
			lessIndex = 1;
		} else
			lessIndex = 2;
		// Stores the goods count, which initPay later sends as goods_num.
		order_info.setNum(order_info.getGoods_list().size());
		// Example: a maximum of "500" shows a deduction of 500 / 100.0 = 5.0 yuan. "0" makes the
		// score checkbox unclickable, and a non-numeric string throws NumberFormatException.
		if (Integer.parseInt(order_info.getOrder_max_integral()) == 0) {
			tvscore.setText("本次订单不支持积分抵扣");
			cbscore.setClickable(false);
		} else {
			tvscore.setText("您拥有" + order_info.getYour_integral()
					+ "积分,本单可使用" + order_info.getOrder_max_integral() + ",抵扣"
					+ (Integer.parseInt(order_info.getOrder_max_integral())) / 100.0
					+ "元");
		}
	}

	private void initListener() {
		rladdress.setOnClickListener(this);
		rlshort.setOnClickListener(this);
		btsure.setOnClickListener(this);
		cbinvoice.setOnCheckedChangeListener(this);
		cbscore.setOnCheckedChangeListener(this);
		lvpay_way.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rladdress:
			Intent it = new Intent(this, AddressListActivity.class);
			// Request code 4 is matched in onActivityResult, which also requires result code 4.
			startActivityForResult(it, 4);
			break;
		case R.id.rlshort:
			// The dialog is built once and reused, and setCheck preselects the current lessIndex
			// on every opening.
			if (lessDialog == null) {
				lessDialog = new GoodsLessDialog(this,
						R.style.setting_dialog_style);
				lessDialog.setSureOnclick(new LessGood());
			}
			lessDialog.setCheck(lessIndex);
			lessDialog.show();
			break;
		case R.id.btsure:
			OrderWriteInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is dereferenced, so the address screen has to return it with an "addinfo" extra
		// whenever it reports result code 4.
		if (requestCode == 4 && resultCode == 4) {
			addinfo = (AddressInfo) data.getSerializableExtra("addinfo");
			order_info.setConsignee(addinfo);
			llhint.setVisibility(View.GONE);
			tvname.setText("收货人：" + addinfo.getConsignee());
			tvphone.setText("联系电话：" + addinfo.getTel());
			tvaddress.setText("收货地址：" + addinfo.getProvince()
					+ addinfo.getCity() + addinfo.getDistrict()
					+ addinfo.getAddress());
		}
	}

	/**
	 * Posts the chosen address as the only parameter. checkHandler closes the loading dialog
	 * whatever the result, and opens the success dialog only on a successful reply.
	 */
	private void OrderWriteInfo() {
		if (order_info.getConsignee() == null) {
			Toast.makeText(this, "请填写收货地址", Toast.LENGTH_LONG).show();
		} else {
			loadDialog.show();
			// pamarsList is shared by every request in this class, so it is cleared to stop
			// earlier parameters from being sent again.
			pamarsList.clear();
			pamarsList.add(new BasicNameValuePair("address_id", order_info
					.getConsignee().getAddress_id()));
			Thread thread = new Thread(new RequestJsonThread(this,
					"https://www.mall.example/api/phone/order/exchange_order.php",
					checkHandler, pamarsList));
			thread.start();
		}
	}

	private static final int INIT_RESULT = 1001, QUERY_RESULT = 1002;

	private static final String Notify_url = "http://www.mall.example/alipay_notify.php";

	/**
	 * The subject line is the first item's name plus the item count, e.g. three items give
	 * "<name>等3个商品". The amount is the order total, the order number is order_sn, and the result
	 * goes to mHandler.
	 */
	private void PayForAli() {
		AlipayKeys ali = new AlipayKeys(this);
		ali.pay("优选商城购物", cartlist.get(0).getGoods_name() + "等"
				+ cartlist.size() + "个商品", order_info.getTotal(), Notify_url,
				order_info.getOrder_sn(), mHandler);
	}

	private void PayForHuifubao() {
		initPay();
	}

	/**
	 * The first call fetches init data because _paymentInfo is null. HuiInitHandler then fills
	 * _paymentInfo and asks for the install check. Later calls skip the fetch and go straight to
	 * that check.
	 */
	public void initPay() {
		if (this._paymentInfo != null) {
			_heepayHelper = new HeepayServiceHelper(this);
			_heepayHelper.isHeepayServiceInstalled(handler);
		} else {
			pamarsList.clear();
			// The client IP is sent as a fixed loopback string and is not read from the device.
			pamarsList.add(new BasicNameValuePair("user_ip", "127.0.0.1"));
			pamarsList
					.add(new BasicNameValuePair("order_id", order_info
							.getOrder_sn()));
			pamarsList.add(new BasicNameValuePair("goods_num", order_info
					.getNum() + ""));
			postInitData();
		}
	}

	private void postInitData() {
		loadDialog.setTitle("支付初始化");
		loadDialog.show();
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.mall.example/api/phone/heepay.php", HuiInitHandler,
				pamarsList));
		thread.start();
	}

	/**
	 * Packs the token, agent id and bill number into the Bundle for HeepayServiceHelper.pay. The
	 * agent id is parsed as an int, so an empty or non-numeric agent_id throws
	 * NumberFormatException.
	 */
	private void startHeepayService() {
		_payInfoBundle = new Bundle();
		_payInfoBundle.putString("tid", _paymentInfo.getTokenID());
		_payInfoBundle.putInt("aid", Integer.parseInt(_paymentInfo.getAgentId()));
		_payInfoBundle.putString("bn", _paymentInfo.getBillNo());

		_heepayHelper = new HeepayServiceHelper(this);
		_heepayHelper.pay(_payInfoBundle, handler, 0X100002);
	}


	/**
	 * rDialog is created once and then reused. The first button opens OrderListActivity. The
	 * second closes the dialog and returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
	 * clears the activities above an existing MainActivity in the task.
	 */
	protected void PaySussful() {
		if (rDialog == null) {
			rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		}
		rDialog.setTitle("支付成功");
		rDialog.setButton1("查看订单", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ScoreOrderCheckActivity.this,
						OrderListActivity.class);
				startActivity(it);
			}
		});
		rDialog.setButton2("返回首页", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rDialog.dismiss();
				rDialog.cancel();
				Intent it = new Intent(ScoreOrderCheckActivity.this,
						MainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		rDialog.show();
	}

	/**
	 * Walks every pull-parser event up to END_DOCUMENT. At each start tag it records the tag name,
	 * and for BillInfo and Message it reads the element text with nextText into info. sb is only a
	 * printed trace, and the same info object is returned.
	 */
	private PaymentInfo ParseInitReturnData(InputStreamReader br,
			PaymentInfo info) throws Exception {
		org.xmlpull.v1.XmlPullParser xmlParser = android.util.Xml
				.newPullParser();
		xmlParser.setInput(br);
		int evtType = xmlParser.getEventType();
		StringBuilder sb = new StringBuilder();
		while (evtType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			switch (evtType) {
			case org.xmlpull.v1.XmlPullParser.START_TAG:
				String tag = xmlParser.getName();
				sb.append("<" + tag + ">");
				String strTextValue = "";
				if (tag.equals("BillInfo")) {
					strTextValue = xmlParser.nextText();
					info.setBillInfo(strTextValue);
				} else if (tag.equals("Message")) {
					strTextValue = xmlParser.nextText();
					info.setMessage(strTextValue);
				}
				sb.append(strTextValue);
				break;
			}
			evtType = xmlParser.next();
		}

		System.out.println(sb.toString());
		return info;
	}

	// 监听发票与积分选项
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch (arg0.getId()) {
		case R.id.cb_invoice:
			if (arg1) {
				etinvoice.setVisibility(View.VISIBLE);
			} else {
				etinvoice.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_score:
			if (arg1) {
				etscore.setVisibility(View.VISIBLE);
				tvscore.setVisibility(View.GONE);
			} else {
				etscore.setVisibility(View.GONE);
				tvscore.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println("onitem");
		payAdapter.itemCheck = arg2;
		payWay = payAdapter.list.get(arg2).getPayWay();
		payAdapter.notifyDataSetChanged();
	}

	/**
	 * The texts set here are the same ones Update maps back to indexes, so tvshort and lessIndex
	 * stay in step.
	 */
	class LessGood implements GoodsLessDialog.sureOnclick {

		@Override
		public void getChoose(int id) {
			lessIndex = id;
			switch (lessIndex) {
			case 0:
				tvshort.setText("等待所有商品备齐后再发");
				break;
			case 1:
				tvshort.setText("取消订单");
				break;
			case 2:
				tvshort.setText("与店主协商");
				break;
			}
		}
	}

	/**
	 * On what == 1 the payload is JSON. Gson builds a new order_info that replaces the current
	 * one, and Update redraws the screen from it. The loading dialog is closed on both branches.
	 */
	private Handler orderinfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				Gson gson = new Gson();
				Type type = new TypeToken<order_info>() {
				}.getType();
				order_info = gson.fromJson(result, type);
				Update();
				loadDialog.dismiss();
			} else {
				loadDialog.dismiss();
			}
		}
	};

	/**
	 * Handles the Alipay-side result codes. Only "9000" opens the success dialog; every other
	 * status only shows a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				System.out.println("resultStatus:" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					PaySussful();
					Toast.makeText(ScoreOrderCheckActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ScoreOrderCheckActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(ScoreOrderCheckActivity.this, "支付失败，请重试",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ScoreOrderCheckActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Closes the loading dialog first. On success it builds a PaymentInfo from agent_id and
	 * token_id, with order_sn as the bill number, and then asks for the install check.
	 */
	private Handler HuiInitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				_paymentInfo = new PaymentInfo();
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					if (obj != null) {
						// optString returns an empty string for a missing key. A JSONException
						// still leaves a non-null _paymentInfo with empty fields, and the install
						// check runs anyway.
						_paymentInfo.setAgentId(obj.optString("agent_id"));
						_paymentInfo.setTokenID(obj.optString("token_id"));
						_paymentInfo.setBillNo(order_info.getOrder_sn());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				_heepayHelper = new HeepayServiceHelper(ScoreOrderCheckActivity.this);
				_heepayHelper.isHeepayServiceInstalled(handler);
			} else {
				Toast.makeText(ScoreOrderCheckActivity.this, "与汇付宝通讯失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Receives the exchange_order reply. A failed request gives the user no message; only the
	 * loading dialog closes.
	 */
	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			if (msg.what == 1) {
				PaySussful();
			}
		}
	};

	/** 支付回调 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// The loading dialog is closed for every message code, including codes that no case
			// handles.
			loadDialog.dismiss();
			switch (message.what) {
			case 0x100002:
				System.out.println("prequest_pay");
				break;
			case 0x100003:// 支付结果
				// Stays -2 when the reply cannot be parsed or has no bill_status, and that default
				// is what getPayResultName then reports.
				int bil_status = -2;
				try {
					JSONObject jbill = new JSONObject(message.obj.toString());
					bil_status = jbill.getInt("bill_status");
					// Only status 1 opens the success dialog, but the toast with the result name
					// is shown for every status.
					if (bil_status == 1) {
						PaySussful();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UIHelper.ToastMessage(ScoreOrderCheckActivity.this,
						PaymentInfo.getPayResultName(bil_status));
				System.out.println("payresult:"
						+ PaymentInfo.getPayResultName(bil_status));
				break;
			case 0x100005:
				// Reached after initPay or HuiInitHandler asks for the install check. It starts
				// the payment with the token and agent id already stored in _paymentInfo.
				startHeepayService();
				break;
			}
		}
	};

	/**
	 * Dismisses whichever dialog was cancelled.
	 */
	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dlg) {
			dlg.dismiss();
		}
	};

}
