/*
 * Shows a paged list of goods from the shop's exchange endpoint, with four sort buttons and
 * loading on scroll. startGetData sends the current page, sort and order on a new thread, and the
 * handler appends the parsed "list" entries to goodslist, which the adapter displays. Reaching the
 * end of the list while idle advances page and requests again, while a sort button sets chooseType
 * and setButton clears the list and restarts from page 1. The fields page, isLoad, sort and order
 * are shared among the scroll listener, the click listener and the handler, so they stay
 * consistent only because these all run on the main thread.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.Goods;
import com.lanvano.contrl.adapter.GoodListAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreGoodsListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * One-based page sent to the server. The scroll listener raises it before a request, and the
	 * handler lowers it again when a request past page 1 fails.
	 */
	private int page = 1;
	/**
	 * The same list object backs the adapter. The handler appends to it, setButton clears it, and
	 * onItemClick reads it by row position.
	 */
	private List<Goods> goodslist;
	private GoodListAdapter adapter;
	// 程序框
	private CustomProgressDialog pDialog;
	// 请求条件
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	// 声明ListView
	private ListView lvgoods;
	// 为true时不再加载更多
	private boolean isLoad = false;
	// ID
	private String id;
	// 选择
	private int chooseType = 1;
	// DRAW ID
	private Button bt_se_time, bt_se_price, bt_se_update, bt_se_pop;
	// BUTTON ARR
	private List<Button> btlist = new ArrayList<Button>();
	// 查询组合
	private String sort, order, keywords;
	private final int ScoreType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_layout);
		// The order matters: initView finds the views, which initViewArr needs for the adapter and
		// btlist and initViewListner needs for the listeners. startGetData comes last because it
		// shows the pDialog that initViewArr creates.
		initBar();
		initView();
		initViewArr();
		initViewListner();
		startGetData();

		PushAgent.getInstance(this).onAppStart();
	}

	// 初始化取得组件
	private void initView() {
		lvgoods = (ListView) findViewById(R.id.lvgoods);
		bt_se_time = (Button) findViewById(R.id.bt_se_time);
		bt_se_price = (Button) findViewById(R.id.bt_se_price);
		bt_se_update = (Button) findViewById(R.id.bt_se_update);
		bt_se_pop = (Button) findViewById(R.id.bt_se_pop);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面开始
		MobclickAgent.onPageStart("积分商城");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面结束
		MobclickAgent.onPageEnd("积分商城");
		// 结束回话
		MobclickAgent.onPause(this);
	}

	// 初始化变量
	private void initViewArr() {
		id = getIntent().getStringExtra("id");
		goodslist = new ArrayList<Goods>();
		adapter = new GoodListAdapter(this, goodslist, ScoreType);
		lvgoods.setAdapter(adapter);
		pDialog = CustomProgressDialog.createDialog(this);
		tvtitle.setText("积分商城");
		btlist.add(bt_se_time);
		btlist.add(bt_se_price);
		btlist.add(bt_se_update);
		btlist.add(bt_se_pop);
	}

	// 停止查询
	private void stopScrollListner() {
		// With isLoad true, onScrollStateChanged sends no more requests until the handler clears
		// it.
		isLoad = true;

		// An empty first page gets the "no goods" toast in the handler instead.
		if (page != 1) {
			Toast.makeText(ScoreGoodsListActivity.this, "已经是最后一页", Toast.LENGTH_LONG)
					.show();
		}
	}

	// 初始化
	private void initViewListner() {
		lvgoods.setOnItemClickListener(this);
		lvgoods.setOnScrollListener(this);
		bt_se_time.setOnClickListener(this);
		bt_se_price.setOnClickListener(this);
		bt_se_update.setOnClickListener(this);
		bt_se_pop.setOnClickListener(this);

	} // 查询方法

	private void startGetData() {
		pDialog.show();
		// Clearing first stops earlier page, sort and order pairs from piling up. On the first
		// call from onCreate, sort and order are still null because setButton has not run yet.
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		pamarsList.add(new BasicNameValuePair("sort", sort));
		pamarsList.add(new BasicNameValuePair("order", order));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/exchange.php", handler,
				pamarsList));
		thread.start();
	}

	// 处理查询
	private Handler handler = new Handler() {
		// Runs on the main thread, because the Handler was built during activity construction. It
		// reads what == 1 as success, with the response text in obj.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭进度条
			pDialog.dismiss();
			// 判断是否获取数据
			if (msg.what == 1) {
				// 取得JSON
				String result = (String) msg.obj;
				try {
					// 取得数据LIST
					JSONArray arr = new JSONObject(result).optJSONArray("list");
					Gson gson = new Gson();
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<Goods>() {
							}.getType();
							Goods goods = gson.fromJson(arr.get(i).toString(),
									type);
							goodslist.add(goods);
							// The adapter is notified once per parsed item, not once per page.
							adapter.notifyDataSetChanged();
						}
						// Only a non-empty page clears isLoad, which lets the next scroll to the
						// end load page + 1.
						isLoad = false;
					} else {
						if (page == 1) {
							Toast.makeText(ScoreGoodsListActivity.this, "暂无商品",
									Toast.LENGTH_LONG).show();
						}
						stopScrollListner();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure on a later page gives the page number back. For example, if
					// page 3 fails, page returns to 2 and the next scroll asks for 3 again. On
					// page 1, nothing is rolled back.
					if (page > 1) {
						page--;
						isLoad = false;
					}
				}

			} else if (page > 1) {
				// A failed scroll load gives its page back, so the next scroll to the end asks again.
				page--;
				isLoad = false;
			}
		}
	};

	// 列表项目点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, ScoreGoodsDetailActivity.class);
		// The row position is used directly as an index into goodslist.
		it.putExtra("id", goodslist.get(position).getGoods_id());
		it.putExtra("score", goodslist.get(position).getExchange_integral());
		startActivity(it);
	}

	// 滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// The last row is fully reached when its index is count − 1. For example, with 20
			// rows, the last visible position is 19.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				Log.i("LOADMORE", "loading...");
				// isLoad blocks a second request while one is pending. The handler clears it when a
				// non-empty list arrives or a scroll load fails, so after an empty page, scrolling to
				// the bottom requests nothing more.
				if (!isLoad) {
					isLoad = true;
					page++;
					startGetData();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each button toggles between its own pair of values: time 1/2, price 3/4, update 5/6,
		// popularity 7/8. Pressing a different button starts at that button's odd value, so going
		// from 2 to price gives 3.
		switch (v.getId()) {
		case R.id.bt_se_time:
			if (chooseType == 1) {
				chooseType = 2;
			} else {
				chooseType = 1;
			}
			break;
		case R.id.bt_se_price:
			if (chooseType == 3) {
				chooseType = 4;
			} else {
				chooseType = 3;
			}
			break;
		case R.id.bt_se_update:
			if (chooseType == 5) {
				chooseType = 6;
			} else {
				chooseType = 5;
			}
			break;
		case R.id.bt_se_pop:
			if (chooseType == 7) {
				chooseType = 8;
			} else {
				chooseType = 7;
			}
			break;
		default:
			break;
		}
		setButton();
	}

	private void setButton() {
		// A new sort starts again from the first page with an empty list. isLoad is not reset
		// here; the handler clears it once a non-empty list arrives.
		page = 1;
		goodslist.clear();
		adapter.notifyDataSetChanged();
		switch (chooseType) {
		case 1:
			bt_se_time.setText("上架 ∨");
			bt_se_price.setText("价格");
			bt_se_update.setText("更新");
			bt_se_pop.setText("销量");
			sort = "goods_id";
			order = "DESC";
			break;
		case 2:
			bt_se_time.setText("上架∧");
			bt_se_price.setText("价格");
			bt_se_update.setText("更新");
			bt_se_pop.setText("销量");
			sort = "goods_id";
			order = "ASC";
			break;
		case 3:
			bt_se_time.setText("上架");
			bt_se_price.setText("价格∧");
			bt_se_update.setText("更新");
			bt_se_pop.setText("销量");
			sort = "shop_price";
			order = "ASC";
			break;
		case 4:
			bt_se_time.setText("上架");
			bt_se_price.setText("价格 ∨");
			bt_se_update.setText("更新");
			bt_se_pop.setText("销量");
			sort = "shop_price";
			order = "DESC";
			break;
		case 5:
			bt_se_time.setText("上架");
			bt_se_price.setText("价格");
			bt_se_update.setText("更新∨");
			bt_se_pop.setText("销量");
			sort = "last_update";
			order = "DESC";
			break;
		case 6:
			bt_se_time.setText("上架");
			bt_se_price.setText("价格");
			bt_se_update.setText("更新∧");
			bt_se_pop.setText("销量");
			sort = "last_update";
			order = "ASC";
			break;
		case 7:
			bt_se_time.setText("上架");
			bt_se_price.setText("价格");
			bt_se_update.setText("更新");
			bt_se_pop.setText("销量∨");
			sort = "click_count";
			order = "DESC";
			break;
		case 8:
			bt_se_time.setText("上架");
			bt_se_price.setText("价格");
			bt_se_update.setText("更新");
			bt_se_pop.setText("销量∧");
			sort = "click_count";
			order = "ASC";
			break;

		}
		// 每个按钮对应两种排序方式
		int po = (chooseType - 1) / 2;
		for (int i = 0; i < btlist.size(); i++) {
			if (i == po) {
				btlist.get(i).setTextColor(
						getResources().getColor(R.color.red_theme));
			} else {
				btlist.get(i).setTextColor(
						getResources().getColor(R.color.common_text_color));
			}
		}
		startGetData();
	}

}
