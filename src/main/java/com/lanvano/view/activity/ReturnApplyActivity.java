/*
 * Builds a return-request screen that lists the goods of the order_info passed under the "order"
 * extra, above a grid of photos held in list. The image adapter's photo dialog calls ToAlbum,
 * ToGallery or Photo. Each of these starts another activity with its own request code and
 * dismisses the dialog. onActivityResult then either redraws the grid, because the album has
 * already filled list, or appends the camera's bitmap to list.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanvano.R;
import com.lanvano.bean.ImageItem;
import com.lanvano.bean.cart_bean;
import com.lanvano.bean.order_info;
import com.lanvano.common.FileUtils;
import com.lanvano.contrl.adapter.ReturnCartAdapter;
import com.lanvano.contrl.adapter.ReturnImageAdapter;
import com.lanvano.contrl.inter.CartClickListner;
import com.lanvano.contrl.inter.PhotoDialogClickListner;
import com.lanvano.view.widget.NoScrollGridView;
import com.lanvano.view.widget.NoScrollListView;

import java.util.ArrayList;

public class ReturnApplyActivity extends BaseTitleActivity implements
		PhotoDialogClickListner {

	private NoScrollListView lvgoods;
	private NoScrollGridView gvimage;

	private order_info order;
	private ReturnCartAdapter adapter;

	/**
	 * Shared by reference with the image grid and, through ToCommentActivity.goodlist, with the
	 * album screen, so additions from either place appear after notifyDataSetChanged.
	 */
	private ArrayList<ImageItem> list = new ArrayList<ImageItem>();

	private ReturnImageAdapter imageAdapter;
	/**
	 * The request codes 1, 2 and 3 must differ so onActivityResult can tell which screen answered.
	 */
	private final int TO_ALBULM = 2;
	private final int TO_GALLERY = 3;
	private final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_return);
		initBar();
		initView();
		initViewArr();
		initViewListner();

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		lvgoods = (NoScrollListView) findViewById(R.id.lvgoods);
		gvimage = (NoScrollGridView) findViewById(R.id.gvphoto);

	}

	/**
	 * 初始化数据
	 */
	private void initViewArr() {
		tvtitle.setText("申请退货");
		// The caller must put an order_info under "order"; without it order is null and the
		// adapter line below throws.
		order = (order_info) getIntent().getSerializableExtra("order");
		adapter = new ReturnCartAdapter(ReturnApplyActivity.this,
				order.getGoods(), new mycartClick());
		lvgoods.setAdapter(adapter);
		// 创建显示图片列表
		imageAdapter = new ReturnImageAdapter(ReturnApplyActivity.this, list,
				this);
		gvimage.setAdapter(imageAdapter);
	}

	/**
	 * 绑定点击事件
	 */
	private void initViewListner() {
	}

	/**
	 * 购物车的监听
	 * 
	 */
	class mycartClick implements CartClickListner {

		@Override
		public void Add(int postion) {
		}

		@Override
		public void Reduce(int postion) {
		}

		@Override
		public void SetArr(int postion) {

		}

		@Override
		public void Delect(int postion) {
		}

		@Override
		public void setChange() {
		}
	}

	/**
	 * 去相册
	 */
	@Override
	public void ToAlbum(int item) {
		ToAlbumActivity();
		imageAdapter.photoDialog.dismiss();
	}

	/**
	 * 去图库
	 */
	@Override
	public void ToGallery(int item, int albulm) {
		ToGallryActivity(albulm);
		imageAdapter.photoDialog.dismiss();
	}

	/**
	 * 进入相册
	 */
	private void ToAlbumActivity() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 相册把选中的图片放进ToCommentActivity.goodlist的一行：给它一行，装的就是本页的图片列表
			cart_bean row = new cart_bean();
			row.tempSelectBitmap = list;
			// goodlist is static, so clearing it first leaves exactly one row for the album to
			// fill; because tempSelectBitmap is the same list object, nothing needs copying back
			// on return.
			ToCommentActivity.goodlist.clear();
			ToCommentActivity.goodlist.add(row);
			Intent intent = new Intent(ReturnApplyActivity.this,
					AlbumActivity.class);
			startActivityForResult(intent, TO_ALBULM);
		} else {
			Toast.makeText(ReturnApplyActivity.this, "未检测到SD卡",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 进入图库
	 */
	private void ToGallryActivity(int albulm) {
		Intent it = new Intent(ReturnApplyActivity.this, GalleryActivity.class);
		// The value handed to ToGallery is forwarded unchanged as the "ID" extra.
		it.putExtra("ID", albulm);
		startActivityForResult(it, TO_GALLERY);
	}

	/**
	 * 照相
	 */
	@Override
	public void Photo(int albulm) {
		photo();
		imageAdapter.photoDialog.dismiss();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera's picture is added here; the album has already put its choice into list, so
		// the grid is only redrawn. Other results fall to default and change nothing.
		switch (requestCode) {
		case TO_ALBULM:
			imageAdapter.notifyDataSetChanged();
			break;
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				// With no output file set on the capture intent, the camera returns a small bitmap
				// under the "data" extra, which is both saved under a millisecond-timestamp name
				// and shown.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				list.add(takePhoto);
				imageAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
}
