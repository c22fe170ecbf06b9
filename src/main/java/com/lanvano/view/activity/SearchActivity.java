/*
 * Shows a list of hot search keywords fetched from the server when the screen opens, and runs a
 * keyword search that opens the goods list with the results. Each request runs on its own
 * background thread through RequestJsonThread, which reports back to a Handler; the Handler shows
 * the outcome on the main thread. The shared progress dialog is shown before each request and
 * dismissed by the Handler that gets the reply. Tapping a hot keyword only copies it into the
 * search box; the search starts when the search button is pressed.
 */
package com.lanvano.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.Goods;
import com.lanvano.contrl.adapter.HotSearchAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.CustomProgressDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request parameters for search(); the same list instance is cleared and refilled on every
	 * search and then handed to the request thread.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	private EditText etsearch;
	private Button btsearch;
	private ImageView ivback;
	private ListView lvhot;
	private CustomProgressDialog pDialog;
	private HotSearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// initViewArr must run before startGetData, because startGetData shows pDialog, which
		// initViewArr creates; swapping them would dereference a null dialog.
		initView();
		initViewArr();
		initViewListner();
		startGetData();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		etsearch = (EditText) this.findViewById(R.id.etsearch);
		btsearch = (Button) this.findViewById(R.id.btsearch);
		ivback = (ImageView) this.findViewById(R.id.ivback);
		lvhot = (ListView) this.findViewById(R.id.lvhot);

	}

	private void startGetData() {
		// The keyword request sends no parameters (null), unlike the search request.
		pDialog.show();
		Thread t = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/search_keywords.php",
				hotHandler, null));
		t.start();

	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so this
	 * Handler posts to the main looper and may touch views.
	 */
	private Handler hotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			// Only a message with what 1 is parsed; any other value just dismisses the dialog and
			// leaves the keyword list unchanged.
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray arr = obj.optJSONArray("list");

					// Keywords are appended in array order to the list the adapter shows, so an
					// adapter position is also an index into list. No "list" leaves it empty.
					for (int i = 0; arr != null && i < arr.length(); i++) {
						list.add(arr.getString(i));
					}
					
					// A new adapter is built over the filled list on each reply, and list is never
					// cleared, so a second reply would append its keywords after the first ones.
					adapter = new HotSearchAdapter(SearchActivity.this, list);
					lvhot.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};

	private void initViewArr() {

		pDialog = CustomProgressDialog.createDialog(this);
	}

	private void initViewListner() {
		ivback.setOnClickListener(this);
		btsearch.setOnClickListener(this);
		lvhot.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivback:
			this.finish();
			break;
		case R.id.btsearch:
			search();
			break;

		default:
			break;
		}

	}

	private void search() {
		// A blank search box does nothing: no request is sent and no message is shown.
		if (TextUtils.isEmpty(etsearch.getText().toString())) {
			return;
		} else {
			pDialog.show();
			pamarsList.clear();
			pamarsList.add(new BasicNameValuePair("keywords", etsearch
					.getText().toString()));
			// Results are always requested from page 1.
			pamarsList.add(new BasicNameValuePair("page", "1"));
			Thread t = new Thread(new RequestJsonThread(this,
					"https://www.shop.example/api/phone/search.php",
					searchHandler, pamarsList));
			t.start();
		}

	}

	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			int what = msg.what;
			try {
				// A reply whose what is not 1 only closes the dialog, with no message for the
				// user.
				if (what == 1) {
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONArray arr = obj.optJSONArray("list");
					// A missing or empty "list" array shows a no-results toast and stays on this
					// screen.
					if (arr == null || arr.length() == 0) {
						Toast.makeText(SearchActivity.this, "没有相关搜索结果",
								Toast.LENGTH_LONG).show();
					} else {
						List<Goods> goodlist = new ArrayList<Goods>();
						for (int i = 0; i < arr.length(); i++) {
							// Each array element is turned back into JSON text and mapped onto a
							// Goods object by Gson; for example, an array of 3 objects gives a
							// goodlist of 3 Goods in the same order.
							Gson gson = new Gson();
							Type type = new TypeToken<Goods>() {
							}.getType();

							Goods goods = gson.fromJson(arr.get(i).toString(),
									type);
							goodlist.add(goods);
						}
						Intent it = new Intent(SearchActivity.this,
								GoodsListActivity.class);
						// The ArrayList itself is Serializable, which lets it be passed as a
						// single extra; the keywords are sent along with the flag issearch set to
						// true.
						it.putExtra("good_list", (Serializable) goodlist);
						it.putExtra("issearch", true);
						it.putExtra("keywords", etsearch.getText().toString());
						SearchActivity.this.startActivity(it);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SearchActivity.this, "服务器数据格式错误",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3){
		// Selecting a hot keyword fills the search box but does not start a search.
		etsearch.setText(list.get(position));
		
	}
	
	List<String> list= new ArrayList<String>();
}
