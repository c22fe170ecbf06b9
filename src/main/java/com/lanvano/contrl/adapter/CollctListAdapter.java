/*
 * Lists the user's collected Goods, one row each with a thumbnail, title, price and an optional
 * discount marker. Rows are recycled through a ViewHolder stored in the view's tag, and every bind
 * attaches fresh listeners that capture the row position. A tap on the row opens
 * GoodsDetailActivity for that goods id, while the add-to-cart and cancel buttons hand the
 * position to the CollectClickListner.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.Goods;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.inter.CollectClickListner;
import com.lanvano.view.activity.GoodsDetailActivity;

import java.util.List;

//收藏数据适配器
public class CollctListAdapter extends BaseAdapter {
	private Context context;

	private ViewHolder vh;

	private BitmapManager bm;

	/**
	 * Receives addCart and delect calls with the row position; the adapter itself never changes
	 * the list.
	 */
	private CollectClickListner click;

	private List<Goods> list; // 收藏内容

	public CollctListAdapter(Context context, List<Goods> list, CollectClickListner click) {
		super();

		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.default_image);
		this.click = click;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_item, null);
			// bt1 is the add-to-cart button and bt2 the cancel-collection button, as the listeners
			// attached below show.
			vh.btadd = (Button) convertView.findViewById(R.id.bt1);

			vh.btcancle = (Button) convertView.findViewById(R.id.bt2);

			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.lldiscount = (LinearLayout) convertView.findViewById(R.id.lldiscount);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 加入购物车
		vh.btadd.setOnClickListener(new AddClick(position));
		// 取消收藏
		vh.btcancle.setOnClickListener(new CancleClick(position));

		vh.tvprice.setText("￥" + goods.getShop_price());
		vh.tvtitle.setText(goods.getGoods_name());
		bm.loadBitmap(goods.getGoods_thumb(), vh.image);

		// Only the exact string "1" shows the discount marker; any other value hides it, which
		// also clears a marker left on a recycled row. A null flag throws a NullPointerException
		// here.
		if (goods.getIs_discount().contentEquals("1")) {
			vh.lldiscount.setVisibility(View.VISIBLE);
		} else {
			vh.lldiscount.setVisibility(View.GONE);
		}
		// 条目点击
		convertView.setOnClickListener(new ItemClick(position));
		return convertView;
	}

	// 此方法用于将dp或dip值转换为px值，保证尺寸大小不变
	public int convertDipOrPx(int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Density scaling rounded half away from zero: 10 dp at density 1.5 is 15 + 0.5 = 15.5,
		// stored as 15 px.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	/**
	 * 自定义函数，收藏详情
	 */

	private class ItemClick implements View.OnClickListener { // 用户的收藏详情
		private int position;

		public ItemClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			Intent it = new Intent(context, GoodsDetailActivity.class);
			// Passes the goods id under the "id" extra; the list is read at tap time, so the id
			// comes from whichever item sits at the saved position then.
			it.putExtra("id", list.get(position).getGoods_id());
			context.startActivity(it);
		}

	}

	/**
	 * 自定义函数 删除收藏
	 */

	private class CancleClick implements View.OnClickListener {
		private int position;

		public CancleClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only the position is handed over; removing the entry and refreshing the list are up
			// to the listener.
			click.delect(position);
		}
	}

	/**
	 * 自定义函数 加入购物车
	 */
	private class AddClick implements View.OnClickListener {

		private int position;

		public AddClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Hands over only the position; the adapter shows no feedback of its own for the add.
			click.addCart(position);
		}

	}

	/**
	 * 自定义函数 自定义类，这里面主要放的就是item中组件对象
	 */
	private class ViewHolder {
		private ImageView image;
		private TextView tvtitle;
		private TextView tvprice;
		private Button btadd, btcancle;
		private LinearLayout lldiscount;

		public TextView getTvtitle() {
			return tvtitle;
		}

		public void setTvtitle(TextView tvtitle) {
			this.tvtitle = tvtitle;
		}

		public TextView getTvprice() {
			return tvprice;
		}

		public void setTvprice(TextView tvprice) {
			this.tvprice = tvprice;
		}

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		public Button getBtadd() {
			return btadd;
		}

		public void setBtadd(Button btadd) {
			this.btadd = btadd;
		}

		public Button getBtcancle() {
			return btcancle;
		}

		public void setBtcancle(Button btcancle) {
			this.btcancle = btcancle;
		}

	}

}
