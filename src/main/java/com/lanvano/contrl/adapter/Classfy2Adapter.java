/*
 * Shows each Classfy entry as a square image with its name below, reusing rows through a
 * ViewHolder kept in the view's tag and loading images through BitmapManager with default_image as
 * the placeholder.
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
import com.lanvano.bean.Classfy;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;

import java.util.List;

//导航分类适配器
public class Classfy2Adapter extends BaseAdapter {
	private Context context;

	private List<Classfy> list;

	private ViewHolder vh;

	private BitmapManager bm;

	public Classfy2Adapter(Context context, List<Classfy> list) {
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

		Classfy bean = list.get(position);

		if (convertView == null) {

			vh = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_classfy_image, null);

			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.tvname = (TextView) convertView.findViewById(R.id.tvname);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}
		// 每行三张方形图片，占屏幕宽度的3/4
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
		// Side length for three squares that share three quarters of the screen, less 12 dp and 1
		// px, using integer division: a 1080 px screen at density 3 gives 810 - 36 - 1 = 773, then
		// 773 / 3 = 257 px.
		int width = (SystemUnit.getScreenWidth(context) * 3 / 4 - convertDipOrPx(12) - 1) / 3;
		// Width and height are set on every bind, so recycled rows also pick up the current screen
		// width.
		para.width = width;
		para.height = width;
		vh.image.setLayoutParams(para);

		bm.loadBitmap(bean.getImage(), vh.image);

		vh.tvname.setText(bean.getName());

		return convertView;
	}

	// 此方法用于将dp或dip值转换为px值，保证尺寸大小不变
	public int convertDipOrPx(int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: at density 2, 12 dp gives 24.5, truncated to 24 px.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	private class ViewHolder {
		private TextView tvname;

		private ImageView image;

	}

}
