/*
 * Offers payment methods in a list; each row shows an icon, a name, an intro line and a check
 * image. The constructor fills the list itself with one payWay entry whose code is HuifuBaoPay.
 * getView marks as selected the row whose position equals the public itemCheck field and marks
 * every other row as unselected. A change to itemCheck shows only after the rows are rebound, for
 * example through notifyDataSetChanged.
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
import com.lanvano.contrl.inter.CartClickListner;

import java.util.ArrayList;
import java.util.List;

public class PayWayAdapter extends BaseAdapter {
	private Context context;
	public List<payWay> list;
	private ViewHolder vh;
	public boolean isEdit = false;
	public CartClickListner cartClick;

	/**
	 * Numeric codes stored in payWay.payWay to tell the methods apart; the constructor puts only
	 * HuifuBaoPay into the list.
	 */
	private final int AliPay = 4;
	private final int HuifuBaoPay = 5;
	private final int HuiOnline = 2;
	private final int GongSHANG = 3;

	public PayWayAdapter(Context context) {

		this.context = context;
		list = new ArrayList<payWay>();
		// The list is public, so other code can add entries; this one keeps position 0.
		list.add(new payWay("汇付宝快捷支付", "储蓄卡信用卡支付,无需开通网银", R.drawable.icon_huifubao, HuifuBaoPay));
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
		payWay pay = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_way_item, null);
			vh.ivicon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.ivcheck = (ImageView) convertView.findViewById(R.id.iv_check);
			vh.tvname = (TextView) convertView.findViewById(R.id.tvname);
			vh.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvname.setText(pay.getName());
		vh.ivicon.setImageResource(pay.getDrawble());
		vh.tv_intro.setText(pay.getIntro());
		// Every bind sets the check image explicitly, so a recycled row never keeps the mark of
		// the item it showed before.
		if (position == itemCheck) {
			vh.ivcheck.setImageResource(R.drawable.choose_selected);
		} else {
			vh.ivcheck.setImageResource(R.drawable.choose_normal);
		}
		return convertView;
	}

	/**
	 * Position of the selected row; it is 0 by default, so the first entry is marked until the
	 * value is changed.
	 */
	public int itemCheck = 0;

	/**
	 * dp-to-px with rounding half away from zero: 10 dp at density 1.5 gives 15.0 + 0.5, which
	 * truncates to 15.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	private class ViewHolder {
		private ImageView ivicon;
		private ImageView ivcheck;
		private TextView tvname;
		private TextView tv_intro;

		public ImageView getIvicon() {
			return ivicon;
		}

		public void setIvicon(ImageView ivicon) {
			this.ivicon = ivicon;
		}

		public ImageView getIvcheck() {
			return ivcheck;
		}

		public void setIvcheck(ImageView ivcheck) {
			this.ivcheck = ivcheck;
		}

		public TextView getTvname() {
			return tvname;
		}

		public void setTvname(TextView tvname) {
			this.tvname = tvname;
		}

		public TextView getTv_intro() {
			return tv_intro;
		}

		public void setTv_intro(TextView tv_intro) {
			this.tv_intro = tv_intro;
		}

	}

	/**
	 * Value holder for one payment method. As a non-static inner class it can only be created
	 * through an adapter instance.
	 */
	public class payWay {

		/**
		 * 名称
		 */
		private String name;
		/**
		 * 说明
		 */
		private String intro;
		/**
		 * 图标
		 */
		private int drawble;
		/**
		 * 支付方式
		 */
		private int payWay = 0;

		public payWay(String name, String intro, int drawble, int payWay) {

			this.name = name;
			this.intro = intro;
			this.drawble = drawble;
			this.payWay = payWay;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public int getDrawble() {
			return drawble;
		}

		public void setDrawble(int drawble) {
			this.drawble = drawble;
		}

		public int getPayWay() {
			return payWay;
		}

		public void setPayWay(int payWay) {
			this.payWay = payWay;
		}

	}

}
