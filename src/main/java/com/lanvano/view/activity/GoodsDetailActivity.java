/*
 * Shows one goods item: on create it reads id and isgroup from the intent, adds a detail fragment
 * and starts a background request. The main-thread handler parses the JSON reply into goodsdetail
 * and pushes it into the fragment and the add-to-cart pop-up. The reply's property groups fill the
 * fragment's proMap and prochoose maps; the pop-up's selectors update them, and the price sums and
 * cart request read them later. Every network call runs RequestJsonThread on a new thread and
 * reports to its own Handler, where what == 1 is treated as success. Back and the comment link
 * swap between the detail and comment fragments, tracked by FragmentPositon.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.GoodsDetails;
import com.lanvano.bean.GoodsProperty;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.UIHelper;
import com.lanvano.contrl.inter.GoodDetailClickListner;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.frgment.CommentListFragment;
import com.lanvano.view.frgment.GoodsDetailFragment;
import com.lanvano.view.widget.CartAddPopWindow;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.RemindDialog;
import com.lanvano.view.widget.SingleSelectCheckBoxs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends FragmentActivity implements OnClickListener {

	public ImageView ivback;
	private LinearLayout llcollect, lladdcart;
	public String id;
	public int isgroup;
	private ViewPager advPager;
	private ImageView ivcart,iv_trans;
	public TextView tvtitle, tvbarright;
	public RemindDialog rDialog;
	public CustomProgressDialog loadDialog;
	/**
	 * Shared request parameters. AddCart and AddCollect clear it before filling it; startGetData
	 * only appends.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private GoodsDetails goodsdetail;
	private GoodsDetailFragment fraDeail;
	private CommentListFragment fraComment;
	private FragmentTransaction transatcion;
	private CustomProgressDialog pDialog;
	/**
	 * Set by Update when the reply carries a rank price. It decides which price the pop-up shows
	 * and whether vip_price is summed.
	 */
	private boolean isvip = false;
	/**
	 * Podetail while the detail fragment is visible, Pocomment after detailClick.Comment; Back and
	 * setTitle branch on it.
	 */
	private int FragmentPositon = 0;
	private final int Podetail = 0;
	private final int Pocomment = 1;
	private BitmapManager bm;
	private CartAddPopWindow cartPop;
	private TextView tv_cart_num;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Saved fragments are not restored: initViewArr adds a new detail page and loads it again.
		super.onCreate(null);
		setContentView(R.layout.goodsdetail);
		// Order matters: initBar finds tvtitle, which initViewArr sets, and initViewArr creates
		// pDialog and reads id, which startGetData uses.
		initBar();
		initView();
		initViewArr();
		initViewListner();
		startGetData();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Refreshes the badge when the user returns to this screen, since the cart may have
		// changed elsewhere.
		setCartNum();
	}


	private void setCartNum() {
		// Sends no parameters; the reply goes to numHandler.
		Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/cart/cart_number.php", numHandler, null));
		thread.start();
	}


	public void initBar()
	{ 
		loadDialog = CustomProgressDialog.createDialog(this);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(this);
	}
	
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("商品详情");
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("商品详情");
	    MobclickAgent.onPause(this);
	}

	private void startGetData()
	{
		// pDialog comes from initViewArr; handler dismisses it on every reply, whether or not it
		// succeeded.
		pDialog.show();
		pamarsList.add(new BasicNameValuePair("id", id));
		pamarsList.add(new BasicNameValuePair("is_group", isgroup + ""));
		Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/goods.php", handler, pamarsList));
		thread.start();
	}

 
	private void Update()
	{
		if (goodsdetail.getRank_price() == null)
		{
			isvip = false;
			fraDeail.tvrank.setVisibility(View.GONE);
		}
		else
		{
			isvip = true;
			fraDeail.tvrank.setText(goodsdetail.getRank_price().getRank_name() + ":" + "¥" + goodsdetail.getRank_price().getPrice());
			fraDeail.tvrank.setVisibility(View.VISIBLE);
		}
		// A member price replaces the shop price as the pop-up's unit price and starting total.
		if (isvip)
		{
			cartPop.tvprice.setText("¥" + goodsdetail.getRank_price().getPrice());
			cartPop.tvtotal.setText("¥" + goodsdetail.getRank_price().getPrice());
		}
		else
		{
			cartPop.tvprice.setText(goodsdetail.getShop_price_formated());
			cartPop.tvtotal.setText(goodsdetail.getShop_price_formated());
		}
		cartPop.tvname.setText(goodsdetail.getGoods_name());
		// Uses the first image as the pop-up thumbnail and clears it when there are none, so no
		// earlier bitmap remains.
		if(goodsdetail.getImages()!=null&&goodsdetail.getImages().size()>0){
			bm.loadBitmap(goodsdetail.getImages().get(0), cartPop.ivimage);
		}else{
			cartPop.ivimage.setImageBitmap(null);
		}
		// substring(1) drops the leading currency sign, so "¥12.50" is stored as 12.5.
		// CountCartPrice and CountTopPrice start from these numeric bases.
		goodsdetail.setGoods_price(Double.parseDouble(goodsdetail.getShop_price_formated().substring(1)));
		goodsdetail.setGoods_market_price(Double.parseDouble(goodsdetail.getMarket_price().substring(1)));
		if(goodsdetail.getCart()>0){
			tv_cart_num.setText(goodsdetail.getCart()+"");
			tv_cart_num.setVisibility(View.VISIBLE);
		}else{
			tv_cart_num.setVisibility(View.GONE);
		}
		setProperty();
	}

	/**
	 * Names of the property groups, separated by spaces, in first-seen order. It is shown as a
	 * prompt while choices are incomplete and as the toast in AddCart.
	 */
	private StringBuffer sbPro;

	/**
	 * Groups the flat property list by name. The first occurrence of a name creates its list and
	 * marks its choice -1, meaning nothing chosen. For example, [colour:red, size:M, colour:blue]
	 * gives proMap {colour:[red, blue], size:[M]}, prochoose {colour:-1, size:-1} and sbPro
	 * "colour size ".
	 */
	private void setProperty()
	{
		List<GoodsProperty> prolist;
		prolist = goodsdetail.getGoods_property();
		if (prolist != null)
		{
			sbPro = new StringBuffer();
			GoodsProperty pro;
			for (int i = 0; i < prolist.size(); i++)
			{
				pro = prolist.get(i);
				if (fraDeail.proMap.containsKey(pro.getName()))
				{
					fraDeail.proMap.get(pro.getName()).add(pro);
				}
				else
				{
					sbPro.append(pro.getName() + " ");
					List<GoodsProperty> list = new ArrayList<GoodsProperty>();
					list.add(pro);
					fraDeail.proMap.put(pro.getName(), list);
					fraDeail.prochoose.put(pro.getName(), -1);
				}
			}
			fraDeail.tvarrchoose.setText(sbPro.toString());
			cartPop.setProChooseData(fraDeail.proMap,new OnSSChkClickEvent());
		}
		else
		{
			fraDeail.llarr.setVisibility(View.GONE);
			cartPop.slarr.setVisibility(View.GONE);
		}
	}

	private void initView()
	{
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		llcollect = (LinearLayout) findViewById(R.id.llcollect);
		lladdcart = (LinearLayout) findViewById(R.id.lladdcart);
		ivcart = (ImageView) findViewById(R.id.ivright);
		iv_trans = (ImageView) findViewById(R.id.iv_trans);
		tv_cart_num = (TextView) findViewById(R.id.tvcart_num);
	}

	private void initViewArr()
	{
		fraDeail = new GoodsDetailFragment();
		transatcion = getSupportFragmentManager().beginTransaction();
		transatcion.add(R.id.fcontent, fraDeail).commit();
		tvtitle.setText("商品详情");
		pDialog = CustomProgressDialog.createDialog(this);

		id = getIntent().getStringExtra("id");
		isgroup = getIntent().getIntExtra("isgroup", 0);
		fraDeail.id = this.id;
		fraDeail.isgroup = this.isgroup;
		cartPop = new CartAddPopWindow(this,PopClick);
		bm = new BitmapManager(this,R.drawable.default_image);
	}

	/**
	 * Closes the pop-up and copies the selection to the detail page. If any group is still -1, it
	 * restores the prompt and base prices and stops. Otherwise it shows the chosen labels quoted,
	 * such as "red" "M", and calls CountTopPrice, which reuses the price and vip_price left by
	 * CountCartPrice.
	 */
	private void dissCart() {
		iv_trans.setVisibility(View.GONE);
		cartPop.dismiss();
		if (goodsdetail.getGoods_property() != null)
		{
			StringBuffer sb = new StringBuffer();
			for (Entry<String, Integer> entry : fraDeail.prochoose.entrySet())
			{
				if (entry.getValue() == -1)
				{
					fraDeail.tvarrchoose.setText(sbPro.toString());
					fraDeail.tvprice.setText(goodsdetail.getShop_price_formated());
					fraDeail.tvmarket_price.setText(goodsdetail.getMarket_price());
					return;
				}
				sb.append("\"" + fraDeail.proMap.get(entry.getKey()).get(entry.getValue()).getValues().getLabel() + "\" ");
			}
			fraDeail.tvarrchoose.setText(sb.toString());
			CountTopPrice();
		}
	}

	/**
	 * Every property group must have a choice. The chosen value ids go as a JSON array in spec,
	 * such as ["12","34"], together with id, number and parent; the reply goes to cartHandler.
	 */
	private void AddCart()
	{
		// Without the clear, the id and is_group pairs from startGetData would be sent again.
		pamarsList.clear();
		if (goodsdetail.getGoods_property() != null)
		{
			List<String> list = new ArrayList<String>();
			for (Entry<String, Integer> entry : fraDeail.prochoose.entrySet())
			{
				if (entry.getValue() == -1)
				{
					// Lists the group names so the user sees which choices the request needs.
					Toast.makeText(this, sbPro.toString(), Toast.LENGTH_LONG).show();
					return;
				}
				list.add(fraDeail.proMap.get(entry.getKey()).get(entry.getValue()).getValues().getId());
			}
			Gson gson = new Gson();
			String reslut = gson.toJson(list);
			pamarsList.add(new BasicNameValuePair("spec", reslut));
		}
		pamarsList.add(new BasicNameValuePair("id", id));
		pamarsList.add(new BasicNameValuePair("number", fraDeail.num + ""));
		pamarsList.add(new BasicNameValuePair("parent", "0"));
		Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/cart/add_to_cart.php", cartHandler, pamarsList));
		thread.start();
	}

	private void initViewListner()
	{
		ivcart.setOnClickListener(this);
		llcollect.setOnClickListener(this);
		lladdcart.setOnClickListener(this);
		ivback.setOnClickListener(this);
	}

	/**
	 * Rounds half away from zero. At density 1.5, 10 dip gives 15.5 and so 15, while -3 gives -5.0
	 * and so -5.
	 */
	public int convertDipOrPx(int dip)
	{
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	@Override
	public void onClick(View v)
	{
		 
		switch (v.getId())
		{
		case R.id.ivright:
			Intent it = new Intent(this,MyCartActivity.class);
			startActivity(it);
			break; 
		case R.id.ivback:
			System.out.println("onback");
			Back();
			break;
		case R.id.llarr:
			// A count of 0 becomes 1, so the pop-up never opens with zero items.
			if(fraDeail.num==0){
				fraDeail.num++;
			}
			cartPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			iv_trans.setVisibility(View.VISIBLE);  
		case R.id.lladdcart:
			// The pop-up prices and adds the loaded goods, so it waits for the detail.
			if (goodsdetail == null) {
				break;
			}
			cartPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			iv_trans.setVisibility(View.VISIBLE);  
			break;
		case R.id.rlask:
			it = new Intent(this,AskActivity.class);
			startActivity(it);
			break;
		case R.id.rlcomment:
			it = new Intent(this,CommentActivity.class);
			it.putExtra("name", goodsdetail.getGoods_name());
			it.putExtra("image", goodsdetail.getGoods_thumb());
			it.putExtra("id", id);
			// The comment count falls back to "0" when the reply has no comment object.
			it.putExtra("num", goodsdetail.getComment() == null ? "0" : goodsdetail.getComment().getCount());
			startActivity(it);
			break; 
		case R.id.llcollect:
			AddCollect();
			break;
		default:
			break;
		}
	}

	private void setTitle()
	{
		switch (FragmentPositon)
		{
		case Podetail:
			tvtitle.setText("商品详情");
			break;
		case Pocomment:
			tvtitle.setText("评价(" + fraComment.num + ")");
			break;
		default:
			break;
		}
	}



	@Override
	public void onBackPressed()
	{
		Back();
	};

	/**
	 * On the detail page, back first closes an open pop-up and only finishes when none is showing.
	 * On the comment page it shows the detail fragment again and hides the comment one.
	 */
	private void Back()
	{
		switch (FragmentPositon)
		{
		case Podetail:
			if (cartPop.isShowing()) {
				cartPop.dismiss();
			} else {
				finish();
			}
			break;
		case Pocomment:
			// Going down from Pocomment (1) lands on Podetail (0).
			FragmentPositon--;
			tvtitle.setText("商品详情");
			transatcion = getSupportFragmentManager().beginTransaction();
			transatcion.show(fraDeail).commit();
			transatcion = getSupportFragmentManager().beginTransaction();
			transatcion.hide(fraComment).commit();
			break;
		default:
			break;
		}
	}

	private void AddCollect()
	{
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("id", id));
		Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/collect.php", collctHandler, pamarsList));
		thread.start();
	}
	private double market_price,vip_price,price;
	/**
	 * Recomputes from the bases on every call, so changing a choice never adds twice. Price is the
	 * goods price plus the chosen values' extra prices, and empty ones are skipped. For example,
	 * base 12.5 with extras "2" and "" gives 14.5, shown as a total of ¥43.5 at num 3. vip_price
	 * starts from the rank price in the same way.
	 */
	private void CountCartPrice()
	{
		price = goodsdetail.getGoods_price();
		if(isvip){
			vip_price = Double.parseDouble(goodsdetail.getRank_price().getPrice());
		}
		for (Entry<String, Integer> entry : fraDeail.prochoose.entrySet())
		{
			if (entry.getValue() == -1){
				continue;
			}
			 
			String pri = fraDeail.proMap.get(entry.getKey()).get(entry.getValue()).getValues().getPrice();
			if(TextUtils.isEmpty(pri)){
				continue;
			}
			price += Double.parseDouble(pri);
			if(isvip){
				vip_price += Double.parseDouble(pri);
			}
		}
		if(isvip){
			cartPop.tvprice.setText("¥" + vip_price);
			cartPop.tvtotal.setText("¥" + vip_price*fraDeail.num);
		}else{
			cartPop.tvprice.setText("¥" + price);
			cartPop.tvtotal.setText("¥" + price*fraDeail.num);
		}
	}
	/**
	 * Sums the market price from its base with the same extras. The shop and member prices shown
	 * are those from the last CountCartPrice.
	 */
	private void CountTopPrice(){
		market_price = goodsdetail.getGoods_market_price();
		for (Entry<String, Integer> entry : fraDeail.prochoose.entrySet())
		{
			if (entry.getValue() == -1){
				continue;
			}
			
			String pri = fraDeail.proMap.get(entry.getKey()).get(entry.getValue()).getValues().getPrice();
			if(TextUtils.isEmpty(pri)){
				continue;
			}
			market_price += Double.parseDouble(pri);
			
		}
		fraDeail.tvmarket_price.setText("¥" + market_price);
		if(isvip){
			fraDeail.tvrank.setText(goodsdetail.getRank_price().getRank_name() + ":" + "¥" + vip_price);
		}
		fraDeail.tvprice.setText("¥" + price);
	}
	private class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener
	{
		@Override
		public void onSelect(String name, int position)
		{
			// position indexes the group's list in proMap and replaces the -1 placeholder in
			// prochoose.
			System.out.println("name:" +name+" "+position);
			fraDeail.prochoose.put(name, position);
			CountCartPrice();
		}
	}

	/**
	 * Reads the "cart" field and hides the badge only when it is exactly "0". Parse failures leave
	 * the badge as it was.
	 */
	private Handler numHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				JSONObject json;
				try {
					json = new JSONObject((String) msg.obj);
					String cartnum = json.optString("cart");
					tv_cart_num.setText(cartnum);
					if(cartnum.contentEquals("0")){
						tv_cart_num.setVisibility(View.GONE);
					}else{
						tv_cart_num.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Order matters: the fragment gets the data and its click listener before Update, which writes
	 * into the fragment's views and the pop-up.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what == 1)
			{
				String result = (String) msg.obj;
				Gson gson = new Gson();
				Type type = new TypeToken<GoodsDetails>() {}.getType();
				goodsdetail = gson.fromJson(result, type);
				fraDeail.goodsdetail = goodsdetail;
				fraDeail.setData();
				fraDeail.detailClick = new detailClick();
				Update();
			}
		}
	};

	/**
	 * Comment builds the comment fragment once from the loaded goods and later only shows it,
	 * hiding the detail fragment either way.
	 */
	private class detailClick implements GoodDetailClickListner
	{

		@Override
		public void Comment()
		{
			transatcion = getSupportFragmentManager().beginTransaction();
			if (fraComment == null)
			{
				fraComment = new CommentListFragment();
				fraComment.id = id;
				fraComment.image = goodsdetail.getGoods_thumb();
				fraComment.name = goodsdetail.getGoods_name();
				fraComment.num = goodsdetail.getComment() == null ? "0" : goodsdetail.getComment().getCount();
				transatcion.add(R.id.fcontent, fraComment).commit();
			}
			else
			{
				transatcion.show(fraComment).commit();
			}
			transatcion = getSupportFragmentManager().beginTransaction();
			transatcion.hide(fraDeail).commit();
			FragmentPositon = Pocomment;
			setTitle();
		}
		
		

		@Override
		public void ShowCartPop() {
			if(fraDeail.num==0){
				fraDeail.num++;
			}
			cartPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			iv_trans.setVisibility(View.VISIBLE); 
		}
	}

	/**
	 * The quantity buttons derive the total from the unit price already shown, with its first
	 * character stripped. For example, "¥14.5" at num 3 shows ¥43.5.
	 */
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
			case R.id.iv_reduce:
				if(fraDeail.num>1){
					fraDeail.num--;
					cartPop.tvnum.setText(""+fraDeail.num);
					cartPop.tvnum_show.setText("数量："+fraDeail.num);
					cartPop.tvtotal.setText("¥"+Double.parseDouble(cartPop.tvprice.getText().toString().substring(1))*fraDeail.num);
				}
				break;
			case R.id.iv_add:
				// Adding is allowed only while num is below the stock. With stock "5", num 5 is
				// greater than 4, so the toast shows instead.
				if(fraDeail.num>Integer.parseInt(goodsdetail.getGoods_number())-1){
					Toast.makeText(GoodsDetailActivity.this, "库存不足", Toast.LENGTH_LONG).show();
				}else{
					fraDeail.num++;
					cartPop.tvnum.setText(""+fraDeail.num);
					cartPop.tvnum_show.setText("数量："+fraDeail.num);
					cartPop.tvtotal.setText("¥"+Double.parseDouble(cartPop.tvprice.getText().toString().substring(1))*fraDeail.num);
				}
				break;
			case R.id.back:
				Back();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * On success the pop-up closes and num is added to the cart count locally rather than being
	 * fetched again.
	 */
	private Handler cartHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{ 
				iv_trans.setVisibility(View.GONE);
				cartPop.dismiss();
				UIHelper.ToastMessage(GoodsDetailActivity.this, "添加成功");
				goodsdetail.setCart(goodsdetail.getCart()+fraDeail.num);
				tv_cart_num.setText(goodsdetail.getCart()+"");
				tv_cart_num.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Only dismisses the dialog on failure; success also shows a toast.
	 */
	private Handler collctHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what == 1)
			{
				Toast.makeText(GoodsDetailActivity.this, "添加成功", Toast.LENGTH_LONG).show();
			}
		}
	};
	

}
