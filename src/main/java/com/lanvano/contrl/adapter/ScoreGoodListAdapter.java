/*
 * Binds each Goods in the list to a goods_item row that shows its score in the price field, its
 * name as the title, and its thumbnail loaded through a BitmapManager built with default_image.
 * Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs only when a
 * row is first inflated.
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
import com.lanvano.bean.Goods;
import com.lanvano.common.BitmapManager;

import java.util.List;

public class ScoreGoodListAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;

	private BitmapManager bm;
	/**
	 * Reassigned on each getView, so it is only meaningful while one row is being bound.
	 */
	private ViewHolder vh;

	public ScoreGoodListAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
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
		// The item is read before recycling, so position must be below list.size().
		Goods good = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvprice.setText(good.getScore());
		vh.tvtitle.setText(good.getGoods_name());
		// The thumbnail goes through the shared BitmapManager, with the recycled ImageView as its
		// target.
		bm.loadBitmap(good.getGoods_thumb(), vh.image);
		return convertView;
	}

	public int convertDipOrPx(int value) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds or subtracts 0.5 before truncating: 10 at density 2 gives 20.5, which truncates to
		// 20, and -10 gives -20.
		return (int) (value * density + 0.5f * (value >= 0 ? 1 : -1));
	}

	/**
	 * Holds the three row views found once at inflation; getView reads the fields directly.
	 */
	private class ViewHolder {
		private ImageView image;
		private TextView tvprice;
		private TextView tvtitle;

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

	}
}
