/*
 * Shows the user's shopping cart: it loads the items from the server, and lets the user select
 * items, change quantities, delete items, edit item properties and submit the selected items as an
 * order. Each user action stores the affected row index in a field and starts a RequestJsonThread
 * on a new thread. The matching Handler then updates cartlist on the main thread, refreshes
 * CartAdapter and recalculates the totals through CountPrice. The shared pamarsList is cleared and
 * refilled before each request, and pDialog is shown before a request and dismissed in its
 * handler. Property editing runs SetArr, then GetGoodsArr and ArrHandler if needed, then the
 * setGoodAttr popup, then SetCartPro and cartHandler, which reloads the whole cart.
 */
package com.lanvano.view.frgment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.lanvano.R;
import com.lanvano.bean.GoodsProperty;
import com.lanvano.bean.cart_bean;
import com.lanvano.bean.order_info;
import com.lanvano.common.UIHelper;
import com.lanvano.contrl.adapter.CartAdapter;
import com.lanvano.contrl.inter.CartClickListner;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.activity.MainActivity;
import com.lanvano.view.activity.OrderCheckActivity;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.RemindDialog;
import com.lanvano.view.widget.SetGoodProperryPopWindow;
import com.lanvano.view.widget.SingleSelectCheckBoxs;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCartFragment extends Fragment implements View.OnClickListener{
	private View v;
	private View headview;
	private LinearLayout llchoose;
	private TextView tvtitle,tvtotal;
	/**
	 * Parameter list reused by every request; each request method clears it before adding its own
	 * pairs.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private CustomProgressDialog pDialog;
	public  ImageView ivback;
	private ListView lvcart;
	private Button bthome,btsubmit;
	private CartAdapter adapter;
	private Context mContext;
	private PullToRefreshListView pull_refresh_list;
	private List<cart_bean> cartlist = new ArrayList<cart_bean>();
	/**
	 * Row index of the pending delete, kept until DelectHandler runs; -1 until the first delete,
	 * and the other position fields work the same way for their own requests.
	 */
	private int delectPosition=-1;
	private int addPosition=-1;
	private int reducePosition=-1;
	private int arrPosition=-1;
	private double total;
	private ImageView ivtrans;
	/**
	 * Gates the adapter's setChange callback; false until CountPrice has run at least once.
	 */
	private boolean isCanCount = false;
	private order_info order_info;
	/**
	 * Selected items captured at submit time; they are sent to OrderCheckActivity, and their count
	 * becomes the order's num.
	 */
	private List<cart_bean> chooselist;
	private SetGoodProperryPopWindow proPop;
	/**
	 * Readable description of the chosen properties, built in SetCartPro and read later by
	 * cartHandler.
	 */
	private StringBuffer sb;
	private RemindDialog rDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.mycart, null);
		// The empty-cart header holding the home button is inflated separately so it can be added
		// to and removed from the list as a header view.
		headview = inflater.inflate(R.layout.view_cart_head, null);
		// initView must come first because initViewArr and initListener use its views;
		// startGetData comes last because it shows the pDialog created in initViewArr.
		initView();//控件初始化
		initViewArr();//页面数据初始化
		initListener();//监听
		startGetData();//联网获取数据
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//页面统计开始
		MobclickAgent.onPageStart("购物车"); 
	}
	@Override
	public void onPause() {
		super.onPause();
		//页面统计结束
		MobclickAgent.onPageEnd("购物车");
	}
	//控件初始化
	private void initView() {
		btsubmit =(Button)v.findViewById(R.id.btsubmit);
		llchoose =(LinearLayout)v.findViewById(R.id.llchoose_all);
		tvtitle =(TextView)v.findViewById(R.id.tvtitle);
		tvtotal =(TextView)v.findViewById(R.id.tvtotal);
		ivback =(ImageView)v.findViewById(R.id.ivback);
		bthome =(Button)headview.findViewById(R.id.bthome);
		ivtrans =(ImageView)v.findViewById(R.id.iv_trans);
		pull_refresh_list =(PullToRefreshListView)v.findViewById(R.id.pull_refresh_list);
		// Header views and the adapter are set on this inner ListView, not on the pull-to-refresh
		// wrapper.
		lvcart=pull_refresh_list.getRefreshableView();
	}
	//监听
	private void initListener() {
		btsubmit.setOnClickListener(this);
		llchoose.setOnClickListener(this);
		ivback.setOnClickListener(this);
		bthome.setOnClickListener(this);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startGetData();
			}
		});
	}
	
	//页面数据初始化
	private void initViewArr() {
		mContext=getActivity();
		pDialog= CustomProgressDialog.createDialog(getActivity());
		// Inside MainActivity the cart is a tab, so the back icon is hidden.
		if(getActivity()  instanceof  MainActivity){
			ivback.setVisibility(View.GONE);
		}
		// The adapter holds cartlist itself, so the handlers change cartlist in place and then
		// call notifyDataSetChanged.
		adapter=new CartAdapter(getActivity(), cartlist, new mycartClick());
		rDialog = new RemindDialog(getActivity(), R.style.setting_dialog_style);
	}
	
	//联网获取数据
	public  void startGetData(){
		pDialog.show();
		// No parameters are sent; the JSON result arrives in CartHandler.
		Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/cart/cart.php",CartHandler,null));
		thread.start();
	}

	//提交购物车获取订单号
	private Handler orderHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			// A result of 1 is treated as success; isAdded guards against a response that arrives
			// after the fragment has detached.
			if(msg.what==1&&isAdded()){
				Toast.makeText(getActivity(), "订单提交成功", Toast.LENGTH_LONG).show();
				String result=(String) msg.obj;
				Gson gson=new Gson();
				Type type=new TypeToken<order_info>() {}.getType();
				order_info=gson.fromJson(result, type);
				Intent  it = new Intent(getActivity(),OrderCheckActivity.class);
				// num is the number of selected lines, not the sum of their quantities.
				order_info.setNum(chooselist.size());
				it.putExtra("order", order_info);
				it.putExtra("cart",(Serializable) chooselist);
				startActivity(it);
			}
		}
	};
	//生成提交订单
	private void creatOrder() {
		chooselist = new ArrayList<cart_bean>();
		for(int i=0;i<cartlist.size();i++){
			if(cartlist.get(i).isChoose()){
				chooselist.add(cartlist.get(i));
			}
		}
		if(chooselist.size()!=0){
			pDialog.show();
			pamarsList.clear();
			// Example: two chosen items with rec ids 7 and 9 send rec_id[0]=7, rec_id[1]=9 and
			// order_way=1.
			for(int i=0;i<chooselist.size();i++){
				pamarsList.add(new BasicNameValuePair("rec_id["+i+"]", chooselist.get(i).getRec_id()));
			}
			pamarsList.add(new BasicNameValuePair("order_way", "1"));
			Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/order/add_to_order.php",orderHandler,pamarsList));
			thread.start();
		}else{
			Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivback:
			getActivity().finish();
			break;
		case R.id.btsubmit:
			// creatOrder separately rejects a cart in which nothing is selected.
			if(cartlist.size()>0)
				creatOrder();
			else
				Toast.makeText(mContext, "购物车里没有商品", Toast.LENGTH_LONG).show();
			break;
		case R.id.llchoose_all:
			// If every item is chosen, all are cleared; if even one is unchosen, all are chosen.
			if(isallcheck()){
				for(int i=0;i<cartlist.size();i++){
					cartlist.get(i).setChoose(false);
				}
			}else{
				for(int i=0;i<cartlist.size();i++){
					cartlist.get(i).setChoose(true);
				}
			}
			// Cleared so that adapter setChange calls are ignored until the CountPrice below sets
			// it true again.
			isCanCount = false;
			adapter.notifyDataSetChanged();
			CountPrice();
			break;
		case R.id.bthome:
			// In MainActivity it switches to tab 0; otherwise it starts MainActivity with
			// CLEAR_TOP, removing the activities above an existing instance.
			if(getActivity()  instanceof  MainActivity){
				MainActivity mainActivity=(MainActivity) getActivity();
				mainActivity.setChoose(0);
			}else{
				Intent it= new Intent(getActivity(),MainActivity.class);
				it.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
			
			break;
		default:
			break;
		}
	}
	

	/**
	 * Returns true for an empty list, since no item fails the check.
	 */
	private boolean isallcheck() {
		for(int i=0;i<cartlist.size();i++){
			if(cartlist.get(i).isChoose()==false)
				return false;
		}
		return true;
	}
	//删除
	private  void cartDelect(String id){
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("type", "1"));
		pamarsList.add(new BasicNameValuePair("id", id));
		Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/cart/delete_from_cart.php",DelectHandler,pamarsList));
		thread.start();
	}
	private Handler DelectHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if(msg.what==1&&isAdded()){
				//移除该商品并刷新页面
				cartlist.remove(delectPosition);
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
				// When the last item is removed, the labels drop to zero and the empty-cart header
				// is attached.
				if(cartlist.size()==0){
					CountPrice();
					lvcart.addHeaderView(headview);
				}
				else{
					adapter.notifyDataSetChanged();
					CountPrice();
				}
			}
		}
	};
	//获取数据
	private Handler CartHandler = new  Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			// Called whatever the result, so the refresh spinner always stops.
			pull_refresh_list.onRefreshComplete();
			if(msg.what==1){
				String result=(String) msg.obj;
				try {
					JSONObject ob=new JSONObject(result);
					JSONArray arr=ob.optJSONArray("list");
					Gson gson=new Gson();
					// Clearing first makes a reload replace the list instead of appending to it;
					// every loaded item starts out selected.
					cartlist.clear();
					if(arr!=null&&arr.length()>0){
						for(int i=0;i<arr.length();i++){
							Type type=new TypeToken<cart_bean>(){}.getType();
							cart_bean cart=gson.fromJson(arr.get(i).toString(),type);
							cart.setChoose(true);
							cartlist.add(cart);
						}
						System.out.println("getHeadView:"+lvcart.getHeaderViewsCount());
						// The code treats a count of 1 as no empty-cart header attached, so a
						// count above 1 means headview is present and must be removed.
						if(lvcart.getHeaderViewsCount()>1){
							lvcart.removeHeaderView(headview);
						}
						// Read from the response, but CountPrice immediately recomputes total from
						// the items.
						total=ob.optDouble("total");
						lvcart.setAdapter(adapter);
						CountPrice();
						
						
					}else{
						System.out.println("getHeadView:"+lvcart.getHeaderViewsCount());
						// Adds headview only when it is absent, so repeated empty loads don't
						// attach it twice.
						if(lvcart.getHeaderViewsCount()==1)
							lvcart.addHeaderView(headview);
						lvcart.setAdapter(adapter);
						// The labels are set directly because CountPrice is not called on this
						// branch.
						tvtotal.setText("共计：￥0");
						btsubmit.setText("结算(0)");
						tvtitle.setText("购物车(0)");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	//商品属性获取
	public Handler ArrHandler = new  Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if(msg.what==1&&isAdded()){
				String result=(String) msg.obj;
				try {
					JSONObject ob=new JSONObject(result);
					JSONArray arr=ob.optJSONArray("list");
					Gson gson=new Gson();
					List<GoodsProperty > prolist =new ArrayList<GoodsProperty>();
					if(arr!=null&&arr.length()>0){
						for(int i=0;i<arr.length();i++){
							Type type=new TypeToken<GoodsProperty>(){}.getType();
							GoodsProperty pro=gson.fromJson(arr.get(i).toString(),type);
							prolist.add(pro);
						}
						// The properties are cached on the row chosen in SetArr; an empty list
						// leaves the popup unshown.
						cartlist.get(arrPosition).setProlist(prolist);
						setGoodAttr();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private void ReduceCart() {
		cart_bean cart=cartlist.get(reducePosition);
		pDialog.show();
		pamarsList.clear();
		// Sends the quantity minus one; the local quantity changes only in reduceHandler after the
		// server accepts it.
		pamarsList.add(new BasicNameValuePair("num",(cart.getGoods_number()-1)+""));
		pamarsList.add(new BasicNameValuePair("id", cart.getRec_id()));
		Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/cart/update_cart.php",reduceHandler,pamarsList));
		thread.start();
	}
	public  void GetGoodsArr(){
		System.out.println("arrPosition");
		cart_bean cart=cartlist.get(arrPosition);
		// The grouping maps are reset so that setGoodAttr regroups the freshly fetched list.
		cartlist.get(arrPosition).setProMap(new HashMap<String, List<GoodsProperty>>());
		cartlist.get(arrPosition).setProchoose(new HashMap<String, Integer>());
		
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("id",cart.getGoods_id()));
		Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/property.php",ArrHandler,pamarsList));
		thread.start();
	}
	private Handler reduceHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if(msg.what==1){
				// Applies the same decrement that was sent, only when the result is 1.
				cartlist.get(reducePosition).setGoods_number(cartlist.get(reducePosition).getGoods_number()-1	);
				adapter.notifyDataSetChanged();
				CountPrice();
			}
		}
	};
	
	//增加商品数量
	public void AddCart(){
		cart_bean cart=cartlist.get(addPosition);
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("num",(cart.getGoods_number()+1)+""));
		pamarsList.add(new BasicNameValuePair("id", cart.getRec_id()));
		Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/cart/update_cart.php",addHandler,pamarsList));
		thread.start();
	}
	
	
	private Handler addHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if(msg.what==1){
				// Applies the same increment that was sent in AddCart.
				cartlist.get(addPosition).setGoods_number(cartlist.get(addPosition).getGoods_number()+1	);
				adapter.notifyDataSetChanged();
				CountPrice();
			}
		}
	};
	protected void setGoodAttr() {
		cart_bean cart = cartlist.get(arrPosition);
		// Groups prolist by property name only when no grouping exists; every new name gets a
		// prochoose of -1, meaning nothing is selected yet. Example: Color/Red, Color/Blue and
		// Size/L give {Color:[Red,Blue], Size:[L]} and {Color:-1, Size:-1}.
		if(cart.getProMap()==null|cart.getProMap().size()==0){
			Map<String, List<GoodsProperty>> map = new HashMap<String, List<GoodsProperty>>();
			cart.setProMap(map);
			for (int i = 0; i < cart.getProlist().size(); i++) {
				GoodsProperty pro = cart.getProlist().get(i);
				if (cart.getProMap().containsKey(pro.getName())) { // 属性名已在map中则加入其列表
					cart.getProMap().get(pro.getName()).add(pro);
				} else {
					List<GoodsProperty> list = new ArrayList<GoodsProperty>();
					list.add(pro);
					cart.getProMap().put(pro.getName(), list);
					cart.getProchoose().put(pro.getName(), -1);
				}
			}
		}
		proPop = new SetGoodProperryPopWindow(getActivity(), new ItemClick());
		proPop.tvname.setText(cart.getGoods_name());
		proPop.tvprice.setText("￥" + cart.getGoods_price());
		proPop.setProChooseData(cart.getProMap(),
				new OnSSChkClickEvent());
		// The popup is anchored at the bottom; ivtrans is shown as an overlay and hidden again by
		// PopDismiss or cartHandler.
		proPop.showAtLocation((View) v.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		ivtrans.setVisibility(View.VISIBLE);
	}
	class mycartClick implements CartClickListner{

		@Override
		public void Delect(int position) {
			// Stored so that the confirm button's listener and DelectHandler act on the same row.
			delectPosition=position;
			rDialog.setTitle("确定从购物车中移除？");
			rDialog.setButton1("确认", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cartDelect(cartlist.get(delectPosition).getRec_id());
					rDialog.dismiss();
				}
			});
		rDialog.setButton2("取消", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rDialog.dismiss();
				}
			});
			rDialog.show();
		}

		@Override
		public void Add(int position) {
			addPosition=position;
			AddCart();
		}

		@Override
		public void Reduce(int position) {
			reducePosition=position;
			ReduceCart();
		}

		@Override
		public void setChange(){
			// Ignored until CountPrice has run once and set isCanCount.
			if(isCanCount)
				CountPrice();
		}

		@Override
		public void SetArr(int position) {
			arrPosition=position;
			// Properties are fetched only when the row has no grouping yet; otherwise the cached
			// grouping is shown straight away.
			if(cartlist.get(position).getProMap()==null){
					GetGoodsArr();
			}else{
				if(cartlist.get(position).getProMap().size()==0){
					GetGoodsArr();
				}else{
					setGoodAttr();
				}
			}
	
		}
	
	}

	private void PopDismiss() {
		ivtrans.setVisibility(View.GONE);
		proPop.dismiss();
	}
	private class ItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivcancle:
				PopDismiss();
				break;
			case R.id.btaddcart:
				SetCartPro();
				break;
			default:
				break;
			}

		}

	}
	private class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener {
		@Override
		public void onSelect(String name, int position) {
			System.out.println("name:"+name+" "+position);
			cart_bean cart = cartlist.get(arrPosition);
			// position indexes that name's list in proMap and replaces the -1 placeholder.
			cart.getProchoose().put(name, position);
		}

	}
	private   void SetCartPro(){	
		cart_bean cart = cartlist.get(arrPosition);
		pamarsList.clear();
		sb =new StringBuffer();
		// If prolist is null, no spec is sent and only rec_id goes out.
		if(cart.getProlist()!=null){
			List<String> list =new ArrayList<String>();
			for (Map.Entry<String, Integer> entry : cart.getProchoose().entrySet()) {
				// Any property still at -1 stops the whole method with a toast, before any request
				// is made.
				if(entry.getValue()==-1){
					Toast.makeText(getActivity(), "请选择属性", Toast.LENGTH_LONG).show();
					return ; 
				}
				// Example: a prochoose of {Color:1} picks the second GoodsProperty under Color,
				// adds its value id to the list, and appends "Color:Blue;" to sb; spec becomes a
				// JSON array of those ids.
				GoodsProperty pro = cart.getProMap().get(entry.getKey()).get(entry.getValue());
				list.add(pro.getValues().getId());
				sb.append(entry.getKey()+":"+pro.getValues().getLabel()+";");
			}
			Gson gson=new Gson();
			String  reslut=gson.toJson(list);
			pamarsList.add(new BasicNameValuePair("spec", reslut));
		}

		pamarsList.add(new BasicNameValuePair("rec_id", cart.getRec_id()));
		// The response goes to cartHandler, the lowercase handler, which is distinct from
		// CartHandler.
		Thread thread=new Thread(new RequestJsonThread(getActivity(),"https://www.shop.example/api/phone/cart/update_property.php",cartHandler,pamarsList));
		thread.start();

	}
	private Handler cartHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1&&isAdded()){
				UIHelper.ToastMessage(getActivity(), "修改成功");
				cart_bean cart =cartlist.get(arrPosition);
				// The attribute text is updated locally from sb, and then the cart is reloaded,
				// because a property can change the unit price.
				cart.setGoods_attr(sb.toString());
				adapter.notifyDataSetChanged();
				ivtrans.setVisibility(View.GONE);
				proPop.dismiss();
				startGetData();//属性加价会改变单价，重新获取购物车
			}	
		}
	};
	/**
	 * Example: a chosen line at 12.5 x2 and an unchosen line at 3.0 x1 give total 25.00, num 2 and
	 * numall 3; numall counts every line, chosen or not.
	 */
	private void CountPrice() {
		total=0.00;
		int num=0;
		int numall = 0;
		for(int i=0;i<cartlist.size();i++){
			cart_bean cart=cartlist.get(i);
			if(cartlist.get(i).isChoose()){
				total = total+(cart.getGoods_price()*cart.getGoods_number());
				System.out.println("total:"+total+"    price:"+cart.getGoods_price()+"     numbel:"+cart.getGoods_number());
				num=num+cart.getGoods_number();
			}
			numall=numall+cart.getGoods_number();
		}
		tvtotal.setText("共计：￥"+String.format("%.2f", total));
		System.out.println("tvtotal :"+tvtotal.getText().toString());
		btsubmit.setText("结算("+num+")");
		tvtitle.setText("购物车("+numall+")");
		// From now on, the adapter's setChange callbacks trigger a recount.
		isCanCount = true;
	}
	
	
}
