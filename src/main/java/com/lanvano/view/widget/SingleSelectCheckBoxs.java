/*
 * Lays out one goods property as a label plus a grid of check boxes, at most one of which can be
 * checked. setProlist stores the values and builds the view: the label comes from the first
 * entry's name, and each value becomes a check box tagged with its index. Rows are sized so that
 * the widest item still fits across the screen. A click records the index, or -1 when the box is
 * unchecked, unchecks the others and reports the name and index to the OnSelectListener.
 */
package com.lanvano.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.GoodsProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 只能单选的CheckBoxs
 */
public class SingleSelectCheckBoxs extends LinearLayout {
	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private LinearLayout mLlytRoot;

	/**
	 * 屏幕像素宽度
	 */
	private int mSrcW;

	/**
	 * Widest measured item in pixels; it starts at 0 and decides how many items fit in a row.
	 */
	private int maxItemW;

	/**
	 * Index of the checked box, or -1 when none is checked.
	 */
	private int mSelectPosition = -1;

	private List<View> mItemViews = new ArrayList<View>();

	private int maxOneRowItemCount = -1;

	@SuppressLint("UseSparseArrays")
	private List<GoodsProperty> prolist;
	private WindowManager wm;
	private TextView tvpro;
	private String name;

	public SingleSelectCheckBoxs(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mSrcW = wm.getDefaultDisplay().getWidth();
	}

	public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mSrcW = wm.getDefaultDisplay().getWidth();
	}

	private void initView() {
		View view = mLayoutInflater.inflate(R.layout.view_single_select_chk,
				this);
		tvpro = (TextView) view.findViewById(R.id.tvpro);
		mLlytRoot = (LinearLayout) view.findViewById(R.id.single_select_root);
		// With no values the label and the row area stay empty and no row is built.
		if (prolist == null || prolist.size() == 0)
			return;
		name = prolist.get(0).getName();
		tvpro.setText(name);
		for (int i = 0; i < prolist.size(); i++) {
			View itemView = mLayoutInflater.inflate(R.layout.item_single_select, null);

			CheckBox chk = (CheckBox) itemView
					.findViewById(R.id.single_select_chk);
			chk.setOnClickListener(new OnChkClickEvent());
			chk.setText(prolist.get(i).getValues().getLabel());
			chk.setTag(i);
			mItemViews.add(itemView);

			// Each item is measured with no limits so that its natural width is known before it is
			// placed.
			measureView(itemView);
			int width = itemView.getMeasuredWidth();
			if (width > maxItemW) {
				maxItemW = width;
			}
		}

		// 计算一行最大可以容纳多少项，此处减掉整体左右16dp的边距
		maxOneRowItemCount = (mSrcW - dip2px(mContext, 16)) / maxItemW;
		// Example: a 1080 px screen at density 3 leaves 1080 - 48 = 1032 px, and a widest item of
		// 250 px gives 4 per row. An item wider than the usable width gives 0, which is raised to
		// 1 so that every row holds at least one item.
		if (maxOneRowItemCount == 0) {
			maxOneRowItemCount = 1;
		}
		addItem();
	}

	/**
	 * 将各项按行排列到根布局中
	 */
	private void addItem() {
		// Example with 4 per row: 10 items give 2 full rows and a last row of 2. With 3 items
		// rowCount is 0, so the last branch puts all of them in one row.
		int rowCount = mItemViews.size() / maxOneRowItemCount;
		int lastRowItemCount = mItemViews.size() % maxOneRowItemCount;
		LinearLayout llytRow = null;
		int rowItemWidth = (mSrcW - dip2px(mContext, 16))
				/ maxOneRowItemCount;
		for (int i = 0; i < rowCount; i++) {
			llytRow = getNewRow();

			for (int j = 0; j < maxOneRowItemCount; j++) {
				// Index into the flat item list: row i, column j is item i * maxOneRowItemCount +
				// j.
				View itemView = mItemViews.get(maxOneRowItemCount * i + j);
				llytRow.addView(itemView);
			}

			mLlytRoot.addView(llytRow);
		}

		if ((lastRowItemCount != 0) && rowCount > 0) {// 有剩余项时，放入最后一行
			llytRow = getNewRow();

			for (int i = 0; i < lastRowItemCount; i++) {
				View itemView = mItemViews.get(maxOneRowItemCount * rowCount
						+ i);
				llytRow.addView(itemView);
			}

			mLlytRoot.addView(llytRow);
		} else if (rowCount == 0) { // 一行都没填完的时候
			llytRow = getNewRow();
			for (int i = 0; i < prolist.size(); i++) {
				View itemView = mItemViews.get(i);

				int itemWidth = (mSrcW - dip2px(mContext, 16))
						/ prolist.size();
				llytRow.addView(itemView);
			}

			mLlytRoot.addView(llytRow);
		}
	}

	/**
	 * 重置项的宽度，主要是当项过宽的时候，将宽度重置为可以容纳一行的最大宽度
	 * 
	 * @param itemView
	 * @param itemW
	 *            项的新宽度
	 */
	private void resetItemWidth(View itemView, int itemW) {
		LinearLayout itemViewRoot = (LinearLayout) itemView
				.findViewById(R.id.item_single_select_root);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemW,
				LinearLayout.LayoutParams.MATCH_PARENT);
		itemViewRoot.setLayoutParams(lp);
	}

	/**
	 * 获取新的行
	 */
	private LinearLayout getNewRow() {
		LinearLayout llytRow = new LinearLayout(mContext);
		llytRow.setBackgroundColor(mContext.getResources().getColor(
				R.color.white));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llytRow.setOrientation(LinearLayout.HORIZONTAL);
		llytRow.setLayoutParams(lp);
		return llytRow;
	}

	/**
	 * 通知全部的项视图改变
	 * 
	 * @param selectPosition
	 *            选择的位置
	 */
	private void notifyAllItemView(int selectPosition) {
		for (View view : mItemViews) {
			CheckBox chk = (CheckBox) view.findViewById(R.id.single_select_chk);
			// Compares against the field, which onClick has just set to the same value as the
			// argument.
			if ((Integer) chk.getTag() != mSelectPosition) {
				chk.setChecked(false);
			}
		}
	}

	private class OnChkClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			// The box has already toggled by the time onClick runs, so isChecked reports the new
			// state.
			if (chk.isChecked()) {
				// 选中了，记下点击的position
				mSelectPosition = (Integer) chk.getTag();
				notifyAllItemView(mSelectPosition);
			} else {
				// 取消了，清除选择
				mSelectPosition = -1;
			}
			// mOnSelectListener must be set before any box is clicked; there is no null check.
			mOnSelectListener.onSelect(name, mSelectPosition);
		}

	}

	public List<GoodsProperty> getProlist() {
		return prolist;
	}

	public void setProlist(List<GoodsProperty> prolist) {
		this.prolist = prolist;

		// Each call inflates the layout into this view again and appends new items, so call it
		// once per instance.
		initView();
	}

	/**
	 * 选择监听器
	 */
	public interface OnSelectListener {
		public void onSelect(String name, int position);
	}

	public OnSelectListener mOnSelectListener;

	public void setOnSelectListener(OnSelectListener l) {
		this.mOnSelectListener = l;
	}

	public void measureView(View v) {
		if (v == null)
			return;

		// UNSPECIFIED specs let the view report its natural size with no limit from a parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
	}

	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.33 is 13.3,
		// and 13.8 truncates to 13.
		return (int) (dipValue * scale + 0.5f);
	}

}
