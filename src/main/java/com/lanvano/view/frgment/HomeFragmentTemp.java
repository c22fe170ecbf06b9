package com.lanvano.view.frgment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.lanvano.R;
import com.lanvano.bean.Banner;
import com.lanvano.bean.Goods;
import com.lanvano.bean.Home;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.adapter.AdvAdapter;
import com.lanvano.contrl.adapter.HomeClassfyAdapter;
import com.lanvano.contrl.adapter.HomeTopAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.activity.CustomersGoodsListActivity;
import com.lanvano.view.activity.ScoreGoodsListActivity;
import com.lanvano.view.activity.SearchActivity;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.NoScrollGridView;
import com.lanvano.view.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：轮播广告、特价团购和积分商城入口、今日推荐图、新品/精品/热销/特价商品、分类商品和更多特惠。
 */
public class HomeFragmentTemp extends Fragment implements View.OnClickListener {

	private View view;
	private Context mContext;
	private ViewPager advPager;
	private LinearLayout group, lltoday_upside, lltoday;
	private ImageView[] imageViews;
	private NoScrollGridView gvnew, gvquality, gvsale, gvdiscount;
	private NoScrollListView lvclassfy;
	private CustomProgressDialog pDialog;
	private BitmapManager bm;
	private Home home;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what == 1) {
				home = new Gson().fromJson((String) msg.obj, Home.class);
				if (home != null) {
					Update();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.homefragment, null);
		mContext = getActivity();
		bm = new BitmapManager(mContext, R.drawable.default_image);
		initView();
		startGetData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}

	private void initView() {
		advPager = (ViewPager) view.findViewById(R.id.adv_pager);
		group = (LinearLayout) view.findViewById(R.id.viewGroup);
		lltoday_upside = (LinearLayout) view.findViewById(R.id.lltoday_upside);
		lltoday = (LinearLayout) view.findViewById(R.id.lltoday);
		gvnew = (NoScrollGridView) view.findViewById(R.id.gvnew);
		gvquality = (NoScrollGridView) view.findViewById(R.id.gvquality);
		gvsale = (NoScrollGridView) view.findViewById(R.id.gvsale);
		gvdiscount = (NoScrollGridView) view.findViewById(R.id.gvdiscount);
		lvclassfy = (NoScrollListView) view.findViewById(R.id.lvclassfy);
		view.findViewById(R.id.llsearch).setOnClickListener(this);
		view.findViewById(R.id.tvgroup).setOnClickListener(this);
		view.findViewById(R.id.tvscoremall).setOnClickListener(this);
		pDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void startGetData() {
		pDialog.show();
		Thread thread = new Thread(new RequestJsonThread(mContext, "https://www.shop.example/api/phone/index_2.php", handler, null));
		thread.start();
	}

	private void Update() {
		initBanner(home.getBanner());
		addImages(lltoday_upside, home.getToday_value_upside());
		addImages(lltoday, home.getToday_value());
		if (home.getHome_lead() != null) {
			setGoods(gvnew, home.getHome_lead().getNewtop());
			setGoods(gvquality, home.getHome_lead().getQualitytop());
			setGoods(gvsale, home.getHome_lead().getSaletop());
			setGoods(gvdiscount, home.getHome_lead().getDiscount());
		}
		if (home.getCategory_goods_list() != null) {
			lvclassfy.setAdapter(new HomeClassfyAdapter(mContext, home));
		}
	}

	private void setGoods(NoScrollGridView gv, List<Goods> list) {
		gv.setAdapter(new HomeTopAdapter(mContext, list == null ? new ArrayList<Goods>() : list));
	}

	/**
	 * 轮播广告，每张图一个圆点，当前页红色
	 */
	private void initBanner(List<Banner> banners) {
		List<View> advPics = new ArrayList<View>();
		group.removeAllViews();
		if (banners != null) {
			for (Banner b : banners) {
				ImageView vs = new ImageView(mContext);
				vs.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bm.loadBitmap(b.getImage(), vs);
				advPics.add(vs);
			}
		}
		imageViews = new ImageView[advPics.size()];
		int size = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		for (int i = 0; i < advPics.size(); i++) {
			imageViews[i] = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			imageViews[i].setLayoutParams(lp);
			imageViews[i].setBackgroundResource(i == 0 ? R.drawable.icon_red : R.drawable.icon_grey);
			group.addView(imageViews[i]);
		}
		advPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setBackgroundResource(i == arg0 ? R.drawable.icon_red : R.drawable.icon_grey);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		advPager.setAdapter(new AdvAdapter(advPics));
	}

	/**
	 * 一排等宽的推荐图
	 */
	private void addImages(LinearLayout ll, List<Banner> banners) {
		ll.removeAllViews();
		ll.setVisibility(banners == null || banners.isEmpty() ? View.GONE : View.VISIBLE);
		if (banners == null) {
			return;
		}
		for (Banner b : banners) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bm.loadBitmap(b.getImage(), iv);
			ll.addView(iv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.llsearch:
			it = new Intent(mContext, SearchActivity.class);
			break;
		case R.id.tvgroup:
			it = new Intent(mContext, CustomersGoodsListActivity.class);
			break;
		case R.id.tvscoremall:
			it = new Intent(mContext, ScoreGoodsListActivity.class);
			break;
		}
		if (it != null) {
			startActivity(it);
		}
	}
}
