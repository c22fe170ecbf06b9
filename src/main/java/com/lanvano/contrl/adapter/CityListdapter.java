package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.cityName;

import java.util.List;

/**
 * 地区列表 adapter，每行一个地区名
 */
public class CityListdapter extends BaseAdapter {

	private Context context;
	private List<cityName> list;

	public CityListdapter(Context context, List<cityName> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
		}
		((TextView) convertView).setText(list.get(position).getRegion_name());
		return convertView;
	}
}
