/*
 * Lists purchase questions with their answers, starting from two fixed sample entries and growing
 * by one each time SubmitAskActivity returns a question. The ask button starts that activity with
 * request code 13. onActivityResult accepts only request and result code 13, reads the AskInfo
 * from the "ask" extra, appends it and refreshes the adapter.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanvano.R;
import com.lanvano.bean.AskInfo;
import com.lanvano.contrl.adapter.AskAdapter;

import java.util.ArrayList;
import java.util.List;

public class AskActivity extends BaseTitleActivity implements View.OnClickListener {
	private Button btask;
	private ListView lvask;
	private AskAdapter adapter;
	private List<AskInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_layout);
		initBar();
		// initView must come first, because initViewArr and initViewListner use the views it
		// finds.
		initView();
		initViewArr();
		initViewListner();
	}

	private void initView() {
		btask = (Button) findViewById(R.id.btask);
		lvask = (ListView) findViewById(R.id.lvask);
	}

	private void initViewArr() {
		tvtitle.setText("购买咨询");
		list = new ArrayList<AskInfo>();
		AskInfo ask = new AskInfo("请问是正品吗?", "是的，示例商城所售商品都是正品",
				"2015-01-01 10:00", "匿名用户");
		list.add(ask);
		ask = new AskInfo("可以开发票吗", "可以，提交订单的时候请填写发票抬头", "2015-01-01 10:00",
				"匿名用户");
		list.add(ask);
		adapter = new AskAdapter(this, list);
		lvask.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 13 && resultCode == 13) {
			AskInfo ask = (AskInfo) data.getSerializableExtra("ask");
			// Appended after the sample entries, so new questions show at the bottom of the list.
			list.add(ask);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViewListner() {
		btask.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btask:
			Intent it = new Intent(this,SubmitAskActivity.class);
			startActivityForResult(it, 13);
			break;

		default:
			break;
		}
	}

}
