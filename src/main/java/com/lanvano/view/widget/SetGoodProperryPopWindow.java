/*
 * Shows the arr_pop_change layout as a full-width popup for picking goods properties, without the
 * quantity buttons. The constructor inflates the layout, exposes its views in public fields and
 * sends clicks on the cancel icon and the confirm button to the single listener it receives.
 * setProChooseData fills the choice area with one single-select group per property list, and all
 * groups share one selection listener.
 */
package com.lanvano.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.GoodsProperty;

import java.util.List;
import java.util.Map;

public class SetGoodProperryPopWindow extends PopupWindow {

	private View contentView;
	private Context context;
	public ImageView ivimage, ivcancle;
	public Button btaddCart;
	private LinearLayout llarr_choose;
	public TextView tvname, tvnum_show, tvtotal, tvprice, tvnum;
	public ScrollView slarr;

	/**
	 * Both clickable views share itemsOnClick, so the listener must tell them apart by view id.
	 */
	public SetGoodProperryPopWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.arr_pop_change, null);
		ivimage = (ImageView) contentView.findViewById(R.id.ivimage);
		ivcancle = (ImageView) contentView.findViewById(R.id.ivcancle);
		tvprice = (TextView) contentView.findViewById(R.id.tvprice);
		tvnum = (TextView) contentView.findViewById(R.id.tvnum);
		btaddCart = (Button) contentView.findViewById(R.id.btaddcart);
		llarr_choose = (LinearLayout) contentView
				.findViewById(R.id.llarr_choose);
		tvname = (TextView) contentView.findViewById(R.id.tvname);
		tvnum_show = (TextView) contentView.findViewById(R.id.tvnum_show);
		tvtotal = (TextView) contentView.findViewById(R.id.tvtotal);
		slarr = (ScrollView) contentView.findViewById(R.id.slarr);
		// 取消按钮
		ivcancle.setOnClickListener(itemsOnClick);
		btaddCart.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popupAnimation);
	}

	public void setProChooseData(Map<String, List<GoodsProperty>> map,
			SingleSelectCheckBoxs.OnSelectListener l) {
		// Nothing is removed first, so each call appends new groups after those already in
		// llarr_choose; a second call with the same map shows every group twice. The map keys are
		// not read.
		for (Map.Entry<String, List<GoodsProperty>> entry : map.entrySet()) {
			SingleSelectCheckBoxs s = new SingleSelectCheckBoxs(context);
			s.setProlist(entry.getValue());
			s.setOnSelectListener(l);
			llarr_choose.addView(s);
		}
	}

}
