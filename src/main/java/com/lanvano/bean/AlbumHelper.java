/*
 * Scans MediaStore for external images, newest-modified first, and groups them into ImageBuckets
 * keyed by bucket id. A LinkedHashMap keeps the buckets in the order they were first seen.
 * getHelper returns one shared instance. init must be called with a Context before the first
 * getImagesBucketList, because the query uses the stored ContentResolver. The result is cached
 * until refresh is requested.
 */
package com.lanvano.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册助手：从 MediaStore 读出设备上的图片，按相册（bucket）分组。
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageBucket> bucketList;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context's resolver is kept; later calls do nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * @param refresh false 时返回上次读到的同一批 ImageItem，已选的图片仍能对上
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList == null) {
			Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
			String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
			Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor still leaves bucketList as an empty list, not null, so the next
			// non-refresh call does not query again.
			if (cur != null) {
				while (cur.moveToNext()) {
					String bucketId = cur.getString(1);
					// Each bucket's count always equals its imageList size, and the images inside
					// a bucket keep the date order of the query.
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(2);
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.setImagePath(cur.getString(3));
					bucket.imageList.add(item);
					bucket.count++;
				}
				cur.close();
			}
			bucketList = new ArrayList<ImageBucket>(buckets.values());
		}
		return bucketList;
	}
}
