/*
 * Renders the caller-owned address list. It inflates a row only when none is recycled and rebinds
 * every field on each call. The edit button starts AddressAddActivity for a result, passing the
 * address and its row position so the caller can replace that entry; this is why the Context must
 * be an Activity. The check mark follows the public selectId, so changing it takes effect only
 * after notifyDataSetChanged.
 */
package com.lanvano.contrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.AddressInfo;
import com.lanvano.view.activity.AddressAddActivity;

import java.util.List;

/**
 * 收货地址列表：收货人、电话、地区加详细地址；address_id 等于 selectId 的一行打勾；
 * 点“编辑”进入修改地址界面（请求码4，结果由AddressListActivity换掉该行）。
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressInfo> list;
	/**
	 * Compared with address_id; null means no row is checked.
	 */
	public String selectId;

	public AddressAdapter(Context context, List<AddressInfo> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
		}
		final AddressInfo a = list.get(position);
		// The listener is replaced on every bind, so a recycled row edits its current address
		// rather than the one it showed before.
		convertView.findViewById(R.id.tvedit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, AddressAddActivity.class);
				it.putExtra("inType", 1);
				it.putExtra("addInfo", a);
				it.putExtra("position", position);
				((Activity) context).startActivityForResult(it, 4);
			}
		});
		((TextView) convertView.findViewById(R.id.tvname)).setText(a.getConsignee());
		((TextView) convertView.findViewById(R.id.tvphone)).setText(a.getTel());
		((TextView) convertView.findViewById(R.id.tvaddress)).setText(a.getProvince() + a.getCity()
				+ a.getDistrict() + a.getAddress());
		View ivselect = convertView.findViewById(R.id.ivselect);
		// INVISIBLE rather than GONE keeps the same row layout whether or not the row is selected.
		ivselect.setVisibility(selectId != null && selectId.equals(a.getAddress_id()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
