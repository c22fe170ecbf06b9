package com.lanvano.contrl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.Classfy;
import com.lanvano.view.activity.GoodsListActivity;
import com.lanvano.view.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页右侧：每个二级分类一行，名称下面是它的三级分类图标（Classfy2Adapter）。
 * 点名称或图标打开该分类的商品列表。
 */
public class ClssfySecondListAdapter extends BaseAdapter {
	private Context context;
	private List<Classfy> list;

	public ClssfySecondListAdapter(Context context, List<Classfy> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.classfy2_list_item, null);
		}
		final Classfy c = list.get(position);
		TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
		tvname.setText(c.getName());
		tvname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGoodsList(c.getId());
			}
		});
		final List<Classfy> children = c.getChildren() == null ? new ArrayList<Classfy>() : c.getChildren();
		NoScrollGridView gvclassfy = (NoScrollGridView) convertView.findViewById(R.id.gvclassfy);
		gvclassfy.setAdapter(new Classfy2Adapter(context, children));
		gvclassfy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				openGoodsList(children.get(arg2).getId());
			}
		});
		return convertView;
	}

	private void openGoodsList(String id) {
		Intent it = new Intent(context, GoodsListActivity.class);
		it.putExtra("id", id);
		context.startActivity(it);
	}
}
