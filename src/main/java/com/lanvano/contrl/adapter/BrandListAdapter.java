package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.brand;
import com.lanvano.common.BitmapManager;

import java.util.List;

/**
 * 分类页的品牌格子：品牌标志和名称。
 */
public class BrandListAdapter extends BaseAdapter {
	private Context context;
	private List<brand> list;
	private BitmapManager bm;

	public BrandListAdapter(Context context, List<brand> list) {
		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.default_image);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.brand_item, null);
		}
		brand b = list.get(position);
		((TextView) convertView.findViewById(R.id.tvname)).setText(b.getName());
		bm.loadBitmap(b.getLogo(), (ImageView) convertView.findViewById(R.id.image));
		return convertView;
	}
}
