package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;

import java.util.List;

/**
 * 热门搜索关键词列表，一行一个关键词。
 */
public class HotSearchAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public HotSearchAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_search_item, null);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
		tvname.setText(list.get(position));
		return convertView;
	}
}
