package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.Classfy;

import java.util.List;

/**
 * 一级分类列表：选中的一行（selectPosition）白底红字，其余灰底。
 */
public class Classfy1Adapter extends BaseAdapter {
	private Context context;
	private List<Classfy> list;
	public int selectPosition = 0;

	public Classfy1Adapter(Context context, List<Classfy> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.classfy1_item, null);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
		tvname.setText(list.get(position).getName());
		boolean select = position == selectPosition;
		convertView.setBackgroundResource(select ? R.color.white : R.color.bg_page);
		tvname.setTextColor(context.getResources().getColor(select ? R.color.red_main : R.color.common_text_color));
		return convertView;
	}
}
