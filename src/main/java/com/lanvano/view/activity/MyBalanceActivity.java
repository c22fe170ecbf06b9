/*
 * Shows a user's money balance and two paged lists of its records, one for money received and one
 * for money paid, switched by a radio group. On create it sends two requests: one for a summary,
 * whose reply fills the balance and the record counts on the two buttons, and one for the first
 * page of received records. Each detail request is tagged with the tab it was sent for, and its
 * reply appends rows to that tab's own list. Scrolling to the end asks for the next page of the
 * tab shown.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.scoreInfo;
import com.lanvano.contrl.adapter.ScoreListdapter;
import com.lanvano.httpconnect.RequestJsonThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseTitleActivity implements
		RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {
	private TextView tvscore_sale, tvscore_update, tvupdate, tvbalance;
	private RadioGroup rg;
	private RadioButton rb1, rb2;
	private ListView lvscore;
	private ScoreListdapter adapter;
	private List<scoreInfo> getlist, paylist;
	/**
	 * Tab codes, sent to the server as the "type" parameter and kept in the adapter's type to tell
	 * which list it shows.
	 */
	private final int getType = 0, payType = 1;
	/**
	 * The tab shown. The detail reply updates the list and flag of the tab the request was sent
	 * for (arg1), not of the tab current when it arrives.
	 */
	private int currenType = getType;
	/**
	 * Page to request per tab; the load-more path raises it before sending, so the request from
	 * onCreate asks for page 1.
	 */
	private int getPage = 1, payPage = 1;
	/**
	 * Set when a load-more request goes out for a tab and cleared only by a reply that brings
	 * rows, so an empty, missing or failed list stops further paging of that tab.
	 */
	private boolean isload_get = false, isload_pay = false;
	private scoreInfo score;
	private LinearLayout llbalance;
	private RelativeLayout rltop, rlscore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myscore);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		startGetData();
		startScoreDetail();
		PushAgent.getInstance(this).onAppStart();
	}

	private void initViewListner() {
		rg.setOnCheckedChangeListener(this);
		lvscore.setOnScrollListener(this);
	}

	private void initView() {
		tvscore_sale = (TextView) findViewById(R.id.tvscore_sale);
		tvscore_update = (TextView) findViewById(R.id.tvscore_upgrade);
		tvupdate = (TextView) findViewById(R.id.tvdisup);
		lvscore = (ListView) findViewById(R.id.lvscore);
		rg = (RadioGroup) findViewById(R.id.rg);

		// 余额
		rltop = (RelativeLayout) findViewById(R.id.rltop);
		rlscore = (RelativeLayout) findViewById(R.id.rlscore);
		llbalance = (LinearLayout) findViewById(R.id.llbalance);
		tvbalance = (TextView) findViewById(R.id.tvbalance);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
	}

	private void initViewArr() {
		tvtitle.setText("我的余额");
		getlist = new ArrayList<scoreInfo>();
		paylist = new ArrayList<scoreInfo>();
		rltop.setBackgroundResource(R.drawable.remain_bg);
		rlscore.setVisibility(View.GONE);
		llbalance.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取余额信息
	 */
	private void startGetData() {
		loadDialog.show();

		// The summary request takes no parameters; startScoreDetail swaps in a new list instead of
		// clearing this one, so the two requests sent from onCreate do not share a list.
		pamarsList.clear();
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/user/my_money.php", handler,
				pamarsList));
		thread.start();

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			// Only a reply with what == 1 is read, as one scoreInfo holding the balance and both
			// record counts; this and the detail reply dismiss the same loading dialog.
			if (msg.what == 1) {
				Gson gson = new Gson();
				String result = (String) msg.obj;

				Type type = new TypeToken<scoreInfo>() {
				}.getType();
				score = gson.fromJson(result, type);
				if (score == null)
					return;

				tvbalance.setText(score.getUser_money());
				rb1.setText("余额获取(" + score.getGet_record() + ")");
				rb2.setText("余额支出(" + score.getPay_record() + ")");
			}
		}
	};

	private void startScoreDetail() {
		loadDialog.show();

		// 每次请求用自己的参数表，回复带上发出时的标签
		pamarsList = new ArrayList<NameValuePair>();
		// Copy of the tab at send time, which the wrapper below writes into arg1 so a later tab
		// switch cannot redirect the rows.
		final int type = currenType;
		pamarsList.add(new BasicNameValuePair("type", currenType + ""));
		pamarsList.add(new BasicNameValuePair("page", currenType == getType ? getPage + "" : payPage + ""));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/user/money_detail.php", new Handler() {
					public void handleMessage(Message msg) {
						msg.arg1 = type;
						// Called directly rather than posted, so the arg1 set just above is what
						// detailHandler reads.
						detailHandler.handleMessage(msg);
					}
				}, pamarsList));
		thread.start();

	}

	private Handler detailHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			try {
				switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);
					JSONArray arr = json.optJSONArray("list");
					scoreInfo s;
					if (arr != null && arr.length() > 0) {
						List<scoreInfo> templist = new ArrayList<scoreInfo>();
						for (int i = 0; i < arr.length(); i++) {
							Gson gson = new Gson();

							Type ty = new TypeToken<scoreInfo>() {
							}.getType();
							s = gson.fromJson(arr.getString(i), ty);
							templist.add(s);
						}

						if (msg.arg1 == getType) {
							System.out.println("sssss");
							// New rows are appended to the accumulated list of the request's tab.
							getlist.addAll(templist);
						} else {
							paylist.addAll(templist);
						}
						// A list already shown is only notified, so the user keeps the scroll
						// position; the list of the current tab is shown if it is not yet.
						if (adapter != null && adapter.type == msg.arg1) {
							adapter.notifyDataSetChanged();
						} else if (msg.arg1 == currenType) {
							adapter = new ScoreListdapter(MyBalanceActivity.this, currenType == getType ? getlist : paylist,1);
							adapter.type = currenType;
							lvscore.setAdapter(adapter);
						}

						if (msg.arg1 == getType)
							isload_get = false;
						else
							isload_pay = false;
					}

					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		case R.id.rb1:
			// 余额获取
			currenType = getType;
			adapter = new ScoreListdapter(this, getlist,1);
			adapter.type = getType;
			lvscore.setAdapter(adapter);
			break;
		case R.id.rb2:
			// 支出
			currenType = payType;
			// Fetched only while still empty; its reply sets the adapter, because the old adapter
			// still shows the received list.
			if (paylist.size() == 0) {
				startScoreDetail();
			} else {
				adapter = new ScoreListdapter(this, paylist,1);
				adapter.type = payType;
				lvscore.setAdapter(adapter);
			}

			break;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 加载更多功能的代码
				Log.i("LOADMORE", "loading...");
				if (currenType == getType) {
					if (!isload_get) {
						isload_get = true;
						getPage++;
						startScoreDetail();
					}
				} else {
					if (!isload_pay) {
						isload_pay = true;
						payPage++;
						startScoreDetail();
					}
				}
			}
		}
	}
}
