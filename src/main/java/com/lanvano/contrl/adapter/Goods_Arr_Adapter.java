/*
 * Lists a product's parameters as name/value text rows built from goodsattr beans. getView
 * inflates goods_detail_arr_item only when there is no recycled row, keeps its two text views in a
 * ViewHolder stored as the tag, and rebinds the texts on each call. Values have each "<br />"
 * turned into a line break so that multi-line values show on separate lines.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.R;
import com.lanvano.bean.goodsattr;

import java.util.List;

/**
 * 商品 参数说明 adapter 
 */
public class Goods_Arr_Adapter extends BaseAdapter {

	private Context context;
	private List<goodsattr> list;

	/**
	 * Reassigned on every getView call; only meaningful while a row is being bound.
	 */
	private ViewHolder vh;

	public Goods_Arr_Adapter(Context context,List<goodsattr> list) {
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
		// The position serves as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		goodsattr arr = list.get(position);
		if(convertView==null){			
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_detail_arr_item, null);
			vh.tvname = (TextView) convertView.findViewById(R.id.tvname);
			vh.tvvalue = (TextView) convertView.findViewById(R.id.tvvalue);			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}	
		
		vh.tvname.setText(arr.getName());
		// getValue must not be null. Only the exact "<br />" sequence is replaced, so "A<br />B"
		// becomes two lines while "A<br>B" stays as typed.
		vh.tvvalue.setText(arr.getValue().replace("<br />", "\n"));
		
		return convertView;
	}

	private class ViewHolder{
		
		private TextView tvname;
		private TextView tvvalue;
		public TextView getTvname() {
			return tvname;
		}
		public void setTvname(TextView tvname) {
			this.tvname = tvname;
		}
		public TextView getTvvalue() {
			return tvvalue;
		}
		public void setTvvalue(TextView tvvalue) {
			this.tvvalue = tvvalue;
		}
		
	}
	
	/**
	 * Removes the entry at the position captured when the listener was made, redraws the list and
	 * shows a short toast.
	 */
	private class CancleClick implements View.OnClickListener{
		
		private int position;
		
		public CancleClick(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			list.remove(position);
			notifyDataSetChanged();
			Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private class AddClick implements View.OnClickListener{
		
		private int position;
		
		public AddClick(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			// Only shows a short toast; the list is not changed.
			Toast.makeText(context, "添加成功",Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/** 把dip或px值转换成px值 ，保证尺寸大小不变  */   
	public int convertDipOrPx(int dipValue) {
		float scale=context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero. For example, 8dp at density 3 gives 24 + 0.5, which
		// truncates to 24px.
		return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
	}


}
