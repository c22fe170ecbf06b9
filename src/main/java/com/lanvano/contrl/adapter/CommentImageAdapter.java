/*
 * Shows the pictures attached to comments as square thumbnails, one per Comment.commentImage in
 * the list. getView inflates comment_view only when no recycled row is given and keeps its child
 * views in a ViewHolder stored as the row's tag. Each bind sizes the image to a quarter of the
 * screen width after a 35dp margin, then passes the thumbnail URL to a BitmapManager built with
 * the default_image drawable.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.Comment;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;

import java.util.List;

public class CommentImageAdapter extends BaseAdapter {

	private Context context;
	private List<Comment.commentImage> list;
	private BitmapManager bm;
	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it is only
	 * meaningful inside that call.
	 */
	private ViewHolder vh;

	public CommentImageAdapter(Context context,List<Comment.commentImage> list) {
		this.context = context;
		this.list = list;
		bm = new BitmapManager(context,R.drawable.default_image);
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
		// The id is just the position, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Comment.commentImage img = list.get(position);

		if(convertView==null){			
			vh = new ViewHolder();			
			// Inflating with a null root means the root element's layout_ attributes are not
			// applied; the parent list supplies default params.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_view, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		//设置图片高宽
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
		//屏幕宽度减去边距后四等分
		para.height = (SystemUnit.getScreenWidth(context)-convertDipOrPx(35))/4;
		// Width copies height, so the thumbnail is square. For example, a 1080px screen at density
		// 3 gives 35dp → 105px, and (1080−105)/4 = 243px per side, because integer division drops
		// the remainder.
		para.width = para.height;
		vh.image.setLayoutParams(para);
		
		bm.loadBitmap(img.getThumb_url(),vh.image); 
		
		// A new listener is attached on every bind, so the position it captures matches the row
		// now shown even when the view was recycled.
		convertView.setOnClickListener(new itemClick(position));
		
		return convertView;
	}
	
	/** 把dip或px值转换成px值 ，保证尺寸大小不变  */   
	public int convertDipOrPx(int dipValue) {
		float scale=context.getResources().getDisplayMetrics().density;
		// Adding ±0.5 before the cast rounds half away from zero. For example, 35dp at density
		// 2.75 gives 96.25 + 0.5, which truncates to 96px.
		return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
	}


	/**
	 * Holds the findViewById results, so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		private ImageView image;
		private TextView tvtitle;
		private TextView tvprice;

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		public TextView getTvprice() {
			return tvprice;
		}

		public void setTvprice(TextView tvprice) {
			this.tvprice = tvprice;
		}

		public TextView getTvtitle() {
			return tvtitle;
		}

		public void setTvtitle(TextView tvtitle) {
			this.tvtitle = tvtitle;
		}

	}
	
	/**
	 * Holds the row position that was current when the listener was made.
	 */
	private class itemClick implements View.OnClickListener{

		private int position;
		
		public itemClick(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
		}
		
	}


}
