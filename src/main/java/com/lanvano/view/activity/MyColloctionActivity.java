/*
 * Lists the user's favourited goods a page at a time and lets each row be removed after a confirm
 * dialog or added to the cart. Adding first fetches the goods' properties: with none the item goes
 * to the cart at once, otherwise a popup groups the options by name, tracks one chosen index per
 * name, keeps price and total current and sends the choice with the quantity. The fields goods and
 * num hold the item and quantity the popup acts on, and delectPosition the row being removed; all
 * requests reuse the base class parameter list.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.Goods;
import com.lanvano.bean.GoodsProperty;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.UIHelper;
import com.lanvano.contrl.adapter.CollctListAdapter;
import com.lanvano.contrl.inter.CollectClickListner;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.CartAddPopWindow;
import com.lanvano.view.widget.RemindDialog;
import com.lanvano.view.widget.SingleSelectCheckBoxs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyColloctionActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ListView lvcollct;
	private int page = 1;
	/**
	 * Page is raised before each load-more request; isLoad blocks new requests until a non-empty
	 * reply clears it, and stays set for good once a page comes back empty.
	 */
	private boolean isLoad = false;
	/**
	 * Rows loaded so far, in page order; each change is followed by notifyDataSetChanged on the
	 * adapter given this list.
	 */
	private List<Goods> goodlist = new ArrayList<Goods>();
	private CollctListAdapter adapter;
	private RemindDialog rDialog;
	private int delectPosition = 0, addPosition = 0, arrPosition = 0;
	private BitmapManager bm;
	private CartAddPopWindow cartPop;
	private ImageView iv_trans;
	/**
	 * Quantity in the popup, reset to 1 each time adding an item starts and kept between 1 and the
	 * stock.
	 */
	private int num = 1;
	private Goods goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycolloction);
		initBar();
		initView();
		initViewArr();
		initListner();
		startGetData();
		PushAgent.getInstance(this).onAppStart();

	}

	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("我的收藏"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();

		// Ends the page and time tracking begun in onResume, under the same page name.
		MobclickAgent.onPageEnd("我的收藏");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		lvcollct = (ListView) findViewById(R.id.lvcollect);
		iv_trans = (ImageView) findViewById(R.id.iv_trans);
	}

	/**
	 * 获取商品属性数组（商品属性）
	 */
	public void GetGoodsArr() {
		loadDialog.show();

		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("id", goods.getGoods_id()));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/property.php", ArrHandler, pamarsList));
		thread.start();

	}

	public Handler ArrHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			// On success each element of "list" becomes a GoodsProperty; a non-empty list is
			// stored on goods and the popup opened, while an empty or missing one sends the item
			// straight to the cart with num 1, without the popup.
			if (msg.what == 1) {
				String result = (String) msg.obj;
				JSONObject json;
				GoodsProperty pro;
				try {
					json = new JSONObject(result);
					JSONArray arr = json.optJSONArray("list");
					Gson gson = new Gson();
					List<GoodsProperty> prolist = new ArrayList<GoodsProperty>();
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<GoodsProperty>() {
							}.getType();
							pro = gson.fromJson(arr.get(i).toString(), type);
							prolist.add(pro);
						}

						goods.setProlist(prolist);
					} else {
						AddCart();
						return;
					}

					setGoodAttr();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	protected void setGoodAttr() {
		goods.initPrope();
		// Example: properties color/red, color/blue and size/L give {color: [red, blue], size:
		// [L]} and chosen {color: -1, size: -1}, where -1 marks a name with no option picked yet.
		if (goods.getProMap().size() == 0) {
			GoodsProperty pro;
			for (int i = 0; i < goods.getProlist().size(); i++) {
				pro = goods.getProlist().get(i);
				if (goods.getProMap().containsKey(pro.getName())) {
					goods.getProMap().get(pro.getName()).add(pro);
				} else {
					List<GoodsProperty> list = new ArrayList<GoodsProperty>();
					list.add(pro);
					goods.getProMap().put(pro.getName(), list);
					goods.getProchoose().put(pro.getName(), -1);
				}
			}

		}
		OnSSChkClickEvent ssChkClick = new OnSSChkClickEvent();
		cartPop.tvname.setText(goods.getGoods_name());

		cartPop.tvprice.setText("￥" + goods.getShop_price());
		// Price and total start at the base shop price, since no option is chosen yet.
		cartPop.tvtotal.setText("￥" + goods.getShop_price());
		cartPop.tvnum.setText("" + num);
		cartPop.tvnum_show.setText("数量：" + num);
		bm.loadBitmap(goods.getGoods_thumb(), cartPop.ivimage);
		cartPop.setProChooseData(goods.getProMap(), ssChkClick);
		// The popup sits at the bottom of the main view with iv_trans shown behind it; both are
		// hidden again by PopDismiss or a successful cart reply.
		cartPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		iv_trans.setVisibility(View.VISIBLE);
	}

	private class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener {
		@Override
		public void onSelect(String name, int position) {

			System.out.println("name:" + name + " " + position);
			// The index is the same one used to read the option back from proMap's list for that
			// name.
			goods.getProchoose().put(name, position);
			countGoodPrice();
		}
	}

	/**
	 * Adds the price of each chosen option to the base shop price; names still at -1 and options
	 * with an empty price add nothing. Example: base "100", a chosen color priced "20" and no size
	 * chosen, with num 2, give price 120.0 and total 240.0.
	 */
	private void countGoodPrice() {
		double arrPrice = Double.parseDouble(goods.getShop_price());
		for (Map.Entry<String, Integer> entry : goods.getProchoose().entrySet()) {// 遍历Map
			if (entry.getValue() != -1) {
				String pri = goods.getProMap().get(entry.getKey())
						.get(entry.getValue()).getValues().getPrice();
				if (!TextUtils.isEmpty(pri))
					arrPrice += Double.parseDouble(pri);
			}

		}

		cartPop.tvprice.setText("¥" + arrPrice);
		cartPop.tvtotal.setText("¥" + num * arrPrice);
	}

	/**
	 * 添加到购物车
	 */
	private void AddCart() {
		pamarsList.clear();
		// When the goods has a property list, every name must have a chosen option; the first one
		// still at -1 shows a toast and returns before anything is sent.
		if (goods.getProlist() != null) {
			List<String> list = new ArrayList<String>();
			for (Map.Entry<String, Integer> entry : goods.getProchoose()
					.entrySet()) {
				if (entry.getValue() == -1) {
					Toast.makeText(this, "请选择商品属性", Toast.LENGTH_LONG).show();
					return;
				}

				list.add(goods.getProMap().get(entry.getKey())
						.get(entry.getValue()).getValues().getId());
			}
			Gson gson = new Gson();
			String reslut = gson.toJson(list);
			pamarsList.add(new BasicNameValuePair("spec", reslut));
		}

		pamarsList.add(new BasicNameValuePair("id", goods.getGoods_id()));
		pamarsList.add(new BasicNameValuePair("number", num + ""));
		pamarsList.add(new BasicNameValuePair("parent", "0"));

		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/cart/add_to_cart.php", cartHandler, pamarsList));
		thread.start();
	}

	private Handler cartHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				iv_trans.setVisibility(View.GONE);
				cartPop.dismiss();
				UIHelper.ToastMessage(MyColloctionActivity.this, "添加成功");

			}
		}
	};

	/**
	 * 添加商品到购物车的按钮事件的响应
	 */
	private class ItemClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ivcancle:
				PopDismiss();
				break;
			case R.id.btaddcart:
				AddCart();
				break;
			case R.id.iv_reduce:
				// The total is recomputed from the price shown, dropping its one-character
				// currency sign, so chosen options count; e.g. price "¥120.0" with num going from
				// 2 to 1 gives ¥120.0.
				if (num > 1) {
					num = num - 1;
					cartPop.tvnum.setText("" + num);
					cartPop.tvnum_show.setText("数量：" + num);
					cartPop.tvtotal.setText("¥"
							+ Double.parseDouble(cartPop.tvprice.getText()
									.toString().substring(1)) * num);
				}

				break;
			case R.id.iv_add:
				// Raises num only while it is below the stock in goods_number; with stock 3, num 2
				// becomes 3, and at 3 a stock shortage toast is shown.
				if (num <= Integer.parseInt(goods.getGoods_number()) - 1) {
					num = num + 1;
					cartPop.tvnum.setText("" + num);
					cartPop.tvnum_show.setText("数量：" + num);
					cartPop.tvtotal.setText("¥"
							+ Double.parseDouble(cartPop.tvprice.getText()
									.toString().substring(1)) * num);
				} else {
					Toast.makeText(MyColloctionActivity.this, "库存不足", Toast.LENGTH_LONG).show();
				}

				break;

			default:
				break;
			}

		}
	}

	private void PopDismiss() {
		iv_trans.setVisibility(View.GONE);
		cartPop.dismiss();
	}

	/**
	 * 获取商品信息
	 */
	private void startGetData() {
		loadDialog.show();

		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/user/collection_list.php", handler, pamarsList));
		thread.start();

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				String result = (String) msg.obj;
				JSONArray arr;
				Goods goods;
				try {
					arr = new JSONArray(result);
					Gson gson = new Gson();
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<Goods>() {
							}.getType();
							goods = gson.fromJson(arr.get(i).toString(), type);
							goodlist.add(goods);
						}

						adapter.notifyDataSetChanged();
						isLoad = false;
					} else {
						stopScrollListner();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private void delectCollect() {
		loadDialog.show();

		pamarsList.clear();
		// Sends the record id of the row confirmed in the dialog; the reply removes whatever row
		// is at delectPosition when it arrives.
		pamarsList.add(new BasicNameValuePair("collection_id", goodlist.get(
				delectPosition).getRec_id()
				+ ""));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/user/delete_collection.php", delectHandler, pamarsList));
		thread.start();
	}

	private Handler delectHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(MyColloctionActivity.this, "取消成功",
						Toast.LENGTH_LONG).show();
				goodlist.remove(delectPosition);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void initViewArr() {
		adapter = new CollctListAdapter(this, goodlist, new CollectListner());
		lvcollct.setAdapter(adapter);

		cartPop = new CartAddPopWindow(this, new ItemClick());

		tvtitle.setText("我的收藏");
		bm = new BitmapManager(this, R.drawable.default_avatar);
		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
	}

	private class CollectListner implements CollectClickListner {

		@Override
		public void delect(int position) {
			// Kept for delectCollect and its reply, which run only after the user confirms.
			delectPosition = position;
			rDialog.setTitle("确定取消收藏吗？");
			rDialog.setButton1("确认", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delectCollect();
					rDialog.dismiss();
				}
			});

			rDialog.setButton2("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rDialog.dismiss();
				}
			});

			rDialog.show();
		}

		@Override
		public void addCart(int position) {
			// Sets the item and resets num before the property request, whose reply reads both.
			goods = goodlist.get(position);
			num = 1;
			GetGoodsArr();
		}

	}

	private void initListner() {
		lvcollct.setOnScrollListener(this);
		lvcollct.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println("onitem");
		Intent it = new Intent(this, GoodsDetailActivity.class);
		startActivity(it);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// The next page is asked for when the list rests with its last row visible, e.g. row
			// 19 of 20; isLoad stops a second request going out before the reply.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 加载更多功能的代码
				Log.i("LOADMORE", "loading...");
				if (!isLoad) {
					isLoad = true;
					page++;
					startGetData();
				}
			}
		}
	}

	// 停止监听滚动事件
	private void stopScrollListner() {
		// From here isLoad stays true, so scrolling sends no more requests; an empty first page
		// means there are no favourites, a later one that the end was reached.
		isLoad = true;
		if (page != 1)
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, "没有收藏商品", Toast.LENGTH_LONG).show();
	}
}
