/*
 * Shows a scrolling list of goods for a category (the "id" extra, with an optional "brand"), or
 * for a search whose first results arrive with the starting intent. startGetData fills the shared
 * parameter list with page, sort and order plus category or keyword, then runs a RequestJsonThread
 * off the UI thread. The handler parses the "list" array and appends its items to goodslist, which
 * backs the adapter. Reaching the end of the list loads the next page, and isLoad blocks
 * overlapping loads. The four sort buttons each toggle between two orders, and each toggle
 * restarts from page 1.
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
import android.widget.RelativeLayout;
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

public class GoodsListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
	private List<Goods> goodslist;
	private ListView lvgoods;
	private GoodListAdapter adapter;
	/**
	 * One-based page number sent as "page". A scroll load increments it before the request, and a
	 * failed load decrements it again, so it names the last page that was asked for.
	 */
	private int page = 1;
	/**
	 * Reused for every request: startGetData clears and refills this same list, then hands the
	 * object to the request runnable.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private CustomProgressDialog pDialog;
	private boolean isLoad = false; // 是否停止滑动加载
	private String id;
	private String keywords; // 搜索关键字
	private boolean isSearch = false; // 是否是搜索

	private Button bt_se_time;
	private Button bt_se_price;
	private Button bt_se_update;
	private Button bt_se_pop;
	private RelativeLayout rlsearch;
	private String sort;// 排序方式 goods_id last_update click_count shop_price
	private final int GoodType = 1;
	private String order; // 排序类型 ASC和DESC
	/**
	 * Sort choice from 1 to 8, with an odd/even pair per button: 1-2 for the time button, 3-4 for
	 * price, 5-6 for update and 7-8 for pop. It starts at 1, so the first tap on the time button
	 * switches to 2.
	 */
	private int chooseType = 1;
	/**
	 * Filled in the same order as the chooseType pairs, so the index of the selected button is
	 * (chooseType - 1) / 2.
	 */
	private List<Button> btlist = new ArrayList<Button>();
	private String brand;// 品牌id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_search_layout);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		// In search mode the first page already came with the intent, so no request is made on
		// creation.
		if (!isSearch) {
			startGetData();
		}
		PushAgent.getInstance(this).onAppStart();

	}

	private void initView() {
		lvgoods = (ListView) this.findViewById(R.id.lvgoods);
		bt_se_time = (Button) this.findViewById(R.id.bt_se_time);
		bt_se_price = (Button) this.findViewById(R.id.bt_se_price);
		bt_se_update = (Button) this.findViewById(R.id.bt_se_update);
		bt_se_pop = (Button) this.findViewById(R.id.bt_se_pop);
		rlsearch = (RelativeLayout) this.findViewById(R.id.rlsearch);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品列表"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品列表");
		MobclickAgent.onPause(this);
	}

	private void initViewArr() {
		id = this.getIntent().getStringExtra("id");
		 brand = this.getIntent().getStringExtra("brand");
		goodslist = new ArrayList<Goods>();
		isSearch = this.getIntent().getBooleanExtra("issearch", false);
		if (isSearch) {
			// Replaces the empty list created above with the one passed in. The adapter is built
			// over this same list, so items the handler appends later appear in it.
			goodslist = (List<Goods>) this.getIntent().getSerializableExtra("good_list");
			keywords = this.getIntent().getStringExtra("keywords");
			adapter = new GoodListAdapter(GoodsListActivity.this, goodslist, GoodType);
			lvgoods.setAdapter(adapter);
			// A first batch of fewer than 12 items is taken to be the only page. Because page is
			// still 1 here, stopScrollListner shows no toast.
			if (goodslist.size() < 12) {
				stopScrollListner();
			}
			page = 1;
		} else {
			adapter = new GoodListAdapter(GoodsListActivity.this, goodslist, GoodType);
			lvgoods.setAdapter(adapter);
		}
		pDialog = CustomProgressDialog.createDialog(GoodsListActivity.this);
		btlist.add(bt_se_time);
		btlist.add(bt_se_price);
		btlist.add(bt_se_update);
		btlist.add(bt_se_pop);
	}

	private void stopScrollListner() {
		isLoad = true;// 不再加载了
		// The toast appears only from page 3 on. An empty page 1 gets the handler's own toast, and
		// an empty page 2 ends silently.
		if (page != 1 && page != 2) {
			Toast.makeText(GoodsListActivity.this, "已经是最后一页", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void initViewListner() {
		lvgoods.setOnItemClickListener(this);
		lvgoods.setOnScrollListener(this);
		bt_se_time.setOnClickListener(this);
		bt_se_price.setOnClickListener(this);
		bt_se_update.setOnClickListener(this);
		bt_se_pop.setOnClickListener(this);
		rlsearch.setOnClickListener(this);

	}

	private void startGetData() {
		pDialog.show();
		// Clearing first keeps parameters from an earlier request from being sent again.
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		// Until a sort button is pressed, sort and order still hold null here.
		pamarsList.add(new BasicNameValuePair("sort", sort)); // sort
																// goods_id last_update click_count shop_price
		pamarsList.add(new BasicNameValuePair("order", order)); // order ASC和DESC
		// The request runs on its own thread and reports back through handler, which dismisses the
		// dialog shown above.
		Thread thread;
		if (isSearch) {
			pamarsList.add(new BasicNameValuePair("keywords", keywords));
			thread = new Thread(new RequestJsonThread(GoodsListActivity.this, "https://www.shop.example/api/phone/search.php", handler,pamarsList));
		} else {
			pamarsList.add(new BasicNameValuePair("id", id));
			if(brand!=null){
				pamarsList.add(new BasicNameValuePair("brand", brand));// 品牌id
			}
			thread = new Thread(new RequestJsonThread(
					GoodsListActivity.this,
					"https://www.shop.example/api/phone/list.php", handler, pamarsList));
		}
		thread.start();

	}

	/**
	 * The handler is created with the activity, so it runs handleMessage on the main thread and
	 * can touch the views and goodslist. A what of 1 carries the response text in obj; any other
	 * value counts as a failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					// optJSONArray gives null when "list" is missing or is not an array, and that
					// takes the same path as an empty page.
					JSONArray arr = obj.optJSONArray("list");
					Gson gson = new Gson();
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<Goods>() {
							}.getType();
							// Each element is turned back into text and mapped to Goods by Gson,
							// then appended after the items already shown.
							Goods goods = gson.fromJson(arr.get(i).toString(),
									type);
							goodslist.add(goods);
							adapter.notifyDataSetChanged();
						}
						// Reopens scroll loading, which onScrollStateChanged closed before this
						// request.
						isLoad = false;
					} else {
						// 刷新到最后一页
						if (page == 1) {
							Toast.makeText(GoodsListActivity.this, "暂无商品",
									Toast.LENGTH_LONG).show();
						}
						stopScrollListner();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// When a scroll load cannot be parsed, its page is given back. A failure on
					// page 1 leaves the state unchanged.
					if (page > 1) {
						page--;
						isLoad = false;
					}
				}
				break;
			default:
				// A failed scroll load gives its page back, so the next scroll to the end asks again.
				if (page > 1) {
					page--;
					isLoad = false;
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(GoodsListActivity.this,
				GoodsDetailActivity.class);
		// The position maps directly into goodslist because the adapter shows that same list in
		// order.
		it.putExtra("id", goodslist.get(position).getGoods_id());
		startActivity(it);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * A load starts only when scrolling has stopped with the last row visible. isLoad then stays
	 * true until the handler answers, so repeated end-of-list stops do not stack requests.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时请求数据
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.i("LOADMORE", "loading...");

			if (!isLoad) {
				isLoad = true;
				// Example: with page 1 shown, stopping at the end requests page 2. If that request
				// fails, the handler sets page back to 1 and clears isLoad.
				page++;
				startGetData(); // 获取该页的数据
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlsearch:
			Intent it = new Intent(this, SearchActivity.class);
			startActivity(it);

			break;
		case R.id.bt_se_time:
			// Tapping the active button flips its direction. Tapping a different button selects
			// that button's odd type: time descending, price ascending, update descending or pop
			// descending.
			if (chooseType == 1) {
				chooseType = 2;
			} else {
				chooseType = 1;
			}
			setButton();
			break;
		case R.id.bt_se_update:
			if (chooseType == 5) {
				chooseType = 6;
			} else {
				chooseType = 5;
			}
			setButton();
			break;
		case R.id.bt_se_pop:
			if (chooseType == 7) {
				chooseType = 8;
			} else {
				chooseType = 7;
			}
			setButton();
			break;
		case R.id.bt_se_price:
			if (chooseType == 3) {
				chooseType = 4;
			} else {
				chooseType = 3;
			}
			setButton();
			break;

		default:
			break;
		}

	}

	private void setButton() {
		// The new sort restarts from page 1 with an empty list.
		page = 1;
		goodslist.clear();
		adapter.notifyDataSetChanged();
		// Each case relabels all four buttons, so only the active one shows an arrow, and sets the
		// sort field and direction that startGetData sends.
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

		default:
			break;
		}

		// 每个按钮对应两种排序类型
		int po = (chooseType - 1) / 2;
		// Example: chooseType 4 gives (4 - 1) / 2 = 1, so the price button turns red and the other
		// three return to the normal text color.
		for (int i = 0; i < btlist.size(); i++) {
			if (i == po) {
				btlist.get(i).setTextColor(
						this.getResources().getColor(R.color.red_theme));
			} else {
				btlist.get(i).setTextColor(
						this.getResources().getColor(R.color.common_text_color));
			}
		}
		// Fetches page 1 under the new sort into the list cleared above.
		startGetData();

	}

}
