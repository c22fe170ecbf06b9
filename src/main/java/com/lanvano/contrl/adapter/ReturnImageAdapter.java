/*
 * Backs a fixed three-cell grid of picked images: cells with an ImageItem show its bitmap and a
 * delete button, and the other cells show an add icon. Tapping an add cell opens the shared
 * SettingDialog, whose two buttons pass that cell's position to the PhotoDialogClickListner for
 * camera or album. Delete removes the item from the caller's list in place and refreshes the grid,
 * so the caller and the adapter see the same list.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvano.R;
import com.lanvano.bean.ImageItem;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;
import com.lanvano.contrl.inter.PhotoDialogClickListner;
import com.lanvano.view.widget.SettingDialog;

import java.util.List;

public class ReturnImageAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> list;
	private PhotoDialogClickListner click;
	private BitmapManager bm;
	/**
	 * One dialog instance is reused for every add cell; its button listeners are replaced on each
	 * tap.
	 */
	public SettingDialog photoDialog;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	private ViewHolder vh;

	public ReturnImageAdapter(Context context, List<ImageItem> list,
			PhotoDialogClickListner click) {
		this.context = context;
		this.list = list;
		this.click = click;
		bm = new BitmapManager(context, R.drawable.default_image);
		photoDialog = new SettingDialog(context, R.style.setting_dialog_style);
	}

	@Override
	public int getCount() {
		// The count stays at three whatever the list size; positions at or past list.size() become
		// add cells.
		return 3;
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

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.return_image_view, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.ivdelect = (ImageView) convertView.findViewById(R.id.ivdelect);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// For example, with one item, position 0 shows its bitmap with a delete button, and
		// positions 1 and 2 show the add icon with no delete button.
		if (list.size() <= position) {
			vh.ivdelect.setVisibility(View.GONE);
			vh.image.setImageResource(R.drawable.icon_add);
		} else {
			vh.ivdelect.setVisibility(View.VISIBLE);
			vh.image.setImageBitmap(list.get(position).getBitmap());
		}
		RelativeLayout.LayoutParams para;
		para = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
		// Makes the cell square at one third of the screen width; a 1080 px screen gives 360 by
		// 360.
		para.height = SystemUnit.getScreenWidth(context) / 3;
		para.width = para.height;
		vh.image.setLayoutParams(para);

		// New listeners are attached on each bind, so a recycled row reports its current position
		// rather than an old one.
		vh.ivdelect.setOnClickListener(new DelectClick(position));

		convertView.setOnClickListener(new itemClick(position));
		return convertView;
	}

	private class itemClick implements View.OnClickListener {
		private int position;
		public itemClick(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Only add cells respond to taps; a filled cell's tap does nothing.
			if (position >=  list.size()) {
				photoDialog.bt1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						click.Photo(position);
					}
				});
				photoDialog.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						click.ToAlbum(position);
					}
				});
				photoDialog.show();
			}
		}
	}

	private class DelectClick implements View.OnClickListener {
		private int position;

		public DelectClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removal shifts later items down one index, and the refresh rebinds every cell so the
			// listeners pick up the new positions.
			list.remove(position);
			notifyDataSetChanged();
		}

	}

	public int convertDipOrPx(int value) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 3 at density 1.5 gives 4.5 + 0.5 = 5, and -3 gives -5.
		return (int) (value * density + 0.5f * (value >= 0 ? 1 : -1));
	}

	private class ViewHolder {
		private ImageView image;
		private ImageView ivdelect;

	}
}
