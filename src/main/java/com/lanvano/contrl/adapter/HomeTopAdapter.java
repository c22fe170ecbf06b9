/*
 * Shows a list of goods, each with a square thumbnail, price and name, and opens a good's detail
 * screen when its row is tapped. getView reuses inflated rows through the ViewHolder kept in the
 * view's tag. It sizes the thumbnail from the screen width and loads the image through
 * BitmapManager with a default placeholder.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lanvano.view.activity.GoodsDetailActivity;

import java.util.List;

public class HomeTopAdapter extends BaseAdapter{
	private Context context;
	private List<Goods> list;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder vh ; 
	private BitmapManager bm;

	
	
	public HomeTopAdapter(Context context, List<Goods> list) {
		super();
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_top_view, null);
			vh.image = (ImageView) convertView
					.findViewById(R.id.image);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		 LinearLayout.LayoutParams para;  
		 para =(android.widget.LinearLayout.LayoutParams) vh.image.getLayoutParams();  
	     // Uses the same sizing as the home category rows, (screen width - 15dp) / 2.2, for both
	     // width and height: a 720-pixel width at density 2 gives (720 - 30) / 2.2 = 313.6,
	     // truncated to 313.
	     para.height = (int) ((SystemUnit.getScreenWidth(context)-convertDipOrPx(15))/2.2);  
	     para.width = para.height;
		 vh.image.setLayoutParams(para);
		// The price is shown as getPrice returns it, with no currency prefix added.
		vh.tvprice.setText(goods.getPrice());
		vh.tvtitle.setText(goods.getGoods_name());
		bm.loadBitmap(goods.getGoods_thumb(), vh.image);
		// The listener keeps only the position and reads the goods id from the list at click time,
		// so the list must still match what was bound.
		convertView.setOnClickListener(new  itemClick(position));
		return convertView;
	}
	/**
	 * Rounds dp times density half away from zero: 15dp at density 2 gives 30.5, truncated to 30.
	 */
	public int convertDipOrPx(int dip)  
    {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int)(dip*scale + (dip >= 0 ? 0.5f : (-0.5f)));  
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
	private class itemClick implements View.OnClickListener{
		private int position;

		public itemClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent it = new Intent(context,GoodsDetailActivity.class );
			it.putExtra("id", list.get(position).getGoods_id());
			context.startActivity(it);
		}
	
		
	}
	
	
	
}
