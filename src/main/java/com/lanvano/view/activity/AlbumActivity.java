/*
 * Builds one flat grid of every image in every bucket that AlbumHelper returns, and keeps the
 * checked images in the tempSelectBitmap list of the ToCommentActivity.goodlist entry chosen by
 * the "position" extra. onCreate makes sure that list exists and registers a broadcast receiver.
 * It then calls init before initListener and isShowOkBt, because both of those read views that
 * init looks up. Grid toggles add entries to or remove them from the shared list, capped at
 * AppConfig.num, and each change rewrites the done button label. GalleryActivity is opened on the
 * same goods position with request code 33, and a result of 33 or a broadcast redraws the grid.
 */
package com.lanvano.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvano.R;
import com.lanvano.app.AppConfig;
import com.lanvano.bean.AlbumHelper;
import com.lanvano.bean.ImageBucket;
import com.lanvano.bean.ImageItem;
import com.lanvano.contrl.adapter.AlbumGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of all albums on the device and lets the user pick some
 * for the goods being commented on.
 */
public class AlbumActivity extends Activity {
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	private Button back;
	private Button cancel,preview;
	private ArrayList<ImageItem> dataList;
	private Context mContext;
	private TextView tv;
	private Button okButton;
	private Intent intent;
	private int position;//评论商品的位置
	/**
	 * Static, so it outlives the activity; it is replaced by a fresh decode of the no-pictures
	 * drawable on every onCreate.
	 */
	public static Bitmap bitmap;
	/**
	 * Static copy of the bucket list from the latest init, still reachable after this activity is
	 * destroyed.
	 */
	public static List<ImageBucket> contentList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		mContext = this;
		position = getIntent().getIntExtra("position", 0);
		// The list is created only when absent, so earlier picks for this goods item stay selected
		// when the album is reopened, and init and the click handlers can use it without null
		// checks.
		if(ToCommentActivity.goodlist.get(position).tempSelectBitmap==null){
			ToCommentActivity.goodlist.get(position).tempSelectBitmap = new ArrayList<ImageItem>();
		}
		System.out.println("position:"+position);
		// 注册一个广播，用于接收Activity传过来的集合view队列的通知
		IntentFilter filter=new IntentFilter();
		filter.addAction("data.broadcast.action");
		// Paired with unregisterReceiver in onDestroy; any broadcast with this action only redraws
		// the grid from the shared selection.
		registerReceiver(broadcastReceiver, filter);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);

		// Order matters: initListener and isShowOkBt use gridImageAdapter, okButton and preview,
		// which are assigned in init.
		init();
		initListener();
		isShowOkBt();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// 取消注册的通知器
		unregisterReceiver(broadcastReceiver);
	}
	
	// 创建一个广播
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private void init() {

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Flattens all buckets into one list, so grid cell i is dataList.get(i), which the click
		// handler relies on; two buckets of 3 and 5 images give 8 cells.
		for(int i = 0; i<contentList.size();i++){
			dataList.addAll( contentList.get(i).imageList );
		}
		System.out.println("dataList:"+dataList.size());
		back = (Button) findViewById(R.id.back);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new CancelListener());
		back.setOnClickListener(new BackListener());
		preview = (Button) findViewById(R.id.preview);
		preview.setOnClickListener(new PreviewListener());
		intent = getIntent();
		Bundle bundle = intent.getExtras();

		gridView = (GridView) findViewById(R.id.myGrid);
		// The adapter receives the same selection list the click handlers edit, so both see one
		// set of picks.
		gridImageAdapter = new AlbumGridViewAdapter(this,dataList,ToCommentActivity.goodlist.get(position).tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(R.id.ok_button);
		// This short label is replaced at once by isShowOkBt in onCreate, which adds the "/limit"
		// part.
		okButton.setText("完成(" +ToCommentActivity.goodlist.get(position).tempSelectBitmap.size()+ ")" );
	}

	/**
	 * 预览按钮的监听
	 */
	private class PreviewListener implements View.OnClickListener {
		public void onClick(View v) {
			// The gallery opens only when at least one image is picked; it reuses the launching
			// intent, so its other extras travel along and position is rewritten.
			if (ToCommentActivity.goodlist.get(position).tempSelectBitmap.size() > 0) {
				intent.putExtra("position", position);
				intent.setClass(AlbumActivity.this, GalleryActivity.class);
				startActivityForResult(intent,33);
			}
		}

	}

	@Override
	protected void onResume() {
		// Redraws on every return to the foreground so changes made to the shared selection while
		// away are shown.
		if (gridImageAdapter != null)
			gridImageAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private class CancelListener implements View.OnClickListener {// 取消按钮的监听
		public void onClick(View v) {
			finish();
		}
	}

	private class BackListener implements View.OnClickListener {// 返回按钮监听
		public void onClick(View v) {
			
		}
	}


	private class AlbumSendListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery's result with code 33 triggers a redraw; any other result is ignored.
		if(requestCode==33 && resultCode ==33){
			System.out.println("onresult");
			gridImageAdapter.notifyDataSetChanged();
		}
	}

	final private int TO_ALBULM = 2;
	private void initListener() {
		
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					public void onItemClick(final ToggleButton toggleButton,
											int position, boolean isChecked, Button chooseBt) {
						// The limit is checked before isChecked. At or above AppConfig.num the
						// toggle is forced off, and a picked image is removed, so unchecking still
						// works at the limit; a new image shows the limit toast. With a limit of 9
						// and 9 picked, tapping a new image leaves 9, tapping a picked one leaves
						// 8. Here position is the grid cell, while AlbumActivity.this.position is
						// the goods item.
						if (ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.size() >= AppConfig.num) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							if (!removeOneData(dataList.get(position))) {
								Toast.makeText(AlbumActivity.this,
										getResources().getString(R.string.only_choose_num), 200).show();
							}
							return;
						}

						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.add(dataList.get(position));
							System.out.println("Bimp.temsize:"+ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.size());
							okButton.setText("完成(" + ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.size() + "/"+ AppConfig.num+ ")");
						} else {
							// remove(Object) drops the first entry equal to this ImageItem and
							// does nothing if none matches.
							ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.remove(dataList.get(position));
							System.out.println("Bimp.temsize:"+ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.size());
							chooseBt.setVisibility(View.GONE);
							okButton.setText("完成(" + ToCommentActivity.goodlist.get(AlbumActivity.this.position).tempSelectBitmap.size() + "/"+ AppConfig.num+ ")");
						}
						isShowOkBt();
					}
				});

		// Done only finishes; the picks already live in the shared goods entry, so nothing is
		// passed back.
		okButton.setOnClickListener(new AlbumSendListener());

	}

	/**
	 * Returns true only when the item was selected and has now been removed, with the label
	 * updated; otherwise nothing changes and the caller shows the limit toast.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (ToCommentActivity.goodlist.get(position).tempSelectBitmap.contains(imageItem)) {
			ToCommentActivity.goodlist.get(position).tempSelectBitmap.remove(imageItem);
			okButton.setText("完成(" +ToCommentActivity.goodlist.get(position).tempSelectBitmap.size()+ "/"+ AppConfig.num+ ")");
			return true;
		}
		return false;
	}

	/**
	 * With one or more picks both buttons become clickable, pressed and white; with zero they are
	 * unclickable and grey. The label is rewritten in both branches.
	 */
	public void isShowOkBt() {
		if (ToCommentActivity.goodlist.get(position).tempSelectBitmap.size() > 0) {
			okButton.setText("完成(" +ToCommentActivity.goodlist.get(position).tempSelectBitmap.size() + "/"+ AppConfig.num+ ")");
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成(" +ToCommentActivity.goodlist.get(position).tempSelectBitmap.size()+ "/"+ AppConfig.num+ ")");
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the buttons before the activity returns, since the shared selection may have
		// changed while it was stopped.
		isShowOkBt();
		super.onRestart();
	}
}
