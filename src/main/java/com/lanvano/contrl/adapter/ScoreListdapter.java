/*
 * Lists scoreInfo records as a description plus an amount. classfyType, set in the constructor,
 * picks the points value (0) or the money value (any other number). The public type field decides
 * whether the amount gets a "+" prefix: 0 marks income and 1 marks spending, matching the private
 * constants.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.scoreInfo;

import java.util.List;

public class ScoreListdapter extends BaseAdapter {
	private Context context;
	private List<scoreInfo> list;
	/**
	 * Defaults to 0, so amounts show "+" until a caller sets it to 1; a change takes effect at the
	 * next getView.
	 */
	public int type = 0;
	public int classfyType = 0; // 0为积分 1为余额
	/**
	 * 记录类型为收or支
	 */
	private final int getType = 0;
	private final int payType = 1;

	/**
	 * 记录类型为积分or余额
	 */
	private final int TypeScore = 0;
	private final int TypeBalance = 1;

	public ScoreListdapter(Context context, List<scoreInfo> list, int types) {
		this.context = context;
		this.list = list;
		this.classfyType = types;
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
		scoreInfo score = list.get(position);

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_score_detail, null);
			System.out.println("position:  "+position);
			vh.tvdesc = (TextView) convertView.findViewById(R.id.tvdesc);
			vh.tvsocre = (TextView) convertView.findViewById(R.id.tvscore);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// With type 0 and pay_points 20 the row reads "+20"; with type 1 it shows the value
		// unchanged.
		if (classfyType == TypeScore) {
			vh.tvsocre.setText((type == getType ? "+" : "")
					+ score.getPay_points());
		} else {
			vh.tvsocre.setText((type == getType ? "+" : "")
					+ score.getUser_money());
		}
		vh.tvdesc.setText(score.getChange_desc());
		return convertView;
	}

	public int convertDipOrPx(int value) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (value * density + 0.5f * (value >= 0 ? 1 : -1));
	}

	class ViewHolder {
		private TextView tvdesc; // 描述
		private TextView tvsocre; // 积分
	}

}
