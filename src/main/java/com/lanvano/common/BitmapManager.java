/*
 * Loads network images into ImageViews on a shared pool of four threads and keeps decoded bitmaps
 * in a process-wide LRU of about 8 MB. Each call records the URL as the view's latest request,
 * shows the default image, then downloads in the background, caches the result and posts back to
 * the main thread. There the bitmap is applied only if the view still wants that URL. Call
 * loadBitmap on the main thread, since it touches the view directly.
 */
package com.lanvano.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvano.httpconnect.HttpPostImpl;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片异步加载，内存缓存；加载中和加载失败时显示默认图片
 */
public class BitmapManager {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Each entry is charged its pixel bytes. For example, a 200×200 ARGB_8888 image costs
			// 160000 bytes, so about 52 such images fit.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	/** 每个ImageView最后要显示的地址，复用的列表项只显示最新的那张 */
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private int defaultRes;

	public BitmapManager() {
	}

	public BitmapManager(Context context, int defaultRes) {
		this.defaultRes = defaultRes;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		// Storing "" for a null URL still replaces any earlier URL, so a late download of the old
		// URL will not land on this view.
		views.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		setDefault(imageView);
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bm = new HttpPostImpl().getNetBitmap(url);
				// A failed download keeps the default image and is not cached, so the next call
				// tries again.
				if (bm == null) {
					return;
				}
				cache.put(url, bm);
				handler.post(new Runnable() {
					public void run() {
						// This is checked again on the main thread because the view may have been
						// rebound to another URL during the download.
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private void setDefault(ImageView imageView) {
		// With the no-argument constructor defaultRes is 0, so the view is cleared instead.
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
