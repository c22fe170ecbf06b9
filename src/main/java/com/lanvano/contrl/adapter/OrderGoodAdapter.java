/*
 * Shows one thumbnail per Goods item and sizes each image to a quarter of the screen width minus
 * 40 dp, with the same width and height so the image is square. Rows are inflated once and
 * recycled through a holder kept in the view tag. getView looks up the price and title views but
 * fills only the image. Images are loaded through a BitmapManager that is given a default
 * drawable.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.Goods;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;

import java.util.List;

public class OrderGoodAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;
	private ViewHolder vh;
	private BitmapManager bm;

	public OrderGoodAdapter(Context context, List<Goods> list) {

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
		Goods goods = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_goods_view, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		// four square thumbnails per row
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) vh.image.getLayoutParams();
		// Example: a 1080 px wide screen at density 3 gives 40 dp = 120 px, so each side is (1080
		// - 120) / 4 = 240 px. The cast above requires the image's parent in the row layout to be
		// a LinearLayout.
		para.height = (SystemUnit.getScreenWidth(context) - convertDipOrPx(40)) / 4;
		para.width = para.height;

		// The size is set again on every bind, so recycled rows get it as well as new ones.
		vh.image.setLayoutParams(para);

		bm.loadBitmap(goods.getGoods_thumb(), vh.image);
		return convertView;
	}

	/**
	 * Same dp-to-px rounding as in the other adapters: 40 dp at density 2.75 is 110.0 + 0.5, which
	 * truncates to 110.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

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
