/*
 * Shows a two-level product category browser: a list of top-level categories and, for the selected
 * one, a grid of brands and a list of subcategories. Creating the view starts a background request
 * for the top-level list. Its reply, handled on the main-thread handler, fills classfyList and at
 * once requests the first item's second level. Tapping a top-level row records it as the adapter's
 * selection, then either redraws from the data already stored on that item or fetches that data
 * and stores the reply on the selected item. A brand tap opens the goods list for the selected
 * category and brand, and the search bar opens the search screen.
 */
package com.lanvano.view.frgment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.lanvano.R;
import com.lanvano.bean.Classfy;
import com.lanvano.bean.Classfysecond;
import com.lanvano.contrl.adapter.BrandListAdapter;
import com.lanvano.contrl.adapter.Classfy1Adapter;
import com.lanvano.contrl.adapter.ClssfySecondListAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.activity.GoodsListActivity;
import com.lanvano.view.activity.SearchActivity;
import com.lanvano.view.widget.CustomProgressDialog;
import com.lanvano.view.widget.NoScrollGridView;
import com.lanvano.view.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private View view;
	/**
	 * Request parameters reused for every subcategory request; cleared and refilled with the
	 * single cat_id pair before each call.
	 */
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private ListView lvclassfy1;
	private Classfy1Adapter adapter;
	private ClssfySecondListAdapter classfySecondAdapter;
	private BrandListAdapter brandAdapter;
	private NoScrollGridView gvbrand;
	private NoScrollListView lvclassfy2;
	private Context mContext;
	private CustomProgressDialog pDialog;
	/**
	 * Top-level categories in reply order; row positions from lvclassfy1 and
	 * adapter.selectPosition index into it. Null until the first reply is parsed.
	 */
	private List<Classfy> classfyList;
	private RelativeLayout llsearch;
	private ScrollView scrollview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root view.
		view = inflater.inflate(R.layout.classfyfragment, null);
		// Order matters: views must be found before listeners attach to them, and the dialog must
		// exist before startGetData shows it.
		initView();
		initViewArr();
		initListner();
		startGetData();
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports the start of the category page to Umeng analytics; paired with onPageEnd in
		// onPause so the time on the page is measured.
		MobclickAgent.onPageStart("分类");
	}

	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("分类");
	}

	private void initView() {
		lvclassfy1 = (ListView) view.findViewById(R.id.lvclassfy1);
		llsearch=(RelativeLayout) view.findViewById(R.id.llsearch);
		gvbrand = (NoScrollGridView) view.findViewById(R.id.gvbrand);
		lvclassfy2 = (NoScrollListView) view.findViewById(R.id.lvclassfy2);
		scrollview=(ScrollView) view.findViewById(R.id.scroll);

		mContext = getActivity();
	}

	private void initViewArr() {
		pDialog = CustomProgressDialog.createDialog(getActivity());
	}
	private void initListner(){
		lvclassfy1.setOnItemClickListener(this);
		llsearch.setOnClickListener(this);
	}
	/**
	 * Shows the progress dialog, which the handler dismisses on any reply, and fetches the
	 * top-level categories with no parameters on a new thread.
	 */
	private void startGetData() {
		pDialog.show();
		Thread thread = new Thread(new RequestJsonThread(getActivity(),
				"https://www.shop.example/api/phone/category_a.php", handler, null));
		thread.start();
	}
	@SuppressWarnings("deprecation")
	private void getSecondClassfy(Classfy c) {

		// An item already loaded is redrawn from its stored second-level data, with no request and
		// no dialog.
		if(c.isIsload()){
			System.out.println("you ");
			UpdateClassfy2(c.getClassfysecond());
		}else{	
		pDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("cat_id", c.getId()));
		Thread thread = new Thread(new RequestJsonThread(getActivity(),
				"https://www.shop.example/api/phone/category_b.php", classfy2Handler, pamarsList));
		thread.start();
		}
		// Posting queues the scroll behind the current work on the main thread, so on the
		// stored-data path it runs after the new adapters have been set.
		scrollview.post(new Runnable() { 
            public void run() { 
            	scrollview.smoothScrollTo(0, 0); 
            } 
        }); 
	}
	/**
	 * Handles second-level replies on the looper of the thread that builds the fragment. Only a
	 * message with what == 1 carries a reply string to parse, and the dialog is closed in every
	 * case.
	 */
	private Handler classfy2Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			if (msg.what == 1) {
				Gson gson = new Gson();
				String result = (String) msg.obj;
				Type type = new TypeToken<Classfysecond>() {
				}.getType();
				try {
					Classfysecond c=gson.fromJson(result, type);
					// An empty reply parses to null and leaves the item unloaded. Otherwise the
					// result is stored on the item at the adapter's current selection and marked
					// loaded, so later taps reuse it.
					if (c != null) {
						classfyList.get(adapter.selectPosition).setIsload(true);
						classfyList.get(adapter.selectPosition).setClassfysecond(c);
						UpdateClassfy2(c);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Parses the top-level reply: each element of the JSON array under "list" becomes one Classfy,
	 * in the same order. A reply without "list" makes getJSONArray throw, which shows a
	 * format-error toast and leaves classfyList as it was.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.dismiss();
			// A reply after the screen is gone is dropped: Update would ask again with no activity.
			if (msg.what == 1 && isAdded()) {
				Gson gson = new Gson();
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					if (obj != null) {
						JSONArray arr = obj.getJSONArray("list");
						// A new list replaces any earlier one, so loading again does not append
						// duplicates.
						classfyList = new ArrayList<Classfy>();
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<Classfy>() {
							}.getType();
							Classfy c = gson.fromJson(arr.get(i).toString(),
									type);
							classfyList.add(c);

						}
						Update();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "服务器数据格式错误", Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * The first item, if there is one, is loaded at once. The adapter is created after the request
	 * starts, but the response handler runs later on the main thread, so selectPosition is
	 * available by then.
	 */
	private void Update() {
		if (classfyList.size() > 0)
			getSecondClassfy(classfyList.get(0));
		adapter = new Classfy1Adapter(getActivity(), classfyList);
		lvclassfy1.setAdapter(adapter);

	}
	@SuppressWarnings("deprecation")
	protected void UpdateClassfy2(Classfysecond cs) {
		// Both adapters are rebuilt on each call, so the brand grid and the subcategory list show
		// only cs.
		brandAdapter = new BrandListAdapter(getActivity(), cs.getBrand_list());
		gvbrand.setAdapter(brandAdapter);

		classfySecondAdapter = new ClssfySecondListAdapter(getActivity(),
				cs.getCategory_list());
		lvclassfy2.setAdapter(classfySecondAdapter);

		// The brand id is read by grid position from the selected item's stored data. For example,
		// tapping the third brand (arg2 = 2) while row 1 is selected sends row 1's category id and
		// the id of brand 2 in its brand list.
		gvbrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(mContext, GoodsListActivity.class);
				it.putExtra("id", classfyList.get(adapter.selectPosition)
						.getId());
				it.putExtra("brand", classfyList.get(adapter.selectPosition)
						.getClassfysecond().getBrand_list().get(arg2).getId());
				mContext.startActivity(it);

			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llsearch:
			Intent it=new Intent(getActivity(),SearchActivity.class);
			startActivity(it);
			
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The selection is set before loading so that the reply handler and brand clicks index
		// classfyList by this row.
		adapter.selectPosition =arg2;
		adapter.notifyDataSetChanged();
		getSecondClassfy(classfyList.get(arg2));
	}
}
