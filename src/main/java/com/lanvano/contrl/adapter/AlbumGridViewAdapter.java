/*
 * Shows a grid of album images, each with a thumbnail, a toggle and a check button. Selection
 * comes from selectedList, which this adapter only reads. A tap is passed to the listener with the
 * toggle's new state and the check button, so the listener is left to update selectedList and the
 * button's visibility.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lanvano.R;
import com.lanvano.bean.ImageItem;
import com.lanvano.view.activity.AlbumActivity;

import java.util.ArrayList;

/**
 * 相册图片格子：缩略图上盖一个ToggleButton，选中（在 selectedList 里）的格子显示勾。
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}

	private Context context;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedList;
	private OnItemClickListener listener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedList) {
		this.context = context;
		this.dataList = dataList;
		this.selectedList = selectedList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_item, null);
		}
		ImageItem item = dataList.get(position);
		// Decodes on first display, on the UI thread, through ImageItem.getBitmap, and falls back
		// to AlbumActivity.bitmap when that returns null.
		Bitmap b = item.getBitmap();
		((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(b != null ? b : AlbumActivity.bitmap);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final Button chooseBt = (Button) convertView.findViewById(R.id.choosedbt);
		// ImageItem does not override equals, so contains matches only the same objects. That is
		// why AlbumHelper returns the same items unless asked to refresh.
		boolean selected = selectedList.contains(item);
		// State is reset on every bind, so a recycled cell never shows the previous image's
		// selection.
		toggle.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// isChecked already reflects the flip made by the toggle's own click handling
					// before this listener runs.
					listener.onItemClick(toggle, position, toggle.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}
}
