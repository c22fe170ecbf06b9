/*
 * Shows one points-redeemable product: onCreate binds views, reads the product id and score from
 * the Intent, then fetches product JSON on a worker thread whose result reaches handler on the
 * main thread. Update then fills the image pager, description images, name and the add-to-cart
 * popup, and groups attribute options for selection. Selecting options in the popup updates
 * prochoose and recomputes prices, and closing it rebuilds the chosen-attribute summary. Cart,
 * favourite and exchange requests all reuse pamarsList and each report back through their own
 * Handler, where only a message code of 1 triggers the success path.
 */
package com.lanvano.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.GoodsDetails;
import com.lanvano.bean.GoodsProperty;
import com.lanvano.bean.cart_bean;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;
import com.lanvano.common.UIHelper;
import com.lanvano.contrl.adapter.AdvAdapter;
import com.lanvano.contrl.adapter.Goods_Arr_Adapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.CartAddPopWindow;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.NoScrollListView;
import com.lanvano.view.widget.SingleSelectCheckBoxs;
import com.lanvano.view.widget.homeScrollview;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScoreGoodsDetailActivity extends BaseTitleActivity implements OnClickListener {

	/**
	 * Request parameters shared by every network call here; each call except the first clears it
	 * before adding its own pairs.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private ViewPager advPager;
	private ViewGroup group;
	private ImageView[] imageViews = null;
	private BitmapManager bm;
	private LinearLayout lldesc;
	private FrameLayout fcontent;
	private TextView tvscore,tvname,tvsubmit;
	/**
	 * Quantity shown in the popup; it starts at 1, and the popup buttons keep it between 1 and the
	 * stock count.
	 */
	private int num=1;
	private String id,score;
	private homeScrollview scroll1;
	private ImageView  ivcart;
	private LinearLayout llhint,llarr;
	private CustomProgressDialog pDialog;
	private View arrView=null;
	private NoScrollListView lvarr;
	private TextView tvarrchoose;
	/**
	 * Attribute name to its options, in the order they arrive; a selection index in prochoose
	 * points into these lists.
	 */
	private Map<String,List<GoodsProperty>> proMap=new HashMap<String,List<GoodsProperty>>();
	/**
	 * Attribute name to the chosen option index, where -1 means nothing chosen yet for that
	 * attribute.
	 */
	private Map<String,Integer> prochoose=new HashMap<String,Integer>();
	/**
	 * Each distinct attribute name followed by a space; it is shown as the hint while any
	 * attribute is still unselected.
	 */
	private StringBuffer sbPro;
	private ImageView iv_trans;
	//最底层价格
	private double price;
	//最上层价格
	private double market_price;
	private CartAddPopWindow cartPop;
	//维表信息数据\库存信息
	private GoodsDetails goodsdetail;
	
	
	/**
	 * The order matters: initView binds tvscore and the other views that initViewArr uses, and
	 * initViewArr creates pDialog, reads id and builds cartPop before startGetData and the later
	 * Update need them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_goodsdetail);
		initBar();
		initView();
		initViewArr();
		initViewListner();
		startGetData();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("积分商品详情"); //统计页面
	    MobclickAgent.onResume(this);     //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("积分商品详情");
	    MobclickAgent.onPause(this);
	}

	private void startGetData() {
		pDialog.show();
		// pamarsList is not cleared here, so this relies on being the first request built for this
		// screen.
		pamarsList.add(new BasicNameValuePair("id",id));
		Thread mThread = new Thread(new RequestJsonThread(ScoreGoodsDetailActivity.this,"https://www.shop.example/api/phone/goods.php",handler,pamarsList));
		mThread.start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; msg.obj is cast
	 * to the JSON string of the product.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what==1) {
				String result = (String) msg.obj;
				Gson gson=new Gson();
				Type type=new TypeToken<GoodsDetails>(){}.getType();
				goodsdetail=gson.fromJson(result, type);
				// The score passed in the Intent is copied onto the parsed details so later steps
				// read it from one object.
				goodsdetail.setScore(score);
				Update();
			}
		}

	};
	
	private void Update() {
		initViewPager();
		AddImage();
		tvname.setText(goodsdetail.getGoods_name());
		if (goodsdetail.getGoods_attr()!=null) {
			Goods_Arr_Adapter adapter=new Goods_Arr_Adapter(this, goodsdetail.getGoods_attr());
			lvarr.setAdapter(adapter);
		}
		cartPop.tvprice.setText(goodsdetail.getShop_price_formated());
		cartPop.tvtotal.setText(goodsdetail.getShop_price_formated());
		cartPop.tvname.setText(goodsdetail.getGoods_name());
		if (goodsdetail.getImages()!=null&&goodsdetail.getImages().size()>0) {
			bm.loadBitmap(goodsdetail.getImages().get(0), cartPop.ivimage);
		}
		else{
			cartPop.ivimage.setImageBitmap(null);
		}
		// Prices arrive as formatted text; substring(1) drops the leading currency sign before
		// parsing, e.g. "¥12.50" gives 12.5. Text that is not a number after its first character
		// throws here.
		goodsdetail.setGoods_price(Double.parseDouble(goodsdetail.getShop_price_formated().substring(1)));
		goodsdetail.setGoods_market_price(Double.parseDouble(goodsdetail.getMarket_price().substring(1)));
		goodsdetail.getCart();
		// 设置属性选择数据
		setProperty();
		// Posted so the scroll runs after the new content is laid out, leaving the page at its
		// top.
		scroll1.post(new Runnable() {
				public void run() {
					scroll1.smoothScrollTo(0, 0);
				}
		});
		
	}

	/**
	 * Stacks one full-width image per description URL in a new vertical layout, then adds that
	 * layout to the content frame.
	 */
	private void AddImage() {
		lldesc.setGravity(Gravity.TOP);
		lldesc.setOrientation(LinearLayout.VERTICAL);
		List<String> imagelist=goodsdetail.getGoods_desc_image2();
		for(int i=0;i<imagelist.size();i++){
			ImageView vs=new ImageView(this);
			vs.setScaleType(ScaleType.FIT_XY);
			vs.setAdjustViewBounds(true);
			bm.loadBitmap(imagelist.get(i), vs);
			lldesc.addView(vs);
		}
		fcontent.addView(lldesc);
	}
	
	
	/**
	 * Groups the flat property list by name: the first option of a name starts a new list, adds
	 * the name to sbPro and marks it unselected (-1), and later options join that list. With no
	 * properties, both attribute rows are hidden.
	 */
	private void setProperty() {
		List<GoodsProperty> prolist=goodsdetail.getGoods_property();
		if (prolist!=null) {
			sbPro=new StringBuffer();
			for (int i = 0; i < prolist.size(); i++) {
				GoodsProperty pro=prolist.get(i);
				if (proMap.containsKey(pro.getName())) {
					proMap.get(pro.getName()).add(pro);
				}
				else{
					sbPro.append(pro.getName()+" ");
					List<GoodsProperty> list=new ArrayList<GoodsProperty>();
					list.add(pro);
					proMap.put(pro.getName(), list);
					prochoose.put(pro.getName(), -1);
				}
			}
			tvarrchoose.setText(sbPro.toString());
			cartPop.setProChooseData(proMap,new OnSSChkClickEvent());
		}
		else{
			llarr.setVisibility(View.GONE);
			cartPop.slarr.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the popup's option groups with the attribute name and chosen index, so each choice
	 * immediately reprices the popup.
	 */
	private class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener
	{
		@Override
		public void onSelect(String name,int position) {
			System.out.println("name:"+name+" "+position);
			prochoose.put(name, position);
			CountCartPrice();
		}
	}
	
	/**
	 * The pager container's height is set to the screen width, giving a square image area. One
	 * indicator dot is made per image, the first red and the rest grey.
	 */
	private void initViewPager() {
		RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		LinearLayout.LayoutParams rl1 = (LinearLayout.LayoutParams) relativeLayout1.getLayoutParams(); 
		rl1.height=SystemUnit.getScreenWidth(this);
		relativeLayout1.setLayoutParams(rl1);
		List<View> advPics=new ArrayList<View>();
		if(goodsdetail==null||goodsdetail.getImages()==null)
			return;
		for(int i=0;i<goodsdetail.getImages().size();i++){
			String imageUrl=goodsdetail.getImages().get(i);
			ImageView vs=new ImageView(this);
			vs.setScaleType(ScaleType.FIT_CENTER);
			vs.setOnClickListener(new viewItemclick(i));
			bm.loadBitmap(imageUrl, vs);
			advPics.add(vs);
		}
		imageViews=new ImageView[advPics.size()];
		group.removeAllViews();//清空数目
		for(int i=0;i<advPics.size();i++){
			ImageView imageView=new ImageView(this);
			LayoutParams layout=new LayoutParams(convertDipOrPx(20),convertDipOrPx(20));
			imageView.setLayoutParams(layout);
			imageViews[i]=imageView;
			if (i==0) {
				imageViews[i].setBackgroundResource(R.drawable.icon_red);
			}
			else{
				imageViews[i].setBackgroundResource(R.drawable.icon_grey);
			}
			group.addView(imageViews[i]);
		}
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setAdapter(new AdvAdapter(advPics));
	}
	private final class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		/**
		 * Paints the dot for the selected page red and every other dot grey, so exactly one dot is
		 * highlighted.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for(int i=0;i<imageViews.length;i++){
				imageViews[arg0].setBackgroundResource(R.drawable.icon_red);
				if(arg0!=i){
					imageViews[i].setBackgroundResource(R.drawable.icon_grey);
				}
			}
		}
	}
	private class viewItemclick implements OnClickListener{
		private int position;
		private viewItemclick(int pos){
			position=pos;
		}
		
		@Override
		public void onClick(View v) {
			
		}
	}
	private void initView() {
		advPager=(ViewPager) findViewById(R.id.adv_pager);
		group=(ViewGroup)findViewById(R.id.viewGroup);
		tvscore=(TextView)findViewById(R.id.tvscore);
		tvsubmit=(TextView)findViewById(R.id.tvsubmit);
		tvname=(TextView)findViewById(R.id.tvname);
		tvarrchoose=(TextView)findViewById(R.id.tvchoosearr);
		scroll1=(homeScrollview)findViewById(R.id.scroll);
		bm=new BitmapManager(this, R.drawable.default_image);
		lldesc=new LinearLayout(this);
		fcontent=(FrameLayout)findViewById(R.id.fcontent);
		ivcart=(ImageView)findViewById(R.id.ivright);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrView = inflater.inflate(R.layout.goods_detail_attr, null);	
		lvarr=(NoScrollListView)arrView.findViewById(R.id.lvarr);
		llarr=(LinearLayout)findViewById(R.id.llarr);
		iv_trans=(ImageView)findViewById(R.id.iv_trans);
		llhint=(LinearLayout)findViewById(R.id.llhint);
	}
	private void initViewArr() {
		tvtitle.setText("商品详情");
		pDialog = CustomProgressDialog.createDialog(this);
		// The id and score come from the launching Intent; the product request and the exchange
		// order both use id.
		id=this.getIntent().getStringExtra("id");
		score=this.getIntent().getStringExtra("score");
		tvscore.setText(score);
		cartPop = new CartAddPopWindow(this, PopClick);
	}
	
	/**
	 * Closes the popup and summarises the choice, e.g. "\"Red\" \"XL\" ". If any attribute is
	 * still -1, the summary falls back to the list of attribute names and the market price is not
	 * recomputed.
	 */
	private void dissCart(){
		iv_trans.setVisibility(View.GONE);
		cartPop.dismiss();
		StringBuffer sb;
		if (goodsdetail.getGoods_property()!=null) {
			sb=new StringBuffer();
			for (Entry<String,Integer>entry:prochoose.entrySet()) {
				if (entry.getValue()==-1) {
					tvarrchoose.setText(sbPro.toString());
					return;
				}
				else{
					sb.append("\""+proMap.get(entry.getKey()).get(entry.getValue()).getValues().getLabel()+"\" ");
				}
			}
			tvarrchoose.setText(sb.toString());
			CountTopPrice();
		}
		
	}


	private OnClickListener PopClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivcancle:
				dissCart();
				break;
				case R.id.btaddcart:
					AddCart();
					break;
				// The quantity never drops below 1. The total is the shown unit price without its
				// currency sign times num, e.g. "¥12.5" with num 2 gives ¥25.0.
				case R.id.iv_reduce:
					if(num>1){
						num=num-1;
						cartPop.tvnum.setText(""+num);
						cartPop.tvnum_show.setText("数量："+num);
						cartPop.tvtotal.setText("¥"+Double.parseDouble(cartPop.tvprice.getText().toString().substring(1))*num);
					}
					break;
				case R.id.iv_add:
					// Stock arrives as a string. An increment is refused once num reaches it: with
					// stock "5", num 4 becomes 5, and at 5 the toast shows instead.
					if(num>Integer.parseInt(goodsdetail.getGoods_number())-1){
						Toast.makeText(ScoreGoodsDetailActivity.this, "库存不足", Toast.LENGTH_LONG).show();
					}
					else{
						num=num+1;
						cartPop.tvnum.setText(""+num);
						cartPop.tvnum_show.setText("数量："+num);
						cartPop.tvtotal.setText("¥"+Double.parseDouble(cartPop.tvprice.getText().toString().substring(1))*num);
					}
					break;
			}
			
		}
	};

	/**
	 * Needs every attribute chosen: if any index is still -1, it shows the attribute names and
	 * returns without sending. Otherwise it sends the chosen option ids as a JSON array under
	 * "spec", along with the id, the quantity and a parent of 0.
	 */
	private void AddCart() {//选择所带的属性
		// The list is cleared before the selection check, so an aborted add still leaves it empty.
		pamarsList.clear();
		if (goodsdetail.getGoods_property()!=null) {
			List<String> list=new ArrayList<String>();
			for (Entry<String,Integer>entry:prochoose.entrySet()) {
				if (entry.getValue()==-1) {
					Toast.makeText(ScoreGoodsDetailActivity.this, sbPro.toString(), Toast.LENGTH_LONG).show();
					return;
				}
				else{
					list.add(proMap.get(entry.getKey()).get(entry.getValue()).getValues().getId());
				}
			}
			Gson gson=new Gson();
			String reslut=gson.toJson(list);
			pamarsList.add(new BasicNameValuePair("spec", reslut));
		}	
		pamarsList.add(new BasicNameValuePair("id", id));
		pamarsList.add(new BasicNameValuePair("number", ""+num));
		pamarsList.add(new BasicNameValuePair("parent", ""+0));
		Thread cartThread = new Thread(new RequestJsonThread(this,"https://www.shop.example/api/phone/cart/add_to_cart.php",cartHandler,pamarsList));
		cartThread.start();
	}
	
	/**
	 * On success it closes the popup and overlay and adds the sent quantity to the cart count held
	 * on the details object.
	 */
	private Handler cartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				iv_trans.setVisibility(View.GONE);
				cartPop.dismiss();
				UIHelper.ToastMessage(ScoreGoodsDetailActivity.this, "添加成功");
				goodsdetail.setCart(goodsdetail.getCart()+num);
			}		
		}
	};

	private void initViewListner() {
		ivcart.setOnClickListener(this);
		llarr.setOnClickListener(this);
		tvsubmit.setOnClickListener(this);
	}
	

	/**
	 * Converts dp to pixels and rounds by adding 0.5 away from zero before truncating, e.g. 20 dp
	 * at density 2.0 gives 40.5, then 40.
	 */
	public int convertDipOrPx(int dip){
		float scale=getResources().getDisplayMetrics().density;
		return (int) ((dip >= 0 ? 1 :-1)*0.5f+dip*scale);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivright:
				Intent it=new Intent(this,MyCartActivity.class);
				startActivity(it);
				break;
			case R.id.llarr:
				// Brings num back to 1 if it has reached 0 before the popup is shown.
				if (num==0) {
					num=num+1;
				}
				cartPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
				iv_trans.setVisibility(View.VISIBLE);
			case R.id.lladdcart:
				cartPop.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM, 0, 0);
				iv_trans.setVisibility(View.VISIBLE);
				break;
			case R.id.rlask:
				Intent it1=new Intent(ScoreGoodsDetailActivity.this,AskActivity.class);
				startActivity(it1);
				break;
			case R.id.rlcomment:
				Intent it2=new Intent(ScoreGoodsDetailActivity.this,CommentActivity.class);
				startActivity(it2);
				break;
			case R.id.llcollect:
				AddCollect();
				break;
			case R.id.tvsubmit:
				tocreatOrder();
				break;
		
		}
		
	}
	
	/**
	 * The exchange request sends only the goods id; the next screen is opened from orderHandler,
	 * not here.
	 */
	private void tocreatOrder() {
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("goods_id", id));
		Thread orderThread = new Thread(new RequestJsonThread(this,"https://www.shop.example/api/phone/exchange_buy.php",orderHandler,pamarsList));
		orderThread.start();
	}
	private Handler orderHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what == 1)
			{
				// On success it hands the next screen a one-item list built from the name,
				// thumbnail, quantity 1 and the score from the Intent.
				Intent score_Check_Intent = new Intent(ScoreGoodsDetailActivity.this, ScoreOrderCheckActivity.class);
				List<cart_bean> list=new ArrayList<cart_bean>();
				list.add(new cart_bean(goodsdetail.getGoods_name(), goodsdetail.getGoods_thumb(), 1, score));
				//把要兑换物品数据传到下一个页面
				score_Check_Intent.putExtra("cart", (Serializable)list);
				startActivity(score_Check_Intent);
				
			}
		}
	};
	private void AddCollect() {
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("id", id));
		Thread collectThread = new Thread(new RequestJsonThread(this,"https://www.shop.example/api/phone/collect.php",collctHandler,pamarsList));
		collectThread.start();
	}
	private Handler collctHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what==1) {
				Toast.makeText(ScoreGoodsDetailActivity.this, "添加成功", Toast.LENGTH_LONG).show();
			}			
		}
	};
	//统计底层价格
	private void CountCartPrice(){
		price=goodsdetail.getGoods_price();	
		for (Entry<String, Integer> entry:prochoose.entrySet()) {
			if (entry.getValue()!=-1) {
				String pri=proMap.get(entry.getKey()).get(entry.getValue()).getValues().getPrice();
				if (!TextUtils.isEmpty(pri)) {
					price+=Double.parseDouble(pri);
				}
			}
		}
		cartPop.tvprice.setText("¥"+price);
		cartPop.tvtotal.setText("¥"+price*num);
	}
	//统计上层价格
	private void CountTopPrice(){
		market_price=goodsdetail.getGoods_market_price();
		for (Entry<String, Integer> entry:prochoose.entrySet()) {
			if (entry.getValue()!=-1) {
				String pri=proMap.get(entry.getKey()).get(entry.getValue()).getValues().getPrice();
				if (!TextUtils.isEmpty(pri)) {
					market_price+=Double.parseDouble(pri);
				}
			}
				}
	}
}
