/*
 * Lets the user rate and comment on every item in the static goodlist, attach photos, and upload
 * one comment per item. On submit, each item not yet accepted gets its own asynchronous upload
 * with its own commentHandler; each reply marks that item as answered and, if the server accepted
 * it, as commented. setResult waits until every item has answered, then finishes with a result
 * code only if all items were accepted. Otherwise the screen stays open, and a second submit
 * re-sends only the items that were refused. Photo requests from the adapter first record which
 * item asked, so a later camera result is added to that item.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.ImageItem;
import com.lanvano.bean.cart_bean;
import com.lanvano.common.FileUtils;
import com.lanvano.contrl.adapter.GoodToCommentAdapter;
import com.lanvano.contrl.inter.PhotoDialogClickListner;
import com.lanvano.httpconnect.CommentImageUpdataAsyn;
import com.lanvano.view.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ToCommentActivity extends BaseTitleActivity implements
		View.OnClickListener, PhotoDialogClickListner {
	/**
	 * Request codes for startActivityForResult; onActivityResult handles only TAKE_PICTURE, so
	 * album and gallery results are not processed there.
	 */
	private final int TAKE_PICTURE = 1;
	private final int TO_ALBULM = 2;
	private final int TO_GALLERY = 3;
	private NoScrollListView lvgoods;
	private Button bt_submit;
	private GoodToCommentAdapter adapter;
	/**
	 * Static, so its contents outlive this activity and are read and changed by the code that uses
	 * them during the whole submit process.
	 */
	public static List<cart_bean> goodlist = new ArrayList<cart_bean>();
	private int currentPosition = 0;
	/**
	 * Result code given to the caller when every item's comment has been accepted.
	 */
	private final int CODE_TOCOMMENT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_add);
		System.out.println("");
		initBar();
		initView();
		initViewArr();
		initViewListner();
		PushAgent.getInstance(this).onAppStart();
	}

	private void initView() {

		lvgoods = (NoScrollListView) this.findViewById(R.id.lv);
		// Every item is reset on each start: score 5, an empty photo list, not yet answered and
		// not commented.
		for (int i = 0; i < goodlist.size(); i++) {
			goodlist.get(i).setComment_score(5);
			goodlist.get(i).tempSelectBitmap = new ArrayList<ImageItem>();
			goodlist.get(i).setIssubmit(false);
			goodlist.get(i).setIs_comment(0);
		}

		adapter = new GoodToCommentAdapter(this, this);
		lvgoods.setAdapter(adapter);
		bt_submit = (Button) this.findViewById(R.id.bt_submit);
	}

	private void initViewArr() {
		tvtitle.setText("评价商品");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			if (CheckComment()) {
				loadDialog.setTitle("正在上传评论，请稍等");
				loadDialog.show();
				for (int i = 0; i < goodlist.size(); i++) {
					// Items the server already accepted in an earlier round are skipped and keep
					// issubmit true, so setResult only waits for the items sent again.
					if (goodlist.get(i).getIs_comment() != 1) {
						goodlist.get(i).setIssubmit(false);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", goodlist.get(i)
								.getGoods_id()));
						params.add(new BasicNameValuePair("cmt_type", "0"));
						params.add(new BasicNameValuePair("comment_title", " "));
						params.add(new BasicNameValuePair("content", goodlist
								.get(i).getComment_content()));
						params.add(new BasicNameValuePair("comment_rank",
								goodlist.get(i).getComment_score() + ""));
						CommentImageUpdataAsyn asyn = new CommentImageUpdataAsyn();
						// The item index is passed both to the upload and to its Handler, so each
						// reply updates its own item whatever order replies arrive in.
						asyn.execute(ToCommentActivity.this, params, i,
								new commentHandler(i),
								"https://www.shop.example/api/phone/comment_add.php");

					}

				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 拍照获取图片
	 * 
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:

			// With no output URI, the camera returns its image in the
			// "data" extra.
			if (resultCode == RESULT_OK) {
				// The current time in milliseconds gives the saved file its name, for example
				// 1700000000000, so each photo gets a distinct file name.
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				String path = FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(path);

				// Restores a photo list that has gone missing, so the add below has a list to add
				// to.
				if (goodlist.get(currentPosition).tempSelectBitmap == null) {
					goodlist.get(currentPosition).tempSelectBitmap = new ArrayList<ImageItem>();
				}
				goodlist.get(currentPosition).tempSelectBitmap.add(takePhoto);
				adapter.notifyDataSetChanged();

			}

			break;

		default:
			break;
		}
	}

	private void initViewListner() {
		bt_submit.setOnClickListener(this);
	}

	/**
	 * Each handler reply calls this. Example with 3 items: when items 0 and 2 have answered, item
	 * 1 is still not submitted, so it returns at once. When item 1 answers with a refusal, the
	 * dialog closes, but item 1 is still 0, so the screen stays open.
	 */
	private void setResult() {
		for (int i = 0; i < goodlist.size(); i++) {
			if (!goodlist.get(i).isIssubmit()) {
				return;
			}
		}

		loadDialog.dismiss();

		// Any item the server did not accept keeps the activity open, with no success toast, so
		// the user can submit again.
		for (int i = 0; i < goodlist.size(); i++) {
			if (goodlist.get(i).getIs_comment() == 0) {
				return;
			}
		}
		Toast.makeText(ToCommentActivity.this, "发表成功", Toast.LENGTH_LONG)
				.show();
		setResult(CODE_TOCOMMENT);
		this.finish();
	}


	/**
	 * Every item needs a non-empty comment; the first empty one shows a toast and cancels the
	 * whole submit.
	 */
	private boolean CheckComment() {
		for (int i = 0; i < goodlist.size(); i++) {

			if (goodlist.get(i).getComment_content() == null
					|| TextUtils.isEmpty(goodlist.get(i).getComment_content())) {
				Toast.makeText(ToCommentActivity.this, "评论内容不能为空",
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Handles the reply for one item, at index cPosition in goodlist.
	 */
	private class commentHandler extends Handler {
		private int cPosition;

		public commentHandler(int currentPosition) {
			this.cPosition = currentPosition;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("position:" + cPosition + "  json:"
					+ msg.obj);
			// Marked as answered before parsing, so a null or unreadable reply still counts, and
			// setResult is not left waiting for it.
			goodlist.get(cPosition).setIssubmit(true);
			String result = (String) msg.obj;

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.optString("status");
					if (status != null) {
						// Only the exact status "1" marks the item commented. Statuses containing
						// "-1" or "0" and all others only show a toast, and an absent status is
						// read as an empty string, which gives the generic data-error toast.
						if (status.contentEquals("1")) {
							goodlist.get(cPosition).setIs_comment(1);
						} else if (status.contains("-1")) {
							Toast.makeText(ToCommentActivity.this, "未登录",
									Toast.LENGTH_LONG).show();
						} else if (status.contains("0")) {
							Toast.makeText(ToCommentActivity.this,
									obj.optString("text"), Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(ToCommentActivity.this, "数据异常",
									Toast.LENGTH_LONG).show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ToCommentActivity.this, "数据异常",
							Toast.LENGTH_LONG).show();
				}

			}
			setResult();

		}
	}

	/**
	 * 选择相册
	 */
	private void ToAlbumActivity() {

		// The album screen opens only when external storage is mounted; otherwise a toast is shown
		// and currentPosition stays set.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(ToCommentActivity.this,
					AlbumActivity.class);
			intent.putExtra("position", currentPosition);
			startActivityForResult(intent, TO_ALBULM);
		} else {
			Toast.makeText(ToCommentActivity.this, "未检测到SD卡",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 
	 * @param item
	 *            要预览的图片位置
	 */
	private void ToGallryActivity(int item) {
		System.out.println("position::item:" + currentPosition + "   " + item);
		Intent it = new Intent(this, GalleryActivity.class);
		it.putExtra("ID", item);
		it.putExtra("position", currentPosition);
		startActivityForResult(it, TO_GALLERY);
	}

	@Override
	protected void onRestart() {
		// Refreshes the list whenever the activity comes back after being stopped, for example on
		// return from the album or gallery screens, so changes to goodlist show up.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void Photo(int position) {
		// currentPosition must be set before photo runs, because onActivityResult adds the
		// captured image to the item at that index.
		this.currentPosition = position;
		photo();
		adapter.photoDialog.dismiss();
	}

	@Override
	public void ToAlbum(int position) {
		this.currentPosition = position;
		ToAlbumActivity();
		adapter.photoDialog.dismiss();
	}

	@Override
	public void ToGallery(int position, int item) {
		this.currentPosition = position;
		ToGallryActivity(item);
		adapter.photoDialog.dismiss();

	}

}
