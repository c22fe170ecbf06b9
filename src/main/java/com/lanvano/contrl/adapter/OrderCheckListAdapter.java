/*
 * Lists cart_bean items on an order check screen; each row shows a thumbnail, the quantity as "x
 * N", a title, an attribute line and a price. Rows are inflated once and then recycled through a
 * holder kept in the view tag. Every row's thumbnail goes through one BitmapManager, built with a
 * default drawable, which fills the ImageView from the item's thumb address. The list is the
 * caller's own and is read by position on each bind.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.cart_bean;
import com.lanvano.common.BitmapManager;

import java.util.List;

public class OrderCheckListAdapter extends BaseAdapter {
	private Context context;
	private List<cart_bean> list;
	private ViewHolder vh;
	private BitmapManager bm;

	public OrderCheckListAdapter(Context context, List<cart_bean> list) {

		this.context = context;
		this.list = list;

		// One manager per adapter, shared by every row; the default drawable is handed to it at
		// construction.
		bm = new BitmapManager(context, R.drawable.default_image);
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
		cart_bean cart = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_check_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			vh.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
			vh.tvarr = (TextView) convertView.findViewById(R.id.tvarr);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		bm.loadBitmap(cart.getGoods_thumb(), vh.image);
		// The quantity is prefixed with "x ", so 2 items show as "x 2".
		vh.tvnum.setText("x " + cart.getGoods_number());

		// A zero price switches the row to the item's score value, shown without the currency
		// sign; a price of 12 instead shows as "￥12".
		if (cart.getGoods_price() != 0) {
			vh.tvprice.setText("￥" + cart.getGoods_price());
		} else {
			vh.tvprice.setText(cart.getScore());
		}
		vh.tvtitle.setText(cart.getGoods_name());
		vh.tvarr.setText(cart.getGoods_attr());
		return convertView;
	}

	/**
	 * Converts dp to pixels and rounds half away from zero, because the int cast truncates: 3 dp
	 * at density 1.5 gives 4.5 + 0.5 = 5, and -3 dp gives -4.5 - 0.5 = -5.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	private class ViewHolder {
		private ImageView image;
		private TextView tvprice;
		private TextView tvtitle;
		private TextView tvnum;
		private TextView tvarr;

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		public TextView getTvprice() {
			return tvprice;
		}

		public void setTvprice(TextView tvprice) {
			this.tvprice = tvprice;
		}

		public TextView getTvtitle() {
			return tvtitle;
		}

		public void setTvtitle(TextView tvtitle) {
			this.tvtitle = tvtitle;
		}

		public TextView getTvnum() {
			return tvnum;
		}

		public void setTvnum(TextView tvnum) {
			this.tvnum = tvnum;
		}

		public TextView getTvarr() {
			return tvarr;
		}

		public void setTvarr(TextView tvarr) {
			this.tvarr = tvarr;
		}
	}

}
