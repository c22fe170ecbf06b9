/*
 * Lists the user's saved addresses and lets them add, receive edits to, and delete entries. On
 * create it fetches the list on a RequestJsonThread, and addressHandler fills addlist, which
 * AddressAdapter displays. Swiping a row reveals a delete item that stores the row index and posts
 * a delete request; on success delectHandler removes that same index. The add button and the
 * footer open AddressAddActivity with request code 3, and its result is appended (code 3) or
 * replaces a row (code 4). With type 0, tapping a row returns that address to the caller with
 * result code 4.
 */
package com.lanvano.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.AddressInfo;
import com.lanvano.bean.SwipeMenu;
import com.lanvano.bean.SwipeMenuItem;
import com.lanvano.contrl.adapter.AddressAdapter;
import com.lanvano.contrl.inter.SwipeMenuCreator;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能：地址列表界面
 * 
 */
public class AddressListActivity extends BaseTitleActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btadd;
	private SwipeMenuListView lvaddress;
	/**
	 * Address id passed in by the caller and handed to the adapter after each loaded entry.
	 */
	private String selectId;
	/**
	 * Backs the adapter, so every change to it is followed by notifyDataSetChanged.
	 */
	private List<AddressInfo> addlist = new ArrayList<AddressInfo>();
	private AddressAdapter adapter;
	private View addView;
	/**
	 * Read from the "type" extra; only 0 makes a row tap return the address and close the screen.
	 */
	private int type = 0;

	/**
	 * Row chosen for deletion. It must stay unchanged until delectHandler runs, because that
	 * handler removes this index.
	 */
	private int currentPosition = 0;

	/**
	 * Swipe-menu callback. Index 0 is the only item, the delete button built by creator.
	 */
	SwipeMenuListView.OnMenuItemClickListener click = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {
			case 0:
				currentPosition = position;
				delect();
				break;
			}
		}
	};

	/**
	 * On success (what == 1) removes the row at currentPosition; any other reply only dismisses
	 * the loading dialog.
	 */
	private Handler delectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(AddressListActivity.this, "删除成功",
						Toast.LENGTH_LONG).show();
				addlist.remove(currentPosition);
				adapter.notifyDataSetChanged();
			}
		};
	};
	/**
	 * Builds one delete item per swipe menu, 90 dp wide with a white title.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
					37)));
			deleteItem.setWidth(dp2px(90));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * Parses the reply as a JSON array and converts each element with Gson into an AddressInfo
	 * appended to addlist. An empty array adds nothing, and malformed JSON shows a format-error
	 * toast.
	 */
	private Handler addressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONArray arr = new JSONArray(result);
					Gson gson = new Gson();
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<AddressInfo>() {}.getType();
							AddressInfo address = gson.fromJson(arr.get(i).toString(), type);
							addlist.add(address);
							adapter.selectId = selectId;
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressListActivity.this, "服务器数据格式错误",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslayout);
		initBar();
		initView();
		initViewArr();
		initListener();
		startGetData();
		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void onResume() {  
	    super.onResume();  
	    //MobclickAgent.onPageStart与onPageEnd配对使用，用于统计此界面
	    MobclickAgent.onPageStart("地址列表");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    //MobclickAgent.onPageEnd与onPageStart配对使用，用于统计此界面
	    MobclickAgent.onPageEnd("地址列表");
	    MobclickAgent.onPause(this);
	}

	private void initView() {
		lvaddress = (SwipeMenuListView) findViewById(R.id.lvaddress);
		btadd = (Button) findViewById(R.id.btadd);

		selectId = getIntent().getStringExtra("selectId");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer row, inflated once. Its clicks fall to the default branch of onClick, which opens
		// the add screen.
		addView = inflater.inflate(R.layout.view_add_address, null);
	}

	/**
	 * Posts the id of the row at currentPosition, after clearing the shared pamarsList.
	 */
	private void delect() {
		loadDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("id", addlist
				.get(currentPosition).getAddress_id()));
		Thread thread = new Thread(new RequestJsonThread(
				AddressListActivity.this,
				"https://www.shop.example/api/phone/user/drop_consignee.php", delectHandler,
				pamarsList));
		thread.start();
	}

	/**
	 * Fetches the list with no parameters; the reply goes to addressHandler.
	 */
	private void startGetData() {
		loadDialog.show();
		Thread thread = new Thread(new RequestJsonThread(
				AddressListActivity.this,
				"https://www.shop.example/api/phone/order/consignee_list.php", addressHandler,
				null));
		thread.start();
	}

	private void initViewArr() {
		tvtitle.setText("地址列表");
		type = getIntent().getIntExtra("type", 0);
		adapter = new AddressAdapter(this, addlist);
		// The footer is added before setAdapter, which older ListView versions require.
		lvaddress.addFooterView(addView);
		lvaddress.setAdapter(adapter);
		lvaddress.setMenuCreator(creator);
	}

	private void initListener() {
		btadd.setOnClickListener(this);
		lvaddress.setOnItemClickListener(this);
		addView.setOnClickListener(this);
		lvaddress.setOnMenuItemClickListener(click);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == 3) {
			AddressInfo add = (AddressInfo) data
					.getSerializableExtra("addinfo");
			addlist.add(add);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			else {
				adapter = new AddressAdapter(this, addlist);
				lvaddress.setAdapter(adapter);
			}
		} else if (requestCode == 4 && resultCode == 4) {
			AddressInfo add = (AddressInfo) data
					.getSerializableExtra("addinfo");
			int position = data.getIntExtra("position", 0);
			addlist.set(position, add);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The add button and any other view registered here, such as the footer, start
	 * AddressAddActivity with request code 3 and no extras, so it opens in create mode.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btadd:
			Intent it = new Intent(AddressListActivity.this,
					AddressAddActivity.class);
			startActivityForResult(it, 3);
			break;
		default:
			Intent it1 = new Intent(AddressListActivity.this,
					AddressAddActivity.class);
			startActivityForResult(it1, 3);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (type == 0) {
			System.out.println("onclick");
			Intent intent = new Intent();
			intent.putExtra("addinfo", addlist.get(arg2));
			setResult(4, intent);
			finish();
		}
	}
	
    /**
     * Converts dp to pixels for this screen's density, truncating the result; for example, 90 dp
     * at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

}
