/*
 * Builds the home screen's list of category rows plus one trailing promotion row. Each row shows
 * up to two goods side by side, and the promotion row can add a second pair below them. The
 * constructor takes the category list and the promotion goods from a Home object, and getView
 * fills each row through the ViewHolder stored in the view's tag. Tapping a good opens its detail
 * screen through GoodClick with that good's id. Tapping the row's more label goes through
 * moreClick, which opens a goods list chosen by whether the position is a category row or the
 * promotion row.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.Classfy;
import com.lanvano.bean.Goods;
import com.lanvano.bean.Home;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;
import com.lanvano.view.activity.CustomersGoodsListActivity;
import com.lanvano.view.activity.GoodsDetailActivity;
import com.lanvano.view.activity.GoodsListActivity;
import com.lanvano.view.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeClassfyAdapter extends BaseAdapter{
	private Context context;
	private List<Classfy> list;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it only
	 * describes that call's row.
	 */
	private ViewHolder vh;
	private BitmapManager bm;
	/**
	 * Colour resources for the side strips of the first four rows, indexed by position.
	 */
	private int[] dracolor = new int[]{R.color.home_classfy1,
											R.color.home_classfy2,
											R.color.home_classfy3,
											R.color.home_classfy4
	};
	private Home home;
	
	
	
	public HomeClassfyAdapter(Context context,Home home) {
		super();
		this.context = context;
		this.list = home.getCategory_goods_list();
		this.home = home;
		bm = new BitmapManager(context, R.drawable.default_image);
	}

	@Override
	public int getCount() {
		// One row per category plus the promotion row at index list.size(); with 3 categories the
		// count is 4 and position 3 is the promotion row.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns a Classfy for category rows and the promotion goods list for the last row, so
		// the returned type depends on the position.
		if(position<list.size())
		{
			return list.get(position);
		}else{
			return home.getPromotion_goods();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_classfy_item, null);
			vh.tvname = (TextView) convertView.findViewById(R.id.tvclassfy);
			vh.tvmore = (TextView) convertView.findViewById(R.id.tvmore);
			vh.ivcolor = (ImageView) convertView.findViewById(R.id.iv_color);
			vh.ivcolor2 = (ImageView) convertView.findViewById(R.id.iv_color2);
			vh.gvgoods = (NoScrollGridView) convertView.findViewById(R.id.gvgoods);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			vh.tvtitle2 = (TextView) convertView.findViewById(R.id.tvtitle1);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.image1 = (ImageView) convertView.findViewById(R.id.image1);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvprice1 = (TextView) convertView.findViewById(R.id.tvprice1);
			vh.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
			vh.ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
			vh.fcontent = (FrameLayout) convertView.findViewById(R.id.content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// goodlist can end up null if the category or Home returns null; every later use checks
		// for that first.
		List<Goods> goodlist = new ArrayList<Goods>();
		if(position<list.size())
		{
			Classfy c = list.get(position);
			goodlist = list.get(position).getGoods_list();
			vh.tvname.setText(c.getName());
			
		}else{
			vh.tvname.setText("更多特惠推荐");
			goodlist = home.getPromotion_goods();
		}
		 LinearLayout.LayoutParams para;  
		 para =(android.widget.LinearLayout.LayoutParams) vh.image.getLayoutParams();  
	     // Square thumbnail side is screen width less 15dp, divided by 2.2: a 1080-pixel width at
	     // density 3 gives (1080 - 45) / 2.2 = 470.45, truncated to 470.
	     para.height = (int) ((SystemUnit.getScreenWidth(context)-convertDipOrPx(15))/2.2);  
	     para.width = para.height;
		 // One LayoutParams object is applied to both thumbnails here and to the promotion row's
		 // extra pair below, so all of them share one size.
		 vh.image.setLayoutParams(para);
		 vh.image1.setLayoutParams(para);
		 // A recycled view may come from a row with more goods: slots this row has no goods for are hidden.
		 vh.ll1.setVisibility(goodlist!=null&&goodlist.size()>0?View.VISIBLE:View.INVISIBLE);
		 vh.ll2.setVisibility(goodlist!=null&&goodlist.size()>1?View.VISIBLE:View.INVISIBLE);
		if(goodlist!=null&&!goodlist.isEmpty())
		{
			Goods g = goodlist.get(0);
			if(g!=null)
			{
				// Only the promotion row prefixes the price with the yuan sign; category prices
				// are shown exactly as getPrice returns them.
				vh.tvprice.setText(position==list.size()?"￥"+g.getPrice():g.getPrice());
				vh.tvtitle.setText(g.getGoods_name());
				bm.loadBitmap(g.getGoods_thumb(), vh.image);
				vh.ll1.setOnClickListener(new GoodClick(g.getGoods_id()));
			}
			else{
				// Clearing the listener stops a recycled slot from opening the previous row's good
				// when this row's entry is null.
				vh.ll1.setOnClickListener(null);
			}

			if(goodlist.size()>1)
			{
				g = goodlist.get(1);
					if(g!=null)
					{
						vh.tvprice1.setText(position==list.size()?"￥"+g.getPrice():g.getPrice());
						vh.tvtitle2.setText(g.getGoods_name());
						bm.loadBitmap(g.getGoods_thumb(), vh.image1);
						vh.ll2.setOnClickListener(new GoodClick(g.getGoods_id()));
					}
					else{
						vh.ll2.setOnClickListener(null);
					}
			}
			
		
		}
		// The promotion row inflates a second pair of goods (indexes 2 and 3) into the content
		// frame. Every row empties that frame (the promotion row before adding) so that a recycled
		// promotion view does not show the extra pair, or show it twice.
		if(position==list.size())
		{
			vh.fcontent.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh view is inflated each time the promotion row binds, and it is added to the
			// frame only when there are more than two promotion goods.
			View v = inflater.inflate(R.layout.view_goods_recomment,null);
			TextView tvtitle = (TextView) v.findViewById(R.id.tvtitle);
			TextView tvtitle2 = (TextView) v.findViewById(R.id.tvtitle1);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			ImageView image1 = (ImageView) v.findViewById(R.id.image1);
			TextView tvprice = (TextView) v.findViewById(R.id.tvprice);
			TextView tvprice1 = (TextView) v.findViewById(R.id.tvprice1);
				LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.ll1);
				LinearLayout ll2 = (LinearLayout) v.findViewById(R.id.ll2);
			image.setLayoutParams(para);
			 image1.setLayoutParams(para);
			if(goodlist!=null&&goodlist.size()>2)
			{
				Goods g = goodlist.get(2);
				if(g!=null)
				{
					tvprice.setText("￥"+g.getPrice());
					tvtitle.setText(g.getGoods_name());
					bm.loadBitmap(g.getGoods_thumb(), image);
					ll1.setOnClickListener(new GoodClick(g.getGoods_id()));
				}
				else{
					ll1.setOnClickListener(null);
				}

				if(goodlist.size()>3)
				{
					g = goodlist.get(3);
						if(g!=null)
						{
							tvprice1.setText("￥"+g.getPrice());
							tvtitle2.setText(g.getGoods_name());
							bm.loadBitmap(g.getGoods_thumb(), image1);
							ll2.setOnClickListener(new GoodClick(g.getGoods_id()));
						}
						else{
							ll2.setOnClickListener(null);
						}
				}
				vh.fcontent.addView(v);
			}
	
		}else{
			vh.fcontent.removeAllViews();
		}
		
		// Positions 0 to 3 get the four colours in order; later positions leave the strip images
		// as the view already had them.
		if(position<dracolor.length)
		{
		vh.ivcolor.setImageResource(dracolor[position]);
		vh.ivcolor2.setImageResource(dracolor[position]);
		}
		
	
		// The more label is rebound on every call because a recycled view may now stand at a
		// different position.
		vh.tvmore.setOnClickListener(new moreClick(position));
		return convertView;
	}
	/**
	 * Converts dp to pixels by multiplying by display density and rounding half away from zero:
	 * 15dp at density 1.5 gives 22.5 + 0.5 = 23.
	 */
	public int convertDipOrPx(int dip)  
    {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int)(dip*scale + (dip >= 0 ? 0.5f : (-0.5f)));  
    }   
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		private TextView tvname,tvmore,tvtitle,tvprice,tvprice1,tvtitle2;
		private ImageView ivcolor,ivcolor2,image,image1;
		private NoScrollGridView gvgoods;
		private FrameLayout fcontent;
		
		private LinearLayout ll1,ll2;
	}
	
	private class moreClick implements View.OnClickListener{
		private int position;

		public moreClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			 Intent it = null;
			// Category rows pass their category id to the goods list; the promotion row opens a
			// different list with no extras.
			if(position<list.size()){
				it = new Intent(context,GoodsListActivity.class );
				it.putExtra("id", list.get(position).getId());
			}
			else{
				it = new Intent(context,CustomersGoodsListActivity.class );
			}
			context.startActivity(it);
		}
	}
	
	/**
	 * Carries a goods id fixed at bind time and opens the detail screen with it under the key id.
	 */
	private class GoodClick implements View.OnClickListener{
		private String id;

		public GoodClick(String id) {
			super();
			this.id = id;
		}

		@Override
		public void onClick(View view) {
				Intent it = new Intent(context,GoodsDetailActivity.class );
				it.putExtra("id", id);
				context.startActivity(it);
		
		}
	}
	}
