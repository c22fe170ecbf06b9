/*
 * Binds each Comment to a row showing the author, text, date, a five-star score and a grid of the
 * comment's photos. Rows are recycled through a ViewHolder in the view's tag, and the five star
 * ImageViews are gathered into a list at inflation so setImage can fill them by index. setImage
 * works on the vh field, which getView sets just before calling it, so it must only be called from
 * inside getView.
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
import com.lanvano.bean.Comment;
import com.lanvano.common.BitmapManager;
import com.lanvano.view.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论适配器  商品点击查看评论
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;
	private ViewHolder vh;
	private BitmapManager bm;
	//构造函数
	public CommentAdapter(Context context, List<Comment> list) {
		super();
		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.default_image);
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
		Comment comment = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			vh.gvphoto = (NoScrollGridView) convertView.findViewById(R.id.gvphoto);
			vh.tvname = (TextView) convertView.findViewById(R.id.tvname);
			vh.tvcontent = (TextView) convertView.findViewById(R.id.tvcontent);
			vh.tvdate = (TextView) convertView.findViewById(R.id.tvdate);
			// Order matters here: iv1 to iv5 land at indexes 0 to 4, and setImage lights stars
			// from index 0 upward.
			vh.imagelist = new ArrayList<ImageView>();
			vh.imagelist.add((ImageView) convertView.findViewById(R.id.iv1));
			vh.imagelist.add((ImageView) convertView.findViewById(R.id.iv2));
			vh.imagelist.add((ImageView) convertView.findViewById(R.id.iv3));
			vh.imagelist.add((ImageView) convertView.findViewById(R.id.iv4));
			vh.imagelist.add((ImageView) convertView.findViewById(R.id.iv5));

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvname.setText(comment.getUsername());
		vh.tvcontent.setText(comment.getContent());
		vh.tvdate.setText(comment.getAdd_time());
		//评论得分
		int score = Integer.parseInt(comment.getRank());
		// The rank text is parsed as an integer just above; a non-numeric rank throws a
		// NumberFormatException out of getView.
		setImage(score);
		//显示评论图片
		CommentImageAdapter adapter = new CommentImageAdapter(context, comment.getImage());
		// A new CommentImageAdapter is built on every bind, so a recycled row's grid always shows
		// this comment's images.
		vh.gvphoto.setAdapter(adapter);

		return convertView;
	}

	//设置分数
	private void setImage(int score) {
		// Lights the first score stars and greys the rest: a score of 3 gives three light and two
		// grey, 0 or less gives all grey, and 5 or more gives all light.
		for (int i = 0; i < 5; i++) {
			if (i < score) {
				vh.imagelist.get(i).setImageResource(R.drawable.icon_star_light);
			} else {
				vh.imagelist.get(i).setImageResource(R.drawable.icon_star_grey);
			}
		}

	}

	// 此方法用于将dp或dip值转换为px值，保证尺寸大小不变
	public int convertDipOrPx(int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero after density scaling: 3 dp at density 2.75 is 8.25 + 0.5 =
		// 8.75, stored as 8 px.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	/**
	 * 自定义类，这里面主要放的就是item中组件对象
	 */
	private class ViewHolder {
		private TextView tvname, tvcontent, tvdate;
		/**
		 * The five star views in display order, filled once at inflation.
		 */
		private List<ImageView> imagelist;
		private ImageView iv1, iv2, iv3, iv4, iv5;
		private NoScrollGridView gvphoto;

		public TextView getTvname() {
			return tvname;
		}

		public void setTvname(TextView tvname) {
			this.tvname = tvname;
		}

		public TextView getTvcontent() {
			return tvcontent;
		}

		public void setTvcontent(TextView tvcontent) {
			this.tvcontent = tvcontent;
		}

		public TextView getTvdate() {
			return tvdate;
		}

		public void setTvdate(TextView tvdate) {
			this.tvdate = tvdate;
		}

		public ImageView getIv1() {
			return iv1;
		}

		public void setIv1(ImageView iv1) {
			this.iv1 = iv1;
		}

		public ImageView getIv2() {
			return iv2;
		}

		public void setIv2(ImageView iv2) {
			this.iv2 = iv2;
		}

		public ImageView getIv3() {
			return iv3;
		}

		public void setIv3(ImageView iv3) {
			this.iv3 = iv3;
		}

		public ImageView getIv4() {
			return iv4;
		}

		public void setIv4(ImageView iv4) {
			this.iv4 = iv4;
		}

		public ImageView getIv5() {
			return iv5;
		}

		public void setIv5(ImageView iv5) {
			this.iv5 = iv5;
		}

		public List<ImageView> getImagelist() {
			return imagelist;
		}

		public void setImagelist(List<ImageView> imagelist) {
			this.imagelist = imagelist;
		}

		public NoScrollGridView getGvphoto() {
			return gvphoto;
		}

		public void setGvphoto(NoScrollGridView gvphoto) {
			this.gvphoto = gvphoto;
		}
	}

}
