/*
 * Binds the caller's AskInfo list into ask_item rows, reusing recycled rows and rebinding all text
 * each time. The question and the answer get fixed prefix labels.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.AskInfo;

import java.util.List;

/**
 * 购买咨询列表：提问人、时间、问题和回复。
 */
public class AskAdapter extends BaseAdapter {
	private Context context;
	private List<AskInfo> list;

	public AskAdapter(Context context, List<AskInfo> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ask_item, null);
		}
		AskInfo ask = list.get(position);
		((TextView) convertView.findViewById(R.id.tvname)).setText(ask.getUserName());
		((TextView) convertView.findViewById(R.id.tvtime)).setText(ask.getTime());
		((TextView) convertView.findViewById(R.id.tvquestion)).setText("问：" + ask.getQuestion());
		TextView tvanswer = (TextView) convertView.findViewById(R.id.tvanswer);
		tvanswer.setText("答：" + ask.getAnswer());
		// Visibility is set on every bind, so a recycled row that showed an answer hides it for an
		// unanswered question. Null and empty both count as unanswered.
		tvanswer.setVisibility(ask.getAnswer() == null || ask.getAnswer().length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
