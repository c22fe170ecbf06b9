/*
 * Shows the arr_pop layout as a full-width popup for choosing goods properties and a quantity
 * before adding to the cart. The constructor inflates the layout and keeps its views in public
 * fields for the calling activity to fill and read. It routes clicks on the cancel, plus, minus
 * and add-to-cart views to the one listener it is given. setProChooseData then fills the choice
 * area with one single-select group per property list, and every group gets the same selection
 * listener.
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

public class CartAddPopWindow extends PopupWindow {

	private View contentView;
	private Context context;
	public ImageView ivimage, ivadd, ivreduce, ivcancle;
	public Button btaddCart;
	private LinearLayout llarr_choose;
	public TextView tvname, tvnum_show, tvtotal, tvprice, tvnum;
	public ScrollView slarr;

	/**
	 * The one itemsOnClick listener serves four views, so it has to tell them apart, for example
	 * by view id.
	 */
	public CartAddPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the PopupWindow, not a view tree, hosts it; the
		// findViewById calls below search this inflated tree.
		contentView = inflater.inflate(R.layout.arr_pop, null);
		ivimage = (ImageView) contentView.findViewById(R.id.ivimage);
		ivadd = (ImageView) contentView.findViewById(R.id.iv_add);
		ivreduce = (ImageView) contentView.findViewById(R.id.iv_reduce);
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
		ivadd.setOnClickListener(itemsOnClick);
		ivreduce.setOnClickListener(itemsOnClick);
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

	/**
	 * Adds one SingleSelectCheckBoxs group per map entry, in the map's iteration order, in place
	 * of the groups shown before.
	 */
	public void setProChooseData(Map<String, List<GoodsProperty>> map,
			SingleSelectCheckBoxs.OnSelectListener l) {
		// Clearing first lets the method be called again for another product without groups piling
		// up. The map keys are never read, only each entry's list.
		llarr_choose.removeAllViews();
		for (Map.Entry<String, List<GoodsProperty>> entry : map.entrySet()) {
			SingleSelectCheckBoxs s = new SingleSelectCheckBoxs(context);
			s.setProlist(entry.getValue());
			s.setOnSelectListener(l);
			llarr_choose.addView(s);
		}
	}

}
