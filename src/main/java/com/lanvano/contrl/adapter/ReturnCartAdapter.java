/*
 * Shows cart_bean items chosen for a return and lets the user set how many of each to return,
 * select rows with a check box, delete rows and edit attributes. Per-row state lives on the items
 * themselves (editNum, choose, edit), and getView rebuilds each row from that state. On every bind
 * it attaches new listeners bound to the row's position. Count and edit-mode changes are written
 * to the item and followed by notifyDataSetChanged. Delete taps, selection changes, add taps and
 * attribute taps made in edit mode are reported to the CartClickListner given to the constructor.
 */
package com.lanvano.contrl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.lanvano.R;
import com.lanvano.bean.cart_bean;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.inter.CartClickListner;

import java.util.List;

public class ReturnCartAdapter extends BaseAdapter {
	private Context context;
	private List<cart_bean> list;
	private ViewHolder vh;
	private BitmapManager bm;
	/**
	 * Callback into the owning screen. Listeners call it without a null check, so it has to be set
	 * before any row is tapped.
	 */
	public CartClickListner cartClick;

	public ReturnCartAdapter(Context context, List<cart_bean> list, CartClickListner cartClick) {

		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.default_image);
		this.cartClick = cartClick;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cart_bean cart = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cart_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			vh.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
			vh.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			vh.iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
			vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
			vh.btdelect = (Button) convertView.findViewById(R.id.btdelect);
			vh.tvarr = (TextView) convertView.findViewById(R.id.tvarr);
			vh.tvfinish = (TextView) convertView.findViewById(R.id.tvfinish);
			vh.btedit = (Button) convertView.findViewById(R.id.btedit);
			vh.llnum = (LinearLayout) convertView.findViewById(R.id.llnum);
			vh.tvallnum = (TextView) convertView.findViewById(R.id.tvallnum);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}
		// The purchased total is always made visible next to the editable count.
		vh.tvallnum.setVisibility(View.VISIBLE);

		// An editNum below 1 means no return count has been chosen yet, so it starts at the full
		// purchased quantity; goods_number 3 with editNum 0 becomes 3.
		if (cart.getEditNum() < 1) {
			cart.setEditNum(cart.getGoods_number());
		}

		vh.tvnum.setText(cart.getEditNum() + "");
		vh.tvallnum.setText(cart.getGoods_number() + "");
		bm.loadBitmap(cart.getGoods_thumb(), vh.image);
		vh.tvtitle.setText(cart.getGoods_name());
		// Listeners are created anew on every bind, so the position each one holds matches the
		// item now shown in a recycled row.
		vh.iv_add.setOnClickListener(new AddOnClick(position));
		vh.iv_reduce.setOnClickListener(new ReduceOnClick(position));
		// detach the recycled row's listener so it does not update another item
		vh.cb.setOnCheckedChangeListener(null);
		vh.cb.setChecked(cart.isChoose());
		// The listener is attached only after setChecked, so restoring the saved state does not
		// call setChoose or setChange.
		vh.cb.setOnCheckedChangeListener(new ChooseCheckListner(position));
		vh.btdelect.setOnClickListener(new delectClickListner(position));
		String attr = cart.getGoods_attr();
		// Newlines in the attribute text become semicolons so it fits on one line; "red\nXL" shows
		// as "red;XL".
		if (attr == null || StringUtils.isEmpty(attr)) {
			vh.tvarr.setText("");
		} else {
			vh.tvarr.setText(attr.replace("\n", ";"));
		}
		vh.tvprice.setText("¥" + cart.getGoods_price());
		// The finish control always takes the row back out of edit mode, because its EditClick is
		// built with false.
		vh.tvfinish.setOnClickListener(new EditClick(position, false));
		// Edit mode hides the title and price, shows the delete button and the finish control, and
		// moves the attribute line under the title.
		if (cart.isEdit()) {
			vh.tvfinish.setVisibility(View.VISIBLE);
			vh.btdelect.setVisibility(View.VISIBLE);
			vh.btedit.setVisibility(View.GONE);
			vh.tvtitle.setVisibility(View.INVISIBLE);
			vh.tvprice.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) vh.tvarr.getLayoutParams();
			// addRule overwrites the earlier BELOW anchor, so a recycled view's params switch
			// between the two anchors instead of piling up rules.
			layout.addRule(RelativeLayout.BELOW, R.id.tvtitle);
			vh.tvarr.setLayoutParams(layout);
			// The indicator drawable and highlighted background are set only when there is
			// attribute text to change.
			if (cart.getGoods_attr() != null && !StringUtils.isEmpty(cart.getGoods_attr())) {
				Drawable nav_up = context.getResources().getDrawable(R.drawable.s);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				vh.tvarr.setCompoundDrawables(null, null, nav_up, null);
				vh.tvarr.setBackgroundResource(R.drawable.red_noconer_bg);
			}
		} else {
			vh.btedit.setVisibility(View.VISIBLE);
			vh.btdelect.setVisibility(View.GONE);
			vh.tvfinish.setVisibility(View.GONE);
			vh.tvtitle.setVisibility(View.VISIBLE);
			vh.tvprice.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) vh.tvarr.getLayoutParams();
			layout.addRule(RelativeLayout.BELOW, R.id.tvprice);
			vh.tvarr.setLayoutParams(layout);
			// Normal mode clears any indicator and background that edit mode may have set on this
			// recycled view.
			vh.tvarr.setCompoundDrawables(null, null, null, null);
			vh.tvarr.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		// This runs after both branches, so the edit button ends up hidden on every row.
		vh.btedit.setVisibility(View.GONE);
		vh.tvarr.setOnClickListener(new ArrClick(position));
		return convertView;
	}

	/**
	 * dp-to-px with rounding half away from zero; 8 dp at density 2 gives 16.0 + 0.5, which
	 * truncates to 16.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	private class ViewHolder {
		private ImageView image;
		private TextView tvprice;
		private TextView tvtitle;
		private TextView tvnum;
		private TextView tvtotal;
		private ImageView iv_reduce;
		private ImageView iv_add;
		private CheckBox cb;
		private Button btdelect;
		private TextView tvarr;
		private TextView tvfinish;
		private Button btedit;
		private LinearLayout llnum;
		private TextView tvallnum;

		public TextView getTvfinish() {
			return tvfinish;
		}

		public void setTvfinish(TextView tvfinish) {
			this.tvfinish = tvfinish;
		}

		public TextView getTvarr() {
			return tvarr;
		}

		public void setTvarr(TextView tvarr) {
			this.tvarr = tvarr;
		}

		public Button getBtdelect() {
			return btdelect;
		}

		public void setBtdelect(Button btdelect) {
			this.btdelect = btdelect;
		}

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

		public TextView getTvnum() {
			return tvnum;
		}

		public void setTvnum(TextView tvnum) {
			this.tvnum = tvnum;
		}

		public TextView getTvtotal() {
			return tvtotal;
		}

		public void setTvtotal(TextView tvtotal) {
			this.tvtotal = tvtotal;
		}

		public ImageView getIv_reduce() {
			return iv_reduce;
		}

		public void setIv_reduce(ImageView iv_reduce) {
			this.iv_reduce = iv_reduce;
		}

		public ImageView getIv_add() {
			return iv_add;
		}

		public void setIv_add(ImageView iv_add) {
			this.iv_add = iv_add;
		}

		public CheckBox getCb() {
			return cb;
		}

		public void setCb(CheckBox cb) {
			this.cb = cb;
		}
	}

	private class AddOnClick implements View.OnClickListener {
		private int position = 0;

		public AddOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The callback hears about every add tap, including taps that are refused because the
			// count is already at the limit.
			cartClick.Add(position);
			cart_bean cart = list.get(position);
			// The increment stops at goods_number; the row is rebound to show the new count.
			if (cart.getEditNum() < cart.getGoods_number()) {
				cart.setEditNum(cart.getEditNum() + 1);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "数量不能多于购买数量", Toast.LENGTH_LONG).show();
			}
		}
	}

	private class ReduceOnClick implements View.OnClickListener {
		private int position = 0;

		public ReduceOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			cart_bean cart = list.get(position);
			// The count never drops below 1; like the add button, this rebinds the row.
			if (cart.getEditNum() > 1) {
				cart.setEditNum(cart.getEditNum() - 1);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
			}
		}
	}

	private class delectClickListner implements View.OnClickListener {
		private int position;

		public delectClickListner(int position) {

			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removal is left to the callback; this listener neither edits the list nor refreshes
			// the adapter.
			cartClick.Delect(position);

		}

	}

	private class ChooseCheckListner implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public ChooseCheckListner(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
			// The selection is saved on the item so it survives row recycling; setChange then
			// notifies the owner.
			list.get(position).setChoose(isCheck);
			cartClick.setChange();
		}

	}

	private class EditClick implements View.OnClickListener {
		private boolean isEdit;
		private int position;

		public EditClick(int position, boolean isEdit) {
			this.position = position;
			this.isEdit = isEdit;
		}

		@Override
		public void onClick(View v) {
			// isEdit is fixed when the listener is built, and getView builds it only with false.
			list.get(position).setEdit(isEdit);
			notifyDataSetChanged();

		}
	}

	private class ArrClick implements View.OnClickListener {
		private boolean isEdit;
		private int position;

		public ArrClick(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			// Outside edit mode a tap on the attribute line does nothing.
			if (list.get(position).isEdit()) {
				cartClick.SetArr(position);
			}
		}
	}

}
