/*
 * Supplies wheel items as centred, single-line black TextViews, reusing the recycled view when it
 * is a TextView. Observers register with a DataSetObservable, but no method here fires
 * notifications, so a changed item list is not announced through this adapter.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字适配器：每一项显示 String.valueOf(item)。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private ArrayList<T> items;
	private int textSize = 18;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setSingleLine();
		// Vertical padding is half the text size scaled by density. For example, size 18 at
		// density 2 gives 18 px above and below.
		int pad = (int) (textSize * context.getResources().getDisplayMetrics().density / 2);
		tv.setPadding(0, pad, 0, pad);
		tv.setText(String.valueOf(items.get(index)));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
