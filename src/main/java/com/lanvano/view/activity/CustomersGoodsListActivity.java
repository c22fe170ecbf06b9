/*
 * Shows a paged list of promotion goods that the user can sort and extend by scrolling.
 * startGetData posts intro, page, sort and order to the product list endpoint on a new thread, and
 * handler appends the returned Goods to goodslist and refreshes the adapter. Scrolling to the last
 * row while idle increments page and fetches the next page. isLoad prevents overlapping requests
 * and further loads after an empty page. A sort button updates chooseType, then setButton resets
 * paging, sets labels, sort and order, highlights one button and fetches page 1 again. Tapping a
 * row opens the goods detail screen.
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

/**
 * 积分商城
 * 
 * 
 */
public class CustomersGoodsListActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	private List<Goods> goodslist;
	private ListView lvgoods;
	private GoodListAdapter adapter;
	private int page = 1;
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	/**
	 * True while a scroll-triggered page is loading or once an empty page was returned;
	 * onScrollStateChanged starts no request while it is set.
	 */
	private boolean isLoad = false;
	private String id;
	private Button bt_se_price, bt_se_pop, bt_se_time, bt_se_update;

	// 1 上架时间降序 2 上架时间升序 3 价格升序 4 价格降序 5 更新时间降序 6 更新时间升序 7 人气降序 8 人气升序 默认1
	private int chooseType = 1;
	private String sort, order;

	private List<Button> btlist = new ArrayList<Button>();
	private final int ProType = 2;
	private CustomProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_layout);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		// This first request runs before any sort button is pressed, so sort and order are still
		// null when it is sent.
		startGetData();
		
		
		PushAgent.getInstance(this).onAppStart();
	}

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
		MobclickAgent.onPageStart("积分商城"); 
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("积分商城"); 
        MobclickAgent.onPause(this);
	}

	private void initViewArr() {
		id = getIntent().getStringExtra("id");
		goodslist = new ArrayList<Goods>();
		adapter = new GoodListAdapter(this, goodslist, ProType);
		lvgoods.setAdapter(adapter);
		pDialog = CustomProgressDialog.createDialog(this);

		// 设置标题和排序按钮
		tvtitle.setText("特价团购");
		// The order of btlist matters: setButton highlights the button at index (chooseType - 1) /
		// 2, so time, price, update and pop must stay at indexes 0 to 3.
		btlist.add(bt_se_time);
		btlist.add(bt_se_price);
		btlist.add(bt_se_update);
		btlist.add(bt_se_pop);

	}

	/**
	 * 没有更多数据时停止加载
	 */
	private void stopScrollListner() {
		// isLoad stays true, so scrolling requests no more pages until a later non-empty response
		// clears it. The toast only appears past page 2. An empty page 1 gets the "暂无商品" toast in
		// the handler.
		isLoad = true;

		if (page == 1 || page == 2) {

		} else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_LONG).show();
		}
	}

	private void initViewListner() {
		lvgoods.setOnItemClickListener(this);
		lvgoods.setOnScrollListener(this);

		bt_se_time.setOnClickListener(this);
		bt_se_price.setOnClickListener(this);
		bt_se_update.setOnClickListener(this);
		bt_se_pop.setOnClickListener(this);
	}

	private void startGetData() {
		// The dialog is dismissed at the start of handleMessage, whatever the result.
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("intro", "promotion"));
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		pamarsList.add(new BasicNameValuePair("sort", sort));
		pamarsList.add(new BasicNameValuePair("order", order));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/pro_list.php", handler, pamarsList));
		thread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what == 1) {
				String result = (String) msg.obj;

				try {
					JSONObject obj = new JSONObject(result);
					JSONArray arr = obj.optJSONArray("list");
					Gson gson = new Gson();
					// Page 1 is empty here both on first open and after a sort change, since
					// setButton resets page to 1 before fetching.
					if (arr == null || arr.length() <= 0) {
						if (page == 1) {
							Toast.makeText(CustomersGoodsListActivity.this,
									"暂无商品", Toast.LENGTH_LONG).show();
						}
						stopScrollListner();
						return;
					} else {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<Goods>() {
							}.getType();
							Goods goods = gson.fromJson(arr.get(i).toString(),
									type);
							goodslist.add(goods);
							adapter.notifyDataSetChanged();
						}
						// Cleared after a non-empty page. A failed scroll load (what != 1 or a
						// JSONException) gives its page back and clears it too.
						isLoad = false;

					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (page > 1) {
						page--;
						isLoad = false;
					}
				}
			} else if (page > 1) {
				page--;
				isLoad = false;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(CustomersGoodsListActivity.this,
				GoodsDetailActivity.class);
		// position indexes goodslist directly, because the adapter is built over that same list.
		it.putExtra("id", goodslist.get(position).getGoods_id());
		it.putExtra("isgroup", 1);
		startActivity(it);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Only the idle state is handled, so a load is not started repeatedly while a fling is
		// still moving.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// True when the last row is on screen; with 20 rows loaded, a last visible position of
			// 19 equals count 20 minus 1.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				Log.i("LOADMORE", "loading...");

				/**
				 * 请求后台新数据
				 * */
				if (!isLoad) {
					// isLoad is set before the request starts, so further idle events at the
					// bottom do nothing until handler clears it.
					isLoad = true;
					page++;

					startGetData();
				}
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_se_time:
			// Pressing the active button again flips its direction, and pressing another starts
			// that one at its first mode. For example, from chooseType 3 the time button gives 1,
			// and pressing it again gives 2.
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

	/**
	 * 处理按钮
	 */
	private void setButton() {
		// Paging restarts and the list is emptied so rows from the old order are not mixed with
		// the new one. isLoad is left as is, and a non-empty page-1 response clears it.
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

		default:
			break;
		}
		// Each pair of modes maps to one button: 1-2 to 0, 3-4 to 1, 5-6 to 2, 7-8 to 3. For
		// example, chooseType 6 gives 5 / 2 = 2, which is bt_se_update.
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
