/*
 * Binds Goods entries to goods_item rows in one of three display modes fixed at construction:
 * points price, regular price, or promotion. Promotion mode shows the discount panel, a buyer
 * count and the promote price. Every row also gets the goods name, a thumbnail through
 * BitmapManager, and two badge icons whose visibility follows string flags where "0" hides them.
 * Child views are looked up once per inflated row and reused through a ViewHolder kept in the
 * view's tag.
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

import java.util.List;

public class GoodListAdapter extends BaseAdapter{
	
	
	/**
	 * Mode values matched by the switch in getView; the caller passes 0, 1 or 2 as the
	 * constructor's type.
	 */
	private final int ScoreType=0;
	private final int GoodsType=1;
	private final int ProType=2;
	
	/**
	 * Set once in the constructor and never changed, so every row of one adapter uses the same
	 * mode.
	 */
	private int type = 0 ;
	private Context context;
	
	private List<Goods> list;
	
	private BitmapManager bm;
	/**
	 * Reassigned on every getView call; only meaningful while a row is being bound.
	 */
	private ViewHolder vh;
	
	public GoodListAdapter(Context context,List<Goods> list,int type){
		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.default_image);
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		Goods goods = list.get(arg0);
		
		if(arg1==null){

			vh = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.goods_item, null);
			vh.image = (ImageView) arg1.findViewById(R.id.image);
			vh.tvprice = (TextView) arg1.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) arg1.findViewById(R.id.tvtitle);
			vh.iv_icon_sale = (ImageView) arg1.findViewById(R.id.iv_icon_sale);
			vh.iv_icon_score = (ImageView) arg1.findViewById(R.id.iv_icon_score);
			vh.tvnum_buy = (TextView) arg1.findViewById(R.id.tvnum);
			
			vh.lldiscount = (LinearLayout) arg1.findViewById(R.id.lldicount);
			vh.tvdiscount = (TextView) arg1.findViewById(R.id.tvdiscount);
 			
			arg1.setTag(vh);

		}else{
			vh = (ViewHolder) arg1.getTag();
		}
		
		// A type outside 0–2 matches no case, so the price text keeps what the inflated or
		// recycled view already held.
		switch(type){
		case ScoreType:
			// Points mode shows the exchange integral followed by the 积分 suffix.
			vh.tvprice.setText(goods.getExchange_integral()+"积分");
			break;
		case GoodsType:
			vh.tvprice.setText(goods.getPrice());		
			break;
		case ProType:
			// Promotion mode makes the discount panel and buyer count visible; the other modes
			// leave them as inflated.
			vh.lldiscount.setVisibility(View.VISIBLE);
			vh.tvnum_buy.setVisibility(View.VISIBLE);
			vh.tvnum_buy.setText("已有"+goods.getCount1()+"人购买");
			vh.tvdiscount.setText(goods.getZhekou());
			vh.tvprice.setText(goods.getPromote_price());
			break;
		}
		vh.tvtitle.setText(goods.getGoods_name());
		
		bm.loadBitmap(goods.getGoods_thumb(), vh.image);
		
		// Only a non-null flag changes the badge: "0" hides it and any other value shows it. A
		// null flag leaves whatever visibility the view already had.
		if(goods.getIs_pay_points()!=null){
			if(goods.getIs_pay_points().contentEquals("0")){
				vh.iv_icon_score.setVisibility(View.GONE);
			}else{
				vh.iv_icon_score.setVisibility(View.VISIBLE);
			}
		}
		if(goods.getIs_discount()!=null){
			if(goods.getIs_discount().contentEquals("0")){
				vh.iv_icon_sale.setVisibility(View.GONE);
			}else{
				vh.iv_icon_sale.setVisibility(View.VISIBLE);
			}
		}
		
		return arg1;
	}

	private class ViewHolder {
		private ImageView image ,iv_icon_score ,iv_icon_sale;
		private TextView tvtitle;
		private TextView tvprice,tvcomment;
		private TextView tvnum_buy;
		
		private LinearLayout lldiscount;
		private TextView tvdiscount;
		
		
	}

	/** 把dip或px值转换成px值 ，保证尺寸大小不变  */   
	public int convertDipOrPx(int dipValue) {
		float scale=context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero. For example, 10dp at density 1.5 gives 15 + 0.5, which
		// truncates to 15px.
		return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
	}

}
