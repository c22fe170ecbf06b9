/*
 * Binds a list of order_info records to a list view, one row per order showing its order number,
 * order time and total fee. getView reuses a recycled row when one is passed in and reads the
 * cached TextViews from that row's tag. Only when no row is passed in does it inflate a new one
 * and look the views up. The adapter keeps the caller's list rather than a copy, so it reads the
 * list by position on every bind.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.order_info;

import java.util.List;

public class MyOrderChooseAdapter extends BaseAdapter {
	private Context context;
	private List<order_info> list;
	/**
	 * Holder of the row bound most recently; each getView call overwrites it before using it.
	 */
	private ViewHolder vh;

	public MyOrderChooseAdapter(Context context, List<order_info> list) {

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
		order_info order = list.get(position);
		// Only a new row pays for inflation and findViewById; its holder is stored as the tag so
		// later binds of the same view skip both steps.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_choose_item, null);
			vh.tvid = (TextView) convertView.findViewById(R.id.tvid);
			vh.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			vh.tvtotal = (TextView) convertView.findViewById(R.id.tvtotal);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvid.setText("订单号:"+order.getOrder_sn());
		vh.tvtime.setText("下单时间:"+order.getOrder_time());
		// Unlike the other two fields, the total is shown without a label prefix.
		vh.tvtotal.setText(order.getTotal_fee());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvid;
		private TextView tvtime;
		private TextView tvtotal;
		public TextView getTvid() {
			return tvid;
		}

		public void setTvid(TextView tvid) {
			this.tvid = tvid;
		}
		public TextView getTvtime() {
			return tvtime;
		}

		public void setTvtime(TextView tvtime) {
			this.tvtime = tvtime;
		}
		public TextView getTvtotal() {
			return tvtotal;
		}

		public void setTvtotal(TextView tvtotal) {
			this.tvtotal = tvtotal;
		}

	}

}
