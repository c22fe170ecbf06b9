/*
 * Shows the user's orders as a paged list with pull-to-refresh and automatic loading of the next
 * page when the last row appears, and handles each row's actions: confirm receipt, cancel, comment
 * and return. Every request runs a RequestJsonThread on a new thread. Its reply arrives on a
 * Handler, which dismisses the shared progress dialog and updates orderlist and the adapter. page
 * and isLoad decide when another page may be fetched. The position fields remember which row an
 * action that finishes later applies to, and pamarsList is refilled for every request. initView
 * must run first, because the adapter, the listeners and the first fetch need mContext, lvorder
 * and loadDialog.
 */
package com.lanvano.view.frgment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvano.R;
import com.lanvano.bean.cart_bean;
import com.lanvano.bean.order_info;
import com.lanvano.contrl.adapter.MyOrderAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.activity.ReturnApplyActivity;
import com.lanvano.view.activity.ToCommentActivity;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.RemindDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class OrderFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private View v;
	private RemindDialog rDialog;
	private Context mContext;
	private PullToRefreshListView pull_refresh_list;
	private MyOrderAdapter adapter;
	private ListView lvorder;
	/**
	 * 1-based page number sent to the server; reset to 1 on pull-to-refresh and incremented on
	 * scroll.
	 */
	private int page = 1;
	private List<order_info> orderlist = new ArrayList<order_info>();
	/**
	 * While true, last-row events are ignored; it stays true during a page fetch and after the end
	 * of the list is reached.
	 */
	private boolean isLoad = false;
	/**
	 * -1 until a row's confirm or cancel is chosen; afterwards it holds an index into orderlist
	 * taken at tap time.
	 */
	private int surePosition = -1, canclePosition = -1;
	private final int CODE_TOCOMMENT = 10;
	/**
	 * Row whose goods are marked commented when ToCommentActivity returns.
	 */
	private int commentPosition = 0;
	public CustomProgressDialog loadDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_listview, null);
		initView();
		initViewArr();
		initListner();
		startGetData();
		return v;
	}

	private void initView() {
		mContext = getActivity();
		pull_refresh_list = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		lvorder = pull_refresh_list.getRefreshableView();
		loadDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void initViewArr() {
		rDialog = new RemindDialog(mContext, R.style.setting_dialog_style);
		adapter = new MyOrderAdapter(mContext, orderlist,
				new OrderClickListner());
		lvorder.setAdapter(adapter);
	}

	private void initListner() {
		lvorder.setOnItemClickListener(this);
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Resetting to page 1 makes the handler clear orderlist before adding, and
						// clearing isLoad turns scroll loading back on.
						page = 1;
						isLoad = false;
						startGetData();
					}
				});
		pull_refresh_list
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Example: page 2 has loaded and the last row appears, so isLoad becomes
						// true and page 3 is requested. Further last-row events do nothing until a
						// non-empty reply sets isLoad back to false.
						if (!isLoad) {
							isLoad = true;
							page++;
							startGetData();
						}
					}
				});
	}

	/**
	 * page 1 means nothing came back at all, so "no orders" is shown; a later page means the list
	 * has ended. Either way scroll loading stays off until a refresh.
	 */
	private void stopScrollListner() {
		isLoad = true;
		if (page != 1) {
			Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, "暂无订单", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs ToCommentActivity to finish with result code 10; then every good in the order is
		// marked, including goods not sent for comment.
		if (requestCode == CODE_TOCOMMENT && resultCode == CODE_TOCOMMENT) {
			for (cart_bean cart : orderlist.get(commentPosition).getGoods()) {
				// 已评论
				cart.setIs_comment(1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared by all three request methods, each of which clears and refills it before starting its
	 * thread.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every reply, including failures, so the dialog never stays up.
			loadDialog.dismiss();
			pull_refresh_list.onRefreshComplete();
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONArray arr = new JSONArray(result);
					Gson gson = new Gson();
					order_info order = null;
					// Cleared only for page 1, so replies for later pages append.
					if (page == 1) {
						orderlist.clear();
					}
					if (arr != null && arr.length() > 0) {
						isLoad = false;
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<order_info>() {
							}.getType();
							order = gson.fromJson(arr.get(i).toString(), type);
							// Uses order_info.equals; a repeated order is not added and is taken
							// as the end of the list, turning scroll loading off.
							if (!orderlist.contains(order)) {
								orderlist.add(order);
							} else {
								stopScrollListner();
							}

						}
						adapter.notifyDataSetChanged();
					} else {
						stopScrollListner();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// The page was not loaded: the next scroll asks for it again.
					page--;
					isLoad = false;
				}
			}
		}
	};
	private Handler sureHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(mContext, "确认成功，订单完成",
						Toast.LENGTH_LONG).show();
				// The row is updated in place with the status string the adapter reads, instead of
				// reloading the page.
				orderlist.get(surePosition).setStatus("5,2,2");
				adapter.notifyDataSetChanged();
			}
		};
	};
	private Handler cancleHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(mContext, "订单已取消",
						Toast.LENGTH_LONG).show();
				orderlist.get(canclePosition).setStatus("2,0,0");
				adapter.notifyDataSetChanged();
			}
		};
	};

	private void startGetData() {
		loadDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		Thread th = new Thread(new RequestJsonThread(mContext,
				"https://www.shop.example/api/phone/user/my_order.php", handler, pamarsList));
		th.start();
	}

	/**
	 * Reads canclePosition, so Cancle must have set it before the dialog button calls this.
	 */
	private void OrderCancle() {
		loadDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("order_id", orderlist.get(
				canclePosition).getOrder_id()));
		Thread th = new Thread(new RequestJsonThread(mContext,
				"https://www.shop.example/api/phone/user/cancel_order.php", cancleHandler, pamarsList));
		th.start();
	}

	private void OrderSure() {
		loadDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("order_id", orderlist.get(
				surePosition).getOrder_id()));
		Thread th = new Thread(new RequestJsonThread(mContext,
				"https://www.shop.example/api/phone/user/order_confirm.php", sureHandler, pamarsList));
		th.start();
	}

	/**
	 * The adapter calls these with a row position. Sure and Cancle only record the position and
	 * open a confirmation dialog; the request starts only when button1 is pressed.
	 */
	class OrderClickListner implements
			com.lanvano.contrl.inter.OrderClickListner {

		@Override
		public void Sure(int position) {
			surePosition = position;
			rDialog.setTitle("确定要确认收货吗？");
			// rDialog is reused by every row, so both buttons are given new listeners each time,
			// carrying the current action.
			rDialog.setButton1("确认", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderSure();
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
		public void Cancle(int position) {
			canclePosition = position;
			rDialog.setTitle("确定要取消订单吗？");
			rDialog.setButton1("确认", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderCancle();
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
		public void ToComment(int position) {
			commentPosition = position;
			Intent it = new Intent(mContext, ToCommentActivity.class);
			// goodlist is a static list on ToCommentActivity; it is cleared first so that only
			// this order's goods with is_comment 0 are passed. For example, an order with three
			// goods, one already commented, passes two.
			ToCommentActivity.goodlist.clear();
			for (int i = 0; i < orderlist.get(position).getGoods().size(); i++) {
				cart_bean cart = orderlist.get(position).getGoods().get(i);
				if (cart.getIs_comment() == 0) {
					ToCommentActivity.goodlist.add(cart);
				}
			}

			startActivityForResult(it, CODE_TOCOMMENT);
		}

		@Override
		public void ToReturn(int position) {
			Intent it = new Intent(mContext, ReturnApplyActivity.class);
			// The whole order_info goes into the extra, so it must be Serializable or Parcelable
			// for putExtra to accept it.
			it.putExtra("order", orderlist.get(position));
			startActivity(it);
		}

	}
}
