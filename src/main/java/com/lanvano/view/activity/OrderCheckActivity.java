/*
 * Shows an order's confirmation form, where the user sets the address, out-of-stock handling,
 * invoice title, points and payment method, then submits the order update and starts the chosen
 * payment. Order data either comes in the launching intent with the cart list (type 0) or is
 * fetched by order id; both paths fill order_info, which every click and payment step reads. Each
 * network call runs RequestJsonThread on a worker thread and reports back through its own Handler.
 * A successful update in checkHandler branches on payWay to a web payment screen, the Alipay SDK,
 * or the Heepay flow (init request, service check, then pay). Both SDK result handlers end in
 * PaySussful when payment succeeds.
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
import android.util.Xml;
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
import org.xmlpull.v1.XmlPullParser;

/*填写订单/确认支付界面*/
public class OrderCheckActivity extends BaseTitleActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	private RelativeLayout rladdress, rlshort;// 选择收货地址 配货方式
	private TextView tvname, tvaddress, tvphone, tvtotal, tvshort, tvscore;// 收货人 收货地址 联系电话
																	// 订单总计 缺货处理 积分提示
	private LinearLayout llhint;// 填地址提示
	private Button btsure;// 确定
	private EditText etmessage, etinvoice, etscore;// 消息 发票抬头 可使用积分数
	private CheckBox cbinvoice, cbscore;// 发票选择 使用积分
	private NoScrollListView lvgoods, lvpay_way;// 商品列表 支付方式列表
	private OrderCheckListAdapter adapter;
	private PayWayAdapter payAdapter;// adapter
	private GoodsLessDialog lessDialog;// 商品缺货
	/**
	 * Null until the intent extra or the fetch fills it; onClick ignores every click while it is
	 * null, because submit, address picking and payment all dereference it.
	 */
	private order_info order_info;// 订单对象
	private AddressInfo addinfo;// 收货人信息

	private String order_Id;
	private String payAmt;
	private String totalAmt;

	private HeepayServiceHelper _heepayHelper;
	private Bundle _payInfoBundle;
	private PaymentInfo _paymentInfo;
	private String _agentBillNo;
	private String _payType;
	private Dialog progressDialog;

	private static final int INIT_RESULT = 1001;
	private static final int QUERY_RESULT = 1002;

	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
	{
		public void onCancel(DialogInterface dlg)
		{
			dlg.dismiss();
		}
	};

	// 支付方式：支付宝与汇付宝为4 5，其余在线支付为2 3
	private final int AliPay = 4;
	private final int HuifuBaoPay = 5;
	private final int HuiOnline = 2;
	private final int GongSHANG = 3;

	/**
	 * Starts on Heepay until the user taps a row in the payment list. It is sent as the payment
	 * parameter, and checkHandler switches on it after a successful submit.
	 */
	private int payWay = HuifuBaoPay;
	private String url = "";
	private double amountTotal = 0;
	private boolean isPaySussful = false;
	/**
	 * Out-of-stock choice sent as how_oos: 0 waits for all goods, 1 cancels the order, 2
	 * negotiates with the seller. Update, LessGood and the dialog's checked row all use this same
	 * numbering.
	 */
	private int lessIndex = 0;
	/**
	 * Cart rows whose rec_id values are submitted with the order. The first row's name also titles
	 * the Alipay order, so the list must not be empty on that path.
	 */
	private List<cart_bean> cartlist = new ArrayList<cart_bean>();

	/**
	 * Set to true once the server accepts the submitted order; the button text changes to
	 * go-to-pay at the same point.
	 */
	private boolean isCheck = false;// 检测订单是否提交
	/**
	 * A missing type extra reads as 0, which takes the ReType path and expects the order and cart
	 * extras to be present.
	 */
	private int Intype=0;//跳转来源类型
	private final int ReType=0;//携带订单数据跳转
	private final int OrderType=1;//重新支付

	/** 调用ali支付所需的各参数 */
	private static final String Notify_url = "http://www.mall.example/alipay_notify.php";
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_check_layout);
		initBar();
		// Views must be looked up before initViewArr writes order data into them, and listeners
		// are attached last.
		initView();
		initViewArr();
		initListener();
		PushAgent.getInstance(this).onAppStart();
	}

	/* 初始化控件 */
	private void initView()
	{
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
	}


	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("订单确认/支付"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("订单确认/支付");
	    MobclickAgent.onPause(this);
	}

	private void initViewArr()
	{
		tvtitle.setText("填写订单");

		// Type 0 carries a ready order object; any other type carries only order_id and triggers a
		// server fetch.
		Intype=getIntent().getIntExtra("type", 0);
		if(Intype==ReType)
		{
			order_info = (order_info) getIntent().getSerializableExtra("order");
			cartlist = (List<cart_bean>) getIntent().getSerializableExtra(
					"cart");
			tvtotal.setText("订单总计:￥" + order_info.getTotal());
			if (!order_info.getConsignee().getIsNull())
			{
				llhint.setVisibility(View.GONE);
				tvname.setText("收货人：" + order_info.getConsignee().getConsignee());
				tvphone.setText("联系电话：" + order_info.getConsignee().getTel());
				tvaddress.setText("收货地址："
						+ order_info.getConsignee().getProvince()
						+ order_info.getConsignee().getCity()
						+ order_info.getConsignee().getDistrict()
						+ order_info.getConsignee().getAddress());
			}

			adapter = new OrderCheckListAdapter(this, cartlist);
			lvgoods.setAdapter(adapter);


			// Points convert at 100 per yuan: a maximum of 250 shows a deduction of 2.5. A maximum
			// of 0 makes the points checkbox unclickable instead.
			if (Integer.parseInt(order_info.getOrder_max_integral()) == 0)
			{
				tvscore.setText("本次订单不支持积分抵扣");
				cbscore.setClickable(false);
			} else
			{
				tvscore.setText("您拥有" + order_info.getYour_integral()
						+ "积分,本单可使用"
						+ order_info.getOrder_max_integral() + ",抵扣"
						+ Integer.parseInt(order_info.getOrder_max_integral())
						/ 100.0 + "元");
			}
		}else
		{
			// order_info stays null until orderinfoHandler receives the reply, so clicks do
			// nothing until then.
			order_Id=getIntent().getStringExtra("order_id");
        	startGetData();
		}

		payAdapter = new PayWayAdapter(this);
		lvpay_way.setAdapter(payAdapter);

	}

	// 请求订单信息
	private void startGetData()
    {
		// The loading dialog stays up until orderinfoHandler dismisses it on either outcome.
		loadDialog.show();
		// pamarsList is shared by every request in this class, so each caller clears and refills
		// it right before starting its thread.
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("order_id", order_Id + ""));
		Thread thread = new Thread(new RequestJsonThread(OrderCheckActivity.this,
				"https://www.mall.example/api/phone/user/order_info.php", orderinfoHandler,
				pamarsList));
		thread.start();
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * may update views.
	 */
	private Handler orderinfoHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// what == 1 means the request succeeded and obj holds the JSON body; any other value
			// only closes the loading dialog.
			if (msg.what == 1)
			{
				String result = (String) msg.obj;
				Gson gson = new Gson();
				Type type = new TypeToken<order_info>()
				{
				}.getType();
				// Gson maps the whole reply onto order_info, replacing any earlier object.
				order_info = gson.fromJson(result, type);
				Update();
				loadDialog.dismiss();
			} else
			{
				loadDialog.dismiss();
			}
		}
	};

	//赋值
	private void Update()
	{
		etmessage.setText(order_info.getPostscript());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Setting the message text can bring up the soft keyboard, so it is hidden straight away.
		imm.hideSoftInputFromWindow(etmessage.getWindowToken(), 0); // 强制隐藏键盘


		if (!order_info.getConsignee().getIsNull())
		{
			llhint.setVisibility(View.GONE);
			tvname.setText("收货人：" + order_info.getConsignee().getConsignee());
			tvphone.setText("联系电话：" + order_info.getConsignee().getTel());
			tvaddress.setText("收货地址："
					+ order_info.getConsignee().getProvince()
					+ order_info.getConsignee().getCity()
					+ order_info.getConsignee().getDistrict()
					+ order_info.getConsignee().getAddress());
		}else
		{
			// Without a saved consignee the fill-in-address hint stays visible, and submit will
			// refuse until an address is picked.
			llhint.setVisibility(View.VISIBLE);
		}
		tvtotal.setText("订单总计：￥" + order_info.getTotal());

		// The cart list is taken from the fetched order, so the rec_id values submitted later
		// match this order.
		cartlist = order_info.getGoods_list();
		adapter = new OrderCheckListAdapter(this, cartlist);
		lvgoods.setAdapter(adapter);

		tvshort.setText(order_info.getHow_oos());
		if (!TextUtils.isEmpty(order_info.getInv_payee()))
		{
			cbinvoice.setChecked(true);
			etinvoice.setText(order_info.getInv_payee());
		}

		// Maps the server's out-of-stock text back to the 0/1/2 index; any text other than the
		// first two becomes 2.
		if (order_info.getHow_oos().contentEquals("等待所有商品备齐后再发"))
		{
			lessIndex = 0;
		} else if (order_info.getHow_oos().contentEquals("取消订单"))
		{
			lessIndex = 1;
		} else
		{
			lessIndex = 2;
		}


		// The goods count stored here is later sent as goods_num in the Heepay init request.
		order_info.setNum(order_info.getGoods_list().size());
		if (Integer.parseInt(order_info.getOrder_max_integral()) == 0)
		{
			tvscore.setText("本次订单不支持积分抵扣");
			cbscore.setClickable(false);
		} else
		{
			tvscore.setText("您拥有" + order_info.getYour_integral()
					+ "积分,本单可使用"
					+ order_info.getOrder_max_integral() + ",抵扣"
					+ Integer.parseInt(order_info.getOrder_max_integral())
					/ 100.0 + "元");
		}
	}

	private void initListener()
	{
		rladdress.setOnClickListener(this);
		rlshort.setOnClickListener(this);
		btsure.setOnClickListener(this);
		cbinvoice.setOnCheckedChangeListener(this);
		cbscore.setOnCheckedChangeListener(this);
		lvpay_way.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{
		if (order_info == null)// 重新支付时订单信息请求失败或尚未返回
			return;
		switch (arg0.getId())
		{
			case R.id.rladdress:// 选择配送地址
				Intent it = new Intent(OrderCheckActivity.this,
						AddressListActivity.class);
				it.putExtra("selectId", order_info.getConsignee().getAddress_id());
				// Request code 4 is the one onActivityResult checks; the current address_id is
				// passed so the list can mark it.
				startActivityForResult(it, 4);
				break;

			case R.id.rlshort:
				if (lessDialog == null)
				{
					lessDialog = new GoodsLessDialog(this,
							R.style.setting_dialog_style);
					lessDialog.setSureOnclick(new LessGood());
				}
				// Reuses one dialog and preselects the current choice before showing it.
				lessDialog.setCheck(lessIndex);
				lessDialog.show();
				break;

			case R.id.btsure:
				{
					OrderWriteInfo();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepts result code 4, which carries the chosen address in the addinfo extra; any
		// other result leaves the consignee unchanged.
		if (requestCode == 4 && resultCode == 4)
		{
			addinfo = (AddressInfo) data.getSerializableExtra("addinfo");
			// Storing it on order_info makes the next submit send this address_id.
			order_info.setConsignee(addinfo);

			llhint.setVisibility(View.GONE);
			tvname.setText("收货人：" + addinfo.getConsignee());
			tvphone.setText("联系电话：" + addinfo.getTel());
			tvaddress.setText("收货地址：" + addinfo.getProvince() + addinfo.getCity()
					+ addinfo.getDistrict() + addinfo.getAddress());
		}
	}
	// 效验表单是否全部填好
	private void OrderWriteInfo()
	{
		// A null address_id means no address has been picked, so nothing is sent.
		if (order_info.getConsignee().getAddress_id() == null)
		{
			Toast.makeText(this, "请填写收货地址", Toast.LENGTH_LONG).show();
		} else
		{

			// 非数字或超出int的积分数按超过可用积分处理
			String score = etscore.getText().toString().trim();
			// The && binds tighter than ||, so the request is sent when points are off, the field
			// is empty, or it holds 1 to 9 digits not above the maximum. With a maximum of 250,
			// "200" passes and "300" shows the toast. "1234567890" fails the regex before parseInt
			// runs, so the int parse never overflows.
			if (!cbscore.isChecked() || score.contentEquals("") || score.matches("\\d{1,9}") &&
					Integer.parseInt(order_info.getOrder_max_integral()) >= Integer.parseInt(score))
			{
				loadDialog.show();
				pamarsList.clear();
				pamarsList.add(new BasicNameValuePair("order_id", order_info.getOrder_id()));
				pamarsList.add(new BasicNameValuePair("order_sn", order_info.getOrder_sn()));
				// Shipping is always sent as "1".
				pamarsList.add(new BasicNameValuePair("shipping", "1"));
				pamarsList.add(new BasicNameValuePair("payment", payWay + ""));
				pamarsList.add(new BasicNameValuePair("inv_payee",cbinvoice.isChecked() ? etinvoice.getText().toString(): ""));
				pamarsList.add(new BasicNameValuePair("postscript", etmessage.getText().toString()));
				pamarsList.add(new BasicNameValuePair("how_oos", lessIndex + ""));
				pamarsList.add(new BasicNameValuePair("address_id", order_info.getConsignee().getAddress_id()));
				// Points are sent only while the checkbox is on; otherwise an empty value is sent.
				pamarsList.add(new BasicNameValuePair("integral", cbscore.isChecked() ? score: ""));

				for (int i = 0; i < cartlist.size(); i++)
				{
					// Keys take the form rec_id[0], rec_id[1] and so on, one per cart row in list
					// order.
					pamarsList.add(new BasicNameValuePair("rec_id[" + i + "]", cartlist.get(i).getRec_id()));
				}

				pamarsList.add(new BasicNameValuePair("order_way", "1"));

				Thread thread = new Thread(new RequestJsonThread(OrderCheckActivity.this,
						"https://www.mall.example/api/phone/order/update_order.php",checkHandler, pamarsList));
				thread.start();

			} else
			{
				Toast.makeText(this,"使用积分数不得大于" + order_info.getOrder_max_integral(),Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * On success it starts the payment for the selected payWay; on failure it only closes the
	 * loading dialog and leaves the button unchanged.
	 */
	private Handler checkHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			loadDialog.dismiss();
			if (msg.what == 1)
			{
				btsure.setText("去支付");
				isCheck = true;
				switch (payWay)
				{
				// Both online-bank options open the same web payment screen and pass payWay as its
				// type.
				case HuiOnline:
					Intent it3 = new Intent(OrderCheckActivity.this,
							PayByWapActivity.class);
					it3.putExtra("type", payWay);
					it3.putExtra("id", order_info.getOrder_id());
					startActivity(it3);
					break;
				case GongSHANG:
					Intent it4 = new Intent(OrderCheckActivity.this,
							PayByWapActivity.class);
					it4.putExtra("type", payWay);
					it4.putExtra("id", order_info.getOrder_id());
					startActivity(it4);

					break;
				case AliPay:
					PayForAli();
					break;
				case HuifuBaoPay:
					PayForHuifubao();
					break;

				}
			}
		};
	};

	/**
	 * Receives the Alipay SDK result posted by AlipayKeys.pay with SDK_PAY_FLAG, or a check result
	 * with SDK_CHECK_FLAG.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case SDK_PAY_FLAG:
			{
				// Result parses the raw SDK string; only resultStatus is read here.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				System.out.println("resultStatus:" + resultStatus);
				if (TextUtils.equals(resultStatus, "9000"))
				{
					PaySussful();
					Toast.makeText(OrderCheckActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else
				{
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000"))
					{
						Toast.makeText(OrderCheckActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else
					{
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OrderCheckActivity.this, "支付失败，请重试",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG:
			{
				Toast.makeText(OrderCheckActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付业务
	 * 
	 */
	private void PayForAli()
	{
		AlipayKeys ali = new AlipayKeys(this);
		// Subject text is the first cart item's name plus the item count; for example three items
		// starting with a shirt give "shirt等3个商品".
		ali.pay("示例商城购物", cartlist.get(0).getGoods_name() + "等"
				+ cartlist.size() + "个商品", order_info.getTotal(), Notify_url,
				order_info.getOrder_sn(), mHandler);
	}

	/*汇付宝支付*/
	private void PayForHuifubao()
	{
		initPay();
	}
	public void initPay()
	{
		// A PaymentInfo kept from an earlier init is reused, which skips the server init request
		// on a second pay attempt.
		if (_paymentInfo != null)// 已存在支付信息，直接启动服务
		{
			_heepayHelper = new HeepayServiceHelper(this);
			_heepayHelper.isHeepayServiceInstalled(handler);
		} else
		{
			// 请求支付初始化
			pamarsList.clear();
			pamarsList.add(new BasicNameValuePair("user_ip", "127.0.0.1"));
			pamarsList
					.add(new BasicNameValuePair("order_id", order_info.getOrder_sn()));
			pamarsList.add(new BasicNameValuePair("goods_num", order_info.getNum() + ""));

			postInitData();
		}
	}

	private void postInitData()
	{
		// HuiInitHandler dismisses this dialog, and the service handler dismisses it again on
		// every message it gets.
		loadDialog.setTitle("支付初始化");
		loadDialog.show();
		Thread thread = new Thread(new RequestJsonThread(OrderCheckActivity.this,
				"https://www.mall.example/api/phone/heepay.php", HuiInitHandler,
				pamarsList));
		thread.start();
	}

	/**
	 * Builds PaymentInfo from agent_id and token_id in the init reply, then asks the Heepay helper
	 * whether its service is installed.
	 */
	private Handler HuiInitHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1)
			{
				_paymentInfo = new PaymentInfo();
				try
				{
					JSONObject obj = new JSONObject((String) msg.obj);

					if (obj != null)
					{
						_paymentInfo.setAgentId(obj.optString("agent_id"));
						_paymentInfo.setTokenID(obj.optString("token_id"));
						// The bill number is the order serial number, the same value sent in the
						// init request.
						_paymentInfo.setBillNo(order_info.getOrder_sn());
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					_paymentInfo = null;// 数据无效，下次支付重新初始化
					Toast.makeText(OrderCheckActivity.this, "与汇付宝通讯失败",
							Toast.LENGTH_LONG).show();
					return;
				}

				// 检查汇付宝支付控制台是否已安装
				_heepayHelper = new HeepayServiceHelper(OrderCheckActivity.this);
				_heepayHelper.isHeepayServiceInstalled(handler);

			} else
			{
				Toast.makeText(OrderCheckActivity.this, "与汇付宝通讯失败",
						Toast.LENGTH_LONG).show();
			}

		};
	};

	/**
	 * Drives the Heepay steps by message code: the found-service code starts the payment, and the
	 * phone-pay code carries the final bill result.
	 */
	private Handler handler = new Handler()
	{// 启动支付控制台
		@Override
		public void handleMessage(Message message)
		{
			loadDialog.dismiss(); // 关闭等待窗口

			switch (message.what)
			{
			case 1048578: // 预支付
				System.out.println("prequest_pay");
				break;
			case 1048581: // 发现汇付宝支付控制台，进行手机支付
				startHeepayService();
				break;
			case 1048579: // 手机支付
				// Stays -2 when the reply is missing bill_status or is not valid JSON, so the
				// toast still shows a result name.
				int payresult = -2;
				try
				{
					JSONObject obj = new JSONObject(message.obj.toString());
					payresult = obj.getInt("bill_status");
					// Only bill_status 1 counts as success and opens the success dialog; every
					// other status just shows its name in a toast.
					if(payresult==1)
					{
						PaySussful();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				UIHelper.ToastMessage(OrderCheckActivity.this, PaymentInfo.getPayResultName(payresult));
				System.out.println("payresult:"+PaymentInfo.getPayResultName(payresult) );
				break;
			}

		}
	};

	//启动汇付服务
	private void startHeepayService() {
        _payInfoBundle = new Bundle();
        _payInfoBundle.putString("tid", _paymentInfo.getTokenID());
        // The agent id is stored as text but the service needs an int, so it must be numeric.
        _payInfoBundle.putInt("aid", Integer.parseInt(_paymentInfo.getAgentId()));
        _payInfoBundle.putString("bn", _paymentInfo.getBillNo());

        _heepayHelper = new HeepayServiceHelper(this);
        // Passes the prepay code that handler only logs; the final result comes back under the
        // phone-pay code.
        _heepayHelper.pay(_payInfoBundle, handler, 1048578);// 预支付请求
    }

	/*支付成功*/
	protected void PaySussful() {
		// The dialog is built once and reused, and its buttons are set again on every success.
		if (rDialog == null)
        {
            rDialog = new RemindDialog(this,R.style.setting_dialog_style);
        }
        rDialog.setTitle("支付成功");
        rDialog.setButton1("查看订单", new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	// Opens the order list while this screen stays in the back stack.
            	Intent it =new  Intent(OrderCheckActivity.this,OrderListActivity.class);
            	startActivity(it);
            }
        });
        rDialog.setButton2("返回首页", new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                rDialog.dismiss();
                rDialog.cancel();
                Intent it =new  Intent(OrderCheckActivity.this,MainActivity.class);
            	// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and closes the
            	// screens above it, this one included.
            	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(it);
            }
        });
        rDialog.show();
	}

    /**
     * Walks an XML reply with a pull parser, copying the text of BillInfo and Message elements
     * into info and returning the same object. Other tags add only their name to the log string.
     */
    private PaymentInfo ParseInitReturnData(InputStreamReader br, PaymentInfo info) throws Exception {
        XmlPullParser xmlParser = Xml.newPullParser(); // XML文档构建
        xmlParser.setInput(br);

        int evtType = xmlParser.getEventType(); // 获取事件类型
        StringBuilder sb = new StringBuilder();
        String tag;
        String strTextValue;
        while (evtType != XmlPullParser.END_DOCUMENT) {
            switch (evtType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tag = xmlParser.getName(); // 获取元素标签
                    sb.append("<" + tag + ">");
                    strTextValue = "";
                    if (tag.equals("BillInfo")) {
                        // nextText reads the element's text and moves the parser to its end tag,
                        // so the following next call continues after the element.
                        strTextValue = xmlParser.nextText();
                        info.setBillInfo(strTextValue);
                    } else if (tag.equals("Message")) {
                        strTextValue = xmlParser.nextText();
                        info.setMessage(strTextValue);
                    }

                    sb.append(strTextValue);

                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            evtType = xmlParser.next(); // 获取下一个元素
        }
        System.out.println(sb.toString());
        return info;
    }

	

	/**
	 * Toggles the input that each checkbox controls; while points are on, the entry field takes
	 * the place of the points hint.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1)
	{
		switch (arg0.getId())
		{
			case R.id.cb_invoice:
				if (arg1)
				{
					etinvoice.setVisibility(View.VISIBLE);
				} else
				{
					etinvoice.setVisibility(View.GONE);
				}
				break;
			case R.id.cb_score:
				if (arg1)
				{
					etscore.setVisibility(View.VISIBLE);
					tvscore.setVisibility(View.GONE);
				} else
				{
					etscore.setVisibility(View.GONE);
					tvscore.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		System.out.println("onitem");
		// itemCheck marks which row the adapter draws as selected; the adapter must be refreshed
		// for the mark to move.
		payAdapter.itemCheck = arg2;
		// The row's own payWay value becomes the method sent on the next submit.
		payWay = payAdapter.list.get(arg2).getPayWay();

		payAdapter.notifyDataSetChanged();
	}




	/**
	 * Receives the choice from the out-of-stock dialog and keeps lessIndex and the label text in
	 * step with it.
	 */
	class LessGood implements GoodsLessDialog.sureOnclick{
        @Override
        public void getChoose(int id)
        {
            // An id outside 0 to 2 updates lessIndex but leaves the label text unchanged.
            lessIndex= id;
            switch (lessIndex)
            {
                case 0:
                    tvshort.setText("等待所有商品备齐后再发");
                    break;
                case 1:
                    tvshort.setText("取消订单");
                    break;
                case 2:
                    tvshort.setText("与店主协商");
            }
        }
    }
}
