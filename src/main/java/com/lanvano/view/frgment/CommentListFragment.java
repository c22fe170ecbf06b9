/*
 * Shows the paged comments for one item, with that item's image and name at the top. Callers set
 * the public fields id, image and name before the view is created, because view setup and the
 * first request read them. Each request sends the current page and id on a background thread. The
 * handler appends the parsed comments, reads max_page, and clears isLoad when no more pages
 * remain. Pull-to-refresh restarts from page 1 with an empty list, and reaching the last visible
 * row asks for the next page while isLoad is set.
 */
package com.lanvano.view.frgment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvano.R;
import com.lanvano.bean.Comment;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.adapter.CommentAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {

	private View view;
	private TextView tvname, tvhint;
	private ImageView ivimage;
	private CommentAdapter adapter;
	private Context mContext;
	private ListView lvcomment;
	private RadioGroup radioGroup;
	private List<Comment> commentlist;
	private PullToRefreshListView pull_refresh_list;
	/**
	 * Page number of the latest request, starting at 1. It is raised before a next-page request
	 * and lowered again when that request fails.
	 */
	private int page = 1;
	public String id, image, name,num;
	public CustomProgressDialog loadDialog;

	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	/**
	 * True while more pages may exist. It is cleared on the last page or on an empty reply, and
	 * only a refresh sets it again.
	 */
	private boolean isLoad = true;

	/**
	 * Page count from the latest reply's max_page, or 0 if the key is absent.
	 */
	private int maxPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.comment, null);
		initView();
		initViewArr();
		initListner();
		startGetData();

		return view;

	}

	private void startGetData() {
		loadDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("page", page + ""));
		pamarsList.add(new BasicNameValuePair("id", id));
		Thread thread = new Thread(new RequestJsonThread(mContext,
				"https://www.shop.example/api/phone/comment_list.php", handler, pamarsList));
		thread.start();

	}

	private void initView() {
		mContext = getActivity();
		lvcomment = (ListView) view.findViewById(R.id.lvcomment);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg);
		tvname = (TextView) view.findViewById(R.id.tvname);
		ivimage = (ImageView) view.findViewById(R.id.image);
		pull_refresh_list = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
	}

	private void initViewArr() {
		loadDialog = CustomProgressDialog.createDialog(mContext);
		// A header row with a no-comments hint, removed once any comment has loaded.
		tvhint = new TextView(mContext);
		tvhint.setGravity(Gravity.CENTER);
		tvhint.setPadding(0, 15, 0, 15);
		tvhint.setText("暂无评论");
		commentlist = new ArrayList<Comment>();
		adapter = new CommentAdapter(mContext, commentlist);
		// The list found in initView is replaced by the pull-to-refresh widget's inner list, so
		// the header and adapter go on the list that is shown.
		lvcomment = pull_refresh_list.getRefreshableView();
		lvcomment.addHeaderView(tvhint);
		lvcomment.setAdapter(adapter);
		BitmapManager bm=new BitmapManager();
		bm.loadBitmap(image, ivimage);
		tvname.setText(name);

	}

	private void initListner() {
		radioGroup.setOnCheckedChangeListener(this);
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// A refresh drops the loaded comments and reopens paging, so the request
						// below fetches page 1 into an empty list.
						page = 1;
						isLoad = true;
						commentlist.clear();
						adapter.notifyDataSetChanged();
						startGetData();
					}
				});
		pull_refresh_list
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Checking isLoad stops requests for pages past max_page once the last
						// page has arrived or a reply came back empty.
						if (isLoad) {
							page++;
							startGetData();
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		default:
			return;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog and the refresh spinner are closed on every reply, whether or not it
			// succeeded.
			loadDialog.dismiss();
			pull_refresh_list.onRefreshComplete();
			if (msg.what == 1) {

				String result = (String) msg.obj;
				try {
					JSONObject ob = new JSONObject(result);
					maxPage = ob.optInt("max_page");
					JSONArray arr = ob.optJSONArray("list");
					Gson gson = new Gson();
					// A missing or empty list leaves the items and the header unchanged and stops
					// paging.
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Type type = new TypeToken<Comment>() {
							}.getType();
							Comment comment = gson.fromJson(arr.get(i)
									.toString(), type);
							commentlist.add(comment);
						}
						if (commentlist.size() > 0) {
							// With max_page 3, the reply for page 3 clears isLoad and shows a
							// last-page toast. With max_page 1, the first page clears isLoad with
							// no toast.
							if (page == maxPage) {
								isLoad = false;
								if(page!=1)
								Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_LONG).show();
							}
							lvcomment.removeHeaderView(tvhint);
						} else {
							isLoad = false;
						}

						adapter.notifyDataSetChanged();
					} else {
						isLoad = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The failed page is given back so the same page is asked for again. For
					// example, a malformed reply for page 2 leaves page at 1, and the next scroll
					// requests page 2.
					page--;
					Toast.makeText(mContext, "服务器数据格式错误", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The page was not loaded: the next scroll asks for it again.
				page--;
			}

		}

	};

}
