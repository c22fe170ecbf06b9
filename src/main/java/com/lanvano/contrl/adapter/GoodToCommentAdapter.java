/*
 * Builds one comment-entry row for each item of the static ToCommentActivity.goodlist. A row holds
 * the goods name and thumbnail, five star images for a score, an EditText for the comment, a photo
 * button and a nested grid of the chosen photos. Input goes straight back into the goodlist beans:
 * star taps set comment_score and refresh the list, and the text watcher stores comment_content.
 * Photo actions are forwarded with the row position to the PhotoDialogClickListner given by the
 * caller. Because the state lives in the beans, each getView call inflates a fresh row and
 * repaints it from its bean.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.cart_bean;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;
import com.lanvano.contrl.inter.PhotoDialogClickListner;
import com.lanvano.view.activity.ToCommentActivity;
import com.lanvano.view.widget.NoScrollGridView;
import com.lanvano.view.widget.SettingDialog;

import java.util.ArrayList;
import java.util.List;

public class GoodToCommentAdapter extends BaseAdapter {

	private BitmapManager bm;
	private Context context;
	/**
	 * A single dialog shared by every row; its two buttons are rebound each time a row's photo
	 * button is tapped.
	 */
	public SettingDialog photoDialog;
	private PhotoDialogClickListner click;
	private ViewHolder vh;

	public GoodToCommentAdapter(Context context, PhotoDialogClickListner click) {
		this.context = context;
		bm = new BitmapManager(context, R.drawable.default_image);
		photoDialog = new SettingDialog(context,
				R.style.setting_dialog_style);
		this.click = click;
	}
	
	@Override
	public int getCount() {
		// The count is read live from the static list, so that list must be filled before the list
		// view asks for rows.
		return ToCommentActivity.goodlist.size();
	}
	@Override
	public Object getItem(int position) {
		return ToCommentActivity.goodlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cart_bean good = ToCommentActivity.goodlist.get(position);
		// convertView is ignored and a new row is inflated every time, so each EditText carries
		// only the watcher added below. A recycled view would keep watchers for earlier positions
		// and write text into the wrong beans.
		vh = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_comment_add, null);
		vh.tvname = (TextView) convertView.findViewById(R.id.tvname);
		vh.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
		vh.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
		vh.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
		vh.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
		vh.iv5 = (ImageView) convertView.findViewById(R.id.iv5);
		vh.ivphoto = (ImageView) convertView.findViewById(R.id.ivphoto);
		vh.etcontent = (EditText) convertView.findViewById(R.id.etcomment);
		vh.gvphoto = (NoScrollGridView) convertView.findViewById(R.id.gvphoto);
		vh.image = (ImageView) convertView.findViewById(R.id.image);
		// List order iv1..iv5 matches scores 1..5, which lets the loop below light star i when i <
		// score.
		vh.ivlist.add(vh.iv1);
		vh.ivlist.add(vh.iv2);
		vh.ivlist.add(vh.iv3);
		vh.ivlist.add(vh.iv4);
		vh.ivlist.add(vh.iv5);
		convertView.setTag(vh);

		vh.tvname.setText(good.getGoods_name());
		bm.loadBitmap(good.getGoods_thumb(), vh.image);
		vh.ivphoto.setOnClickListener(new photoClick(position));
		// Each star carries the score it stands for; tapping the third star sets the score to 3.
		vh.iv1.setOnClickListener(new ScoreClick(position, 1));
		vh.iv2.setOnClickListener(new ScoreClick(position, 2));
		vh.iv3.setOnClickListener(new ScoreClick(position, 3));
		vh.iv4.setOnClickListener(new ScoreClick(position, 4));
		vh.iv5.setOnClickListener(new ScoreClick(position, 5));

		vh.gAdapter = new GridAdapter(context, good);
		vh.gvphoto.setAdapter(vh.gAdapter);

		// For example, score 3 lights indices 0, 1 and 2 and greys 3 and 4; score 0 greys all
		// five.
		for (int i = 0; i < vh.ivlist.size(); i++) {
			if (i < good.getComment_score()) {
				vh.ivlist.get(i).setImageResource(R.drawable.icon_star_light);
			} else {
				vh.ivlist.get(i).setImageResource(R.drawable.icon_star_grey);
			}
		}

		vh.gvphoto.setOnItemClickListener(new photoItemClick(position));
		vh.etcontent.addTextChangedListener(new contentWatcher(position));
		// setText runs after the watcher is added, so it fires afterTextChanged and writes the
		// text back to the bean; a null comment is thereby stored as "".
		vh.etcontent.setText(good.getComment_content()==null?"":good.getComment_content());

		return convertView;
	}

	private class photoClick implements View.OnClickListener {
		private int position;

		public photoClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Rebinding both buttons on each open makes the dialog act on the row whose photo
			// button was tapped last.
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

	private class photoItemClick implements AdapterView.OnItemClickListener {
		private int position;

		public photoItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Passes both the goods row and the tapped photo's index in that row's grid.
			click.ToGallery(position, index);
		}

	}

	private class contentWatcher implements TextWatcher {
		private int position;

		public contentWatcher(int position) {
			this.position = position;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			System.out.println(position + "   输入内容" + s.toString());
			ToCommentActivity.goodlist.get(position).setComment_content(
					s.toString());
		}

	}

	private class ScoreClick implements View.OnClickListener {
		int position, score;

		public ScoreClick(int position, int score) {
			this.position = position;
			this.score = score;
		}

		@Override
		public void onClick(View v) {
			// Tapping the star already selected does nothing. A new score triggers
			// notifyDataSetChanged, which re-inflates every row and repaints the stars.
			if (ToCommentActivity.goodlist.get(position).getComment_score() != score) {
				ToCommentActivity.goodlist.get(position).setComment_score(score);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Grid of the photos kept in one bean's tempSelectBitmap, each shown as a square cell framed
	 * by a background drawable.
	 */
	public class GridAdapter extends BaseAdapter {
		private boolean shape;
		private int selectedPosition = -1;
		private cart_bean good;
		private LayoutInflater inflater;

		/** 获取是否显示选择指示 **/
		public boolean isShape() {
			return shape;
		}

		/**
		 * 设置是否显示选择指示
		 * 
		 **/
		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/** 更新数据 **/
		public void update() {
			loading();
		}

		public GridAdapter(Context context, cart_bean good) {
			inflater = LayoutInflater.from(context);
			this.good = good;
		}

		public int getCount() {
			// A null photo list counts as an empty grid.
			return good.tempSelectBitmap == null ? 0
					: good.tempSelectBitmap.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/** ListView Item设置 **/
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == good.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.icon_addpic_unfocused));
				holder.image.setBackgroundDrawable(null);
			} else {
				// A stored photo shows its bitmap with the image_line_bg background as a frame.
				holder.image.setImageBitmap(good.tempSelectBitmap.get(position)
						.getBitmap());
				holder.image.setBackgroundResource(R.drawable.image_line_bg);
			}
			
			 // This cast requires the image's parent in item_published_grida to be a LinearLayout.
			 LinearLayout.LayoutParams ll = ((LinearLayout.LayoutParams)
			  holder.image.getLayoutParams());
			  // Three cells per row after a 30dp margin. For example, on a 1080px screen where
			  // dip2px gives 90px, (1080−90)/3 = 330px per side.
			  ll.width=(SystemUnit.getScreenWidth(context)-SystemUnit.dip2px(context, 30.0F))/3;
				ll.height = ll.width;
			  // The 1px padding insets the bitmap so the background shows as a thin rim around it.
			  holder.image.setPadding(1, 1, 1, 1);
			  holder.image.setLayoutParams(ll);

			return convertView;
		}

		public void loading() {
		}


		public class ViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Each holder gets its own star list; because rows are never recycled, the five stars are
	 * added only once per holder.
	 */
	private class ViewHolder {
		private List<ImageView> ivlist = new ArrayList<ImageView>();
		private NoScrollGridView gvphoto;
		private GridAdapter gAdapter;
		private TextView tvname;
		private ImageView iv1, iv2, iv3, iv4, iv5, ivphoto, image;
		private EditText etcontent;
	}

	/** 把dip或px值转换成px值 ，保证尺寸大小不变 */
	public int convertDipOrPx(int dipValue) {
		// Rounds half away from zero. For example, 15dp at density 2 gives 30 + 0.5, which
		// truncates to 30px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
	}

}
