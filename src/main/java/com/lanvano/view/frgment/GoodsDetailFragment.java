/*
 * Shows one product's detail screen: an image pager with dot indicators, name and prices,
 * attribute list, reviews, recommendations, and a tab area that swaps between description images,
 * attributes and an after-sales view. onCreateView binds the views and listeners. The caller then
 * sets goodsdetail and isgroup and calls setData to fill them. For group-buy items, a background
 * TimeThread posts one-second ticks to Timehandler, which counts remainTime down on the handler's
 * thread; the two share the volatile isTime flag. Taps on the attribute row and reviews go to
 * detailClick, and the scroll container's callbacks show or hide the hint bar.
 */
package com.lanvano.view.frgment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvano.R;
import com.lanvano.bean.GoodsDetails;
import com.lanvano.bean.GoodsProperty;
import com.lanvano.common.BitmapManager;
import com.lanvano.common.SystemUnit;
import com.lanvano.contrl.adapter.AdvAdapter;
import com.lanvano.contrl.adapter.CommentAdapter;
import com.lanvano.contrl.adapter.Goods_Arr_Adapter;
import com.lanvano.contrl.adapter.HomeTopAdapter;
import com.lanvano.contrl.inter.GoodDetailClickListner;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.MyScrollView;
import com.lanvano.view.widget.NoScrollGridView;
import com.lanvano.view.widget.NoScrollListView;
import com.lanvano.view.widget.ScrollViewContainer;
import com.lanvano.view.widget.homeScrollview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class GoodsDetailFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,ScrollViewContainer.ScrollContrlListner{
	private Context mContext;
	public List<NameValuePair> pamarsList=new ArrayList<NameValuePair>();
	private ViewPager advPager = null; 
	private ViewGroup group;
	public TextView tvname,tvprice,tvmarket_price,tvarrchoose;
	private HomeTopAdapter recommentAdapter;
	private CommentAdapter comment_adapter;
	private ImageView[] imageViews = null;
	private NoScrollListView lvarr,lvcomment;
	private NoScrollGridView gvrecomment;
	public LinearLayout llarr;
	private RelativeLayout rlask,rlcomment; 
	public TextView tvrank,tvcommentnum,tvTime,tvdiscount;
	private homeScrollview scroll1;
	private MyScrollView scroll2;
	private BitmapManager bm;
	private LinearLayout lldesc,lldiscount,llhint;
	private FrameLayout fcontent;
	private RadioGroup rg,rghint;
	private View arrView=null,shouhouView=null;
	private View view;
	/**
	 * isgroup == 1 selects the group-buy branch of setData (countdown plus discount label); any
	 * other value shows the sale and points badges instead.
	 */
	public int num=1,isgroup;
	public String id;
	public Map<String, List<GoodsProperty>> proMap=new HashMap<String, List<GoodsProperty>>();
	public Map<String, Integer> prochoose=new HashMap<String, Integer>();
	private int remainTime;
	private TimeThread timethread;
	/**
	 * Written by the UI side and read by TimeThread's loop, hence volatile; clearing it stops both
	 * the ticking and the countdown updates.
	 */
	private volatile boolean isTime=true;
	public boolean isInit=false;
	private CustomProgressDialog pDialog;
	private ImageView iv_issale,iv_isscore;
	private ScrollViewContainer svcontrl;
	public boolean isLoad=false;
	/**
	 * Must be assigned before setData runs; setData dereferences it without a null check, while
	 * initViewPager checks it.
	 */
	public GoodsDetails goodsdetail;
	public GoodDetailClickListner detailClick;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isTime=false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// initView must run first because the other init methods and the listener setup use the
		// fields it assigns.
		view=inflater.inflate(R.layout.fragment_goodsdetail, null);
		initView();
		initViewArr();
		initViewListner();
		return view;
	}
	private void initView(){
		mContext=getActivity();
		advPager=(ViewPager)view.findViewById(R.id.adv_pager);
		group=(ViewGroup)view.findViewById(R.id.viewGroup);
		tvname=(TextView)view.findViewById(R.id.tvname);
		tvprice=(TextView)view.findViewById(R.id.tvprice);
		tvmarket_price=(TextView)view.findViewById(R.id.tvmarketprice);
		tvarrchoose=(TextView)view.findViewById(R.id.tvchoosearr);
		scroll1=(homeScrollview)view.findViewById(R.id.scroll);
		scroll2=(MyScrollView)view.findViewById(R.id.scroll2);    
		bm=new BitmapManager(mContext,R.drawable.default_image);
		// Built in code rather than found in the layout; AddImage fills it and onCheckedChanged
		// swaps it in and out of fcontent.
		lldesc=new LinearLayout(mContext);
		fcontent=(FrameLayout)view.findViewById(R.id.fcontent);
		rg=(RadioGroup)view.findViewById(R.id.rg);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated off-screen with no parent; each view enters the hierarchy only when its tab is
		// selected.
		arrView=inflater.inflate(R.layout.goods_detail_attr, null);
		shouhouView = inflater.inflate(R.layout.shouhou_view, null);
		lvarr=(NoScrollListView)arrView.findViewById(R.id.lvarr);
		lvcomment=(NoScrollListView)view.findViewById(R.id.lvcomment);
		llarr=(LinearLayout)view.findViewById(R.id.llarr);
		tvrank=(TextView)view.findViewById(R.id.tvrank);
		rlask=(RelativeLayout)view. findViewById(R.id.rlask);
		rlcomment=(RelativeLayout)view.findViewById(R.id.rlcomment);
		tvcommentnum=(TextView)view.findViewById(R.id.tvcommentnum);
		gvrecomment=(NoScrollGridView)view.findViewById(R.id.gvrecommend);
		scroll2=(MyScrollView)view.findViewById(R.id.scroll2);
		rghint=(RadioGroup)view.findViewById(R.id.rghint);
		svcontrl=(ScrollViewContainer)view.findViewById(R.id.svcontrl);
		tvTime=(TextView)view.findViewById(R.id.tvtime);
		lldiscount=(LinearLayout)view.findViewById(R.id.lldiscount);
		tvdiscount=(TextView)view.findViewById(R.id.tvdiscount);
		llhint=(LinearLayout)view.findViewById(R.id.llhint);
		iv_issale=(ImageView)view.findViewById(R.id.iv_issale);
		iv_isscore=(ImageView)view.findViewById(R.id.iv_isscore);
	}
	private void initViewArr(){
		pDialog=CustomProgressDialog.createDialog(mContext);
	}
	
	/**
	 * Sends one tick per second until isTime is cleared (when the countdown ends or the fragment is
	 * destroyed). The loop checks the flag only after each sleep, so one more tick can arrive after
	 * it is set false; the handler drops it.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			while (isTime) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					Timehandler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * countTime and its view updates run there rather than on TimeThread.
	 */
	final Handler Timehandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(isTime)
					countTime();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Decrements before formatting and drops zero parts. For example, 90061 becomes 90060: dd=1,
	 * the remainder 3660 gives hh=1, 60 gives mm=1, and ss=0, so the label shows days, hours and
	 * minutes but no seconds.
	 */
	private void countTime(){
		remainTime--;
		StringBuffer sb=new StringBuffer();
		if(remainTime>=0){
			 long dd=remainTime/(24*60*60);
			 long hh=(remainTime%(24*60*60)/(60*60));
			 long mm=(remainTime%(24*60*60))%(60*60)/(60);
			 long ss=(remainTime%(24*60*60))%(60*60)%(60);
			 sb.append("剩余时间:");
			sb.append(dd==0?"":dd+"天");
			sb.append(hh==0?"":hh+"小时");
			sb.append(mm==0?"":mm+"分");
			sb.append(ss==0?"":ss+"秒");
			tvTime.setText(sb.toString());
		}else{
			// Reached on the tick after the label shows zero; for example, a start value of 1
			// shows only the prefix at 0, then the dialog appears at -1. Clearing isTime first
			// makes the handler ignore any later tick, so the dialog is shown once.
			isTime=false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("团购活动时间已结束");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
	}
	
	private void initViewListner(){    
		// Both radio groups share onCheckedChanged, which tells them apart by the checked button's
		// id.
		rg.setOnCheckedChangeListener(this);
		llarr.setOnClickListener(this);
		rlask.setOnClickListener(this);
		rlcomment.setOnClickListener(this);
		rghint.setOnCheckedChangeListener(this);
		svcontrl.setOnScrollListener(this);
	}

	/**
	 * The hint bar is visible only after the container reports reaching the bottom; moving or
	 * returning to the top hides it again.
	 */
	@Override
	public void ToBottom() {
		llhint.setVisibility(View.VISIBLE);
	}

	@Override
	public void ToTop() {
		llhint.setVisibility(View.GONE);
	}

	@Override
	public void ToMove() {
		llhint.setVisibility(View.GONE);
	}
	
	/**
	 * Must run after onCreateView, because it writes into the bound views. The countdown thread
	 * starts only when the left time is positive, although the discount row is shown for every
	 * group item.
	 */
	public void setData(){
		if(isgroup==1){
			remainTime=goodsdetail.getLeft_time();
			System.out.println("remainTime:"+remainTime);
			if(remainTime>0){
				timethread = new TimeThread();
				timethread.start();
				tvTime.setVisibility(View.VISIBLE);
			}
			tvdiscount.setText(goodsdetail.getZhekou());
			lldiscount.setVisibility(View.VISIBLE);
		}else{
			// contentEquals needs non-null flags; only the exact value "1" shows a badge.
			if(goodsdetail.getIs_discount().contentEquals("1")){
				iv_issale.setVisibility(View.VISIBLE);
			}
			if(goodsdetail.getIs_pay_points().contentEquals("1")){
				iv_isscore.setVisibility(View.VISIBLE);
			}
		}
		initViewPager();//商品头部大图
		AddImage(); //商品描述
		// Reviews are optional; without them the list keeps no adapter and the count label keeps
		// its layout text.
		if(goodsdetail.getComment()!=null){
			comment_adapter=new CommentAdapter(mContext,goodsdetail.getComment().getList());
			lvcomment.setAdapter(comment_adapter);
			tvcommentnum.setText("商品评价("+goodsdetail.getComment().getCount()+")");
		}	
		recommentAdapter=new HomeTopAdapter(mContext,goodsdetail.getRecommend_goods());
		gvrecomment.setAdapter(recommentAdapter);
		tvname.setText(goodsdetail.getGoods_name());
		tvprice.setText(goodsdetail.getShop_price_formated());
		tvmarket_price.setText(goodsdetail.getMarket_price());
		if(goodsdetail.getGoods_attr()!=null){	
			Goods_Arr_Adapter adapter=new Goods_Arr_Adapter(mContext, goodsdetail.getGoods_attr());
			lvarr.setAdapter(adapter);
		}
		// Drops the first character of each formatted price before parsing, so a value like
		// "¥12.50" becomes 12.5. Any other leading text or extra characters make parseDouble
		// throw.
		goodsdetail.setGoods_price(Double.parseDouble(goodsdetail.getShop_price_formated().substring(1)));
		goodsdetail.setGoods_market_price(Double.parseDouble(goodsdetail.getMarket_price().substring(1)) );
		// Posted so the scroll runs after the newly filled content has been laid out, leaving both
		// scroll views at the top.
		scroll1.post(new Runnable() {
			@Override
			public void run() {
				scroll1.smoothScrollTo(0, 0);
			}
		});
		scroll2.post(new Runnable() {
			@Override
			public void run() {
				scroll2.smoothScrollTo(0, 0);
			}
		});
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Clearing first keeps exactly one page in fcontent. Each hint button checks the matching
		// main tab, which re-enters this method through rg to place the page.
		fcontent.removeAllViews();
		switch (checkedId) {
		case R.id.rb1:
			fcontent.addView(lldesc);
			scroll2.smoothScrollTo(0, 0);
			break;
		case R.id.rb2:
			fcontent.addView(arrView);
			scroll2.smoothScrollTo(0, 0);
			break;
		case R.id.rb3:
			fcontent.addView(shouhouView);
			scroll2.smoothScrollTo(0, 0);
			break;
		case R.id.rbhint1:
			rg.check(R.id.rb1);
			break;
		case R.id.rbhint2:
			rg.check(R.id.rb2);
			break;
		case R.id.rbhint3:
			rg.check(R.id.rb3);
			break;
		}
	}
	
	private void initViewPager() {
		RelativeLayout relativeLayout1=(RelativeLayout)view.findViewById(R.id.relativeLayout1);
		LinearLayout.LayoutParams rl1=(LinearLayout.LayoutParams)relativeLayout1.getLayoutParams();
		// Sets the header's height to the screen width, making the pager area square.
		rl1.height=SystemUnit.getScreenWidth(mContext);
		relativeLayout1.setLayoutParams(rl1);
		List<View> advPics = new ArrayList<View>();
		if(goodsdetail!=null&&goodsdetail.getImages()!=null){
			for (int i = 0; i < goodsdetail.getImages().size(); i++) {
				String imageUrl=goodsdetail.getImages().get(i);
				ImageView vs = new ImageView(mContext);
				vs.setScaleType(ImageView.ScaleType.FIT_CENTER);
				vs.setOnClickListener(new viewItemclick(i));
				bm.loadBitmap(imageUrl, vs);
				advPics.add(vs);
			}
			// One indicator dot per image, 20dp square; the first starts red to match page 0.
			imageViews = new ImageView[advPics.size()];
			group.removeAllViews();
			for (int i = 0; i < advPics.size(); i++) {
				ImageView imageView = new ImageView(mContext);
				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(convertDipOrPx(20),convertDipOrPx(20));
				imageView.setLayoutParams(layout);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.icon_red);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.icon_grey);
				}
				group.addView(imageViews[i]);
			}
			advPager.setOnPageChangeListener(new GuidePageChangeListener());
			// The listener is set before the adapter so the dots follow the very first page
			// change.
			advPager.setAdapter(new AdvAdapter(advPics));
		}
	}
	
	private void AddImage() {
		lldesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		lldesc.setOrientation(LinearLayout.VERTICAL);
		// One vertical stack of description images, each scaled to the full width with its bounds
		// adjusted. Adding the stack to fcontent makes the description the initial tab content.
		List<String> imagelist=goodsdetail.getGoods_desc_image2();
		System.out.println("imagelist:"+imagelist);
		for (int i = 0; i < imagelist.size(); i++) {
			ImageView vs = new ImageView(mContext);
			vs.setScaleType(ImageView.ScaleType.FIT_XY);
			vs.setAdjustViewBounds(true); 
			bm.loadBitmap(imagelist.get(i), vs);
			lldesc.addView(vs);
		}
		fcontent.addView(lldesc);
	}
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
	
		}	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
	
		}	
		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected page red and every other dot grey; arg0 must be below the dot
			// count, which holds because pages and dots come from the same list.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.icon_red);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.icon_grey);
				}
			}
		}
	}	
	public int convertDipOrPx(int dip) {
		float scale = getResources().getDisplayMetrics().density;
		// Rounds half away from zero. At density 1.5, dip 3 gives 4.5 + 0.5 = 5, and dip -3 gives
		// -4.5 - 0.5 = -5.
		return (int) (dip * scale + (((dip >= 0) ? 1 : -1) * 0.5f));
	}

	/**
	 * Forwards taps to detailClick, which must be set before the user can tap; the consult row
	 * goes to the activity's own onClick.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llarr:
			detailClick.ShowCartPop();
			break;
		case R.id.rlcomment:
			detailClick.Comment();
			break;
		case R.id.rlask:
			((View.OnClickListener) getActivity()).onClick(view);
			break;
		}
	}
	/**
	 * Holds the tapped image's index in the header pager.
	 */
	private class viewItemclick implements View.OnClickListener {
		private viewItemclick(int position){
			this.position = position;
		}
		private int position;
		@Override
		public void onClick(View view) {
			  
		}
	}
}
