/*
 * Binds the user's order list: each row shows order number, time, total, item count and a status
 * label, embeds a nested list of the order's goods, and shows the action buttons that fit the
 * status. The status string is compared against fixed three-part codes. Each match picks a label
 * and one of the helpers NoPay, PayAndDelivery or OnlyWatch, which set button visibility on the
 * shared vh field; some matches then run a comment-button check over the goods. Pay, logistics and
 * order details start activities directly, while cancel, confirm, comment and return pass the row
 * position to the OrderClickListner given to the constructor.
 */
package com.lanvano.contrl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.order_info;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.inter.OrderClickListner;
import com.lanvano.view.activity.CommonWebActivity;
import com.lanvano.view.activity.OrderCheckActivity;
import com.lanvano.view.activity.OrderInfoActivity;
import com.lanvano.view.widget.NoScrollListView;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter{
	private Context context;
	private List<order_info> list;
	/**
	 * Holder of the row being bound; the visibility helpers act on it, so they must run inside
	 * getView only after it is set for the current row.
	 */
	private ViewHolder vh;
	private BitmapManager bm;
	private OrderClickListner click;
	
	
	
	public MyOrderAdapter(Context context, List<order_info> list,
			OrderClickListner click) {
		super();
		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.default_image);
		this.click = click;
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
		order_info order = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_item, null);
			vh.tvid = (TextView) convertView.findViewById(R.id.tvid);
			vh.tvstatus = (TextView) convertView.findViewById(R.id.tvstatus);
			vh.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			vh.tvtotal = (TextView) convertView.findViewById(R.id.tvtotal);
			vh.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
			vh.btLogistics = (Button) convertView.findViewById(R.id.bt1);
			vh.btsure = (Button) convertView.findViewById(R.id.bt2);
			vh.btpay = (Button) convertView.findViewById(R.id.bt3);
			vh.btcancle = (Button) convertView.findViewById(R.id.bt4);
			vh.btreturn = (Button) convertView.findViewById(R.id.bt6);
			vh.lvgoods = (NoScrollListView) convertView.findViewById(R.id.lvgoods);
			vh.btcomment = (Button) convertView.findViewById(R.id.bt5);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A new adapter for the nested goods list is built on each bind, so a recycled row shows
		// the current order's goods.
		vh.adapter = new OrderCheckListAdapter(context, order.getGoods());
		vh.lvgoods.setAdapter(vh.adapter);
		vh.tvid.setText("订单号:"+order.getOrder_sn());
		vh.tvtime.setText("下单时间:"+order.getOrder_time());
		vh.tvtotal.setText(order.getTotal_fee()+"");

		// All six buttons get listeners for this position on each bind, whether shown or not; the
		// visibility set below decides which ones can be tapped.
		vh.btpay.setOnClickListener(new ToPayOnclick(position));
		vh.btcancle.setOnClickListener(new ToCandleOnclick(position));
		vh.btLogistics.setOnClickListener(new TobtLogisticsOnclick(position));
		vh.btsure.setOnClickListener(new ToSureOnclick(position));
		vh.btcomment.setOnClickListener(new ToCommentOnclick(position));
		vh.btreturn.setOnClickListener(new ToReturnOnclick(position));
		// Item count sums goods_number over the order's goods: quantities 2 and 3 give 5.
		int s = 0;
		for(int i = 0;i<order.getGoods().size();i++)
		{
			s = s+order.getGoods().get(i).getGoods_number();
		}
		vh.tvnum.setText("共"+s+"件商品"+"  应付款：");
		String orderstatus;
		// getStatus must be non-null because contentEquals is called on it. Matching is exact, so
		// any code not listed, including one with extra spaces, falls to the last branch.
		if(order.getStatus().contentEquals("0,0,0"))
		{
			 orderstatus = "未支付";
			 NoPay();
		}
		else if(order.getStatus().contentEquals("2,0,0"))
		{
			orderstatus = "已取消";
			OnlyWatch();
		}
		else if(order.getStatus().contentEquals("1,0,0"))
		{
			// NoPay shows the comment button, but the check below then keeps it only if some good
			// has is_comment equal to 0.
			orderstatus = "订单信息已确认";
			NoPay();
			// Becomes true when any one good has is_comment 0: goods with values 1 and 0 show the
			// button, while goods with 1 and 1 hide it.
			boolean iscomment = false;
			for(int i = 0;i<order.getGoods().size();i++)
			{
				if(order.getGoods().get(i).getIs_comment()==0)
				{
					iscomment = true;
				}
			}
			if(iscomment)
			{
				vh.btcomment.setVisibility(View.VISIBLE);
			}
			else{
				vh.btcomment.setVisibility(View.GONE);
			}
		}
		else if(order.getStatus().contentEquals("1,2,0"))
		{
			orderstatus = "已付款";
			OnlyWatch();
			vh.btreturn.setVisibility(View.GONE);
		}
		else if(order.getStatus().contentEquals("1,2,3"))
		{
			orderstatus = "配货中";
			OnlyWatch();
			vh.btreturn.setVisibility(View.GONE);
		}
		else if(order.getStatus().contentEquals("5,2,1"))
		{
			orderstatus = "已发货";
			// PayAndDelivery leaves the comment button untouched, so the check below decides it
			// for this status.
			PayAndDelivery();
			vh.btreturn.setVisibility(View.GONE);
			boolean iscomment = false;
			for(int i = 0;i<order.getGoods().size();i++)
			{
				if(order.getGoods().get(i).getIs_comment()==0)
				{
					iscomment = true;
				}
			}
			if(iscomment)
			{
				vh.btcomment.setVisibility(View.VISIBLE);
			}
			else{
				vh.btcomment.setVisibility(View.GONE);
			}
		}
		else if(order.getStatus().contentEquals("5,2,2"))
		{
			orderstatus = "已收货";
			// OnlyWatch hides every button, then the check below may show the comment button
			// again.
			OnlyWatch();
			boolean iscomment = false;
			for(int i = 0;i<order.getGoods().size();i++)
			{
				if(order.getGoods().get(i).getIs_comment()==0)
				{
					iscomment = true;
				}
			}
			if(iscomment)
			{
				vh.btcomment.setVisibility(View.VISIBLE);
			}
			else{
				vh.btcomment.setVisibility(View.GONE);
			}
		}
		
		else if(order.getStatus().contentEquals("4,0,0"))
		{
			orderstatus = "退货";
			OnlyWatch();
		}
		else{
			// Unrecognised status codes get this label with every button hidden.
			orderstatus = "订单异常";
			OnlyWatch();
		}
		vh.tvstatus.setText(orderstatus);
		vh.lvgoods.setOnItemClickListener(new listItemClick(position));
		convertView.setOnClickListener(new ItemOnclick(position));
		return convertView;
	}
	/**
	 * Shows pay, cancel and comment and hides logistics, confirm and return on the current holder.
	 */
	private void NoPay(){
		vh.btLogistics.setVisibility(View.GONE);
		vh.btsure.setVisibility(View.GONE);
		vh.btpay.setVisibility(View.VISIBLE);
		vh.btcancle.setVisibility(View.VISIBLE);
		vh.btcomment .setVisibility(View.VISIBLE);
		vh.btreturn.setVisibility(View.GONE);
	}
	/**
	 * Shows logistics and confirm, hides pay, cancel and return, and leaves the comment button for
	 * the caller to set.
	 */
	private void PayAndDelivery(){
		vh.btLogistics.setVisibility(View.VISIBLE);
		vh.btsure.setVisibility(View.VISIBLE);
		vh.btpay.setVisibility(View.GONE);
		vh.btcancle.setVisibility(View.GONE);
		vh.btreturn.setVisibility(View.GONE);
	}
	/**
	 * Hides all six buttons, including comment and return.
	 */
	private void OnlyWatch(){
		vh.btcancle.setVisibility(View.GONE);
		vh.btcomment .setVisibility(View.GONE);
		vh.btpay.setVisibility(View.GONE);
		vh.btLogistics.setVisibility(View.GONE);
		vh.btsure.setVisibility(View.GONE);
		vh.btreturn.setVisibility(View.GONE);
	}
	public int convertDipOrPx(int dip)  
    {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int)(dip*scale + (dip >= 0 ? 0.5f : (-0.5f)));  
    }      
	/**
	 * Holds the row's views plus the nested goods adapter that getView creates on each bind.
	 */
	private class ViewHolder {
		private TextView tvid,tvstatus,tvtime,tvtotal,tvnum;
		private Button btLogistics,btsure,btpay,btcancle,btcomment,btreturn;
		private NoScrollListView lvgoods;
		private OrderCheckListAdapter adapter;
		
	}
	/**
	 * Opens the order detail screen with the order id, status, shipping name and invoice number of
	 * the entry at the bound position, read at click time.
	 */
	private class ItemOnclick implements View.OnClickListener{
		private int position;

		public ItemOnclick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent it = new Intent(context,OrderInfoActivity.class);
			it.putExtra("orderId", list.get(position).getOrder_id());
			it.putExtra("status", list.get(position).getStatus());
			it.putExtra("ship", list.get(position).getShipping_name());
			it.putExtra("postid", list.get(position).getInvoice_no());
			context.startActivity(it);
		}
		
	}
	/**
	 * A tap on any good in the nested list opens the same order detail screen as a tap on the row;
	 * the tapped good's index is not used.
	 */
	private class listItemClick implements AdapterView.OnItemClickListener{
		private int position;

		public listItemClick( int position) {
			super();
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int p2,
				long arg3) {
			Intent it = new Intent(context,OrderInfoActivity.class);
			it.putExtra("orderId", list.get(position).getOrder_id());
			it.putExtra("status", list.get(position).getStatus());
			it.putExtra("ship", list.get(position).getShipping_name());
			it.putExtra("postid", list.get(position).getInvoice_no());
			context.startActivity(it);
			
		}
		
	}
		/**
		 * Forwards only the row position, so the listener must map it back to the same order list
		 * this adapter shows.
		 */
		private class ToReturnOnclick implements View.OnClickListener{
			private int position;

			public ToReturnOnclick(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(View view) {
			      click.ToReturn(position);
			}

			
		}
		private class ToSureOnclick implements View.OnClickListener{
			private int position;

			public ToSureOnclick(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(View view) {
				click.Sure(position);
			}

			
		}
	/**
	 * Opens the order check screen with type 1 and the bound order's id.
	 */
	private class ToPayOnclick implements View.OnClickListener{
		private int position;

		public ToPayOnclick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
		       Intent it = new Intent(context,OrderCheckActivity.class);
		        it.putExtra("type", 1);
		        it.putExtra("order_id",list.get(position).getOrder_id());
				context.startActivity(it);
		}

		
	}
	
	private class ToCandleOnclick implements View.OnClickListener{
		private int position;

		public ToCandleOnclick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			click.Cancle(position);
		}

		
	}
	private class ToCommentOnclick implements View.OnClickListener{
		private int position;

		public ToCommentOnclick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			click.ToComment(position);

		}

		
	}
	/**
	 * Opens the web screen with type 5 and the shipping name and invoice number of the bound
	 * order.
	 */
	private class TobtLogisticsOnclick implements View.OnClickListener{
		private int position;

		public TobtLogisticsOnclick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			 Intent it = new Intent(context,CommonWebActivity.class );
				 it.putExtra("type", 5);
				 it.putExtra("ship", list.get(position).getShipping_name());
				 it.putExtra("postid", list.get(position).getInvoice_no());
				  context.startActivity(it);
		}

		
	}
	
	
	
}
