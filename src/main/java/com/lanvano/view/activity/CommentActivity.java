/*
 * Shows the comment list for one item whose id, name, image URL and comment count arrive as intent
 * extras. onCreate binds the views, reads the extras and sets up the adapter over commentlist.
 * startGetData then sends page and id to the comment list endpoint on a new thread. The
 * RequestJsonThread result comes back to handler on the main thread, which parses the list array
 * with Gson, appends each Comment to commentlist and refreshes the adapter. page starts at 1 and
 * nothing here changes it, so only the first page is fetched.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.Comment;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.adapter.CommentAdapter;
import com.lanvano.httpconnect.RequestJsonThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseTitleActivity implements
		RadioGroup.OnCheckedChangeListener {

	private CommentAdapter adapter;
	private RadioGroup radioGroup;

	private List<Comment> commentlist;
	private ListView lvcomment;
	private int page = 1;
	private String id, name, image, num;

	private TextView tvname;
	private ImageView ivimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		initBar();
		// initView must run before initViewArr, which sets the adapter on lvcomment and fills
		// tvname and ivimage. initViewArr must run before startGetData, which sends the id that
		// initViewArr reads.
		initView();
		initViewArr();
		initListner();

		startGetData();
		
		
		PushAgent.getInstance(this).onAppStart();
	}

	private void startGetData() {
		loadDialog.show();
		// Cleared first so pairs from an earlier call are not sent again.
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		pamarsList.add(new BasicNameValuePair("id", id));
		Thread thread = new Thread(new RequestJsonThread(this,
				"https://www.shop.example/api/phone/comment_list.php", handler, pamarsList));
		thread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			// Only a message with what == 1 is parsed; any other message just closes the dialog
			// and leaves the list unchanged.
			if (msg.what == 1) {
				String result = (String) msg.obj;

				try {
					JSONObject obj = new JSONObject(result);
					JSONArray arr = obj.optJSONArray("list");
					Gson gson = new Gson();
					// A missing or empty list array returns before notifying the adapter, so the
					// view keeps what it already showed.
					if (arr == null || arr.length() <= 0) {
						return;
					} else {
						for (int i = 0; i < arr.length(); i++) {
							
							Type type = new TypeToken<Comment>() {
							}.getType();
							Comment comment = gson.fromJson(arr.get(i)
									.toString(), type);
							commentlist.add(comment);
						}

						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	private void initView() {
		lvcomment = (ListView) findViewById(R.id.lvcomment);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		tvname = (TextView) findViewById(R.id.tvname);
		ivimage = (ImageView) findViewById(R.id.image);
	}

	private void initViewArr() {

		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		image = getIntent().getStringExtra("image");
		num = getIntent().getStringExtra("num");
		commentlist = new ArrayList<Comment>();
		adapter = new CommentAdapter(this, commentlist);
		lvcomment.setAdapter(adapter);

		// The title shows the count extra exactly as given, e.g. num "12" yields 评价(12).
		tvtitle.setText("评价" + "(" + num + ")");

		BitmapManager bm = new BitmapManager(this, R.drawable.default_image);
		bm.loadBitmap(image, ivimage);
		tvname.setText(name);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("评论页面");
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("评论页面");
        MobclickAgent.onPause(this);
	}

	private void initListner() {
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		}
	}

}
